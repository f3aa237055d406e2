/*
 * Joins strings with a separator, a single space by default, and skips empty strings so no leading
 * or doubled separators come from them.
 */
package de.valvono.utils;

public class SeparatedJoiner {
    private String separator = " ";
    public SeparatedJoiner setSeparator(String s) {
        separator = s;
        return this;
    }

    /**
     * With separator "/", ("a", "", "b") gives "a/b" and all-empty input gives "". Separators
     * inside segments are kept, so ("a/", "b") gives "a//b".
     */
    public String join(String... args) {
        StringBuilder finalPath = new StringBuilder();

        boolean firstSegment = true;
        for (String segment : args) {
            if (segment.isEmpty()) {
                continue;
            }
            if (firstSegment) {
                firstSegment = false;
            }
            else {
                finalPath.append(separator);
            }
            finalPath.append(segment);
        }
        return finalPath.toString();
    }
}
