/*
 * Converts an AS3PackagingDto into six top-level Option entries in a fixed order ending with
 * ReplyURL. ExtendedEncryptionAlgorithm is nested under EncryptMessage.
 */
package de.callalor.xmlpipe.rest.cpa.communication;

import de.seldadex.xmlpipe.cp.Option;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class AS3PackagingDtoFactory extends AbstractPackagingDtoFactory<AS3PackagingDto> {

	@Override
	public Class<AS3PackagingDto> getType() {
		return AS3PackagingDto.class;
	}

	@Override
	public List<Option> parse(AS3PackagingDto as3PackagingDto) {
		List<Option> options = new ArrayList<>();
		options.add(new Option("RequestMDN", as3PackagingDto.getRequestMDN(), "list"));
		options.add(new Option("SignMessage", as3PackagingDto.getSignMessage(), "list"));
		// String.valueOf turns a null Boolean into "null", so unset flags are not sent as false.
		options.add(new Option("CompressMessage", String.valueOf(as3PackagingDto.getCompressMessage()), "boolean"));
		// Kept in a variable so the algorithm can be attached as its sub-option before the option
		// is added.
		Option encryptMessage = new Option("EncryptMessage", String.valueOf(as3PackagingDto.getEncryptMessage()), "boolean");
		encryptMessage.addSubOption(new Option("ExtendedEncryptionAlgorithm", as3PackagingDto.getExtendedEncryptionAlgorithm(), "list"));
		options.add(encryptMessage);
		options.add(new Option("DuplicateElimination", String.valueOf(as3PackagingDto.getDuplicateElimination()), "boolean"));
		options.add(new Option("ReplyURL", as3PackagingDto.getReplyURL(), "string"));
		return options;
	}
}
