/*
 * Base for a boolean setting whose storage is left to subclasses through saveValue and loadValue.
 * setValue writes the value and then notifies a listener, which defaults to a no-op. The cached
 * value is only stored here for subclasses to read, for instance as a default when nothing has
 * been saved.
 */
package de.valvono.ui.settings;

public abstract class BooleanPreference {

    private ValueListener mListener = new NoOpListener();

    static {
        new DisabledPreference();
    }

    private class NoOpListener implements ValueListener {

        @Override
        public void onValueChanged(boolean newValue) {

        }
    }

    public BooleanPreference setListener(ValueListener listener) {
        // setValue calls the listener without a null check, so pass a listener rather than null.
        mListener = listener;
        return this;
    }

    protected abstract void saveValue(boolean value);

    public boolean getValue() {
        return loadValue();
    }

    public BooleanPreference setValue(boolean value) {
        saveValue(value);
        mListener.onValueChanged(value);
        return this;
    }

    protected boolean getCachedValue() {
        return mCachedValue;
    }

    public BooleanPreference setCachedValue(boolean cachedValue) {
        mCachedValue = cachedValue;
        return this;
    }

    protected abstract boolean loadValue();

    private boolean mCachedValue = false;

    public interface ValueListener {
        void onValueChanged(boolean newValue);
    }

    private static class DisabledPreference extends BooleanPreference {

        @Override
        protected void saveValue(boolean value) {

        }

        @Override
        protected boolean loadValue() {
            return false;
        }
    }
}
