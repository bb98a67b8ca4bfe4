/*
 * Models a tree of named, typed string options in which every node carries a slash-separated path
 * built from its ancestors' names. A path is set when an option is constructed and rewritten
 * whenever sub-options are set, added or removed, with setPath cascading down the subtree. Lookups
 * match by type, name and value: getSubOptions checks only direct children, while
 * getSuccessorOptions searches all descendants. Cloning and equality both work recursively, and
 * equality ignores the order of sub-options.
 */
package de.seldadex.xmlpipe.cp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * A named, typed option value with nested sub-options, addressed by a
 * slash-separated path.
 */
public class Option implements Cloneable
{
	public final static String SEPARATOR = "/";

	public final static String FIRST_OPTION_NAME = "id";

	
	public final static String TYPE_LIST = "list";
	
	public final static String TYPE_STRING = "string";
	
	public final static String TYPE_BOOL = "boolean";
	
	public final static String VALUE_TRUE = "true";
	
	public final static String NAME_NEXT_DEFAULT_CERT_REF_ID = "nextDefaultCertificateRefId";
		
	public final static String NAME_CERT_REF_ID = "certificateRefId";
	
	public final static String VALUE_DEFAULT = "default";
	
	public final static String NAME_CERT_ALIAS = "certificateAlias";

	public final static String TYPE_BASE64 = "base64";
	
	public final static String NAME_CERT = "certificate";
	
	public final static String NAME_PROCESSING = "processing";
	
	public final static String VALUE_EXCEPTION = "exception";
	
	public final static String TYPE_OPTION_GROUP = "optionGroup";
	public final static String NAME_SCHEMALOCATION = "schemaLocation";
	
    public static final String LIST_SEPARATOR = ",";
    

	private Option[] subOptions;

	private String name;

	private String value;

	private String type;

	private String path;

	public Option(String name, String value, String type)
	{
		this.name = name;
		this.value = value;
		this.type = type;
		// An option named "id" gets an empty path, so its children get paths like "/child"; any
		// other option starts as "/" plus its name, e.g. "certificate" gives "/certificate", until
		// a parent rewrites it.
		this.path = "id".equals(this.name) ? "" : "/" + this.name;
		this.subOptions = new Option[] {};
	}

	/**
	 * Deep copy: each sub-option is cloned and added through addSubOption, so paths are rebuilt
	 * from the copy's own name; a clone of a nested option starts at "/name" rather than at its
	 * old full path.
	 */
	public Option clone() {
		Option newOption = new Option(this.getName(), this.getValue(), this.getType());
		Option[] subOptions = this.getSubOptions();
		for ( int i = 0; i < subOptions.length; i++ ){
			Option newSubOption = subOptions[i].clone();
			newOption.addSubOption(newSubOption);
		}
		return newOption;
	}
	
	/**
	 * Deep-clones element by element, so the result shares no Option with the input array.
	 */
	public static Option[] clone(Option[] options){
		Option[] newOptions = new Option[options.length];
		for (int i = 0; i < options.length; i++) {
			newOptions[i] = options[i].clone();
		}
		return newOptions;
	}
	
	public void setSubOptions(Option[] subOptions)
	{
		// The array is stored as given, so later changes the caller makes to it show through here.
		this.subOptions = subOptions;

		Option tempOption = null;

		for (int i = 0; i < subOptions.length; i++)
		{
			tempOption = subOptions[i];
			// Each child gets this path plus "/" plus its own name, and setPath then re-bases that
			// child's descendants; e.g. an "id" root with path "" and child "a" gives "/a".
			tempOption.setPath(this.getPath() + SEPARATOR + tempOption.getName());
		}
	}

	public Option[] getSubOptions()
	{
		return this.subOptions;
	}

	public String getPath()
	{
		return this.path;
	}

	/**
	 * For each child, its old parent path is stripped from its path and the new path put in front.
	 * Example: child "/a/b/c" with parent path "/a/b" leaves "/c"; new path "/x" gives "/x/c".
	 * Only the first literal occurrence of the old parent path is removed.
	 */
	public void setPath(String path)
	{
		this.path = path;

		for (int i = 0; i < this.subOptions.length; i++)
		{
			Option subOption = this.subOptions[i];
			String subOptionPath = subOption.getPath();
			subOption.setPath(path + subOptionPath.replaceFirst(Pattern.quote(subOption.getParentPath()), ""));
		}
	}

	public String getValue()
	{
		return this.value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getName()
	{
		return this.name;
	}

	public String getType()
	{
		return this.type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * This option's name and type must be non-null; values may be null. Sub-options are compared pairwise after
	 * sorting by name.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof Option))
		{
			return false;
		}

		Option option = (Option) obj;
		boolean compareSubOptions;

		if (this.getName().equals(option.getName()) && this.getType().equals(option.getType())
				&& Objects.equals(this.getValue(), option.getValue()))
		{
			Option[] selfSubOptions = this.getSubOptions().clone();
			Option[] optionSubOptions = option.getSubOptions().clone();
			
			Comparator<Option> comparator = new Comparator<Option>()
			{
				public int compare(Option o1, Option o2) {
					return o1.getName().compareTo(o2.getName());
				}
			};
			// Copies are sorted, so both objects' sub-option arrays keep their order.
			Arrays.sort(selfSubOptions, comparator);
			Arrays.sort(optionSubOptions, comparator);
		
			if ((selfSubOptions != null) && (optionSubOptions != null))
			{
				if (selfSubOptions.length == optionSubOptions.length)
				{
					compareSubOptions = true;

					Option tempOption = null;
					Option otherTempOption = null;
					boolean tempCompare = false;

					// Because both arrays are sorted by name, sub-options with the same names in a
					// different order still match; e.g. children [b, a] and [a, b] compare equal.
					for (int i = 0; i < selfSubOptions.length; i++)
					{
						tempOption = selfSubOptions[i];
						otherTempOption = optionSubOptions[i];
						tempCompare = tempOption.equals(otherTempOption);

						if (!tempCompare)
						{
							compareSubOptions = false;
							break;
						}
					}
				}
				else
				{
					compareSubOptions = false;
				}
			}
			else if ((selfSubOptions == null) && (optionSubOptions == null))
			{
				compareSubOptions = true;
			}
			else
			{
				compareSubOptions = false;
			}
		}
		else
		{
			return false;
		}

		return this.type.equals(option.getType()) && Objects.equals(this.value, option.getValue())
				&& this.name.equals(this.getName()) && compareSubOptions;
	}

	public String toString()
	{
		return "NAME: " + this.getName() + ", VALUE: " + this.getValue() + ", TYPE: " + this.getType()
				+ ", PATH: " + this.getPath() + "; ";
	}

	public String getParentPath()
	{
		return Option.getParentPath(this.path);
	}

	/**
	 * Drops the last segment: "/a/b/c" splits into "", "a", "b", "c", the loop takes "a" and "b"
	 * and returns "/a/b"; both "/a" and "" return the empty string.
	 */
	public static String getParentPath(String path)
	{
		StringBuffer parentPath = new StringBuffer();

		String[] optionNames = path.split(SEPARATOR);

		for (int i = 0; i < optionNames.length - 2; i++)
		{
			parentPath.append("/" + optionNames[i + 1]);
		}

		return parentPath.toString();
	}

	public void addSubOption(Option option)
	{
		// A new array is built for every addition; setSubOptions then recomputes every child path
		// from this option's path.
		List<Option> newSubOptions = new ArrayList<Option>(Arrays.asList(this.getSubOptions()));

		for (Option oldOption : newSubOptions)
		{
			oldOption.setPath(this.getPath().replace(oldOption.getParentPath(), ""));
		}

		// The option is appended without a check for a duplicate name or type, and it is stored
		// itself rather than cloned, so its path and its subtree's paths are rewritten in place.
		newSubOptions.add(option);
		this.setSubOptions(newSubOptions.toArray(new Option[newSubOptions.size()]));
	}

	public void deleteSubOption(String optionType, String optionName)
	{
		List<Option> newSubOptions = new ArrayList<Option>(Arrays.asList(this.getSubOptions()));
		Option optionToDelete = null;

		for (Option option : newSubOptions)
		{
			// Only the first child matching both type and name is removed; if none matches, the
			// null passed on leaves the list unchanged, but child paths are still recomputed.
			if (option.getType().equals(optionType) && option.getName().equals(optionName))
			{
				optionToDelete = option;
				break;
			}
		}

		this.deleteSubOption(optionToDelete);
	}

	public void deleteSubOption(Option optionToDelete)
	{
		List<Option> newSubOptions = new ArrayList<Option>(Arrays.asList(this.getSubOptions()));
		// List.remove uses Option.equals, so it removes the first child equal in name, type, value
		// and sub-options, which need not be the same instance.
		newSubOptions.remove(optionToDelete);
		this.setSubOptions(newSubOptions.toArray(new Option[newSubOptions.size()]));
	}

	public List<Option> getSuccessorOptions(String optionType, String optionName, String optionValue)
	{
		List<Option> options = new ArrayList<Option>();
		// With all three criteria null the result is empty, not every descendant.
		if (optionType == null && optionName == null && optionValue == null)
		{
			return options;
		}
		Option subOption;
		Option[] subOptions = this.getSubOptions();
		boolean typeOK = false;
		boolean nameOK = false;
		boolean valueOK = false;

		for (int i = 0; i < subOptions.length; i++)
		{
			subOption = subOptions[i];
			// A null criterion matches anything, and so does a null type, name or value on the
			// sub-option itself; e.g. searching for value "x" also matches a sub-option that has
			// no value.
			if (optionType == null)
			{
				typeOK = true;
			}
			else if (subOption.getType() == null)
			{
			    typeOK = true;
			}
			else 
			{
				typeOK = subOption.getType().equals(optionType);
			}

			if (optionName == null)
			{
				nameOK = true;
			}
			else if (subOption.getName() == null)
            {
                nameOK = true;
            }
			else
			{
				nameOK = subOption.getName().equals(optionName);
			}

			if (optionValue == null)
			{
				valueOK = true;
			}
			else if (subOption.getValue() == null)
            {
                valueOK = true;
            }
			else
			{
				valueOK = subOption.getValue().equals(optionValue);
			}

			// A matching sub-option is collected without searching below it, and a non-matching
			// one is searched recursively, so results come in depth-first order.
			if (typeOK && nameOK && valueOK)
			{
				options.add(subOption);
			}
			else
			{
				options.addAll(subOption.getSuccessorOptions(optionType, optionName,
						optionValue));
			}
		}

		return options;
	}

	/**
	 * The value criterion is left out, so only type and name are matched.
	 */
	public List<Option> getSuccessorOptions(String optionType, String optionName)
	{
		return this.getSuccessorOptions(optionType, optionName, null);
	}

	public List<Option> getSubOptions(String optionType, String optionName)
	{
		return this.getSubOptions(optionType, optionName, null);
	}

	/**
	 * Checks only direct children, with no recursion; a null criterion matches anything, but the
	 * allowance in getSuccessorOptions for a child's own null field does not apply here.
	 */
	public List<Option> getSubOptions(String optionType, String optionName, String optionValue)
	{
		List<Option> options = new ArrayList<Option>();
		if (optionType == null && optionName == null && optionValue == null)
		{
			return options;
		}
		Option subOption;
		Option[] subOptions = this.getSubOptions();
		boolean typeOK = false;
		boolean nameOK = false;
		boolean valueOK = false;

		for (int i = 0; i < subOptions.length; i++)
		{
			subOption = subOptions[i];
			if (optionType == null)
			{
				typeOK = true;
			}
			else
			{
				typeOK = subOption.getType().equals(optionType);
			}

			if (optionName == null)
			{
				nameOK = true;
			}
			else
			{
				nameOK = subOption.getName().equals(optionName);
			}

			if (optionValue == null)
			{
				valueOK = true;
			}
			else
			{
				valueOK = subOption.getValue().equals(optionValue);
			}

			if (typeOK && nameOK && valueOK)
			{
				options.add(subOption);
			}
		}

		return options;
	}
}
