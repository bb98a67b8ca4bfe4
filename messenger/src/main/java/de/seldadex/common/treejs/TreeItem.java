/*
 * Base for items of a tree that is rendered as JavaScript calls. Each item gets a generated
 * variable id, an optional parent, a name used for sorting and a list of roles. Subclasses
 * implement renderHtml and call isRoleAllowed first, so the role check decides whether an item is
 * emitted, and they use getLocalizedString to turn display keys into bundle text. Whether one
 * matching role is enough or all roles are required depends on the checkAllRoles flag, which a
 * parent node copies to each child it adds.
 */
package de.seldadex.common.treejs;

import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public abstract class TreeItem implements Comparable<TreeItem>
{
    /**
     * Shared by all instances and incremented in each constructor call, so ids read "aux0", "aux1"
     * and so on and serve as distinct script variable names.
     */
    private static int _counter = 0;

    private String             _id;
    private String             _xId;
    /**
     * Roles accumulate through setRole and setRoles and nothing removes them; an empty list lets
     * any request through.
     */
    private ArrayList<String>  _roles      = new ArrayList<String>();
    protected boolean          _checkAllRoles = false;
    private TreeNode           _parent;
    private String             _name;
    private boolean            _sortable;

    public TreeItem()
    {
        _id = "aux" + _counter++;
        _sortable = true;
    }

    /**
     * Chains to the no-argument constructor first, so the id is assigned before the flag is
     * stored.
     */
    public TreeItem(boolean checkAllRoles)
    {
        this();
        _checkAllRoles = checkAllRoles;

    }

    protected String getId()
    {
        return _id;
    }

    protected String getXId()
    {
        return _xId;
    }

    protected void setXId(String xId)
    {
        _xId = xId;
    }

    public abstract void renderHtml(StringBuffer sb, HttpServletRequest request, ResourceBundle res);

    protected String getLocalizedString(String id, ResourceBundle res)
    {
        // Looks up the i18n text for id: the id is trimmed and lower-cased,
        // ':' and ' ' are converted to '.', and the result is searched in the
        // resource bundle. If no text is found, id itself is returned.
        if (id == null)
        {
            return "";
        }
        if (res == null)
        {
            return id;
        }
        String display = null;
        try
        {
            // For example, "Main Menu: Users" becomes the key "main.menu..users", because the
            // colon and each space both turn into dots.
            display = res.getString(id.trim().toLowerCase().replaceAll(":", ".").replaceAll(" ", "."));
        }
        catch (MissingResourceException e)
        {
            // ignore this exception
            return id;
        }

        return display;
    }

    public void setRoles(String[] roles)
    {
        for (int i = 0; i < roles.length; i++)
        {
            _roles.add(roles[i]);
        }
    }

    public void setRole(String role)
    {
        _roles.add(role);
    }

    public boolean isRoleAllowed(HttpServletRequest request)
    {
        if (isCheckAllRoles())
        {
            return isAllRolesAllowed(request);
        } else
        {
            return isAtleastOneRoleAllowed(request);
        }
    }

    /**
     * Returns true for a null request or an empty role list; otherwise it returns true as soon as
     * the user holds any listed role.
     */
    private boolean isAtleastOneRoleAllowed(HttpServletRequest request)
    {
        boolean ok = true;
        if (request == null)
        {
            return ok;
        }

        if (!_roles.isEmpty())
        {
            ok = false;
            for (int i = 0; i < _roles.size(); i++)
            {
                if (request.isUserInRole(_roles.get(i)))
                {
                    ok = true;
                    break;
                }
            }
        }
        return ok;
    }

    /**
     * Returns true for a null request or an empty role list; otherwise it returns false at the
     * first listed role the user lacks.
     */
    private boolean isAllRolesAllowed(HttpServletRequest request)
    {
        boolean ok = true;
        if (request == null)
        {
            return ok;
        }

        if (!_roles.isEmpty())
        {
            ok = true;
            for (int i = 0; i < _roles.size(); i++)
            {
                if (!request.isUserInRole(_roles.get(i)))
                {
                    ok = false;
                    break;
                }
            }
        }
        return ok;
    }

    protected void setParent(TreeNode folder)
    {
        _parent = folder;
    }

    public TreeNode getParent()
    {
        return _parent;
    }

    public String getName()
    {
        return _name;
    }

    protected void setName(String name)
    {
        _name = name;
    }

    public boolean isSortable()
    {
        return _sortable;
    }

    public void setSortable(boolean sortable)
    {
        _sortable = sortable;
    }

    /**
     * Only the argument's sortable flag is checked, and a non-sortable argument compares equal to
     * everything. Names are compared case-insensitively, so "alpha" sorts before "Beta".
     */
    public int compareTo(TreeItem item)
    {
        if (item.isSortable())
        {
            return this.getName().toLowerCase().compareTo(item.getName().toLowerCase());
        }
        else
        {
            return 0;
        }
    }

    public boolean isCheckAllRoles()
    {
        return _checkAllRoles;
    }

    protected void setCheckAllRoles(boolean checkAllRoles)
    {
        _checkAllRoles = checkAllRoles;
    }
}
