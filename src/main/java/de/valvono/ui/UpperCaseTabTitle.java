/*
 * A tab title that is plain text, upper-cased with the default locale when it is built.
 */
package de.valvono.ui;

import java.util.Locale;

public class UpperCaseTabTitle implements TabTitle {

    private String title;

    public UpperCaseTabTitle(final String title) {
        this.title = title.toUpperCase(Locale.getDefault());
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }
}
