/*
 * Builds the AS2 Option list from an AS2PackagingDto in a fixed order. It nests ASyncReply under
 * RequestMDN and ExtendedEncryptionAlgorithm under EncryptMessage.
 */
package de.callalor.xmlpipe.rest.cpa.communication;

import de.seldadex.xmlpipe.cp.Option;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class AS2PackagingDtoFactory extends AbstractPackagingDtoFactory<AS2PackagingDto> {

	/**
	 * Returns the DTO class this factory is for.
	 */
	@Override
	public Class<AS2PackagingDto> getType() {
		return AS2PackagingDto.class;
	}

	@Override
	public List<Option> parse(AS2PackagingDto as2PackagingDto) {
		List<Option> options = new ArrayList<>();

		// Created before it is added so ASyncReply can be attached as its sub-option; the AS1 and
		// AS3 factories have no such nesting under RequestMDN.
		Option requestMDN = new Option("RequestMDN", as2PackagingDto.getRequestMDN(), "list");
		requestMDN.addSubOption(new Option("ASyncReply", as2PackagingDto.getASyncReply(), "string"));
		options.add(requestMDN);
		options.add(new Option("SmimeMdnSignature", as2PackagingDto.getSmimeMdnSignature(), "list"));
		options.add(new Option("SignMessage", as2PackagingDto.getSignMessage(), "list"));
		// Boolean fields go through String.valueOf, so a null flag becomes the text "null" instead
		// of false.
		options.add(new Option("CompressMessage", String.valueOf(as2PackagingDto.getCompressMessage()), "boolean"));
		Option encryptMessage = new Option("EncryptMessage", String.valueOf(as2PackagingDto.getEncryptMessage()), "boolean");
		encryptMessage.addSubOption(new Option("ExtendedEncryptionAlgorithm", as2PackagingDto.getExtendedEncryptionAlgorithm(), "list"));
		options.add(encryptMessage);
		options.add(new Option("DuplicateElimination", String.valueOf(as2PackagingDto.getDuplicateElimination()), "boolean"));
		return options;
	}
}
