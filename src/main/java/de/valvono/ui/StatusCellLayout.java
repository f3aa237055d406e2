/*
 * Renders one status row of a document's history: a progress step bar, status text, a date label
 * and an error icon. The constructor inflates the layout, binds the child views and creates a
 * DSDocumentStateProvider with this view as listener, then calls notifyEnteredScreen so the
 * provider can style the row through the listener callbacks. Those callbacks pick a main, sub or
 * error layout, color the row as reached or unreached, set the text and mark an error as resolved.
 * LAYOUT_STATE records the chosen layout, so later color updates keep the error text color.
 */
package de.valvono.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import app.resources.ColorResources;
import app.resources.DimenResources;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import de.valvono.DSConfigurationUtils;
import de.valvono.appstate.AppState;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSDocumentHistory;
import de.valvono.provider.documentstateprovider.DSDocumentStateProvider;
import de.valvono.provider.documentstateprovider.DSDocumentStateProviderListener;
import de.valvono.ui.components.Label;
import de.valvono.ui.components.MultiLineLabel;
import de.valvono.utils.CameraUtils;
import de.valvono.utils.ResourceUtils;

public class StatusCellLayout extends RelativeLayout implements DSDocumentStateProviderListener {

    private static int LAYOUT_MAIN_STATE = 1;
    private static int LAYOUT_SUB_STATE = 2;
    private static int LAYOUT_ERROR_STATE = 3;
    /**
     * Set by each setupLayoutAs* method; 0 means no layout was chosen yet. The reached and
     * unreached updates read it to leave the error text color in place.
     */
    private static int LAYOUT_STATE = 0;
    View view;
    private Label mStatusDateLabel;
    private MultiLineLabel mStatusTextLabel;
    private View mStatusProgressView;
    private ImageView mStatusErrorImageView;

    public StatusCellLayout(Context context, DSDocumentHistory documentHistory) {
        super(context);
        DSDocumentStateProvider statusProvider = new DSDocumentStateProvider(documentHistory, this);
        // attachToRoot true adds the inflated children straight to this RelativeLayout, so the
        // findViewById calls on this view find them.
        view = LayoutInflater.from(context).inflate(LayoutIds.ds_status_cell_layout, this, true);

        mStatusProgressView = findViewById(ViewIds.status_progress);
        mStatusTextLabel = findViewById(ViewIds.status_text_label);
        mStatusDateLabel = findViewById(ViewIds.status_date_label);
        mStatusErrorImageView = findViewById(ViewIds.status_error_image_view);

        // Called last, because the provider's callbacks use the child views bound above.
        statusProvider.notifyEnteredScreen();
    }

    private void setupLayoutAsErrorState() {
        LAYOUT_STATE = LAYOUT_ERROR_STATE;

        mStatusProgressView.setVisibility(View.GONE);
        mStatusErrorImageView.setVisibility(View.VISIBLE);

        // Left padding is 64 px minus half the progress step width; e.g. a 16 px step gives 64 - 8
        // = 56 px.
        int paddingOfProgressView = 64 - ResourceUtils.getDimensionPixels(DimenResources.document_status_vertical_progress_bar_step_width) / 2;
        setPadding(paddingOfProgressView, 0, 0, 0);
        mStatusTextLabel.setTextColor(ResourceUtils.getColorValue(ColorResources.status_error));
        mStatusTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixels(DimenResources.document_status_sub_font_size));
        mStatusDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixels(DimenResources.document_status_font_size));
    }

    private void setupLayoutAsMainState() {
        LAYOUT_STATE = LAYOUT_MAIN_STATE;

        mStatusDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixels(DimenResources.document_status_font_size));
        mStatusTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixels(DimenResources.document_status_font_size));
    }

    private void setupLayoutAsSubState() {
        LAYOUT_STATE = LAYOUT_SUB_STATE;

        // change alignment of layout elements
        setPadding(64, 0, 0, 0);

        // change dimension of progressBar views
        ViewGroup.LayoutParams layoutParams = mStatusProgressView.getLayoutParams();
        // Sub states use the smaller sub-step dimensions for the progress bar, and requestLayout
        // applies the changed parameters.
        layoutParams.height = ResourceUtils.getDimensionPixels(DimenResources.document_status_vertical_progress_bar_sub_step_height);
        layoutParams.width = ResourceUtils.getDimensionPixels(DimenResources.document_status_vertical_progress_bar_sub_step_width);
        mStatusProgressView.requestLayout();

        mStatusTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixels(DimenResources.document_status_sub_font_size));
        mStatusDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixels(DimenResources.document_status_font_size));
    }

    /**
     * Delete, send, cell-click, progress-indicator and italic callbacks have empty bodies; this
     * cell reacts only to layout, color, text and error callbacks.
     */
    @Override
    public void disableDeleteButton() {

    }

    @Override
    public void enableDeleteButton() {

    }

    @Override
    public void layoutAsSubState() {
        setupLayoutAsSubState();
    }

    @Override
    public void layoutAsMainState() {
        setupLayoutAsMainState();
    }

    @Override
    public void layoutAsErrorState() {
        setupLayoutAsErrorState();
    }

    @Override
    public void updateElementsForReachedState(DSDocumentHistory documentHistory) {

        // progress bars should be colored
        mStatusProgressView.setBackgroundColor(DSConfigurationUtils.progressBarStepColor());

        // set status text color to black, if error state was set before, keep the error color
        if (LAYOUT_STATE != LAYOUT_ERROR_STATE) {
            mStatusTextLabel.setTextColor(ResourceUtils.getColorValue(ColorResources.black));
        }

        mStatusDateLabel.setTextColor(ResourceUtils.getColorValue(ColorResources.black));

        // take dateLastUpdated as timeStamp when it is set and dsdoc is created but not sent
        long dateToDisplay;
        long dateCreated = documentHistory.getDateCreated();
        // Example: a created-not-sent document whose dateLastUpdated is 0 shows its creation date,
        // as does any other status.
        if (documentHistory.getStatus() == DSDocument.DocumentStatus.DSDocumentStatusCreatedNotSend.getValue() && documentHistory.getDateLastUpdated() > 0) {
            dateToDisplay = documentHistory.getDateLastUpdated();
        } else {
            dateToDisplay = dateCreated;
        }

        // show date and time
        mStatusDateLabel.setText(
                String.format(
                        ResourceUtils.getString(StringResources.document_time),
                        CameraUtils.formatTimestampSeconds(
                                dateToDisplay,
                                "dd.MM.yy HH:mm")));
    }

    /**
     * Builds the content description from the labels as they are now, so it reflects the text and
     * date only if they were set first. A date of "-", the unreached placeholder, or an empty date
     * gives the state text suffix; any other date gives "text on date".
     */
    public void setAccessibility(){

        String accessibilityText;

        if (mStatusDateLabel.getText().equals("-") || mStatusDateLabel.getText().equals("")){
            accessibilityText = mStatusTextLabel.getText() + " " + ResourceUtils.getString(StringResources.accessibility_state_text);
        } else {
            accessibilityText = mStatusTextLabel.getText() + " " + ResourceUtils.getString(StringResources.accessibility_state_common_on) + " " + mStatusDateLabel.getText();
        }

        mStatusTextLabel.setContentDescription(accessibilityText);
    }

    @Override
    public void showText(String stateText) {
        mStatusTextLabel.setText(stateText);
    }

    @Override
    public void enableSendButton() {

    }

    @Override
    public void disableSendButton() {

    }

    @Override
    public void enableCellClick() {

    }

    @Override
    public void disableCellClick() {

    }

    @Override
    public void showProgressIndicator() {

    }

    @Override
    public void hideProgressIndicator() {

    }

    @Override
    public void enableItalicTextStyle() {

    }

    @Override
    public void disableItalicTextStyle() {

    }

    @Override
    public void resolveErrorStatus() {
        Drawable errorDrawable;
        // Dims both labels to half opacity and tints the error icon with the resolved-error color
        // by MULTIPLY, using the host activity as context.
        mStatusTextLabel.setAlpha(0.5f);
        mStatusDateLabel.setAlpha(0.5f);
        errorDrawable = ContextCompat.getDrawable(AppState.getInstance().getHostActivity(), DrawableIds.ic_status_error);
        int errorColor = ContextCompat.getColor(AppState.getInstance().getHostActivity(), ColorResources.status_error_resolved);
        errorDrawable.setColorFilter(errorColor, PorterDuff.Mode.MULTIPLY);
        mStatusErrorImageView.setImageDrawable(errorDrawable);
    }

    @Override
    public void updateElementsForUnreachedState() {

        // Unreached steps get the background color, grey text unless the row is in error layout,
        // and the date "-", which setAccessibility treats as no date.
        mStatusProgressView.setBackgroundColor(DSConfigurationUtils.progressBarBackgroundColor());

        //set status text color to grey but if the state is error keep the error color
        if (LAYOUT_STATE != LAYOUT_ERROR_STATE) {
            mStatusTextLabel.setTextColor(ResourceUtils.getColorValue(ColorResources.grey));
        }

        mStatusDateLabel.setTextColor(ResourceUtils.getColorValue(ColorResources.grey));
        mStatusDateLabel.setText("-");

    }

}
