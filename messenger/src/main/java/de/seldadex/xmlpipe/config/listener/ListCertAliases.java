/*
 * Collects certificate aliases from each listener's reply to a list command, keeping both the
 * sorted union of all aliases and how many times each one appeared. Through AdminConnection every
 * successful endpoint delivers one reply, so the reply count lets getAliasesPresentOnEveryListener
 * find the aliases shared by all answering listeners.
 */
package de.seldadex.xmlpipe.config.listener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class ListCertAliases extends ListenerCommand
{
    private final Set<String> _aliases;
    private final Map<String, Integer> _aliasOccurrences;

    private int _responseCount;

    public ListCertAliases(final String command)
    {
        super(null);
        _aliases = new TreeSet<>();
        _aliasOccurrences = new HashMap<>();
        _responseCount = 0;
        _command = command;
    }

    @Override
    public void handleResponse(final ListenerResponse response)
            throws ListenerConfigException
    {
        // Every reply is counted, even one reporting zero certificates, so a listener with no
        // aliases excludes every alias from the common set.
        _responseCount++;
        // A missing or non-numeric count header makes parseInt throw; a count of zero or less
        // skips the body.
        int count = Integer.parseInt(response.getHeaders().get("X-Callalor-SecureListener-CertCount"));
        if (count > 0)
        {
            // The body is decoded with the platform default charset and read one alias per line.
            try (LineNumberReader lnr = new LineNumberReader(new InputStreamReader(new ByteArrayInputStream(response.getContent()))))
            {
                String line;
                while ((line = lnr.readLine()) != null)
                {
                    _aliases.add(line);
                    _aliasOccurrences.merge(line, 1, Integer::sum);
                }
            }
            catch (IOException ignore)
            {}
        }
    }

    /**
     * @return a Set of all certificate aliases found
     */
    public Set<String> getAliases()
    {
        // Returns the internal set itself, so later replies keep changing what the caller holds.
        return _aliases;
    }

    /**
     * @return a Set of all certificate aliases which are present on every Listener.
     */
    public Set<String> getAliasesPresentOnEveryListener()
    {
        if (_responseCount == 0)
        {
            return Collections.emptySet();
        }
        // Keeps aliases whose occurrence count equals the reply count; for example, after 3
        // replies an alias seen 3 times is kept and one seen 2 times is dropped.
        return _aliasOccurrences.entrySet().stream().filter(entry -> entry.getValue() == _responseCount)
            .map(Map.Entry::getKey)
            .collect(Collectors.toCollection(TreeSet::new));
    }
}
