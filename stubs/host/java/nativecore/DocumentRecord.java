// A stand-in for the native core's stored document: the data kept for one document id.
package nativecore;

import backend.Backend;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One document of the core's store. The bank account fields are written by
 * DSUserService.saveAccountInformationWithSaveMode in the document mode. Pages are added on worker
 * threads, so the lists are safe to read while they change.
 */
final class DocumentRecord {

    final int id;
    String remarkIban = "";
    String remarkDepositor = "";
    /** Seconds since the epoch. */
    long dateCreated;
    /** A DSDocument.DocumentStatus value. */
    int status;
    long contractId = -1;
    String remark1 = "";
    /** Field values by "group.field". */
    final Map<String, String> fieldValues = new ConcurrentHashMap<>();
    /** In their order in the document. */
    final List<PageRecord> pages = new CopyOnWriteArrayList<>();
    /** The statuses reached, in the order they were reached. */
    final List<HistoryRecord> histories = new CopyOnWriteArrayList<>();
    /** Status changes from the server that the user has not seen yet. */
    int unreadCount;
    /** The server's id, once the document was sent. */
    String globalId;
    /** Why the server refused the last upload (BLOCKED or TOO_LARGE), null otherwise. */
    Backend.Result uploadRefusal;

    DocumentRecord(int id) {
        this.id = id;
    }
}
