package de.seldadex.xmlpipe.messenger.filter.antivirus.icap;

/**
 * ScanException class handles the exceptions of the File Scanning operation.
 * This will hold the appropriate Error Code and strings given the exceptoin
 * occured.
 */
public class ScanException extends Exception {
	private static final long serialVersionUID = -8471576219877099483L;
	// used to store the Exception Code.
	ErrorCode exceptionCode;
	/**
	 * Stays "O.K." unless the constructor taking an ErrorCode is used.
	 */
	String exceptionString = "O.K.";

	ScanException() {
		super();
	}

	ScanException(String str) {
		super(str);
	}

	ScanException(String str, ErrorCode errorCode) {
		super(str);
		exceptionString = str;
		exceptionCode = errorCode;
	}

	public ErrorCode getExceptionCode() {
		return exceptionCode;
	}

	@Override
	public String getMessage() {
		// Without a code the constructor text is returned; with one, the text comes from the
		// resource bundle and the str argument appears only in exceptionString.
		if (exceptionCode == null) {
			return super.getMessage();
		}
		return ScanEngine.res.getString(exceptionCode.toString());
	}

}
