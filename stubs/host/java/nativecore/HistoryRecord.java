// A stand-in for the native core's document history entry: one status a document reached.
package nativecore;

/**
 * A status of a document with the time it was reached, in seconds since the epoch; 0 for a step
 * of the process that is still ahead.
 */
final class HistoryRecord {

    final int documentId;
    final int status;
    final long dateCreated;
    long dateLastUpdated;

    HistoryRecord(int documentId, int status, long dateCreated) {
        this.documentId = documentId;
        this.status = status;
        this.dateCreated = dateCreated;
    }
}
