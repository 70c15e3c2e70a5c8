/*
 * Keeps a local SQLite table of books, each row holding an id, name, icon, pdf value, a bookmark
 * flag stored as the text 'true' or 'false', and a page number stored as text. insertStatus adds
 * rows with bookmark 'false' and page '0'; the other methods read, update or delete them by name
 * or id. Name lookups pass the name through DatabaseHelper.unquote first, while insertStatus
 * stores the name as given, so a lookup matches only when the stored name equals the unquoted
 * argument.
 */
package fennolix.com.cpg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class StatusDatabase extends SQLiteOpenHelper {


    /**
     * Opening and closing a writable database here makes SQLiteOpenHelper create the file and run
     * onCreate at construction rather than on the first query.
     */
    public StatusDatabase(Context context) {

        super(context, "status.db", null, 1);

        SQLiteDatabase db = this.getWritableDatabase();


        db.close();

    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("create table doc ( id INTEGER PRIMARY KEY,book_name TEXT,icon TEXT,pdf TEXT,bookmark TEXT,page text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVerion, int newVersion) {


    }

    /**
     * Returns false when insert reports -1, for example when the id already exists, since id is
     * the primary key.
     */
    public boolean insertStatus(int id, String book_name, String icon, String pdf) {

        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("book_name", book_name);
        cv.put("icon", icon);
        cv.put("pdf", pdf);
        Log.e("PDF INSIDE DATABASE",pdf);
        cv.put("bookmark","false");
        cv.put("page","0");


        if (sqLiteDatabase.insert("doc", null, cv) != -1) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns the pdf of the first row with that name; such a row must exist, because getString on
     * an empty cursor throws.
     */
    public String getDownloaded(String book_name) {
        SQLiteDatabase read = this.getReadableDatabase();
        Cursor cursor = read.rawQuery("SELECT pdf FROM doc WHERE book_name = ?", new String[]{DatabaseHelper.unquote(book_name)});
        cursor.moveToFirst();
        String pdf = cursor.getString(0);
        cursor.close();
        return pdf;
    }


    /**
     * Reports whether any row has the name; if the query throws, it answers true, so callers treat
     * the book as already present.
     */
    public Boolean checkBook(String book_name) {
        SQLiteDatabase read = this.getReadableDatabase();
        Boolean found;
        try {
            Cursor cursor = read.rawQuery("SELECT book_name FROM doc WHERE book_name = ?", new String[]{DatabaseHelper.unquote(book_name)});
            if (cursor.getCount() > 0) {
                found = true;
            } else {
                found = false;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            found = true;
        }

        return found;
    }


    /**
     * The caller must close the returned cursor; it is already on the first row, so a loop that
     * calls moveToNext before reading would skip that row.
     */
    public Cursor getBookName() {


        SQLiteDatabase read = this.getReadableDatabase();
        Cursor cursor = read.rawQuery("SELECT book_name FROM doc", null);
        cursor.moveToFirst();


        return cursor;
    }


    public String getBookNamebyid(String id) {
        SQLiteDatabase read = this.getReadableDatabase();
        Cursor cursor = read.rawQuery("SELECT book_name FROM doc where id = ?", new String[]{id});
        cursor.moveToFirst();
        String book_name = cursor.getString(0);
        cursor.close();
        return book_name;
    }

    public void deletebook(String book_name) {
        SQLiteDatabase writable = this.getWritableDatabase();
        writable.execSQL("DELETE FROM doc WHERE book_name = ?", new Object[]{DatabaseHelper.unquote(book_name)});

    }

    /**
     * Treats a null, empty or spaces-only pdf as empty, the same test getEmptyBookName uses, so it
     * removes exactly the rows that method lists.
     */
    public void deleteEmptybook() {
        SQLiteDatabase writable = this.getWritableDatabase();
        writable.execSQL("DELETE FROM doc WHERE pdf IS NULL OR trim(pdf) = ''");
    }

    public Cursor getEmptyBookName() {

        SQLiteDatabase read = this.getReadableDatabase();
        Cursor cursor = read.rawQuery("SELECT book_name FROM doc WHERE pdf IS NULL OR trim(pdf) = ''", null);
        cursor.moveToFirst();

        return cursor;
    }

    public String getbookmark(String id) {


        SQLiteDatabase read = this.getReadableDatabase();
        Cursor cursor = read.rawQuery("SELECT bookmark FROM doc WHERE id = ?", new String[]{id});
        cursor.moveToFirst();
        String yesno = cursor.getString(0);
        cursor.close();
        return yesno;
    }

    /**
     * Any stored value other than 'true' becomes 'true', and 'true' becomes 'false'. The value is
     * read again after the update, so the result is what is now stored. A row with the id must
     * exist, or getString throws.
     */
    public String togglebookmark(String id) {
        String yesno;
        SQLiteDatabase read = this.getReadableDatabase();
        Cursor cursor = read.rawQuery("SELECT bookmark FROM doc WHERE id = ?", new String[]{id});
        cursor.moveToFirst();
        if (cursor.getString(0).equals("true")) {
            cursor.close();
            read.execSQL("Update doc SET bookmark = 'false' where id = ?", new Object[]{id});
            cursor = read.rawQuery("SELECT bookmark FROM doc WHERE id = ?", new String[]{id});
            cursor.moveToFirst();
            yesno = cursor.getString(0);

        } else {
            cursor.close();
            read.execSQL("Update doc SET bookmark = 'true' where id = ?", new Object[]{id});
            cursor = read.rawQuery("SELECT bookmark FROM doc WHERE id = ?", new String[]{id});
            cursor.moveToFirst();
            yesno = cursor.getString(0);
        }
        cursor.close();



        Log.e("yesno", yesno);

        return yesno;
    }

    public String getpage(String id) {


        SQLiteDatabase read = this.getReadableDatabase();
        Cursor cursor = read.rawQuery("SELECT page FROM doc WHERE id = ?", new String[]{id});
        cursor.moveToFirst();
        String page = cursor.getString(0);
        cursor.close();
        Log.e("Page", String.valueOf(page));
        return page;
    }

    public void setpage(int page, String id) {

        SQLiteDatabase read = this.getReadableDatabase();
        Log.e("Page", String.valueOf(page));
        // The int is bound into a TEXT column, so SQLite stores it as text: setpage(12, id) makes
        // getpage return "12".
        read.execSQL("Update doc SET page = ? where id = ?", new Object[]{page, id});

    }

    public Cursor getidbybookmark() {


        SQLiteDatabase read = this.getReadableDatabase();
        // Matches only the exact text 'true'; the cursor is already on the first row and the
        // caller must close it.
        Cursor cursor = read.rawQuery("SELECT id FROM doc WHERE " + " bookmark = 'true'", null);


        cursor.moveToFirst();

        return cursor;
    }

}
