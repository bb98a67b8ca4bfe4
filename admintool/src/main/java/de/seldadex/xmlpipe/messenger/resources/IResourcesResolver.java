/*
 * Collects localized log lines built from message keys, with an optional prefix, suffix and format
 * arguments.
 */
package de.seldadex.xmlpipe.messenger.resources;

import java.util.List;

public interface IResourcesResolver {
    /**
     * AdapterService also passes this as a suffix, ending a line with a single break.
     */
    String DEFAUL_PREFIX = "\n";
    String DEFAUL_TAB = "\t";
    String DEFAUL_SUFFIX = "\n\n";

    void addMessageLog(String sMessageKey);

    void addMessageLog(String sMessageKey, String sPrefix, String sSuffix);

    void addMessageLog(String sMessageKey, Object... objects);

    void addMessageLog(String sMessageKey, String sPrefix, String sSuffix, Object... objects);

    List<String> getMessageLogs();
}
