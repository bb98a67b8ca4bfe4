/*
 * Checks whether a partner agreement can be carried out by comparing the options set on its
 * communications with what the sender's and receiver's profiles offer. validate runs the send,
 * receive and global checks that subclasses implement and combines their results. validateOptions
 * finds the Communication for a sender/receiver pair and caches it, flattens that communication's
 * option tree, and passes each option that has a UIOption definition to validateOption.
 * validateOption stores supported, active, up-to-date and common-value flags on the UIOption,
 * validates the parent option recursively, and then checks certificate options against the
 * partners' certificates. Subclasses supply getOptionValue, which reads one partner's value for an
 * option.
 */
package de.seldadex.xmlpipe.cpa.validator;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.cp.Option;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.IdNotFoundException;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.PackageIdNotFoundException;
import de.seldadex.xmlpipe.cpp.PipelineIdNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;
import de.seldadex.xmlpipe.uioption.UIOption;
import de.seldadex.xmlpipe.uioption.UIOptionFinder;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AgreementValidator
{

    /**
     * Used only by getValidListValues, to log a missing pipeline or package id before it falls
     * back to an empty list.
     */
    private static final Logger LOG = LoggerFactory.getLogger(AgreementValidator.class);

    protected static final String LOCATION = "/private/partnerAgreement/ShowPartnersAgreement.do";

    /**
     * Source of event ids for getEventId; setEventLog can replace it after construction.
     */
    private EventLog eventLog;

    /**
     * Agreement whose communications are looked up and cached by getAgreementCommunication.
     */
    protected Agreement _agreement = null;

    /**
     * Agreement's own partner. validateCertificateOption compares its local id with the
     * communication's sender local id to decide which of the two partners is the sender.
     */
    protected CppPartner _partner1 = null;

    /**
     * Agreement's communication partner, the counterpart of _partner1.
     */
    protected CppPartner _partner2 = null;

    /**
     * Caches communications under the key "senderLocalId.receiverLocalId", filled lazily by
     * getAgreementCommunication.
     */
    private final Map<String, Communication> _commMap = new HashMap<String, Communication>();

    /**
     * Both partners are read once from the agreement here. Profile lookup failures propagate, so
     * no validator is created for an agreement whose partner profiles cannot be loaded.
     */
    protected AgreementValidator(final Agreement agreement, final EventLog eventLog) throws ProfileNotFoundException,
            ProfileException
    {
        this._agreement = agreement;
        this._partner1 = agreement.getOwnCppPartner();
        this._partner2 = agreement.getCommunicationCppPartner();
        this.eventLog = eventLog;
    }

    /**
     * Gets the unique option value of an option.
     * 
     * @param partner the configuration partner.
     * @param idForValidation the pipeline id for processing option and the package id for packaging option.
     * @param uiOption the ui option to read.
     */
    public abstract String getOptionValue(CppPartner partner, String idForValidation, UIOption uiOption)
            throws IdNotFoundException;

    public abstract boolean validateSend() throws Exception;

    /**
     * List-taking overloads receive the list passed to validate(List), so errors from all three
     * checks end up in one collection.
     */
    public abstract boolean validateSend(List<AgreementError> agreementErrors) throws Exception;

    public abstract boolean validateReceive() throws Exception;

    public abstract boolean validateReceive(List<AgreementError> agreementErrors) throws Exception;

    public abstract boolean validateGlobal() throws Exception;

    public abstract boolean validateGlobal(List<AgreementError> agreementErrors) throws Exception;

    /**
     * All three checks run even when an earlier one fails. The result is true only if send,
     * receive and global validation each return true.
     */
    public boolean validate() throws Exception
    {
        boolean valid = true;
        if (validateSend() == false)
        {
            valid = false;
        }
        if (validateReceive() == false)
        {
            valid = false;
        }
        if (validateGlobal() == false)
        {
            valid = false;
        }
        return valid;
    }

    /**
     * Same combination as validate(), but the one error list is handed to every check, so errors
     * from all three are collected together rather than stopping at the first failure.
     */
    public boolean validate(final List<AgreementError> agreementErrors) throws Exception
    {
        boolean valid = true;
        if (validateSend(agreementErrors) == false)
        {
            valid = false;
        }
        if (validateReceive(agreementErrors) == false)
        {
            valid = false;
        }
        if (validateGlobal(agreementErrors) == false)
        {
            valid = false;
        }
        return valid;
    }

    /**
     * Example: sender "A" and receiver "B" use the key "A.B". A missing entry is fetched from the
     * agreement and stored. A null result is stored too, but a null lookup never counts as a cache
     * hit, so the agreement is asked again on the next call. CommunicationNotFoundException
     * propagates without touching the cache.
     */
    protected Communication getAgreementCommunication(final String senderLocalId, final String receiverLocalId)
            throws CommunicationNotFoundException
    {
        Communication comm = null;
        String comKey = senderLocalId + "." + receiverLocalId;
        comm = _commMap.get(comKey);
        if (comm == null)
        {
            comm = _agreement.getCommunication(senderLocalId, receiverLocalId);
            _commMap.put(comKey, comm);
        }

        return comm;
    }

    public CppPartner getPartner1()
    {
        return _partner1;
    }

    public CppPartner getPartner2()
    {
        return _partner2;
    }

    /**
     * Flattens the option tree depth-first, placing each option before its sub-options.
     * Certificate, certificateAlias and certificateRefId options are dropped together with their
     * whole subtree, because certificates are checked through validateCertificateOption instead.
     * Example: [a(sub b), certificate(sub c)] gives [a, b]. A null array gives an empty array.
     */
    public static Option[] getAllOptions(final Option[] options)
    {
        final List<Option> allOptions = new ArrayList<Option>();
        if (options != null)
        {
            Option tempOption = null;
            for (int i = 0; i < options.length; i++)
            {
                tempOption = options[i];
                final String optionName = tempOption.getName();
                if ("certificate".equals(optionName) || "certificateAlias".equals(optionName)
                        || "certificateRefId".equals(optionName))
                {
                    continue; // jump over certain options because they will be validated separately
                }
                allOptions.add(tempOption);
                allOptions.addAll(Arrays.asList(getAllOptions(tempOption.getSubOptions())));
            }

        }
        return allOptions.toArray(new Option[allOptions.size()]);
    }

    /**
     * True when the communication's pipeline id (for "processing") or package id (for "packaging")
     * is one of commonIds. For any other type the id is null, so the result is true only if
     * commonIds contains null.
     */
    protected boolean validateId(final String optionType, final Communication comm, final String[] commonIds,
            final String eventId, final String location)
    {
        boolean valid;
        String agreementId = getId(optionType, comm);
        if (Arrays.asList(commonIds).contains(agreementId))
        {
            valid = true;
        }
        else
        {
            valid = false;
        }

        return valid;
    }

    /**
     * Validates every flattened option of the sender-to-receiver communication that has a UIOption
     * definition. When untilFirstNotSupportedOption is true, it returns false at the first
     * unsupported option and leaves later options unchecked; otherwise every option is still
     * processed and the result is false if any one failed.
     */
    protected boolean validateOptions(final String optionSort, final CppPartner sender, final CppPartner receiver,
            String eventId, final String location, final boolean untilFirstNotSupportedOption)
            throws CommunicationNotFoundException, DbException, Exception
    {
        boolean valid = true;

        Communication comm = getAgreementCommunication(sender.getLocalId(), receiver.getLocalId());
        String id = getId(optionSort, comm);
        Option[] agreementOptions = getAllOptions(getCommunicationOptions(optionSort, comm));
        Option tempOption = null;
        String tempOptionKey = null;
        UIOption tempUIOption = null;
        for (int i = 0; i < agreementOptions.length; i++)
        {
            tempOption = agreementOptions[i];
            tempOptionKey = getOptionKey(tempOption);
            // Options without a UIOption definition are skipped and never affect the result.
            tempUIOption = UIOptionFinder.getUIOption(optionSort, id, tempOption);
            if (tempUIOption != null)
            {
                eventId = eventId + tempOptionKey;
                boolean supported = validateOption(optionSort, id, tempOption, sender, receiver, comm);
                if (!supported)
                {
                    valid = false;
                    if (untilFirstNotSupportedOption)
                    {
                        return valid;
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Entry point for callers that already hold the UIOption and the set value. No exception id is
     * passed, so pipeline option lookups in the certificate checks use a null exception id.
     */
    public boolean validateOption(final String optionSort, final String id, final UIOption uiOption,
            final String setOptionValue, final CppPartner sender, final CppPartner receiver, final Communication comm)
    {
        return validateOption(optionSort, id, null, uiOption, setOptionValue, sender, receiver, comm);
    }

    /**
     * An option with no UIOption definition counts as supported. Otherwise the option's own value
     * becomes the set value, and the processing exception id is derived from the option's path.
     */
    public boolean validateOption(final String optionSort, final String id, final Option option,
            final CppPartner sender, final CppPartner receiver, final Communication comm)
    {
        UIOption uiOption = UIOptionFinder.getUIOption(optionSort, id, option);

        if (uiOption == null)
        {
            return true;
        }
        String setOptionValue = option.getValue();
        String exceptionId = Communication.determineProcessingExceptionIdForPath(option.getPath());
        return validateOption(optionSort, id, exceptionId, uiOption, setOptionValue, sender, receiver, comm);
    }

    /**
     * Returns UIOption.isValid() after storing several flags on uiOption. supported says whether
     * the partners the option depends on provide it. activeOption says whether the agreement sets
     * a value. uptodate says whether a set value is still acceptable. Only the "boolean", "string"
     * and "list" types are evaluated; any other type keeps supported true and goes straight to the
     * parent check.
     */
    public boolean validateOption(final String optionSort, final String idForValidation, final String exceptionId,
            final UIOption uiOption, final String setOptionValue, final CppPartner sender, final CppPartner receiver,
            final Communication comm)
    {

        boolean supported = true;
        String uiOptionType = uiOption.getType();

        if ("boolean".equals(uiOptionType))
        { // check if the boolean options are supported
            try
            {

                if (UIOption.BOTH_PARTNERS.equals(uiOption.getDependence()))
                {
                    // new Boolean(String) is true only for "true", ignoring case, so a null or any
                    // other value means the partner does not support the option. With
                    // BOTH_PARTNERS, sender and receiver must both report true. A dependence that
                    // matches none of the three constants counts as supported.
                    supported = new Boolean(getOptionValue(sender, idForValidation, uiOption)).booleanValue()
                            && new Boolean(getOptionValue(receiver, idForValidation, uiOption)).booleanValue();
                }
                else if (UIOption.SENDER.equals(uiOption.getDependence()))
                {
                    supported = new Boolean(getOptionValue(sender, idForValidation, uiOption)).booleanValue();
                }
                else if (UIOption.RECEIVER.equals(uiOption.getDependence()))
                {
                    supported = new Boolean(getOptionValue(receiver, idForValidation, uiOption)).booleanValue();
                }
                else
                {
                    supported = true;
                }

            }
            catch (Exception e)
            {
                // if an error occurred: supported=false
                supported = false;
            }

            uiOption.setSupported(supported);

            try
            {
                // The same parsing applies here: the option is active only when the set value is
                // "true".
                uiOption.setActiveOption(new Boolean(setOptionValue).booleanValue());
            }
            catch (Exception e)
            {
                uiOption.setActiveOption(false);
            }
            // if activeOption = true -> uptodate == supported
            if (uiOption.getActiveOption())
            {
                uiOption.setUptodate(supported);
            }
            // if activeOption = false -> uptodate == true
            else
            {
                uiOption.setUptodate(true);
            }
        }
        else if ("string".equals(uiOptionType))
        { // check if the partners the option depends on provide a value
            // A string option is supported when every partner it depends on returns a non-null
            // value. The value itself is not compared with the set value.
            String senderValue;
            String receiverValue;
            try
            {
                if (UIOption.BOTH_PARTNERS.equals(uiOption.getDependence()))
                {
                    senderValue = getOptionValue(sender, idForValidation, uiOption);
                    receiverValue = getOptionValue(receiver, idForValidation, uiOption);
                    supported = (senderValue != null) && (receiverValue != null);
                }
                else if (UIOption.SENDER.equals(uiOption.getDependence()))
                {
                    senderValue = getOptionValue(sender, idForValidation, uiOption);
                    supported = (senderValue != null);
                }
                else if (UIOption.RECEIVER.equals(uiOption.getDependence()))
                {
                    receiverValue = getOptionValue(receiver, idForValidation, uiOption);
                    supported = (receiverValue != null);
                }
                else
                {
                    supported = true;
                }
            }
            catch (Exception e)
            {
                // if an error occurred: supported=false
                supported = false;
            }
            // A string option is active whenever the agreement sets any value, even an empty one.
            uiOption.setActiveOption((setOptionValue != null));
            if (supported)
            {
                uiOption.setUptodate(true);
            }
            else
            {
                // An unsupported option stays up to date only while the agreement does not set it.
                uiOption.setUptodate(!uiOption.getActiveOption());
            }
        }
        else if ("list".equals(uiOptionType))
        { // check if the set value is contained in both list from provided values and
          // both partners are supported
            String[] commonValues = new String[0];
            // Dependent options take their allowed values from the partners through
            // getValidListValues. Independent options take them from the comma-separated UIOption
            // values, for example "x,y" gives ["x","y"]. Any exception, including an empty result,
            // makes the option unsupported.
            try
            {
                if (UIOption.BOTH_PARTNERS.equals(uiOption.getDependence())
                        || UIOption.SENDER.equals(uiOption.getDependence())
                        || UIOption.RECEIVER.equals(uiOption.getDependence()))
                {
                    commonValues = getValidListValues(sender, receiver, idForValidation, uiOption);
                }
                else
                {
                    commonValues = uiOption.getValues().split(",");
                }
                supported = (commonValues.length > 0);
            }
            catch (Exception e)
            {
                // if an error occurred: supported=false
                supported = false;
            }

            if (supported)
            {
                uiOption.setListValueSupported(true);
                // listValueSupported turns false when the set value is not among the offered
                // values. It is left unchanged when the option is unsupported.
                if (setOptionValue != null && !Arrays.asList(commonValues).contains(setOptionValue))
                {
                    uiOption.setListValueSupported(false);
                }
            }

            uiOption.setActiveOption((setOptionValue != null));
            // The values shown as common also include the set value, so a value that is no longer
            // offered can still be displayed. Example: common [b, c] with set value "a" gives the
            // sorted set {a, b, c}. Duplicates collapse because a HashSet is used.
            Set<String> cValues = new HashSet<String>(Arrays.asList(commonValues));
            if (setOptionValue != null)
            {
                cValues.add(setOptionValue);
            }
            String[] cValuesArray = cValues.toArray(new String[cValues.size()]);
            UIOption.sortValues(cValuesArray);
            uiOption.setCommonValues(cValuesArray);

            if (supported)
            {
                // if setOptionValue is null, supported is true! -> uptodate == true
                if (setOptionValue == null)
                {
                    uiOption.setUptodate(true);
                }
                // if setOptionValue is not null and in commonValues -> uptodate == true
                else if (Arrays.asList(commonValues).contains(setOptionValue))
                {
                    uiOption.setUptodate(true);
                }
                // if setOptionValue is not null and not in commonValues -> uptodate == false
                else
                {
                    uiOption.setUptodate(false);
                }

            }
            else
            {
                // if setOptionValue is null, -> uptodate == true
                uiOption.setUptodate(setOptionValue == null);
            }
        }

        // The parent is validated recursively with its default value as the set value, which
        // overwrites the parent UIOption's flags. Since each level checks its own parent only
        // while still supported, the walk goes up until there is no parent UIOption or an
        // unsupported level is reached.
        if (supported)
        {
            // supported is only true, if the parent of the option is also supported.
            // check parent == true
            UIOption parentUIOption =
                    UIOptionFinder.getUIOption(optionSort, idForValidation, uiOption.getParentPath());
            if (parentUIOption != null)
            {
                validateOption(optionSort, idForValidation, exceptionId, parentUIOption,
                        parentUIOption.getDefaultValue(), sender, receiver, comm);
                boolean parentSupported = parentUIOption.getSupported();
                if (!parentSupported)
                {
                    supported = false;
                }
            }
        }
        // This final value also replaces the flag that the boolean branch stored earlier.
        uiOption.setSupported(supported);
        /*
         * The Certificate options are not allowed for all agreements. Therefore several checks
         * have to be done before the UIOption object can be validated.
         */
        if (supported && uiOption.getUptodate() && uiOption.getNeedsCertificate())
        {
            // Stores on the UIOption the certificate alias the agreement chose, or "default",
            // before the certificate check runs.
            setOptionCertRefId(exceptionId, uiOption, optionSort, comm, idForValidation);
            boolean valid = validateCertOption(exceptionId, uiOption, optionSort, comm, idForValidation);
            // A failed certificate check changes the flags only for an active option. An inactive
            // option that needs an unusable certificate stays supported and up to date.
            if (!valid && uiOption.getActiveOption())
            {
                uiOption.setUptodate(false);
                supported = false;
            }
        }
        else
        {
            uiOption.setCertSupported(true);
        }
        // The result comes from uiOption.isValid() rather than the local supported flag.
        // UIOption.validate runs only when isValid is already true, and isValid is read again
        // afterwards, so the returned value is whatever validate leaves.
        uiOption.setActiveOptionValue(setOptionValue);
        if (uiOption.isValid())
        {
            uiOption.validate(sender, receiver, comm);
        }
        return uiOption.isValid();
    }

    /**
     * The alias comes from the certificateAlias sub-option of the agreement's option. A missing
     * option, a missing alias, or a communication that uses a different pipeline or package id all
     * give "default".
     */
    private void setOptionCertRefId(final String exceptionId, final UIOption uiOption, final String optionSort,
            final Communication comm, final String idForValidation)
    {
        if (uiOption.getNeedsCertificate())
        {
            String certAlias = null;
            try
            {
                certAlias =
                        getOptionCertAlias(optionSort, comm, idForValidation, uiOption.getOptionPath(), exceptionId);
            }
            catch (OptionNotFoundException e)
            {
                certAlias = null;
            }
            if (certAlias == null)
            {
                uiOption.setCertRefId("default");
            }
            else
            {
                uiOption.setCertRefId(certAlias);
            }
        }

    }

    /**
     * Options that need no certificate are valid. The result is also stored as the UIOption's
     * certSupported flag.
     */
    public boolean validateCertOption(final String exceptionId, final UIOption uiOption, final String optionSort,
            final Communication comm, final String idForValidation)
    {
        boolean valid = true;
        if (uiOption.getNeedsCertificate())
        {
            valid = isCertOptionSupportedInProfile(comm, idForValidation, uiOption, exceptionId, optionSort);
        }
        uiOption.setCertSupported(valid);
        return valid;
    }

    /**
     * If the option is missing from the communication, the certificate option counts as supported.
     * Any other exception, including missing pipeline or package ids and certificate lookup
     * errors, counts as unsupported.
     */
    protected boolean isCertOptionSupportedInProfile(final Communication comm, final String idForValidation,
            final UIOption uiOption, final String exceptionId, final String optionSort)
    {
        try
        {
            return validateCertificateOption(comm, idForValidation, uiOption.getOptionPath(), exceptionId, optionSort);
        }
        catch (OptionNotFoundException e)
        {
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * First works out which partner sends in this communication. activeId is the id the
     * communication actually uses for this option sort. usingPipelineId is the pipeline whose
     * certificate reference applies: the communication's pipeline for packaging, and
     * idForValidation for processing. activePart is true only when the id being validated is the
     * one in use, and only then is the agreement's own alias consulted.
     */
    protected boolean validateCertificateOption(final Communication comm, final String idForValidation,
            final String optionPath, final String exceptionId, final String optionSort) throws Exception
    {
        boolean valid = true;

        CppPartner sender = null;
        CppPartner receiver = null;

        if (_partner1.getLocalId().equals(comm.getSenderLocalId()))
        {
            sender = _partner1;
            receiver = _partner2;
        }
        else
        {
            sender = _partner2;
            receiver = _partner1;
        }
        String activeId = null;
        String usingPipelineId = null;
        if ("packaging".equals(optionSort))
        {
            activeId = comm.getPackagingId();
            usingPipelineId = comm.getPipelineId();
        }
        else
        {
            activeId = comm.getPipelineId();
            usingPipelineId = idForValidation;
        }

        boolean activePart = activeId.equals(idForValidation);

        /*
         * If the sender is remote and the receiver local, the option is valid when it needs
         * no certificate or the partner selected by the certificate mode has valid certificates.
         */
        UIOption uiOption = UIOptionFinder.getUIOption(optionSort, idForValidation, optionPath);
        // For a remote sender and a local receiver, only the existence of a currently valid
        // certificate on the partner chosen by the cert mode is checked. A cert mode other than
        // senderCertificate or receiverCertificate leaves validKeys null, so the option is
        // invalid.
        if (receiver.isLocal() && sender.isRemote())
        {
            valid = true;
            if (!uiOption.getNeedsCertificate())
            {
                return valid;
            }
            Set<X509Certificate> validKeys = null;
            if ("senderCertificate".equals(uiOption.getCertMode()))
            {
                validKeys = sender.getAllValidCertificates();
            }
            else if ("receiverCertificate".equals(uiOption.getCertMode()))
            {
                validKeys = receiver.getAllValidCertificates();
            }
            valid = (validKeys != null && validKeys.size() > 0);
            return valid;
        }

        // Ids that the communication does not use start from "default". The id in use reads the
        // alias from the agreement's option, and an exception or a null alias also falls back to
        // "default".
        String agreementCertRefId = "default";
        if (activePart)
        {
            Option option = null;
            if ("packaging".equals(optionSort))
            {
                option = comm.getPackagingOption(optionPath);
            }
            else
            {
                option = comm.getPipelineOption(optionPath, exceptionId);
            }
            try
            {
                agreementCertRefId = comm.getOptionCertAlias(option);
            }
            catch (Exception e)
            {
                agreementCertRefId = null;
            }
            if (agreementCertRefId == null)
            {
                agreementCertRefId = "default";
            }
        }
        // "default" resolves to the partner's certificate reference for the package or pipeline,
        // falling back to the partner's default reference. When the cert mode is neither sender
        // nor receiver, no certificate is looked up at all, so the check below fails.
        if ("default".equals(agreementCertRefId))
        {
            if ("packaging".equals(optionSort))
            {
                if ("receiverCertificate".equals(uiOption.getCertMode()))
                {
                    agreementCertRefId = getUsedPackagingCertificateId(receiver, comm.getPackagingId());
                }
                else if ("senderCertificate".equals(uiOption.getCertMode()))
                {
                    agreementCertRefId = getUsedPackagingCertificateId(sender, comm.getPackagingId());
                }
            }
            else
            {
                if ("receiverCertificate".equals(uiOption.getCertMode()))
                {
                    agreementCertRefId = getUsedPipelineCertificateId(receiver, usingPipelineId);
                }
                else if ("senderCertificate".equals(uiOption.getCertMode()))
                {
                    agreementCertRefId = getUsedPipelineCertificateId(sender, usingPipelineId);
                }
            }
        }
        // Reached when neither a specific nor a default certificate reference is configured for
        // the chosen partner.
        if (agreementCertRefId == null)
        {
            valid = false;
            return valid;
        }
        X509Certificate agreementCert = null;
        if ("receiverCertificate".equals(uiOption.getCertMode()))
        {
            agreementCert = receiver.getX509Certificate(agreementCertRefId);
        }
        else if ("senderCertificate".equals(uiOption.getCertMode()))
        {
            agreementCert = sender.getX509Certificate(agreementCertRefId);
        }
        // A certificate reference that resolves to no certificate makes the option invalid. A
        // found certificate is checked only against the current time for expiry or
        // not-yet-valid.
        if (agreementCert == null)
        {
            valid = false;
        }
        else if (valid)
        {
            try
            {
                agreementCert.checkValidity();
            }
            catch (CertificateExpiredException e)
            {
                valid = false;
            }
            catch (CertificateNotYetValidException e)
            {
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Returns the partner's certificate reference for the package, or the partner's default
     * reference when none is set. PackageIdNotFoundException propagates to the caller.
     */
    private String getUsedPackagingCertificateId(final CppPartner partner, final String packagingId)
            throws PackageIdNotFoundException
    {
        String certRefId = partner.getPackagingCertificateId(packagingId);
        if (certRefId == null)
        {
            certRefId = partner.getDefaultCertRefId();
        }
        return certRefId;
    }

    /**
     * Same fallback as for packaging, applied to the partner's certificate reference for a
     * pipeline. PipelineIdNotFoundException propagates.
     */
    private String getUsedPipelineCertificateId(final CppPartner partner, final String pipelineId)
            throws PipelineIdNotFoundException
    {
        String certRefId = partner.getPipelineCertRef(pipelineId);
        if (certRefId == null)
        {
            certRefId = partner.getDefaultCertRefId();
        }
        return certRefId;
    }

    /**
     * Each partner's value is read as a comma-separated list. With BOTH_PARTNERS, the receiver's
     * and sender's lists are combined by Util.getEqualElementsUnsorted. A missing id is logged and
     * gives an empty array, as does any other dependence, and validateOption treats an empty array
     * as unsupported.
     */
    public String[] getValidListValues(final CppPartner sender, final CppPartner receiver,
            final String idForValidation, final UIOption uiOption)
    {
        Integer dependence = uiOption.getDependence();
        try
        {
            if (UIOption.BOTH_PARTNERS.equals(dependence))
            {
                String[] senderValues = getOptionValue(sender, idForValidation, uiOption).split(",");
                String[] receiverValues = getOptionValue(receiver, idForValidation, uiOption).split(",");
                return Util.getEqualElementsUnsorted(receiverValues, senderValues);
            }
            else if (UIOption.SENDER.equals(dependence))
            {
                return getOptionValue(sender, idForValidation, uiOption).split(",");
            }
            else if (UIOption.RECEIVER.equals(dependence))
            {
                return getOptionValue(receiver, idForValidation, uiOption).split(",");
            }
        }
        catch (IdNotFoundException ex)
        {
            LOG.error(ex.getMessage());
        }
        return new String[0];
    }

    /**
     * Example: the path "a/b/c" becomes the key "a.b.c".
     */
    protected String getOptionKey(final Option option)
    {
        return option.getPath().replace('/', '.');
    }

    /**
     * Callers may pass a null list to collect no errors; the error is then discarded.
     */
    protected static void addAgreementError2List(final AgreementError agreementError, final List<AgreementError> list)
    {
        if (list != null)
        {
            list.add(agreementError);
        }
    }

    /**
     * Returns the pipeline id for "processing" and the package id for "packaging". Any other type
     * gives null.
     */
    public String getId(final String optionType, final Communication comm)
    {
        if ("processing".equals(optionType))
        {
            return comm.getPipelineId();
        }
        else if ("packaging".equals(optionType))
        {
            return comm.getPackagingId();
        }
        return null;
    }

    /**
     * Returns the same split as getId: pipeline options for "processing", packaging options for
     * "packaging", and an empty array for any other type.
     */
    public Option[] getCommunicationOptions(final String optionType, final Communication comm)
    {
        if ("processing".equals(optionType))
        {
            return comm.getPipelineOptions();
        }
        else if ("packaging".equals(optionType))
        {
            return comm.getPackagingOptions();
        }
        return new Option[0];
    }

    /**
     * Builds an agreement event id from the event log, so eventLog must be set before this is
     * called.
     */
    protected String getEventId(final String senderId, final String receiverId, final String eventIdSubType)
    {
        return getEventLog().getEventId(EventLog.AGR_EVENT_ID, senderId, receiverId, eventIdSubType);
    }

    protected EventLog getEventLog()
    {
        return eventLog;
    }

    /**
     * Replaces the log that getEventId reads from.
     */
    public void setEventLog(final EventLog EventLog)
    {
        this.eventLog = EventLog;
    }

    /**
     * Returns null when the communication uses another pipeline or package than idForValidation.
     * Otherwise it returns the value of the first certificateAlias sub-option, or null if there is
     * none. optionSort must be "processing" or "packaging" for an option to be looked up at all.
     */
    public String getOptionCertAlias(final String optionSort, final Communication comm, final String idForValidation,
            final String optionPath, final String exceptionId) throws OptionNotFoundException
    {
        String certRefId = null;
        Option option = null;
        if ("processing".equals(optionSort))
        {
            if (!comm.getPipelineId().equals(idForValidation))
            {
                return null;
            }
            option = comm.getPipelineOption(optionPath, exceptionId);
        }
        else if ("packaging".equals(optionSort))
        {
            if (!comm.getPackagingId().equals(idForValidation))
            {
                return null;
            }
            option = comm.getPackagingOption(optionPath);
        }
        Option[] subOptions = option.getSubOptions();
        for (int i = 0; i < subOptions.length; i++)
        {
            final Option subOption = subOptions[i];
            if ("certificateAlias".equals(subOption.getName()))
            {
                certRefId = subOption.getValue();
                break;
            }
        }

        return certRefId;
    }

    /**
     * Reads both partners from the given agreement rather than from the fields. It returns the own
     * partner first if both share the local id, and null if neither matches.
     */
    protected CppPartner determinePartner(final String localId, final Agreement agreement)
            throws ProfileNotFoundException, ProfileException
    {
        CppPartner partner1 = agreement.getOwnCppPartner();
        CppPartner partner2 = agreement.getCommunicationCppPartner();
        if (partner1.getLocalId().equals(localId))
        {
            return partner1;
        }
        else if (partner2.getLocalId().equals(localId))
        {
            return partner2;
        }
        return null;
    }
}
