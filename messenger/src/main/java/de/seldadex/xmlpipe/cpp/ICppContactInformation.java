/*
 * Holds a contact's name, email and phone as paired getters and setters.
 */
package de.seldadex.xmlpipe.cpp;

public interface ICppContactInformation {

    String getName();

    void setName(String name);

    String getEmail();

    void setEmail(String email);

    String getPhone();

    void setPhone(String phone);
}
