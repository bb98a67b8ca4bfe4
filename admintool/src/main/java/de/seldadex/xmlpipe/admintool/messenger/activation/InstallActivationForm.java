/*
 * Form bean for the activation page, carrying the pasted activation text plus the active flag,
 * days left and grace period shown with it.
 */
package de.seldadex.xmlpipe.admintool.messenger.activation;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.io.LineNumberReader;
import java.io.StringReader;

public class InstallActivationForm
    extends XmlPipeForm
{

	private static final long serialVersionUID = -4016457264095661625L;
    /**
     * Appended after every kept line, including the last one.
     */
    private static final String LINE_BREAK = "\r\n";
    
    private String _activation;
    private long _daysLeft;
    private boolean _active;
    private long gracePeriod;

    public String getActivation()
    {
        return _activation;
    }

    public void setActivation( String activation )
    {
        // Normalizes the pasted text: each line is trimmed, blank lines are dropped, and every
        // kept line ends with CRLF. For example, "  AB \n\n CD" becomes "AB\r\nCD\r\n".
        LineNumberReader lr = new LineNumberReader(new StringReader( activation ));
        String line = null;
        try {
            StringBuffer newCert = new StringBuffer();
            while ((line = lr.readLine()) != null) {
                line = line.trim();
                if (line.length() != 0)
                {
                    newCert.append( line );
                    newCert.append( LINE_BREAK );
                }
            }
            _activation = newCert.toString();
        }
        catch (Exception e) {
            // A read failure leaves an empty string rather than partial text.
            _activation = "";
        }
    }
    
    public boolean getActive()
    {
        return _active;
    }
    
    public void setActive ( boolean active )
    {
        _active = active;
    }
    
    public long getDaysLeft()
    {
        return _daysLeft;
    }
    
    public void setDaysLeft ( long left )
    {
        _daysLeft = left;
    }

    public long getGracePeriod() {
        return gracePeriod;
    }

    public void setGracePeriod(long gracePeriod) {
        this.gracePeriod = gracePeriod;
    }
}
