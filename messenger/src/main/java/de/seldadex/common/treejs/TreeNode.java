/*
 * Tree node that holds an ordered list of child items and renders itself followed by its children
 * as script calls. Adding a child sets the child's parent, which rendering needs in order to name
 * the parent variable, and copies this node's checkAllRoles flag to the child.
 */
package de.seldadex.common.treejs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * This class may contain other tree nodes.
 */
public class TreeNode extends TreeItem
{
    private LinkedList<TreeItem> _children = new LinkedList<TreeItem>();
    private String               _displayText;
    private String               _link;
    private String               _target;

    public TreeNode(String displayText)
    {
        this(displayText, null, null);
    }

    public TreeNode(String displayText, String link, String target)
    {
        _displayText = displayText;
        _link = link;
        _target = target;
        setName(displayText);
    }

    /**
     * The flag is copied only at this moment, so changing it on this node later leaves existing
     * children unchanged.
     */
    public void addChild(TreeItem folder)
    {
        _children.add(folder);
        folder.setParent(this);
        folder.setCheckAllRoles(isCheckAllRoles());
    }

    public void addChild(int index, TreeItem folder)
    {
        _children.add(index, folder);
        folder.setParent(this);
        folder.setCheckAllRoles(isCheckAllRoles());
    }

    /**
     * Removes only the first child whose name equals the argument; if nothing matches, the list is
     * unchanged.
     */
    public void removeChild(String name)
    {
        Iterator iter = _children.iterator();

        while (iter.hasNext())
        {
            TreeItem item = (TreeItem) iter.next();
            if (item.getName().equals(name))
            {
                iter.remove();
                break;
            }
        }

    }

    public void removeChild(TreeItem folder)
    {
        _children.remove(folder);
    }

    public void removeAllChildren()
    {
        _children.clear();
    }

    /**
     * Returns a copy, so edits to the returned list do not change the tree.
     */
    public List<TreeItem> getChildren()
    {
        return new LinkedList<TreeItem>(_children);
    }

    @Override
    public void renderHtml(StringBuffer sb, HttpServletRequest request, ResourceBundle res)
    {
        // When the check fails, neither this folder nor any of its descendants is emitted, because
        // renderChildren is skipped as well.
        if (!this.isRoleAllowed(request))
        {
            return;
        }

        sb.append(this.getId());
        sb.append(" = insFld(");
        // Requires a parent, which addChild sets; the root supplies "foldersTree" as its id.
        sb.append(this.getParent().getId());
        sb.append(", gFld(\"<div class='treeFolder'>");
        sb.append(this.getLocalizedString(_displayText, res));
        sb.append("</div>\"");
        // Without a link, gFld receives only the display text; the target is emitted only together
        // with a link.
        if (_link != null)
        {
            sb.append(", \"");
            sb.append(_link);
            sb.append("\", \"");
            sb.append(_target);
            sb.append("\"");
        }
        sb.append("))\n");
        sb.append(this.getId());
        sb.append(".xID=\"F");
        sb.append(this.hashCode());
        sb.append("\"\n");

        renderChildren(sb, request, res);

    }

    protected void renderChildren(StringBuffer sb, HttpServletRequest request, ResourceBundle res)
    {
        for (int i = 0; i < _children.size(); i++)
        {
            TreeItem item = _children.get(i);
            item.renderHtml(sb, request, res);
        }
    }

    /**
     * For children [B, X, A, Y] with X and Y unsortable, the remaining items sort to [A, B] and
     * the result is [X, Y, A, B]. Taking the unsortable items out first means compareTo only ever
     * sees sortable arguments.
     */
    public void sortChildren()
    {
        // Remove all unsortable entries
        ArrayList<TreeItem> unsortable = new ArrayList<TreeItem>();
        Iterator<TreeItem> iter = _children.iterator();
        while(iter.hasNext())
        {
            TreeItem item = iter.next();
            if (!item.isSortable())
            {
                unsortable.add(item);
                iter.remove();
            }
        }
        
        // Sort all sortable items
        Collections.sort(_children);
        
        // Re-add the unsortable items at the start of the list
        int size = unsortable.size() - 1;
        for(int i=0; i<unsortable.size(); i++)
        {
            // Taking the unsortable items from last to first with addFirst keeps them in their
            // former relative order.
            _children.addFirst(unsortable.get(size - i));
        }
    }

    public String getDisplayText()
    {
        return _displayText;
    }

    public int getChildIndex(TreeItem item)
    {
        return _children.indexOf(item);
    }
}
