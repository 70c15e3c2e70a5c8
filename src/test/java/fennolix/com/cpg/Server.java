/*
 * Shared helpers for the Robolectric tests. They start the document server once per JVM and route
 * the app's plain HTTP to it, run the main looper until a condition holds, start the app synced,
 * and drive the toolbar menu and the grid. The port is kept in a static field, so later start
 * calls reuse the running server but still set the proxy properties again.
 * SyncTest.failedAnswerLeavesTheCatalog changes one of those properties.
 */
package fennolix.com.cpg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.GridView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import docserver.DocServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

//starts the document server replacement once and points the app's HTTP at it
final class Server {
    private static int port;

    static synchronized void start() throws IOException {
        if (port == 0) {
            // Port 0 lets the system pick a free port, and the bound port then becomes the proxy
            // port.
            port = DocServer.start(0, new File("stubs/server/library"), "app", "YOUR_PASSWORD").getAddress().getPort();
        }
        // Java's HTTP client honours these properties, so plain http requests go to the local
        // server whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    //runs the main looper, its clock included, until done, for at most ten seconds
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each round advances the looper clock by 10 ms, so delayed posts run. The real 10 ms
        // sleep lets background threads progress. 1000 rounds bound the wait, and the final check
        // is returned so callers can assert on it.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    //the app's first start, online: once the sync has landed, the first section is opened from the menu
    static ActivityController<MainActivity> startSynced() throws Exception {
        start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The wait's result is not checked.
        idleUntil(() -> new DatabaseHelper(controller.get()).getContent("11").getCount() > 0);
        // Picking section 11 from the menu rebuilds its fragment from the now filled database.
        select(controller.get(), 11);
        return controller;
    }

    //the options menu as the toolbar shows it
    static Menu menu(Activity activity) {
        // Invalidating and then idling makes onPrepareOptionsMenu run, so the menu lists the
        // sections present right now.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    static void select(MainActivity activity, int item) {
        // Performing an item id calls onOptionsItemSelected, where the id is a section id, or 0
        // for bookmarks.
        menu(activity).performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(MainActivity activity, String name) {
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        int position = names(activity).indexOf(name);
        // getChildAt(position) assumes the cell is among those laid out from the top of the grid.
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> names(MainActivity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // getItemAtPosition reads the adapter's getItem, so positions not laid out are
            // included too.
            names.add((String) grid.getItemAtPosition(i));
        }
        return names;
    }
}
