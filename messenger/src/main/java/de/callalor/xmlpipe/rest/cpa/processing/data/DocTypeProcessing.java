/*
 * Maps document type actions between this enum, its own short names and the DoctypeActionType
 * values used as option strings. ofOptionValue and asOptionValue convert in each direction, while
 * of resolves the short name.
 */
package de.callalor.xmlpipe.rest.cpa.processing.data;

import de.seldadex.xmlpipe.config.privatepartneragreement.DoctypeActionType;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public enum DocTypeProcessing {
  ADD("add"),
  REMOVE("remove"),
  REJECT("reject"),
  REJECT_AND_DISABLE_SENDER("rejectAndDisableSender");

  /**
   * Holds names such as "rejectAndDisableSender". of matches them case-sensitively and returns
   * null for unknown or null names.
   */
  private static final Map<String, DocTypeProcessing> nameLookup = new HashMap<>();

  static {
    for (DocTypeProcessing docTypeProcessing : values()) {
      nameLookup.put(docTypeProcessing.getName(), docTypeProcessing);
    }
  }

  private final String name;

  DocTypeProcessing(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public static DocTypeProcessing of(String name) {
    return nameLookup.get(name);
  }

  public static DocTypeProcessing ofOptionValue(String doctypeAction) {
    // Blank or null input returns null without reaching fromValue. Any action type besides the
    // four listed, such as NO_CHANGE, also maps to null.
    if (StringUtils.isNotBlank(doctypeAction)) {
      final DoctypeActionType doctypeActionType = DoctypeActionType.fromValue(doctypeAction);
      return switch (doctypeActionType) {
        case ADD_UPDATE -> DocTypeProcessing.ADD;
        case REMOVE -> DocTypeProcessing.REMOVE;
        case REJECT -> DocTypeProcessing.REJECT;
        case REJECT_AND_DISABLE_SENDER -> DocTypeProcessing.REJECT_AND_DISABLE_SENDER;
        default -> null;
      };
    }
    return null;
  }

  public static String asOptionValue(final DocTypeProcessing docTypeProcessing) {
    // A null argument throws NullPointerException from the enum switch.
    return switch (docTypeProcessing) {
      case ADD -> DoctypeActionType.ADD_UPDATE.value();
      case REMOVE -> DoctypeActionType.REMOVE.value();
      case REJECT -> DoctypeActionType.REJECT.value();
      case REJECT_AND_DISABLE_SENDER -> DoctypeActionType.REJECT_AND_DISABLE_SENDER.value();
      default -> DoctypeActionType.NO_CHANGE.value();
    };
  }
}
