package de.seldadex.xmlpipe.message;

/**
 * A struct holding the processing directive's name, the repeatable property and the XPath used to retrieve the processing directive's value.
 * Please note that instances of this classes are immutable.
 */
public class SchemasetParameter {

    private final String _processingDirectiveName;
    private final String _xPath;
    private final boolean _repeatable;

    /**
     * All fields are final and have no setters; values, null included, are stored as given.
     */
    public SchemasetParameter(String processingDirectiveName, String xPath, boolean repeatable) {
        _processingDirectiveName = processingDirectiveName;
        _xPath = xPath;
        _repeatable = repeatable;
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean isRepeatable() {
        return _repeatable;
    }

    public String getProcessingDirectiveName() {
        return _processingDirectiveName;
    }

    public String getXPath() {
        return _xPath;
    }
}
