/*
 * Tests the online sync that MainActivity starts. It loads the server's catalog into the databases
 * and leaves a session cookie behind. It drops status rows and files for books the server no
 * longer holds. It keeps the existing catalog when the request fails. Before each test the server
 * is started and the default CookieHandler is cleared, so cookies from an earlier test cannot
 * count.
 */
package fennolix.com.cpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.ServerSocket;
import java.net.URI;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Server.start();
        // With no default handler, cookies() stays empty until the app installs its own
        // CookieManager.
        CookieHandler.setDefault(null);
    }

    private boolean synced() {
        // A row for document 41 means the catalog has arrived.
        return new DatabaseHelper(app).getcontentbyid("41").getCount() > 0;
    }

    private static List<HttpCookie> cookies() {
        CookieManager manager = (CookieManager) CookieHandler.getDefault();
        // With no handler installed, an empty list is returned instead of failing.
        return manager == null ? List.of() : manager.getCookieStore().get(URI.create("http://api.example/"));
    }

    @Test
    public void startOnlineLogsInAndSyncsTheCatalog() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Server.idleUntil(this::synced));
        //the server sets its cookie only for the account's form
        assertTrue(Server.idleUntil(() -> !cookies().isEmpty()));
        assertEquals("session", cookies().get(0).getName());

        DatabaseHelper db = new DatabaseHelper(app);
        assertEquals("Manuals", db.getTitle("11"));
        // getFolderID gives a row's parent folder: 12 sits in 11 and 14 in 12, so the nesting
        // survives the sync.
        assertEquals("11", db.getFolderID("12"));
        assertEquals("12", db.getFolderID("14"));
        // The first column of getcontentbyid is the name.
        assertEquals("Wiring Guide", db.getcontentbyid("14").getString(0));
    }

    @Test
    public void bookGoneFromServerLosesItsRowPdfAndThumbnail() throws Exception {
        StatusDatabase status = new StatusDatabase(app);
        File[] old = {new File(app.getFilesDir(), "Old Manual.pdf"), new File(app.getDir("CPG", Context.MODE_PRIVATE), "Old Manual.jpg")};
        File[] kept = {new File(app.getFilesDir(), "Annual Report.pdf"), new File(app.getDir("CPG", Context.MODE_PRIVATE), "Annual Report.jpg")};
        for (File f : new File[]{old[0], old[1], kept[0], kept[1]}) {
            assertTrue(f.createNewFile());
        }
        // The arguments are id, name, thumbnail path and PDF path. The server holds no book 999.
        status.insertStatus(999, "Old Manual", old[1].getPath(), old[0].getPath());
        status.insertStatus(41, "Annual Report", kept[1].getPath(), kept[0].getPath());

        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Server.idleUntil(() -> !status.checkBook("'Old Manual'")));
        assertFalse(old[0].exists() || old[1].exists());
        // A book the server still holds keeps its row, PDF and thumbnail.
        assertTrue(status.checkBook("'Annual Report'") && kept[0].exists() && kept[1].exists());
    }

    @Test
    public void failedAnswerLeavesTheCatalog() throws Exception {
        new ApiConnecter(app, new DatabaseHelper(app), new StatusDatabase(app)).parsetablefile(new org.json.JSONObject(StartTest.CATALOG));
        // The socket binds a free port and closes at once, so the proxy port refuses connections
        // and the sync fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        long end = System.currentTimeMillis() + 1000;
        // There is nothing to wait for, so this simply runs the looper for about a second of wall
        // time, giving the failed request time to finish.
        Server.idleUntil(() -> System.currentTimeMillis() > end);
        // Setup's title from CATALOG is still there, so the failed sync cleared no tables.
        assertEquals("Setup", new DatabaseHelper(app).getTitle("12"));
    }
}
