/*
 * Wraps Base64 text between a header and a footer string and reverses it. Encoding delegates to
 * Base64Encoder, with a default line length of 64. Decoding cuts out the text between the trimmed
 * markers, removes whitespace and then delegates to Base64Decoder.
 */
package de.seldadex.activation.util;

import de.seldadex.common.encoding.Base64Decoder;
import de.seldadex.common.encoding.Base64Encoder;

public class CommonFormat {

  public static String encodeBase64(String header, byte[] unencoded, String footer) {
    return encodeBase64(header, unencoded, 64, footer);
  }

  public static String encodeBase64(String header, byte[] unencoded, int lineLength, String footer) {
    String content = Base64Encoder.encode(unencoded, lineLength);

    // When the encoder returns null, null is returned without the header or footer.
    if (content != null) {
      content = header + content + footer;
    }

    return content;
  }

  public static byte[] decodeBase64(String header, String encoded, String footer) {
    String content = extractContent(header, encoded, footer);
    // Removing spaces, tabs, CR and LF keeps the encoder's line breaks out of the decoder's input.
    content = content.replace(" ", "");
    content = content.replace("\t", "");
    content = content.replace("\r", "");
    content = content.replace("\n", "");

    return Base64Decoder.decode(content);
  }

  private static String extractContent(String header, String encoded, String footer) {

    // Trimming lets markers passed with CRLF endings still match their text in the input.
    String newHeader = header.trim();
    String newFooter = footer.trim();

    int headerIndex;
    int footerIndex = -1;

    headerIndex = encoded.indexOf(newHeader);

    if (headerIndex > -1) {
      // The footer is only searched for after the header position.
      footerIndex = encoded.indexOf(newFooter, headerIndex);
    }

    // If either marker is missing, the whole input is returned unchanged. For example,
    // "H\nQUJD\nF" with header "H" and footer "F" yields "\nQUJD\n".
    return footerIndex > -1 ? encoded.substring(headerIndex + newHeader.length(), footerIndex) : encoded;
  }

}
