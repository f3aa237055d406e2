/*
 * PDF-page holder whose taps report the row's layout position through the listener's PDF-click
 * callback.
 */
package de.valvono.documentinfo.adapter;

import android.view.View;

public class PdfPageViewHolder extends DocumentPageViewHolder {
    public PdfPageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onClick(View v) {
        int position = getLayoutPosition();
        listener.onPdfItemClick(position);
    }
}
