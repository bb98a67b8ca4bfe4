/*
 * Carries two profile ids for an agreement reload, each written as a 4-byte UTF-8 byte length
 * followed by its bytes; the byte-array constructor reads them in the same order.
 */
package de.seldadex.xmlpipe.cluster;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ReloadAgreementPacket extends Packet {
    private String _profileId1;
    private String _profileId2;

    public ReloadAgreementPacket(final int messengerId, final String profileId1, final String profileId2) {
        super(RELOAD_AGREEMENT, messengerId);

        _profileId1 = profileId1;
        _profileId2 = profileId2;
    }

    public ReloadAgreementPacket(final byte[] temp) {
        super(temp);

        // The first length sits at byte 3; for profile "ab" its bytes fill 7-8 and the second
        // length starts at byte 9.
        int length = readInt(temp);

        _profileId1 = readString(temp, length);

        length = readInt(temp);

        _profileId2 = readString(temp, length);
    }

    @Override
    public void writeData() throws IOException {
        // Lengths count UTF-8 bytes, not characters, since readString advances by bytes.
        byte[] tempName = _profileId1.getBytes(StandardCharsets.UTF_8);

        writeInt(tempName.length);
        writeString(_profileId1);

        tempName = _profileId2.getBytes(StandardCharsets.UTF_8);

        writeInt(tempName.length);
        writeString(_profileId2);
    }

    public String getProfileId1() {
        return _profileId1;
    }

    public String getProfileId2() {
        return _profileId2;
    }
}
