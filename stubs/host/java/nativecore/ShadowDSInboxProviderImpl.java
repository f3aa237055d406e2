// A stand-in for the native inbox behind de.valvono.smartinfo.provider.DSInboxProviderImpl: the
// messages fetched from the backend, their read state, the selected entry and its PDF.
package nativecore;

import de.valvono.smartinfo.domain.DSInboxEntry;
import de.valvono.smartinfo.provider.DSInboxProviderImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import backend.Backend;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries are cached in CoreState, newest first; the selection is the same for every provider
 * instance. Downloads run after the call returned and report DSInboxProvider.DownloadStatus values:
 * 1 started, then 0 success, 2 error, 3 session expired or 4 offline.
 */
@Implements(value = DSInboxProviderImpl.class, isInAndroidSdk = false)
public class ShadowDSInboxProviderImpl {

    private static final int DOWNLOADED = 0;
    private static final int STARTED = 1;
    private static final int ERROR = 2;
    private static final int SESSION_EXPIRED = 3;
    private static final int OFFLINE = 4;

    @Implementation
    protected void initialization() {
        // The inbox lives in CoreState; there is nothing to start.
    }

    /**
     * The server's messages replace the cache; an entry the user read stays read.
     */
    @Implementation
    protected void fetchDataFromServer() {
        final CoreState state = CoreState.get();
        DSInboxProviderImpl.dataProviderDidDownloadData(STARTED);
        Callbacks.post(() -> {
            if (!state.serverReachable()) {
                DSInboxProviderImpl.dataProviderDidDownloadData(OFFLINE);
                return;
            }
            List<Backend.Message> messages = Backend.get().inbox(state.token);
            if (messages == null) {
                DSInboxProviderImpl.dataProviderDidDownloadData(SESSION_EXPIRED);
                return;
            }
            List<InboxRecord> entries = new ArrayList<>();
            for (Backend.Message message : messages) {
                InboxRecord entry = find(state, message.ident);
                if (entry == null) {
                    entry = new InboxRecord(message.ident);
                }
                entry.subject = message.subject;
                entry.infoText = message.infoText;
                entry.category = message.category;
                entry.type = message.type;
                entry.content = message.content;
                entry.date = message.date;
                entry.referenceGlobalId = message.referenceId;
                entry.readState = message.read || entry.readState == 1 ? 1 : 0;
                entries.add(entry);
            }
            entries.sort((left, right) -> left.date != right.date ? Long.compare(right.date, left.date) : Integer.compare(right.ident, left.ident));
            state.inbox.clear();
            state.inbox.addAll(entries);
            DSInboxProviderImpl.dataProviderDidDownloadData(DOWNLOADED);
        });
    }

    @Implementation
    protected DSInboxEntry[] getInboxEntries() {
        CoreState state = CoreState.get();
        DSInboxEntry[] result = new DSInboxEntry[state.inbox.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = wrap(state, state.inbox.get(i));
        }
        return result;
    }

    /**
     * The entry's read state is kept already; a read entry is reported to the server.
     */
    @Implementation
    protected void saveInboxEntry(DSInboxEntry someEntry) {
        final CoreState state = CoreState.get();
        final InboxRecord entry = state.handles.get(someEntry.nativeObj, InboxRecord.class);
        Callbacks.post(() -> {
            if (entry.readState == 1 && state.serverReachable()) {
                Backend.get().markRead(state.token, entry.ident);
            }
        });
    }

    @Implementation
    protected void setCurrentlySelectedInboxEntryWithEntry(DSInboxEntry entry) {
        CoreState state = CoreState.get();
        state.selectedInboxIdent = state.handles.get(entry.nativeObj, InboxRecord.class).ident;
    }

    @Implementation
    protected DSInboxEntry getCurrentlySelectedInboxEntry() {
        CoreState state = CoreState.get();
        return wrap(state, find(state, state.selectedInboxIdent));
    }

    /**
     * The page the entry's HTML body goes into, from the configuration.
     */
    @Implementation
    protected String getInboxBaseHtmlStringTemplate() {
        return CoreState.get().text("inboxBaseHtmlTemplate");
    }

    /**
     * Downloads the selected entry's PDF file into the cache.
     */
    @Implementation
    protected void doFetchPdf() {
        final CoreState state = CoreState.get();
        final InboxRecord entry = find(state, state.selectedInboxIdent);
        DSInboxProviderImpl.dataProviderDidDownloadPdf(STARTED);
        Callbacks.post(() -> {
            if (!state.serverReachable()) {
                DSInboxProviderImpl.dataProviderDidDownloadPdf(OFFLINE);
                return;
            }
            byte[] pdf = Backend.get().messagePdf(state.token, entry.ident);
            if (pdf == null) {
                DSInboxProviderImpl.dataProviderDidDownloadPdf(ERROR);
                return;
            }
            entry.pdf = pdf;
            DSInboxProviderImpl.dataProviderDidDownloadPdf(DOWNLOADED);
        });
    }

    @Implementation
    protected byte[] getPdfFileFromCacheForCurrentEntry() {
        CoreState state = CoreState.get();
        return find(state, state.selectedInboxIdent).pdf;
    }

    private static DSInboxEntry wrap(CoreState state, InboxRecord entry) {
        return entry == null ? null : new DSInboxEntry(state.handles.put(entry));
    }

    private static InboxRecord find(CoreState state, int ident) {
        for (InboxRecord entry : state.inbox) {
            if (entry.ident == ident) {
                return entry;
            }
        }
        return null;
    }
}
