/*
 * Does for pipeline options what PackagingUtility does for packaging options: reads return
 * Optionals, null values delete, and missing option or pipeline id errors are ignored. It keeps no
 * state, and each method goes straight to the Communication.
 */
package de.callalor.xmlpipe.rest.cpa.packaging;

import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.PipelineIdNotFoundException;

import java.util.Optional;
import java.util.function.Supplier;

import org.springframework.stereotype.Component;

@Component
public class PipelineUtility {

    public Optional<String> getPipelineOptionValue(Communication communication, String path) {
        try {
            // A missing option and a null value both give an empty Optional.
            return Optional.ofNullable(communication.getPipelineOptionValue(path));
        } catch (OptionNotFoundException e) {
            return Optional.empty();
        }
    }

    public void removePipelineOptionValue(Communication communication, String path) {
        // The cast chooses the String overload, whose null branch deletes the option.
        setPipelineOptionValue(communication, path, (String) null, null);
    }

    public void setPipelineOptionValue(Communication communication, String path, boolean value, String type) {
        setPipelineOptionValue(communication, path, Boolean.valueOf(value).toString(), type);
    }

    public void setPipelineOptionValue(Communication communication, String path, String value, String type) {
        try {
            if (value != null) {
                communication.setPipelineOptionValue(path, value, type);
            } else {
                // Errors from a missing option or pipeline id leave the communication unchanged
                // without any report.
                communication.deletePipelineOption(path);
            }
        } catch (OptionNotFoundException | PipelineIdNotFoundException e) {
            // ignore
        }
    }

    public void setPipelineOptionValue(Communication communication, String path, Supplier<String> value, String type) {
        // The supplier runs once at call time, and a null result deletes the option.
        setPipelineOptionValue(communication, path, value.get(), type);
    }

}
