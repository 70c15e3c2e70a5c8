/*
 * Runs a launch of the app and prints what it shows instead of asserting. The first activity
 * performs the online sync, and idleUntil waits until section 11 has content. A second activity is
 * then built, and its fresh onCreate opens that section from the filled database.
 */
package fennolix.com.cpg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

//the app's start under Robolectric against the document server replacement (see README)
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Server.start();
        //the first start syncs the catalog; the second shows it, as when its user opens the app again
        Robolectric.buildActivity(MainActivity.class).setup();
        // The result is ignored, so a sync that never lands still prints, just with an empty grid.
        Server.idleUntil(() -> new DatabaseHelper(RuntimeEnvironment.getApplication()).getContent("11").getCount() > 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("title: " + activity.getTitle());
        System.out.println("grid: " + Server.names(activity));
    }
}
