package de.callalor.xmlpipe.rest.cpa.communication;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.cp.Option;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses {@link Option}s of specific {@link de.seldadex.xmlpipe.cpp.IPackager}s
 * using reflection to an {@link IPackagingDto}.
 * All sub-classes may implement all methods from {@link IDtoFactory} where the
 * type T is an implementation of {@link IPackagingDto}.
 *
 * @param <T> implementation of {@link IPackagingDto}
 */
public abstract class AbstractPackagingDtoFactory<T extends IPackagingDto> implements IDtoFactory<T, List<Option>> {

    /**
     * Runs during construction, before any subclass field is set, so getType() must return a
     * constant class. With AS4 the logger name is "MESSENGER.class " followed by the fully
     * qualified DTO class name.
     */
    private final Logger log = LoggerFactory.getLogger("MESSENGER." + getType());
    /**
     * String type constant.
     */
    public static final String STRING = "string";
    /**
     * List type constant.
     */
    public static final String LIST = "list";
    /**
     * Boolean type constant.
     */
    public static final String BOOLEAN = "boolean";

    /**
     * Uses reflection on the type (T) to fetch a setter method with the pattern
     * {@literal set[Option.Name](Boolean|String)} on T.
     * All fetched setters will be invoked with the value of the corresponding
     * {@link Option} unless an exception occurred.
     * Sub-options are handled the same way, so nested values like "sendReceiptSyncReply"
     * need extra handling in the sub-class.
     * <p>
     * Tree structures can be handled by simply adding sub-options like displayed in {@link AS4PackagingDtoFactory}
     *
     * @param options a flat list of options the should be parsed back to an {@link IPackagingDto}.
     * @return an implementation of the specific {@link de.seldadex.xmlpipe.cpp.IPackager} config.
     * @throws IllegalArgumentException if the parsing fails
     */
    @Override
    public T create(List<Option> options) {
        T packagingDto;
        try {
            // T needs a public no-argument constructor. Reflection failures are rethrown as
            // IllegalArgumentException.
            packagingDto = getType().getConstructor().newInstance();
        } catch (InstantiationException | NoSuchMethodException | InvocationTargetException | IllegalAccessException exception) {
            throw new IllegalArgumentException(exception);
        }

        // Matches each declared field to the first option with the same name ignoring case; for
        // example, option "RoleFrom" matches field roleFrom. Options without such a field are
        // skipped, together with their sub-options.
        for (Field field : getType().getDeclaredFields()) {
            options.stream().filter(opt -> opt.getName().equalsIgnoreCase(field.getName())).findFirst()
                   .ifPresent(option ->
                           parseOptions(option, packagingDto)
                   );
        }
        return packagingDto;
    }

    /**
     * Looks up a setter named "set" plus the option name exactly as given, for example
     * setRoleFrom. It takes Boolean for BOOLEAN options and String for every other type. Only
     * methods declared on T itself are found. A missing setter is logged at debug level and is
     * otherwise ignored.
     */
    private void parseOptions(Option option, T packagingDto) {
        try {
            if (BOOLEAN.equals(option.getType())) {
                getType().getDeclaredMethod("set" + option.getName(), Boolean.class).
                        invoke(packagingDto, Boolean.parseBoolean(option.getValue()));
            } else {
                getType().getDeclaredMethod("set" + option.getName(), String.class).
                        invoke(packagingDto, option.getValue());
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException exception) {
            // Exception can be thrown if Option is in a sub-menu and not implemented as such in the Dto class
            log.debug(exception.getMessage(), exception);
        }

        // Sub-options recurse under their own name, so a sub-option "Type" looks for setType.
        for (Option subOption : option.getSubOptions()) {
            this.parseOptions(subOption, packagingDto);
        }
    }

    /**
     * Used for instantiation, for setter lookup and for the logger name. It is called during
     * construction.
     */
    public abstract Class<T> getType();
}
