package de.seldadex.common.treejs;

/**
 * Holds the root of a tree.
 */
public class TreeLayout
{
    protected boolean  _checkAllRoles = false;
    private TreeRoot  _root ;
        
    public TreeLayout()
    {
        this(false);
    }
    
    /**
     * The flag goes to the root, and addChild copies it onto each child as the child is added.
     */
    public TreeLayout(boolean checkAllRoles)
    {
        _checkAllRoles = checkAllRoles;
        
        _root = new TreeRoot(checkAllRoles);
    }
    
    public TreeRoot getTreeRoot()
    {
        return _root;
    }
    
    public void update()
    {
        // Do nothing with base class - hook method for derived classes
    }
}
