/*
 * Named group of fields returned natively; only its private constructor sets the name.
 */
package de.valvono.domain;

public class DSFieldGroup {

    private String mName;

    private DSFieldGroup(String name) {
        mName = name;
    }

    public native DSField[] getFields();
}
