package de.valvono.smartinfo.provider;

/**
 * This class is providing a capability of creating a configuration to filter inbox entries per reference ID. When
 * executing build method an initialized DSInboxProvider will be returned with a proper configuration.
 */
public class DSInboxProviderBuilder {

    private int referenceId;
    private boolean referenceIdActive = false;
    private DSInboxDownloadListener downloadListener;

    /**
     * Build method to get an instance of a inbox provider
     */
    public DSInboxProvider build() {
        // Each build creates a new provider and makes it the singleton that receives download
        // callbacks.
        DSInboxProviderImpl dataProvider = new DSInboxProviderImpl();
        dataProvider.initWithBuilder(this);
        return dataProvider;
    }

    /**
     * @param referenceId ID which will represent a filter attribute and will be used to get only
     *                    the entries with this reference ID.
     * @return current builder
     */
    public DSInboxProviderBuilder setReferenceId(int referenceId) {
        this.referenceId = referenceId;
        // Any call enables filtering, including with 0, which is distinct from never calling it.
        referenceIdActive = true;
        return this;
    }

    /**
     * @param downloadListener the implemented and registered listener reporting the fetching of a data and a pdf file
     * @return current builder
     */
    public DSInboxProviderBuilder setDownloadListener(DSInboxDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        return this;
    }

    /**
     * @return a reference id, set by setReferenceId method
     */
    public int getReferenceId() {
        return referenceId;
    }

    /**
     * @return the download listener
     */
    protected DSInboxDownloadListener getDownloadListener() {
        return downloadListener;
    }

    /**
     * @return true if a filtered reference ID has been set. False if no filtering will occure
     */
    public boolean isReferenceIdActive() {
        return referenceIdActive;
    }

}
