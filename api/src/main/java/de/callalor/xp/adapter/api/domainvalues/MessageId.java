package de.callalor.xp.adapter.api.domainvalues;

/**
 * MessageId uniquely identifies a message together with the SenderId. These identifiers SHOULD be globally
 * unique in order to allow converting between message formats.
 */
public class MessageId extends StringValue{

    /**
     * The constructor checks no uniqueness; a message is identified only together with its
     * SenderId.
     */
    @SuppressWarnings("WeakerAccess")
    public MessageId(String value) {
        super(value);
    }

}
