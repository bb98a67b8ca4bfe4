/*
 * Keeps adapters keyed by id and sorts each one into up to three listener sets (partner, partner
 * certificate and agreement events) based on its accept flags and its address. The monitor of the
 * synchronized adapter map guards the map, all three sets and the list of delete callbacks, so
 * every change and every snapshot takes that lock. Registering under an existing id replaces the
 * earlier entry and first removes it from the sets. Removing an id notifies the delete callbacks
 * with that id. Readers get new arrays or lists, so later registry changes don't alter what they
 * already hold.
 */
package de.seldadex.xmlpipe.adapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class AdapterRegistry implements IAdapterRegistry {

    /**
     * Plain flag that callers set through setInitialized; the registry itself never reads it.
     */
    private boolean _initialized;
    private final Map<String, AdapterInfo> _adapters;
    private final Set<AdapterInfo> _partnerEventListener;
    private final Set<AdapterInfo> partnerCertificateEventListener;
    private final Set<AdapterInfo> _agreementEventListener;
    private final List<Consumer<String>> adapterDeleteEventListeners = new ArrayList<>();

    public AdapterRegistry() {
        _adapters = Collections.synchronizedMap(new HashMap<String, AdapterInfo>());
        _partnerEventListener = new HashSet<AdapterInfo>();
        partnerCertificateEventListener = new HashSet<>();
        _agreementEventListener = new HashSet<AdapterInfo>();
    }

    public boolean isInitialized() {
        return _initialized;
    }

    public void setInitialized(final boolean b) {
        _initialized = b;
    }

    /**
     * Removing the replaced entry before re-adding means that a re-registration which drops an
     * accept flag also leaves that set. An adapter whose address is "ReceptionDisabled" joins no
     * set but is still stored in the map.
     */
    public void addAdapter(final AdapterInfo info) {
        synchronized (_adapters) {
            info.setIsDown(false);
            AdapterInfo old = _adapters.put(info.getId(), info);

            if (old != null) {
                _partnerEventListener.remove(old);
                partnerCertificateEventListener.remove(old);
                _agreementEventListener.remove(old);
            }

            if (info.acceptsPartnerChangeEvents() && !"ReceptionDisabled".equals(info.getAddress())) {
                _partnerEventListener.add(info);
            }

            if (info.acceptsPartnerCertificateChangeEvents() && !"ReceptionDisabled".equals(info.getAddress())) {
                partnerCertificateEventListener.add(info);
            }

            if (info.acceptsAgreementChangeEvents() && !"ReceptionDisabled".equals(info.getAddress())) {
                _agreementEventListener.add(info);
            }
        }
    }

    public void removeAdapter(final String id) {
        synchronized (_adapters) {
            AdapterInfo info = _adapters.remove(id);

            // Callbacks run while the map lock is held, and they receive the id even when no
            // adapter was stored under it.
            adapterDeleteEventListeners.forEach(listener -> listener.accept(id));

            if (info != null) {
                _partnerEventListener.remove(info);
                partnerCertificateEventListener.remove(info);
                _agreementEventListener.remove(info);
            }
        }
    }

    public AdapterInfo[] getAllAdapters() {
        synchronized (_adapters) {
            return _adapters.values().toArray(new AdapterInfo[_adapters.size()]);
        }
    }

    public List<String> getAdapters() {
        List<String> result = new ArrayList<String>();

        synchronized (_adapters) {
            for (AdapterInfo adapter : _adapters.values()) {
                result.add(adapter.getId());
            }
        }

        // Sorting runs after the lock is released because result is a local copy. The sort is
        // stable, so ids that differ only in case keep their map iteration order relative to each
        // other.
        Collections.sort(result, String::compareToIgnoreCase);

        return result;
    }

    /**
     * Relies on the synchronized map's own locking rather than an explicit block.
     */
    public AdapterInfo getAdapter(final String id) {
        return _adapters.get(id);
    }

    public AdapterInfo[] getAgreementEventListeners() {
        synchronized (_adapters) {
            return _agreementEventListener.toArray(new AdapterInfo[_agreementEventListener.size()]);
        }
    }

    public AdapterInfo[] getPartnerEventListeners() {
        synchronized (_adapters) {
            return _partnerEventListener.toArray(new AdapterInfo[_partnerEventListener.size()]);
        }
    }

    public AdapterInfo[] getPartnerCertificateEventListeners() {
        synchronized (_adapters) {
            return partnerCertificateEventListener.toArray(new AdapterInfo[partnerCertificateEventListener.size()]);
        }
    }

    public void addAdapterDeleteEventListener(final Consumer<String> consumer) {
        synchronized (_adapters) {
            adapterDeleteEventListeners.add(consumer);
        }
    }

    public void removeAdapterDeleteEventListener(final Consumer<String> consumer) {
        synchronized (_adapters) {
            adapterDeleteEventListeners.remove(consumer);
        }
    }
}
