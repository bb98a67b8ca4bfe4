package de.seldadex.activation.security;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one extension as OID, critical flag and raw value bytes. Several string values are stored
 * UTF-8 encoded and joined by VALUE_SEPARATOR_BYTE. The common string format joins them with
 * VALUE_SEPARATOR_STRING instead.
 */
public class Extension {

  /**
   * A value whose UTF-8 bytes contain 0x0 is split into several values when read back through
   * getValueAsBytes.
   */
  public static final byte VALUE_SEPARATOR_BYTE = 0x0;
  public static final String VALUE_SEPARATOR_STRING = "\r";
  public static final String DEFAULT_CHARSET_NAME = "UTF-8";
  private final String _oid;
  private final boolean _critical;
  private byte[] _bytes; // Extension value

  /**
   * Constructor.
   *
   * @param oid the object identifier
   * @param extensionCommonFormat the extension as string
   */
  public Extension(final String oid, final String extensionCommonFormat) {
    this(oid, false, extensionCommonFormat);
  }

  /**
   * Constructor.
   *
   * @param oid the object identifier
   * @param critical critical flag of extension
   * @param extensionCommonFormat the extension as string
   */
  public Extension(final String oid, final boolean critical, final String extensionCommonFormat) {
    this(oid, critical, buildValues(extensionCommonFormat));
  }

  /**
   * Splits on "\r" and keeps empty pieces. For example, "a\rb\r" gives ["a", "b", ""]. The
   * trailing empty piece adds only a trailing 0x0 byte, which getValueAsBytes drops again. A null
   * input yields null and leaves the value unset.
   */
  private static String[] buildValues(final String extensionCommonFormat) {

    if (extensionCommonFormat == null) {
      return null;
    }

    List<String> values = new ArrayList<>();
    int oldIndex = 0;
    int lastIndex = extensionCommonFormat.indexOf(VALUE_SEPARATOR_STRING, oldIndex);

    while (lastIndex != -1) {
      values.add(extensionCommonFormat.substring(oldIndex, lastIndex));
      oldIndex = lastIndex + VALUE_SEPARATOR_STRING.length();
      lastIndex = extensionCommonFormat.indexOf(VALUE_SEPARATOR_STRING, oldIndex);
    }

    if (oldIndex <= extensionCommonFormat.length()) {
      values.add(extensionCommonFormat.substring(oldIndex));
    }

    return values.toArray(new String[0]);
  }

  /**
   * Constructor.
   *
   * @param oid the object identifier
   * @param encodedValue the raw extension value
   */
  public Extension(final String oid, final byte[] encodedValue) {
    this(oid, false, encodedValue);
  }

  /**
   * Constructor.
   *
   * @param oid the object identifier
   * @param critical critical flag of extension
   * @param encodedValue the raw extension value
   */
  public Extension(final String oid, final boolean critical, final byte[] encodedValue) {
    _oid = oid;
    _critical = critical;
    _bytes = encodedValue;
  }

  /**
   * Constructor.
   *
   * @param oid the object identifier
   * @param values strings describing the extension
   */
  public Extension(final String oid, final String[] values) {
    this(oid, false, values);
  }

  /**
   * Constructor.
   *
   * @param oid the object identifier
   * @param critical critical flag of extension
   * @param values strings describing the extension
   */
  public Extension(final String oid, final boolean critical, final String[] values) {
    _oid = oid;
    _critical = critical;

    // With no values, _bytes stays null, so every getValueAs* method returns null.
    if (values == null || values.length <= 0) {
      return;
    }

    // UTF-8 support is required on every Java platform, so the catch branch is not expected to
    // run.
    try {
      byte[] bytes = values[0].getBytes(DEFAULT_CHARSET_NAME);

      for (int i = 1; i < values.length; i++) {
        bytes = unite(bytes, new byte[]{VALUE_SEPARATOR_BYTE});
        bytes = unite(bytes, values[i].getBytes(DEFAULT_CHARSET_NAME));
      }

      _bytes = bytes;
    } catch (UnsupportedEncodingException ex) {
      // value stays unset
    }
  }

  /**
   * Always returns a new array; neither input is modified.
   */
  private byte[] unite(final byte[] bytes1, final byte[] bytes2) {
    byte[] result = new byte[bytes1.length + bytes2.length];
    System.arraycopy(bytes1, 0, result, 0, bytes1.length);
    System.arraycopy(bytes2, 0, result, bytes1.length, bytes2.length);
    return result;
  }

  /**
   * Copies the segment so that each wrapped buffer's array() holds exactly that segment, which
   * getValueAsStrings relies on.
   */
  private byte[] getBulk(final byte[] bytes, final int offset, final int length) {
    byte[] result = new byte[length];
    System.arraycopy(bytes, offset, result, 0, length);
    return result;
  }

  /**
   * Returns the objects identifier.
   *
   * @return oid the objects identifier
   */
  public String getOID() {
    return _oid;
  }

  /**
   * Returns the raw extension value.
   *
   * @return the raw extension value
   */
  public byte[] getBytes() {
    // Returns the internal array itself, so changes by the caller change this extension.
    return _bytes;
  }

  /**
   * Returns the extension critical flag.
   *
   * @return true, if the extension has to be interpretable. False, if the extension could be not interpretable.
   */
  public boolean getCritical() {
    return _critical;
  }

  /**
   * Returns the string representation of the extension.
   *
   * @return a string representation of the extension
   */
  public String getExtensionCommonFormat() {
    String commonFormat = null;
    String[] values = getValueAsStrings();

    if (values != null) {
      StringBuilder builder = new StringBuilder();
      for (String value : values) {
        // A separator follows every value, including the last: ["a", "b"] gives "a\rb\r", which
        // buildValues reads back as ["a", "b", ""].
        builder.append(value).append(VALUE_SEPARATOR_STRING);
      }
      commonFormat = builder.toString();
    }

    return commonFormat;
  }

  /**
   * Splits the raw extension data.
   *
   * @return string for each splitted parts
   */
  public String[] getValueAsStrings() {
    try {
      return getValueAsStrings(DEFAULT_CHARSET_NAME);
    } catch (UnsupportedEncodingException ex) {
      // fall through and return null
    }

    return null;
  }

  /**
   * Splits the raw extension data.
   *
   * @param encoding the used encoding
   * @return string for each splitted parts
   * @throws UnsupportedEncodingException unknown/wrong encoding
   */
  public String[] getValueAsStrings(final String encoding)
          throws UnsupportedEncodingException {

    ByteBuffer[] byteBuffers = getValueAsBytes();

    if (byteBuffers == null) {
      return null;
    }

    String[] values = new String[byteBuffers.length];

    for (int i = 0; i < byteBuffers.length; i++) {
      ByteBuffer bytes = byteBuffers[i];
      // array() is the whole segment only because getValueAsBytes wraps fresh copies with no
      // offset.
      values[i] = new String(bytes.array(), encoding);
    }
    return values;
  }

  /**
   * Splits the raw extension data.
   *
   * @return the buffers for each splitted part
   */
  public ByteBuffer[] getValueAsBytes() {
    if (_bytes == null) {
      return null;
    }

    int offset = 0;
    List<ByteBuffer> values = new ArrayList<>();

    for (int i = 0; i < _bytes.length; i++) {
      if (_bytes[i] == VALUE_SEPARATOR_BYTE) {
        int length = i - offset;

        // Empty segments from leading or consecutive separators are skipped, so empty string
        // values do not survive a round trip.
        if (length > 0) {
          values.add(ByteBuffer.wrap(getBulk(_bytes, offset, length)));
        }

        offset = i + 1;
      }
    }

    // Adds the final segment when the bytes do not end with a separator.
    if (offset < _bytes.length) {
      values.add(ByteBuffer.wrap(getBulk(_bytes, offset, _bytes.length - offset)));
    }

    // An empty value array gives an empty result, not null.
    return values.toArray(new ByteBuffer[0]);
  }

}
