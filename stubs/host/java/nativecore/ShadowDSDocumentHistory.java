// A stand-in for the native document history object behind de.valvono.domain.DSDocumentHistory.
package nativecore;

import de.valvono.domain.DSDocumentHistory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * A history handle resolves to a HistoryRecord: a step the document reached, or one still ahead.
 */
@Implements(value = DSDocumentHistory.class, isInAndroidSdk = false)
public class ShadowDSDocumentHistory {

    @RealObject
    private DSDocumentHistory realHistory;

    /**
     * Seconds since the epoch; 0 for a step not reached yet.
     */
    @Implementation
    protected long getDateCreated() {
        return record().dateCreated;
    }

    @Implementation
    protected long getDateLastUpdated() {
        return record().dateLastUpdated;
    }

    @Implementation
    protected int getStatus() {
        return record().status;
    }

    @Implementation
    protected void deleteNativeObj() {
        CoreState state = CoreState.current();
        if (state != null) {
            state.handles.remove(realHistory.nativeObj);
        }
    }

    private HistoryRecord record() {
        return CoreState.get().handles.get(realHistory.nativeObj, HistoryRecord.class);
    }
}
