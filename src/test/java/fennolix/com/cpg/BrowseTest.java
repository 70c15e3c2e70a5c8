/*
 * Robolectric tests of browsing the synced catalog: tapping folders, picking sections from the
 * toolbar menu, the back key and its closing dialog, the bookmarks view, and keeping the shown
 * folder across recreation. Each test starts from Server.startSynced, so the catalog comes from
 * the document server and section 11 is already open. The Server helpers read grid names and drive
 * taps and menu picks, and each one runs the main looper so fragment transactions and dialogs have
 * settled before the asserts.
 */
package fennolix.com.cpg;

import static fennolix.com.cpg.Server.names;
import static fennolix.com.cpg.Server.select;
import static fennolix.com.cpg.Server.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Idling the main looper lets whatever the key posts, a fragment change or a dialog, happen
     * before the next assert.
     */
    private static void back(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the latest dialog Robolectric recorded and checks it is showing with the closing
     * title. The title is read through appcompat's alertTitle view because this is a support
     * AlertDialog.
     */
    private static AlertDialog closingDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Closing Application", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        return dialog;
    }

    @Test
    public void folderOpensItsChildrenAndMenuOpensSections() throws Exception {
        MainActivity activity = Server.startSynced().get();
        assertEquals("Manuals", activity.getTitle().toString());
        // Section 11, Manuals, holds one folder, Installation.
        assertEquals(Arrays.asList("Installation"), names(activity));

        tap(activity, "Installation");
        assertEquals(Arrays.asList("Quick Start", "Wiring Guide"), names(activity));
        //only a section root sets the title
        assertEquals("Manuals", activity.getTitle().toString());

        // Item 40 is the Reports section's id, since menu item ids are section ids.
        select(activity, 40);
        assertEquals("Reports", activity.getTitle().toString());
        assertEquals(Arrays.asList("Annual Report", "Safety Report"), names(activity));
        // Item 0 is the bookmarks view.
        select(activity, 0);
        assertEquals("Bookmarked", activity.getTitle().toString());
    }

    @Test
    public void backOpensParentThenAsksBeforeClosing() throws Exception {
        MainActivity activity = Server.startSynced().get();
        tap(activity, "Installation");
        // Back from Installation returns to its parent, section 11.
        back(activity);
        assertEquals(Arrays.asList("Installation"), names(activity));

        // Back at a section root asks before closing instead of leaving.
        back(activity);
        AlertDialog dialog = closingDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button only dismisses the dialog, and the activity keeps running.
        assertFalse(dialog.isShowing() || activity.isFinishing());

        back(activity);
        // The positive button finishes the activity.
        closingDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bookmarksViewListsBookmarkedDocumentsAndAsksOnBack() throws Exception {
        MainActivity activity = Server.startSynced().get();
        StatusDatabase status = new StatusDatabase(activity);
        // Both reports get status rows, but only 41 is toggled, so the bookmarks view must list
        // Annual Report alone.
        status.insertStatus(41, "Annual Report", "", activity.getFilesDir() + "/Annual Report.pdf");
        status.insertStatus(42, "Safety Report", "", activity.getFilesDir() + "/Safety Report.pdf");
        status.togglebookmark("41");

        select(activity, 0);
        assertEquals("Bookmarked", activity.getTitle().toString());
        assertEquals(Arrays.asList("Annual Report"), names(activity));
        // The PDF is created just before the tap so that the tap opens the reader. ReaderTest
        // shows that a missing file is fetched again instead.
        assertTrue(new File(activity.getFilesDir(), "Annual Report.pdf").createNewFile());
        tap(activity, "Annual Report");
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFViewer.class.getName(), reader.getComponent().getClassName());
        // The reader receives the document id as a string extra.
        assertEquals("41", reader.getStringExtra("docID"));

        back(activity);
        // Back in the bookmarks view asks before closing, as at a section root.
        closingDialog();
    }

    @Test
    public void recreatedActivityShowsTheSameFolderOrBookmarks() throws Exception {
        ActivityController<MainActivity> controller = Server.startSynced();
        tap(controller.get(), "Installation");
        // recreate rebuilds the activity with its saved state. onCreate then skips show, so the
        // restored fragment, Installation's children, must still be the one shown.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Quick Start", "Wiring Guide"), names(controller.get()));

        // The status row must exist before togglebookmark can mark it.
        new StatusDatabase(controller.get()).insertStatus(41, "Annual Report", "", "");
        new StatusDatabase(controller.get()).togglebookmark("41");
        select(controller.get(), 0);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bookmarked", controller.get().getTitle().toString());
        assertEquals(Arrays.asList("Annual Report"), names(controller.get()));
    }
}
