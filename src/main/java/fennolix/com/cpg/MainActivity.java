/*
 * Shows one MainFragment at a time in content_frame and switches it from the toolbar menu. On a
 * fresh start it opens section "11". If a network is connected, it then starts
 * ApiConnecter.GetAllData to refresh the catalog. The menu is rebuilt every time it is prepared. A
 * menu item's id is the section id itself, which onOptionsItemSelected turns back into the
 * fragment's "data" argument.
 */
package fennolix.com.cpg;

import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import cpg.fragments.MainFragment;

public class MainActivity extends AppCompatActivity {

    //section roots that MainFragment names, in its order
    static final String[] SECTIONS = {"11", "40", "54", "76", "65", "82", "93", "110", "116", "120", "126", "140", "151", "162", "163", "164", "165", "166"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        //a recreated activity keeps the fragment it had
        if (savedInstanceState == null) {
            show("11", null);
            ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cManager.getActiveNetworkInfo();
            if (nInfo != null && nInfo.isConnected()) {
                new ApiConnecter(this, new DatabaseHelper(this), new StatusDatabase(this)).GetAllData();
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu runs each time the menu is prepared, so without this clear the
        // items would be added again on every showing.
        menu.clear();
        //the sync rebuilds cpg.db, so read it through a new helper
        DatabaseHelper myDB = new DatabaseHelper(this);
        for (String id : SECTIONS) {
            // Lists only roots that have a folder row, in SECTIONS order. For example, a catalog
            // holding folders 11 and 40 gives the menu Manuals, Reports and Bookmarked, whatever
            // order the rows arrived in.
            if (DatabaseUtils.queryNumEntries(myDB.getReadableDatabase(), DatabaseHelper.folderTable, "id = ?", new String[]{id}) > 0) {
                // The item id is the parsed section id, so picking it hands the same string back
                // to show.
                menu.add(Menu.NONE, Integer.parseInt(id), Menu.NONE, myDB.getTitle(id));
            }
        }
        myDB.close();
        menu.add(Menu.NONE, 0, Menu.NONE, "Bookmarked");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //id 0 is the bookmarks view
        show(String.valueOf(id), id == 0 ? "false" : null);
        return true;
    }

    /**
     * replace drops whatever fragment is in content_frame and passes "data" and "bookmark" as the
     * new fragment's arguments. "bookmark" is "false" for the bookmarks item and null for a
     * section.
     */
    private void show(String data, String bookmark) {
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        bundle.putString("bookmark", bookmark);
        MainFragment frag = new MainFragment();
        frag.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.content_frame, frag).commit();
    }
}
