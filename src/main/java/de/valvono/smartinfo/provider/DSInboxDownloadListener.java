package de.valvono.smartinfo.provider;

public interface DSInboxDownloadListener {

    /**
     * Method will be triggered when data (list of entries) has been downloaded
     *
     * @param status Enum value contains the download status from the server call.
     */
    void onDataDownloaded(DSInboxProvider.DownloadStatus status);

    /**
     * @param status Enum value contains the download status from the server call.
     */
    void onPdfDownloaded(DSInboxProvider.DownloadStatus status);
}
