package fennolix.com.cpg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import docserver.DocServer;

//starts the document server replacement once and points the app's HTTP at it
final class Server {
    private static int port;

    static synchronized void start() throws IOException {
        if (port == 0) {
            port = DocServer.start(0, new File("stubs/server/library"), "app", "YOUR_PASSWORD").getAddress().getPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    //runs the main looper until done, for at most ten seconds
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    static List<String> names(MainActivity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            names.add((String) grid.getItemAtPosition(i));
        }
        return names;
    }
}
