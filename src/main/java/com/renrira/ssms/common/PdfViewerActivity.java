/*
 * Draws every page of the PDF at the "uri" extra as a bitmap as wide as the screen. The pages are
 * stacked in order in a vertical layout. If the file cannot be opened or read, a toast with the
 * error message is shown instead.
 */
package com.renrira.ssms.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.util.Util;

import java.io.IOException;

/**
 * The app's own PDF viewer: renders each page of the file at the "uri" extra, titled with the
 * "title" extra.
 */
public class PdfViewerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        setupGenericToolbar(getIntent().getStringExtra("title"));
        Uri uri = getIntent().getParcelableExtra("uri");
        LinearLayout pages = findViewById(R.id.pdf_pages);
        // Try-with-resources closes the renderer and the file descriptor even when a page fails.
        try (ParcelFileDescriptor file = getContentResolver().openFileDescriptor(uri, "r");
             PdfRenderer renderer = new PdfRenderer(file)) {
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // PdfRenderer allows only one page open at a time, so each page is closed by its
                // own try before the next one is opened.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // The height keeps the page's aspect ratio at screen width. For example, a 612
                    // by 792 page at width 1080 gives 1080*792/612 = 1397 after integer division.
                    // The two Math.max calls keep both the divisor and the height at least 1.
                    Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth())), Bitmap.Config.ARGB_8888);
                    // A new bitmap is transparent, so it is painted white first; otherwise pages
                    // without a background would render onto transparency.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView pageView = new ImageView(this);
                    pageView.setImageBitmap(bitmap);
                    pageView.setAdjustViewBounds(true);
                    pages.addView(pageView);
                }
            }
        } catch (IOException | SecurityException e) {
            // Pages added before the failure stay on screen above the toast.
            Util.showToast(this, "Cannot show this file: " + e.getMessage());
        }
    }
}
