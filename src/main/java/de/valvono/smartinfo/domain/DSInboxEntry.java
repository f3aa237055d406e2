/*
 * Wraps a native inbox entry reached through the nativeObj handle. The native getters and setters
 * read and write that object. The Java helpers turn its raw category string, read-state integer
 * and seconds-based date into enums, localized labels, icon IDs and a display string. The handle
 * comes either from createNativeObj in the no-argument constructor or from the native side through
 * the long constructor, and finalize releases it with deleteNativeObj.
 */
package de.valvono.smartinfo.domain;

import app.resources.DrawableIds;
import app.resources.StringResources;
import de.valvono.utils.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DSInboxEntry {

    /**
     * Mirrors the integer read state stored natively: 0 means unread and 1 means read.
     */
    public enum ReadState {
        UNREAD(0x0),
        READ(0x1);

        private final int value;

        ReadState(int value) {
            this.value = value;
        }

        /**
         * Scans both constants in order. Any other value, for example 2, yields null, so callers
         * of readState() must allow for null.
         */
        public static ReadState fromValue(int value) {
            for (ReadState readState : values()) {
                if (readState.getValue() == value) {
                    return readState;
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    public enum InboxCategory {
        APP_UPDATE,
        ACCOUNT_RESULTS,
        INVOICE,

        UNDEFINED
    }

    /**
     * Handle of the native object that every native method of this class works on; the long
     * constructor refuses zero.
     */
    public final long nativeObj;

    private native long createNativeObj();

    private native void deleteNativeObj();

    // Creates a new native entry
    public DSInboxEntry() {
        nativeObj = createNativeObj();
    }

    // Objects created on C++ side have to be accounted for as well
    public DSInboxEntry(long nativeObj) {
        if (nativeObj == 0) {
            throw new UnsupportedOperationException("Native object " + DSInboxEntry.class.getName() + " address is NULL");
        }
        this.nativeObj = nativeObj;
    }

    // Destruct object appropriately
    @Override
    protected void finalize() throws Throwable {
        // Releases the native object before the superclass finalizer runs; this happens for
        // entries from both constructors.
        deleteNativeObj();
        super.finalize();
    }

    /**
     * Returns category of inbox entry
     */
    public native String getCategory();

    /**
     * Returns enum representation of inbox entry category
     */
    public InboxCategory getCategoryEnum() {
        // Matching ignores case, so "Invoice" and "INVOICE" both give INVOICE. A null string or
        // any other text gives UNDEFINED.
        String categoryString = this.getCategory();
        String cat_app_update = "app_update";
        String cat_account_results = "account_results";
        String cat_invoice = "invoice";

        if (categoryString != null) {
            if (categoryString.equalsIgnoreCase(cat_app_update)) {
                return InboxCategory.APP_UPDATE;
            } else if (categoryString.equalsIgnoreCase(cat_account_results)) {
                return InboxCategory.ACCOUNT_RESULTS;
            } else if (categoryString.equalsIgnoreCase(cat_invoice)) {
                return InboxCategory.INVOICE;
            }
        }
        return InboxCategory.UNDEFINED;
    }

    /**
     * Returns localized string for a given enum value representing a category
     */
    public String getCategoryStringForEnumValue(InboxCategory inboxCategory) {
        // The generic info string is the fallback for UNDEFINED and also for a null argument,
        // since the checks only compare with == and never dereference it.
        int stringId = StringResources.inbox_detail_info;
        if (inboxCategory == InboxCategory.APP_UPDATE) {
            stringId = StringResources.inbox_detail_app_update;
        } else if (inboxCategory == InboxCategory.ACCOUNT_RESULTS) {
            stringId = StringResources.inbox_detail_account_results;
        } else if (inboxCategory == InboxCategory.INVOICE) {
            stringId = StringResources.inbox_detail_invoice;
        }

        return ResourceUtils.getString(stringId);
    }

    public native String getContent();

    public native long getDate();

    /**
     * Returns a formatted timestamp from UNIX representation in a fixed date format
     *
     * @return String with formmated date
     */
    public String getDateAsString() {
        // Converting second to milliseconds
        Date date = new Date(this.getDate() * 1000);
        // Gives day.month.year followed by 24-hour time, formatted with the device's default
        // locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
        return dateFormat.format(date);
    }

    /**
     * Returns read state of entry
     */
    public ReadState readState() {
        // The native integer goes through fromValue, so a stored value other than 0 or 1 makes
        // this return null.
        int readState = this.getReadState();
        return ReadState.fromValue(readState);
    }

    public native int getIdent();

    public native String getInfoText();

    private native int getReadState();

    public native int getReferenceId();

    public native String getReferenceType();

    public native String getSubject();

    public native String getType();

    public native boolean isDelete();

    /**
     * Returns an icon representing the category
     *
     * @param category category
     * @return Integer representing the resource of the icon to disaply in the list
     */
    public int getIconResourceIdForEnum(InboxCategory category) {
        int resourceId = DrawableIds.ic_info;

        // A null category throws NullPointerException here, because switching on an enum
        // dereferences it. UNDEFINED reaches the default branch and gets the info icon.
        switch (category) {
            case APP_UPDATE:
                resourceId = DrawableIds.ic_app_update;
                break;
            case ACCOUNT_RESULTS:
                resourceId = DrawableIds.ic_reimbursement;
                break;
            case INVOICE:
                resourceId = DrawableIds.ic_billing;
                break;
            default:
                resourceId = DrawableIds.ic_info;
                break;
        }

        return resourceId;
    }

    public native void setCategory(String category);

    public native void setContent(String content);

    public native void setDate(long date);

    public native void setDeleted(boolean isDeleted);

    public native void setIdent(int ident);

    public native void setInfoText(String infoText);

    /**
     * Takes the raw integer. Passing ReadState.getValue() keeps the value mappable by readState();
     * other numbers read back as null.
     */
    public native void setReadState(int readState);

    public native void setReferenceId(int referenceId);

    public native void setReferenceType(String referenceType);

    public native void setSubject(String subject);

    public native void setType(String type);

}
