/*
 * An abstract length of time in milliseconds, with a subclass that counts whole days.
 */
package de.valvono.utils;

public abstract class TimeInterval {
    public abstract long getMillis();

    public static class DaysInterval extends TimeInterval {
        private int days;
        DaysInterval(int days) {
            this.days = days;
        }

        @Override
        public long getMillis() {
            // 24L makes the arithmetic long so large day counts do not overflow int; one day is
            // 86,400,000 ms.
            return days * 24L * 60 * 60 * 1000;
        }
    }
}
