/*
 * Bean contract for the fields of a certificate request. It has getter and setter pairs for Cn,
 * Ou, O, L, St, C, email, fax and phone, while the key pair can only be set and not read back.
 */
package de.seldadex.xmlpipe.admintool;

public interface IRequestCertBean {

    public abstract String getCn();

    public abstract void setCn(String cn);

    public abstract String getOu();

    public abstract void setOu(String ou);

    public abstract String getO();

    public abstract void setO(String o);

    public abstract String getL();

    public abstract void setL(String l);

    public abstract String getSt();

    public abstract void setSt(String st);

    public abstract String getC();

    public abstract void setC(String c);

    public abstract String getEmail();

    public abstract void setEmail(String email);

    public abstract String getFax();

    public abstract void setFax(String fax);

    public abstract String getPhone();

    public abstract void setPhone(String phone);

    public abstract void setKeyPair(String keyPair);

}
