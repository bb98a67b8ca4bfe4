/*
 * Pairs one error kind with a free-text description given at construction; both are read back
 * through getters and never reassigned.
 */
package de.seldadex.xmlpipe.adapter.as4certificateupdate;

public class AS4CertUpdateExceptionTuple {
	private AS4CertUpdateException as4CertUpdateException;
	private String description;

	/**
	 * Neither argument is checked, so a null passes through.
	 */
	public AS4CertUpdateExceptionTuple(final AS4CertUpdateException as4CertUpdateException, final String description) {
		this.as4CertUpdateException = as4CertUpdateException;
		this.description = description;
	}

	public AS4CertUpdateException getAs4CertUpdateException() {
		return as4CertUpdateException;
	}

	public String getDescription() {
		return description;
	}
}
