/*
 * Describes a document type by type name, version, namespace, schema location and schema set, plus
 * an optional DTD, root element and attached additional schemata. Identity rests on the five
 * descriptive fields: equals and hashCode use exactly those, while compareTo orders only by schema
 * set, then type, then version. The namespace is fixed at construction and an empty one is stored
 * as null, so an empty and a missing namespace compare equal. DocumentTypeResolver builds
 * instances from partner agreement documents and caches them by a key made from the same five
 * fields.
 */
package de.seldadex.xmlpipe.cp;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Holds information about a document type
 */
public class DocumentType implements Comparable<DocumentType>{
	private final String namespace;
	private final String schemalocation;
	private final String type;
	private final String version;
    private String schemaSet;
    private String dtd;
    private String rootElement;
    /**
     * Final, so the list object never changes; its contents grow through addAdditionalSchema or
     * through the list returned by getAdditionalSchemata.
     */
    private final List<AdditionalSchema> _additionalSchemata = new ArrayList<AdditionalSchema>();

	public DocumentType(final String type, final String version, final String namespace, final String schemaLocation) {
        // The short form leaves schema set, DTD and root element null, so getRootElement falls
        // back to the type.
        this(type, version, namespace, schemaLocation, null, null, null);
    }

    public DocumentType(final String type, final String version, final String namespace, final String schemaLocation, final String schemaSet, final String dtd,
            final String rootElement) {
        this.type = type;
        this.version = version;
		// Only a truly empty string is turned into null; a namespace of spaces is kept as given
		// and then differs from null in equals.
		if (namespace != null && !namespace.isEmpty()) {
			this.namespace = namespace;
		} else {
			this.namespace = null;
		}
		this.schemalocation = schemaLocation;
        this.schemaSet = schemaSet;
        this.dtd = dtd;
        this.rootElement = rootElement;
	}

	public String getNamespace() {
		return this.namespace;
	}

	public String getSchemalocation() {
		return this.schemalocation;
	}

	public String getType() {
		return this.type;
	}

	public String getVersion() {
		return this.version;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(final Object anObject) {
        return equals(anObject, false);
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
        // Hashes the same five fields that equals(Object, false) compares; DTD, root element and
        // additional schemata affect neither.
        return Objects.hash(getNamespace(), getSchemalocation(), getType(), getVersion(), getSchemaSet());
	}

    /**
     * Check if this document type equals another. The second parameter allows for checking the location only.
     * @param anObject the second doc type
     * @param checkLocationOnly if set to <code>true</code>, only check the document location <em>(not the document type itself)</em> for equality.
     * <code>false</code> implies the same behavior as <code>this.equals(object)</code>
     * @return <code>true</code> if both document types are the same.
     */
    public boolean equals(final Object anObject, final boolean checkLocationOnly) {
        if (this == anObject) {
            return true;
        }
        if (anObject instanceof DocumentType) {
            final DocumentType anotherDocumentType = (DocumentType) anObject;
            if (checkLocationOnly) {
                // Location-only mode compares just the schema locations, so two different types
                // sharing one location count as equal.
                return equals(getSchemalocation(), anotherDocumentType.getSchemalocation());
            } else {
                return equals(getNamespace(), anotherDocumentType.getNamespace()) &&
                       equals(getSchemalocation(), anotherDocumentType.getSchemalocation()) &&
                       equals(getType(), anotherDocumentType.getType()) && equals(getVersion(), anotherDocumentType.getVersion()) &&
                       equals(getSchemaSet(), anotherDocumentType.getSchemaSet());
            }
        }
        return false;
    }

    /**
     * Null-safe comparison: null matches only null, otherwise String.equals decides, so case
     * matters.
     */
    private boolean equals(final String attr1, final String attr2) {
	    if (attr1 == null) {
	        return (attr2 == null);
	    }
	    return attr1.equals(attr2);
	}

    public String getSchemaSet() {
        return this.schemaSet;
    }

    public void setSchemaSet(final String schemaSet) {
        this.schemaSet = schemaSet;
    }

    public String getDtd() {
        return this.dtd;
    }

    public void setDtd(final String dtd) {
        this.dtd = dtd;
    }

    /**
     * @return the rootElement
     */
    public String getRootElement() {
        // With no explicit root element the type name is returned, e.g. type ORDERS with
        // rootElement null yields ORDERS.
        if (this.rootElement == null)
            return getType();
        return this.rootElement;
    }

    /**
     * @param rootElement the rootElement to set
     */
    public void setRootElement(final String rootElement) {
        this.rootElement = rootElement;
    }

    /**
     * Additional schemas and files
     * @return the _additionalSchemata
     */
    public List<AdditionalSchema> getAdditionalSchemata() {
        return this._additionalSchemata;
    }

    public void addAdditionalSchema(final AdditionalSchema additionalSchema) {
        this._additionalSchemata.add(additionalSchema);
    }

    @Override
    public String toString() {
        // Each non-null field is quoted and followed by ' - ', trailing separator included; type
        // ORDERS with version 1 and nothing else gives 'ORDERS' - '1' - . DTD and additional
        // schemata are not printed.
        final StringBuilder str = new StringBuilder();
        if (this.namespace != null) {
            str.append("'");
            str.append(this.namespace);
            str.append("' - ");
        }
        if (this.schemalocation != null) {
            str.append("'");
            str.append(this.schemalocation);
            str.append("' - ");
        }
        if (this.schemaSet != null) {
            str.append("'");
            str.append(this.schemaSet);
            str.append("' - ");
        }
        if (this.type != null) {
            str.append("'");
            str.append(this.type);
            str.append("' - ");
        }
        if (this.version != null) {
            str.append("'");
            str.append(this.version);
            str.append("' - ");
        }
        if (this.rootElement != null) {
            str.append("'");
            str.append(this.rootElement);
            str.append("' - ");
        }
        return str.toString();
    }

    @Override
    public int compareTo(final DocumentType documentType) {
        // Orders by schema set, then type, then version, each with null first; namespace and
        // location are not consulted, so types differing only there compare as 0.
        int result = compare(this.schemaSet, documentType.getSchemaSet(), true);
        if (result == 0) {
            result = compare(this.type, documentType.getType(), true);
        }
        if (result == 0) {
            result = compare(this.version, documentType.getVersion(), true);
        }
        return result;
    }

    private int compare(String str1, String str2, boolean nullIsLess) {
        // Reference equality catches two nulls (and the same string) before any dereference;
        // compare(null, "A", true) gives -1 and compare("A", null, true) gives 1.
        if (str1 == str2) {
            return 0;
        } else if (str1 == null) {
            return nullIsLess ? -1 : 1;
        } else if (str2 == null) {
            return nullIsLess ? 1 : -1;
        } else {
            return str1.compareTo(str2);
        }
    }
}
