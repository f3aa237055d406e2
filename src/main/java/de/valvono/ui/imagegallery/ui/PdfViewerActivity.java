/*
 * Shows a PDF taken from the intent extras, either as raw bytes or as a page number whose content
 * is fetched through a DocumentProviderBuilder provider. The bytes are loaded into a PDFView
 * starting at defaultPage, and page changes are written back to defaultPage. With no content, or
 * empty content, the view stays blank.
 */
package de.valvono.ui.imagegallery.ui;

import android.os.Bundle;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import de.valvono.appstate.AppState;
import de.valvono.base.HostActivity;
import de.valvono.provider.document.DocumentProviderBuilder;

public class PdfViewerActivity extends HostActivity implements OnPageChangeListener, OnLoadCompleteListener {

	private PDFView pdfView;
	/**
	 * Zero on create, then updated to the current page by onPageChanged.
	 */
	private int defaultPage = 0;
	private byte[] pdfContent;

	@Override
	public void onPageChanged(int page, int pageCount) {
		defaultPage = page;
	}

	public void setPdfContent(byte[] pdfContent) {
		this.pdfContent = pdfContent;
	}

	@Override
	public void loadComplete(int nbPages) {
	}

	@Override
	public void onBackPressed() {
		// Back finishes the activity directly.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.fragment_pdf_viewer);
		pdfView = findViewById(ViewIds.pdfView);
		Bundle bundle = getIntent().getExtras();
		byte[] pdfContent = null;
		// Raw bytes take precedence; the page number is used only when they are absent.
		if (bundle.containsKey("INTENT_EXTRA_PDF_FILE_CONTENT")) {
			pdfContent = bundle.getByteArray("INTENT_EXTRA_PDF_FILE_CONTENT");
		} else if (bundle.containsKey("INTENT_EXTRA_PDF_DOCUMENT_PAGE")) {
			int pdfDocumentPage = bundle.getInt("INTENT_EXTRA_PDF_DOCUMENT_PAGE");
			pdfContent = new DocumentProviderBuilder().build().getPdfPageContent(pdfDocumentPage);
		}
		setPdfContent(pdfContent);

		// Only non-empty content is loaded.
		if (this.pdfContent != null && this.pdfContent.length > 0) {
			PDFView.Configurator pdfViewConfigurator = pdfView.fromBytes(this.pdfContent);
			pdfViewConfigurator.defaultPage(defaultPage);
			pdfViewConfigurator.onPageChange(this);
			pdfViewConfigurator.enableAnnotationRendering(true);
			pdfViewConfigurator.onLoad(this);
			// The scroll handle is built with the context held by AppState.
			pdfViewConfigurator.scrollHandle(new DefaultScrollHandle(AppState.getInstance().getContext()));
			pdfViewConfigurator.load();
		}
	}
}
