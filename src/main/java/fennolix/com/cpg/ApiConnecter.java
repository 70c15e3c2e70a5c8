/*
 * Keeps the app's local document catalogue in step with the remote REST server. Login posts form
 * credentials through the shared Volley queue after installing a process-wide cookie handler.
 * GetAllData then fetches the whole folder tree. On a usable reply it wipes and recreates the
 * catalogue database, refills it through parsetablefile, and prunes downloaded books the server no
 * longer lists. Both network calls return at once, and all their work happens later in Volley
 * callbacks.
 */
package fennolix.com.cpg;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiConnecter {
	private Context context;
    /**
     * Both database fields are replaced with fresh instances inside GetAllData's success callback,
     * so after a sync they no longer point at the objects passed to the constructor.
     */
    DatabaseHelper myDB;
    StatusDatabase mySDB;

    public ApiConnecter(Context context,DatabaseHelper myDB,StatusDatabase mySDB) {
        super();
        this.context = context;
        this.myDB = myDB;
        this.mySDB = mySDB;
    }
	//parse json file
    public void parsetablefile(JSONObject jsonobject) {
        // Reads the top-level "data" array and inserts each element as a folder or document row,
        // chosen by its "type" field; a null or empty object does nothing. A missing "data" key or
        // a malformed element throws into the catch below, so the loop stops there and rows
        // inserted before it stay in the database.
        try {
            if (jsonobject == null|| jsonobject.length()==0) {

            } else {
                JSONArray jarray = jsonobject.getJSONArray("data");
                Log.i("data", jarray.toString());
                int id = 0;
                String type ="";
                String name = "";
                String comment = "";
                String sequence ="";
                String date = "";
                String parent_id = "";
                String folder_id = "";
                String mimetype = "";
                String version = "";
                String filesize = "";
                String keywords = "";

                // Elements whose type is neither "folder" nor "document" are read but never
                // stored.
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject object = jarray.getJSONObject(i);
                    //a field that a record omits is empty, not the previous record's
                    id = 0;
                    type = name = comment = sequence = date = parent_id = folder_id = mimetype = version = filesize = keywords = "";

                    if (object.has(DatabaseHelper.TYPE)) {

                        type = object.getString(DatabaseHelper.TYPE);
                    }
                    if (object.has(DatabaseHelper.ID)) {
                        // A record without an id is stored with id 0. Because id is the primary
                        // key, a repeated id makes insert fail and return false, which is ignored
                        // here, so the first row with a given id wins.
                        id = object.getInt(DatabaseHelper.ID);
                    }
                    if (object.has(DatabaseHelper.NAME)) {
                        name = object.getString(DatabaseHelper.NAME);
                    }
                    if (object.has(DatabaseHelper.CMT)) {
                        comment = object.getString(DatabaseHelper.CMT);
                    }
                    if (object.has(DatabaseHelper.SEQ)) {
                        sequence = object.getString(DatabaseHelper.SEQ);
                    }
                    if (object.has(DatabaseHelper.DATE)) {
                        date = object.getString(DatabaseHelper.DATE);
                    }
                    if (object.has(DatabaseHelper.parent_id)) {

                        parent_id = object.getString(DatabaseHelper.parent_id);
                    }
                    if (object.has(DatabaseHelper.MT)) {
                        mimetype = object.getString(DatabaseHelper.MT);
                    }
                    if (object.has(DatabaseHelper.VER)) {
                        version = object.getString(DatabaseHelper.VER);
                    }
                    if (object.has(DatabaseHelper.FS)) {
                        filesize = object.getString(DatabaseHelper.FS);
                    }
                    if (object.has(DatabaseHelper.KW)) {
                        keywords = object.getString(DatabaseHelper.KW);
                    }
                    if (object.has(DatabaseHelper.folder_id)) {
                        folder_id = object.getString(DatabaseHelper.folder_id);
                    }
                    //check type and add into database
                    if (type.equals("folder")) {
                        myDB.insertFolder(id, type, name, comment, sequence, date, parent_id);
                    }
                    if (type.equals("document")) {
                        // Apostrophes in document names become spaces before storage, e.g. "Ann's
                        // Guide" is saved as "Ann s Guide"; folder names are stored unchanged.
                        myDB.insertDoc(id, type, name.replace("'", " "), mimetype, version, filesize, comment, keywords, sequence, date, folder_id);
                    }

                }
            }

        } catch (Exception e) {
            // Failures are only printed, so the caller gets no sign that parsing stopped early.
            e.printStackTrace();

        }
    }
	    //login into api server
    public void Login(){
        // Sends the credentials as a form POST. The reply body is only logged and errors are only
        // printed, so the caller learns nothing about whether login worked.
        String url = "http://api.example/restapi/index.php/login";
        // initialise the accetable cookie manager
        //method that handles cookie session for each request
        CookieManager manager = new CookieManager();
        // Replaces the default CookieHandler for the whole process on every call, dropping any
        // cookies an earlier manager held.
        CookieHandler.setDefault(manager);
        RequestQueue queue = volleySingleton.getInstance(context).getRequestQueue();
        // initialise the post request to api server
        Request postRequest = new Request(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Response", "LOGIN");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams(){
                // Volley form-encodes this map into the POST body, which is why the form content
                // type is set in getHeaders.
                Map<String, String>  params = new HashMap<String, String>();
                //user name to login
                params.put("user", "app");
                //password to login
                params.put("pass", "YOUR_PASSWORD");

                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                //headers .this need to be included so that can send in parameters
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }



        };
        // Because Request reports IMMEDIATE priority unless one is set, the login is served ahead
        // of lower-priority requests waiting in the same queue.
        queue.add(postRequest);
        postRequest.getPriority();
    }
	//get all data from api server
    public void GetAllData(){
        // Fetches the full folder tree as JSON. The catalogue is touched only when the reply has a
        // non-null "data" member, so an error or a reply without data leaves the existing database
        // in place.
        RequestQueue queue = volleySingleton.getInstance(context).getRequestQueue();

        String url = "http://api.example/restapi/index.php/folder/full";

        JsonObjectRequest getDataRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("data") && response.isNull("data") == false) {
                        // The old database file is deleted first, and the new helper's constructor
                        // opens it writable, which recreates empty tables through onCreate. Every
                        // row therefore comes from this reply; if the file were kept, re-inserting
                        // the same ids would fail on the primary key.
                        context.deleteDatabase(DatabaseHelper.databaseName);
                        myDB = new DatabaseHelper(context);
                        parsetablefile(response);
                        mySDB = new StatusDatabase(context);
                        Cursor bookname = mySDB.getBookName();
                        // Cover images live in the app's private "CPG" directory while PDFs live
                        // in the files directory, and both are named after the book name plus an
                        // extension.
                        String path = context.getDir("CPG", Context.MODE_PRIVATE) + "/";
                        // The first row is read before any move, so this walk needs getBookName to
                        // hand back a cursor already placed on its first row.
                        while (!bookname.isAfterLast()) {
                            // The name is wrapped in single quotes here, and checkBook unquotes it
                            // before querying, e.g. Manual becomes 'Manual' and then Manual again.
                            Boolean exist = myDB.checkBook("'" + bookname.getString(bookname.getColumnIndex("book_name")) + "'");
                            //delete book if it not exist in server

                            if (exist == false) {
                                // A book missing from the refreshed catalogue loses its status
                                // row, its PDF and its cover image; File.delete simply returns
                                // false when a file is absent.
                                mySDB.deletebook("'" + bookname.getString(bookname.getColumnIndex("book_name")) + "'");
                                File pdffile = new File(context.getFilesDir() + "/" +  bookname.getString(bookname.getColumnIndex("book_name"))+".pdf");
                                File imagefile = new File(path +  bookname.getString(bookname.getColumnIndex("book_name"))+".jpg");
                                pdffile.delete();
                                imagefile.delete();
                            }
                            bookname.moveToNext();
                        }
                        bookname.close();


                    }
                } catch (Exception e) {
                    // A failure partway through leaves the database rebuilt only up to that point.
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();

            }
        });
        queue.add(getDataRequest);
        getDataRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
