package de.callalor.xp.adapter.api.domainvalues;

/**
 * A named processing directive of a message; on the wire it is one indexed key/value pair under
 * data.processing-directive.
 */
public class ProcessingDirective {

    private final String name;
    private final String value;

    private ProcessingDirective(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    public static ProcessingDirective create(final String name, final String value) {
        return new ProcessingDirective(name, value);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
