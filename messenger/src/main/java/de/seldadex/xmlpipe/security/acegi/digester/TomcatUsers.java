package de.seldadex.xmlpipe.security.acegi.digester;

import de.callalor.xmlpipe.xmladapter.DateAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="role" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="user" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "role",
        "user"
})
@XmlRootElement(name = "tomcat-users")
public class TomcatUsers {

    // Without an XmlElement annotation the element name is the field name, so each entry is
    // written as a "role" element; renaming the field changes the XML name. propOrder writes all
    // roles before all users.
    protected List<Role> role;
    // Each entry becomes a "user" element. Both lists stay null until JAXB fills them or they are
    // first requested through their getter.
    protected List<User> user;

    /**
     * Gets the value of the role property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the role property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getRole().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TomcatUsers.Role }
     * 
     * 
     */
    public List<Role> getRole() {
        // Created lazily so the getter never returns null. A file with no role elements leaves the
        // field null until this call.
        if (role == null) {
            role = new ArrayList<Role>();
        }
        // The live list is returned; entries added or removed here are what the next marshal
        // writes.
        return this.role;
    }

    /**
     * Gets the value of the user property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the user property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getUser().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TomcatUsers.User }
     * 
     * 
     */
    public List<User> getUser() {
        // Same lazy creation as getRole(); the list may be empty but is never null.
        if (user == null) {
            user = new ArrayList<User>();
        }
        return this.user;
    }

    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;attribute name="rolename" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="local" type="{http://www.w3.org/2001/XMLSchema}boolean" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Role {

        /**
         * JAXB does not check required=true without schema validation, so a role read without
         * rolename has a null name.
         */
        @XmlAttribute(name = "rolename", required = true)
        protected String rolename;
        /**
         * A Boolean object, so it is null, not false, when the attribute is absent.
         */
        @XmlAttribute(name = "local")
        protected Boolean local;

        /**
         * Gets the value of the rolename property.
         * 
         * @return
         *         possible object is
         *         {@link String }
         * 
         */
        public String getRolename() {
            return rolename;
        }

        /**
         * Sets the value of the rolename property.
         * 
         * @param value
         *            allowed object is
         *            {@link String }
         * 
         */
        public void setRolename(String value) {
            this.rolename = value;
        }

        /**
         * Gets the value of the local property.
         * 
         * @return
         *         possible object is
         *         {@link Boolean }
         * 
         */
        public Boolean isLocal() {
            // Returns null when the attribute was absent; unboxing that straight into a boolean
            // throws NullPointerException.
            return local;
        }

        /**
         * Sets the value of the local property.
         * 
         * @param value
         *            allowed object is
         *            {@link Boolean }
         * 
         */
        public void setLocal(Boolean value) {
            this.local = value;
        }

    }

    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p/>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="oldPassword" maxOccurs="unbounded" minOccurs="0"/>
     *         &lt;element name="expiration" minOccurs="0"/>
     *       &lt;/sequence>
     *       &lt;attribute name="username" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="fullName" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="password" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="salt" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="roles" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="language" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="lockedUntil" type="{http://www.w3.org/2001/XMLSchema}long" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "oldPassword",
            "expiration"
    })
    public static class User {

        // Written as "oldPassword" child elements, before the optional expiration element, as
        // propOrder requires.
        protected List<OldPassword> oldPassword;
        // Null when the user has no expiration element.
        protected Expiration expiration;
        // propOrder lists only child elements, so it sets nothing about these attributes or their
        // order.
        @XmlAttribute(name = "username", required = true)
        protected String username;
        @XmlAttribute(name = "fullName")
        protected String fullName;
        // Stored and written exactly as held in the string; nothing here hashes it, checks it or
        // combines it with the salt.
        @XmlAttribute(name = "password")
        protected String password;
        @XmlAttribute(name = "salt")
        protected String salt;
        // A single attribute string, separate from the role list of TomcatUsers; nothing here
        // splits it into role names.
        @XmlAttribute(name = "roles")
        protected String roles;
        @XmlAttribute(name = "language")
        protected String language;
        // In XML this is an xs:long attribute, and DateAdapter converts between that text and
        // Date. An absent attribute leaves the field null and the adapter is not called.
        @XmlAttribute(name = "lockedUntil")
        @XmlJavaTypeAdapter(DateAdapter.class)
        @XmlSchemaType(name = "long")
        protected Date lockedUntil;
        // Base32 secret of the user's time-based one-time passwords; null when not set up.
        @XmlAttribute(name = "totpSecret")
        protected String totpSecret;
        @XmlAttribute(name = "totpEnabled")
        protected Boolean totpEnabled;

        /**
         * Gets the value of the oldPassword property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the oldPassword property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getOldPassword().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link TomcatUsers.User.OldPassword }
         * 
         * 
         */
        public List<OldPassword> getOldPassword() {
            // Lazy like the outer lists, so callers always get a list, possibly empty.
            if (oldPassword == null) {
                oldPassword = new ArrayList<OldPassword>();
            }
            return this.oldPassword;
        }

        /**
         * Gets the value of the expiration property.
         * 
         * @return
         *         possible object is
         *         {@link Expiration }
         * 
         */
        public Expiration getExpiration() {
            // May be null, so callers must check it before reading enabled or expirationDate.
            return expiration;
        }

        /**
         * Sets the value of the expiration property.
         * 
         * @param value
         *            allowed object is
         *            {@link Expiration }
         * 
         */
        public void setExpiration(Expiration value) {
            this.expiration = value;
        }

        /**
         * Gets the value of the username property.
         * 
         * @return
         *         possible object is
         *         {@link String }
         * 
         */
        public String getUsername() {
            return username;
        }

        /**
         * Sets the value of the username property.
         * 
         * @param value
         *            allowed object is
         *            {@link String }
         * 
         */
        public void setUsername(String value) {
            this.username = value;
        }

        /**
         * Gets the value of the fullName property.
         * 
         * @return
         *         possible object is
         *         {@link String }
         * 
         */
        public String getFullName() {
            return fullName;
        }

        /**
         * Sets the value of the fullName property.
         * 
         * @param value
         *            allowed object is
         *            {@link String }
         * 
         */
        public void setFullName(String value) {
            this.fullName = value;
        }

        /**
         * Gets the value of the password property.
         * 
         * @return
         *         possible object is
         *         {@link String }
         * 
         */
        public String getPassword() {
            return password;
        }

        /**
         * Sets the value of the password property.
         * 
         * @param value
         *            allowed object is
         *            {@link String }
         * 
         */
        public void setPassword(String value) {
            this.password = value;
        }

        /**
         * Gets the value of the salt property.
         * 
         * @return
         *         possible object is
         *         {@link String }
         * 
         */
        public String getSalt() {
            return salt;
        }

        /**
         * Sets the value of the salt property.
         * 
         * @param value
         *            allowed object is
         *            {@link String }
         * 
         */
        public void setSalt(String value) {
            this.salt = value;
        }

        /**
         * Gets the value of the roles property.
         * 
         * @return
         *         possible object is
         *         {@link String }
         * 
         */
        public String getRoles() {
            return roles;
        }

        /**
         * Sets the value of the roles property.
         * 
         * @param value
         *            allowed object is
         *            {@link String }
         * 
         */
        public void setRoles(String value) {
            this.roles = value;
        }

        /**
         * Gets the value of the language property.
         * 
         * @return
         *         possible object is
         *         {@link String }
         * 
         */
        public String getLanguage() {
            return language;
        }

        /**
         * Sets the value of the language property.
         * 
         * @param value
         *            allowed object is
         *            {@link String }
         * 
         */
        public void setLanguage(String value) {
            this.language = value;
        }

        /**
         * Gets the value of the lockedUntil property.
         * 
         * @return
         *         possible object is
         *         {@link Date }
         * 
         */
        public Date getLockedUntil() {
            // Null when no lockedUntil attribute was read or set.
            return lockedUntil;
        }

        /**
         * Sets the value of the lockedUntil property.
         * 
         * @param value
         *            allowed object is
         *            {@link Date }
         * 
         */
        public void setLockedUntil(Date value) {
            // The Date object is stored, not copied, so later changes the caller makes to it also
            // alter this user.
            this.lockedUntil = value;
        }

        /**
         * Gets the value of the totpSecret property.
         * 
         * @return
         *         possible object is
         *         {@link String }
         * 
         */
        public String getTotpSecret() {
            return totpSecret;
        }

        /**
         * Sets the value of the totpSecret property.
         * 
         * @param value
         *            allowed object is
         *            {@link String }
         * 
         */
        public void setTotpSecret(String value) {
            this.totpSecret = value;
        }

        /**
         * Gets the value of the totpEnabled property. An absent attribute reads as false.
         * 
         */
        public boolean isTotpEnabled() {
            if (totpEnabled == null) {
                return false;
            } else {
                return totpEnabled;
            }
        }

        /**
         * Sets the value of the totpEnabled property.
         * 
         */
        public void setTotpEnabled(Boolean value) {
            this.totpEnabled = value;
        }

        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;attribute name="enabled" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
         *       &lt;attribute name="expirationDate" use="required" type="{http://www.w3.org/2001/XMLSchema}long" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Expiration {

            /**
             * A primitive boolean, so an absent attribute reads as false. The attribute is always
             * written, even if it was never set.
             */
            @XmlAttribute(name = "enabled", required = true)
            protected boolean enabled;
            /**
             * Declared xs:long in XML and converted by DateAdapter. JAXB does not check required
             * itself, so this may still be null after reading.
             */
            @XmlAttribute(name = "expirationDate", required = true)
            @XmlJavaTypeAdapter(DateAdapter.class)
            @XmlSchemaType(name = "long")
            protected Date expirationDate;

            /**
             * Gets the value of the enabled property.
             * 
             */
            public boolean isEnabled() {
                // Returns false both when the file says false and when the attribute is missing.
                return enabled;
            }

            /**
             * Sets the value of the enabled property.
             * 
             */
            public void setEnabled(boolean value) {
                this.enabled = value;
            }

            /**
             * Gets the value of the expirationDate property.
             * 
             * @return
             *         possible object is
             *         {@link Date }
             * 
             */
            public Date getExpirationDate() {
                return expirationDate;
            }

            /**
             * Sets the value of the expirationDate property.
             * 
             * @param value
             *            allowed object is
             *            {@link Date }
             * 
             */
            public void setExpirationDate(Date value) {
                // Stores the caller's Date object itself; no copy is made.
                this.expirationDate = value;
            }

        }

        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;simpleContent>
         *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
         *       &lt;attribute name="timestamp" use="required" type="{http://www.w3.org/2001/XMLSchema}long" />
         *       &lt;attribute name="salt" type="{http://www.w3.org/2001/XMLSchema}string" />
         *     &lt;/extension>
         *   &lt;/simpleContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = "value")
        public static class OldPassword {

            /**
             * XmlValue binds the element's text content, so besides this field the class may only
             * have attributes, not child elements. propOrder lists only this field.
             */
            @XmlValue
            protected String value;
            /**
             * Required in the schema and converted by DateAdapter from xs:long. Null if the
             * attribute was missing from a read file.
             */
            @XmlAttribute(name = "timestamp", required = true)
            @XmlJavaTypeAdapter(DateAdapter.class)
            @XmlSchemaType(name = "long")
            protected Date timestamp;
            /**
             * Separate from User.salt; each old entry carries its own optional salt, which is null
             * when absent.
             */
            @XmlAttribute(name = "salt")
            protected String salt;

            /**
             * Gets the value of the value property.
             * 
             * @return
             *         possible object is
             *         {@link String }
             * 
             */
            public String getValue() {
                // The stored text as read from the element body; nothing here decodes or checks
                // it.
                return value;
            }

            /**
             * Sets the value of the value property.
             * 
             * @param value
             *            allowed object is
             *            {@link String }
             * 
             */
            public void setValue(String value) {
                this.value = value;
            }

            /**
             * Gets the value of the timestamp property.
             * 
             * @return
             *         possible object is
             *         {@link Date }
             * 
             */
            public Date getTimestamp() {
                return timestamp;
            }

            /**
             * Sets the value of the timestamp property.
             * 
             * @param value
             *            allowed object is
             *            {@link Date }
             * 
             */
            public void setTimestamp(Date value) {
                // Stores the caller's Date itself, not a copy.
                this.timestamp = value;
            }

            /**
             * Gets the value of the salt property.
             * 
             * @return
             *         possible object is
             *         {@link String }
             * 
             */
            public String getSalt() {
                return salt;
            }

            /**
             * Sets the value of the salt property.
             * 
             * @param value
             *            allowed object is
             *            {@link String }
             * 
             */
            public void setSalt(String value) {
                this.salt = value;
            }

        }

    }

}
