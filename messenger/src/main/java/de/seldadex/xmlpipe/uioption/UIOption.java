/*
 * Describes one configurable option for display and selection. It holds the option's path, type,
 * comma-separated value list, help texts, selected value and support flags. The constructors chain
 * from the path-only form upward. The path constructor computes the option's tree level and left
 * padding. The value list is sorted case-insensitively during construction. getDefaultValue
 * derives a default from the type when none is set. copyValuesTo is the shared copy step behind
 * clone and subclass clones. validate is an always-true hook that subclasses override. isValid
 * combines three of the support flags.
 */
package de.seldadex.xmlpipe.uioption;

import de.seldadex.xmlpipe.cp.Option;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.CppPartner;

import java.util.Arrays;

public class UIOption
implements Cloneable {

    public static enum VISIBILITY {
        INBOUND,
        OUTBOUND,
        NONE,
        BOTH
    }

    /**
     * getValueEntries splits on this separator, while values2String joins with a literal comma, so
     * the two must stay the same character.
     */
    public final static String LIST_VALUES_SEPARATOR = ",";

    /**
     * Codes stored in _dependence, which defaults to BOTH_PARTNERS. Nothing in this class reads
     * the field beyond storing, copying and printing it.
     */
    public static final Integer SENDER = 3;
    public static final Integer RECEIVER = 4;
    public static final Integer BOTH_PARTNERS = 5;
    public static final Integer NONE = 0;

    /**
     * getNeedsCertificate is false only when the mode equals CERT_MODE_NONE. Any other string,
     * including null, counts as needing a certificate.
     */
    public static final String CERT_MODE_NONE = "none";
    public static final String CERT_MODE_SENDER = "senderCertificate";
    public static final String CERT_MODE_RECEIVER = "receiverCertificate";

    /** path of the option */
    protected String _path = null;
    /** selected (active) value of this option */
    protected String _selectedValue = null;
    /** available values for this option */
    protected String _values = null;
    /** type of option (boolean, string, list) */
    protected String _type = null;
    /** Used to translate option path into name */
    protected String _name = null;
    /** Help text */
    protected String _help = null;
    /** Help text for the GUI component */
    protected String _helpHeader = null;
    /** Help text for the profile component */
    protected String _profileHelpText = null;
    /** Help text for the agreement component */
    protected String _agreementHelpText = null;
    /** Is this option set to a true value. Is it active or not? */
    protected boolean _activeOption = false;
    /**
     * Defines, if this options can exists only the profile
     * or if the option could also defined in CPA
     */
    protected boolean _canOnlyExistsInProfile = true;
    /**
     * whether option is dependent by receiver or sender certificate
     */
    protected Integer _dependence = BOTH_PARTNERS;

    /** Standard value for this option is 'active' */
    protected boolean _standard_active = true;

    /** Mode: none, senderCertificate, receiverCertificate */
    protected String _certMode = CERT_MODE_NONE;
    /**
     * Only stored, copied by copyValuesTo and printed by toString within this class.
     */
    protected String _certRefId = "default";

    /** whether needed certificates supports the option */
    protected boolean _certSupported = true;

    /**
     * Whether the receiver supports the option in general does not mind
     * whether a correct certificate exist
     */
    protected boolean _supported = true;
    /**
     * whether the option values are up-to-date and confirm with values valid
     * for the receiver, it does not influence whether the option is supported
     */
    protected boolean _uptodate = true;
    /** available common values */
    protected String[] _commonValues = new String[0];
    /** whether the list values are supported */
    protected boolean _listValueSupported = true;
    /** value can empty mark for string options */
    protected boolean _isEmptyValueAllowed = false;
    /** tool tip for GUI dispaly */
    private String _toolTip = "";
    /** option level in tree */
    private int _level = -1;
    /** left padding to display level hierarchy */
    private int _paddingLeft = 0;
    /** default value */
    private String _defaultValue = null;
    /** whether the option is visible */
    private boolean _visible = true;
    /** visibility: in/outbound or both */
    private VISIBILITY _visibility = VISIBILITY.BOTH;

    /**
     * Leaves _path null and _level at -1, so the level is computed on the first call to
     * getOptionLevel.
     */
    public UIOption() {
        super();
    }

    /**
     * The level is computed right away, which also sets _paddingLeft.
     */
    protected UIOption(final String path) {
        _path = path;
        calculateOptionLevel();
    }

    protected UIOption(final String path, final String help, final String helpHeader, final String agreementHelpText) {
        this(path);
        _help = help;
        _helpHeader = helpHeader;
        _agreementHelpText = agreementHelpText;
    }

    protected UIOption(final String path, final String help, final String helpHeader,
            final String agreementHelpText, final String profileHelpText) {
        this(path, help, helpHeader, agreementHelpText);
        _profileHelpText = profileHelpText;
    }

    /**
     * this(...) has already set _path and the level, so the assignment of _path below writes the
     * same value again. For "string" options the raw values text becomes the default before
     * sortValues runs. Example: values "b,a" gives default "b,a" and values "a,b". Null values
     * become "" after sortValues.
     */
    protected UIOption(final String nameKey, final String optionPath, final String optionType, final String values,
            final String help, final String helpHeader, final String agreementHelpText) {
        this(optionPath, help, helpHeader, agreementHelpText);
        _name = nameKey;
        _path = optionPath;
        _type = optionType;
        _values = values;
        if ("string".equals(_type)) {
            _defaultValue = values;
        }
        sortValues();
    }

    protected UIOption(final String nameKey, final String optionPath, final String optionType, final String values,
            final String help, final String helpHeader, final String agreementHelpText,
            final String profileHelpText) {
        this(nameKey, optionPath, optionType, values, help, helpHeader, agreementHelpText);
        _profileHelpText = profileHelpText;
    }

    public UIOption(final String nameKey, final String optionPath, final String optionType, final String values,
            final String help, final String helpHeader, final String agreementHelpText, final String profileHelpText,
            final Integer dependence) {
        this(nameKey, optionPath, optionType, values, help, helpHeader, agreementHelpText, profileHelpText);
        _dependence = dependence;
    }

    public UIOption(final String nameKey, final String optionPath, final String optionType, final String values,
            final String help, final String helpHeader, final String agreementHelpText, final String profileHelpText,
            final Integer dependence, final boolean standardActive) {
        this(nameKey, optionPath, optionType, values, help, helpHeader, agreementHelpText, profileHelpText, dependence);
        _standard_active = standardActive;
    }

    public UIOption(final String nameKey, final String optionPath, final String optionType, final String values,
            final String help, final String helpHeader, final String agreementHelpText, final String profileHelpText,
            final Integer dependence, final boolean standardActive, final boolean isEmptyValueAllowed) {
        this(nameKey, optionPath, optionType, values, help, helpHeader, agreementHelpText, profileHelpText, dependence,
                standardActive);
        _isEmptyValueAllowed = isEmptyValueAllowed;
    }

    public UIOption(final String nameKey, final String optionPath, final String optionType, final String values,
            final String help, final String helpHeader, final String agreementHelpText, final String profileHelpText,
            final Integer dependence, final String defaultValue) {
        this(nameKey, optionPath, optionType, values, help, helpHeader, agreementHelpText, profileHelpText, dependence);
        // Overrides the default taken from values for "string" options, even when the argument is
        // null.
        _defaultValue = defaultValue;
    }

    public UIOption(final String nameKey, final String optionPath, final String optionType, final String values,
            final String help, final String helpHeader, final String agreementHelpText, final String profileHelpText,
            final Integer dependence, final String defaultValue, final String certMode) {
        this(nameKey, optionPath, optionType, values, help, helpHeader, agreementHelpText, profileHelpText, dependence,
                defaultValue);

        // Replaces CERT_MODE_NONE, so a non-"none" mode makes getNeedsCertificate return true.
        _certMode = certMode;
    }

    public boolean getStandardActive() {
        return _standard_active;
    }

    public void setStandardActive(final boolean standardActive) {
        _standard_active = standardActive;
    }

    public Integer getDependence() {
        return _dependence;
    }

    public void setDependence(final Integer dependence) {
        _dependence = dependence;
    }

    public String getHelpHeader() {
        return _helpHeader;
    }

    public void setHelpHeader(final String helpHeader) {
        _helpHeader = helpHeader;
    }

    public String getProfileHelpText() {
        return _profileHelpText;
    }

    public void setProfileHelpText(final String helpText) {
        _profileHelpText = helpText;
    }

    public String getAgreementHelpText() {
        return _agreementHelpText;
    }

    public void setAgreementHelpText(final String helpText) {
        _agreementHelpText = helpText;
    }

    public String getType() {
        return _type;
    }

    public void setType(final String type) {
        _type = type;
    }

    public String getName() {
        return _name;
    }

    public void setName(final String name) {
        _name = name;
    }

    public String getOptionPath() {
        return _path;
    }

    public void setOptionPath(final String path) {
        _path = path;
    }

    public String getActiveOptionValue() {
        return _selectedValue;
    }

    public void setActiveOptionValue(final String value) {
        _selectedValue = value;
    }

    public boolean getSupported() {
        return _supported;
    }

    public void setSupported(final boolean supported) {
        _supported = supported;
    }

    public boolean isListValueSupported() {
        return _listValueSupported;
    }

    public void setListValueSupported(final boolean listValueSupported) {
        _listValueSupported = listValueSupported;
    }

    public boolean getUptodate() {
        return _uptodate;
    }

    public void setUptodate(final boolean uptodate) {
        _uptodate = uptodate;
    }

    public String getHelp() {
        return _help;
    }

    public void setHelp(final String help) {
        _help = help;
    }

    @Override
    public String toString() {
        // Renders the common values as a bracketed list, so {"a","b"} becomes "[a, b]" and an
        // empty array becomes "[]".
        String[] commonValues = getCommonValues();
        String commonValuesAsString = "[";
        for (int i = 0; i < commonValues.length; i++) {
            String commonValue = commonValues[i];
            commonValuesAsString += commonValue;
            if (i < commonValues.length - 1) {
                commonValuesAsString += ", ";
            }
        }
        commonValuesAsString += "]";

        // Built from the getters, so it shows derived values rather than raw fields. For example,
        // defaultValue is the type-derived default, and isEmptyValueAllowed is false for
        // non-string types. Calling getOptionLevel here can compute the level when it is still -1.
        return "Path:" + getOptionPath()
                + "; selectedValue: " + _selectedValue
                + "; values: " + getValues()
                + "; type: " + getType()
                + "; name: " + getName()
                + "; help: " + getHelp()
                + "; helpHeader: " + getHelpHeader()
                + "; profileHelpText: " + getProfileHelpText()
                + "; agreementHelpText: " + getAgreementHelpText()
                + "; activeOption: " + getActiveOption()
                + "; canOnlyExistsInProfile: "
                + getCanOnlyExistsInProfile()
                + "; dependence: " + getDependence()
                + "; standardActive: " + getStandardActive()
                + "; certMode: " + getCertMode()
                + "; certRefIde: " + getCertRefId()
                + "; certSupported: " + isCertSupported()
                + "; supported: " + getSupported()
                + "; uptodate: " + getUptodate()
                + "; commonValues: " + commonValuesAsString
                + "; listValueSupported: " + isListValueSupported()
                + "; isEmptyValueAllowed: " + isEmptyValueAllowed()
                + "; toolTip: " + getToolTip()
                + "; level: " + getOptionLevel()
                + "; paddingLeft: " + getPaddingLeft()
                + "; defaultValue: " + getDefaultValue()
                + "; visible: " + isVisible()
                + "; visibility: " + getVisibility()
                + ".";
    }
    /**
     * Defines, if this options can exists only the profile
     * or if the option could also defined in CPA
     */
    public boolean getCanOnlyExistsInProfile() {
        return _canOnlyExistsInProfile;
    }

    /**
     * Defines, if this options can exists only the profile
     * or if the option could also defined in CPA
     */
    public void setCanOnlyExistsInProfile(final boolean onlyExistsInProfiele) {
        _canOnlyExistsInProfile = onlyExistsInProfiele;
    }

    public String getValues() {
        return _values;
    }

    public void setValues(final String values) {
        _values = values;
    }

    public boolean getActiveOption() {
        return _activeOption;
    }

    public void setActiveOption(final boolean isActive) {
        _activeOption = isActive;
    }

    public String[] getCommonValues() {
        return _commonValues;
    }

    public void setCommonValues(final String[] commonValues) {
        _commonValues = commonValues;
    }

    public String getParentPath() {
        // Parent path derivation belongs to Option; the level calculation depends on it.
        return Option.getParentPath(_path);
    }

    @Override
    protected Object clone()
    throws CloneNotSupportedException {
        // Creates the copy through the no-argument constructor and copyValuesTo rather than
        // Object.clone. Subclasses override clone to create their own type and then call
        // copyValuesTo.
        UIOption newUIOption = new UIOption();
        copyValuesTo(newUIOption);
        return newUIOption;
    }

    /**
     * Only fields set here reach the copy. Fields not listed keep the new object's defaults.
     */
    protected void copyValuesTo(final UIOption newUIOption) {
        newUIOption.setActiveOption(getActiveOption());
        newUIOption.setCanOnlyExistsInProfile(getCanOnlyExistsInProfile());
        // The common values array is cloned, so changing the copy's array leaves the original's
        // array unchanged. Every other reference-typed field is assigned as is.
        newUIOption.setCommonValues(getCommonValues().clone());
        newUIOption.setValues(getValues());
        newUIOption.setHelp(getHelp());
        newUIOption.setHelpHeader(getHelpHeader());
        newUIOption.setProfileHelpText(getProfileHelpText());
        newUIOption.setAgreementHelpText(getAgreementHelpText());
        newUIOption.setName(getName());
        newUIOption.setOptionPath(getOptionPath());
        newUIOption.setActiveOptionValue(getActiveOptionValue());
        newUIOption.setSupported(getSupported());
        newUIOption.setListValueSupported(isListValueSupported());
        newUIOption.setType(getType());
        newUIOption.setUptodate(getUptodate());
        newUIOption.setDependence(getDependence());
        // Copies the derived default rather than the raw field. A boolean option with no default
        // gives the copy a concrete "true".
        newUIOption.setDefaultValue(getDefaultValue());
        // isEmptyValueAllowed returns false for any type but "string", so a non-string copy gets
        // false even when the original's field is true.
        newUIOption.setEmptyValueAllowed(isEmptyValueAllowed());
        newUIOption.setCertMode(getCertMode());
        newUIOption.setCertRefId(getCertRefId());
        newUIOption.setCertSupported(isCertSupported());
        newUIOption.setStandardActive(getStandardActive());
        newUIOption.setVisible(isVisible());
        newUIOption.setToolTip(getToolTip());

        newUIOption.setVisibility(getVisibility());
        // Level and padding are copied directly because no setters exist for them. Setting the
        // path through setOptionPath does not recompute the level.
        newUIOption._level = _level;
        newUIOption._paddingLeft = _paddingLeft;
    }

    /**
     * Each element's own clone runs, so subclass elements come back as their subclass type. The
     * new array has the same length and order as the input.
     */
    public static UIOption[] clone(final UIOption[] uiOptions)
    throws CloneNotSupportedException {
        UIOption[] newArray = new UIOption[uiOptions.length];

        for (int i = 0; i < newArray.length; i++) {
            newArray[i] = (UIOption) uiOptions[i].clone();
        }
        return newArray;
    }

    public String getToolTip() {
        return _toolTip;
    }

    public void setToolTip(final String toolTip) {
        _toolTip = toolTip;
    }

    /**
     * Only single and double quotes are replaced, so the text fits in an HTML attribute quoted
     * either way. For example It's "x" becomes It&#39;s &#34;x&#34;. A null tool tip gives "".
     */
    public String getHtmlToolTip() {
        String htmlToolTip = _toolTip;

        if (htmlToolTip != null) {
            // Neither quote character is special in a regular expression, so replaceAll treats
            // each one literally.
            htmlToolTip = htmlToolTip.replaceAll("'", "&#39;");
            htmlToolTip = htmlToolTip.replaceAll("\"", "&#34;");
        } else {
            htmlToolTip = "";
        }
        return htmlToolTip;
    }

    /**
     * Counts this option as level 1 and adds the level of a temporary UIOption built for the
     * parent path. That option's constructor recurses the same way up the chain until the parent
     * path is null or blank. Example: an option two parent steps below a top-level path gets level
     * 3 and padding 40.
     */
    public int calculateOptionLevel() {
        int level = 1;

        try {

            String parentPath = getParentPath();
            if (parentPath != null && !parentPath.trim().equals("")) {
                UIOption parentUIOption = new UIOption(parentPath);
                level += parentUIOption.calculateOptionLevel();
            } else {
                // parent path do not exists or is an empty or null value -> level = 1
                level = 1;
            }
        } catch (Exception e) {
            // A failure while reading this option's parent path treats the option as top level.
            level = 1;
        }

        // _level must be stored before calculatePaddingLeft runs. That method reads
        // getOptionLevel, which recomputes the level while it is still -1.
        _level = level;
        calculatePaddingLeft();
        return level;
    }

    public int getOptionLevel() {
        if (_level == -1) {
            _level = calculateOptionLevel();
        }
        return _level;
    }

    public int calculatePaddingLeft() {
        // Indents 20 per level below the top: level 1 gives 0 and level 3 gives 40.
        _paddingLeft = (getOptionLevel() - 1) * 20;

        return _paddingLeft;
    }

    public int getPaddingLeft() {
        return _paddingLeft;
    }

    public String getDefaultValue() {
        // With no explicit default, the default comes from the type. "boolean" gives "true" and
        // "string" gives "". "list" gives the first entry, which after constructor sorting is the
        // first value alphabetically, ignoring case. Any other type returns null.
        if (_defaultValue == null) {
            if ("boolean".equals(getType())) {
                return Boolean.TRUE.toString();
            } else if ("string".equals(getType())) {
                return "";
            } else if ("list".equals(getType())) {
                String[] values = getValueEntries();

                if (values.length > 0) {
                    // An empty values string splits to a single empty entry, so this still returns
                    // "".
                    return values[0];
                } else {
                    return "";
                }
            }
        }

        return _defaultValue;
    }

    public String getDefaultOptionPath(final String optionSort) {
        return UIOptionFinder.determineDefaultOptionPath(optionSort, getOptionPath());
    }

    public void setDefaultValue(final String defaultValue) {
        _defaultValue = defaultValue;
    }

    public String[] getValueEntries() {
        try {
            // Null values throw inside split and fall back to an empty array. String.split drops
            // trailing empty entries, so "a,b," gives {"a","b"}.
            return getValues().split(LIST_VALUES_SEPARATOR);
        } catch (Exception e) {
            return new String[0];
        }
    }

    /**
     * Rewrites _values in sorted form as a side effect, so null values become "".
     */
    public void sortValues() {
        String[] values = getValueEntries();
        sortValues(values);
        setValues(values2String(values));
    }

    /**
     * Example: {"a","b"} gives "a,b", a single entry gives that entry, and an empty array gives
     * "".
     */
    public static String values2String(final String[] values) {
        String string = "";
        for (int i = 0; i < values.length; i++) {
            String value = values[i];

            if (i == 0) {
                string += value;
            } else {
                string += "," + value;
            }
        }

        return string;
    }

    public static void sortValues(final String[] values) {
        // Arrays.sort on objects is stable, so values equal apart from case, such as "B" and "b",
        // keep their input order.
        Arrays.sort(values, String::compareToIgnoreCase);
    }

    public boolean isEmptyValueAllowed() {
        // The empty-value flag only counts for "string" options; every other type reports false.
        if ("string".equals(getType())) {
            return _isEmptyValueAllowed;
        }
        return false;
    }

    public void setEmptyValueAllowed(final boolean isEmptyValueAllowed) {
        _isEmptyValueAllowed = isEmptyValueAllowed;
    }

    public boolean getNeedsCertificate() {
        return !CERT_MODE_NONE.equals(getCertMode());
    }

    public String getCertRefId() {
        return _certRefId;
    }

    public void setCertRefId(final String certRefId) {
        _certRefId = certRefId;
    }

    public String getCertMode() {
        return _certMode;
    }

    public void setCertMode(final String certMode) {
        _certMode = certMode;
    }

    public boolean isCertSupported() {
        return _certSupported;
    }

    public void setCertSupported(final boolean certSupported) {
        _certSupported = certSupported;
    }

    public boolean isVisible() {
        return _visible;
    }

    public void setVisible(final boolean visible) {
        _visible = visible;
    }

    public boolean isValid() {
        // _uptodate is not part of this check. Clearing the up-to-date flag alone leaves an option
        // valid.
        return getSupported() && isListValueSupported() && isCertSupported();
    }

    /**
     * The base option checks nothing and changes no state; subclasses override this to apply
     * partner-specific rules.
     */
    public boolean validate(final CppPartner sender, final CppPartner receiver, final Communication comm) {
        return true;
    }

    public VISIBILITY getVisibility() {
        return _visibility;
    }

    public void setVisibility(final VISIBILITY visibility) {
        _visibility = visibility;
    }

}
