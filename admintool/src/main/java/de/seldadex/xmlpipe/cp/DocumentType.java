/*
 * Describes an XML document type by type, version, namespace and schema location, with an optional
 * schema set, DTD, root element and a list of additional schemas. Equality and hashing use
 * namespace, schema location, type, version and schema set, so DTD, root element and additional
 * schemas never affect them; a second equals variant compares only the schema location. Namespace,
 * type, version and schema location are fixed at construction, while the other fields can be
 * changed through setters.
 */
package de.seldadex.xmlpipe.cp;

import java.util.ArrayList;
import java.util.List;

public class DocumentType
{

        private final String version;
        private final String type;
        private final String namespace;
        private final String schemalocation;
        private String schemaSet;
        private String dtd;
        private String rootElement;



        /**
         * Additional Schemas - a document can use many namespaces
         */
        private final List<AdditionalSchema> _additionalSchemata = new ArrayList<AdditionalSchema>();

        public DocumentType(String type, String version, String namespace, String schemaLocation) {
            // Shorter form with no schema set, DTD or root element; getRootElement then falls back
            // to the type.
            this(type, version, namespace, schemaLocation, null, null, null);
        }
    
        public DocumentType(String type, String version, String namespace, String schemaLocation, String schemaSet, String dtd, String rootElement)
        {
            this.type = type;
            this.version = version;
            // An empty namespace is stored as null, so "" and null namespaces compare equal and
            // toString leaves both out.
            if (namespace != null && !namespace.isEmpty())
                this.namespace = namespace;
            else
                this.namespace = null;
            this.schemalocation = schemaLocation;
            this.schemaSet = schemaSet;
            this.dtd = dtd;
            this.rootElement = rootElement;
        }

        public String getNamespace()
        {
            return this.namespace;
        }

        public String getSchemalocation()
        {
            return this.schemalocation;
        }

        public String getType()
        {
            return this.type;
        }

        public String getVersion()
        {
            return this.version;
        }

        /**
         * Checks if the document types are equal.
         * Schemalocation, namespace, version, type and schemaSet
         * are compared.
         * @param anObject The document type to compare to.
         * @return True if document types are considered equal.
         */
        public boolean equals(Object anObject)
        {
            // Delegates with checkLocationOnly false, which selects the full five-field
            // comparison.
            return this.equals(anObject, false);
        }

        public int hashCode()
        {
            // Hashes the same five fields that the full comparison uses, so equal objects share a
            // hash code; the location-only comparison is not matched by this hash.
            return java.util.Objects.hash(getNamespace(), getSchemalocation(), getType(), getVersion(), getSchemaSet());
        }

        public boolean equals(Object anObject, boolean checkLocationOnly)
        {
            if (this == anObject)
                return true;

            if (anObject instanceof DocumentType)
            {
                DocumentType anotherDocumentType = (DocumentType) anObject;
                // Only the schema location counts, so two types with different namespaces or
                // versions but the same location are equal here; two null locations are equal too.
                if (checkLocationOnly)
                {
                    // check schema location only (no rootElement, schemaSet)
                    return equals(this.getSchemalocation(), anotherDocumentType.getSchemalocation());
                }
                else
                {
                    return equals(this.getNamespace(), anotherDocumentType.getNamespace()) &&
                           equals(this.getSchemalocation(), anotherDocumentType.getSchemalocation()) &&
                           equals(this.getType(), anotherDocumentType.getType()) &&
                           equals(this.getVersion(), anotherDocumentType.getVersion()) &&
                           equals(this.getSchemaSet(), anotherDocumentType.getSchemaSet());
                }
            }
            else
            {
                return false;
            }
        }

        /**
         * Null-safe string comparison: null equals only null.
         */
        private boolean equals(String attr1, String attr2)
        {
            if (attr1 == null)
            {
                return attr2 == null;
            }
            else
            {
                return attr1.equals(attr2);
            }
        }

        public String getSchemaSet()
        {
            return schemaSet;
        }

        /**
         * The schema set takes part in equals and hashCode, so changing it changes the hash; do
         * not change it while the object is held in a hash-based collection.
         */
        public void setSchemaSet(String schemaSet)
        {
            this.schemaSet = schemaSet;
        }

        public String getDtd()
        {
            return dtd;
        }

        public void setDtd(String dtd)
        {
            this.dtd = dtd;
        }

        public String getRootElement()
        {
            // Falls back to the type when no root element was set; e.g. type "Order" with no root
            // element yields "Order".
            if (this.rootElement == null)
            {
                return this.getType();
            }
            return rootElement;
        }

        public void setRootElement(String rootElement)
        {
            this.rootElement = rootElement;
        }

        public List<AdditionalSchema> getAdditionalSchemata()
        {
            // Returns the live list, so callers see every addition made through
            // addAdditionalSchema and can modify the list themselves.
            return this._additionalSchemata;
        }

        public void addAdditionalSchema(AdditionalSchema additionalSchema)
        {
            this._additionalSchemata.add(additionalSchema);
        }

    
    @Override
    public String toString()
    {
        // Each non-null field is quoted and followed by " - ", in the order namespace, schema
        // location, schema set, type, version, root element; e.g. only namespace "urn:a" and type
        // "Order" gives "'urn:a' - 'Order' - ". The DTD and additional schemas are left out, and
        // the raw root element field is used, so the fallback to type is not shown.
        StringBuffer str = new StringBuffer();
        
        if ( namespace != null )
        {
            str.append("'");
            str.append(namespace);
            str.append("' - ");
        }
        
        if ( schemalocation != null )
        {
            str.append("'");
            str.append(schemalocation);
            str.append("' - ");
        }
        
        
        if ( schemaSet != null )
        {
            str.append("'");
            str.append(schemaSet);
            str.append("' - ");
        }
        
        if ( type != null )
        {
            str.append("'");
            str.append(type);
            str.append("' - ");
        }
        
        if ( version != null )
        {
            str.append("'");
            str.append(version);
            str.append("' - ");
        }
        
        if ( rootElement != null )
        {
            str.append("'");
            str.append(rootElement);
            str.append("' - ");
        }
        
                
        return str.toString();
    }    
}
