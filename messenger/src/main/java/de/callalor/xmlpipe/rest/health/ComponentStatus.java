package de.callalor.xmlpipe.rest.health;

/**
 * Provides the status of a single component.
 *
 * @param <T>	the component content : type
 */
public class ComponentStatus<T>
{
	/**
	 * Key under which MessengerStatus stores this status; a later status with the same name
	 * replaces this one in the summary map.
	 */
	private final String name;
	private final boolean ok;
	private final T content;

	/**
	 * A new ComponentStatus.
	 *
	 * @param name		the name of the component
	 * @param ok		the ok flag
	 * @param content	the component content
	 */
	public ComponentStatus( String name, boolean ok, T content )
	{
		this.name = name;
		this.ok = ok;
		// Content is stored as given and may be null; it is serialized next to the name and the ok
		// flag.
		this.content = content;
	}


	/**
	 * Returns the component name.
	 *
	 * @return the name.
	 */
	public String getName()
	{
		return name;
	}


	/**
	 * Indicates if the component status is within normal boundaries.
	 *
	 * @return true if the component status is OK, false otherwise
	 */
	public boolean isOK()
	{
		return ok;
	}


	/**
	 * Returns the component content. This is additional component specific information.
	 *
	 * @return the content
	 */
	public T getContent()
	{
		return content;
	}
}
