// A stand-in for the native core's cached inbox entry: the data behind a DSInboxEntry.
package nativecore;

/**
 * A message from the server as the core keeps it. The read state is the user's; the PDF file is
 * there once it was downloaded.
 */
final class InboxRecord {

    final int ident;
    String subject;
    String infoText;
    String category;
    String type;
    String content;
    /** Seconds since the epoch. */
    long date;
    /** 0 unread, 1 read. */
    int readState;
    /** The server id of the document the message is about, null for none. */
    String referenceGlobalId;
    byte[] pdf;

    InboxRecord(int ident) {
        this.ident = ident;
    }
}
