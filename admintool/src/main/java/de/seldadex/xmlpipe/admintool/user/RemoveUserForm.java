/*
 * Form for user removal that adds only a tree-refresh flag to the fields inherited from
 * AbstractUserForm.
 */
package de.seldadex.xmlpipe.admintool.user;

public class RemoveUserForm extends AbstractUserForm
{

	private static final long serialVersionUID = -6049444723811475959L;
	private boolean _treeRefresh;

	public boolean getTreeRefresh()
	{
		return _treeRefresh;
	}

	public void setTreeRefresh(boolean flag)
	{
		_treeRefresh = flag;
	}
}
