/*
 * Supplies the text a fragment shows as its tab label.
 */
package de.valvono.ui;

public interface TabTitle {

    public CharSequence getTitle();
}
