/*
 * Wraps the packaging-option calls of a Communication so callers get Optionals, empty lists or
 * silent no-ops instead of checked exceptions. Setting a null value means deletion, which lets
 * callers such as the packaging factories pass nullable DTO fields directly. Only setChildOption
 * turns a missing option into an unchecked exception.
 */
package de.callalor.xmlpipe.rest.cpa.packaging;

import de.seldadex.xmlpipe.cp.Option;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.PackageIdNotFoundException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class PackagingUtility {

    private final Logger log = LogManager.getLogger("Messenger." + getClass().getSimpleName());

    /**
     * Returns empty both when the option is missing and when it exists with a null value, so
     * callers cannot tell the two apart.
     */
    public Optional<String> getPackagingOptionValue(Communication communication, String path) {
        try {
            return Optional.ofNullable(communication.getPackagingOptionValue(path));
        } catch (OptionNotFoundException e) {
            return Optional.empty();
        }
    }

    public void removePackagingOptionValue(Communication communication, String path) {
        // The cast picks the String overload; a bare null would be ambiguous with the Supplier
        // overload.
        setPackagingOptionValue(communication, path, (String) null, null);
    }

    public void setPackagingOptionValue(Communication communication, String path, boolean value, String type) {
        setPackagingOptionValue(communication, path, Boolean.valueOf(value).toString(), type);
    }

    /**
     * Null deletes the option, otherwise the value is written with the given type name. A missing
     * option or package id is swallowed, so the call can end with nothing changed and no signal.
     */
    public void setPackagingOptionValue(Communication communication, String path, String value, String type) {
        try {
            if (value != null) {
                communication.setPackagingOptionValue(path, value, type);
            } else {
                communication.deletePackagingOption(path);
            }
        } catch (OptionNotFoundException | PackageIdNotFoundException e) {
            // ignore
        }
    }

    public List<Option> getChildOptions(Communication communication, String path) {
        try {
            // Wraps the returned array in a fixed-size list; a missing option gives an immutable
            // empty list.
            return Arrays.asList(communication.getPackagingOption(path).getSubOptions());
        } catch (OptionNotFoundException e) {
            return Collections.emptyList();
        }
    }

    public void setChildOption(Communication communication, String path, Option... options) {
        try {
            // Replaces all sub-options of the option at the path with the given ones.
            communication.getPackagingOption(path).setSubOptions(options);
        } catch (OptionNotFoundException e) {
            log.error(e.getMessage());
            // Unlike the other methods, a missing option is logged and rethrown as unchecked.
            throw new RuntimeException(e);
        }
    }

    public void setPackagingOptionValue(Communication communication, String path, Supplier<String> value, String type) {
        // The supplier is evaluated once, right away; a null result deletes the option.
        setPackagingOptionValue(communication, path, value.get(), type);
    }

}
