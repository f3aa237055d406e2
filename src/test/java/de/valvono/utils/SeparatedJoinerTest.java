/*
 * Checks that SeparatedJoiner puts its separator only between non-empty segments, uses a single
 * space when none is set, and throws NullPointerException for a null segment.
 */
package de.valvono.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SeparatedJoinerTest {

    @Test
    public void skipsEmptySegmentsSoNoSeparatorIsDoubled() {
        assertEquals("a/b/c", new SeparatedJoiner().setSeparator("/").join("", "a", "", "b", "c", ""));
        assertEquals("a b", new SeparatedJoiner().join("a", "b"));
    }

    @Test(expected = NullPointerException.class)
    public void aNullSegmentThrows() {
        new SeparatedJoiner().join("a", null);
    }
}
