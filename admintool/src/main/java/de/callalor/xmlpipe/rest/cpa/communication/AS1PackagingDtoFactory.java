/*
 * Turns an AS1PackagingDto into a list of eight top-level Option entries, each with a name, a
 * value and a type tag of list, string or boolean. ExtendedEncryptionAlgorithm is the one value
 * nested under another option, EncryptMessage.
 */
package de.callalor.xmlpipe.rest.cpa.communication;

import de.seldadex.xmlpipe.cp.Option;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class AS1PackagingDtoFactory extends AbstractPackagingDtoFactory<AS1PackagingDto> {

	/**
	 * Reports which DTO class this factory handles.
	 */
	@Override
	public Class<AS1PackagingDto> getType() {
		return AS1PackagingDto.class;
	}

	@Override
	public List<Option> parse(AS1PackagingDto as1PackagingDto) {
		List<Option> options = new ArrayList<>();
		options.add(new Option("RequestMDN", as1PackagingDto.getRequestMDN(), "list"));
		options.add(new Option("SignMessage", as1PackagingDto.getSignMessage(), "list"));
		options.add(new Option("Subject", as1PackagingDto.getSubject(), "string"));
		options.add(new Option("WithBody", as1PackagingDto.getWithBody(), "string"));
		// String.valueOf on a null Boolean yields "null", so unset flags are passed on as that
		// text.
		options.add(new Option("CompressMessage", String.valueOf(as1PackagingDto.getCompressMessage()), "boolean"));
		options.add(new Option("DuplicateElimination", String.valueOf(as1PackagingDto.getDuplicateElimination()), "boolean"));
		// Held in a variable so the algorithm can be attached as its sub-option before the option
		// is added.
		Option encryptMessage = new Option("EncryptMessage", String.valueOf(as1PackagingDto.getEncryptMessage()), "boolean");
		encryptMessage.addSubOption(new Option("ExtendedEncryptionAlgorithm", as1PackagingDto.getExtendedEncryptionAlgorithm(), "list"));
		options.add(encryptMessage);
		options.add(new Option("MailClientSupport", String.valueOf(as1PackagingDto.getMailClientSupport()), "boolean"));
		return options;
	}

}
