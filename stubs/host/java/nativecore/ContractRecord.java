// A stand-in for the native core's stored contract: the data behind a DSContract.
package nativecore;

/**
 * A contract of the store, or one the app built and has not imported yet (id 0 until then).
 */
final class ContractRecord {

    /**
     * Where the last download of the contracts stands.
     */
    enum Fetch {
        NONE, RUNNING, DONE, OFFLINE, FAILED
    }

    long id;
    String name;
    String ipnr;
    String type;
    String subtitle = "";
}
