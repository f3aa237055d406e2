/*
 * Collects optional listeners. build then creates a new DSDocumentServerProviderImpl and runs
 * initWithBuilder, which makes that object the current static instance and merges in the previous
 * instance's listeners.
 */
package de.valvono.provider.document.server;

public class DocumentServerProviderBuilder {
    private DownloadListener downloadListener;
    private SyncListener syncListener;
    private UploadListener uploadListener;

    /**
     * Each call yields a new instance that replaces the one that was current before.
     */
    public DocumentServerProvider build() {
        DSDocumentServerProviderImpl documentServerProvider = new DSDocumentServerProviderImpl();
        return documentServerProvider.initWithBuilder(this);
    }

    public DocumentServerProviderBuilder setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        return this;
    }

    public DocumentServerProviderBuilder setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
        return this;
    }

    /**
     * These protected getters are read by initWithBuilder in the same package. Unset listeners
     * come back null and are skipped there.
     */
    protected DownloadListener getDownloadListener() {
        return downloadListener;
    }

    protected SyncListener getSyncListener() {
        return syncListener;
    }

    protected UploadListener getUploadListener() {
        return uploadListener;
    }
}
