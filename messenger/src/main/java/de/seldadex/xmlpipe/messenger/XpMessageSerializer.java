/*
 * Turns an XpMessage into Java object-serialization bytes and back, logging failures instead of
 * throwing them. deserialize reports any failure as an empty Optional, and serialize drops an
 * IOException after logging it. Both close the stream passed in, because closing the wrapping
 * object stream in try-with-resources also closes the underlying stream.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.message.XpMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XpMessageSerializer {
    public static final Logger _log = LogManager.getLogger("Messenger.XpMessageSerializer");
    public static final String MESSAGE_BACKUP_FILE = "xp-backup.dat";

    public Optional<XpMessage> deserialize(final InputStream xpInputStream) {
        try (ObjectInputStream ois = new ObjectInputStream(xpInputStream) ) {
            // If the stream holds an object of another type, the cast throws ClassCastException,
            // which the catch below also turns into an empty result.
            return Optional.of((XpMessage)ois.readObject());
        } catch (Exception ex) {
            _log.error("{} while deserializing XpMessage from InputStream: {}", ex.getClass().getSimpleName(), ex.getMessage());
        }
        return Optional.empty();

    }

    @Deprecated
    public void serialize(final XpMessage xpMessage, final OutputStream outputStream) {
        try (ObjectOutputStream oos = new ObjectOutputStream(outputStream)) {
            oos.writeObject(xpMessage);
        } catch (IOException ex) {
            _log.error("{} while serializing XpMessage to outputstream: {}", ex.getClass().getSimpleName(), ex.getMessage());
        }
    }
}
