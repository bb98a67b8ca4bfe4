/*
 * Plain bean for one messenger connection's address, port and path; HotFolderForm.create returns
 * new empty instances, whose port is 0 until it is set.
 */
package de.seldadex.xmlpipe.admintool.hotfolder;

public class MessengerConnection {

	private String	_address;
	private int		_port;
	private String	_path;

	public String getAddress()
	{
		return _address;
	}

	public void setAddress(String address)
	{
		this._address = address;
	}

	public String getPath()
	{
		return _path;
	}

	public void setPath(String path)
	{
		this._path = path;
	}

	public int getPort()
	{
		return _port;
	}

	public void setPort(int port)
	{
		this._port = port;
	}
}
