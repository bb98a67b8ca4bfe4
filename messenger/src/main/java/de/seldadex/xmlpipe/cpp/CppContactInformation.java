/*
 * Plain mutable holder for one partner contact's name, e-mail and phone, whose setters store
 * values as given. CppPartner fills it from the profile's first contact and writes it back through
 * setContactInformation.
 */
package de.seldadex.xmlpipe.cpp;

/**
 * Contact details (name, e-mail, phone) of a partner profile.
 */
public class CppContactInformation implements ICppContactInformation {

	/**
	 * Fields start null. A null or blank field stays unset in the written-back contact, and when
	 * all three are blank the profile's contact block is removed.
	 */
	private String _name;
	private String _email;
	private String _phone;

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public void setName(final String name) {
		_name = name;
	}

	@Override
	public String getEmail() {
		return _email;
	}

	@Override
	public void setEmail(final String email) {
		_email = email;
	}

	@Override
	public String getPhone() {
		return _phone;
	}

	@Override
	public void setPhone(final String phone) {
		_phone = phone;
	}
}
