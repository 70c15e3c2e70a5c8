/*
 * Robolectric tests of tapping a document cell and of the PDFViewer activity. They cover
 * downloading online with a progress view, a dialog and a thumbnail; the offline toast; undoing a
 * failed download; opening a saved PDF at its saved page; the bookmark menu pair; sharing; and
 * thumbnails or placeholders in the grid. PDFs come from the server's library folder, so downloads
 * are compared byte for byte with their source. Downloads finish off the main thread, so tests
 * wait on Server.idleUntil with a condition rather than one idle.
 */
package fennolix.com.cpg;

import static fennolix.com.cpg.Server.select;
import static fennolix.com.cpg.Server.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.joanzapata.pdfview.PDFView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Library files are named with the document id and name, for example "41 Annual Report.pdf".
     */
    private static final File LIBRARY = new File("stubs/server/library/40 Reports");

    private static ConnectivityManager network(Context context) {
        // Tests hand its shadow a null active network to look offline, then restore the saved
        // NetworkInfo to go back online.
        return context.getSystemService(ConnectivityManager.class);
    }

    private static ImageView cell(MainActivity activity, int position) {
        // getChildAt takes an index among the cells laid out, not an adapter position. It matches
        // here only while the grid is not scrolled.
        return (ImageView) ((GridView) activity.findViewById(R.id.grid)).getChildAt(position).findViewById(R.id.grid_image);
    }

    //Annual Report downloaded before; tapping it in its section starts the reader
    private static ActivityController<PDFViewer> openReader(MainActivity activity, int page) throws Exception {
        // Files.copy without REPLACE_EXISTING throws if the target exists, so each test opens the
        // reader at most once.
        File pdf = new File(activity.getFilesDir(), "Annual Report.pdf");
        Files.copy(new File(LIBRARY, "41 Annual Report.pdf").toPath(), pdf.toPath());
        new StatusDatabase(activity).insertStatus(41, "Annual Report", "", pdf.getPath());
        new StatusDatabase(activity).setpage(page, "41");
        select(activity, 40);
        tap(activity, "Annual Report");
        // The intent the tap started is handed to buildActivity, as Android would start the
        // reader, and its "path" extra must be the stored file path.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(pdf.getPath(), intent.getStringExtra("path"));
        return Robolectric.buildActivity(PDFViewer.class, intent).setup();
    }

    @Test
    public void tapDownloadsOnlineWithProgressAndThumbnailAndToastsOffline() throws Exception {
        MainActivity activity = Server.startSynced().get();
        select(activity, 40);
        File pdf = new File(activity.getFilesDir(), "Safety Report.pdf");
        File thumbnail = new File(activity.getDir("CPG", Context.MODE_PRIVATE), "Safety Report.jpg");

        NetworkInfo online = network(activity).getActiveNetworkInfo();
        // With no active network the tap only toasts and writes no file.
        shadowOf(network(activity)).setActiveNetworkInfo(null);
        tap(activity, "Safety Report");
        assertEquals("No Internet Connection.", ShadowToast.getTextOfLatestToast());
        assertFalse(pdf.exists());

        shadowOf(network(activity)).setActiveNetworkInfo(online);
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        // Safety Report is the second cell of section 40, after Annual Report.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        View progress = ((View) cell(activity, 1).getParent()).findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // checkBook is given the name already wrapped in single quotes. The status row exists as
        // soon as the download starts, before any bytes arrive.
        assertTrue(new StatusDatabase(activity).checkBook("'Safety Report'"));

        // Waits for both the dialog closing and a non-empty thumbnail, for at most the ten seconds
        // idleUntil allows.
        assertTrue(Server.idleUntil(() -> !dialog.isShowing() && thumbnail.length() > 0));
        assertArrayEquals(Files.readAllBytes(new File(LIBRARY, "42 Safety Report.pdf").toPath()), Files.readAllBytes(pdf.toPath()));
        assertEquals(View.GONE, progress.getVisibility());
        // The cell now holds a bitmap decoded from the saved thumbnail instead of a resource.
        assertEquals(40, ((BitmapDrawable) cell(activity, 1).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void downloadFurtherDownUpdatesItsOwnCellAndAFailedOneIsUndone() throws Exception {
        MainActivity activity = Server.startSynced().get();
        //documents that the server doesn't hold, listed before the reports
        DatabaseHelper catalog = new DatabaseHelper(activity);
        // Ids 15 to 40 give 26 rows in folder 40, listed before the reports. That pushes Safety
        // Report far enough down that setSelection scrolls the grid. The server holds none of
        // these files.
        for (int id = 15; id < 41; id++) {
            catalog.insertDoc(id, "document", "Extra " + id, "application/pdf", "1", "1", "", "", "", "", "40");
        }
        select(activity, 40);
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        int position = Server.names(activity).indexOf("Safety Report");
        grid.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grid.getFirstVisiblePosition() > 0);

        // No view is passed, so the cell is found by subtracting the first visible position from
        // the adapter position.
        grid.performItemClick(null, position, position);
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.progress).getVisibility());
        File thumbnail = new File(activity.getDir("CPG", Context.MODE_PRIVATE), "Safety Report.jpg");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Server.idleUntil(() -> !dialog.isShowing() && thumbnail.length() > 0));
        assertEquals(40, ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.grid_image)).getDrawable()).getBitmap().getWidth());

        tap(activity, "Extra 40");
        Dialog failing = ShadowDialog.getLatestDialog();
        assertTrue(Server.idleUntil(() -> !failing.isShowing()));
        assertEquals("Download failed.", ShadowToast.getTextOfLatestToast());
        // A failed download leaves neither a status row nor a partial PDF.
        assertFalse(new StatusDatabase(activity).checkBook("'Extra 40'") || new File(activity.getFilesDir(), "Extra 40.pdf").exists());
    }

    @Test
    public void downloadedDocumentOpensOfflineAtItsSavedPageWhichLeavingSaves() throws Exception {
        MainActivity activity = Server.startSynced().get();
        // Going offline first shows that opening a downloaded document needs no network.
        shadowOf(network(activity)).setActiveNetworkInfo(null);
        ActivityController<PDFViewer> reader = openReader(activity, 3);
        assertEquals("Annual Report", reader.get().getTitle().toString());
        // The saved page 3 becomes 2 because getCurrentPage counts from 0.
        assertEquals(2, ((PDFView) reader.get().findViewById(R.id.pdfview)).getCurrentPage());

        StatusDatabase status = new StatusDatabase(activity);
        status.setpage(5, "41");
        reader.pause().stop().destroy();
        // Destroying the reader writes its own page back, counted from 1 (3), over the 5 set while
        // it was open.
        assertEquals("3", status.getpage("41"));
    }

    @Test
    public void readerMenuAddsAndRemovesTheBookmark() throws Exception {
        PDFViewer viewer = openReader(Server.startSynced().get(), 1).get();
        Menu menu = Server.menu(viewer);
        // Server.menu re-prepares the menu. The bookmark and bookmark2 items alternate, so exactly
        // one is visible.
        assertTrue(menu.findItem(R.id.bookmark).isVisible() && !menu.findItem(R.id.bookmark2).isVisible());

        menu.performIdentifierAction(R.id.bookmark, 0);
        assertEquals("Bookmarked", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.findItem(R.id.bookmark2).isVisible() && !menu.findItem(R.id.bookmark).isVisible());
        // The bookmark state is stored as the string "true".
        assertEquals("true", new StatusDatabase(viewer).getbookmark("41"));

        menu.performIdentifierAction(R.id.bookmark2, 0);
        assertEquals("Bookmarked Removed", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.findItem(R.id.bookmark).isVisible() && !menu.findItem(R.id.bookmark2).isVisible());
    }

    @Test
    public void readerSharesThePdfThroughTheProviderAndGoesUp() throws Exception {
        PDFViewer viewer = openReader(Server.startSynced().get(), 1).get();
        Server.menu(viewer).performIdentifierAction(R.id.share2, 0);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The send intent may be wrapped in a second chooser, so one more level is unwrapped when
        // needed.
        send = Intent.ACTION_CHOOSER.equals(send.getAction()) ? send.getParcelableExtra(Intent.EXTRA_INTENT) : send;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Annual Report", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the FileProvider authority rather than a file path,
        // and its path ends with the document's file name.
        assertEquals("com.transhallow.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Annual Report.pdf"));

        shadowOf(viewer).clickMenuItem(android.R.id.home);
        // The parent declared for PDFViewer, which Up returns to, is MainActivity.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(viewer).getComponent().getClassName());
    }

    @Test
    public void listedDocumentsShowThumbnailOrPlaceholderAndMissingPdfIsFetchedAgain() throws Exception {
        MainActivity activity = Server.startSynced().get();
        File dir = activity.getDir("CPG", Context.MODE_PRIVATE);
        // A real image is copied in as Annual Report's thumbnail so its cell decodes a bitmap.
        // Safety Report gets none.
        Files.copy(new File("src/main/res/drawable/folder.png").toPath(), new File(dir, "Annual Report.jpg").toPath());
        StatusDatabase status = new StatusDatabase(activity);
        status.insertStatus(41, "Annual Report", "", new File(activity.getFilesDir(), "Annual Report.pdf").getPath());
        File missing = new File(activity.getFilesDir(), "Safety Report.pdf");
        status.insertStatus(42, "Safety Report", "", missing.getPath());
        File[] stale = {new File(activity.getFilesDir(), "Stale.pdf"), new File(dir, "Stale.jpg")};
        assertTrue(stale[0].createNewFile() && stale[1].createNewFile());
        // Stale has a status row and files but is not in the catalog.
        status.insertStatus(999, "Stale", "", "");

        select(activity, 40);
        assertEquals(48, ((BitmapDrawable) cell(activity, 0).getDrawable()).getBitmap().getWidth());
        // With no thumbnail, the cell shows the placeholder resource, checked by the resource it
        // was created from.
        assertEquals(R.drawable.placeholder, shadowOf(cell(activity, 1).getDrawable()).getCreatedFromResId());

        tap(activity, "Safety Report");
        // The tap also removes Stale's row and both of its files.
        assertFalse(status.checkBook("'Stale'") || stale[0].exists() || stale[1].exists());
        // A status row whose PDF is missing makes the tap download the file again.
        assertTrue(Server.idleUntil(() -> missing.length() > 0));
    }
}
