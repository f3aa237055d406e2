package de.valvono.utils;

import java.util.Locale;

/**
 * Formats IBAN input as it is typed: upper case, in groups of four characters.
 */
public class IbanFormatter {

    private static final int GROUP_SIZE = 4;

    /**
     * The input is the whole field text, already grouped by an earlier call, so its spaces are
     * removed first. No space follows the last group, so deleting at the end is not undone by the
     * next call; for example, "de89 37040" gives "DE89 3704 0".
     */
    public String format(String input) {
        // Locale.ROOT keeps upper-casing the same whatever the device language.
        String compact = input.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < compact.length(); i++) {
            // A space goes before every fourth character after the first, never at the start.
            if (i > 0 && i % GROUP_SIZE == 0) {
                formatted.append(' ');
            }
            formatted.append(compact.charAt(i));
        }
        return formatted.toString();
    }
}
