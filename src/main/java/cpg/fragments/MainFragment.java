/*
 * Lists the contents of one folder, or of all bookmarked entries, in a grid and handles taps on
 * it. The folder ID comes from the "data" argument or from saved state, and the two databases
 * supply names, types, IDs and download status. The lists folder and imageID run in parallel by
 * grid position, holding each entry's name and either a drawable ID as a string or a thumbnail
 * file path. Tapping a folder, or pressing back below the fixed top-level IDs, replaces this
 * fragment with a new instance for another ID. Tapping a document opens its stored PDF or
 * downloads it, fetches a thumbnail and records a status row.
 */
package cpg.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import fennolix.com.cpg.ApiConnecter;
import fennolix.com.cpg.CustomGrid;
import fennolix.com.cpg.DatabaseHelper;
import fennolix.com.cpg.Download;
import fennolix.com.cpg.PDFViewer;
import fennolix.com.cpg.R;
import fennolix.com.cpg.StatusDatabase;
import fennolix.com.cpg.volleySingleton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MainFragment extends Fragment {
    /**
     * ID of the folder being listed; it is compared against a fixed set of IDs to choose the title
     * and the back-key behaviour.
     */
    private String priID;
    private String defTitle;
    DatabaseHelper myDB;
    StatusDatabase mySDB;
    /**
     * Entry names in grid order; a name is also the key for every database lookup and the base of
     * the PDF and thumbnail file names.
     */
    ArrayList<String> folder=new ArrayList<String>();
    /**
     * Same length and order as folder: either a drawable resource ID as a string or an absolute
     * thumbnail path.
     */
    ArrayList<String> imageID = new ArrayList<String>();
    Cursor con;
    Cursor sid;
    Cursor ty;
    Cursor sty;
    ProgressBar progress;
    ImageView imageView;
    /**
     * Ends with "/", so a name plus ".pdf" can be appended directly.
     */
    String PDFpath;
    String path;
    String docID;
    GridView grid;
    String bookmark;
    Download dl;

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // PDFs are stored as PDFpath + name + ".pdf".
        PDFpath = getActivity().getFilesDir() + "/";
        //thumbnails live where saveToInternalStorage writes them
        path = getActivity().getDir("CPG", Context.MODE_PRIVATE).getPath();

        myDB = new DatabaseHelper(getActivity());
        mySDB = new StatusDatabase(getActivity());

        // Login runs on every view creation while a network is connected; with no network the grid
        // is built from the local databases only.
        ConnectivityManager cManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cManager.getActiveNetworkInfo();
        if(nInfo !=null && nInfo.isConnected()) {
            ApiConnecter apiConnecter = new ApiConnecter(getActivity(), myDB, mySDB);
            apiConnecter.Login();

        }

        // After a restore, this fragment queues its own replacement: the same priID when no
        // bookmark was saved, otherwise the root "0" in bookmark mode. This instance still builds
        // and returns its view.
        if (savedInstanceState != null)
        {
            priID = savedInstanceState.getString("PriID");
            bookmark = savedInstanceState.getString("bookmark");
            if (bookmark==null){
                Bundle bundle = new Bundle();
                bundle.putString("data", priID);
                MainFragment frag = new MainFragment();
                frag.setArguments(bundle);
                FragmentManager fm = getFragmentManager();
                fm.beginTransaction().replace(R.id.content_frame,frag).commit();}
            if (bookmark!=null){
                Bundle bundle = new Bundle();
                bundle.putString("data", "0");
                bundle.putString("bookmark", "false");
                MainFragment frag = new MainFragment();
                frag.setArguments(bundle);
                FragmentManager fm = getFragmentManager();
                fm.beginTransaction().replace(R.id.content_frame,frag).commit();}

        }
        else

        {
            // On first creation the "data" argument must be present, since priID is used without a
            // null check below.
            priID = getArguments().getString("data");

        }

        // Only for these fixed IDs is the activity title changed, taken from saved state if
        // present, otherwise from getTitle.
        if(priID.equals("11")||priID.equals("40")||priID.equals("54")||priID.equals("76")||priID.equals("65")||priID.equals("82")||priID.equals("93")||priID.equals("110")||priID.equals("116")||priID.equals("120")||priID.equals("126")||priID.equals("140")||priID.equals("151")||priID.equals("162")||priID.equals("163")||priID.equals("164")||priID.equals("165")||priID.equals("166")){
            if (savedInstanceState != null)
            {
                defTitle = savedInstanceState.getString("Title");

            }
            else
            {
                defTitle=myDB.getTitle(priID);
            }
            getActivity().setTitle(defTitle);}

        // Any non-null "bookmark" argument, including "false", selects bookmark mode.
        if(getArguments().getString("bookmark")!= null){
            getActivity().setTitle("Bookmarked");
            bookmark=getArguments().getString("bookmark");
            // For each bookmarked id, every matching content row adds a name and a download icon
            // together, so both lists stay the same length.
            ty=mySDB.getidbybookmark();
            // The loop starts reading at the cursor's current row and ends at isAfterLast; it
            // never calls moveToFirst.
            while(ty.isAfterLast()==false){
                String id=ty.getString(ty.getColumnIndex("id"));
                con=myDB.getcontentbyid(id);
                while(con.isAfterLast()==false) {
                    folder.add(con.getString(con.getColumnIndex("name")));

                    imageID.add(String.valueOf(R.drawable.download));
                    con.moveToNext();
                }
                con.close();
                ty.moveToNext();
            }
            ty.close();
        }

        else {
            // Names and icons are filled in two separate passes, so positions match only if
            // getContent and getType return rows in the same order. A type other than "folder" or
            // "document" adds a name with no icon.
            con=myDB.getContent(priID);
            while(con.isAfterLast()==false) {
                folder.add(con.getString(con.getColumnIndex("name")));
                con.moveToNext();
            }

            ty=myDB.getType(priID);
            while(ty.isAfterLast()==false) {
                if(ty.getString(ty.getColumnIndex("type")).equals("folder")){
                    imageID.add(String.valueOf(R.drawable.folder));
                }
                if(ty.getString(ty.getColumnIndex("type")).equals("document")){
                    imageID.add(String.valueOf(R.drawable.download));
                }
                ty.moveToNext();
            }
        }

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // The adapter is built from the same list objects that the thumbnail loop further down
        // changes before the view is returned.
        CustomGrid adapter = new CustomGrid(getActivity().getApplicationContext(), folder, imageID);
        grid=rootView.findViewById(R.id.grid);
        grid.setAdapter(adapter);

        // Download is given the grid and root view so it can work on the tapped cell.
        dl = new Download( getActivity(),grid, getActivity(),rootView);


        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The type is found by the escaped name, and getString(0) reads the row the cursor
                // is on when returned.
                sty = myDB.getTypebyName(DatabaseUtils.sqlEscapeString(folder.get(position)));
                String tp = sty.getString(0);
                sty.close();
                if (tp.equals("folder")) {
                    Bundle bundle = new Bundle();
                    // The child is found by name within the current folder, then a new fragment
                    // for it replaces this one.
                    sid = myDB.getIDbyName(DatabaseUtils.sqlEscapeString(folder.get(position)), priID);
                    String nextID = sid.getString(0);
                    sid.close();
                    bundle.putString("data", nextID);
                    MainFragment frag = new MainFragment();
                    frag.setArguments(bundle);
                    FragmentManager fm = getFragmentManager();
                    fm.beginTransaction().replace(R.id.content_frame, frag).commit();
                }
                if (tp.equals("document")) {
                    // docID is kept in a field because openPdfIntent reads it later.
                    docID = myDB.getDocID(DatabaseUtils.sqlEscapeString(folder.get(position)));
                    String ver = myDB.getVer(docID);
                    String pdfurl = "http://docserver.example/restapi/index.php/document/" + docID + "/content";
                    Log.e("title",pdfurl);
                    // True when a status row exists for this name, meaning the document was
                    // handled before.
                    Boolean downloaded = mySDB.checkBook(DatabaseUtils.sqlEscapeString(folder.get(position)));
                    if (downloaded) {
                        String downloadedLocation = mySDB.getDownloaded(DatabaseUtils.sqlEscapeString(folder.get(position)));
                        Log.e("downloadedLocation",downloadedLocation);
                        showpdf(downloadedLocation, pdfurl, position, folder.get(position),rootView);
                    }

                    else {

                        ConnectivityManager cManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo nInfo = cManager.getActiveNetworkInfo();
                        if(nInfo !=null && nInfo.isConnected()) {
                            // Download target, e.g. the name "Guide" gives the files directory +
                            // "/Guide.pdf". showpdf opens the file if it is there, otherwise it
                            // starts the download.
                            String downloadedLocation = PDFpath + folder.get(position) + ".pdf";
                            showpdf(downloadedLocation, pdfurl, position, folder.get(position),rootView);

                            // Preview request for this document's id and version at width 40.
                            String url = "http://docserver.example/op/op.Preview.php?documentid=" + docID + "&version=" + ver + "&width=40";
                            ImageLoader mImageLoader = volleySingleton.getInstance(getActivity().getApplicationContext()).getImageLoader();

                            // Volley's ImageLoader may call onResponse first with isImmediate true
                            // and a null bitmap. saveToInternalStorage then writes an empty file,
                            // which loadImageFromStorage shows as the placeholder until a later
                            // call brings the bitmap.
                            mImageLoader.get(url, new ImageLoader.ImageListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }

                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                                    if (response != null) {

                                        // Save the thumbnail, then show it in the grid cell
                                        saveToInternalStorage(response.getBitmap(), folder.get(position));
                                        Log.e("Image Name",folder.get(position));
                                        Log.i("Thumbnail ", path );
                                        loadImageFromStorage(path, position, folder.get(position));

                                    }

                                }
                            });
                            // The status row is written as soon as the requests are started,
                            // without waiting for the PDF or thumbnail. It stores the thumbnail
                            // path without ".jpg" and the PDF location.
                            mySDB.insertStatus(Integer.parseInt(docID), folder.get(position), path + "/" + folder.get(position), downloadedLocation);
                        }
                        else {
                            Toast.makeText(getActivity().getBaseContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // The root view must be focusable and focused to receive key events through this listener.
        rootView.getRootView().setFocusableInTouchMode(true);
        rootView.getRootView().requestFocus();
        rootView.getRootView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // At the fixed top-level IDs or the root "0", back asks before finishing the
                    // activity. Elsewhere it goes to the parent ID from getFolderID.
                    if(priID.equals("11") ||priID.equals("40") ||priID.equals("54")||priID.equals("76")||priID.equals("65") ||priID.equals("82") ||priID.equals("93")||priID.equals("110")||priID.equals("116")||priID.equals("120") ||priID.equals("126") ||priID.equals("140")||priID.equals("151")||priID.equals("162")||priID.equals("163") ||priID.equals("164") ||priID.equals("165")||priID.equals("166")||priID.equals("0")){
                        new AlertDialog.Builder(getActivity())
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Closing Application")
                                .setMessage("Are you sure you want to close this application?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().finish();
                                    }

                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    else {
                        Bundle bundle = new Bundle();
                        String preID = myDB.getFolderID(priID);
                        bundle.putString("data", preID);
                        MainFragment frag = new MainFragment();
                        frag.setArguments(bundle);
                        FragmentManager fm = getFragmentManager();
                        fm.beginTransaction().replace(R.id.content_frame, frag).commit();

                    }
                    // Consuming the press stops the default back handling. Only ACTION_DOWN of the
                    // back key is handled, and every other key returns false.
                    return true;
                }

                return false;
            }
        });


        //loop to check if downloaded book type exits in resource array
        for (int i=0; i<folder.size(); i++) {

            if (mySDB.checkBook(DatabaseUtils.sqlEscapeString(folder.get(i)))) {

                File f = new File(path+"/" + folder.get(i) + ".jpg");
                 String thumbpath;
                 if (f.length() < 1) {
                     thumbpath = String.valueOf(R.drawable.placeholder);
                     imageID.set(i, thumbpath);
                 }
                else{
                     thumbpath = path + "/" + folder.get(i) + ".jpg";
                     imageID.set(i, thumbpath);
                 }
            }
        }

        return rootView;
    }



    /**
     * Writes to the same "CPG" directory that path points to. The bytes are PNG despite the ".jpg"
     * name, and BitmapFactory decodes by content.
     */
    private void saveToInternalStorage(Bitmap bitmapImage, String Name){
        ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());
        File directory = cw.getDir("CPG", Context.MODE_PRIVATE);
        File mypath=new File(directory,Name+".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // A null bitmap leaves an empty file behind, which readers treat as "no thumbnail".
            if (bitmapImage != null) {
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            fos.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Decodes the saved thumbnail, or the placeholder for a missing or empty file, and puts it
     * into the tapped cell if that cell is on screen.
     */
    private void loadImageFromStorage(String path, int position, String Name){

        try {
            Bitmap b;
            File f=new File(path, Name + ".jpg");
            if(f.length()<1){
                b = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);
            }
            else{
                FileInputStream in = new FileInputStream(f);
                b = BitmapFactory.decodeStream(in);
                in.close();
            }

            //the grid has views for its visible cells only
            View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
            // A cell scrolled off screen gets nothing here; the file on disk is picked up the next
            // time the grid is built.
            if (cell != null) {
                imageView = cell.findViewById(R.id.grid_image);
                imageView.setImageBitmap(b);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Swaps the cell's image for its progress bar and starts the download, returning what
     * startDownload returns. The caller ignores that value.
     */
    private String savePDF(String pdfurl, String name, int position, View c) {

        // Locking keeps a rotation from recreating the activity, and this fragment with it, while
        // the download runs.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        progress=cell.findViewById(R.id.progress);
        imageView = cell.findViewById(R.id.grid_image);
        progress.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);

        cell.setClickable(true);


        Toast.makeText(getActivity().getBaseContext(), "Downloading...", Toast.LENGTH_LONG).show();
        return dl.startDownload( name, pdfurl, position);

    }

    // If exist
    private void showpdf(String path, String pdfurl, int position, String name, View c) {

        // With an existing regular file the PDF is opened. Otherwise, files of the rows from
        // getEmptyBookName are deleted, those rows are removed, and the download starts. A null
        // path does only the cleanup.
        if (path!=null){
            File f = new File(path);
            Log.e("THose file exiest", String.valueOf(f));
            if (f.exists() && !f.isDirectory()) {
                Log.e("There is a pdf file", path);
                openPdfIntent(path);
            } else {
                Log.e("No such file", " ....");
                //Delete name after comaper with Downloaded imagepath
                Cursor b= mySDB.getEmptyBookName();
                while(b.isAfterLast()==false) {
                    // A file that is already gone makes delete() return false, and the result is
                    // not checked.
                    File pdffile = new File(PDFpath + b.getString(b.getColumnIndex("book_name")) + ".pdf");
                    File imagefile = new File(this.path + "/" + b.getString(b.getColumnIndex("book_name")) + ".jpg");
                    pdffile.delete();
                    imagefile.delete();
                    b.moveToNext();
                }
                b.close();

                // The rows are removed only after their files have been deleted.
                mySDB.deleteEmptybook();
                Log.e("pdf name",name);
                savePDF(pdfurl, name, position, c);
            }
        }
        else {
            Log.e("No such file", " ...");
            //Delete name after comaper with Downloaded imagepath
            Cursor b= mySDB.getEmptyBookName();
            while(b.isAfterLast()==false) {
                File pdffile = new File(PDFpath + b.getString(b.getColumnIndex("book_name")) + ".pdf");
                File imagefile = new File(this.path + "/" + b.getString(b.getColumnIndex("book_name")) + ".jpg");
                pdffile.delete();
                imagefile.delete();
                b.moveToNext();
            }
            b.close();
            mySDB.deleteEmptybook();
        }
    }

    private void openPdfIntent(String path) {

        try {
            Log.e("DocID",docID);
            // The viewer receives the file path and the docID field, which holds the document
            // tapped last.
            Intent intent= new Intent(getActivity(), PDFViewer.class).putExtra("path", path).putExtra("docID", docID);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // These keys match those read back in onCreateView: "PriID", "bookmark" and "Title".
        savedInstanceState.putString("PriID", priID);
        savedInstanceState.putString("Title", defTitle);
        savedInstanceState.putString("bookmark",bookmark);
        super.onSaveInstanceState(savedInstanceState);
    }

}
