/*
 * Process-wide registry of tree layouts by key: getUniqueInstance lazily creates the single pool,
 * and all access is synchronized. Putting an existing key replaces its layout, and an unknown key
 * yields null.
 */
package de.seldadex.common.treejs;

import java.util.HashMap;

/**
 * Pool used to store tree layouts for later lookup by name
 */
public class TreeModelPool
{
	private static TreeModelPool _instance = null;
	private HashMap<String, TreeLayout> _pool = new HashMap<String, TreeLayout>();
	
	private TreeModelPool() {}
	
	public static synchronized TreeModelPool getUniqueInstance()
	{
		if (_instance == null)
		{
			_instance = new TreeModelPool();
		}
		return _instance;
	}
	
	public synchronized TreeLayout getTreeLayout(String key)
	{
		return _pool.get(key);	
	}
	
	public synchronized void putTreeLayout(String key, TreeLayout tree)
	{
		_pool.put(key, tree);	
	}
}
