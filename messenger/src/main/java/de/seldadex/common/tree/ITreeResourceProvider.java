package de.seldadex.common.tree;

public interface ITreeResourceProvider {
    
	/**
	 * @return neue ID
	 */
	public int getNewId();
	
	/**
	 *
	 * Encodiert mittels HTTPServletResponse der aktuellen Servlet-Klasse
	 */
	public String encodeURL(String url);
	
	/**
	 * @param node Knoten
	 *
	 * Sortiert Knoten
	 */
	public void sortTreeWithoutSteadyTreeLeaf(TreeNode node);
	
	/**
	 * @param node Knoten
	 *
	 * Sortiert Baum
	 */
	public void sortTree(TreeNode node);
	public TreeObject retrieveNode(String displayName,TreeNode node);

}
