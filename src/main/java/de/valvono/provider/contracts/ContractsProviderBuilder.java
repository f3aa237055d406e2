package de.valvono.provider.contracts;

/**
 * Collects options for a contracts provider; build always creates a new instance that becomes the
 * current one.
 */
public class ContractsProviderBuilder {

    private ContractsListener listener = null;

    /**
     * Returns an instance of ContractsProvider created from the specified parameters of this builder.
     *
     * @return an ContractsProvider
     */
    public ContractsProvider build() {
        // Creating a provider replaces the static current instance, so earlier providers stop
        // getting callbacks.
        ContractsProvider instance = new DSContractsProviderImpl();
        instance.initWithBuilder(this);
        return instance;
    }

    /**
     * Sets a custom listener of the ContractsProvider class.
     *
     * @param listener listener of the ContractsProvider
     *
     * @return this builder used for chaining
     */
    public ContractsProviderBuilder setListener(ContractsListener listener) {
        this.listener = listener;
        return this;
    }

    protected ContractsListener getListener() {
        return listener;
    }
}
