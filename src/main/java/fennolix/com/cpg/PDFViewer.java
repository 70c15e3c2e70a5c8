/*
 * Shows one downloaded PDF and keeps per-document state in the status database. onCreate reads the
 * document id from the intent and takes the title and last saved page from the status database.
 * When the intent carries no "Page" extra, it opens the file at the intent's "path" on that page.
 * The options menu offers sharing and shows either the add or the remove bookmark item, depending
 * on the stored flag; choosing either one toggles it. onDestroy writes the current page back so
 * the next open resumes there.
 */
package fennolix.com.cpg;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

public class  PDFViewer extends AppCompatActivity {

    OnLoadCompleteListener onLoadCompleteListener;
    OnPageChangeListener onPageChangeListener;
    OnDrawListener onDrawListener;
    StatusDatabase mySDB;
    DatabaseHelper myDB;
    /**
     * Page numbers travel as strings between this screen and the status database.
     */
    String Page;
    String docID;
    String Title;
    String path;
    Menu menu;

    PDFView pdfView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdfviewer);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //get values from intent
        docID=getIntent().getStringExtra("docID");
        //connect to database
        myDB = new DatabaseHelper(this);
        mySDB = new StatusDatabase(this);
        //get name and page history
        Title= mySDB.getBookNamebyid(docID);
        setTitle(Title);
        // The saved page must be a numeric string, since Integer.parseInt reads it when the file
        // is opened.
        Page=mySDB.getpage(docID);
        //find the pdf view
        pdfView = findViewById(R.id.pdfview);
        // Only when no "Page" extra is present is path read and the file loaded; otherwise path is
        // left unset and nothing is loaded.
        if (getIntent().getStringExtra("Page") == null) {
 //path given in the intent for getting the file
            path = getIntent().getStringExtra("path");
            File f = new File(path);
            //get the file and open the view file
            pdfView.fromFile(f)
                    //open at the saved page
                    .defaultPage(Integer.parseInt(Page))
                            //hide minimap
                    .showMinimap(false)
                            //enable swipe page
                    .enableSwipe(true)
                    .onDraw(onDrawListener)
                    .onLoad(onLoadCompleteListener)
                    .onPageChange(onPageChangeListener)
                    .load();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu is kept so the bookmark toggle can later swap item visibility without
        // rebuilding it.
        this.menu=menu;
        myDB = new DatabaseHelper(this);
        String yesno = mySDB.getbookmark(docID);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main,menu);
        MenuItem share_button = menu.findItem(R.id.share2);
        share_button.setVisible(true);

        // Any stored value other than "false" shows the remove item.
        if(yesno.equals("false") ){
            Log.e("yesno", yesno);
            MenuItem add = menu.findItem(R.id.bookmark);
            add.setVisible(true);
        }else{
            Log.e("yesno", yesno);
            MenuItem remove = menu.findItem(R.id.bookmark2);
            remove.setVisible(true);
        }
        return true;
    }
        @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.bookmark || id == R.id.bookmark2) {
//add and remove bookmark
            myDB = new DatabaseHelper(this);
            // The returned string is read as the new state: "true" shows the remove item and hides
            // the add item, and anything else does the opposite.
            String yesno = mySDB.togglebookmark(docID);
            Log.e("yesno", yesno);
            if(yesno.equals("true") ) {
                menu.findItem(R.id.bookmark2).setVisible(true);
                menu.findItem(R.id.bookmark).setVisible(false);

                Toast.makeText(this, "Bookmarked", Toast.LENGTH_SHORT).show();
            }else{
                menu.findItem(R.id.bookmark2).setVisible(false);
                menu.findItem(R.id.bookmark).setVisible(true);
                Toast.makeText(this, "Bookmarked Removed", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        // Home navigates up but does not return here, so control still passes through the checks
        // below and reaches the superclass handler.
        if (id == android.R.id.home) {

            NavUtils.navigateUpFromSameTask(this);
        }

        //send file using sahre button
        if (id == R.id.share2) {

            final String pdfurl = "http://api.example/restapi/index.php/document/"+docID+"/content";
            String str = "\n Hey,I wanted to share this PDF \n" + "[ "+pdfurl+" ]"+"\n"+ Title +".PDF \n" +" \n from DOCUMENT LIBRARY APPLICATION powered by Example Soft";
            File newFile = new File(path);
            // The file is shared through a FileProvider content URI, and the chooser intent
            // carries a read grant so the receiving app can open it.
            Uri contentUri = FileProvider.getUriForFile(this, "com.transhallow.fileprovider", newFile);

            Intent shareIntent = ShareCompat.IntentBuilder.from(this)
                    .setType("application/pdf")
                    .setSubject(Title)
                    .setStream(contentUri)
                    .setChooserTitle(Title)
                    .createChooserIntent()
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent,"Share PDF "));

            return true;}



        return super.onOptionsItemSelected(item);
    }

    /**
     * Before the activity goes away, stores the viewer's current page plus one under docID; e.g.
     * current page 4 is saved as 5 and passed to defaultPage on the next open.
     */
    @Override
    protected void onDestroy() {
        //save the page history
        Page=String.valueOf(pdfView.getCurrentPage()+1);
        mySDB =new StatusDatabase(this);
        mySDB.setpage(Integer.parseInt(Page),docID);
        super.onDestroy();
    }


}
