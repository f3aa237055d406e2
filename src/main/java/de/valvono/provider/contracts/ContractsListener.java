/*
 * Download events that DSContractsProviderImpl relays through TaskRunner.runOnMainThread.
 */
package de.valvono.provider.contracts;

public interface ContractsListener {

    void onContractsDownloadStarted();

    void onContractsDownloadFinished();

    void onContractsDownloadFailed();
}
