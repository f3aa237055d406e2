// A stand-in for the native document state presenter behind
// de.valvono.provider.documentstateprovider.DSDocumentStateProvider.
package nativecore;

import de.valvono.domain.DSDocumentHistory;
import de.valvono.provider.documentstateprovider.DSDocumentStateProvider;
import de.valvono.provider.documentstateprovider.DSDocumentStateProviderListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Describes a history step to its listener, synchronously inside enteredScreen: its status text,
 * its layout (error steps, the account result as a sub-step, main steps otherwise), whether an
 * error was resolved later, and whether the document may be sent.
 */
@Implements(value = DSDocumentStateProvider.class, isInAndroidSdk = false)
public class ShadowDSDocumentStateProvider {

    record Screen(HistoryRecord history, DSDocumentStateProviderListener listener) {
    }

    /**
     * The history is resolved at once: its wrapper may be finalized before the screen is entered.
     */
    @Implementation
    protected long createNativeObject(DSDocumentHistory documentHistory, DSDocumentStateProviderListener listener) {
        CoreState state = CoreState.get();
        HistoryRecord history = documentHistory == null ? null : state.handles.get(documentHistory.nativeObj, HistoryRecord.class);
        return state.handles.put(new Screen(history, listener));
    }

    @Implementation
    protected void enteredScreen(long nativeHandle) {
        CoreState state = CoreState.get();
        Screen screen = state.handles.get(nativeHandle, Screen.class);
        HistoryRecord history = screen.history();
        if (history == null) {
            return;
        }
        DSDocumentStateProviderListener listener = screen.listener();
        DocumentRecord document = state.documents.get(history.documentId);
        listener.showText(Documents.statusText(state, history.status));
        if (Documents.isError(history.status)) {
            listener.layoutAsErrorState();
            if (Documents.isResolved(document, history)) {
                listener.resolveErrorStatus();
            }
        } else if (history.status == Documents.ACCOUNT_RESULT_AVAILABLE) {
            listener.layoutAsSubState();
        } else {
            listener.layoutAsMainState();
        }
        if (Documents.isDraft(document.status)) {
            listener.enableSendButton();
        } else {
            listener.disableSendButton();
        }
    }

    @Implementation
    protected void deleteNativeObject(long nativeHandle) {
        CoreState state = CoreState.current();
        if (state != null) {
            state.handles.remove(nativeHandle);
        }
    }
}
