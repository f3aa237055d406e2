package de.valvono.inbox;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import de.valvono.DSConfigurationUtils;
import de.valvono.base.BaseFragment;
import de.valvono.inbox.adapter.InboxEntryAdapter;
import de.valvono.smartinfo.domain.DSInboxEntry;
import de.valvono.smartinfo.provider.DSInboxDownloadListener;
import de.valvono.smartinfo.provider.DSInboxProvider;
import de.valvono.smartinfo.provider.DSInboxProviderBuilder;
import de.valvono.ui.DocumentPagerFragment;
import de.valvono.ui.TabTitle;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;

import java.util.ArrayList;

/**
 * A {@link BaseFragment} representing a list of Items.
 * <p/>
 */
public class InboxFragment extends BaseFragment
        implements DSInboxDownloadListener {

    private DSInboxProvider inboxProvider;

    // Column count for arrangement of cells.
    private int columnCount = 1;

    /**
     * Only applied when the provider is built, so setting it after onCreateView has no effect
     * until the view is recreated.
     */
    private int initialPosition = 0;
    private boolean hasInitialPosition = false;

    /**
     * Whether back navigation should lead to my documents; also suppresses the toolbar title update.
     */
    private boolean shouldShowMyDocuments = false;

    /* Used for the tab header. */
    private TabTitle tabTitle = new TabTitle() {
        @Override
        public CharSequence getTitle() {
            return ResourceUtils.getString(StringResources.title_inbox_for_document).toUpperCase();
        }
    };

    private SwipeRefreshLayout swipeRefreshLayout;
    private View emptyView;
    private int scrollOffset;
    private RecyclerView recyclerView;

    /**
     * Sets the toolbar title unless my documents are shown.
     */
    private void updateTitle() {
        if (!shouldShowMyDocuments) {
            ToolbarStyler.getInstance().setTitleText(ResourceUtils.getString(StringResources.title_inbox_for_document));
        }
    }


    /**
     * Fetches the users' inbox.
     */
    private void fetchInbox() {
        inboxProvider.fetchDataFromServer();
        // Swipe refresh is enabled only while the list is at its top, matching the scroll
        // listener's rule.
        if (!isScrolledDown()) {
            swipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * initializes the {@link androidx.swiperefreshlayout.widget.SwipeRefreshLayout}
     * and when pulling down, the current inbox is fetched again.
     */
    private void setupSwipeRefresh() {
        /* Setting the trigger distance and colors. */
        swipeRefreshLayout.setDistanceToTriggerSync(300);
        swipeRefreshLayout.setColorSchemeColors(DSConfigurationUtils.mainColor());

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                inboxProvider.fetchDataFromServer();
            }
        });
    }


    /**
     * Am i empty?
     * If I have some documents, don't show the empty view.
     */
    private void updateEmptyView() {
        // Refreshing is stopped here because every finished download, failed or not, ends in this
        // method.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        boolean hasDocuments = recyclerView.getAdapter().getItemCount() > 0;
        if (hasDocuments) {
            emptyView.setVisibility(View.GONE);
            recyclerView.getAdapter().notifyDataSetChanged();
        } else {
            emptyView.setVisibility(View.VISIBLE);
            // Rows left from before the list emptied are cleared as well.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Whether the list is scrolled away from its top.
     */
    private boolean isScrolledDown() {
        return scrollOffset > 0;
    }

    /**
     * Sets the initial position handed to the inbox provider when the view is created.
     */
    public void setInitialPosition(final int position) {
        initialPosition = position;
        hasInitialPosition = true;
    }

    @Override
    public void onDataDownloaded(DSInboxProvider.DownloadStatus status) {
        // After I downloaded my documents, I should refresh/ update the views so that they are updated.

        if (status == DSInboxProvider.DownloadStatus.DID_DOWNLOADED_DATA_WITH_SUCCESS
                || status == DSInboxProvider.DownloadStatus.DID_DOWNLOAD_DATA_WITH_ERROR_OFFLINE_CONNECTION
                || status == DSInboxProvider.DownloadStatus.DID_DOWNLOAD_DATA_WITH_ERROR) {
            updateEmptyView();
        }
    }

    /**
     * Sets whether back navigation should lead to my documents.
     *
     * @param shouldShowMyDocuments True = shows documents. False doesnt show documents.
     */
    public void setShouldShowMyDocuments(boolean shouldShowMyDocuments) {
        this.shouldShowMyDocuments = shouldShowMyDocuments;
    }

    @Override
    public void onPdfDownloaded(DSInboxProvider.DownloadStatus status) {
    }

    @Override
    public TabTitle getTabTitle() {
        return tabTitle;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        if (getArguments() != null) {
            // A missing key yields 0, which the layout choice below treats as a single column.
            columnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A new provider is built on each view creation, with this fragment as its download
        // listener.
        DSInboxProviderBuilder builder = new DSInboxProviderBuilder();
        if (hasInitialPosition) {
            builder.setReferenceId(initialPosition);
        }
        builder.setDownloadListener(this);
        inboxProvider = builder.build();

        View view = inflater.inflate(LayoutIds.smartinfo_fragment_inbox_entry_list, container, false);

        /* Look up the views. */
        recyclerView = view.findViewById(ViewIds.list);
        swipeRefreshLayout = view.findViewById(ViewIds.swipe_refresh);
        emptyView = view.findViewById(ViewIds.noEntriesFoundLayout);

        Context context = view.getContext();
        // Counts of 0 or 1 get a plain list; larger counts a grid.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
        }
        recyclerView.setAdapter(new InboxEntryAdapter(inboxProvider));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Not needed at the moment...
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The offset is summed from scroll deltas, so it is relative to where the list
                // started and resets only when the fragment is recreated.
                scrollOffset += dy; // How much the list has been scrolled.

                // Cancel initializing swipeToRefresh, as it collides with the scrolling of the list.
                if (scrollOffset > 0) {
                    swipeRefreshLayout.setEnabled(false);
                } else {
                    swipeRefreshLayout.setEnabled(true);
                }
            }
        });
        setupSwipeRefresh();

        return view;
    }

    // Delegates the system back button to the parent fragment.
    @Override
    public void onHardwareBackPressed() {
        ((DocumentPagerFragment) getParentFragment()).saveDocument();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen marks every entry read, not only the ones that were opened.
        ArrayList<DSInboxEntry> entries = inboxProvider.getAllInboxEntries();
        for (DSInboxEntry entry : entries) {
            entry.setReadState(DSInboxEntry.ReadState.READ.getValue()); // Mark all entries as read.
            inboxProvider.saveInboxEntry(entry);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
        // Each resume triggers a fresh server fetch, after the title is set.
        fetchInbox();
    }

    @Override
    public boolean shouldShowMyDocumentsOnBackPressed() {
        return shouldShowMyDocuments;
    }
}
