// A stand-in for the native renderer of the PDF viewer (the pdfium libraries behind
// com.shockwave.pdfium.PdfiumCore, which exist for Android devices only).
package pdfium;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens a PDF from its bytes: the pages are found through the catalog's page tree, each with its
 * MediaBox (inherited from the parents, Letter when none is given). Pages are drawn as white
 * sheets with their page number. Bytes that are not a PDF, or a PDF without pages, fail to open
 * as with pdfium. The viewer decodes and renders on its own threads, so the handles are kept in
 * concurrent maps.
 */
@Implements(value = PdfiumCore.class, isInAndroidSdk = false)
public class ShadowPdfiumCore {

    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)(?:\\bstream\\b|\\bendobj\\b)", Pattern.DOTALL);
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s*\\]");
    private static final double[] LETTER = {0, 0, 612, 792};

    private final AtomicLong nextHandle = new AtomicLong(1);
    /** Per open document, its pages' sizes in points. */
    private final Map<Long, List<double[]>> documents = new ConcurrentHashMap<>();
    /** Per open page, its document and index. */
    private final Map<Long, long[]> pages = new ConcurrentHashMap<>();

    /**
     * The password is never checked here, unlike pdfium, which fails to open a document whose
     * password does not match.
     */
    @Implementation
    protected long nativeOpenMemDocument(byte[] data, String password) throws IOException {
        List<double[]> sizes = readPageSizes(data);
        long handle = nextHandle.getAndIncrement();
        documents.put(handle, sizes);
        return handle;
    }

    @Implementation
    protected void nativeCloseDocument(long docPtr) {
        documents.remove(docPtr);
    }

    @Implementation
    protected int nativeGetPageCount(long docPtr) {
        return documents.get(docPtr).size();
    }

    @Implementation
    protected long nativeLoadPage(long docPtr, int pageIndex) {
        long handle = nextHandle.getAndIncrement();
        pages.put(handle, new long[] {docPtr, pageIndex});
        return handle;
    }

    @Implementation
    protected void nativeClosePage(long pagePtr) {
        pages.remove(pagePtr);
    }

    /**
     * In pixels at the given dpi, from the page's size in points (1/72 inch).
     */
    @Implementation
    protected Size nativeGetPageSizeByIndex(long docPtr, int pageIndex, int dpi) {
        // Only the MediaBox counts here; pdfium also applies the page's CropBox and /Rotate.
        double[] box = documents.get(docPtr).get(pageIndex);
        return new Size((int) ((box[2] - box[0]) * dpi / 72), (int) ((box[3] - box[1]) * dpi / 72));
    }

    /**
     * The page is drawn at drawSizeHor by drawSizeVer pixels, moved by startX and startY, into
     * the bitmap, which may hold a part of it only.
     */
    @Implementation
    protected void nativeRenderPageBitmap(long pagePtr, Bitmap bitmap, int dpi, int startX, int startY,
            int drawSizeHor, int drawSizeVer, boolean renderAnnot) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(drawSizeHor / 6f);
        canvas.drawText(String.valueOf(pages.get(pagePtr)[1] + 1), startX + drawSizeHor / 2f, startY + drawSizeVer / 2f, paint);
    }

    /**
     * A tap on a page asks for its links; the pages have none.
     */
    @Implementation
    protected long[] nativeGetPageLinks(long pagePtr) {
        return new long[0];
    }

    /**
     * The MediaBox of each page in the order of the page tree, starting at the catalog's /Pages.
     */
    static List<double[]> readPageSizes(byte[] data) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("File not in PDF format or corrupted.");
        }
        Map<String, String> objects = new HashMap<>();
        String catalog = null;
        // Only uncompressed objects are read, so a PDF keeping its pages in object streams fails
        // to open here, unlike pdfium.
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            objects.put(object.group(1), object.group(2));
            if (object.group(2).matches("(?s).*/Type\\s*/Catalog\\b.*")) {
                catalog = object.group(2);
            }
        }
        List<double[]> sizes = new ArrayList<>();
        String root = catalog == null ? null : reference(catalog, "Pages");
        if (root != null) {
            addPages(objects, root, LETTER, sizes, 0);
        }
        if (sizes.isEmpty()) {
            throw new IOException("File not in PDF format or corrupted.");
        }
        return sizes;
    }

    private static void addPages(Map<String, String> objects, String number, double[] inherited, List<double[]> sizes, int depth) {
        String node = objects.get(number);
        if (node == null || depth > 32) {
            return;
        }
        double[] box = inherited;
        Matcher mediaBox = MEDIA_BOX.matcher(node);
        if (mediaBox.find()) {
            box = new double[4];
            for (int i = 0; i < 4; i++) {
                box[i] = Double.parseDouble(mediaBox.group(i + 1));
            }
        }
        Matcher kids = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]").matcher(node);
        if (!kids.find()) {
            if (node.matches("(?s).*/Type\\s*/Page\\b.*")) {
                sizes.add(box);
            }
            return;
        }
        Matcher kid = Pattern.compile("(\\d+)\\s+\\d+\\s+R").matcher(kids.group(1));
        while (kid.find()) {
            addPages(objects, kid.group(1), box, sizes, depth + 1);
        }
    }

    private static String reference(String dictionary, String key) {
        Matcher matcher = Pattern.compile("/" + key + "\\s+(\\d+)\\s+\\d+\\s+R").matcher(dictionary);
        return matcher.find() ? matcher.group(1) : null;
    }
}
