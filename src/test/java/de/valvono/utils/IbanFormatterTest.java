/*
 * Checks that IbanFormatter upper-cases input, groups it in blocks of four separated by single
 * spaces, and returns text it already formatted unchanged.
 */
package de.valvono.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IbanFormatterTest {

    private final IbanFormatter formatter = new IbanFormatter();

    @Test
    public void groupsTypedInputInFoursInUpperCase() {
        assertEquals("DE89 3704 0044 0532 0130 00", formatter.format("de89370400440532013000"));
        // The typed space is dropped before regrouping, so the nine characters form blocks of 4, 4
        // and 1.
        assertEquals("DE89 3704 0", formatter.format("de89 37040"));
    }

    @Test
    public void formattingAgainKeepsTheTextAndLeavesNoTrailingSpace() {
        String once = formatter.format("DE8937040044");
        assertEquals("DE89 3704 0044", once);
        assertEquals(once, formatter.format(once));
    }
}
