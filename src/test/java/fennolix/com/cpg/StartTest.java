/*
 * Checks the start screen without any network. The test fills the catalog itself through
 * ApiConnecter.parsetablefile from a fixed JSON, then builds MainActivity, which starts no sync
 * when no network is active. With folders 11 and 40 as the only section roots present, the first
 * section opens and the menu lists just those two plus Bookmarked.
 */
package fennolix.com.cpg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Two root folders with parent 1, folder 12 inside 11, and document 13 inside 12. Only Setup
     * sits directly in Manuals, so the start grid shows Setup alone, with Guide one level down.
     */
    static final String CATALOG = "{\"data\":["
            + "{\"type\":\"folder\",\"id\":11,\"name\":\"Manuals\",\"parent_id\":\"1\"},"
            + "{\"type\":\"folder\",\"id\":40,\"name\":\"Reports\",\"parent_id\":\"1\"},"
            + "{\"type\":\"folder\",\"id\":12,\"name\":\"Setup\",\"parent_id\":\"11\"},"
            + "{\"type\":\"document\",\"id\":13,\"name\":\"Guide\",\"version\":\"1\",\"folder_id\":\"12\"}]}";

    //the catalog that the test loads, as the sync would, with no network
    static MainActivity startOffline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A null active network makes onCreate skip the sync, so the database holds only CATALOG.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        new ApiConnecter(app, new DatabaseHelper(app), new StatusDatabase(app)).parsetablefile(new JSONObject(CATALOG));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startsOnFirstSectionWithMenuOfItsSections() throws Exception {
        MainActivity activity = startOffline();
        assertEquals("Manuals", activity.getTitle().toString());
        assertEquals(Arrays.asList("Setup"), Server.names(activity));

        Menu menu = Server.menu(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        // The menu follows SECTIONS order rather than JSON order, and Bookmarked always comes
        // last.
        assertEquals(Arrays.asList("Manuals", "Reports", "Bookmarked"), titles);
    }
}
