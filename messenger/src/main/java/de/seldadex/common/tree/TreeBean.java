package de.seldadex.common.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Klasse für Baum als Bean.
 *
 */
public abstract class TreeBean implements Serializable {
	private static final String COLON = ":";

	protected static Hashtable trees = new Hashtable();
	
	// the internal list of open nodes
	protected Hashtable<Integer,String> openNodes = new Hashtable<Integer,String>();
	
	// Der Name des Baumes
	protected String treeName;
	// die Seite die gerendert wird, wenn man auf einen Zweig klickt
	private String treePage;
	// Leaf Seite
	private String leafPage;
	// Leaf Target
	private String leafTarget;
	// Bild eines geöffneten Zweiges
	private String openImage = "fldo.gif";
	// Bild eines geschlossenen Zweiges
	private String closedImage = "fldc.gif";
	// Bild für ein Blatt
	private String leafImage = "rgn.gif";
	// Stylesheet für den Baum
	private String treeStyle;
 	
	// eine Knotennummer, die zu öffnen ist (kommt direkt vom Browser)
	private int open = 0;
	
	// eine absolute Version von open (ohne Vorzeichen)
	private int absopen;
	
	// Ein String zum Aufbewahren der oldopen-Werte.
	// Hier werden die Nummern aller Knoten, die während der vorherigen Operation offen waren, durch ':' getrennt gespeichert
	private String oldopen = "";
	
	// Flag, um zu überprüfen, ob die Baumdaten neu geladen werden sollen
	protected static boolean _reload = false;
	
	protected HttpServletResponse _response;

	private HttpServletRequest _request;
	
	protected static int _idCounter = 1;
  
	// Die Breite der Tabelle in Pixel
	private int _width = 226;
	// Aktuelle Schachtelung der Knoten
	private int _level = 0;
	// Einrückungstiefe
	private final int _indent = 20;
  
	public String getTreeName() {
		return treeName;
	}
	
	public void setTreeName(String name) {
		treeName = name;
   	}
   	
    public String getTreePage() {
        return treePage;
    }

	public void setTreePage(String page) {
	    treePage = page;
	}
	
	public String getLeafPage() {
	    return leafPage;
	}
	
	public void setLeafPage(String page) {
	    leafPage = page;
	}
	
	public String getLeafTarget() {
	    return leafTarget;
	}
	
	public void setLeafTarget(String target) {
	    leafTarget = target;
	}
	
    public String getTreeStyle() {
        return treeStyle;
    }

    public void setTreeStyle(String style) {
        treeStyle = style;
    }

	public int getOpen() {
	    return open;
	}
	
	public void setOpen(int val) {
		open = val;
		absopen = val<0 ? -val : val;
	}
	
	public String getOldopen() {
	    return oldopen;
	}
	
	public void setOldopen(String val) {
	    oldopen = val;
	}
	
	public boolean getReload() {
		return _reload;
	}
	
	public void setReload(boolean val) {
		_reload = val;
	}
	
	public void setOpenImage(String val) {
		openImage = val;
	}

	public void setClosedImage(String val) {
		closedImage = val;
	}

	public void setLeafImage(String val) {
		leafImage = val;
	}

	public abstract boolean populateTree(HttpServletRequest req);

	/*
	 * Falls noch keine Request/Response-Objekte vorhanden sind
	 */
	public final String renderHTML() {
		return renderHTML((HttpServletRequest) null);
	}

	/*
	 * Falls schon Request/Response-Objekte vorhanden sind
	 */
	public final String renderHTML(HttpServletRequest req, HttpServletResponse res) {
		_response = res;
		_request = req;
	    // einfach die Basisversion aufrufen
	    return renderHTML(req);
	}
	
	/*
	 * Tatsächlicher Bau / tatsächlichem Ablauf beim Rendern des Baumes
	 */
	public final String renderHTML(HttpServletRequest req) {
		_request = req;
	    // Baum mit Daten füllen
	    if (!populateTree(req)) {
			return "<p><strong>The TreeBean has not been successfully initialised. Check the server's stdout for details.</strong></p>";
	    }
	    
	    // oldopen aus der Sitzung laden, falls dort ein Wert vorhanden ist
	    if (req!=null) {
			HttpSession s = req.getSession(false);
			String tmp = (s!=null ? (String)s.getAttribute(treeName + ".oldopen") : null);
			
			if (tmp!=null && tmp.length()>0) {
			    oldopen = tmp;
			}
	    }
		
	    // Die oldopen-Werte in die interne Tabelle der offenen Knoten übernehmen.
	    StringTokenizer st = new StringTokenizer(oldopen, COLON);
	    
	    while (st.hasMoreElements()) {
			try {
			    String token = st.nextToken();
			    Integer key = Integer.valueOf(token);

			    openNodes.put(key, token);
			}
			catch (NumberFormatException e) {
			    System.out.println("Warning: TreeBean was passed dodgy parameters!");
			}
	    }
		
	    // Den aktuell angeklickten Knoten öffnen (positiver Wert) bzw. schließen (negativer Wert)
	    if (open >= 0) {
			openNodes.put(new Integer(open), String.valueOf(open));
	    }
	    else {
			openNodes.remove(new Integer(-open));
	    }
		
	    // oldopen so ersetzen, dass es mit dem Hash konform ist
	    StringBuffer strb = new StringBuffer();
	    Enumeration on = openNodes.elements();
	    
	    while (on.hasMoreElements()) {
			strb.append(on.nextElement()).append(COLON);
	    }
	    
	    oldopen = strb.toString();
	    
	    // Neueste Version von oldopen in der Sitzung konservieren
	    if (req!=null) {
			HttpSession s = req.getSession(false);
			if (s!=null) {
			    s.setAttribute(treeName + ".oldopen", oldopen);
			}
	    }
		
	    StringBuffer html = new StringBuffer(renderHTML((Tree)trees.get(treeName)));
		
	    return html.toString();
	}
  
  private boolean isVisible(TreeNode node)  {
    if (openNodes.containsKey(new Integer(node.getId()))) {
			return true;
		} else {
			return false;
		}
	}
  
  /**
   * Prueft ob mind. eine der Rollen eines Objektes fuer den User gilt.
   * @param nodeOrLeaf         Objekt. Entweder ein Knoten oder Blatt
   * @param httpRequest        Request
   * @return boolean value     true - falls Rolle fuer User gilt.
   * Anmerkung: Falls das Objekt keine Rollen besitzt, wird trotzdem true zurueckgeliefert.
   */
  private boolean isVisibleForUser(TreeObject nodeOrLeaf, HttpServletRequest httpRequest) {
    String[] strArr = nodeOrLeaf.getRoles();
    
    for (int i=0; i < strArr.length; i++){
        if (httpRequest != null && httpRequest.isUserInRole(strArr[i])){
          return true;
        }
    }
    
    return strArr.length == 0;
  }
  
	private final String renderHTML(Tree tree) {
		_level++;
		
		StringBuffer buf = new StringBuffer();
		
		for (int i=0; i<tree.size(); i++) {
	    TreeObject treeObject = tree.getChild(i);
	    if (isVisibleForUser(treeObject, _request)) {
		    if (treeObject.getType() == Tree.NODE) {
					// der Knoten ist ein Knoten
					TreeNode node = (TreeNode) treeObject;
					
					buf.append("\n<tr>");
					buf.append("\n  <td><table width=\"" + _width + "\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
                    buf.append("\n    <tr>");
                    buf.append("\n      <td width=\"1\" height=\"4\"><img width=\"1\" height=\"1\" src=\"img/1p.gif\"></td>");
                    buf.append("\n    </tr>");
					buf.append(renderNodeHTML(node));
					buf.append("\n  </table></td>");
					buf.append("\n</tr>");
					
					if (isVisible(node)) {
					    buf.append(renderHTML(node.getChildren()));
					}
		    }
		    else {
					// der Baum ist ein Blatt
					TreeLeaf leaf = (TreeLeaf) treeObject;
					
					buf.append("\n<tr>");
					buf.append("\n  <td><table width=\"" + _width + "\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
					buf.append(renderLeafHTML(leaf));
					buf.append("\n  </table></td>");
					buf.append("\n</tr>");
		    }
	    }
		}
		
		_level--;
		
		return buf.toString();
	}

	private final String renderNodeHTML(TreeNode node) {
		StringBuffer buf = new StringBuffer();
	    boolean visible = isVisible(node);
		Locale locale = _request != null ? _request.getLocale() : Locale.getDefault();
		ResourceBundle resourceBundle = ResourceBundle.getBundle("resourceForTree", locale);
	    
	    buf.append("\n<tr>");
		// Öffne/Schließe-Plusknoten
		
		buf.append("\n    <td width=\"" + (_level * _indent) + "\" height=\"16\" valign=\"top\" align=\"right\">");
	    buf.append("<a ");
	    if (absopen==node.getId()) {
				buf.append("name=\"A\" ");
	    }
	    buf.append("href=\"").append(treePage).append("?");
	    buf.append("oldopen=").append(oldopen).append("&open=");
	    buf.append((visible ? -node.getId() : node.getId())).append("\" target=\"_self\">");
	    if (visible) {
				buf.append("<img src=\"").append(openImage).append("\" border=\"0\" width=\"19\" height=\"16\" hspace=\"3\"/>");
	    }
	    else {
				buf.append("<img src=\"").append(closedImage).append("\" border=\"0\" width=\"19\" height=\"16\" hspace=\"3\"/>");
	    }
	    buf.append("</a>");
	    buf.append("</td>");
		
		// der Name
		buf.append("\n    <td width=\"" + (_width - (_level * _indent)) + "\" height=\"16\"><font class=\"font\" id=\"normal\"><b>");
		String link = node.getLink();
		if (link != null) {
			// Link haben
			buf.append("<a href=\"");
			if (leafPage != null && leafPage.length() > 0) {
				buf.append(leafPage);
			}
			buf.append(link).append("\" ");
			if (leafTarget != null && leafTarget.length() > 0) {
				buf.append("target=\"").append(leafTarget).append("\"");
			}
			String nodeName = node.getName();
			String newNodeName = nodeName.trim().toLowerCase().replace(' ', '.');
			
			try {
				newNodeName = resourceBundle.getString(newNodeName);
			} catch (Exception e) {
				newNodeName = nodeName;
			}
			
			if(newNodeName == null || newNodeName.equals("")) {
				newNodeName = nodeName;
			}
			buf.append(">").append(newNodeName).append("</a>");
		} else {
			// kein Link
			// Knotenname als Link
			buf.append("<a ");
			if (absopen==node.getId()) {
					buf.append("name=\"A\" ");
			}
			buf.append("href=\"").append(treePage).append("?");
			buf.append("oldopen=").append(oldopen).append("&open=").append((visible ? -node.getId() : node.getId())).append("\" target=\"_self\">");
			String nodeName = node.getName();
			String newNodeName = nodeName.trim().toLowerCase().replace(' ', '.');
			
			try {
				newNodeName = resourceBundle.getString(newNodeName);
			}
			catch (Exception e) {
				newNodeName = nodeName;
			}
			
			if(newNodeName == null || newNodeName.equals("")) {
				newNodeName = nodeName;
			}
			buf.append(newNodeName);
			buf.append("</a>");
		}
	    buf.append("</b></font></td>\n</tr>");
		
		return buf.toString();
	}

	private final String renderLeafHTML(TreeLeaf leaf) {
		
		Locale locale = _request != null ? _request.getLocale() : Locale.getDefault();
		ResourceBundle resourceBundle = ResourceBundle.getBundle("resourceForTree",locale);
		
		StringBuffer buf = new StringBuffer();
		buf.append("\n<!-- renderLeafHTML ("+_level+") -->");
		buf.append("\n<tr>");
		// Blatt-Bild
		buf.append("\n    <td width=\"" + (_level * _indent) + "\" height=\"16\" valign=\"top\" align=\"right\">");
		buf.append("<img src=\""+leafImage+"\" border=\"0\" width=\"18\" height=\"19\" hspace=\"3\"/>");
		buf.append("</td>");
		// Knotenname als Link
		
		buf.append("\n    <td width=\"" + (_width - (_level * _indent)) + "\" height=\"16\"><font class=\"font\" id=\"content\">");
		buf.append("<a href=\"");
		if (leafPage != null && leafPage.length() > 0) {
	    buf.append(leafPage);
		}
		buf.append(leaf.getLink()).append("\" ");
		
		String target = leaf.getTarget();
		
		// Ohne eigenes Ziel des Blattes wird leafTarget verwendet.
		target = target==null || target.length()==0 ? leafTarget : target;
		if (target != null && target.length() > 0) {
			buf.append("target=\"");
			buf.append(target);
			buf.append("\"");
		}
		buf.append(">");
		
		String leafName = leaf.getName();
		String newLeafName = leafName.trim().toLowerCase().replace(' ', '.');
		
		try {
			newLeafName = resourceBundle.getString(newLeafName);
			
		}
		catch (Exception e) {
			newLeafName = leafName;
		}
		
		if(newLeafName == null || newLeafName.equals("")) {
			newLeafName = leafName;
		}
		
		buf.append(newLeafName);
		
		buf.append("</a></font></td>\n</tr>");
		buf.append("\n<!-- /renderLeafHTML -->");
		
		return buf.toString();
	}
	
	public String adjustScrollPosition() {
		return "<SCRIPT> window.location.href=\"#A\"; window.scroll(0, -20); </SCRIPT>";
	}
	
	protected TreeObject retrieveNode(String displayName,TreeNode nodeContainer){
		Tree childTree = nodeContainer.getChildren();
		for(int idx=0;idx<childTree.size();idx++){
			TreeObject node = childTree.getChild(idx);
			if(node.getName().equals(displayName)){
				return node;
			}
		}
		return null;
	}
	
	public void sortTreeWithoutSteadyTreeLeaf(TreeNode newContainerNode){
		TreeNode treeNode = (TreeNode) newContainerNode;
		Tree newTree = treeNode.getChildren();
		ArrayList<TreeObject> steadyTreeLeafList = new ArrayList<TreeObject>();
		for(int idx=0;idx<newTree.size();idx++){
			TreeObject obj=newTree.getChild(idx);
			if(obj instanceof SteadyTreeLeaf){
				steadyTreeLeafList.add(obj);
			}
		}
		for(int idx=0;idx<steadyTreeLeafList.size();idx++){
			treeNode.removeChild(steadyTreeLeafList.get(idx));
		}
		sortTree(treeNode);
		for(int idx=0;idx<steadyTreeLeafList.size();idx++){
			treeNode.addChild(steadyTreeLeafList.get(idx));
		}
		int size = newTree.size() - steadyTreeLeafList.size();
		for(int idx=0;idx<size;idx++){
			TreeObject node = newTree.getChild(0);
			treeNode.removeChild(node);
			treeNode.addChild(node);
		}
	}
	
	/**
	 * Sort the given treenode subitems alphabetically
	 * @param newContainerNode - node to be sorted
	 */
	protected void sortTree(TreeNode newContainerNode){
		TreeNode treeNode = newContainerNode;
		TreeObject remo;
		Tree newTree = treeNode.getChildren();
		ArrayList<String> alNames = new ArrayList<String>(newTree.size());
		for(int idx=0;idx<newTree.size();idx++){
			alNames.add(newTree.getChild(idx).getName().toLowerCase());
		}
		Collections.sort(alNames);
		for(int idxAlph=0;idxAlph<alNames.size();idxAlph++){
			for(int idxTree=0;idxTree<alNames.size();idxTree++){
				remo = newTree.getChild(idxTree);
				if(remo.getName().toLowerCase().equals(alNames.get(idxAlph))){
					newTree.removeChild(remo);
					treeNode.addChild(remo);
				}
			}		
		}
	}
	
	protected String encodeURL(String url) {
		try {
			return  _response.encodeURL(url);
		} catch (Exception e) {
			return url;
		}
  }

}
