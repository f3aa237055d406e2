// A stand-in for the native inbox entry behind de.valvono.smartinfo.domain.DSInboxEntry.
package nativecore;

import de.valvono.smartinfo.domain.DSInboxEntry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * An entry handle resolves to the cached InboxRecord.
 */
@Implements(value = DSInboxEntry.class, isInAndroidSdk = false)
public class ShadowDSInboxEntry {

    @RealObject
    private DSInboxEntry realEntry;

    @Implementation
    protected String getSubject() {
        return record().subject;
    }

    @Implementation
    protected String getInfoText() {
        return record().infoText;
    }

    /**
     * Seconds since the epoch.
     */
    @Implementation
    protected long getDate() {
        return record().date;
    }

    @Implementation
    protected int getReadState() {
        return record().readState;
    }

    /**
     * Kept in the cache; saveInboxEntry tells the server.
     */
    @Implementation
    protected void setReadState(int readState) {
        record().readState = readState;
    }

    @Implementation
    protected String getCategory() {
        return record().category;
    }

    /**
     * The local id of the document the message is about; 0 for none or a document no longer on
     * this device.
     */
    @Implementation
    protected int getReferenceId() {
        String globalId = record().referenceGlobalId;
        for (DocumentRecord document : CoreState.get().documents.values()) {
            if (globalId != null && globalId.equals(document.globalId)) {
                return document.id;
            }
        }
        return 0;
    }

    /**
     * The MIME type; "application/pdf" entries open in the PDF viewer.
     */
    @Implementation
    protected String getType() {
        return record().type;
    }

    /**
     * The HTML body; "" for a PDF entry.
     */
    @Implementation
    protected String getContent() {
        return record().content;
    }

    @Implementation
    protected void deleteNativeObj() {
        CoreState state = CoreState.current();
        if (state != null) {
            state.handles.remove(realEntry.nativeObj);
        }
    }

    private InboxRecord record() {
        return CoreState.get().handles.get(realEntry.nativeObj, InboxRecord.class);
    }
}
