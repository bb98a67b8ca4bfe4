package de.callalor.xmlpipe.rest.validation;

import org.passay.CharacterData;
import org.passay.EnglishCharacterData;

/**
 * The special characters a password must contain one of: the printable ASCII characters that are
 * neither letters, digits nor space.
 */
public class SpecialCharacterData implements CharacterData {

    @Override
    public String getErrorCode() {
        return EnglishCharacterData.Special.getErrorCode();
    }

    @Override
    public String getCharacters() {
        return "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";
    }
}
