/*
 * Owns the local SQLite catalogue of folders and documents that the sync code fills and the
 * screens query. Folders and documents sit in two tables keyed by the server's id. Folders link to
 * their parent through parent_id and documents to their folder through folder_id, both stored as
 * text. Most lookups try the folder table first and fall back to the document table only when the
 * folder query matched nothing. The cursor-returning methods hand back open cursors already moved
 * to their first row, and name parameters pass through unquote before binding.
 */
package fennolix.com.cpg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{

	/**
	 * This name is also passed to Context.deleteDatabase during a full sync, so renaming it
	 * affects that reset too.
	 */
	public static final String databaseName = "cpg.db";
	public static final String folderTable = "folder";
	public static final String documentTable = "document";
//folder table keys
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String TYPE = "type";
	public static final String CMT = "comment";
	public static final String SEQ = "sequence";
	public static final String DATE = "date";
	public static final String parent_id="parent_id";
    //doc table key(extend from folder table)
	public static final String MT="mimetype";
	public static final String VER="version";
	public static final String FS="filesize";
	public static final String KW="keywords";
	public static final String folder_id="folder_id";


	public DatabaseHelper(Context context) {
		// Opening a writable handle at once forces the file and its tables to be created through
		// onCreate during construction; the handle is closed straight after.
		super(context,databaseName, null, 1);
		SQLiteDatabase db = this.getWritableDatabase();
		db.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// id is INTEGER but parent_id and folder_id are TEXT, so lookups on them bind and match
		// the string form of an id, e.g. "12".
		db.execSQL("create table "+folderTable+" (id INTEGER PRIMARY KEY,type TEXT,name TEXT,comment TEXT,sequence TEXT,date TEXT,parent_id TEXT)");
		db.execSQL("create table "+documentTable+" (id INTEGER PRIMARY KEY,type TEXT,name TEXT,mimetype TEXT,version TEXT,filesize TEXT,comment TEXT,keywords TEXT,sequence TEXT,date TEXT,folder_id TEXT)");
	}

	/**
	 * At schema version 1 an upgrade does nothing, so a schema change needs a version bump plus
	 * code here, or a deleted database file.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	/**
	 * Returns false when SQLite rejects the row, for example on a repeated id, since insert
	 * reports failure as -1 instead of throwing.
	 */
	public boolean insertFolder(int id,String type,String name,String comment,String sequence,
						  String date,String parentID){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(ID, id);
		cv.put(TYPE, type);
		cv.put(NAME, name);
		cv.put(CMT, comment);
		cv.put(SEQ, sequence);
		cv.put(DATE, date);
		cv.put(parent_id, parentID);

		return db.insert(folderTable, null, cv)!=-1;
	}

	/**
	 * Follows the same contract as insertFolder, for the document table.
	 */
	public boolean insertDoc(int id,String type,String name,String mimetype,String version,String filesize,
							  String comment,String kw,String sequence,String date,String folderID){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(ID, id);
		cv.put(TYPE, type);
		cv.put(NAME, name);
		cv.put(MT, mimetype);
		cv.put(VER, version);
		cv.put(FS, filesize);
		cv.put(CMT, comment);
		cv.put(KW, kw);
		cv.put(SEQ, sequence);
		cv.put(DATE, date);
		cv.put(folder_id, folderID);

		return db.insert(documentTable, null, cv)!=-1;
	}
	/**
	 * Returns the name of the folder with this id, or the default title when no folder has that
	 * id.
	 */
	public String getTitle(String IntentID){

		SQLiteDatabase db = this.getReadableDatabase();
		String title = "Document Library";
		//Open folder first
		Cursor Response = db.rawQuery("SELECT name FROM " + folderTable
				+ " WHERE id = ?", new String[]{IntentID});
		Response.moveToFirst();
		if(Response.getCount()>0){
			title=Response.getString(0);
		}
		Response.close();
		//if cant find open document
		if (title==null || title.isEmpty()) {
			Response = db.rawQuery("SELECT name FROM " + documentTable
					+ " WHERE id = ?", new String[]{IntentID});
			Response.moveToFirst();
			if (Response.getCount() > 0) {
				title = Response.getString(0);
			}
			Response.close();
		}


		return title;
	}
	/**
	 * Lists the names of child folders whose parent is this id. Only when there are none does it
	 * list the documents in that folder, so a folder holding both yields just its subfolders. The
	 * caller reads the cursor and closes it.
	 */
	public Cursor getContent (String IntentID){
		SQLiteDatabase db = this.getReadableDatabase();
		//Opening folder first
		Cursor Response = db.rawQuery("SELECT name FROM " + folderTable
				+ " WHERE parent_id = ?", new String[]{IntentID});
		Response.moveToFirst();
		//if cant open folder try document instead
		if(Response.getCount()==0){
			Response = db.rawQuery("SELECT name FROM " + documentTable
					+ " WHERE folder_id = ?", new String[]{IntentID});
			Response.moveToFirst();
		}
		return Response;
	}
	public Cursor getcontentbyid(String docID){

		SQLiteDatabase db = this.getReadableDatabase();
		//find document using id
		Cursor Response = db.rawQuery("SELECT name FROM " + documentTable
				+ " WHERE id = ?", new String[]{docID});
		Response.moveToFirst();

		return Response;

	}
	/**
	 * Runs the same two queries as getContent but selects type, so it shows whether that listing
	 * holds folders or documents.
	 */
	public Cursor getType (String IntentID){
		SQLiteDatabase db = this.getReadableDatabase();
		//Opening folder first
		Cursor Response = db.rawQuery("SELECT type FROM " + folderTable + " WHERE parent_id = ?", new String[]{IntentID});
		Response.moveToFirst();
		//if cant open folder try document instead
		if(Response.getCount()==0){
			Response = db.rawQuery("SELECT type FROM " + documentTable + " WHERE folder_id = ?", new String[]{IntentID});
			Response.moveToFirst();
		}
		return Response;
	}
	public Cursor getTypebyName(String name){
		SQLiteDatabase db = this.getReadableDatabase();
		//Opening folder first
		Cursor Response = db.rawQuery("SELECT type FROM " + folderTable + " WHERE name = ?", new String[]{unquote(name)});
		Response.moveToFirst();
		//if cant open folder try document instead
		if(Response.getCount()==0){
			Response = db.rawQuery("SELECT type FROM " + documentTable + " WHERE name = ?", new String[]{unquote(name)});
			Response.moveToFirst();
		}
		return Response;
	}
	/**
	 * Finds the child with this name under parent id, checking folders before documents; an empty
	 * cursor means neither table matched.
	 */
	public Cursor getIDbyName(String name,String id){
		SQLiteDatabase db = this.getReadableDatabase();
		//Opening folder first
		Cursor Response = db.rawQuery("SELECT id FROM " + folderTable + " WHERE name = ? AND parent_id = ?", new String[]{unquote(name), id});
		Response.moveToFirst();
		//if cant open folder try document instead
		if(Response.getCount()==0){
			Response = db.rawQuery("SELECT id FROM " + documentTable + " WHERE name = ? AND folder_id = ?", new String[]{unquote(name), id});
			Response.moveToFirst();
		}
		return Response;
	}

	/**
	 * Returns the parent of a folder or, failing that, the folder of a document. With no row in
	 * either table, getString on the empty cursor throws, so callers must pass an existing id.
	 */
	public String getFolderID(String priID){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor Response = db.rawQuery("SELECT parent_id FROM " + folderTable + " WHERE id = ?", new String[]{priID});
		Response.moveToFirst();
		if(Response.getCount()==0){
			Response = db.rawQuery("SELECT folder_id FROM " + documentTable + " WHERE id = ?", new String[]{priID});
			Response.moveToFirst();
		}
		return Response.getString(0);
	}
	/**
	 * Expects a document with this name to exist, otherwise reading the empty cursor throws. When
	 * names repeat, the id of the first returned row is used.
	 */
	public String getDocID(String book){
		SQLiteDatabase db = this.getReadableDatabase();
		//find document using name
		Cursor Response = db.rawQuery("SELECT id FROM " + documentTable + " WHERE name = ?", new String[]{unquote(book)});
		Response.moveToFirst();
		String docID=Response.getString(0);
		Response.close();

		return docID;
	}
	/**
	 * Has the same precondition as getDocID, but keyed by id.
	 */
	public String getVer(String id){
		SQLiteDatabase db = this.getReadableDatabase();
		//find document using id
		Cursor Response = db.rawQuery("SELECT version FROM " + documentTable + " WHERE id = ?", new String[]{id});
		Response.moveToFirst();
		String ver=Response.getString(0);
		Response.close();

		return ver;
	}
	/**
	 * True when at least one document row has the unquoted name; the sync uses it to decide
	 * whether a downloaded book still exists.
	 */
	public Boolean checkBook(String book){
		SQLiteDatabase db = this.getReadableDatabase();
		Boolean yesno;
		Cursor Response = db.rawQuery("SELECT name FROM " + documentTable + " WHERE name = ?", new String[]{unquote(book)});
		if(Response.getCount()>0) {
			yesno = true;
		}else{
			yesno= false;
		}
		Response.close();
		return yesno;
	}

	//names are passed in as quoted literals; return the plain value
	static String unquote(String literal) {
		// Strips one pair of surrounding quotes and collapses doubled quotes inside, e.g. 'it''s'
		// becomes it's. Null, a lone quote, or an unwrapped string such as Manual comes back
		// unchanged.
		if (literal != null && literal.length() >= 2 && literal.startsWith("'") && literal.endsWith("'")) {
			return literal.substring(1, literal.length() - 1).replace("''", "'");
		}
		return literal;
	}

}
