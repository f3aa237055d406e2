/*
 * Collects a listener and a flash flag; build then creates a DSLiveScanProviderImpl and runs
 * initWithBuilder on it, which also makes that provider the shared callback target.
 */
package de.valvono.provider.liveScan;

public class LiveScanProviderBuilder {
    private LiveScanListener listener;
    /**
     * Defaults to 0, which initWithBuilder does not pass on.
     */
    private double focalLength;
    private boolean flashEnabled = false;

    public LiveScanProvider build() {
        final LiveScanProvider provider = new DSLiveScanProviderImpl();
        provider.initWithBuilder(this);
        return provider;
    }

    public LiveScanProviderBuilder setListener(LiveScanListener listener) {
        this.listener = listener;
        return this;
    }

    public LiveScanProviderBuilder setFlashEnabled(boolean flashEnabled) {
        this.flashEnabled = flashEnabled;
        return this;
    }

    /**
     * A null listener makes the new provider keep the previous provider's listener.
     */
    protected LiveScanListener getListener() {
        return listener;
    }

    protected double getFocalLength() {
        return focalLength;
    }

    protected boolean isFlashEnabled() {
        return flashEnabled;
    }
}
