/*
 * Recycler view for document pages built on the shared base class. Each of its three constructors
 * calls configureView after the base constructor, and that method's body is empty, so the view
 * behaves as the base class does.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import de.valvono.recyclerview.BaseRecyclerView;

public class DocumentPagesRecyclerView extends BaseRecyclerView {

    public DocumentPagesRecyclerView(Context context) {
        super(context);
        configureView();
    }

    public DocumentPagesRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureView();
    }

    public DocumentPagesRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureView();
    }

    private void configureView() {
    }
}
