/*
 * Top of a tree that produces a complete script block. getHtml picks a locale and a resource
 * bundle, then the private renderHtml writes the script includes, the global option variables and
 * the root folder, and renders each child through the inherited node logic. The root itself gets
 * no role check and no insFld call; children refer to it through getId, which always returns
 * "foldersTree". Setters only change stored options, which take effect on the next getHtml call.
 */
package de.seldadex.common.treejs;

import de.seldadex.common.ui.Util;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class TreeRoot extends TreeNode
{
    private boolean _useTextLinks = true;
    private boolean _preserveState = true;
    private boolean _startAllOpen;
    private boolean _wrapText = true;
    private boolean _highLight;
    private String  _highlightClassname = "treeHighlight";
    /**
     * Must stay declared before HEADER and _rootNodeIcon, because their initializers read it when
     * the object is created.
     */
    private String _dataPath  = "treeview/";
    private String  HEADER = "<script src=\"" + _dataPath + "ua.js\"></script>\n" +
                              "<script src=\"" + _dataPath + "ftiens4.js\"></script>\n" +
                              "<script language=\"JavaScript\">\n";
    private boolean _useIcons = true;
    private boolean _buildAll;
    private String  _rootNodeText;
    private String  _rootNodeIcon = _dataPath + "1p.gif";
    /**
     * Used whenever no bundle name has been set.
     */
    private final String _defaultResourceBundleName = "properties.resourceForTree.resourceForTree";

    private String  _resourceBundleName = null;

    public TreeRoot(boolean checkAllRoles)
    {
        this("", checkAllRoles);
    }

    /**
     * The flag is set after the superclass constructor, which leaves it false, so that children
     * added later through addChild inherit it.
     */
    public TreeRoot(String displayText, boolean checkAllRoles)
    {
        super(displayText);
        this.setCheckAllRoles(checkAllRoles);
    }

    public String getHtml(HttpServletRequest req)
    {
        Locale locale = Util.determineUserLocale(req);
        // getBundle throws MissingResourceException if no bundle of that name is found for the
        // locale or any fallback.
        ResourceBundle resourceBundle = ResourceBundle.getBundle(getResourceBundleName(), locale);
        return renderHtml(req, resourceBundle);
    }

    private String renderHtml(HttpServletRequest req, ResourceBundle resourceBundle)
    {
        // Matches the xID emitted for foldersTree further down.
        this.setXId("Froot");

        StringBuffer temp = new StringBuffer();
        temp.append(HEADER);
        temp.append("\nUSETEXTLINKS = ");
        // Each option is written as 1 or 0 on its own line.
        if (_useTextLinks)
        {
            temp.append("1");
        } else
        {
            temp.append("0");
        }
        temp.append("\nBUILDALL = ");
        if (_buildAll)
        {
            temp.append("1");
        } else
        {
            temp.append("0");
        }
        temp.append("\nSTARTALLOPEN = ");
        if (_startAllOpen)
        {
            temp.append("1");
        } else
        {
            temp.append("0");
        }
        temp.append("\nWRAPTEXT = ");
        if (_wrapText)
        {
            temp.append("1");
        } else
        {
            temp.append("0");
        }
        temp.append("\nHIGHLIGHT = ");
        // The class name is emitted only when highlighting is on.
        if (_highLight)
        {
            temp.append("1");
            temp.append("\nHIGHLIGHT_CLASSNAME = \"");
            temp.append(_highlightClassname);
            temp.append("\"");
        } else
        {
            temp.append("0");
        }
        temp.append("\nUSETEXTLINKS = ");
        if (_useTextLinks)
        {
            temp.append("1");
        } else
        {
            temp.append("0");
        }
        temp.append("\nPRESERVESTATE = ");
        if (_preserveState)
        {
            temp.append("1");
        } else
        {
            temp.append("0");
        }
        temp.append("\nUSEICONS = ");
        // The icon path uses the same prefix as the script files in HEADER.
        if (_useIcons)
        {
            temp.append("1");
            temp.append("\nICONPATH = \"");
            temp.append(_dataPath);
            temp.append("\"");
        } else
        {
            temp.append("0");
        }
        temp.append("\nfoldersTree = gFld(\"");
        // A null text yields an empty root label; unlike child labels, this text is not looked up
        // in the bundle.
        if (_rootNodeText != null)
        {
            temp.append(_rootNodeText);
        }
        temp.append("\")\n");
        temp.append("foldersTree.iconSrc = \"");
        temp.append(_rootNodeIcon);
        temp.append("\"\n");
        temp.append("foldersTree.xID = \"Froot\"\n");

        // Children are rendered directly, so the role check in TreeNode.renderHtml never applies
        // to the root.
        super.renderChildren(temp, req, resourceBundle);

        temp.append("</script>\n");
        return temp.toString();
    }

    /**
     * @see de.seldadex.common.treejs.TreeItem#getId()
     */
    @Override
    public String getId()
    {

        return "foldersTree";
    }

    /**
     * @param buildAll The _buildAll to set.
     */
    public void setBuildAll(boolean buildAll)
    {
        _buildAll = buildAll;
    }

    /**
     * @param highLight The _highLight to set.
     */
    public void setHighLight(boolean highLight)
    {
        _highLight = highLight;
    }

    /**
     * @param highlightClassname The _highlightClassname to set.
     */
    public void setHighlightClassname(String highlightClassname)
    {
        _highlightClassname = highlightClassname;
    }

    /**
     * @param rootNodeIcon The _rootNodeIcon to set.
     */
    public void setRootNodeIcon(String rootNodeIcon)
    {
        _rootNodeIcon = rootNodeIcon;
    }

    /**
     * @param rootNodeText The _rootNodeText to set.
     */
    public void setRootNodeText(String rootNodeText)
    {
        _rootNodeText = rootNodeText;
    }

    /**
     * @param startAllOpen The _startAllOpen to set.
     */
    public void setStartAllOpen(boolean startAllOpen)
    {
        _startAllOpen = startAllOpen;
    }

    /**
     * @param useIcons The _useIcons to set.
     */
    public void setUseIcons(boolean useIcons)
    {
        _useIcons = useIcons;
    }

    /**
     * @param useTextLinks The _useTextLinks to set.
     */
    public void setUseTextLinks(boolean useTextLinks)
    {
        _useTextLinks = useTextLinks;
    }

    /**
     * @param wrapText The _wrapText to set.
     */
    public void setWrapText(boolean wrapText)
    {
        _wrapText = wrapText;
    }

    /**
     * @param preserveState The _preserveState to set.
     */
    public void setPreserveState(boolean preserveState)
    {
        _preserveState = preserveState;
    }
    
    /**
     * @return Returns the resourceBundleName.
     */
    public String getResourceBundleName()
    {
        // Returns the default name until a non-null name is set; setting null again restores the
        // default.
        if (_resourceBundleName == null)
            return _defaultResourceBundleName; 
        
        return _resourceBundleName;
    }
    
    /**
     * @param resourceBundleName The resourceBundleName to set.
     */
    public void setResourceBundleName(String resourceBundleName)
    {
        _resourceBundleName = resourceBundleName;
    }
}
