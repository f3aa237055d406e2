/*
 * Adapts the provider's inbox entries to rows of a RecyclerView, asking the provider for its list
 * on every count, range check and bind instead of holding a lasting copy. Binding fills a recycled
 * holder with subject, info text, date and category, then styles it by read state. A tap marks
 * that entry read and saves it through the provider, makes it the selected entry, and then asks
 * ScanController to show the detail view. The `entries` field is shared between binding and the
 * tap listeners, so a tap reads from the list fetched at the latest bind.
 */
package de.valvono.inbox.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorResources;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import de.valvono.appstate.ScanController;
import de.valvono.smartinfo.domain.DSInboxEntry;
import de.valvono.smartinfo.provider.DSInboxProvider;
import de.valvono.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that can display a {@link DSInboxEntry} and makes a call to the
 * specified {@link  DSInboxProvider}
 */
public class InboxEntryAdapter extends RecyclerView.Adapter<InboxEntryAdapter.InboxEntryViewHolder> {

    /**
     * Holds the list as fetched at the most recent bind; tap listeners index into it rather than
     * fetching again.
     */
    private ArrayList<DSInboxEntry> entries;
    private DSInboxProvider inboxProvider;

    /**
     * Creates the adapter backed by the given inbox provider.
     */
    public InboxEntryAdapter(DSInboxProvider inboxProvider) {
        this.inboxProvider = inboxProvider;
    }

    private boolean hasEntryAt(int i) {

        // The list is fetched anew here, so the bound is the provider's current size, not the size
        // cached in `entries`.
        ArrayList<DSInboxEntry> inboxEntries = inboxProvider.getAllInboxEntries();
        // A negative index, such as NO_POSITION while an update is pending, is rejected too.
        return i >= 0 && i < inboxEntries.size();
    }

    @Override
    public InboxEntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.smartinfo_fragment_inbox_entry, parent, false);
        return new InboxEntryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final InboxEntryViewHolder holder, int position) {
        entries = inboxProvider.getAllInboxEntries();

        // A position outside the list leaves the holder showing whatever it was last bound with.
        if (hasEntryAt(position)) {

            DSInboxEntry entry = entries.get(position);
            holder.entry = entry;

            holder.subjectView.setText(entry.getSubject());
            holder.infoTextView.setText(entry.getInfoText());
            holder.timestampView.setText(entry.getDateAsString());

            /* Indicator for read/ unread documents. */
            DSInboxEntry.ReadState state = entry.readState();
            // Only UNREAD and READ restyle the row; a state matching neither case keeps the colors
            // and typefaces from the holder's previous bind.
            switch (state) {
                case UNREAD:
                    holder.cellLayout.setBackgroundColor(ResourceUtils.getColorValue(ColorResources.image_cell_background__state_unread));
                    holder.contentLayout.setBackgroundColor(ResourceUtils.getColorValue(ColorResources.image_cell_content_background__state_unread));

                    // Both typefaces are set in each case because holders are recycled; a bold
                    // subject left from an unread row would otherwise carry over to a read one.
                    holder.subjectView.setTypeface(null, Typeface.BOLD);
                    holder.infoTextView.setTypeface(null, Typeface.NORMAL);
                    break;
                case READ:
                    holder.cellLayout.setBackgroundColor(ResourceUtils.getColorValue(ColorResources.image_cell_background__state_read));
                    holder.contentLayout.setBackgroundColor(ResourceUtils.getColorValue(ColorResources.image_cell_content_background__state_read));

                    holder.subjectView.setTypeface(null, Typeface.NORMAL);
                    holder.infoTextView.setTypeface(null, Typeface.NORMAL);
                    break;
            }
            DSInboxEntry.InboxCategory category = entry.getCategoryEnum();
            holder.categoryTextView.setText(entry.getCategoryStringForEnumValue(category));
            holder.categoryIconView.setImageResource(entry.getIconResourceIdForEnum(category));

            // The listener is replaced on each bind and reads holder.getAdapterPosition() at tap
            // time instead of capturing `position`, so it follows the row if items move after
            // binding.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is checked against the provider's current list, while the entry
                    // itself is read from the list saved at the last bind.
                    if (hasEntryAt(holder.getAdapterPosition())) {

                        // 1. Mark the selected entry as read.
                        DSInboxEntry entry = entries.get(holder.getAdapterPosition());
                        entry.setReadState(DSInboxEntry.ReadState.READ.getValue());
                        inboxProvider.saveInboxEntry(entry);

                        // 2. Show detail fragment.
                        inboxProvider.setCurrentlySelectedInboxEntryWithEntry(entry);
                        ScanController.getInstance().showInboxDetail();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;

        ArrayList<DSInboxEntry> inboxEntries = inboxProvider.getAllInboxEntries();

        // A null or empty list both give 0, so the RecyclerView shows no rows; with three entries
        // the count is 3.
        if (inboxEntries != null && inboxEntries.size() > 0) {
            count = inboxEntries.size();
        }
        return count;
    }

    /**
     * Holds the views of a single inbox entry row.
     */
    class InboxEntryViewHolder extends RecyclerView.ViewHolder {

        final View rootView;
        final TextView subjectView;
        final TextView infoTextView;
        final TextView timestampView;
        final LinearLayout cellLayout;
        final RelativeLayout contentLayout;
        final TextView categoryTextView;
        final ImageView categoryIconView;

        DSInboxEntry entry;

        InboxEntryViewHolder(View view) {
            super(view);
            rootView = view;

            subjectView = view.findViewById(ViewIds.subject);
            infoTextView = view.findViewById(ViewIds.info_text);
            timestampView = view.findViewById(ViewIds.timestamp);
            cellLayout = view.findViewById(ViewIds.inbox_cell);
            contentLayout = view.findViewById(ViewIds.inbox_cell_content);
            ImageView unreadIndicatorView = view.findViewById(ViewIds.unread_indicator);
            categoryTextView = view.findViewById(ViewIds.category_text);
            categoryIconView = view.findViewById(ViewIds.category_icon);
        }

        @Override
        public String toString() {
            // Adds the row's current info text in quotes to the default description.
            return super.toString() + " '" + infoTextView.getText() + "'";
        }
    }
}
