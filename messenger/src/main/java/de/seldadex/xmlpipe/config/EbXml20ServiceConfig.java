/*
 * Holds one ebXML service, service type and action together with the name of the handler class, as
 * an immutable value. Equality and the hash code use only service, service type and action, so two
 * entries that differ only in handler are equal. Ordering compares the same three fields in turn
 * and places the wildcard "*" after every concrete value.
 */
package de.seldadex.xmlpipe.config;

/**
 * represents the ebXML service, service type and action data.
 *
 */
public class EbXml20ServiceConfig implements Comparable<EbXml20ServiceConfig> {
    private final String _service;
    private final String _serviceType;
    private final String _action;
    private final String _handler;

    /**
     * Constructor.
     *
     * @param service     The service name (namspace URI)
     * @param serviceType The serviceType
     * @param action      The action or wildcard
     * @param handler     The hanlder class
     */
    EbXml20ServiceConfig(final String service, final String serviceType, final String action, final String handler) {
        _service = service;
        _serviceType = serviceType;
        _action = action;
        _handler = handler;
    }

    public String getService() {
        return _service;
    }

    public String getServiceType() {
        return _serviceType;
    }

    public String getAction() {
        return _action;
    }

    public String getHandler() {
        return _handler;
    }

    /**
     * The handler is left out, matching equals. A null field adds 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (_service == null ? 0 : _service.hashCode());
        result = prime * result + (_serviceType == null ? 0 : _serviceType.hashCode());
        result = prime * result + (_action == null ? 0 : _action.hashCode());
        return result;
    }

    /**
     * Fields are checked in the order action, service, service type. The first difference returns
     * false, and two nulls count as equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        EbXml20ServiceConfig other = (EbXml20ServiceConfig) obj;
        if (_action == null) {
            if (other._action != null) {
                return false;
            }
        } else if (!_action.equals(other._action)) {
            return false;
        }
        if (_service == null) {
            if (other._service != null) {
                return false;
            }
        } else if (!_service.equals(other._service)) {
            return false;
        }
        if (_serviceType == null) {
            if (other._serviceType != null) {
                return false;
            }
        } else if (!_serviceType.equals(other._serviceType)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "service: " + _service + ", serviceType: " + _serviceType + ", action: " + _action + ", handler: " + _handler;
    }

    /**
     * Service decides first, then service type, then action. Example: two entries share service
     * and type, one with action "Ack" and one with "*". compare("Ack", "*") returns -1, so in a
     * sorted collection the concrete action comes before the wildcard.
     */
    @Override
    public int compareTo(final EbXml20ServiceConfig anotherEbXml20ServiceConfig) {
        int result = compare(_service, anotherEbXml20ServiceConfig.getService());

        if (result == 0) {
            result = compare(_serviceType, anotherEbXml20ServiceConfig.getServiceType());

            if (result == 0) {
                result = compare(_action, anotherEbXml20ServiceConfig.getAction());
            }
        }

        return result;
    }

    /**
     * Both values must be non-null unless one of them is "*", because only the "*" checks run
     * before String.compareTo. Two wildcards are equal.
     */
    private int compare(final String firstArg, final String secondArg) {
        if ("*".equals(firstArg)) {
            if ("*".equals(secondArg)) {
                return 0;
            }
            // A wildcard ranks above any concrete value, so it sorts last.
            return 1; // first arg > second arg
        }
        if ("*".equals(secondArg)) {
            return -1; // first arg < second arg
        }
        // For two concrete values this is ordinary case-sensitive String order.
        return firstArg.compareTo(secondArg);
    }
}
