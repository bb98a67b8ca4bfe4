package de.seldadex.common.treejs;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * This class cannot contain other tree items (ie no children).
 */
public class TreeLeaf extends TreeItem
{
    private String   _target;
    private String   _display;
    private String   _link;

    /**
     * creates a tree-leaf
     * 
     * @param displayText the text of the link, used as key into the resource bundle
     * @param link the link which is opened when the text is clicked
     * @param target the frame which should show the result of the link
     */
    public TreeLeaf(String displayText, String link, String target)
    {
        _display = displayText;
        // The untranslated display key doubles as the sort name, so sorting uses the key and not
        // the localized text.
        setName(displayText);
        _link = link;
        _target = target;
    }

    /**
     * creates a tree-leaf
     * 
     * @param displayText the text of the link, used as key into the resource bundle
     * @param link the link which is opened when the text is clicked
     * @param target the frame which should show the result of the link
     * @param sortable if true, the item is sorted alphabetically among its siblings, otherwise it
     *        is shown on top of the sorted items
     */
    public TreeLeaf(String displayText, String link, String target, boolean sortable)
    {
        this(displayText, link, target);
        setSortable(sortable);
    }

    @Override
    public void renderHtml(StringBuffer sb, HttpServletRequest request, ResourceBundle res)
    {
        // Emits one insDoc(...) call attaching this leaf to its parent's script variable, or
        // nothing if the roles are denied. The leaf must have been added through addChild,
        // otherwise getParent() is null.
        if (!this.isRoleAllowed(request))
        {
            return;
        }

        sb.append(this.getId());
        sb.append(" = insDoc(");
        sb.append(this.getParent().getId());
        sb.append(", gLnk(\"");
        sb.append(_target);
        sb.append("\", \"<div class='treeLink'>");
        sb.append(this.getLocalizedString(_display, res));
        sb.append("</div>\", \"");
        sb.append(_link);
        sb.append("\"))\n");
        sb.append(this.getId());
        // The "L" prefix on the xID marks leaves, while folders use "F".
        sb.append(".xID=\"L");
        sb.append(this.hashCode());
        sb.append("\"\n");
    }
}
