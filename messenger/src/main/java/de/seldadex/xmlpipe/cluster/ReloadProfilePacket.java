/*
 * Carries one profile id for a profile reload, as a 4-byte UTF-8 byte length and then the bytes.
 */
package de.seldadex.xmlpipe.cluster;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ReloadProfilePacket extends Packet {
    private String _profileId;

    public ReloadProfilePacket(final int messengerId, final String profileId) {
        super(RELOAD_PROFILE, messengerId);

        _profileId = profileId;
    }

    public ReloadProfilePacket(final byte[] temp) {
        super(temp);

        int length = readInt(temp);

        _profileId = readString(temp, length);
    }

    @Override
    public void writeData() throws IOException {
        // Byte length, not String.length(): "ü" is one char but two UTF-8 bytes, and the reader
        // skips by bytes.
        byte[] tempName = _profileId.getBytes(StandardCharsets.UTF_8);

        writeInt(tempName.length);
        writeString(_profileId);
    }

    public String getProfileId() {
        return _profileId;
    }
}
