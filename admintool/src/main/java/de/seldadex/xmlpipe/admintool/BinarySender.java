package de.seldadex.xmlpipe.admintool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet which is forwarded to for having the
 * given stream send as file download.
 */
public class BinarySender extends HttpServlet { 

	private static final long	serialVersionUID	= -7063551386541959993L;
	
	/** action forward: want to export a file */
	public static final String FORWARD_EXPORT			= "export";

	/** filename which shall be proposed to the client */
	public static final String REQ_ATTR_FILENAME		= "fileName";
	/** the stream used as file content */
	public static final String REQ_ATTR_FILESTREAM		= "fileStream";
	/** the content type of the given stream as string */
	public static final String REQ_ATTR_CONTENTTYPE		= "contentType";
	
	/**
	 * GET and POST behave the same; only the request attributes decide what is sent.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		sendFile(request, response);
	} 
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		sendFile(request, response);
	}
	
	/**
	 * Send a file via the servlet path of this servlet.
	 * 
	 * @param request	servlet request making use of the request attributes
	 * 		REQ_ATTR_FILENAME, REQ_ATTR_FILESTREAM, REQ_ATTR_CONTENTTYPE
	 * @param response	servlet response used to send the file to the client
	 * @throws ServletException	any kind of problem
	 * @throws IOException	any kind of problem
	 */
	private void sendFile(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String filename = (String)request.getAttribute(REQ_ATTR_FILENAME);
		// The stream is read to its end and closed here, so whoever sets the attribute hands the
		// stream over to this servlet.
		InputStream data = (InputStream)request.getAttribute(REQ_ATTR_FILESTREAM);
		// prepare the response
		response.setHeader("Content-Disposition", "attachment;filename=" + filename);
		// A missing or blank content-type attribute falls back to a fixed download type.
		response.setContentType(getContentType(request));
		response.setHeader("Pragma", "public");
		response.setHeader("Cache-Control", "must-revalidate");
		// copy the value 
		OutputStream out = response.getOutputStream();
		// The file is copied in 16384-byte chunks, so it is never held in memory as a whole.
		byte[] buffer = new byte[16384];
		int length = -1;
		try {
			while ((length = data.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			// The output stream is flushed but not closed here, so the container closes it.
			out.flush();
		} finally {
			// A failure while closing the input is ignored, because it cannot change what has
			// already been written.
			try {
				data.close(); 
			} catch (Exception e) {} // ignore that
		}
	}
	
	/**
	 * Get the content type from the servlet request. If it is not contained
	 * or if it is an empty string the content type will
	 * be set to "application/x-download".
	 * @param request
	 * @return the content type of the file to send
	 */
	private String getContentType(HttpServletRequest request) {
		String contentType = (String)request.getAttribute(REQ_ATTR_CONTENTTYPE);
		if ( contentType == null || contentType.trim().equals("")) {
			contentType = "application/x-download";
		}
		return contentType;
	}
	
}
