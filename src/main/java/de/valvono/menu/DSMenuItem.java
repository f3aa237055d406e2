/*
 * Mutable holder for one menu entry's five strings. Equality and the hash code use only ident,
 * destination and type, so two items that differ only in data or icon filename are equal. Since
 * setters change those three fields, an item used as a HashMap key or HashSet member can no longer
 * be found after setIdent, setDestination or setType.
 */
package de.valvono.menu;

public class DSMenuItem {

    private String mIdent;
    private String mDestination;
    private String mType;
    private String mData;
    private String mIconFilename;

    public DSMenuItem(String ident, String destination, String type, String data, String icon) {
        mIdent = ident;
        mDestination = destination;
        mType = type;
        mData = data;
        mIconFilename = icon;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means a subclass instance is never equal to a plain DSMenuItem.
        if (o == null || DSMenuItem.class != o.getClass()) return false;

        DSMenuItem that = (DSMenuItem) o;

        // Each field compares null-safely: two nulls count as equal, null against a value as
        // unequal.
        if (mIdent != null ? !mIdent.equals(that.mIdent) : that.mIdent != null) return false;
        if (mDestination != null ? !mDestination.equals(that.mDestination) : that.mDestination != null)
            return false;
        if (mType != null ? !mType.equals(that.mType) : that.mType != null) return false;

        return true;
    }

    public String getData() {
        return mData;
    }

    public String getDestination() {
        return mDestination;
    }

    public String getIconFilename() {
        return mIconFilename;
    }

    public String getIdent() {
        return mIdent;
    }

    public String getType() {
        return mType;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals checks, keeping the two consistent; with all three
        // null the result is 0.
        int result = mIdent != null ? mIdent.hashCode() : 0;
        result = 31 * result + (mDestination != null ? mDestination.hashCode() : 0);
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        return result;
    }

    public void setData(String data) {
        mData = data;
    }

    public void setDestination(String destination) {
        mDestination = destination;
    }

    public void setIconFilename(String iconFilename) {
        mIconFilename = iconFilename;
    }

    public void setIdent(String ident) {
        mIdent = ident;
    }

    public void setType(String type) {
        mType = type;
    }

    @Override
    public String toString() {
        // Data and icon filename are left out, matching the fields equality ignores.
        return "DSMenuItem{" +
                "ident='" + mIdent + '\'' +
                ", destination='" + mDestination + '\'' +
                ", type='" + mType + '\'' +
                '}';
    }
}
