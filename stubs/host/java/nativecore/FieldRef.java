// A stand-in for the native core's link from a field configuration object to its document.
package nativecore;

/**
 * What a DSFieldConfiguration (group and field null), DSFieldGroup (field null) or DSField stands
 * for.
 */
record FieldRef(int documentId, String group, String field) {

    String key() {
        return group + "." + field;
    }
}
