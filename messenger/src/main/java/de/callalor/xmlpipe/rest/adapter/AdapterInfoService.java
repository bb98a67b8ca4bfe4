/*
 * Looks up adapters in AdapterRegistry for the REST layer, turning an unknown id into
 * ResourceNotFoundException. It talks to a live adapter through the IAdapterAccess that
 * AdapterAccessFactory supplies. Lists come back sorted by adapter id. Deletion goes through
 * AdapterInfoDAO for local non-WebSocket adapters and through AdapterGateway for everything else.
 * Adapter status HTML is reduced to plain text while its line breaks are kept.
 */
package de.callalor.xmlpipe.rest.adapter;

import de.callalor.api.AdapterGateway;
import de.callalor.api.WebSocketAdapterInfo;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccessException;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccessFactory;
import de.seldadex.xmlpipe.messenger.adapter.IAdapterAccess;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.AdapterInfoDAO;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.springframework.stereotype.Component;

@Component
public class AdapterInfoService {

  /**
   * The escaped dollar signs let this marker serve both replaceAll roles. As replacement text it
   * inserts a literal $NEWLINE$, and as a pattern it matches that same literal.
   */
  public static final String NEWLINE = "\\$NEWLINE\\$";

  private final AdapterRegistry adapterRegistry;
  private final AdapterInfoDAO adapterInfoDao;
  private final AdapterAccessFactory adapterAccessFactory;
  private final AdapterGateway adapterGateway;

  public AdapterInfoService(AdapterRegistry adapterRegistry, AdapterInfoDAO adapterInfoDao, AdapterAccessFactory adapterAccessFactory, AdapterGateway adapterGateway) {
    this.adapterRegistry = adapterRegistry;
    this.adapterInfoDao = adapterInfoDao;
    this.adapterAccessFactory = adapterAccessFactory;
    this.adapterGateway = adapterGateway;
  }

  public AdapterInfo getAdapter(String adapterId) {

    AdapterInfo adapterInfo = adapterRegistry.getAdapter(adapterId);
    if (adapterInfo != null) {
      return adapterInfo;

    } else {
      throw new ResourceNotFoundException(String.format("Adapter not found. [AdapterId=%s]", adapterId));
    }
  }

  public String getAdapterStatusMessage(String adapterId) throws AdapterAccessException {

    AdapterInfo adapterInfo = adapterRegistry.getAdapter(adapterId);
    if (adapterInfo != null) {
      IAdapterAccess adapterAccess = adapterAccessFactory.getAdapterAccess(adapterInfo);
      return cleanAdapterStatus(adapterAccess.getStatusMessage());

    } else {
      throw new ResourceNotFoundException(String.format("Adapter not found. [AdapterId=%s]", adapterId));
    }
  }

  public boolean getAdapterIsSelfCheckOk(String adapterId) throws AdapterAccessException {

    AdapterInfo adapterInfo = adapterRegistry.getAdapter(adapterId);
    if (adapterInfo != null) {
      IAdapterAccess adapterAccess = adapterAccessFactory.getAdapterAccess(adapterInfo);
      return adapterAccess.isSelfCheckOk();

    } else {
      throw new ResourceNotFoundException(String.format("Adapter not found. [AdapterId=%s]", adapterId));
    }
  }

  public List<AdapterInfo> getAllAdapters() {

    // The registry returns an array, which is turned into a list sorted by id; for example, ids b,
    // a, c come back as a, b, c.
    return Arrays.stream(adapterRegistry.getAllAdapters())
        .sorted(Comparator.comparing(AdapterInfo::getId))
        .collect(Collectors.toList());
  }

  public List<WebSocketAdapterInfo> getArchiveAdapters() {
    // Keeps only archive-supporting adapters that are WebSocketAdapterInfo instances, in the same
    // id order, and casts them to the narrower return type.
    return getAllAdapters().stream()
        .filter(AdapterInfo::supportsArchive)
        .filter(adapterInfo -> adapterInfo instanceof WebSocketAdapterInfo)
        .map(adapterInfo -> (WebSocketAdapterInfo) adapterInfo)
        .collect(Collectors.toList());
  }

  public boolean deleteAdapter(String adapterId) throws DbException {
    AdapterInfo localAdapter = adapterRegistry.getAdapter(adapterId);
    // An id unknown to the local registry also goes to the gateway, and the gateway's return value
    // then decides between deleted and not found.
    if (localAdapter != null && !(localAdapter instanceof WebSocketAdapterInfo)) {
      adapterInfoDao.removeAdapter(adapterId);
      return true;
    } else {
      // all other adapters are deleted through the gateway on every cluster node
      return adapterGateway.deleteAdapterOnAllNodes(adapterId);
    }
  }

  protected String cleanAdapterStatus(final String originAdapterStatus) {
    // Jsoup's text() collapses whitespace, so a raw newline would be lost, but the marker
    // survives. Example: "OK<br/>Queue: <b>3</b>" becomes "OK$NEWLINE$Queue: 3" and then "OK", a
    // newline and "Queue: 3". The pattern matches <br> or <br/> in any letter case, but not forms
    // with spaces or attributes.
    if (StringUtils.isNotBlank(originAdapterStatus)) {
      // replace breaks with unique marker
      return Jsoup.parse(originAdapterStatus.replaceAll("<[bB][rR]/?>", NEWLINE))
          // replace other html tags
          .text()
          // replace unique marker with newline
          .replaceAll(NEWLINE, "\n");

    }
    // Null or blank input yields an empty string, never null.
    return "";
  }
}
