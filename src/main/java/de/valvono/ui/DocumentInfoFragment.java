/*
 * Shows the info tab of a document being edited: a category field, a remark field, IBAN and
 * receiver fields, dynamically rendered field groups, a grid of page thumbnails ending in an
 * add-page card, a send button and an account-results button. onCreateView finds the views, builds
 * the fields and the page list, attaches the adapter, touch helper and grid layout, and then
 * styles each area from configuration. All edits flow through the activity-scoped
 * ViewStateViewModel: input consumers write into its viewState, and validateAccount returns an
 * EnumSet of results that decides whether sending or saving may go on. setupElementsForActionMode
 * and resetElementsAfterActionMode are mirror images that lock and unlock the screen around page
 * selection. Saving and deleting are delegated to the parent DocumentPagerFragment.
 */
package de.valvono.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.resources.ColorResources;
import app.resources.DimenResources;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import de.valvono.DSConfigurationUtils;
import de.valvono.action.ActionHandlerStack;
import de.valvono.action.ActionState;
import de.valvono.action.ContractSelectionActionHandler;
import de.valvono.appstate.AppState;
import de.valvono.appstate.ScanController;
import de.valvono.base.BaseFragment;
import de.valvono.documentinfo.adapter.DocumentInfoAdapter;
import de.valvono.documentinfo.adapter.DocumentInfoItem;
import de.valvono.documentinfo.adapter.EmptyDocumentPage;
import de.valvono.documentinfo.adapter.PageViewType;
import de.valvono.domain.DSContract;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSPage;
import de.valvono.internal.services.DSManagerIntern;
import de.valvono.provider.document.DocumentProvider;
import de.valvono.provider.documentstateprovider.DSDocumentStateProvider;
import de.valvono.provider.documentstateprovider.DSDocumentStateProviderListener;
import de.valvono.recyclerview.PageItemTouchCallback;
import de.valvono.ui.components.DSTextInputEditText;
import de.valvono.ui.components.DocumentFragmentViewPager;
import de.valvono.ui.components.DocumentPagesRecyclerView;
import de.valvono.ui.imagegallery.service.ImageGalleryService;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.IbanFormatter;
import de.valvono.utils.ImageUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;
import de.valvono.viewmodel.ViewStateViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

/**
 * Registers itself as the listener of the DSDocumentStateProvider that onCreateView creates for
 * the current document's history.
 */
public class DocumentInfoFragment extends BaseFragment implements DSDocumentStateProviderListener {
    /**
     * Minimum width of a page image in dp
     */
    private static final int IMAGE_MIN_WIDTH_IN_DIP = 150;
    /**
     * Hidden when server communication or the send feature is disabled; its click runs the
     * validate-then-confirm path in didPressSendButton.
     */
    private FloatingActionButton mSendButton;
    private FloatingActionButton mAccountResultButton;
    private ConstraintLayout mAccountResultsContainer;
    private TextView mAccountResultsHintTitle;
    private DocumentInfoAdapter mDocumentPageAdapter;
    private DocumentPagesRecyclerView mRecyclerView;
    private TextView mTextViewHeaderPages;
    private TextInputEditText mTextViewCategory;
    private DSTextInputEditText mEditTextRemark;
    private DSTextInputEditText mEditTextReceiver;
    private DSTextInputEditText mEditTextIban;
    private LinearLayout mIbanArea;
    private LinearLayout mFieldGroupHolder;
    /**
     * Rebuilt from the current document on every onCreateView; it is the only source of
     * dynamic-field validation, and it is locked, disabled or enabled alongside the fixed text
     * fields.
     */
    private FieldsBinder mDynamicFieldsArea;
    private TextInputLayout mLayoutCategory;
    private TextInputLayout mEditTextRemarkLayout;
    private TabLayout mTabLayout;
    /**
     * These three colors are loaded by setupColorsForNavigationBar in onCreateView and are the
     * start and end values of the tab bar animations, so they must be set before action mode is
     * entered.
     */
    private int mTabBarIndicatorColor;
    private int mActionBarColor;
    private PageItemTouchCallback mItemTouchHelperCallback;
    private DocumentFragmentViewPager mViewPager;
    private int mMainColor;
    /**
     * Assigned in onCreateOptionsMenu; setupDeleteButton and setupConfirmButton read it, so they
     * can only run after the menu is inflated.
     */
    private Menu menu;
    /**
     * Stays null until onCreateOptionsMenu has run, so the delete-button toggles depend on the
     * menu already being created.
     */
    MenuItem mMenuItemDelete;
    /**
     * Holds the shared DocumentEditState as viewState; every read of the current document and
     * every field write goes through it.
     */
    private ViewStateViewModel mViewModel;
    /**
     * Shown and hidden together with the account results container so the bottom spacing follows
     * the button's visibility.
     */
    private View mAccountResultsPlaceholder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity rather than the fragment, so every fragment hosted by the same
        // activity shares this ViewStateViewModel; requireNonNull throws if the fragment is not
        // yet attached.
        mViewModel = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(ViewStateViewModel.class);
    }

    private void changeColorAndSizeOfInputField(DSTextInputEditText inputField) {
        inputField.setTextColor(DSConfigurationUtils.commonViewTextColor());
        // The dimension is applied with COMPLEX_UNIT_PX, so the value is used as raw pixels and is
        // not scaled again by density.
        inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixels(DimenResources.document_info_font_size));
    }

    /**
     * Called when action mode starts, so that no field keeps keyboard focus while it is being
     * disabled.
     */
    private void clearFocus() {
        mEditTextRemark.clearFocus();
        mEditTextIban.clearFocus();
        mEditTextReceiver.clearFocus();
    }

    private void configureOptionsMenu(final View rootView) {
        // Without this call the framework would never call onCreateOptionsMenu, and the delete and
        // confirm items would not appear.
        setHasOptionsMenu(true);

        // With server communication off, the send button is hidden and receives no click listener;
        // its content description is still set below.
        if (!DSConfigurationUtils.isServerCommunicationEnabled()) {
            mSendButton.setVisibility(View.GONE);
        } else {
            mSendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    didPressSendButton(rootView);
                }
            });
        }

        String buttonStringRepresentation = getString(StringResources.accessibility_document_info_fragment_send_button);
        mSendButton.setContentDescription(buttonStringRepresentation);

        mAccountResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide keyboard
                ImageUtils.hideKeyboardFromView(rootView, getActivity());
                // Hides the keyboard first so that it does not stay open over the account result
                // screen.
                ScanController.getInstance().showAccountResult();
            }
        });
    }

    /**
     * Creates a list of {@link DocumentInfoItem}s of the current document
     *
     * @return A list of {@link DocumentInfoItem}s
     */
    private List<DocumentInfoItem> createDocumentPageItemListOfCurrentDocument() {
        // Builds a new list on every call, so callers can append the add-page card without
        // affecting the provider's data.
        List<DocumentInfoItem> pageItemList = new ArrayList<>();
        DocumentProvider documentProvider = mViewModel.viewState.getDocumentProvider();

        // Pages keep the order of the provider's array for the current document id;
        // initializeAndStartPDFActivity indexes that same array, so adapter positions must match
        // it.
        for (DSPage page : documentProvider.pageListForDocumentWithId(documentProvider.currentDocument().getId())) {
            // The view type of each page comes from its page type, which lets the adapter choose a
            // layout per page kind.
            PageViewType pageViewType = PageViewType.fromPageType(page.getPageType());
            DocumentInfoItem pageUiObject = new DocumentInfoItem(pageViewType, page);
            pageItemList.add(pageUiObject);
        }
        return pageItemList;
    }

    private void createDynamicFields(LayoutInflater inflater) {
        // render inflates into mFieldGroupHolder, so findViewsById must run first or the holder is
        // null.
        mDynamicFieldsArea = new FieldsBinder(mViewModel.viewState.currentDocument());
        mDynamicFieldsArea.render(inflater, mFieldGroupHolder);
    }

    /**
     * Used in action mode: the page list is rebuilt with a disabled add-page card; when the send
     * feature is disabled there is no card at all.
     */
    private void disableAddPageCard() {
        List<DocumentInfoItem> pageItemList = createDocumentPageItemListOfCurrentDocument();

        if (!DSManagerIntern.shouldDisableSendFeature()) {
            DocumentInfoItem pageUiObject = new DocumentInfoItem(PageViewType.ADD_PAGE_CARD, new EmptyDocumentPage());
            pageUiObject.disable();
            pageItemList.add(pageUiObject);
        }
        mDocumentPageAdapter.setItems(pageItemList);
    }

    /**
     * Applies only to sent or error documents: fields with text are locked, empty ones are hidden,
     * and the send button is hidden only if the state is also read-only.
     */
    private void disableElementsIfReadOnly() {
        if (mViewModel.viewState.isInSentOrErrorState()) {
            disableInputFields();
            hideInputFields();
            if (mViewModel.viewState.isReadOnly())
                hideFloatingActionButton();
        }
    }

    private void disableInputFields() {
        // Only non-empty fields are locked, because the empty ones are hidden by hideInputFields
        // instead; the remark counter is switched off together with the remark field.
        if (mEditTextRemark != null && !mEditTextRemark.getText().toString().equals("")) {
            mEditTextRemarkLayout.setCounterEnabled(false);
            mEditTextRemark.setEnabled(false);
        }
        if (mEditTextIban != null && !mEditTextIban.getText().toString().equals(""))
            mEditTextIban.setEnabled(false);
        if (mEditTextReceiver != null && !mEditTextReceiver.getText().toString().equals(""))
            mEditTextReceiver.setEnabled(false);
        if (mDynamicFieldsArea != null) {
            mDynamicFieldsArea.lockFields();
        }
    }

    /**
     * Unlike disableInputFields, this disables all three fields regardless of content and without
     * null checks, so it relies on findViewsById having run.
     */
    private void disableTextViews() {
        mEditTextRemark.setEnabled(false);
        mEditTextIban.setEnabled(false);
        mEditTextReceiver.setEnabled(false);
    }

    private void enableTextViews() {
        mEditTextIban.setEnabled(true);
        mEditTextReceiver.setEnabled(true);
        mEditTextRemark.setEnabled(true);
    }

    private void findViewsById(View rootView) {
        // The tab bar and pager belong to the host activity's layout, not this fragment's view, so
        // they are looked up on the activity from AppState.
        AppCompatActivity appCompatActivity = AppState.getInstance().getHostActivity();
        mTabLayout = appCompatActivity.findViewById(ViewIds.document_tabs);
        mViewPager = appCompatActivity.findViewById(ViewIds.document_pager);

        mEditTextRemarkLayout = rootView.findViewById(ViewIds.document_infos_layout_comment);

        mTextViewCategory = rootView.findViewById(ViewIds.document_infos_category);
        mLayoutCategory = rootView.findViewById(ViewIds.document_infos_category_layout);

        mEditTextRemark = rootView.findViewById(ViewIds.document_infos_comment);
        mEditTextIban = rootView.findViewById(ViewIds.document_infos_iban);
        mIbanArea = rootView.findViewById(ViewIds.document_infos_iban_area);

        mFieldGroupHolder = rootView.findViewById(ViewIds.fieldgroup_holder);

        mEditTextReceiver = rootView.findViewById(ViewIds.document_infos_receiver);

        mTextViewHeaderPages = rootView.findViewById(ViewIds.document_infos_pages_label);

        mRecyclerView = rootView.findViewById(ViewIds.document_infos_recycler);

        mSendButton = rootView.findViewById(ViewIds.send_document);

        mAccountResultButton = rootView.findViewById(ViewIds.show_account_results);
        mAccountResultsContainer = rootView.findViewById(ViewIds.show_account_results_container);
        mAccountResultsHintTitle = rootView.findViewById(ViewIds.show_account_results_hint_title);
        mAccountResultsPlaceholder = rootView.findViewById(ViewIds.document_info_bottom_placeholder);
    }

    private int getAmountOfPagesWithoutAddPageCard() {
        // Counts the recycler's attached child views, not the adapter items; for example, five
        // attached views (four pages plus the card) give 4.
        return mRecyclerView.getChildCount() - 1;  //-1 for the add page card
    }

    private void hideIbanArea() {
        mEditTextIban.setVisibility(View.GONE);
        mEditTextReceiver.setVisibility(View.GONE);
        mIbanArea.setVisibility(View.GONE);
    }

    /**
     * Empty fields are hidden because a sent or error document cannot be filled in any more;
     * fields with text stay visible but are disabled elsewhere.
     */
    private void hideInputFields() {
        if (mEditTextRemark != null && mEditTextRemark.getText().toString().equals("")) {
            mEditTextRemarkLayout.setVisibility(View.GONE);
            mEditTextRemark.setVisibility(View.GONE);
        }
        if (mEditTextIban != null && mEditTextIban.getText().toString().equals(""))
            mEditTextIban.setVisibility(View.GONE);
        if (mEditTextReceiver != null && mEditTextReceiver.getText().toString().equals(""))
            mEditTextReceiver.setVisibility(View.GONE);

        // The list is rebuilt without the add-page card, so read-only documents offer no way to
        // add pages.
        List<DocumentInfoItem> pageItemList = createDocumentPageItemListOfCurrentDocument();
        mDocumentPageAdapter.setItems(pageItemList);
    }

    private void makeToast(String text) {
        Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_LONG);
        toast.show();
    }

    private void recalculateErrorTexts() {
        // Running validation again sets or refreshes the error texts on the IBAN and receiver
        // fields, since showValidationResult runs as part of it.
        validateAndSaveDirectFields();
    }

    private void setFocusOnAddPageCard() {
        DocumentEditState viewState = mViewModel.viewState;
        // Skipped when there is no view state or the document is sent or in error; in that case
        // hideInputFields has already set a list without the card.
        if (viewState != null && !viewState.isInSentOrErrorState()) {

            List<DocumentInfoItem> pageItemList = createDocumentPageItemListOfCurrentDocument();

            if (!DSManagerIntern.shouldDisableSendFeature()) {
                DocumentInfoItem pageUiObject = new DocumentInfoItem(PageViewType.ADD_PAGE_CARD, new EmptyDocumentPage());
                // The new add-page card asks for focus, so the adapter can draw it focused after
                // the list is replaced.
                pageUiObject.requestFocus();
                pageItemList.add(pageUiObject);
            }
            mDocumentPageAdapter.setItems(pageItemList);
        }
    }

    private void setTabBarColorAnimation(int fromColor, int toColor) {
        // ArgbEvaluator interpolates each ARGB channel separately over 330 ms; every animation
        // frame writes the intermediate color to the tab bar background.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        colorAnimation.setDuration(330L);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mTabLayout.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

    private void setTabBarIndicatorColorAnimation(int fromColor, int toColor) {
        // Same 330 ms channel-wise interpolation as the background animation, applied to the
        // selected-tab indicator so both change in step.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        colorAnimation.setDuration(330L);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mTabLayout.setSelectedTabIndicatorColor((Integer) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

    private void setTabBarTabsEnabled(TabLayout tabLayout, Boolean enable) {
        // The tabs live in the first child of the TabLayout, a LinearLayout holding one view per
        // tab; each tab view's clickability is set to the given flag.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setEnabled(false);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View child = linearLayout.getChildAt(i);
            child.setClickable(enable);
        }
    }

    private void setupActionModeColorTheme() {
        // Text turns grey, and both the tab bar and its indicator animate to the action bar color,
        // so the indicator blends into the bar during selection.
        tintTextColor(Color.GRAY);
        setTabBarColorAnimation(mMainColor, mActionBarColor);
        setTabBarIndicatorColorAnimation(mTabBarIndicatorColor, mActionBarColor);
    }

    private void setupCategoryArea() {
        // Returns early when the layout has no category views, so the method is safe to call from
        // onResume regardless of layout.
        if (mTextViewCategory == null || mLayoutCategory == null)
            return;

        if (DSConfigurationUtils.isContractSelectionEnabled()) {
            mLayoutCategory.setVisibility(View.VISIBLE);
            mTextViewCategory.setVisibility(View.VISIBLE);
            mTextViewCategory.setEnabled(true);
            // Enabled but not focusable, so a tap opens contract selection instead of bringing up
            // the keyboard.
            mTextViewCategory.setFocusable(false);
            final DSContract selectedContract = mViewModel.viewState.currentDocument().contract();
            mTextViewCategory.setTextColor(DSConfigurationUtils.commonViewTextColor());
            // Shows the contract name only when the view state reports a contract and the
            // document's contract is non-null; otherwise a red error text asks for a category.
            if (mViewModel.viewState.hasContract() && selectedContract != null) {
                mTextViewCategory.setText(selectedContract.getName());
            } else {
                String unknownCategory = ResourceUtils.getString(StringResources.documentinfo_no_category_selected_error_message);
                mTextViewCategory.setText(unknownCategory);
                mTextViewCategory.setTextColor(Color.RED);
            }
            mTextViewCategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixels(DimenResources.document_info_font_size));

            // Click listeners are attached only for editable documents; this method runs again in
            // onResume so the chosen contract name appears after returning from selection.
            if (!mViewModel.viewState.currentDocument().isInSentState() && !mViewModel.viewState.currentDocument().isInErrorState()) {
                View.OnClickListener listener = v -> showContractSelection();
                mLayoutCategory.setOnClickListener(listener);
                mTextViewCategory.setOnClickListener(listener);
            }
        } else {
            mTextViewCategory.setVisibility(View.GONE);
            mLayoutCategory.setVisibility(View.GONE);
        }
    }

    private void setupColorsForNavigationBar() {
        // Must run before any color animation, because the animations read these fields as their
        // start and end colors.
        mActionBarColor = ResourceUtils.getColorValue(ColorResources.contextual_action_bar_background);
        mMainColor = DSConfigurationUtils.mainColor();
        mTabBarIndicatorColor = DSConfigurationUtils.documentTabbarIndicatorColor();
    }

    private void setupConfirmButton() {
        MenuItem itemConfirm = menu.findItem(ViewIds.navbar_document_confirm);
        ToolbarStyler.getInstance().tintMenuItemIcon(itemConfirm);
        // Sent or error documents cannot be confirmed, so the confirm item is hidden in that case.
        if (mViewModel.viewState.isInSentOrErrorState()) {
            hideMenuItem(itemConfirm);
        } else {
            showMenuItem(itemConfirm);
        }
    }

    private void setupDeleteButton() {
        mMenuItemDelete = menu.findItem(ViewIds.navbar_document_delete);
        ToolbarStyler.getInstance().tintMenuItemIcon(mMenuItemDelete);
        showMenuItem(mMenuItemDelete);
    }

    private void setupIbanArea() {
        // Returns early when the layout has no IBAN field; both IBAN and receiver inputs are
        // configured before deciding whether to hide the area.
        if (mEditTextIban == null)
            return;

        setupIbanInputField();
        setupReceiverInputField();

        // The area is hidden only when the stored IBAN and depositor are both empty strings, as
        // checked by shouldHideIbanArea.
        if (shouldHideIbanArea()) hideIbanArea();
    }

    private void setupIbanInputField() {
        changeColorAndSizeOfInputField(mEditTextIban);

        // The transformer passes the typed text through IbanFormatter, and the consumer writes the
        // resulting value into viewState through setIban.
        mEditTextIban.bindTextTransformer(new DSTextInputEditText.TextTransformer() {
            @Override
            public String transform(String input) {
                return new IbanFormatter().format(input);
            }
        });

        mEditTextIban.bindTextConsumer(new DSTextInputEditText.TextConsumer() {
            @Override
            public void accept(String value) {
                mViewModel.viewState.setIban(value);
            }
        });
        // Both text hooks are bound first, and only then is the stored IBAN written into the
        // field.
        mEditTextIban.setText(mViewModel.viewState.currentDocument().getRemarkIban());
    }

    private void setupItemTouchHelper() {
        // Initialize callback & register it
        mItemTouchHelperCallback = new PageItemTouchCallback(mDocumentPageAdapter);

        // Initialize & Attach TouchHelper
        ItemTouchHelper touchHelper = new ItemTouchHelper(mItemTouchHelperCallback);
        touchHelper.attachToRecyclerView(mRecyclerView);
    }

    private void setupLayout() {
        setupCategoryArea();
        setupRemarkArea();
        setupIbanArea();
        setupPagesArea();
        disableElementsIfReadOnly();
    }

    private void setupLayoutManager() {
        // The grid layout manager is given the minimum page width of 150 dp to work out how many
        // page columns fit.
        AdaptiveGridLayoutManager layoutManager = new AdaptiveGridLayoutManager(getContext(), IMAGE_MIN_WIDTH_IN_DIP);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    private void setupPagesArea() {
        mTextViewHeaderPages.setTextColor(DSConfigurationUtils.commonViewTextColor());
        mTextViewHeaderPages.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixels(DimenResources.document_info_font_size));
    }

    private void setupReceiverInputField() {
        changeColorAndSizeOfInputField(mEditTextReceiver);
        // Each value typed as receiver is stored through setDepositor, so the field is shown and
        // saved as the document's depositor.
        mEditTextReceiver.bindTextConsumer(new DSTextInputEditText.TextConsumer() {
            @Override
            public void accept(String value) {
                mViewModel.viewState.setDepositor(value);
            }
        });
        mEditTextReceiver.setText(mViewModel.viewState.currentDocument().getRemarkDepositor());
    }

    private void setupRemarkArea() {
        if (mEditTextRemark == null)
            return;

        changeColorAndSizeOfInputField(mEditTextRemark);

        // The length filter and the counter use the same configured value, so if it is 100, input
        // stops at 100 characters and the counter reads n/100.
        int remarkLength = DSConfigurationUtils.getCommentLength();
        mEditTextRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(remarkLength)});
        mEditTextRemarkLayout.setCounterMaxLength(remarkLength);

        mEditTextRemark.bindTextConsumer(new DSTextInputEditText.TextConsumer() {
            @Override
            public void accept(String value) {
                // Each value typed as remark is stored in the view state through setRemark1.
                mViewModel.viewState.setRemark1(value);
            }
        });
        mEditTextRemark.setText(mViewModel.viewState.currentDocument().getRemark1());
        mEditTextRemark.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // When remarks are disabled only the layout is hidden; the field is still configured and
        // bound above.
        if (!DSConfigurationUtils.isDocumentRemarkEnabled()) {
            mEditTextRemarkLayout.setVisibility(View.GONE);
        }
    }

    private void setupStandardColorTheme() {
        // Reverses the action mode animation, going from the action bar color back to the main and
        // indicator colors.
        tintTextColor(DSConfigurationUtils.commonViewTextColor());
        setTabBarColorAnimation(mActionBarColor, mMainColor);
        setTabBarIndicatorColorAnimation(mActionBarColor, mTabBarIndicatorColor);
    }

    private boolean shouldHideIbanArea() {
        return mViewModel.viewState.currentDocument().getRemarkIban().equals("") &&
                mViewModel.viewState.currentDocument().getRemarkDepositor().equals("");
    }

    private boolean shouldShowIbanFields() {
        // Returns true only if validation fails and the IBAN field is currently GONE; for example,
        // an invalid stored IBAN with the area hidden makes onResume reveal the area so the error
        // can be seen.
        boolean shouldShowIbanFields = !validateAndSaveDirectFields();
        if (mEditTextIban.getVisibility() == View.GONE) {
            shouldShowIbanFields = shouldShowIbanFields && true;
        } else {
            shouldShowIbanFields = false;
        }
        return shouldShowIbanFields;
    }

    private void showAddPageCard() {
        // Used when leaving action mode: the list is rebuilt with an enabled add-page card, unless
        // the send feature is disabled.
        List<DocumentInfoItem> pageItemList = createDocumentPageItemListOfCurrentDocument();
        if (!DSManagerIntern.shouldDisableSendFeature()) {
            DocumentInfoItem pageUiObject = new DocumentInfoItem(PageViewType.ADD_PAGE_CARD, new EmptyDocumentPage());
            pageItemList.add(pageUiObject);
        }
        mDocumentPageAdapter.setItems(pageItemList);
    }

    private void showContractSelection() {
        // The contract selection handler is pushed first, and then the contracts-listed state is
        // dispatched so that handler can act on it.
        ActionHandlerStack.push(new ContractSelectionActionHandler(), false);
        ActionHandlerStack.dispatch(ActionState.ACTION_STATE_CONTRACTS_LISTED);
    }

    private void showIbanArea() {
        mIbanArea.setVisibility(View.VISIBLE);
        mEditTextIban.setVisibility(View.VISIBLE);
        mEditTextReceiver.setVisibility(View.VISIBLE);
    }

    private void showIbanNotValidToast() {
        // The toast is shown only if the IBAN field holds text; an empty field gives no warning.
        if (!mEditTextIban.getText().toString().equals("")) {
            String alertMessage = ResourceUtils.getString(StringResources.divergent_depositor_toast_error_message);
            makeToast(alertMessage);
        }
    }

    private void showValidationResult(EnumSet<DocumentEditState.SaveResult> validationResult) {
        // Both flags can be present in the EnumSet at once, in which case both fields show an
        // error.
        if (validationResult.contains(DocumentEditState.SaveResult.IBAN_INVALID)) {
            String errorString = ResourceUtils.getString(StringResources.divergent_depositor_alert_iban_error_message);
            mEditTextIban.setError(errorString);
        }

        if (validationResult.contains(DocumentEditState.SaveResult.DEPOSITOR_INVALID)) {
            String errorString = ResourceUtils.getString(StringResources.divergent_depositor_alert_depositor_error_message);
            mEditTextReceiver.setError(errorString);
        }
    }

    private void tintTextColor(int color) {
        mTextViewCategory.setTextColor(color);
        mEditTextRemark.setTextColor(color);
        mEditTextIban.setTextColor(color);
        mEditTextReceiver.setTextColor(color);
    }

    private boolean validateAndSaveDirectFields() {
        // Saving counts as successful only when the result contains SUCCESS; any other flags are
        // turned into field errors by showValidationResult.
        EnumSet<DocumentEditState.SaveResult> validationResult = mViewModel.viewState.validateAccount();

        showValidationResult(validationResult);
        return validationResult.contains(DocumentEditState.SaveResult.SUCCESS);
    }

    /**
     * Adds a selection overlay (tinted image and checkmark) to all Pages
     * except the AddPageCard
     */
    public void addSelectionOverlayToItems() {
        for (int i = 0; i < getAmountOfPagesWithoutAddPageCard(); i++) {
            View child = mRecyclerView.getChildAt(i);
            ImageView imageView = child.findViewById(ViewIds.document_page_image_view);
            // Darkens each page image with black at alpha 100 of 255 (about 39 percent), and then
            // shows the selection icon at half opacity.
            imageView.setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.DARKEN);

            ImageView overlayView = child.findViewById(ViewIds.document_page_selection_icon);
            overlayView.setVisibility(View.VISIBLE);
            overlayView.setAlpha(0.5f);
        }
    }

    public void didPressSendButton(View rootView) {
        /*
         the user has clicked on the send button, now we want to check, if the data was filled right
         */
        ImageUtils.hideKeyboardFromView(rootView, getActivity());
        // The account fields are checked first; because of the short-circuit &&, the dynamic
        // fields are validated only when the account is valid.
        boolean validAccount = validateAndSaveDirectFields();

        if (validAccount && mDynamicFieldsArea.validate()) {
            // Sending is offered only when the account fields and all dynamic fields pass
            // validation.
            showSendDocumentDialog();
        }
    }

    public void disableCellClick() {

    }

    public void disableDeleteButton() {
        showMenuItem(mMenuItemDelete);
    }

    public void disableDrag() {
        mItemTouchHelperCallback.setSelected(false);
    }

    public void disableItalicTextStyle() {

    }

    /**
     * hide the send button
     */
    public void disableSendButton() {
        // Delegates to hideFloatingActionButton, which does nothing if the send button has not
        // been found yet.
        hideFloatingActionButton();
    }

    public void enableCellClick() {

    }

    public void enableDeleteButton() {
        hideMenuItem(mMenuItemDelete);
    }

    public void enableItalicTextStyle() {

    }

    /**
     * show the send button
     */
    public void enableSendButton() {
        // Delegates to showFloatingActionButton, which still checks the send feature and server
        // communication settings before showing the button.
        showFloatingActionButton();
    }

    public ViewStateViewModel getDocumentInfoViewModel() {
        return mViewModel;
    }

    @Override
    public TabTitle getTabTitle() {
        return new UpperCaseTabTitle(ResourceUtils.getString(StringResources.document_tabbar_item_info));
    }

    public void hideAccountResultsButton() {
        // The null check allows the method to be called before the view exists; the container and
        // placeholder are hidden together with the button.
        if (mAccountResultButton != null) {
            mAccountResultButton.hide();
            mAccountResultsContainer.setVisibility(View.GONE);
            mAccountResultsPlaceholder.setVisibility(View.GONE);
        }
    }

    public void hideFloatingActionButton() {
        if (mSendButton != null)
            mSendButton.hide();
    }

    public void hideProgressIndicator() {

    }

    /**
     * open the image gallery view at the selected page
     *
     * @param selectedItemIndex the index of the selected item
     */
    public void initializeAndStartImageGallery(int selectedItemIndex) {
        // The gallery is loaded with the current document's pages and then opened at the given
        // index.
        DocumentProvider documentProvider = mViewModel.viewState.getDocumentProvider();
        List<DSPage> pageList = Arrays.asList(documentProvider.pageListForDocumentWithId(documentProvider.currentDocument().getId()));
        ImageGalleryService.getInstance().initialize(pageList);

        // set configuration
        int customThumbnailMaxSize = getResources().getDimensionPixelOffset(DimenResources.image_gallery_custom_thumbnail_size);
        ImageGalleryService.getInstance().setThumbnailWidth(customThumbnailMaxSize);
        ImageGalleryService.getInstance().setThumbnailHeight(customThumbnailMaxSize);

        ImageGalleryService.getInstance().setAlignThumbnailBottom(true);
        ImageGalleryService.getInstance().setThumbnailBackground(DSConfigurationUtils.infoOverlayBackgroundColor());

        ImageGalleryService.getInstance().openImageGallery(selectedItemIndex);
    }

    /**
     * open the PDF view for the selected page
     *
     * @param selectedItemIndex the index of the selected item
     */
    public void initializeAndStartPDFActivity(int selectedItemIndex) {
        DocumentProvider documentProvider = mViewModel.viewState.getDocumentProvider();
        // The index selects from the provider's page array, so it must lie within the current
        // document's page count; an out-of-range index throws ArrayIndexOutOfBoundsException.
        DSPage dsPage = documentProvider.pageListForDocumentWithId(documentProvider.currentDocument().getId())[selectedItemIndex];
        ScanController.getInstance().showPdfPage(dsPage.getId());
    }

    public void layoutAsErrorState() {

    }

    public void layoutAsMainState() {

    }

    public void layoutAsSubState() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.ds_document_menu, menu);
        // The menu is stored before the setup calls because both of them look up their items
        // through this field.
        this.menu = menu;
        setupDeleteButton();
        setupConfirmButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false, since the fragment framework attaches the returned
        // view to the container itself.
        View rootView = inflater.inflate(LayoutIds.ds_fragment_document_info, container, false);
        rootView.setBackgroundColor(DSConfigurationUtils.commonViewBackgroundColor());

        // Order matters here: colors, then views, then dynamic fields, which need the field
        // holder, then the adapter, which the touch helper needs, then configureOptionsMenu, which
        // needs the send button, and finally setupLayout.
        setupColorsForNavigationBar();

        findViewsById(rootView);

        createDynamicFields(inflater);

        List<DocumentInfoItem> pageItemList = createDocumentPageItemListOfCurrentDocument();
        // With the send feature disabled there is no add-page card, and the send button is hidden
        // at once.
        if (!DSManagerIntern.shouldDisableSendFeature()) {
            DocumentInfoItem pageUiObject = new DocumentInfoItem(PageViewType.ADD_PAGE_CARD, new EmptyDocumentPage());
            pageItemList.add(pageUiObject);
        } else {
            mSendButton.hide();
        }

        mDocumentPageAdapter = new DocumentInfoAdapter(this, pageItemList);
        mRecyclerView.setAdapter(mDocumentPageAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);

        // do not animate item changes.
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        setupItemTouchHelper();
        setupLayoutManager();

        configureOptionsMenu(rootView);
        setupLayout();
        // Runs after setupLayout and replaces the adapter's items again, adding a focused add-page
        // card for editable documents.
        setFocusOnAddPageCard();

        DSDocument currentDoc = mViewModel.viewState.currentDocument();
        // A provider is built from the current document's history with this fragment as listener,
        // and notifyEnteredScreen reports that the screen has been entered.
        DSDocumentStateProvider documentStateProvider = new DSDocumentStateProvider(currentDoc.getCurrentDocumentHistory(), this);
        documentStateProvider.notifyEnteredScreen();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the view goes away, an editable document is validated once more; if validation
        // fails and the IBAN field has text, a toast warns the user.
        if (!mViewModel.viewState.isInSentOrErrorState()) {
            boolean validAccount = validateAndSaveDirectFields();
            if (!validAccount) {
                showIbanNotValidToast();
            }
        }
    }

    @Override
    public void onHardwareBackPressed() {
        // Back saves through the parent fragment; the cast fails with ClassCastException if the
        // parent is not a DocumentPagerFragment.
        DocumentPagerFragment parentFragment = (DocumentPagerFragment) getParentFragment();
        parentFragment.saveDocument();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == ViewIds.navbar_document_delete) {
            DocumentPagerFragment parentFragmentDelete = (DocumentPagerFragment) getParentFragment();
            parentFragmentDelete.confirmDelete();
        } else if (itemId == ViewIds.navbar_document_confirm) {
            ImageUtils.hideKeyboardFromView(this.getView(), getActivity());
            boolean validData = validateAndSaveDirectFields();
            if (validData) {
                // success case
                DocumentPagerFragment parentFragment = (DocumentPagerFragment) getParentFragment();
                parentFragment.saveDocument();
                return false;
            }
        } else if (itemId == android.R.id.home) {
            ImageUtils.hideKeyboardFromView(this.getView(), getActivity());
            boolean successfulSaved = validateAndSaveDirectFields();
            if (successfulSaved) {
                DocumentPagerFragment parentFragment = (DocumentPagerFragment) getParentFragment();
                parentFragment.saveDocument();
                return false;
            }
        } else {
            // LOG is not declared in this class; here it only records that the item was not one of
            // the three handled ids.
            LOG.debug("default");
        }
        // Invalidating the menu makes the framework call onCreateOptionsMenu again, which
        // refreshes the delete and confirm items.
        getActivity().invalidateOptionsMenu();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mViewModel.viewState.onViewAppeared();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume, drag permission and field errors are refreshed, the IBAN area may be
        // revealed, the account results button follows the pending status, and the category text
        // is redrawn.
        recalculateDragEnabling();
        recalculateErrorTexts();

        // check, if we need to show the iban field
        if (shouldShowIbanFields()) {
            showIbanArea();
        }
        if (mViewModel.viewState.hasPendingStatus()) {
            showAccountResultsButton();
        } else {
            hideAccountResultsButton();
        }

        setupCategoryArea();
    }

    /**
     * recalculates if dragging pages is enabled
     */
    public void recalculateDragEnabling() {
        // Pages can be reordered only while the document is neither sent nor in error.
        boolean shouldEnableDrag = !mViewModel.viewState.isInSentOrErrorState();
        mItemTouchHelperCallback.setSelected(shouldEnableDrag);
    }

    public void removeSelectionOverlayFromItems() {
        // Undoes addSelectionOverlayToItems for the same attached page views by clearing the color
        // filter and hiding the selection icon.
        for (int i = 0; i < getAmountOfPagesWithoutAddPageCard(); i++) {
            View child = mRecyclerView.getChildAt(i);
            ImageView imageView = child.findViewById(ViewIds.document_page_image_view);
            imageView.setColorFilter(null);

            ImageView overlayView = child.findViewById(ViewIds.document_page_selection_icon);
            overlayView.setVisibility(View.GONE);
        }
    }

    public void resetElementsAfterActionMode() {
        // Mirror of setupElementsForActionMode: fields, colors, tabs, paging, the add-page card
        // and the send button are restored in reverse.
        mDynamicFieldsArea.enableFields();
        enableTextViews();
        setupStandardColorTheme();
        setTabBarTabsEnabled(mTabLayout, true);
        mViewPager.setSwipeEnabled(true);
        showAddPageCard();
        showFloatingActionButton();
    }

    public void resolveErrorStatus() {

    }

    public void setupElementsForActionMode() {
        // For page selection, inputs are disabled and unfocused, tabs and pager swiping are
        // blocked, the add-page card is disabled and the send button is hidden.
        mDynamicFieldsArea.disableFields();
        disableTextViews();
        clearFocus();
        setupActionModeColorTheme();
        setTabBarTabsEnabled(mTabLayout, false);
        mViewPager.setSwipeEnabled(false);
        disableAddPageCard();
        hideFloatingActionButton();
    }

    @Override
    public boolean shouldShowMyDocumentsOnBackPressed() {
        return true;
    }

    public void showAccountResultsButton() {
        // The null check allows the method to be called before the view exists; the container and
        // placeholder are shown together with the button.
        if (mAccountResultButton != null) {
            mAccountResultButton.show();
            mAccountResultsContainer.setVisibility(View.VISIBLE);
            mAccountResultsPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    public void showFloatingActionButton() {
        // The button is shown only when the send feature is enabled, the button exists and server
        // communication is on.
        if (DSManagerIntern.shouldDisableSendFeature() || mSendButton == null) {
            return;
        }

        if (DSConfigurationUtils.isServerCommunicationEnabled())
            mSendButton.show();
    }

    public void showProgressIndicator() {

    }

    protected void showSendDocumentDialog() {
        String title = ResourceUtils.getString(StringResources.document_alert_send_title);

        // The confirmation text is built by joining three separate resource strings covering
        // pages, category and remark.
        String alertMessage = ResourceUtils.getString(StringResources.document_page_alert_send_message_pages);
        alertMessage += ResourceUtils.getString(StringResources.document_page_alert_send_message_category);
        alertMessage += ResourceUtils.getString(StringResources.document_page_alert_send_message_remark);

        String cancelTitle = ResourceUtils.getString(StringResources.common_cancel);
        String actionTitle = ResourceUtils.getString(StringResources.action_send_document);

        // Decline
        DialogInterface.OnClickListener negativeOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        };

        //send Document
        DialogInterface.OnClickListener sendDocumentListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Confirming the dialog starts the upload through the view state.
                mViewModel.viewState.uploadDocument();
            }
        };

        // A contract id below zero counts as no category; when contract selection is enabled, that
        // case shows the category-missing alert instead of the send dialog.
        if (mViewModel.viewState.currentDocument().getContractId() < 0L && DSConfigurationUtils.isContractSelectionEnabled()) {
            ScanController.getInstance().showCategoryMissingAlert();
        } else {
            DialogUtils.showDialog(title,
                    alertMessage,
                    null,
                    null,
                    cancelTitle, negativeOnClickListener,
                    actionTitle, sendDocumentListener);
        }
    }

    public void showText(String s) {

    }
}
