package de.seldadex.security;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Representation of a certificate extension.
 * <p>
 * This class makes easier to add or read extensions.
 * </p>
 */
public class Extension {

    /** Separator (byte). */
    public static final byte VALUE_SEPARATOR_BYTE = 0;

    /** Separator (string). */
    public static final String VALUE_SEPARATOR_STRING = "\r";

    /** Name of the default (self-defined) character set. */
    public static final String DEFAULT_CHARSET_NAME = "UTF-8";

    /** Object identifier. */
    private String _oid;

    /** Flag, that indicates if this extension is critical or not. */
    private boolean _critical;

    /** Byte data containing the extension object in coded form. */
    private byte[] _bytes;

    /**
     * This is a shortcut for {@link #Extension(String, boolean, String)}, where
     * {@code critical} is {@code false}.
     *
     * @param oid
     *            object identifier
     * @param commonFormat
     *            object data as formatted string (entries are separated by
     *            {@link #VALUE_SEPARATOR_STRING})
     */
    public Extension(String oid, String commonFormat) {
        // Delegates with critical set to false; the string is split on the separator before
        // encoding.
        this(oid, false, commonFormat);
    }

    /**
     * Create an extension with specific object identifier, critical state and
     * object data, that is given as a formatted string. Entries are separated
     * using {@link #VALUE_SEPARATOR_STRING}.
     *
     * @param oid
     *            object identifier
     * @param critical
     *            {@code true} - extension is critical, {@code false} - extension
     *            is not critical
     * @param commonFormat
     *            object data as formatted string (entries are separated by
     *            {@link #VALUE_SEPARATOR_STRING})
     */
    public Extension(String oid, boolean critical, String commonFormat) {
        // A null string yields null values, so the extension is created with no content and
        // getBytes() returns null.
        this(oid, critical, buildValues(commonFormat));
    }

    /**
     * Splits on VALUE_SEPARATOR_STRING and keeps empty pieces. For example, "a\rb" gives ["a",
     * "b"], "a\r" gives ["a", ""] and "" gives [""]. A null input returns null.
     */
    private static String[] buildValues(String commonFormat) {
        if (commonFormat == null) {
            return null;
        }

        List values = new ArrayList();
        int fromIndex = 0;
        int toIndex = commonFormat.indexOf(VALUE_SEPARATOR_STRING, fromIndex);

        while (toIndex != -1) {
            values.add(commonFormat.substring(fromIndex, toIndex));
            fromIndex = toIndex + VALUE_SEPARATOR_STRING.length();
            toIndex = commonFormat.indexOf(VALUE_SEPARATOR_STRING, fromIndex);
        }

        // fromIndex never exceeds the length after the loop, so the text after the last separator
        // is always added, even when it is empty.
        if (fromIndex <= commonFormat.length()) {
            values.add(commonFormat.substring(fromIndex));
        }

        return (String[]) values.toArray(new String[values.size()]);
    }

    /**
     * This is a shortcut for {@link #Extension(String, boolean, byte[])}, where
     * {@code critical} is {@code false}.
     *
     * @param oid
     *            object identifier
     * @param bytes
     *            extension data as binary data as byte array
     */
    public Extension(String oid, byte[] bytes) {
        this(oid, false, bytes);
    }

    /**
     * Create an extension with specific object identifier, critical state and
     * object data, that is given as a binary data as byte array. Entries are
     * separated using {@link #VALUE_SEPARATOR_BYTE}.
     *
     * @param oid
     *            object identifier
     * @param critical
     *            {@code true} - extension is critical, {@code false} - extension
     *            is not critical
     * @param bytes
     *            extension data as binary data as byte array
     */
    public Extension(String oid, boolean critical, byte[] bytes) {
        _oid = oid;
        _critical = critical;
        _bytes = bytes;
    }

    /**
     * This is a shortcut for {@link #Extension(String, boolean, String[])},
     * where {@code critical} is {@code false}.
     *
     * @param oid
     *            object identifier
     * @param values
     *            extension entries as an array of strings
     */
    public Extension(String oid, String[] values) {
        this(oid, false, values);
    }

    /**
     * Create an extension with specific object identifier, critical state and
     * object data, that is given as a string array. Entries are separated using
     * {@link #VALUE_SEPARATOR_BYTE}.
     *
     * @param oid
     *            object identifier
     * @param critical
     *            {@code true} - extension is critical, {@code false} - extension
     *            is not critical
     * @param values
     *            extension entries as an array of strings
     */
    public Extension(String oid, boolean critical, String[] values) {
        // Entries are UTF-8 encoded and joined with a single VALUE_SEPARATOR_BYTE. For example,
        // ["ab", "c"] gives 61 62 00 63. With null or zero values, _bytes stays null.
        _oid = oid;
        _critical = critical;

        if (values != null && values.length > 0) {
            try {
                byte[] bytes = values[0].getBytes(DEFAULT_CHARSET_NAME);

                for (int i = 1; i < values.length; i++) {
                    bytes = unite(bytes, new byte[] { VALUE_SEPARATOR_BYTE });
                    bytes = unite(bytes, values[i].getBytes(DEFAULT_CHARSET_NAME));
                }

                // The field is assigned only after every entry is encoded, so an encoding failure
                // leaves _bytes null rather than partly filled.
                _bytes = bytes;
            } catch (UnsupportedEncodingException e) {
                // There is no way to prevent this exception if the VM supports
                // UTF-8, which is a requirement...
            }
        }
    }

    /**
     * Unites two 1-d byte arrays into one.
     *
     * @param data
     *            first array
     * @param additionalData
     *            second array
     * @return united byte arrays
     */
    private byte[] unite(byte[] data, byte[] additionalData) {
        // Always returns a new array of both lengths summed. Neither argument may be null.
        byte[] newData = new byte[data.length + additionalData.length];

        for (int i = 0; i < data.length; i++) {
            newData[i] = data[i];
        }

        for (int i = 0; i < additionalData.length; i++) {
            newData[i + data.length] = additionalData[i];
        }

        return newData;
    }

    /**
     * Create a part of a byte array.
     *
     * @param aBulk
     *            array with byte data
     * @param off
     *            offset to the part
     * @param len
     *            length of the part
     * @return part of the given array, starting at offset {@code off},
     *         containing {@code len} entries.
     */
    private byte[] getBulk(byte[] aBulk, int off, int len) {
        // The caller must keep off + len within aBulk, otherwise the copy throws
        // ArrayIndexOutOfBoundsException.
        byte[] result = new byte[len];

        for (int i = 0; i < result.length; i++) {
            result[i] = aBulk[off + i];
        }

        return result;
    }

    /**
     * Return object identifier.
     *
     * @return object identifier
     */
    public String getOID() {
        return _oid;
    }

    /**
     * Return raw object data.
     *
     * @return raw object data
     */
    public byte[] getBytes() {
        // Returns the internal array itself, so changes made by the caller change this extension.
        return _bytes;
    }

    /**
     * Return critical state.
     *
     * @return {@code true} if extension is critical, {@code false} otherwise
     */
    public boolean getCritical() {
        return _critical;
    }

    /**
     * Return content as formatted string (entries are separated by
     * {@link #VALUE_SEPARATOR_STRING}).
     *
     * @return content as formatted string or {@code null} if there is no
     *         content
     */
    public String getExtensionCommonFormat() {
        // Every value is followed by the separator, including the last. For example, ["a", "b"]
        // gives "a\rb\r". Content with no entries gives "", and no content gives null.
        String result = null;
        String[] values = getValueAsStrings();

        if (values != null) {
            result = "";
            for (int j = 0; j < values.length; j++) {
                result += values[j] + VALUE_SEPARATOR_STRING;
            }
        }

        return result;
    }

    /**
     * Read the content of an extension as strings. Entries in the extension are
     * separated using {@link #VALUE_SEPARATOR_BYTE}.
     *
     * @return array object values (as {@link String}s) or {@code null} if the
     *         content cannot be represented with the given characterset
     */
    public String[] getValueAsStrings() {
        try {
            // Any unsupported-encoding failure is reported as null, the same result as having no
            // content.
            return getValueAsStrings(DEFAULT_CHARSET_NAME);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Read the first value of the content of an extension. Entries are
     * separated using {@link #VALUE_SEPARATOR_BYTE}.
     *
     * @return {code null} if the extension is empty or cannot be represented
     *         with the default character set, the first value of the extension
     *         otherwise
     */
    public String getValueAsString() {
        String[] values = getValueAsStrings();
        // Null covers both missing content and content that held only separators.
        if (values == null || values.length == 0) {
            return null;
        }
        return values[0];
    }

    /**
     * Read the content of an extension as strings with a given character set.
     * Entries in the extension are separated using
     * {@link #VALUE_SEPARATOR_BYTE}.
     *
     * @param characterSetName
     *            character set name
     * @return array with extension values
     * @throws UnsupportedEncodingException
     *             if the given name is not a supported character set name.
     */
    public String[] getValueAsStrings(String characterSetName) throws UnsupportedEncodingException {

        ByteBuffer[] bufArray = getValueAsBytes();

        if (bufArray == null) {
            return null;
        }

        // Each decoded entry keeps its position, so result[i] matches getValueAsBytes()[i].
        String[] result = new String[bufArray.length];

        for (int i = 0; i < bufArray.length; i++) {
            ByteBuffer buffer = bufArray[i];
            // array() holds exactly one entry, because each buffer wraps a fresh array of the
            // entry's length from getBulk.
            result[i] = new String(buffer.array(), characterSetName);
        }

        return result;
    }

    /**
     * Read the content of an extension as byte data. Entries in the extension
     * are separated by {@link #VALUE_SEPARATOR_BYTE}.
     *
     * @return array of byte data arrays containing the object's bytes.
     */
    public ByteBuffer[] getValueAsBytes() {
        // Empty runs are dropped, so leading, doubled or trailing separators produce no entry. For
        // example, "a\0\0b\0" gives ["a", "b"], and a zero-length _bytes gives an empty array
        // rather than null.
        if (_bytes == null) {
            return null;
        }

        int offset = 0;
        int length = 0;

        List values = new ArrayList();

        for (int i = 0; i < _bytes.length; i++) {
            if (_bytes[i] == VALUE_SEPARATOR_BYTE) {
                length = i - offset;
                if (length > 0) {
                    values.add(ByteBuffer.wrap(getBulk(_bytes, offset, length)));
                }

                offset = i + 1;
            }
        }

        // The bytes after the last separator form a final entry only when at least one byte
        // remains.
        if (offset < _bytes.length) {
            values.add(ByteBuffer.wrap(getBulk(_bytes, offset, _bytes.length - offset)));
        }

        return (ByteBuffer[]) values.toArray(new ByteBuffer[values.size()]);
    }

}
