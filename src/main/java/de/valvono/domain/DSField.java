/*
 * Form field whose value, title and error text are accessed natively; mName is set only by the
 * private constructor.
 */
package de.valvono.domain;

public class DSField {

    private String mName;

    public DSField() {

    }

    private DSField(String name) {
        mName = name;
    }

    public native String getValue();

    public native void setValue(String value);

    public native String getTitle();

    public native String getErrorText();
}
