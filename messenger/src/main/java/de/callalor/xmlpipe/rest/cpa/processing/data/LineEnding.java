/*
 * Translates line-ending option values through the configuration's LineEndingType, using null for
 * the no-change case when reading.
 */
package de.callalor.xmlpipe.rest.cpa.processing.data;

import de.seldadex.xmlpipe.config.privatepartneragreement.LineEndingType;

import org.apache.commons.lang3.StringUtils;

public enum LineEnding {
    LF, CR_LF, CR;

    public static LineEnding ofOptionValue(String lineEnding) {
        // Blank or null input returns null before fromValue is called; NO_CHANGE also maps to
        // null, so callers cannot tell it apart from absent input.
        if (StringUtils.isNotBlank(lineEnding)) {
            LineEndingType lineEndingType = LineEndingType.fromValue(lineEnding);
            switch (lineEndingType) {
                case NO_CHANGE: return null;
                case LF: return LF;
                case CR_LF: return CR_LF;
                case CR: return CR;
                default: return null;
            }
        } else {
            return null;
        }
    }

    public static String asOptionValue(LineEnding lineEnding) {
        // A null argument throws NullPointerException at the switch rather than reaching the
        // NO_CHANGE default.
        switch (lineEnding) {
            case LF: return LineEndingType.LF.value();
            case CR_LF: return LineEndingType.CR_LF.value();
            case CR: return LineEndingType.CR.value();
            default: return LineEndingType.NO_CHANGE.value();
        }
    }
}
