/*
 * Renders one document card and keeps it in step with uploads. setupUi first stores the document
 * id. It then binds the image, status, page counter, progress and unread badge, and registers the
 * holder with the item's upload provider. The upload callbacks compare the reported id with the
 * stored one and switch between the step progress bar and the upload progress bar. Taps on the
 * card and on the send and delete buttons become adapter positions passed to the navigation
 * listener. Whether server communication is enabled decides, at construction and in each callback,
 * whether the send button, status label and both bars appear.
 */
package de.valvono.adapter.documents;

import androidx.core.view.ViewCompat;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.resources.ColorResources;
import app.resources.DimenResources;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import de.valvono.DSConfigurationUtils;
import de.valvono.domain.DSPage;
import de.valvono.internal.services.DSManagerIntern;
import de.valvono.provider.document.server.DocumentServerProvider;
import de.valvono.provider.document.server.UploadListener;
import de.valvono.provider.documentstateprovider.DSDocumentStateProviderListener;
import de.valvono.ui.components.DividedProgressbar;
import de.valvono.ui.components.Label;
import de.valvono.ui.components.UploadProgressbar;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.SystemInfo;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class DocumentViewHolder extends BaseDocumentViewHolder implements View.OnClickListener, UploadListener,
    DSDocumentStateProviderListener {

  private final static org.slf4j.Logger LOG = DSLogUtils.getLogger(DocumentViewHolder.class);

  /**
   * Scales the 0 to 1 upload fraction to a percentage for the upload bar.
   */
  private static final int PERCENTAGE_MULTIPLICATION = 100;
  private static final int DOCUMENT_STATUS_MAX_LINES = 2;
  /**
   * Page counts of 10 or more get the smaller normal text size; fewer pages get the tall size.
   */
  private static final int MIN_PAGE_COUNTER_FOR_SMALLER_SIZE = 10;
  private ImageView mDocumentImageView;
  private UploadProgressbar mUploadedProgressBar;
  private DividedProgressbar mDividedProgressBar;
  private TextView mBadgeTextView;
  private Button mSendDocumentButton;
  private Button mDeleteDocumentButton;
  private Label mDocumentStatusLabel;
  /**
   * Id of the bound document. Upload callbacks filter by it, and equals and hashCode depend on it,
   * so rebinding through setupUi changes the holder's identity.
   */
  private int mDocumentId;
  private Label mDocumentHeadlineDateLabel;
  private Label mDocumentCommentLabel;
  /**
   * May be missing from the layout; configurePageCounter checks this counter and the white one for
   * null before using them.
   */
  private AppCompatTextView mDocumentPageCounterColor;
  private AppCompatTextView mDocumentPageCounterWhite;

  public DocumentViewHolder(View itemView) {
    super(itemView);

    mDocumentImageView = itemView.findViewById(ViewIds.document_image_view);
    mDocumentStatusLabel = itemView.findViewById(ViewIds.document_status_label);
    mDocumentHeadlineDateLabel = itemView.findViewById(ViewIds.document_headline_date_label);
    mDocumentCommentLabel = itemView.findViewById(ViewIds.document_comments_label);
    mDocumentPageCounterColor = itemView.findViewById(ViewIds.document_page_counter_color);
    mDocumentPageCounterWhite = itemView.findViewById(ViewIds.document_page_counter_white);
    mDividedProgressBar = itemView.findViewById(ViewIds.divided_progress_bar);
    mUploadedProgressBar = itemView.findViewById(ViewIds.upload_progress_bar);
    mBadgeTextView = itemView.findViewById(ViewIds.document_badge_label);
    mDeleteDocumentButton = itemView.findViewById(ViewIds.document_button_delete);
    mSendDocumentButton = itemView.findViewById(ViewIds.document_button_send);

    // Without server communication the send button gets no click listener and is hidden along with
    // the status label.
    if (!DSConfigurationUtils.isServerCommunicationEnabled()) {
      mSendDocumentButton.setVisibility(View.GONE);
      mDocumentStatusLabel.setVisibility(View.GONE);
    } else {
      mSendDocumentButton.setOnClickListener(this);
    }

    mDeleteDocumentButton.setOnClickListener(this);

    // Lets code that holds only the item view reach this holder again.
    itemView.setTag(this);
    itemView.setOnClickListener(this);

    if (!DSConfigurationUtils.isServerCommunicationEnabled()) {
      mDividedProgressBar.setVisibility(View.GONE);
      mUploadedProgressBar.setVisibility(View.GONE);
    } else {
      mDividedProgressBar.setStepCount(SystemInfo.getProcessStepCount());
      // INVISIBLE rather than GONE, so the upload bar keeps its layout space while hidden.
      mUploadedProgressBar.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onClick(View v) {
    // getAdapterPosition returns -1 when the holder has no current position; only the card branch
    // below checks for that.
    int adapterPosition = getAdapterPosition();

    if (v.getId() == mSendDocumentButton.getId()) {
      mDocumentViewHolderListener.onSendClicked(adapterPosition);
    } else if (v.getId() == mDeleteDocumentButton.getId()) {
      mDocumentViewHolderListener.onDeleteClicked(adapterPosition);
    } else if (v.getId() == ViewIds.card_view && (adapterPosition > -1)) {
      mDocumentViewHolderListener.onCardClicked(adapterPosition);
    }
  }

  /**
   * Binds the date, status style, comment, buttons and background. The date uses German-locale
   * medium date and short time formatting whatever the device locale is. setupUi runs this after
   * setupSharedUIElements, because configureStatusLabel reads the status text set there.
   */
  private void setupCardView(DocumentItem documentItem) {
    // the creation date is given in seconds
    configureHeadlineDate(
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.GERMAN)
            .format(new Date(documentItem.getDateCreated() * 1000L)));

    configureStatusLabel(documentItem);

    configureCommentArea(documentItem.getRemark());

    configureSendButton(documentItem);

    configureDeleteDocumentButton(documentItem);

    configureBackground(documentItem);
  }

  private void configureCommentArea(String remark) {
    configureCommentIcon(remark);
    configureCommentLabel(remark);
  }

  /**
   * Editable documents get a white background; all others get the disabled cell colour.
   */
  private void configureBackground(DocumentItem documentItem) {
    int backgroundId = ColorResources.disabled_cell_color;
    if (documentItem.isEditable()) {
      backgroundId = ColorResources.white;
    }
    int colorValue = ResourceUtils.getColorValue(backgroundId);

    itemView.setBackgroundColor(colorValue);
  }

  private void configureCommentIcon(String remark) {
    // An empty remark removes any icon left from an earlier binding. remark must not be null,
    // since isEmpty is called on it.
    if (remark.isEmpty()) {
      mDocumentCommentLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    } else {
      Drawable drawable = ResourceUtils.getDrawable(DrawableIds.ic_comment_24dp);
      // SRC_IN keeps the icon's shape but paints it entirely in the configured main colour.
      drawable.setColorFilter(DSConfigurationUtils.mainColor(), PorterDuff.Mode.SRC_IN);
      mDocumentCommentLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
  }

  private void configureCommentLabel(String remark) {
    int visibility = View.VISIBLE;
    // GONE rather than INVISIBLE, so a card without a remark gives up the label's space.
    if (remark.isEmpty()) {
      visibility = View.GONE;
    }
    mDocumentCommentLabel.setVisibility(visibility);
    mDocumentCommentLabel.setText(remark);
    mDocumentCommentLabel.setTextColor(ResourceUtils.getColorValue(ColorResources.my_documents_status_color));
    mDocumentCommentLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        ResourceUtils.getDimensionPixels(DimenResources.my_documents_status_font_size));
  }

  private void configureDeleteDocumentButton(DocumentItem documentItem) {
    if (!documentItem.isDeletable()) {
      mDeleteDocumentButton.setVisibility(View.GONE);
    } else {
      mDeleteDocumentButton.setVisibility(View.VISIBLE);
    }
  }

  private void configureHeadlineDate(String dateTimeInstance) {
    // The formatted date is inserted into the document_time string resource.
    String headlineDateText = ResourceUtils.getFormattedString(StringResources.document_time, dateTimeInstance);
    mDocumentHeadlineDateLabel.setText(headlineDateText);

    mDocumentHeadlineDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        ResourceUtils.getDimensionPixels(DimenResources.my_documents_headline_font_size));

    // Reads the text back from the label, so the spoken text is the accessibility prefix followed
    // by exactly what is shown.
    mDocumentHeadlineDateLabel.setContentDescription(
        ResourceUtils.getString(StringResources.accessibility_document_view_holder_date) +
            mDocumentHeadlineDateLabel.getText());
  }

  private void configurePageCounter(int pagesCount) {
    // If either counter view is missing, nothing is set at all.
    if (mDocumentPageCounterColor != null && mDocumentPageCounterWhite != null) {
      String pageCount = Integer.toString(pagesCount);
      mDocumentPageCounterColor.setText(pageCount);
      mDocumentPageCounterWhite.setText(pageCount);

      // The same count appears twice, once tinted with the main colour and once in white.
      ViewCompat.setBackgroundTintList(mDocumentPageCounterColor, ColorStateList.valueOf(DSConfigurationUtils.mainColor()));
      ViewCompat.setBackgroundTintList(mDocumentPageCounterWhite,
          ColorStateList.valueOf(ResourceUtils.getColorValue(ColorResources.white)));

      // For example, 12 pages makes 12 >= 10 true and gives the normal size; 9 pages gives the
      // tall size.
      if (pagesCount >= MIN_PAGE_COUNTER_FOR_SMALLER_SIZE) {
        mDocumentPageCounterColor.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            ResourceUtils.getDimensionPixels(DimenResources.document_card_page_counter_text_size_normal));
        mDocumentPageCounterWhite.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            ResourceUtils.getDimensionPixels(DimenResources.document_card_page_counter_text_size_normal));
      } else {
        mDocumentPageCounterColor.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            ResourceUtils.getDimensionPixels(DimenResources.document_card_page_counter_text_size_tall));
        mDocumentPageCounterWhite.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            ResourceUtils.getDimensionPixels(DimenResources.document_card_page_counter_text_size_tall));
      }
    }
  }

  private void configureSendButton(DocumentItem documentItem) {
    boolean sendFeatureDisabled = DSManagerIntern.shouldDisableSendFeature();
    boolean documentIsSendable = documentItem.isSendable();
    // Hidden when the send feature is disabled globally or for this item. Otherwise it is made
    // visible only when server communication is on; when that is off it stays GONE from the
    // constructor.
    if (sendFeatureDisabled || !documentIsSendable) {
      mSendDocumentButton.setVisibility(View.GONE);
    } else if (DSConfigurationUtils.isServerCommunicationEnabled()) {
      mSendDocumentButton.setVisibility(View.VISIBLE);
    }

    // Enabled state is separate from visibility: a document already sent, or one that is not
    // editable, gets a disabled button.
    boolean sendable = !documentItem.isInSentState() && documentItem.isEditable();
    mSendDocumentButton.setEnabled(sendable);
  }

  private void configureStatusLabel(DocumentItem documentItem) {
    mDocumentStatusLabel.setTextColor(ResourceUtils.getColorValue(ColorResources.my_documents_status_color));
    mDocumentStatusLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        ResourceUtils.getDimensionPixels(DimenResources.my_documents_status_font_size));
    // Draft documents show their status in italics. The else branch resets reused holders to
    // normal.
    if (documentItem.isInDraftState()) {
      mDocumentStatusLabel.setTypeface(null, Typeface.ITALIC);
    } else {
      mDocumentStatusLabel.setTypeface(null, Typeface.NORMAL);
    }

    // The content description uses the status text already set by setupSharedUIElements.
    mDocumentStatusLabel.setContentDescription(
        ResourceUtils.getString(StringResources.accessibility_document_view_holder_progress) +
            mDocumentStatusLabel.getText());
  }

  private void initDocumentUnreadBadge(DocumentItem documentItem) {
    int unreadCount = documentItem.getUnreadCount();
    LOG.debug("Document UnreadCount: " + unreadCount + " for Document " + documentItem.getDocumentId());
    // Zero or negative counts hide the badge with INVISIBLE, keeping its space in the layout.
    if (unreadCount > 0) {
      mBadgeTextView.setVisibility(View.VISIBLE);
      mBadgeTextView.setText(String.valueOf(unreadCount));
    } else {
      mBadgeTextView.setVisibility(View.INVISIBLE);
    }
  }

  private void setupSharedUIElements(DocumentItem documentItem) {
    // Loads the large thumbnail into the image view asynchronously through the document service.
    documentItem.loadTitleImage(DSPage.PageImageType.PAGE_IMAGE_THUMB_LARGE, mDocumentImageView);

    mDocumentStatusLabel.setText(documentItem.getStatusText());
    mDocumentStatusLabel.setMaxLines(DOCUMENT_STATUS_MAX_LINES);

    // The error state puts an error icon before the status text. Other states clear any icon a
    // reused holder still shows.
    if (documentItem.isInErrorState()) {
      Drawable errorIcon = ResourceUtils.getDrawable(DrawableIds.error_icon);
      mDocumentStatusLabel.setCompoundDrawablesWithIntrinsicBounds(errorIcon, null, null, null);
    } else {
      mDocumentStatusLabel.setCompoundDrawables(null, null, null, null);
    }

    configurePageCounter(documentItem.getPagesCount());
    // Receives the one-based step from getDisplayProgress.
    mDividedProgressBar.setProgress(documentItem.getDisplayProgress());

    DocumentServerProvider uploadProvider = documentItem.getUploadProvider();
    // A holder bound to the same document before (equal by its id) makes way for this one
    uploadProvider.unRegisterUploadListener(this);
    // Registers so the upload callbacks below reach this holder. They then filter by the
    // mDocumentId that setupUi set just before.
    uploadProvider.registerUploadListener(this);

    initDocumentUnreadBadge(documentItem);
  }

  @Override
  public void documentProviderDidStartUploadDocument(int documentId) {
    // Events for other document ids are ignored, as are all events when server communication is
    // off.
    if (mDocumentId == documentId && DSConfigurationUtils.isServerCommunicationEnabled()) {
      showUploadedProgressBar();
    }
  }

  @Override
  public void documentProviderDidUploadPageWithId(int documentId, int pageId, int uploadedPages, int totalPages) {
    if (mDocumentId == documentId && DSConfigurationUtils.isServerCommunicationEnabled()) {
      showUploadedProgressBar();
      // Fraction of pages uploaded. For example, 3 of 4 pages gives 0.75, shown as 75. A
      // totalPages of 0 gives NaN or infinity in double arithmetic, not an exception.
      double uploadState = (double) uploadedPages / (double) totalPages;
      mUploadedProgressBar.setProgressForProgressbar(uploadState * PERCENTAGE_MULTIPLICATION);
      // Once the last page is in, the card turns white, as an editable document's card does.
      if (uploadedPages == totalPages) {
        int backgroundId = ColorResources.white;
        int colorValue = ResourceUtils.getColorValue(backgroundId);

        itemView.setBackgroundColor(colorValue);
      }
    }
  }

  @Override
  public void documentProviderDidUploadDocumentSuccessfully(int documentId) {
    if (mDocumentId == documentId && DSConfigurationUtils.isServerCommunicationEnabled()) {
      // On success the upload bar gives way to the step progress bar.
      showDividedProgressBar();
    }
  }

  @Override
  public void documentProviderDidUploadDocumentWithIdAndError(int documentId, UploadListener.UploadError uploadError) {
    // On error, and only for the matching document, the card turns white and the step bar returns.
    int backgroundId = ColorResources.white;
    int colorValue = ResourceUtils.getColorValue(backgroundId);

    if (mDocumentId == documentId && DSConfigurationUtils.isServerCommunicationEnabled()) {
      itemView.setBackgroundColor(colorValue);
      showDividedProgressBar();
    }
  }

  public void disableCellClick() {
    itemView.setClickable(false);
  }

  /**
   * setupUi resets the send button's enabled state and the status typeface, but not the item's
   * clickability or the delete button's enabled state, so these toggles can outlast a rebind.
   */
  public void disableDeleteButton() {
    mDeleteDocumentButton.setEnabled(false);
  }

  public void disableItalicTextStyle() {
    mDocumentStatusLabel.setTypeface(null, Typeface.NORMAL);
  }

  public void disableSendButton() {
    mSendDocumentButton.setEnabled(false);
  }

  public void enableCellClick() {
    itemView.setClickable(true);
  }

  public void enableDeleteButton() {
    mDeleteDocumentButton.setEnabled(true);
  }

  public void enableItalicTextStyle() {
    mDocumentStatusLabel.setTypeface(null, Typeface.ITALIC);
  }

  public void enableSendButton() {
    mSendDocumentButton.setEnabled(true);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requires an exact class match, so an instance of a subclass is never equal to a
    // DocumentViewHolder.
    if (o == null || DocumentViewHolder.class != o.getClass()) {
      return false;
    }

    DocumentViewHolder that = (DocumentViewHolder) o;

    // Equality rests on the bound document id alone; hashCode returns that same id, which keeps
    // the two consistent.
    return mDocumentId == that.mDocumentId;
  }

  @Override
  public int hashCode() {
    return mDocumentId;
  }

  /**
   * Hiding upload progress means showing the step bar again.
   */
  public void hideProgressIndicator() {
    showDividedProgressBar();
  }

  /**
   * Sets the error colour and icon; layoutAsMainState undoes both and also restores the step bar.
   */
  public void layoutAsErrorState() {
    mDocumentStatusLabel.setTextColor(ResourceUtils.getColorValue(ColorResources.status_error));
    Drawable errorIconActive = ResourceUtils.getDrawable(DrawableIds.ic_status_error);
    mDocumentStatusLabel.setCompoundDrawablesWithIntrinsicBounds(
        errorIconActive, null, null, null);
  }

  public void layoutAsMainState() {
    mDocumentStatusLabel.setTextColor(
        ResourceUtils.getColorValue(ColorResources.my_documents_status_color));
    mDocumentStatusLabel.setCompoundDrawables(null, null, null, null);
    showDividedProgressBar();
  }

  /**
   * Uses the same layout as the main state.
   */
  public void layoutAsSubState() {
    layoutAsMainState();
  }

  public void resolveErrorStatus() {
  }

  /**
   * mDocumentId must be set first, because unregistering and registering with the provider use
   * equals, which reads it, and the callbacks filter by it.
   */
  public void setupUi(DocumentItem documentItem) {
    mDocumentId = documentItem.getDocumentId();
    setupSharedUIElements(documentItem);
    setupCardView(documentItem);
  }

  public void showProgressIndicator() {
    showUploadedProgressBar();
  }

  /**
   * Replaces the status text and its size and line limit, but leaves colour, icon and typeface as
   * they were.
   */
  public void showText(String text) {
    mDocumentStatusLabel.setText(text);
    mDocumentStatusLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        ResourceUtils.getDimensionPixels(DimenResources.my_documents_status_font_size));
    mDocumentStatusLabel.setMaxLines(DOCUMENT_STATUS_MAX_LINES);
  }

  /**
   * The upload bar is always hidden. The step bar is shown only with server communication, so
   * without it both bars stay hidden.
   */
  private void showDividedProgressBar() {
    if (DSConfigurationUtils.isServerCommunicationEnabled()) {
      mDividedProgressBar.setVisibility(View.VISIBLE);
    }
    mUploadedProgressBar.setVisibility(View.INVISIBLE);
  }

  /**
   * The step bar is always hidden and the upload bar appears only with server communication.
   * invalidate asks for a redraw so the latest progress is drawn.
   */
  private void showUploadedProgressBar() {
    mDividedProgressBar.setVisibility(View.INVISIBLE);
    if (DSConfigurationUtils.isServerCommunicationEnabled()) {
      mUploadedProgressBar.setVisibility(View.VISIBLE);
    }
    mUploadedProgressBar.invalidate();
  }

}
