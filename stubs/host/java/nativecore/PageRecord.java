// A stand-in for the native core's stored page: the data kept for one page id.
package nativecore;

/**
 * One page of a document. Image pages keep a JPEG of the page and one of its thumbnail, PDF pages
 * the file itself.
 */
final class PageRecord {

    static final int TYPE_IMAGE = 0;
    static final int TYPE_PDF = 1;

    final int id;
    final int documentId;
    final int fileType;
    /** The JPEG or PDF file. */
    final String file;
    /** The thumbnail JPEG; null for PDF pages. */
    final String thumbnail;

    PageRecord(int id, int documentId, int fileType, String file, String thumbnail) {
        this.id = id;
        this.documentId = documentId;
        this.fileType = fileType;
        this.file = file;
        this.thumbnail = thumbnail;
    }
}
