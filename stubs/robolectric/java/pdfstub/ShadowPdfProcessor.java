// Stand-in for the OS's PDF renderer (android.graphics.pdf.PdfProcessor, to which PdfRenderer hands
// all its work on SDK 35), which Robolectric cannot run: a Robolectric shadow that reads the file
// with Apache PDFBox and draws a page into the given bitmap at the bitmap's width. Only the members
// PdfRenderer calls for the app's PDF viewer. Registered for every run in robolectric.properties.
package pdfstub;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

@Implements(value = PdfProcessor.class, isInAndroidSdk = false)
public class ShadowPdfProcessor {
    private PDDocument document;

    /** Reads the whole file; the descriptor stays open, for PdfRenderer closes it. */
    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
    }

    @Implementation
    protected int getNumPages() {
        return document.getNumberOfPages();
    }

    /** In points, as the OS's renderer gives it. */
    @Implementation
    protected int getPageWidth(int page) {
        return (int) box(page).getWidth();
    }

    @Implementation
    protected int getPageHeight(int page) {
        return (int) box(page).getHeight();
    }

    /** Draws the page from the bitmap's top left, scaled to its width (the viewer gives no clip or transform). */
    @Implementation
    protected void renderPage(int page, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean renderFormFields) {
        BufferedImage image;
        try {
            image = new PDFRenderer(document).renderImage(page, bitmap.getWidth() / box(page).getWidth());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        int width = Math.min(image.getWidth(), bitmap.getWidth());
        int height = Math.min(image.getHeight(), bitmap.getHeight());
        bitmap.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
    }

    @Implementation
    protected void retainPage(int page) {
    }

    @Implementation
    protected void releasePage(int page) {
    }

    @Implementation
    protected void ensurePdfDestroyed() {
        try {
            if (document != null) document.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        document = null;
    }

    private PDRectangle box(int page) {
        return document.getPage(page).getCropBox();
    }
}
