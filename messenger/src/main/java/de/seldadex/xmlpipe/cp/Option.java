package de.seldadex.xmlpipe.cp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * A helper class represents an option with his sub-options.
 */
public class Option implements Cloneable {

	/**
	 * Path separator
	 */
	public static final String SEPARATOR = "/";
	/**
	 * Option name for first option
	 */
	public static final String FIRST_OPTION_NAME = "id";
	/**
	 * Option type 'list'
	 */
	public static final String TYPE_LIST = "list";
	/**
	 * Option type 'string'
	 */
	public static final String TYPE_STRING = "string";
	/**
	 * Option type 'boolean'
	 */
	public static final String TYPE_BOOL = "boolean";
	/**
	 * Option name 'nextDefaultCertificateRefId'
	 */
	public static final String NAME_NEXT_DEFAULT_CERT_REF_ID = "nextDefaultCertificateRefId";
	/**
	 * Option name 'certificateRefId'
	 */
	public static final String NAME_CERT_REF_ID = "certificateRefId";
	/**
	 * Option value 'default'
	 */
	public static final String VALUE_DEFAULT = "default";
	/**
	 * Option name 'certificateAlias'
	 */
	public static final String NAME_CERT_ALIAS = "certificateAlias";
	/**
	 * Option type 'base64'
	 */
	public static final String TYPE_BASE64 = "base64";
	/**
	 * Option name 'certificate'
	 */
	public static final String NAME_CERT = "certificate";
	/**
	 * Option name 'processing'
	 */
	public static final String NAME_PROCESSING = "processing";
	/**
	 * Option value 'exception'
	 */
	public static final String VALUE_EXCEPTION = "exception";
	/**
	 * Option type 'optionGroup'
	 */
	public static final String TYPE_OPTION_GROUP = "optionGroup";
	/**
	 * Option name 'schemaLocation'
	 */
	public static final String NAME_SCHEMALOCATION = "schemaLocation";
	/**
	 * List separator for option type 'list'.
	 */
	public static final String LIST_SEPARATOR = ",";

	private Option[] subOptions;
	private String name;
	private String value;
	private String type;
	private String path;

	/**
	 * Constructor for class Option.
	 * 
	 * @param optionName
	 *            Option name
	 * @param optionValue
	 *            Option value
	 * @param optionType
	 *            Option type
	 */
	public Option(final String optionName, final String optionValue,
			final String optionType) {
		this.name = optionName;
		this.value = optionValue;
		this.type = optionType;
		// The path comes from the name alone. "id" gives an empty path; any other name gives "/"
		// plus the name, e.g. "processing" gives "/processing". A parent replaces it later through
		// setSubOptions.
		this.path = FIRST_OPTION_NAME.equals(this.name) ? "" : SEPARATOR
				+ this.name;
		this.subOptions = new Option[0];
	}

	/**
	 * {@inheritDoc} <b>Do not delete this method!</b>
	 */
	@Override
	public Option clone() {
		// Deep copy. Paths are not copied but rebuilt by addSubOption, so the copy's paths start
		// again from its own name.
		Option newOption = new Option(getName(), getValue(), getType());
		Option[] subOptions = getSubOptions();

		for (int i = 0; i < subOptions.length; i++) {
			Option newSubOption = subOptions[i].clone();
			newOption.addSubOption(newSubOption);
		}

		return newOption;
	}

	/**
	 * Method to clone an array of options.
	 * 
	 * @param options
	 *            Option array
	 * @return cloned array
	 */
	public static Option[] clone(final Option[] options) {
		Option[] newOptions = new Option[options.length];

		for (int i = 0; i < options.length; i++) {
			// Each element is deep-copied; the result keeps the same length and order.
			newOptions[i] = options[i].clone();
		}

		return newOptions;
	}

	/**
	 * Set sub-options and update path fields.
	 * 
	 * @param options
	 *            available sub-options
	 */
	public void setSubOptions(final Option[] options) {

		// The given array is kept, not copied, so later changes to it show through getSubOptions.
		this.subOptions = options;

		Option tempOption = null;
		for (int i = 0; i < options.length; i++) {
			tempOption = options[i];
			// Each child path becomes this path plus "/" plus its name, e.g.
			// "/processing/certificate". setPath then carries the change down to grandchildren.
			tempOption.setPath(getPath() + SEPARATOR + tempOption.getName());
		}
	}

	/**
	 * Method to get sub-option(s).
	 * 
	 * @return sub-option(s)
	 */
	public Option[] getSubOptions() {
		// Returns the internal array.
		return subOptions;
	}

	/**
	 * Returns the option path.
	 * 
	 * @return option path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Set path.
	 * 
	 * @param path
	 *            option path
	 */
	public void setPath(final String path) {
		this.path = path;
		for (int i = 0; i < subOptions.length; i++) {
			Option subOption = subOptions[i];
			String subOptionPath = subOption.getPath();
			// Rebases a grandchild: its old parent prefix is cut off and the new path is put in
			// front. For example, "/a/b" with parent "/a" under new path "/x" becomes "/x/b".
			// Only the first literal occurrence of the parent path is removed.
			subOption.setPath(path
					+ subOptionPath.replaceFirst(
							Pattern.quote(subOption.getParentPath()), ""));
		}
	}

	/**
	 * Returns the option value.
	 * 
	 * @return option value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Set option value. Please note that this method will update only the
	 * option on which this method was called and not the other options.
	 * 
	 * @param value
	 *            option value
	 */
	public void setValue(final String value) {
		this.value = value;
	}

	/**
	 * Returns the option name.
	 * 
	 * @return option name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the option type.
	 * 
	 * @return option type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Set option type. Please note that this method will update only the option
	 * on which this method was called and not the other options.
	 * 
	 * @param type
	 *            option type
	 */
	public void setType(final String type) {
		this.type = type;
	}

	/**
	 * Check equality of two options.<br>
	 * 
	 * <b>To check this option with a independently instantiated option object
	 * is not wise.</b><br>
	 * 
	 * @return true on if all fields equals and if all sub-option fields equals
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj == null || !(obj instanceof Option)) {
			return false;
		}

		// Name and type must be non-null on both sides; values may be null. The path is not
		// compared.
		Option option = (Option) obj;

		// fast return
		if (!getName().equals(option.getName())
				|| !getType().equals(option.getType())
				|| !Objects.equals(getValue(), option.getValue())) {
			return false;
		}

		Option[] selfSubOptions = getSubOptions().clone();
		Option[] optionSubOptions = option.getSubOptions().clone();
		boolean compareSubOptions = false;

		Comparator<Option> comparator = new Comparator<Option>() {
			@Override
			public int compare(final Option o1, final Option o2) {
				return o1.getName().compareTo(o2.getName());
			}
		};
		// Copies of both arrays are sorted by name, so the live sub-options keep their order.
		// Sorting lets children be paired by position whatever their insertion
		// order.
		Arrays.sort(selfSubOptions, comparator);
		Arrays.sort(optionSubOptions, comparator);

		if (selfSubOptions != null && optionSubOptions != null) {
			if (selfSubOptions.length == optionSubOptions.length) {
				compareSubOptions = true;
				Option tempOption = null;
				Option otherOption = null;
				boolean tempCompare = false;
				for (int i = 0; i < selfSubOptions.length; i++) {
					tempOption = selfSubOptions[i];
					otherOption = optionSubOptions[i];

					// Recurses, so whole subtrees must match.
					tempCompare = tempOption.equals(otherOption);

					if (!tempCompare) {
						compareSubOptions = false;
						break;
					}
				}
			} else {
				compareSubOptions = false;
			}
		} else if (selfSubOptions == null && optionSubOptions == null) {
			compareSubOptions = true;
		} else {
			compareSubOptions = false;
		}

		return this.type.equals(option.getType())
				&& Objects.equals(this.value, option.getValue())
				&& this.name.equals(getName()) && compareSubOptions;
	}

	/**
	 * Get option summarized as string.
	 * 
	 * @return option as string
	 */
	@Override
	public String toString() {
		return "NAME: " + getName() + ", " + "VALUE: " + getValue() + ", "
				+ "TYPE: " + getType() + ", " + "PATH: " + getPath() + "; ";
	}

	/**
	 * Return the parent path of this option.
	 * 
	 * @return the parent path
	 */
	public String getParentPath() {
		return Option.getParentPath(this.path);
	}

	/**
	 * Return the parent path for the given path.
	 * 
	 * @param path
	 *            the path to get the parent path from
	 * @return the parent path to the given path
	 */
	public static String getParentPath(final String path) {
		StringBuilder parentPath = new StringBuilder();
		// Example: "/a/b/c" splits into "", "a", "b", "c". The loop keeps "a" and "b", giving
		// "/a/b". A one-level path such as "/a" gives "".
		String[] optionNames = path.split(Option.SEPARATOR);

		// skip the leading empty segment and drop the last name
		for (int i = 0; i < optionNames.length - 2; i++) {
			parentPath.append(Option.SEPARATOR + optionNames[i + 1]);
		}

		return parentPath.toString();
	}

	/**
	 * Add sub-option. After adding the new option the old path fields will be
	 * updated.
	 * 
	 * @param option
	 *            new sub-option
	 */
	public void addSubOption(final Option option) {
		// Works on a copy, so the current array is never grown in place.
		List<Option> newSubOptions = new ArrayList<Option>(
				Arrays.asList(getSubOptions()));

		// update path for existing options
		for (Option oldOption : newSubOptions) {
			oldOption.setPath(getPath().replace(oldOption.getParentPath(), ""));
		}

		newSubOptions.add(option);
		// setSubOptions recomputes every direct child path from this path, including the new
		// option's.
		setSubOptions(newSubOptions.toArray(new Option[newSubOptions.size()]));
	}

	/**
	 * Delete sub-option. After deleting the option from the sub-options the old
	 * path fields will be updated.
	 * 
	 * @param optionType
	 *            option type
	 * @param optionName
	 *            option name
	 */
	public void deleteSubOption(final String optionType,
			final String optionName) {
		List<Option> newSubOptions = new ArrayList<Option>(
				Arrays.asList(getSubOptions()));

		Option optionToDelete = null;
		for (Option option : newSubOptions) {
			// Only the first match is taken. When none matches, null is passed on and nothing is
			// removed, but paths are still recomputed.
			if (option.getType().equals(optionType)
					&& option.getName().equals(optionName)) {
				optionToDelete = option;
				break;
			}
		}

		deleteSubOption(optionToDelete);
	}

	/**
	 * Delete sub-option. <b>(Exact and only sub-options will be deleted.) </b>.
	 * 
	 * @param optionToDelete
	 *            option which should be deleted
	 */
	public void deleteSubOption(final Option optionToDelete) {
		List<Option> newSubOptions = new ArrayList<Option>(
				Arrays.asList(getSubOptions()));

		// List.remove relies on equals above. The first sub-option with the same name, type, value
		// and subtree is removed, not necessarily this instance.
		newSubOptions.remove(optionToDelete);

		setSubOptions(newSubOptions.toArray(new Option[newSubOptions.size()]));
	}

	/**
	 * Get option(s) with given type, name and value from sub- and successor-
	 * options.
	 * 
	 * @param optionType
	 *            Option type
	 * @param optionName
	 *            Option name
	 * @param optionValue
	 *            Option value
	 * @return option(s) with given type, name and value from sub- and successor-
	 *         options
	 */
	public List<Option> getSuccessorOptions(final String optionType,
			final String optionName, final String optionValue) {
		List<Option> options = new ArrayList<Option>();

		// Null criteria act as wildcards. With all three null, nothing is returned rather than
		// everything.
		if (optionType == null && optionName == null && optionValue == null) {
			return options;
		}

		Option[] subOptions = getSubOptions();

		boolean typeOK = false;
		boolean nameOK = false;
		boolean valueOK = false;

		for (int i = 0; i < subOptions.length; i++) {
			Option subOption = subOptions[i];

			if (optionType == null) {
				typeOK = true;
			} else {
				// A sub-option with a null type matches any requested type. The same holds for
				// name and value below.
				if (subOption.getType() == null) {
					typeOK = true;
				} else {
					typeOK = subOption.getType().equals(optionType);
				}
			}

			if (optionName == null) {
				nameOK = true;
			} else {
				if (subOption.getName() == null) {
					nameOK = true;
				} else {
					nameOK = subOption.getName().equals(optionName);
				}
			}

			if (optionValue == null) {
				valueOK = true;
			} else {
				if (subOption.getValue() == null) {
					valueOK = true;
				} else {
					valueOK = subOption.getValue().equals(optionValue);
				}
			}

			// A matching sub-option is returned without searching below it. Only non-matching ones
			// are descended into, depth first in array order.
			if (typeOK && nameOK && valueOK) {
				options.add(subOption);
			} else {
				options.addAll(subOption.getSuccessorOptions(optionType,
						optionName, optionValue));
			}
		}

		return options;
	}

	/**
	 * Get option(s) with given type and name from sub- and successor-options.
	 * 
	 * @param optionType
	 *            Option type
	 * @param optionName
	 *            Option name
	 * @return option(s) with given type and name from sub- and successor-
	 *         options
	 */
	public List<Option> getSuccessorOptions(final String optionType,
			final String optionName) {
		return getSuccessorOptions(optionType, optionName, null);
	}

	/**
	 * Get sub-option(s) with given type and name.
	 * 
	 * @param optionType
	 *            Option type
	 * @param optionName
	 *            Option name
	 * @return option(s) with given type and name
	 */
	public List<Option> getSubOptions(final String optionType,
			final String optionName) {
		return getSubOptions(optionType, optionName, null);
	}

	/**
	 * Get sub-option(s) with given type and name.
	 * 
	 * @param optionType
	 *            Option type
	 * @param optionName
	 *            Option name
	 * @return option(s) with given type and name
	 */
	public List<Option> getSubOptions(final String optionType,
			final String optionName, final String optionValue) {
		// Direct children only. Null criteria are wildcards, and all-null returns an empty list.
		List<Option> options = new ArrayList<Option>();

		if (optionType == null && optionName == null && optionValue == null) {
			return options;
		}

		Option[] subOptions = getSubOptions();

		boolean typeOK = false;
		boolean nameOK = false;
		boolean valueOK = false;
		for (int i = 0; i < subOptions.length; i++) {
			Option subOption = subOptions[i];

			if (optionType == null) {
				typeOK = true;
			} else {
				// Unlike getSuccessorOptions, a null field on the sub-option is no match. equals
				// is called on it, so it must be non-null whenever that criterion is given.
				typeOK = subOption.getType().equals(optionType);
			}

			if (optionName == null) {
				nameOK = true;
			} else {
				nameOK = subOption.getName().equals(optionName);
			}

			if (optionValue == null) {
				valueOK = true;
			} else {
				valueOK = subOption.getValue().equals(optionValue);
			}

			if (typeOK && nameOK && valueOK) {
				options.add(subOption);
			}
		}

		return options;
	}
}
