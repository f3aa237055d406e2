/*
 * Hosts the tabbed view of one document. A DocumentPagerAdapter fills a ViewPager, and a TabLayout
 * shows the tabs. On each onCreateView it puts a fresh DocumentEditState into the activity-scoped
 * ViewStateViewModel, which child tabs can reach through the adapter's document holder. It removes
 * the tabs left from the last view and wires up a new adapter. The same state serves the headline,
 * the delete dialog, saving, and showing or hiding the floating button on the first tab. The
 * resetOnResume flag decides whether onResume moves the pager back to its first tab.
 */
package de.valvono.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.valvono.DSConfigurationUtils;
import de.valvono.adapter.DocumentPagerAdapter;
import de.valvono.base.BaseFragment;
import de.valvono.sdk.R;
import de.valvono.appstate.ScanController;
import de.valvono.ui.components.DocumentFragmentViewPager;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ImageUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;
import de.valvono.viewmodel.ViewStateViewModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class DocumentPagerFragment extends BaseFragment {

    /**
     * Read by isAllowedToGoBack.
     */
    public boolean allowedToGoBack;
    private TabLayout tabLayout;
    private DocumentFragmentViewPager viewPager;
    private DocumentPagerAdapter pagerAdapter;
    private ViewStateViewModel documentViewModel;
    /**
     * onCreateView sets this to true. So setPreserveSelection only takes effect when called after
     * onCreateView and before onResume.
     */
    protected boolean resetOnResume = false;

    /**
     * "No" closes the dialog and does nothing more. "Yes" deletes the current document and
     * switches to the documents list.
     */
    private void showDeleteDialog() {
        final String message = ResourceUtils.getString(R.string.document_alert_single_delete_message);
        DialogUtils.showDialog(ResourceUtils.getString(R.string.document_alert_delete_title),
                message,
                null,
                null,
                ResourceUtils.getString(R.string.action_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing
                    }
                },
                ResourceUtils.getString(R.string.action_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        documentViewModel.viewState.deleteCurrentDocument();
                        ScanController.getInstance().showDocumentsListed();
                    }
                });
    }

    /**
     * Moves back to the first tab and clears the flag, so the reset happens once per request.
     */
    private void resetPager() {
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
        resetOnResume = false;
    }

    protected void updateHeadline() {
        // getDateCreated is in seconds and Date needs milliseconds: 1,000,000,000 becomes
        // 1,000,000,000,000.
        final Date date = new Date(documentViewModel.viewState.currentDocument().getDateCreated() * 1000L);
        final SimpleDateFormat localSdf = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
        ToolbarStyler.getInstance().setTitleText(String.format(ResourceUtils.getString(R.string.document_headline_date), localSdf.format(date)));
    }

    /**
     * Looks up the views again but builds an adapter only if none exists, so the adapter already
     * given to the pager is kept.
     */
    protected void bindViews(View rootView) {
        tabLayout = rootView.findViewById(R.id.document_tabs);
        viewPager = rootView.findViewById(R.id.document_pager);
        final FragmentManager childFragmentManager = getChildFragmentManager();
        if (pagerAdapter == null) {
            pagerAdapter = new DocumentPagerAdapter(childFragmentManager);
        }
    }

    public void setAllowedToGoBack(final boolean allowedToGoBack) {
        this.allowedToGoBack = allowedToGoBack;
    }

    /**
     * Keeps the selected tab when the pager is shown again, or lets the next onResume move it
     * back to the first tab.
     */
    public void setPreserveSelection(final boolean preserveSelection) {
        // Passing true keeps the current tab; passing false makes the next onResume select tab 0.
        resetOnResume = !preserveSelection;
    }

    @Override
    public boolean isAllowedToGoBack() {
        return allowedToGoBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to the activity, so fragments of the same activity share the
        // same viewState.
        documentViewModel = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(ViewStateViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.ds_fragment_document, container, false);
        // A new edit state per view makes it match the document the session holds now; init() must
        // run before updateHeadline reads the document.
        documentViewModel.viewState = new DocumentEditState();
        documentViewModel.viewState.init();
        tabLayout = rootView.findViewById(R.id.document_tabs);
        viewPager = rootView.findViewById(R.id.document_pager);
        resetOnResume = true;
        final FragmentManager childFragmentManager = getChildFragmentManager();
        // The tabs of the last view were made for its document; the new adapter makes this one's.
        for (Fragment tab : childFragmentManager.getFragments()) {
            childFragmentManager.beginTransaction().remove(tab).commitNowAllowingStateLoss();
        }
        pagerAdapter = new DocumentPagerAdapter(childFragmentManager);
        updateHeadline();
        setupViewPager();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resetOnResume) {
            resetPager();
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs again after onCreateView; bindViews keeps the adapter that the pager was given.
        updateHeadline();
        bindViews(view);
    }

    @Override
    public boolean shouldShowMyDocumentsOnBackPressed() {
        return true;
    }

    /**
     * Must run after the adapter and views are set; the adapter gets the view model before it is
     * attached, so the pages it builds can reach the state.
     */
    protected void setupViewPager() {
        pagerAdapter.setDocumentHolder(documentViewModel);
        viewPager.setAdapter(pagerAdapter);
        viewPager.refreshPages();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                // Tab 0 shows the floating button only when the document can be edited; moving to
                // tab 1 hides it.
                if (position == 0) {
                    if (pagerAdapter.getItem(0) instanceof DocumentInfoFragment && !documentViewModel.viewState.isReadOnly()) {
                        ((DocumentInfoFragment) pagerAdapter.getItem(0)).showFloatingActionButton();
                    }
                } else if (position == 1) {
                    if (pagerAdapter.getItem(0) instanceof DocumentInfoFragment) {
                        ((DocumentInfoFragment) pagerAdapter.getItem(0)).hideFloatingActionButton();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(final int position) {
                // ViewPager passes the scroll state here; 0 is SCROLL_STATE_IDLE, so the keyboard
                // closes once a swipe settles on tab 0 or 1.
                if (position == 0) {
                    if (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 1) {
                        ImageUtils.hideKeyboard(getContext(), viewPager.getWindowToken());
                    }
                }
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }
        });
        tabLayout.setupWithViewPager(viewPager);
        final int tabColor = DSConfigurationUtils.documentTabbarIndicatorColor();
        tabLayout.setSelectedTabIndicatorColor(tabColor);
        // Alpha 128 of 255 draws unselected tab text at about half opacity in the indicator color;
        // the selected tab uses the full color.
        tabLayout.setTabTextColors(ColorUtils.setAlphaComponent(tabColor, 128), tabColor);
        tabLayout.setBackgroundColor(DSConfigurationUtils.navigationBarBackgroundColor());
    }

    /**
     * Runs validation and saves the document, then moves on to the creation-completed screen.
     */
    public void saveDocument() {
        documentViewModel.viewState.saveAndSync();
        ScanController.getInstance().showDocumentCreationCompleted();
    }

    public void confirmDelete() {
        showDeleteDialog();
    }
}
