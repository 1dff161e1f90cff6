/*
 * Robolectric tests of the homework, downloads and video gallery screens, with a stub MediaStore
 * provider registered before each test so that saved files land in a Downloads collection that
 * stored() can count. Downloads run in the background, so tests poll with waitFor or tapAndWait
 * until a toast or the next started activity appears. Each started intent is read from the
 * activity's shadow and fed to Robolectric.buildActivity to drive the next screen. One test serves
 * bodies from a JDK HttpServer on loopback to check how DownloadFileAsync treats chunked and
 * truncated responses, and PDFs are checked by sampling one pixel of each rendered page.
 */
package com.renrira.ssms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerActivity;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.renrira.ssms.common.PdfViewerActivity;
import com.renrira.ssms.student.HomeworkActivity;
import com.renrira.ssms.util.DownloadFileAsync;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import mediastub.MediaStoreProvider;

public class HomeworkDownloadTest extends AppTestBase {

    @Before
    public void mediaStore() {
        // Registered under MediaStore.AUTHORITY so the app's ContentResolver calls on MediaStore
        // URIs reach the stub for this test.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Rows of the media store's Downloads with this name, checked to lie in the folder. */
    private static int stored(String name, String folder) {
        // Matches by display name alone, then asserts each matching row's relative path lies under
        // Download/ssms_1/ and the folder; the count tells a first download (1) from a repeat that
        // must not add a copy (still 1) or a failed one (0); try-with-resources closes the cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.RELATIVE_PATH}, MediaStore.MediaColumns.DISPLAY_NAME + " = ?", new String[]{name}, null)) {
            while (c.moveToNext()) assertEquals("Download/ssms_1/" + folder, c.getString(0));
            return c.getCount();
        }
    }

    /** The pager's page of the day that many days back, or null while it is not loaded. */
    private static View day(ViewPager pager, int daysBack) {
        // Labels use the US-locale pattern of short weekday, day, short month and year, and only
        // pages the pager currently holds as children are searched, hence null for a page not yet
        // created.
        String label = LocalDate.now().minusDays(daysBack).format(DateTimeFormatter.ofPattern("EEE, d MMM yyyy", Locale.US));
        for (int i = 0; i < pager.getChildCount(); i++)
            if (((TextView) pager.getChildAt(i).findViewById(R.id.homework_date)).getText().toString().equals(label))
                return pager.getChildAt(i);
        return null;
    }

    /** The colour of each page the viewer shows, at the band that the seeded PDFs draw across a page's top fifth. */
    private static java.util.List<Integer> pageColours(PdfViewerActivity viewer) {
        // Samples the centre column at one fifth of the height of each page image, in child order;
        // a child that is not an ImageView holding a BitmapDrawable makes the casts throw.
        ViewGroup pages = viewer.findViewById(R.id.pdf_pages);
        java.util.List<Integer> colours = new java.util.ArrayList<>();
        for (int i = 0; i < pages.getChildCount(); i++) {
            Bitmap page = ((BitmapDrawable) ((ImageView) pages.getChildAt(i)).getDrawable()).getBitmap();
            colours.add(page.getPixel(page.getWidth() / 2, page.getHeight() / 5));
        }
        return colours;
    }

    /** Taps the view; waits until the download (or the opening) shows the next screen. */
    private Intent tapAndWait(ShadowActivity screen, View view) {
        // peek leaves the intent queued so the poll can repeat, and get then removes it, so a
        // later call waits for a fresh start.
        view.performClick();
        waitFor(() -> screen.peekNextStartedActivity() != null);
        return screen.getNextStartedActivity();
    }

    @Test
    public void homeworkByDayWithGalleryAndDownloads() throws Exception {
        signIn("student");
        HomeworkActivity homework = Robolectric.buildActivity(HomeworkActivity.class).setup().visible().get();
        ViewPager pager = homework.findViewById(R.id.homework_pager);
        // Waits for the page's content, not just the page, since a page can exist before its
        // homework list fills.
        waitFor(() -> day(pager, 0) != null && texts(day(pager, 0)).contains("Science"));
        View today = day(pager, 0);
        assertTrue(texts(today).containsAll(java.util.List.of("Mathematics", "English", "Science", "M")));
        // Today is the newest day, so the right arrow is disabled.
        assertFalse(today.findViewById(R.id.right_arrow).isEnabled());
        ViewGroup attachments = today.findViewById(R.id.attachments_layout);
        assertEquals("Worksheet 4.2", ((TextView) attachments.getChildAt(0).findViewById(R.id.file_name)).getText());
        ShadowActivity screen = shadowOf(homework);
        // The third attachment is an image; its thumbnail starts the gallery, built from that
        // intent, which must show the file name with position 2 of 2.
        attachments.getChildAt(2).findViewById(R.id.image).performClick();
        ScrollableGalleryViewActivity gallery = Robolectric.buildActivity(ScrollableGalleryViewActivity.class,
                screen.getNextStartedActivity()).setup().visible().get();
        assertTrue(texts(gallery).contains("leaf diagram.png  (2 / 2)"));

        View pdfRow = attachments.getChildAt(0);
        // Downloading the PDF stores it as worksheet_1.pdf, with _1 inserted before the extension,
        // and starts the viewer.
        Intent viewer = tapAndWait(screen, pdfRow.findViewById(R.id.download_button));
        assertEquals(1, stored("worksheet_1.pdf", "Homework_files"));
        // Android 12 and newer refuse a PendingIntent that names no mutability.
        assertTrue(shadowOf(homework.getSystemService(NotificationManager.class)).getNotification(1).contentIntent.isImmutable());
        // The viewer shows the attachment's own name rather than the stored one, and its two pages
        // must sample red then blue.
        PdfViewerActivity pdf = Robolectric.buildActivity(PdfViewerActivity.class, viewer).setup().visible().get();
        assertTrue(texts(pdf).contains("worksheet.pdf"));
        assertEquals(java.util.List.of(Color.RED, Color.BLUE), pageColours(pdf));
        // Once downloaded, the row swaps the download button for Open; opening must reuse the
        // stored copy, so the count stays at 1.
        waitFor(() -> pdfRow.findViewById(R.id.button_open).isShown());
        assertFalse(pdfRow.findViewById(R.id.download_button).isShown());
        viewer = tapAndWait(screen, pdfRow.findViewById(R.id.button_open));
        assertEquals(PdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, stored("worksheet_1.pdf", "Homework_files"));
        // The uri extra must read back as a PDF, checked by its first four bytes.
        try (InputStream in = homework.getContentResolver().openInputStream(viewer.getParcelableExtra("uri"))) {
            assertEquals("%PDF", new String(in.readNBytes(4), StandardCharsets.US_ASCII));
        }

        // The PNG row's viewer intent carries the image MIME type, and its stored name keeps the
        // space and puts _2 before the extension.
        View imageRow = attachments.getChildAt(1);
        assertEquals("river map.png", ((TextView) imageRow.findViewById(R.id.file_name)).getText());
        viewer = tapAndWait(screen, imageRow.findViewById(R.id.download_button));
        assertEquals("image/png", viewer.getType());
        assertEquals(1, stored("river map_2.png", "Homework_files"));
        waitFor(() -> imageRow.findViewById(R.id.button_open).isShown());

        // Each left arrow steps back one day, and each wait makes sure that day's page exists
        // before its own arrow is tapped; day 2 ends with an empty homework list and the pager on
        // item 3.
        today.findViewById(R.id.left_arrow).performClick();
        waitFor(() -> day(pager, 1) != null && texts(day(pager, 1)).contains("Hindi"));
        day(pager, 1).findViewById(R.id.left_arrow).performClick();
        waitFor(() -> day(pager, 2) != null);
        day(pager, 2).findViewById(R.id.left_arrow).performClick();
        waitFor(() -> day(pager, 3) != null && texts(day(pager, 3)).contains("Social Studies"));
        assertEquals(3, pager.getCurrentItem());
        assertEquals(0, ((ViewGroup) day(pager, 2).findViewById(R.id.homework_list)).getChildCount());
    }

    /** At the start's screen size the first page fits without scrolling: the second loads all the same. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadsPageAndEachKindOfRowBehaves() throws Exception {
        signIn("student");
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class).setup().visible().get();
        RecyclerView list = downloads.findViewById(R.id.list);
        // The adapter must reach 14 rows with no scroll at all, and row 13 must show the syllabus
        // entry.
        waitFor(() -> list.getAdapter().getItemCount() == 14 && list.getChildCount() > 0);
        assertTrue(texts(row(list, 13)).contains("Syllabus 2026-27"));
        ShadowActivity screen = shadowOf(downloads);

        // Row 0 is a YouTube item: the thumbnail holds the video id, and a click starts the
        // standalone player with that id.
        YouTubeThumbnailView youtube = row(list, 0).findViewById(R.id.youtube_thumbnail);
        assertEquals("yt4nnualDay", youtube.getVideoId());
        youtube.performClick();
        Intent played = screen.getNextStartedActivity();
        assertEquals(YouTubeStandalonePlayer.ACTION_PLAY, played.getAction());
        assertEquals("yt4nnualDay", played.getStringExtra("video_id"));

        // Row 1 is a Vimeo item; the player view's second child is the control that starts
        // VimeoPlayerActivity with the numeric id as an int extra.
        VimeoPlayerView vimeo = row(list, 1).findViewById(R.id.vimeoPlayer);
        assertTrue(texts(vimeo).contains("Vimeo video 76979871"));
        vimeo.getChildAt(1).performClick();
        played = screen.getNextStartedActivity();
        assertEquals(VimeoPlayerActivity.class.getName(), played.getComponent().getClassName());
        assertEquals(76979871, played.getIntExtra("video_id", 0));

        // Row 2 is a link; its click starts an intent whose data is the URL.
        row(list, 2).findViewById(R.id.open_link_view).performClick();
        assertEquals("https://example.org/datesheet", screen.getNextStartedActivity().getDataString());

        // Row 3 is a file: its button shows the down arrow before download and Open afterwards,
        // and opening again must not store a second copy.
        TextView file = row(list, 3).findViewById(R.id.download_file);
        assertEquals("⬇", file.getText().toString());
        PdfViewerActivity pdf = Robolectric.buildActivity(PdfViewerActivity.class, tapAndWait(screen, file)).setup().visible().get();
        assertEquals(java.util.List.of(Color.rgb(0, 153, 0)), pageColours(pdf));
        assertEquals(1, stored("holiday list_4.pdf", "Downloads"));
        // The row is rebound so that its label is read again after the download.
        list.getAdapter().notifyItemChanged(3);
        waitFor(() -> "Open".equals(((TextView) row(list, 3).findViewById(R.id.download_file)).getText().toString()));
        tapAndWait(screen, row(list, 3).findViewById(R.id.download_file));
        assertEquals(1, stored("holiday list_4.pdf", "Downloads"));

        // The info area starts the detail screen, whose attachment list offers Open for the stored
        // file and leads to the PDF viewer.
        row(list, 3).findViewById(R.id.info_content).performClick();
        DownloadDetailActivity detail = Robolectric.buildActivity(DownloadDetailActivity.class, screen.getNextStartedActivity()).setup().visible().get();
        assertTrue(texts(detail).containsAll(java.util.List.of("Holiday list", "attachment", "holiday list.pdf", "Open")));
        ListView files = detail.findViewById(R.id.attachment_list);
        Intent viewer = tapAndWait(shadowOf(detail), files.getChildAt(0).findViewById(R.id.button_open));
        assertEquals(PdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
    }

    /**
     * Scrolls so the RecyclerView lays out the row, then polls, since the holder for a position
     * not yet laid out is null.
     */
    private View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A body sent without a length (chunked) downloads whole; one cut short is no download: nothing
     * is kept, opened or handed on as complete.
     */
    @Test
    public void chunkedDownloadIsWholeAndCutOneIsNone() throws Exception {
        signIn("student");
        byte[] pdf = server.db.getAsJsonArray("files").get(0).getAsJsonObject().get("text").getAsString().getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port on the loopback address; the chosen port is read
        // back to build the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            // For /chunked the length argument 0 makes the JDK server send a chunked body; every
            // other path declares twice the bytes actually written, so closing the exchange leaves
            // the body short.
            ex.sendResponseHeaders(200, ex.getRequestURI().getPath().equals("/chunked") ? 0 : pdf.length * 2);
            ex.getResponseBody().write(pdf);
            ex.close();
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        HomeworkActivity homework = Robolectric.buildActivity(HomeworkActivity.class).setup().get();
        // The whole chunked body must end in the success toast and start the PDF viewer.
        new DownloadFileAsync(homework, "worksheet.pdf", "application/pdf", 7, 7, "Homework_files", "worksheet.pdf").execute(url + "chunked");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("File Downloaded", ShadowToast.getTextOfLatestToast());
        assertEquals(PdfViewerActivity.class.getName(), shadowOf(homework).getNextStartedActivity().getComponent().getClassName());
        // Clears the recorded toast so the next wait sees only the next download's toast.
        ShadowToast.reset();
        // The short body must end in the failure toast and leave no worksheet_8.pdf in the store.
        new DownloadFileAsync(homework, "worksheet.pdf", "application/pdf", 8, 8, "Homework_files", "worksheet.pdf").execute(url);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please try later", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored("worksheet_8.pdf", "Homework_files"));

        // A download reporting through a listener: on the short body the task must finish without
        // calling onDownloadComplete, so the list stays empty, and must store nothing.
        java.util.List<FileDescriptor> told = new java.util.ArrayList<>();
        DownloadFileAsync clip = new DownloadFileAsync(homework, "clip.mp3", "audio/mpeg", 9, "Communication", "clip");
        clip.setDownloadUpdateListener(new DownloadFileAsync.OnDownloadUpdateListener() {
            public void onProgressUpdate(int progress) {}
            public void onDownloadComplete(FileDescriptor file) { told.add(file); }
        });
        clip.execute(url);
        waitFor(() -> clip.getStatus() == AsyncTask.Status.FINISHED);
        // Stops the server with no delay once the last download has finished.
        http.stop(0);
        assertEquals("[]", told.toString());
        assertEquals(0, stored("clip_9.mp3", "Communication"));
    }

    @Test
    public void videoGalleryOpensToItsVideos() throws Exception {
        signIn("student");
        VideoGalleryActivity galleries = Robolectric.buildActivity(VideoGalleryActivity.class).setup().visible().get();
        RecyclerView list = galleries.findViewById(R.id.list);
        // Two galleries; row 0 shows its title and video count, and its thumbnail holds the first
        // video's id.
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(texts(row(list, 0)).containsAll(java.util.List.of("Annual Day 2026", "3 videos")));
        assertEquals("yt4nnualDay", ((YouTubeThumbnailView) row(list, 0).findViewById(R.id.thumbnail)).getVideoId());
        // A tap passes the gallery pk as a string extra; the list screen built from that intent
        // loads three videos, and clicking position 1 starts playback of that video's id.
        row(list, 0).performClick();
        Intent intent = shadowOf(galleries).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("gallery_pk"));
        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class, intent).setup().visible().get();
        ListView videoList = videos.findViewById(R.id.list);
        waitFor(() -> videoList.getCount() == 3);
        waitFor(() -> texts(videos).contains("School choir"));
        videoList.performItemClick(null, 1, 0);
        assertEquals("ytChoirSong", shadowOf(videos).getNextStartedActivity().getStringExtra("video_id"));
    }
}
