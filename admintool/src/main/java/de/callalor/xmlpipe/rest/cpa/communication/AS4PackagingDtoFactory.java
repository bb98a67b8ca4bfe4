/*
 * Converts between the flat list of AS4 packaging options and an AS4PackagingDto, in both
 * directions. create first lets the reflective base class fill the top-level values. It then
 * copies the values of nested sub-options (types, key infos, sync reply), which the base cannot
 * map to a DTO field by name. parse rebuilds the option tree from the DTO's getters and attaches
 * those same sub-options under their parents, so both methods must agree on every option name.
 */
package de.callalor.xmlpipe.rest.cpa.communication;

import de.seldadex.xmlpipe.cp.Option;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Parses the "options" list to an {@link AS4PackagingDto} and parses it back.
 */
@Component
public class AS4PackagingDtoFactory
        extends AbstractPackagingDtoFactory<AS4PackagingDto> {

    /**
     * Sub-option name shared by SignMessage, EncryptMessage and SendReceipt; create reads it under
     * each of these parents and parse writes it under each, so both sides rely on this one value.
     */
    private static final String KEY_INFO = "KeyInfo";

    @Override
    public AS4PackagingDto create(List<Option> options) {
        // The base class matches each declared DTO field to a top-level option by case-insensitive
        // name and calls its setter. It also visits sub-options, but their names, such as Type or
        // KeyInfo, are looked up as setters on their own, so the steps below copy them explicitly.
        AS4PackagingDto as4PackagingDto = super.create(options);

        // Each lookup below takes the first top-level option with the exact, case-sensitive name,
        // then its first sub-option with the given name. If either is missing, the setter is not
        // called and the field keeps whatever the base class set.
        options.stream().filter(opt -> opt.getName().equals("AgreementRef")).findFirst()
               .flatMap(option -> Arrays.stream(option.getSubOptions()).
                       filter(subOption -> subOption.getName().equals("Type")).findFirst())
               .ifPresent(subOption -> as4PackagingDto.setAgreementRefType(subOption.getValue()));

        options.stream().filter(opt -> opt.getName().equals("Service")).findFirst()
               .flatMap(option -> Arrays.stream(option.getSubOptions()).
                       filter(subOption -> subOption.getName().equals("Type")).findFirst())
               .ifPresent(subOption -> as4PackagingDto.setServiceType(subOption.getValue()));

        options.stream().filter(opt -> opt.getName().equals("SignMessage")).findFirst()
               .flatMap(option -> Arrays.stream(option.getSubOptions()).
                       filter(subOption -> subOption.getName().equals(KEY_INFO)).findFirst())
               .ifPresent(subOption -> as4PackagingDto.setSignMessageKeyInfo(subOption.getValue()));

        options.stream().filter(opt -> opt.getName().equals("EncryptMessage")).findFirst()
               .flatMap(option -> Arrays.stream(option.getSubOptions()).
                       filter(subOption -> subOption.getName().equals(KEY_INFO)).findFirst())
               .ifPresent(subOption -> as4PackagingDto.setEncryptMessageKeyInfo(subOption.getValue()));

        // SendReceipt carries two sub-options, KeyInfo here and SyncReply below, so it is looked
        // up once for each.
        options.stream().filter(opt -> opt.getName().equals("SendReceipt")).findFirst()
               .flatMap(option -> Arrays.stream(option.getSubOptions()).
                       filter(subOption -> subOption.getName().equals(KEY_INFO)).findFirst())
               .ifPresent(subOption -> as4PackagingDto.setSendReceiptKeyInfo(subOption.getValue()));

        // Boolean.parseBoolean gives true only for "true" ignoring case, so "TRUE" becomes true,
        // while "1", "yes" or a null value become false.
        options.stream().filter(opt -> opt.getName().equals("SendReceipt")).findFirst()
               .flatMap(option -> Arrays.stream(option.getSubOptions()).
                       filter(subOption -> subOption.getName().equals("SyncReply")).findFirst())
               .ifPresent(subOption -> as4PackagingDto.setSendReceiptSyncReply(Boolean.parseBoolean(subOption.getValue())));

        return as4PackagingDto;
    }

    /**
     * Builds a new list in a fixed order from the getters. A null String stays null, but a null
     * Boolean becomes the text "null" through String.valueOf; for example, an unset
     * duplicateElimination yields the value "null". The type given to each option decides how
     * create reads it back: boolean options go through a Boolean setter, string and list options
     * through a String setter.
     */
    @Override
    public List<Option> parse(AS4PackagingDto as4PackagingDto) {
        List<Option> options = new ArrayList<>();
        options.add(new Option("DuplicateElimination", String.valueOf(as4PackagingDto.getDuplicateElimination()), BOOLEAN));
        options.add(new Option("RoleFrom", as4PackagingDto.getRoleFrom(), STRING));
        options.add(new Option("RoleTo", as4PackagingDto.getRoleTo(), STRING));
        // Service and its Type are written as parent and sub-option, mirroring the nested lookup
        // in create.
        Option serviceOpt = new Option("Service", as4PackagingDto.getService(), STRING);
        serviceOpt.addSubOption(new Option("Type", as4PackagingDto.getServiceType(), STRING));
        options.add(serviceOpt);

        options.add(new Option("Action", as4PackagingDto.getAction(), STRING));

        Option agreementRefOpt = new Option("AgreementRef", as4PackagingDto.getAgreementRef(), STRING);
        agreementRefOpt.addSubOption(new Option("Type", as4PackagingDto.getAgreementRefType(), STRING));
        options.add(agreementRefOpt);

        options.add(new Option("IncludeMessageProperties", String.valueOf(as4PackagingDto.getIncludeMessageProperties()), BOOLEAN));
        options.add(new Option("IncludeContentProperties", String.valueOf(as4PackagingDto.getIncludeContentProperties()), BOOLEAN));
        options.add(new Option("CertificateUpdate", String.valueOf(as4PackagingDto.getCertificateUpdate()), BOOLEAN));

        // SignMessage, EncryptMessage and SendReceipt each carry their KeyInfo as a child option
        // named by KEY_INFO, which is where create looks for it.
        Option signMessage = new Option("SignMessage", as4PackagingDto.getSignMessage(), LIST);
        signMessage.addSubOption(new Option(KEY_INFO, as4PackagingDto.getSignMessageKeyInfo(), LIST));
        options.add(signMessage);

        Option encryptMessage = new Option("EncryptMessage", as4PackagingDto.getEncryptMessage(), LIST);
        encryptMessage.addSubOption(new Option(KEY_INFO, as4PackagingDto.getEncryptMessageKeyInfo(), LIST));
        options.add(encryptMessage);

        options.add(new Option("CompressContent", String.valueOf(as4PackagingDto.getCompressContent()), BOOLEAN));

        options.add(new Option("ExpectReceipt", as4PackagingDto.getExpectReceipt(), LIST));
        options.add(new Option("ExpectSignedMessage", as4PackagingDto.getExpectSignedMessage(), LIST));
        options.add(new Option("ExpectEncryptedMessage", as4PackagingDto.getExpectEncryptedMessage(), LIST));
        options.add(new Option("ExpectCompressedContent", String.valueOf(as4PackagingDto.getExpectCompressedContent()), BOOLEAN));

        Option sendReceipt = new Option("SendReceipt", as4PackagingDto.getSendReceipt(), LIST);
        sendReceipt.addSubOption(new Option(KEY_INFO, as4PackagingDto.getSendReceiptKeyInfo(), LIST));
        // SyncReply is stored as text and typed boolean, so create's parseBoolean turns it back
        // into a Boolean.
        sendReceipt.addSubOption(new Option("SyncReply", String.valueOf(as4PackagingDto.getSendReceiptSyncReply()), BOOLEAN));
        options.add(sendReceipt);

        return options;
    }

    /**
     * The base class uses this to build the DTO through its no-argument constructor and to look up
     * its declared fields and setters.
     */
    @Override
    public Class<AS4PackagingDto> getType() {
        return AS4PackagingDto.class;
    }
}
