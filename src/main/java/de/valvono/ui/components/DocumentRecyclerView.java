/*
 * Recycler view that saves its layout manager's state, such as scroll position, in a Bundle next
 * to the base state. On restore it holds the layout manager part as pending state. The next
 * setAdapter applies it once and then clears it.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import de.valvono.recyclerview.BaseRecyclerView;

public class DocumentRecyclerView extends BaseRecyclerView {

    /**
     * Pending layout manager state from the last restore; null once applied or when none was
     * saved.
     */
    private Parcelable layoutManagerState;

    public DocumentRecyclerView(Context context) {
        super(context);
        configure();
    }

    public DocumentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    public DocumentRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configure();
    }

    private void restoreLayoutManagerState() {
        // Both are needed. Without a layout manager the state stays pending for a later
        // setAdapter.
        if(layoutManagerState != null && getLayoutManager() != null) {
            getLayoutManager().onRestoreInstanceState(layoutManagerState);
            layoutManagerState = null;
        }
    }

    private void configure() {
        setVerticalScrollBarEnabled(true);
        setHasFixedSize(true);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only Bundles are unpacked; any other Parcelable goes to the base class unchanged.
        if(state instanceof Bundle) {
            final Bundle bundle = (Bundle)state;
            layoutManagerState = bundle.getParcelable("layout-manager-state");
            // The base class gets back exactly the state it saved under "super-state".
            state = bundle.getParcelable("super-state");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Base state is nested under its own key so restore can separate it from the layout
        // manager state.
        bundle.putParcelable("super-state", super.onSaveInstanceState());
        if(getLayoutManager() != null) {
            bundle.putParcelable("layout-manager-state", getLayoutManager().onSaveInstanceState());
        }
        return bundle;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        // Runs after the base setAdapter, so the pending state is applied once the adapter is in
        // place.
        restoreLayoutManagerState();
    }
}
