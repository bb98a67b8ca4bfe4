/*
 * Reads and writes a flat key/value text format in UTF-8: one key = value line per entry, with
 * lines starting with # ignored. Entries live in a TreeMap, so store writes them sorted by key.
 * Enum keys are looked up through each enum's toString. setProperties flattens a map into numbered
 * key/value pairs under an enum prefix, and getProperties reads them back.
 */
package de.callalor.xp.adapter.api.internal;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class SimpleProperties {
    private static final String CRLF = "\r\n";
    private static final String SEPARATOR = " = ";
    /**
     * Kept sorted by key; TreeMap accepts null values but throws NullPointerException on a null
     * key.
     */
    private TreeMap<String, String> properties = new TreeMap<>();

    public void store(OutputStream out, String comments) throws IOException {
        // Each line ends in CRLF, which readLine in load splits on, so stored text loads back to
        // the same entries as long as keys and values hold no line breaks.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        if (comments != null) {
            writer.write("# " + comments);
            writer.write(CRLF);
        }
        for (Map.Entry<String, String> x : properties.entrySet()) {
            writer.write(x.getKey() + SEPARATOR + x.getValue());
            writer.write(CRLF);
        }
        // Only flushed, not closed, so the caller's stream stays open.
        writer.flush();
    }

    public void load(String content) {
        // An IOException from the in-memory stream is rethrown unchecked as
        // IllegalArgumentException.
        try(InputStream inputStream = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8))) {
            load(inputStream);
        } catch (IOException e) {
            throw new IllegalArgumentException("invalid data format", e);
        }
    }
    public void load(InputStream in) throws IOException {
        // Each load replaces all earlier entries rather than merging with them.
        properties.clear();
        LineNumberReader reader = new LineNumberReader(new InputStreamReader(in, StandardCharsets.UTF_8));

        String line = "";

        while ((line = reader.readLine()) != null) {

            if (!line.startsWith("#")) {
                // Splits at the first " = ", so keys cannot contain it but values may. A
                // non-comment line without it, an empty line included, is skipped.
                int index = line.indexOf(SEPARATOR);
                if (index < 0) {
                    continue;
                }
                String key = line.substring(0, index);
                String value = line.substring(index + SEPARATOR.length());
                // A key that appears on several lines keeps the value from its last line.
                properties.put(key, value);
            }
        }
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    public String getProperty(AdapterPropertiesEnum key) {
        return properties.get(key.toString());
    }
    public String getProperty(MetaDataPropertiesEnum key) {
        return properties.get(key.toString());
    }
    public String setProperty(String key, String value) {
        return properties.put(key, value);
    }

    public String setProperty(String key, String value, String defaultValue) {
        // setProperty returns the key's previous value, or null if there was none. This variant
        // stores defaultValue only when value is null.
        if(Objects.isNull(value)) {
            return setProperty(key, defaultValue);
        }
        return setProperty(key, value);
    }
    
    public String setProperty(AdapterPropertiesEnum key, String value) {
        return setProperty(key.toString(), value);
    }

    public String setProperty(AdapterPropertiesEnum key, String value, String defaultValue) {
        return setProperty(key.toString(), value, defaultValue);
    }
    
    public String setProperty(MetaDataPropertiesEnum key, String value) {
        return setProperty(key.toString(), value);
    }

    public String setProperty(MetaDataPropertiesEnum key, String value, String defaultValue) {
        return setProperty(key.toString(), value, defaultValue);
    }

    public String getProperty(String key, String defaultValue) {
        // When the key is absent, defaultValue must be non-null, since requireNonNullElse throws
        // NullPointerException when both are null.
        return Objects.requireNonNullElse(getProperty(key), defaultValue);
    }

    public String getProperty(AdapterPropertiesEnum key, String defaultValue) {
        return Objects.requireNonNullElse(getProperty(key), defaultValue);
    }
    /**
     * Reads the pairs prefix.1.key/prefix.1.value, prefix.2.key/prefix.2.value and so on, stopping
     * at the first missing key; a missing value becomes an empty string. For example, with
     * data.log-info.1.key = a, data.log-info.1.value = x, data.log-info.2.key = b and no .3 key,
     * LOG_INFO yields {a=x, b=}. If .2 is missing, the read ends after .1 even when .3 exists. A
     * null key gives an empty map.
     */
    public Map<String, String> getProperties(MetaDataPropertiesEnum key) {
        Map<String, String> result = new TreeMap<>();
        if(key != null) {
            String keyPrefix = key.toString();
            String propertyKey = null;
            String propertyValue = null;

            int i = 1;
            while(true) {
                propertyKey = properties.get(keyPrefix + "." + i + ".key");
                propertyValue = Objects.requireNonNullElse(properties.get(keyPrefix + "." + i  + ".value"), "");
                if(propertyKey != null) {
                    result.put(propertyKey, propertyValue);
                } else {
                    break;
                }
                i++;
            }
        }
        return result;
    }

    /**
     * Numbers the entries from 1 in the map's iteration order, the inverse of getProperties. Pairs
     * with higher numbers left by earlier calls stay in place, and getProperties keeps reading
     * through them. A null key writes nothing.
     */
    public void setProperties(MetaDataPropertiesEnum key, Map<String, String> entries) {
        if(key != null) {
            String keyPrefix = key.toString();
            String propertyKey = null;
            String propertyValue = null;

            int i = 1;
            for(Map.Entry<String, String> entry : entries.entrySet()) {
                propertyKey = properties.put(keyPrefix + "." + i  + ".key", entry.getKey());
                propertyValue = properties.put(keyPrefix + "." + i  + ".value", entry.getValue());
                i++;
            }
        }
    }
}
