/*
 * Serves adapter data to the REST layer. It reads adapters from the adapter registry, turns each
 * into an AdapterDto through the injected factory, and deletes adapters through the database DAO.
 * Both lookup and delete first ask the registry, so an id the registry does not know yields null
 * or false and never reaches the DAO.
 */
package de.callalor.xmlpipe.rest.adapter;

import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.IAdapterRegistry;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.AdapterInfoDAO;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class AdapterDtoService {

    private final IAdapterRegistry adapterRegistry;
    private final AdapterDtoFactory adapterDtoFactory;
    private final AdapterInfoDAO adapterInfoDao;

    public AdapterDtoService(final IAdapterRegistry adapterRegistry, final AdapterDtoFactory adapterDtoFactory,
            final AdapterInfoDAO adapterInfoDao) {
        this.adapterRegistry = adapterRegistry;
        this.adapterDtoFactory = adapterDtoFactory;
        this.adapterInfoDao = adapterInfoDao;
    }

    /**
     * Returns null rather than throwing when the registry holds no adapter with this id.
     */
    public AdapterDto getAdapter(final String adapterId) {
        final AdapterInfo adapterInfo = adapterRegistry.getAdapter(adapterId);
        if (adapterInfo != null) {
            return adapterDtoFactory.create(adapterInfo);
        } else {
            return null;
        }
    }

    /**
     * The result is sorted by DTO id, so its order does not depend on the order of the registry's
     * array.
     */
    public List<AdapterDto> getAllAdapters() {
        return Arrays.stream(adapterRegistry.getAllAdapters())//
                .map(adapterDtoFactory::create)//
                .sorted(Comparator.comparing(AdapterDto::getId))//
                .collect(Collectors.toList());
    }

    /**
     * Existence is checked against the registry, but the removal is done only through the DAO. A
     * return of false means the registry had no such adapter and nothing was deleted.
     */
    public boolean deleteAdapter(final String adapterId) throws DbException {
        if (adapterRegistry.getAdapter(adapterId) != null) {
            adapterInfoDao.removeAdapter(adapterId);
            return true;
        } else {
            return false;
        }
    }
}
