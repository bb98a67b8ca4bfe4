package de.seldadex.xmlpipe.admintool;

import java.io.IOException;
import java.io.StringWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;
import org.directwebremoting.util.SwallowingHttpServletResponse;

/**
 * Helper class which provides methods useful when using DWR.<br>
 *
 */
public class DWRExecuter {

  /**
   * Returns output from the requested file.
   *
   * @param url   the relative from the context root URI of the resource to be included
   * @param req   <code>HttpServletRequest</code> request object
   * @param res   <code>HttpServletResponse</code> response object
   * @return resource output as String
   * @throws ServletException, IOException
   */
  public String getInclude(String url, HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
      // This only works inside a DWR call, where WebContextFactory holds a current context.
      WebContext wc = WebContextFactory.get();

      // The url is resolved against the context root, for example "/page.jsp".
      RequestDispatcher dispatcher = wc.getServletContext().getRequestDispatcher(url);
      return forwardToString(dispatcher, req, res);
  }
  
  /**
   * Execute a call to the dispatcher and return the result of
   * the call in a string.
   *
   * @param dispatcher <code>RequestDispatcher</code> object
   * @param req <code>HttpServletRequest</code> request object
   * @param res <code>HttpServletResponse</code> response object
   * @return a string using a specially wrapped response object
   * @throws ServletException, IOException
   */
  private String forwardToString(RequestDispatcher dispatcher, HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
      /* Create an output aggregator */
      final StringWriter sout = new StringWriter();
      // The buffer backs the writer, so reading it after the forward returns everything the target
      // wrote.
      final StringBuffer buffer = sout.getBuffer();
             
      /* Swallow the response to this call so that we don't leak junk
      * into the input stream of the parent request */
      SwallowingHttpServletResponse response = new SwallowingHttpServletResponse(res, sout, res.getCharacterEncoding());
             
      // The attribute is set before the forward, so the target can see it while it runs.
      req.setAttribute("org.directwebremoting", Boolean.TRUE);
             
      /* Forward to the target */
      dispatcher.forward(req, response);
             
      // This is read only after the forward has returned and the target has finished writing.
      return buffer.toString();
  }
} // end DWRExecuter
