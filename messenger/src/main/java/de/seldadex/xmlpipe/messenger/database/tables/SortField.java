package de.seldadex.xmlpipe.messenger.database.tables;

import java.util.ArrayList;
import java.util.List;

/**
 * One column to sort by, together with the direction of the sorting.
 *
 * @param field name of the column to sort by
 * @param order negative for descending order
 */
public record SortField(String field, int order) {

    /**
     * Parses sort fields in the `field:order,field:order` format.
     * Entries which cannot be parsed, are ignored.
     *
     * @param sort sort fields in the `field:order,field:order` format
     *
     * @return the parsed sort fields
     */
    public static List<SortField> parse(final String sort) {
        // Never returns null. A null or blank input gives an empty list.
        final List<SortField> sortFields = new ArrayList<>();
        if (sort == null || sort.isBlank()) {
            return sortFields;
        }
        // Entries are not trimmed, so " adapterId:1" keeps its space and is later dropped as an
        // unknown field. For example, "adapterId:-1,lastChange:1" gives two fields.
        for (final String entry : sort.split(",")) {
            final String[] parts = entry.split(":");
            // "a:b:c" has three parts and "adapterId:" has one, since split drops trailing empty
            // strings, so both are skipped.
            if (parts.length != 2) {
                continue;
            }
            try {
                // parseInt accepts "-1" and "+1" but not " 1".
                sortFields.add(new SortField(parts[0], Integer.parseInt(parts[1])));
            }catch (NumberFormatException ignored) {
                // ignore entries with non numeric directions
            }
        }
        return sortFields;
    }
}
