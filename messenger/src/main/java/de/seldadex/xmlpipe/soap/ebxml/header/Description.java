package de.seldadex.xmlpipe.soap.ebxml.header;

import jakarta.xml.soap.Name;
import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPException;

/**
 * Description is a humanly readable description of the purpose or intent of a message or service. There MUST
 * be no more than one Description per supported xml:lang value. Typically there would be as many descriptions
 * as there are languages supported. The xml:lang attribute MUST conform to IETF RFC 3066 "Tags for the
 * Identification of Languages".
 */

public class Description {

    private String _lang;

    public static final String EBXML_LANG = "lang";

    private String _value;

    public Description(String text, String language) {
        _value = text;
        _lang = language;
    }

    public Description(SOAPElement elem, SOAPEnvelope env) throws SOAPException {
        // reads the xml:lang attribute and the text content
        _lang = elem.getAttributeValue(env.createName(EBXML_LANG, "xml", "http://www.w3.org/XML/1998/namespace"));
        _value = elem.getValue();
    }

    public String getLang() {
        return _lang;
    }

    public void setLang(String lang) {
        _lang = lang;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }

    public void generateSOAP(SOAPElement element, SOAPEnvelope envelope)
            throws SOAPException {
        Name name = null;

        if (_lang != null) {
            name = envelope.createName(EBXML_LANG, "xml", "http://www.w3.org/XML/1998/namespace");
            element.addAttribute(name, _lang);
        }

        element.addTextNode(_value);
    }

    /*
    Example:

	  <eb:Description xml:lang="en-US">A test description of a test document</eb:Description>
   */
}
