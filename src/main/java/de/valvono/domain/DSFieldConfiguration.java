/*
 * Lists a document's field groups natively; the private constructor leaves creation to native
 * code.
 */
package de.valvono.domain;

public class DSFieldConfiguration {

    private DSFieldConfiguration() {

    }

    public native DSFieldGroup[] getFieldGroups();
}
