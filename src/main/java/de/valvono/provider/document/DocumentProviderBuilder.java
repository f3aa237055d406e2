package de.valvono.provider.document;

/**
 * Collects options for a document provider; build always creates a new current instance.
 */
public class DocumentProviderBuilder {

    /**
     * Zero leaves the provider without an initial document, since only positive ids are applied.
     */
    private int documentId = 0;
    private DocumentListener listener;
    private boolean useDocumentIdFromSession = false;

    /**
     * Returns an instance of DocumentProvider created from the specified parameters of this builder.
     *
     * @return an DocumentProvider
     */
    public DocumentProvider build() {
        // Creating a provider replaces the static current instance, so earlier providers stop
        // getting callbacks.
        DSDocumentProviderImpl instance = new DSDocumentProviderImpl();
        instance.initWithBuilder(this);
        return instance;
    }

    /**
     * Sets an id to create a DocumentProvider for a specific document.
     *
     * @param documentId the id of the document.
     *
     * @return this builder used for chaining
     */
    public DocumentProviderBuilder setDocumentId(int documentId) {
        this.documentId = documentId;
        return this;
    }

    /**
     * Sets a custom listener of the DocumentProvider class.
     *
     * @param listener listener of the DocumentProvider
     *
     * @return this builder used for chaining
     */
    public DocumentProviderBuilder setListener(DocumentListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * If set to true, the document id set on this builder is not used to initialize the DocumentProvider.
     *
     * @param enabled whether the document id from the session is used
     * @return this builder used for chaining
     */
    public DocumentProviderBuilder setUseDocumentIdFromSession(boolean enabled) {
        // When true, initWithBuilder ignores the id set on this builder.
        this.useDocumentIdFromSession = enabled;
        return this;
    }

    protected int getDocumentId() {
        return documentId;
    }

    protected DocumentListener getListener() {
        return listener;
    }

    protected boolean isUseDocumentIdFromSession() {
        return useDocumentIdFromSession;
    }
}
