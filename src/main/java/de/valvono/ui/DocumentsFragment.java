/*
 * Shows the user's documents as an adaptive grid with an optional add tile first, pull-to-refresh,
 * and a start tutorial overlay that can cover the list. onCreate builds the providers and a first
 * adapter. onCreateView binds and configures the views, the tutorial and the layout manager.
 * onResume registers for uploads, refreshes document statuses, then builds a new adapter and
 * attaches it. onPause unregisters and drops the adapter. Taps on cells come back through the
 * adapter listener methods, which create, open, send or delete documents. Upload and download
 * callbacks from the server provider rebuild the list from documentProvider and show the matching
 * alert.
 */
package de.valvono.ui;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import de.valvono.AppContextUtils;
import de.valvono.DSConfigurationUtils;
import de.valvono.adapter.documents.DocumentAdapter;
import de.valvono.adapter.documents.DocumentAdapterListener;
import de.valvono.adapter.documents.DocumentItem;
import de.valvono.adapter.documents.DocumentType;
import de.valvono.appstate.AppState;
import de.valvono.appstate.ScanController;
import de.valvono.domain.DSDocument;
import de.valvono.base.BaseFragment;
import de.valvono.internal.services.DSManagerIntern;
import de.valvono.provider.contracts.ContractsProvider;
import de.valvono.provider.contracts.ContractsProviderBuilder;
import de.valvono.provider.document.DSDocumentProviderImpl;
import de.valvono.provider.document.DocumentProvider;
import de.valvono.provider.document.DocumentProviderBuilder;
import de.valvono.provider.document.server.DocumentServerProvider;
import de.valvono.provider.document.server.DocumentServerProviderBuilder;
import de.valvono.provider.document.server.DownloadListener;
import de.valvono.provider.document.server.UploadListener;
import de.valvono.provider.tutorial.DSTutorialProvider;
import de.valvono.ui.components.DocumentRecyclerView;
import de.valvono.ui.webview.UrlListener;
import de.valvono.ui.webview.WebViewPagerAdapter;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ImageUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;
import de.valvono.utils.TutorialSettings;

import app.resources.DimenResources;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own adapter listener, download and upload listener and tutorial URL
 * listener, so every one of these callbacks lands on this instance.
 */
public class DocumentsFragment extends BaseFragment implements DocumentAdapterListener, DownloadListener, UploadListener, UrlListener {

    protected DocumentProvider documentProvider;
    protected DocumentServerProvider serverProvider;
    /**
     * Null from onPause until the next onResume; reloadDocumentList checks for null, so callbacks
     * that arrive in that window do not touch the list.
     */
    protected DocumentAdapter adapter;
    private ContractsProvider contractProvider;
    /**
     * state of the scroll position inside the swipe refresh layout
     */
    private int scrollOffset;
    /**
     * Created in onCreateView and replaced after each configuration change; setupRecyclerView
     * attaches the adapter only when this is non-null.
     */
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;
    private DocumentRecyclerView recyclerView;
    private LinearLayout tutorialHolder;
    private ViewPager viewPager;
    /**
     * Reference to the view populated during onCreateView.
     */
    private View rootView;
    private WebViewPagerAdapter tutorialAdapter;

    public int tutorialPosition;
    /**
     * Stays true until the first onCreateView finishes, and shouldShowTutorial requires it, so one
     * fragment instance can show the start tutorial only at its first view creation.
     */
    private boolean startTutorialPending = true;

    /**
     * Setup the document provider with a proper image thumbnail size.
     */
    private void configureThumbnailSize() {
        double defaultThumbnailHeight = ResourceUtils.getDimensionPixels(DimenResources.document_cell_image_height);
        // Width is three quarters of the height, so thumbnails keep a 3:4 portrait shape.
        double defaultThumbnailWidth = (defaultThumbnailHeight * 3d) / 4d;

        double shrinkToFitFactorWidth = ImageUtils.divide(512, defaultThumbnailHeight);
        double shrinkToFitFactorHeight = ImageUtils.divide(512, defaultThumbnailWidth);

        // The smaller of the two factors is chosen, so the dimension that needs the most shrinking
        // sets the scale for both.
        double shrinkToFitFactor = shrinkToFitFactorWidth < shrinkToFitFactorHeight ?
                shrinkToFitFactorWidth :
                shrinkToFitFactorHeight;

        // Only a factor below 1 changes the size, so thumbnails are never enlarged. Both sides use
        // the same factor, which keeps the 3:4 ratio: with a 800 px height the width is 600, and a
        // factor of 0.64 gives 512 x 384.
        if (shrinkToFitFactor < 1) {
            defaultThumbnailHeight = defaultThumbnailHeight * shrinkToFitFactor;
            defaultThumbnailWidth = defaultThumbnailWidth * shrinkToFitFactor;
        }

        documentProvider.setThumbnailSize((float) defaultThumbnailWidth, (float) defaultThumbnailHeight);
    }

    /**
     * Add a scroll listener to the recycler view to also handle the state of the swipe refresh
     * widget.
     */
    private void attachScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // scrollOffset adds up the vertical deltas, so it goes back to 0 only after the
                // list has been scrolled back to its starting position.
                scrollOffset += dy;
                // Pull-to-refresh is enabled only while the offset is 0 or below, so a downward
                // pull in the middle of the list scrolls instead of refreshing.
                swipeRefresh.setEnabled(!isScrolled());
            }
        });
    }

    /**
     * Set the view background color according to the DSConfiguration.
     */
    private void applyBackgroundColor() {
        rootView.setBackgroundColor(DSConfigurationUtils.commonViewBackgroundColor());
    }

    private void setupSwipeRefresh() {
        // The distance is in pixels; the user must pull this far before a refresh starts.
        swipeRefresh.setDistanceToTriggerSync(300);
        swipeRefresh.setColorSchemeColors(DSConfigurationUtils.mainColor());
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshes local statuses and asks the server for the status list. The spinner
                // stops only when onDocumentStatusListDownloaded, or a common or offline download
                // error, calls stopRefreshing.
                documentProvider.refreshAndValidateDocumentsStatus();
                serverProvider.doFetchDocumentsStatusList();
            }
        });
    }

    private void createNewDocument() {
        // Discards any document creation still in progress before creating a new one, and the new
        // document becomes the current one.
        documentProvider.cancelCurrentDocumentCreation();
        DSDocument newDocument = documentProvider.createDocument();
        documentProvider.setCurrentDocumentId(newDocument.getId());
    }

    /**
     * Fetch the tutorial adapter and setup everything to properly display the tutorial.
     */
    private void setupTutorialPager() {
        // The fragment is passed in, and it implements UrlListener; handleUrl is where tutorial
        // page links can move the pager or close the tutorial.
        tutorialAdapter = new DSTutorialProvider().getStartTutorialAdapter(this);
        viewPager.setAdapter(tutorialAdapter);
        // avoid recreation of pages on tutorial swipes
        viewPager.setOffscreenPageLimit(5);

        // configure and enable the page indicator
        CirclePageIndicator pageIndicator = rootView.findViewById(ViewIds.web_view_pager_indicator);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setCentered(true);
        pageIndicator.setRadius(13.0f);
        pageIndicator.setSnap(true);
        pageIndicator.setFillColor(DSConfigurationUtils.tutorialPageIndicatorCurrentPageColor());
        pageIndicator.setStrokeColor(DSConfigurationUtils.tutorialPageIndicatorCurrentPageColor());
        pageIndicator.setPageColor(DSConfigurationUtils.tutorialPageIndicatorInactivePageColor());

        // set transparent background to indicator container
        View indicatorContainer = rootView.findViewById(ViewIds.page_indicator_container);
        indicatorContainer.setBackgroundColor(Color.TRANSPARENT);

        // With one page there is nothing to page through, so the whole indicator container is
        // removed from the layout.
        if (tutorialAdapter.getCount() == 1) {
            // there is only one tutorial page -> no indicator required
            indicatorContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after a status download or a download error; it stops the spinner only when one is
     * showing, and always rebuilds the list so the new statuses appear.
     */
    private void stopRefreshing() {
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        reloadDocumentList();
    }

    private void bindViews() {
        swipeRefresh = rootView.findViewById(ViewIds.swipe_refresh);
        recyclerView = rootView.findViewById(ViewIds.documents_recycler_view);
        tutorialHolder = rootView.findViewById(ViewIds.tutorial_holder);
        viewPager = rootView.findViewById(ViewIds.web_view_pager);
    }

    /**
     * Undoes what updateTutorialVisibility does when it shows the tutorial: leaves fullscreen,
     * hides the holder and clears the window fullscreen flag, then calls the subclass hook.
     */
    private void hideTutorial() {
        AppState.getInstance().getHostActivity().exitFullscreen();
        tutorialHolder.setVisibility(View.GONE);
        AppState.getInstance().getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        onTutorialHidden();
    }

    private boolean isScrolled() {
        return scrollOffset > 0;
    }

    /**
     * After a new document is created, the user goes either to the contract list or straight to
     * image scanning, as contractProvider decides.
     */
    private void navigateAfterCreate() {
        if (contractProvider.shouldNavigateToContractList()) {
            ScanController.getInstance().showContractsListed();
        } else {
            ScanController.getInstance().startImageScan();
        }
    }

    private void reloadDocumentList() {
        if (adapter != null) {
            // The item list is always rebuilt from documentProvider rather than patched in place,
            // so deletions and status changes all show up.
            List<DocumentItem> documents = buildDocumentItems();
            adapter.setDocuments(documents);
        }
    }

    /**
     * Setup all available providers
     */
    private void initServices() {
        // The listeners are set on the builder before build, so the server provider reports
        // downloads and uploads back to this fragment.
        DocumentServerProviderBuilder serverProviderBuilder = new DocumentServerProviderBuilder();
        serverProviderBuilder.setDownloadListener(this);
        serverProviderBuilder.setUploadListener(this);
        this.serverProvider = serverProviderBuilder.build();
        this.documentProvider = new DocumentProviderBuilder().build();
        this.contractProvider = new ContractsProviderBuilder().build();
    }

    private void updateTitle() {
        ToolbarStyler.getInstance().setTitleText(ResourceUtils.getString(StringResources.title_my_documents));
    }

    private void updateGridLayoutManager() {
        // Called after a configuration change. The new layout manager starts at the top of the
        // list, so scrollOffset is reset to keep pull-to-refresh in step with the list.
        layoutManager = new AdaptiveGridLayoutManager(AppContextUtils.getAppContext(), 360);
        recyclerView.setLayoutManager(layoutManager);
        scrollOffset = 0;
    }

    private void setupRecyclerView() {
        if (layoutManager != null) {
            // Progress indicators are hidden while the layout manager is swapped, then shown again
            // before the adapter is attached.
            adapter.hideProgressIndicators();
            recyclerView.setLayoutManager(layoutManager);
            adapter.showProgressIndicators();
            recyclerView.setAdapter(adapter);
        } else {
            LOG.warn("layoutManager is null");
        }

        // allow pull-to-refresh while the list is scrolled to the top
        if (!isScrolled()) {
            swipeRefresh.setEnabled(true);
        }
        // Keeps up to 20 off-screen cells bound, so scrolling back to them does not bind them
        // again.
        recyclerView.setItemViewCacheSize(20);
    }

    private void registerAndRefresh() {
        // Pairs with unRegisterUploadListener in onPause, so upload callbacks reach this fragment
        // only while it is resumed.
        serverProvider.registerUploadListener(this);

        serverProvider.viewAppeared();
        documentProvider.viewAppeared();
        // Any document creation left unfinished when the user returns to this list is discarded.
        documentProvider.cancelCurrentDocumentCreation();
        documentProvider.refreshAndValidateDocumentsStatus();
    }

    private void updateTutorialVisibility() {
        if (shouldShowTutorial()) {
            AppState.getInstance().getHostActivity().enterFullscreen();
            tutorialHolder.setVisibility(View.VISIBLE);

            // onTutorialHidden runs in both branches, here directly and through hideTutorial
            // otherwise, which matches its doc: it runs after the tutorial is shown or hidden.
            onTutorialHidden();
        } else {
            hideTutorial();
        }
    }

    private void onUploadFailed(int documentId) {
        LOG.error("could not upload document, document id = " + documentId);
        reloadDocumentList();

        // The checks run in order: a blocked upload first, then a too-large one, and any other
        // common failure is shown as an offline error.
        if (DSDocumentProviderImpl.isDocumentUploadBlockedForDocument(documentId)) {
            ScanController.getInstance().showUploadBlockedAlert();
        } else if (DSDocumentProviderImpl.isDocumentUploadTooLargeForDocument(documentId)) {
            ScanController.getInstance().showUploadTooLargeAlert();
        } else {
            ScanController.getInstance().showUploadOfflineError();
        }

    }

    private void confirmSendDocument(final int position, final DSDocument document) {

        String title = ResourceUtils.getString(StringResources.document_alert_send_title);
        // The message is three separate strings joined together: pages, category and remark.
        String message = ResourceUtils.getString(StringResources.document_page_alert_send_message_pages) + ResourceUtils.getString(StringResources.document_page_alert_send_message_category) + ResourceUtils.getString(StringResources.document_page_alert_send_message_remark);
        String cancel = ResourceUtils.getString(StringResources.common_cancel);
        String positive = ResourceUtils.getString(StringResources.action_send_document);
        DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // do nothing -> the send alert will be hidden automatically
            }
        };
        DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The upload starts only when the user confirms; cancel just closes the dialog.
                uploadToBackend(position, document);
            }
        };

        // When contract selection is enabled, a document with a negative contract id has no
        // category yet, so the user gets the category-missing alert instead of the send
        // confirmation, and nothing is uploaded.
        if (document.getContractId() < 0 && DSConfigurationUtils.isContractSelectionEnabled()) {
            ScanController.getInstance().showCategoryMissingAlert();
        } else {
            DialogUtils.showDialog(title, message, null, null, cancel, negativeClick, positive, positiveClick);
        }
    }

    private void confirmDeleteDocument(final DSDocument document) {

        String title = ResourceUtils.getString(StringResources.document_alert_delete_title);
        String message = ResourceUtils.getString(StringResources.document_alert_single_delete_message);
        String cancel = ResourceUtils.getString(StringResources.action_cancel);
        String positive = ResourceUtils.getString(StringResources.action_ok);
        DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // do nothing -> the delete alert will be hidden automatically
            }
        };
        DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Delete happens only after confirmation and is followed by a full list rebuild,
                // so the cell disappears.
                documentProvider.deleteDocument(document);
                reloadDocumentList();
            }
        };
        DialogUtils.showDialog(title, message, null, null, cancel, negativeClick, positive, positiveClick);
    }

    private void uploadToBackend(int position, DSDocument document) {

        serverProvider.doUploadDocumentWithUploadType(
                document,
                DocumentServerProvider.UploadType.DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_BACKEND
        );

        // Re-binds the cell at the tapped position once the upload has been requested, so it can
        // reflect the new state; each item holds a reference to serverProvider.
        adapter.notifyItemChanged(position);
    }

    private void onCellularUploadBlocked(int documentId) {
        LOG.error("could not upload document, because cellular connection, document id = " + documentId);
        reloadDocumentList();
        ScanController.getInstance().showUploadCellularError();
    }

    private void onOfflineUploadFailed(int documentId) {
        LOG.error("could not upload document, because device is offline, document id = " + documentId);
        reloadDocumentList();
        ScanController.getInstance().showUploadOfflineAlert();
    }

    private void onAlreadySubmitted(int documentId) {
        LOG.error("could not upload document, because document was already submitted, document id = " + documentId);
        reloadDocumentList();
        ScanController.getInstance().showUploadConflictAlert();
    }

    private void onUploadSucceeded(int documentId) {
        LOG.info("document upload was successful, document id = " + documentId);
        reloadDocumentList();
        // After a successful upload the server status list is fetched again; its arrival calls
        // stopRefreshing, which rebuilds the list once more.
        serverProvider.doFetchDocumentsStatusList();
    }

    protected boolean isTutorialVisible() {
        return tutorialHolder != null && tutorialHolder.getVisibility() == View.VISIBLE;
    }

    /**
     * This is just a small API sugar to configure the tutorial which may be displayed, depending
     * on the current configuration.
     *
     * @return true if the tutorial should be displayed, false otherwise.
     */
    protected boolean shouldShowTutorial() {
        // The tutorial is shown only when all four hold: enabled in the configuration, the user
        // toggle is on, the tutorial settings allow it, and this instance has not created its view
        // yet.
        return DSConfigurationUtils.isStartTutorialEnabled() &&
                TutorialSettings.startTutorialToggle.getValue() &&
                TutorialSettings.shouldShowStartTutorial() &&
                startTutorialPending;
    }

    /**
     * Callback, invoked after the tutorial got shown or hidden. Subclasses may override it to
     * perform tutorial specific operations.
     */
    protected void onTutorialHidden() {
        // Do nothing by default.
    }

    @Override
    public void onAddDocumentClicked() {

        createNewDocument();
        navigateAfterCreate();
    }

    @Override
    public void onSendDocumentRequested(int position, DocumentItem documentItem) {

        int documentId = documentItem.getDocumentId();
        // The document looked up by the item's id is passed on without a null check.
        DSDocument document = documentProvider.documentWithId(documentId);
        confirmSendDocument(position, document);
    }

    @Override
    public void onDownloadError(DownloadListener.DownloadError error) {
        // Only common and offline download errors stop the spinner and reload the list; any other
        // error leaves the refresh indicator running.
        if (error.equals(DownloadListener.DownloadError.DOCUMENT_PROVIDER_DOWNLOAD_ERROR_COMMON) ||
                error.equals(DownloadListener.DownloadError.DOCUMENT_PROVIDER_DOWNLOAD_ERROR_OFFLINE)) {
            stopRefreshing();
        }
    }

    @Override
    public boolean handleUrl(String url) {
        // hide the start tutorial permanently, if requested
        if (url.startsWith("sc://tutorial-start-hide") && url.contains("?hideforever=1")) {
            TutorialSettings.startTutorialTimestamp.markNow();
            TutorialSettings.startTutorialToggle.setValue(false);
        }
        // let the tutorial pager adapter move the pager to the next page
        if (url.startsWith("sc://tutorial-nextpage")) {
            if (tutorialAdapter != null && viewPager != null) {
                tutorialAdapter.showNextPage(viewPager);
            }
        }
        // close the tutorial, if we did not show the next page of the pager
        if (!url.startsWith("sc://tutorial-nextpage")) {
            hideTutorial();
        }
        return true;
    }

    @Override
    public void onDeleteDocumentRequested(DocumentItem documentItem) {
        int documentId = documentItem.getDocumentId();
        DSDocument document = documentProvider.documentWithId(documentId);
        confirmDeleteDocument(document);
    }

    @Override
    public void onDocumentClicked(DocumentItem documentItem) {

        int documentId = documentItem.getDocumentId();
        DSDocument document = documentProvider.documentWithId(documentId);
        // Only editable documents become current and open; taps on any other document do nothing.
        if (document.isEditable()) {
            documentProvider.setCurrentDocumentId(documentId);
            ScanController.getInstance().showDocumentSelected();
        }
    }

    @Override
    public void documentProviderDidStartUploadDocument(int documentId) {

    }

    @Override
    public void documentProviderDidUploadDocumentSuccessfully(int documentId) {
        onUploadSucceeded(documentId);
    }

    @Override
    public void documentProviderDidUploadDocumentWithIdAndError(int documentId, UploadError error) {
        // Each known upload error has its own handler that logs, rebuilds the list and shows an
        // alert; an error value with no case here is ignored.
        switch (error) {
            case DOCUMENT_PROVIDER_UPLOAD_ERROR_COMMON:
                onUploadFailed(documentId);
                break;
            case DOCUMENT_PROVIDER_UPLOAD_ERROR_CELLULAR:
                onCellularUploadBlocked(documentId);
                break;
            case DOCUMENT_PROVIDER_UPLOAD_ERROR_OFFLINE:
                onOfflineUploadFailed(documentId);
                break;
            case DOCUMENT_PROVIDER_UPLOAD_ERROR_CONFLICT:
                onAlreadySubmitted(documentId);
                break;
        }
    }

    @Override
    public void documentProviderDidUploadPageWithId(int documentId, int pageId, int pageIndex, int pageCount) {
        // ignore this callback
    }

    @Override
    public void onDocumentStatusListDownloaded() {
        stopRefreshing();
    }

    @Override
    public boolean isAllowedToGoBack() {
        // Tells BaseFragment that back navigation is not allowed from this screen.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout manager is rebuilt 5 ms later on the main thread instead of inside this
        // callback.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateGridLayoutManager();
            }
        }, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Providers must exist before setupAdapter, because buildDocumentItems reads both
        // documentProvider and serverProvider.
        initServices();
        setupAdapter();

        documentProvider.viewLoaded();
        serverProvider.viewLoaded();

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(LayoutIds.ds_fragment_my_documents, container, false);

        bindViews();
        applyBackgroundColor();
        setupSwipeRefresh();
        attachScrollListener();
        configureThumbnailSize();
        // The pager must have its adapter before updateTutorialVisibility decides whether to show
        // the holder.
        setupTutorialPager();
        updateTutorialVisibility();

        // Only created here; setupRecyclerView in onResume attaches it to the recycler view along
        // with the adapter.
        layoutManager = new AdaptiveGridLayoutManager(AppContextUtils.getAppContext(), 360);
        // The new view's list starts at the top.
        scrollOffset = 0;

        // reset the "pending" state to prevent the start tutorial from getting displayed twice.
        startTutorialPending = false;


        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        documentProvider.viewDisappeared();
        serverProvider.viewDisappeared();
        serverProvider.unRegisterUploadListener(this);
        // The adapter is dropped on pause and a new one is built in onResume, so a resumed
        // fragment always starts from fresh document data.
        adapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
        registerAndRefresh();

        // A new adapter is built on every resume, after registerAndRefresh, so the list starts
        // from the refreshed document statuses.
        setupAdapter();
        setupRecyclerView();
    }

    @Override
    public boolean shouldCloseApplicationOnBackPressed() {
        return true;
    }

    /*****************************************************************************
     * Fragment specific functions
     *****************************************************************************/

    List<DocumentItem> buildDocumentItems() {
        List<DocumentItem> items = new ArrayList<>();

        // The add tile always comes first, and only when the send feature is not disabled; with no
        // documents the list holds just this tile, or nothing.
        if (!DSManagerIntern.shouldDisableSendFeature()) {
            DocumentItem addTile = new DocumentItem(DocumentType.ADD_DOCUMENT_CARD);
            items.add(addTile);
        }

        DSDocument[] documents = documentProvider.documentList();
        for (DSDocument document : documents) {
            // Each document is wrapped together with serverProvider, in the order
            // documentProvider.documentList returns them.
            DocumentItem item = new DocumentItem(document, serverProvider, DocumentType.DEFAULT_DOCUMENT);
            items.add(item);
        }

        return items;
    }

    /**
     * Called from onCreate and from each onResume; each call replaces the adapter and makes this
     * fragment its listener.
     */
    protected void setupAdapter() {
        List<DocumentItem> documents = buildDocumentItems();
        adapter = new DocumentAdapter(documents);
        adapter.setListener(this);
    }

};
