package app.license;

/**
 * Feature switch; currently always disabled.
 */
public class FeatureFlags {

	/**
	 * Callers get false on every call, so any code behind this switch never runs.
	 */
	static public boolean isEnabled() {
		return false;
	}
}
