// A stand-in for the native document object behind de.valvono.domain.DSDocument.
package nativecore;

import de.valvono.domain.DSContract;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSDocumentHistory;
import de.valvono.domain.DSFieldConfiguration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * A document handle resolves to the DocumentRecord in the store, so a wrapper sees later changes.
 */
@Implements(value = DSDocument.class, isInAndroidSdk = false)
public class ShadowDSDocument {

    @RealObject
    private DSDocument realDocument;

    @Implementation
    protected int getId() {
        return record().id;
    }

    /**
     * -1 while no contract is selected.
     */
    @Implementation
    protected long getContractId() {
        return record().contractId;
    }

    @Implementation
    protected DSContract contract() {
        CoreState state = CoreState.get();
        return ShadowDSContractsProviderImpl.wrap(state, ShadowDSContractsProviderImpl.find(state, record().contractId));
    }

    @Implementation
    protected String getRemarkIban() {
        return record().remarkIban;
    }

    @Implementation
    protected String getRemarkDepositor() {
        return record().remarkDepositor;
    }

    @Implementation
    protected String getRemark1() {
        return record().remark1;
    }

    /**
     * Seconds since the epoch.
     */
    @Implementation
    protected long getDateCreated() {
        return record().dateCreated;
    }

    @Implementation
    protected int getStatus() {
        return record().status;
    }

    @Implementation
    protected String getStatusText() {
        return Documents.statusText(CoreState.get(), record().status);
    }

    /**
     * The status changes from the server since the user last opened the document.
     */
    @Implementation
    protected int getUnreadCount() {
        return record().unreadCount;
    }

    @Implementation
    protected int getPagesCount() {
        return record().pages.size();
    }

    /**
     * 0-based, up to DSDocumentService.getMaxProcessStep().
     */
    @Implementation
    protected int getProgressStep() {
        return Documents.progressStep(record());
    }

    /**
     * The step reached last; a new document has reached "created".
     */
    @Implementation
    protected DSDocumentHistory getCurrentDocumentHistory() {
        List<HistoryRecord> histories = record().histories;
        return Documents.wrap(CoreState.get(), histories.get(histories.size() - 1));
    }

    /**
     * The whole process: the steps reached and those still ahead.
     */
    @Implementation
    protected DSDocumentHistory[] documentHistories() {
        CoreState state = CoreState.get();
        List<HistoryRecord> timeline = Documents.timeline(record());
        DSDocumentHistory[] result = new DSDocumentHistory[timeline.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = Documents.wrap(state, timeline.get(i));
        }
        return result;
    }

    /**
     * Not while the document waits to be sent.
     */
    @Implementation
    protected boolean isEditable() {
        return record().status != Documents.CREATED_SHOULD_SEND;
    }

    @Implementation
    protected boolean isInErrorState() {
        return Documents.isError(record().status);
    }

    @Implementation
    protected boolean isInSentState() {
        return Documents.isSent(record().status);
    }

    /**
     * The field groups of the field definitions, with this document's values.
     */
    @Implementation
    protected DSFieldConfiguration getFieldConfiguration() {
        try {
            Constructor<DSFieldConfiguration> constructor = DSFieldConfiguration.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            DSFieldConfiguration configuration = constructor.newInstance();
            CoreState.get().fieldRefs.put(configuration, new FieldRef(record().id, null, null));
            return configuration;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void deleteNativeObj() {
        CoreState state = CoreState.current();
        if (state != null) {
            state.handles.remove(realDocument.nativeObj);
        }
    }

    private DocumentRecord record() {
        return CoreState.get().handles.get(realDocument.nativeObj, DocumentRecord.class);
    }
}
