/*
 * Displays the PDF of the inbox entry that the provider has selected. onCreateView inflates the
 * layout, builds a provider with this fragment as its download listener and starts the fetch. The
 * result arrives in onPdfDownloaded, which reads the cached bytes for the current entry and loads
 * them into the PDF view with annotations and a scroll handle. onResume titles the toolbar with
 * the entry's subject from the same provider, so it relies on onCreateView having run first.
 */
package de.evmetor.smartcapture.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import de.valvono.appstate.AppState;
import de.valvono.base.BaseFragment;
import de.valvono.smartinfo.provider.DSInboxDownloadListener;
import de.valvono.smartinfo.provider.DSInboxProvider;
import de.valvono.smartinfo.provider.DSInboxProviderBuilder;
import de.valvono.utils.ToolbarStyler;

/**
 * Shows the PDF of the selected inbox entry once it has been downloaded.
 */
public class PdfViewerFragment extends BaseFragment implements DSInboxDownloadListener {

    private PDFView pdfView;

    private DSInboxProvider inboxProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_pdf_viewer, container, false);
        pdfView = view.findViewById(ViewIds.pdfView);
        // The listener is set before build and before doFetchPdf, so it is in place when the
        // download reports back.
        inboxProvider = new DSInboxProviderBuilder().setDownloadListener(this).build();
        // The PDF arrives through onPdfDownloaded.
        inboxProvider.doFetchPdf();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ToolbarStyler.getInstance().setTitleText(inboxProvider.getCurrentlySelectedInboxEntry().getSubject());
        AppState.getInstance().getHostActivity().updateActionBar();
    }

    /**
     * Shown without a back stack entry, so back leads to the documents list.
     */
    @Override
    public boolean shouldShowMyDocumentsOnBackPressed() {
        return true;
    }

    /**
     * Only the PDF download matters to this screen, so data download results are ignored.
     */
    @Override
    public void onDataDownloaded(DSInboxProvider.DownloadStatus status) {
    }

    /**
     * A failed download leaves the page empty.
     */
    @Override
    public void onPdfDownloaded(DSInboxProvider.DownloadStatus status) {
        // The status carries no content: on success the bytes are read from the provider's cache
        // for the current entry.
        if (status == DSInboxProvider.DownloadStatus.DID_DOWNLOADED_DATA_WITH_SUCCESS && pdfView != null) {
            byte[] pdfContent = inboxProvider.getPdfFileFromCacheForCurrentEntry();
            // fromBytes returns a configurator; the options set on it take effect only through
            // load(), so that call must stay last.
            PDFView.Configurator pdfViewConfigurator = pdfView.fromBytes(pdfContent);
            pdfViewConfigurator.enableAnnotationRendering(true);
            pdfViewConfigurator.scrollHandle(new DefaultScrollHandle(getContext()));
            pdfViewConfigurator.load();
        }
    }
}
