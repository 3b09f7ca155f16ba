/*
 * Keeps masters and their tracks in two SQLite tables and answers favorite, liked and downloaded
 * lookups over them. Every read builds a query and passes its cursor to one of two mappers, which
 * turn rows into model objects and close the cursor. The Set methods look a row up first: a
 * missing row is inserted whole, while an existing row only has its flag or download columns
 * changed. Tracks are found by uid together with muid, and paged lists return 25 rows per
 * zero-based page, ordered by name.
 */
package com.zenmeza.jazzgoa.Helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenmeza.jazzgoa.Models.LocalMasterDetail;
import com.zenmeza.jazzgoa.Models.LocalTrackDetail;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {


    /**
     * Changing this number in either direction triggers onUpgrade or onDowngrade, which drop both
     * tables, so all stored favorites, likes and download records are lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "JazzGoa2";
    private static final String TABLE_MASTER = "master";
    private static final String MASTER_ID = "uid";
    private static final String MASTER_NAME = "name";
    private static final String MASTER_DETAIL = "detail";
    private static final String MASTER_TYPE = "type";
    private static final String MASTER_FAVORITE = "favorite";

    private static final String TABLE_TRACK = "track";
    private static final String TRACK_ID = "uid";
    private static final String TRACK_NAME = "name";
    private static final String TRACK_DETAIL = "detail";
    /**
     * mtype and muid link a track to its master's type and uid. They are declared varchar, yet
     * they are filled and read back as integers and compared against text selection arguments.
     */
    private static final String TRACK_MASTER_TYPE = "mtype";
    private static final String TRACK_MASTER_ID = "muid";
    private static final String TRACK_ARTIST = "artist";
    private static final String TRACK_GENRE = "genre";
    private static final String TRACK_LIKES = "liked";

    /**
     * Holds the downloaded file's name; ChangeDownloadStatus finds tracks by this value.
     */
    private static final String TRACK_DOWNLOADED = "download";
    /**
     * Free-form status text; LoadDownloadedTracks counts only rows whose status is exactly
     * "downloaded".
     */
    private static final String TRACK_STATUS = "status";

    /**
     * SQLiteOpenHelper opens the database file, and runs onCreate if the file does not exist yet,
     * on the first getReadableDatabase or getWritableDatabase call, not here.
     */
    public DatabaseHelper(Context context){
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // uid is an INTEGER PRIMARY KEY, so inserting a uid that is already present fails.
        // favorite holds 1 or 0 and cannot be null.
        String master_query = "CREATE TABLE "+TABLE_MASTER+" ("+
                MASTER_ID + " INTEGER NOT NULL PRIMARY KEY," +
                MASTER_TYPE+" varchar(200) ," +
                MASTER_NAME+" varchar(200) ," +
                MASTER_DETAIL+" varchar(200) ," +
                MASTER_FAVORITE + " INTEGER NOT NULL" +
                ");";

        // The key is uid alone, so a second track with an existing uid fails to insert even under
        // another muid, although lookups match on both columns. liked is stored as 1 or 0.
        String track_query = "CREATE TABLE "+TABLE_TRACK+"("+
                TRACK_ID+"  INTEGER NOT NULL PRIMARY KEY," +
                TRACK_NAME+" varchar(200) NOT NULL," +
                TRACK_MASTER_ID+" varchar(200) NOT NULL," +
                TRACK_MASTER_TYPE+" varchar(200) NOT NULL,"  +
                TRACK_DETAIL+" varchar(200),"+
                TRACK_ARTIST+" varchar(200) ," +
                TRACK_GENRE+" varchar(200) ," +
                TRACK_LIKES+" INTEGER NOT NULL," +
                TRACK_DOWNLOADED+" varchar(200)," +
                TRACK_STATUS+" varchar(200)" +
                ");";

        db.execSQL(master_query);
        db.execSQL(track_query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DropAndRecreateDatabase(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DropAndRecreateDatabase(db);
        super.onDowngrade(db, oldVersion, newVersion);
    }

    /**
     * Drops both tables if present and rebuilds them empty through onCreate, on the same database
     * handle.
     */
    private void DropAndRecreateDatabase(SQLiteDatabase db){
        String master = "DROP TABLE IF EXISTS "+ TABLE_MASTER;
        String track = "DROP TABLE IF EXISTS "+ TABLE_TRACK;
        db.execSQL(master);
        db.execSQL(track);
        onCreate(db);
    }

    /**
     * Inserts a new row only. A duplicate uid makes insertOrThrow throw, which is logged and
     * reported as false; any row id of 0 or more returns true.
     */
    public boolean AddMaster(LocalMasterDetail detail){
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(MASTER_ID,detail.uid);
        values.put(MASTER_NAME,detail.name);
        values.put(MASTER_TYPE,detail.type);
        values.put(MASTER_DETAIL,detail.detail);
        values.put(MASTER_FAVORITE,detail.favorite? 1:0);

        try{
            long id = database.insertOrThrow(TABLE_MASTER,null,values);
            if(id >= 0){
                return true;
            }
        }
        catch (Exception e){
            Log.d("ADDMASTER",e.getMessage());
        }
        database.close();
        return false;
    }

    /**
     * Same insert-only behavior for tracks. The model's fields are copied column by column, with
     * liked turned into 1 or 0.
     */
    public boolean AddTrack(LocalTrackDetail detail){
        ContentValues values = new ContentValues();
        values.put(TRACK_ID,detail.uid);
        values.put(TRACK_NAME,detail.name);
        values.put(TRACK_MASTER_ID,detail.muid);
        values.put(TRACK_MASTER_TYPE,detail.mtype);
        values.put(TRACK_DETAIL,detail.detail);
        values.put(TRACK_ARTIST,detail.artist);
        values.put(TRACK_GENRE,detail.genre);
        values.put(TRACK_LIKES,detail.liked ? 1:0);
        values.put(TRACK_DOWNLOADED,detail.download);
        values.put(TRACK_STATUS,detail.status);

        SQLiteDatabase db = this.getWritableDatabase();
        try{
            long id = db.insertOrThrow(TABLE_TRACK,null,values);
            if(id >=0){
                return true;
            }
        }
        catch (Exception e){
            Log.d("ADDTRACK",e.getMessage());
        }
        db.close();
        return false;
    }

    public boolean DeleteMaster(int id){
        SQLiteDatabase database = this.getWritableDatabase();
        // True only when exactly one row was removed; an unknown id deletes nothing and gives
        // false.
        boolean result = database.delete(TABLE_MASTER,MASTER_ID+"=?" , new String[] { String.valueOf(id) }) == 1 ;
        database.close();
        return result;
    }

    public boolean DeleteTrack(int id){
        SQLiteDatabase database = this.getWritableDatabase();
        boolean result = database.delete(TABLE_TRACK,TRACK_ID+"=?" , new String[] { String.valueOf(id) }) == 1 ;
        database.close();
        return result;
    }

    /**
     * Walks every row from the first, then closes the cursor. An empty cursor gives an empty list.
     */
    public List<LocalMasterDetail> GetMasterFromCursor(Cursor c){
        List<LocalMasterDetail> masters = new ArrayList<>();
        int index_uid = c.getColumnIndex(MASTER_ID);
        int index_name = c.getColumnIndex(MASTER_NAME);
        int index_detail = c.getColumnIndex(MASTER_DETAIL);
        int index_type = c.getColumnIndex(MASTER_TYPE);
        int index_favorite = c.getColumnIndex(MASTER_FAVORITE);

        c.moveToFirst();
        while(!c.isAfterLast()) {
            LocalMasterDetail detail = new LocalMasterDetail();
            detail.uid = c.getInt(index_uid);
            detail.name = c.getString(index_name);
            // type is read as text and parsed, so a null or non-numeric type throws
            // NumberFormatException and ends the whole read.
            detail.type = Integer.parseInt(c.getString(index_type));
            detail.detail = c.getString(index_detail);

            int favorite = c.getInt(index_favorite);
            // Any stored value other than 1 reads as not favorite.
            detail.favorite = favorite == 1;

            masters.add(detail);
            c.moveToNext();
        }
        c.close();
        return masters;
    }

    /**
     * Mirrors GetMasterFromCursor for tracks: it walks from the first row, maps each row by column
     * name and closes the cursor. An empty cursor gives an empty list.
     */
    public List<LocalTrackDetail> GetLocalTrackFromCursor(Cursor c){
        List<LocalTrackDetail> tracks = new ArrayList<>();

        int index_uid = c.getColumnIndex(TRACK_ID);
        int index_name = c.getColumnIndex(TRACK_NAME);
        int index_detail = c.getColumnIndex(TRACK_DETAIL);
        int index_muid = c.getColumnIndex(TRACK_MASTER_ID);
        int index_mttype = c.getColumnIndex(TRACK_MASTER_TYPE);
        int index_artist = c.getColumnIndex(TRACK_ARTIST);
        int index_genre = c.getColumnIndex(TRACK_GENRE);
        int index_likes = c.getColumnIndex(TRACK_LIKES);
        int index_download = c.getColumnIndex(TRACK_DOWNLOADED);
        int index_status = c.getColumnIndex(TRACK_STATUS);

        c.moveToFirst();
        while(!c.isAfterLast()){
            LocalTrackDetail detail = new LocalTrackDetail();
            detail.uid = c.getInt(index_uid);
            detail.name = c.getString(index_name);
            // mtype and muid come back as ints even though their columns are varchar, because
            // SQLite converts numeric text.
            detail.mtype = c.getInt(index_mttype);
            detail.detail = c.getString(index_detail);

            int liked = c.getInt(index_likes);
            detail.liked = liked == 1;

            detail.download = c.getString(index_download);
            detail.muid = c.getInt(index_muid);
            detail.status = c.getString(index_status);
            detail.artist = c.getString(index_artist);
            detail.genre = c.getString(index_genre);
            tracks.add(detail);
            c.moveToNext();
        }
        c.close();
        return tracks;
    }

    /**
     * count becomes SQLite's "offset,rows" LIMIT. page is zero-based, as in LoadFavoriteMasters:
     * page 2 gives "50,25", which is up to 25 rows starting at the 51st.
     */
    public List<LocalMasterDetail> LoadMasterByType(String type, int page){
         String count = String.valueOf(page * 25) + ","+String.valueOf(25);
         SQLiteDatabase db = this.getReadableDatabase();

         // type is matched as text against the type column, and results are ordered by name.
         Cursor c = db.query(TABLE_MASTER,new String[] {MASTER_ID,MASTER_NAME,MASTER_DETAIL,MASTER_TYPE,MASTER_FAVORITE},
                 MASTER_TYPE+"=?",new String[]{type},null,null,MASTER_NAME,count);

         return GetMasterFromCursor(c);
    }

    /**
     * Results are sorted by name with no limit.
     */
    public List<LocalTrackDetail> LoadTracksByMaster(int muid, int mtype){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.query(TABLE_TRACK,new String[]{TRACK_ID,TRACK_NAME,TRACK_DETAIL,TRACK_MASTER_TYPE,TRACK_ARTIST,
                        TRACK_GENRE,TRACK_MASTER_ID,TRACK_LIKES,TRACK_DOWNLOADED,TRACK_STATUS},
                TRACK_MASTER_TYPE+"=? AND "+TRACK_MASTER_ID+"=?",new String[]{String.valueOf(mtype),String.valueOf(muid)},
                null,null,TRACK_NAME,null);

        return GetLocalTrackFromCursor(c);
    }

    /**
     * Returns at most one master, since uid is the primary key. An empty list means the master is
     * not stored.
     */
    public List<LocalMasterDetail> GetMaster(int uid){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.query(TABLE_MASTER,new String[] {MASTER_ID,MASTER_NAME,MASTER_DETAIL,MASTER_TYPE,MASTER_FAVORITE},
                MASTER_ID+"=?",new String[]{String.valueOf(uid)},
                null,null,null,null);

        return GetMasterFromCursor(c);
    }

    /**
     * Matches uid and muid together; with uid as the table key, the list holds zero or one track.
     */
    public List<LocalTrackDetail> GetTrack(int uid, int muid){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.query(TABLE_TRACK,new String[]{TRACK_ID,TRACK_NAME,TRACK_DETAIL,TRACK_MASTER_TYPE,TRACK_ARTIST,
                        TRACK_GENRE,TRACK_MASTER_ID,TRACK_LIKES,TRACK_DOWNLOADED,TRACK_STATUS},
                TRACK_ID+"=? AND "+TRACK_MASTER_ID+"=?",new String[]{String.valueOf(uid),String.valueOf(muid)},
                null,null,null,null);

        return GetLocalTrackFromCursor(c);
    }

    //Favorite Methods
    public List<LocalMasterDetail> LoadFavoriteMasters(int page){
        // Zero-based paging with the same 25-row LIMIT as LoadMasterByType; page 1 yields "25,25".
        int offset = page * 25;
        String count = String.valueOf(offset) + ","+String.valueOf(25);
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.query(TABLE_MASTER,new String[] {MASTER_ID,MASTER_NAME,MASTER_DETAIL,MASTER_TYPE,MASTER_FAVORITE},
                MASTER_FAVORITE+"=?",new String[]{String.valueOf(1)},null,null,MASTER_NAME,count);

        return GetMasterFromCursor(c);
    }

    /**
     * A master that is not stored counts as not favorite.
     */
    public Boolean IsFavoriteMaster(LocalMasterDetail detail){
        SQLiteDatabase database = this.getWritableDatabase();
        List<LocalMasterDetail> master = GetMaster(detail.uid);
        if(master.size() == 1){
            return master.get(0).favorite;
        }
        return false;
    }

    public boolean SetFavoriteMaster(LocalMasterDetail detail){
        SQLiteDatabase database = this.getWritableDatabase();
        List<LocalMasterDetail> master = GetMaster(detail.uid);
        // For an unknown master, the whole detail, including its favorite flag, is inserted and
        // AddMaster's result is returned.
        if(master.size() == 0){
            return AddMaster(detail);
        }

        ContentValues values = new ContentValues();
        // For an existing master, only favorite changes; the name, type and detail already stored
        // stay as they were.
        values.put(MASTER_FAVORITE,detail.favorite?1:0);

        int result = database.update(TABLE_MASTER,values,"uid = ?", new String[]{String.valueOf(detail.uid)});
        database.close();
        // uid is unique, so a successful update touches exactly one row.
        if(result == 1){
            return true;
        }
        return  false;
    }

    //Like Methods
    public List<LocalTrackDetail> LoadLikedTracks(int page){
        List<LocalTrackDetail> track_detail = new ArrayList<>();
        // Any exception during the query or the mapping is swallowed, and the initial empty list
        // is returned instead.
        try {
            int offset = page * 25;
            SQLiteDatabase db = this.getReadableDatabase();
            String count = String.valueOf(offset) + "," + String.valueOf(25);
            // Filters on liked = 1, ordered by track name, 25 per zero-based page.
            Cursor c = db.query(TABLE_TRACK, new String[]{TRACK_ID, TRACK_NAME, TRACK_DETAIL, TRACK_MASTER_TYPE,
                            TRACK_ARTIST, TRACK_GENRE, TRACK_MASTER_ID, TRACK_LIKES, TRACK_DOWNLOADED, TRACK_STATUS},
                    TRACK_LIKES + "=?", new String[]{String.valueOf(1)}, null, null, TRACK_NAME, count);

            track_detail = GetLocalTrackFromCursor(c);
            return track_detail;
        }
        catch (Exception e){
        }

        return track_detail;
    }

    public Boolean IsLikedTrack(LocalTrackDetail detail){
        SQLiteDatabase database = this.getWritableDatabase();
        // A track that is not stored, or is stored under another muid, counts as not liked.
        List<LocalTrackDetail> track = GetTrack(detail.uid,detail.muid);
        if(track.size() == 1){
            return track.get(0).liked;
        }
        return false;
    }

    public boolean SetLikedTrack(LocalMasterDetail master, LocalTrackDetail detail){
        SQLiteDatabase database = this.getWritableDatabase();
        // When a master is given and not stored yet, it is inserted first. AddMaster's result is
        // ignored, and a null master skips this step.
        if(master != null) {
            List<LocalMasterDetail> masters = GetMaster(master.uid);
            if (masters.size() == 0) {
                AddMaster(master);
            }
        }

        List<LocalTrackDetail> tracks = GetTrack(detail.uid,detail.muid);
        // A new track is inserted with all its fields, including liked; an existing one only has
        // its liked column updated.
        if(tracks.size() == 0){
            return AddTrack(detail);
        }

        ContentValues values = new ContentValues();
        values.put(TRACK_LIKES,detail.liked?1:0);

        // Keyed on uid and muid, matching the lookup in GetTrack.
        int result = database.update(TABLE_TRACK,values,TRACK_ID + "=? AND "+TRACK_MASTER_ID + "=?", new String[]{String.valueOf(detail.uid),String.valueOf(detail.muid)});
        database.close();
        if(result == 1){
            return true;
        }
        return  false;
    }

    //Download Methods
    public List<LocalTrackDetail> LoadDownloadedTracks(int page){
        int offset = page* 25;
        String limit = String.valueOf(offset) + ","+String.valueOf(25);
        SQLiteDatabase db = this.getReadableDatabase();

        // The = comparison uses SQLite's default case-sensitive collation, so only the exact text
        // "downloaded" matches, whereas IsDownloadedTrack ignores case.
        Cursor c = db.query(TABLE_TRACK,new String[]{TRACK_ID,TRACK_NAME,TRACK_DETAIL,TRACK_MASTER_TYPE,TRACK_ARTIST,
                        TRACK_GENRE,TRACK_MASTER_ID,TRACK_LIKES,TRACK_DOWNLOADED,TRACK_STATUS},
                TRACK_STATUS+"=?",new String[]{"downloaded"},
                null,null,TRACK_NAME,limit);

        return GetLocalTrackFromCursor(c);
    }

    public Boolean IsDownloadedTrack(LocalTrackDetail detail){
        SQLiteDatabase database = this.getWritableDatabase();
        List<LocalTrackDetail> track = GetTrack(detail.uid,detail.muid);
        if(track.size() == 1){
            LocalTrackDetail t = track.get(0);
            // A missing row or a null status both give false, and so does any status other than
            // "downloaded" in any letter case.
            if(t.status == null){
                return false;
            }
            if(t.status.equalsIgnoreCase("downloaded"))
                return true;
        }
        return false;
    }

    /**
     * Returns the raw status text, or null when the track is not stored or has no status.
     */
    public String GetDownloadStatus(LocalTrackDetail detail){
        SQLiteDatabase database = this.getWritableDatabase();
        List<LocalTrackDetail> track = GetTrack(detail.uid,detail.muid);
        if(track.size() == 1){
            return track.get(0).status;
        }
        return null;
    }

    public boolean SetDownloadTrack(LocalMasterDetail master,LocalTrackDetail detail){
        SQLiteDatabase database = this.getWritableDatabase();
        if(master != null) {
            List<LocalMasterDetail> masters = GetMaster(master.uid);
            if (masters.size() == 0) {
                AddMaster(master);
            }
        }

        // Same pattern as SetLikedTrack: the full track is inserted if absent; otherwise only the
        // file name and status are overwritten, leaving liked untouched.
        List<LocalTrackDetail> tracks = GetTrack(detail.uid,detail.muid);
        if(tracks.size() == 0){
            return AddTrack(detail);
        }

        ContentValues values = new ContentValues();
        values.put(TRACK_DOWNLOADED,detail.download);
        values.put(TRACK_STATUS,detail.status);

        int result = database.update(TABLE_TRACK,values,TRACK_ID + "=? AND "+TRACK_MASTER_ID + "=?", new String[]{String.valueOf(detail.uid),String.valueOf(detail.muid)});
        database.close();
        if(result == 1){
            return true;
        }
        return  false;
    }

    /**
     * Finds tracks by stored file name rather than by key. Returns true only when exactly one row
     * matches. With no match nothing changes, and if several rows share the name, all are updated
     * but false is returned.
     */
    public boolean ChangeDownloadStatus(String filename,String status){
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TRACK_STATUS,status);

        int result = database.update(TABLE_TRACK,values,TRACK_DOWNLOADED + "=?", new String[]{filename});
        database.close();
        if(result == 1){
            return true;
        }
        return  false;
    }

    public List<LocalMasterDetail> SearchFavoriteMasters(String query, int page){
        int offset = page * 25;
        String count = String.valueOf(offset) + ","+String.valueOf(25);
        SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = {MASTER_ID,MASTER_NAME,MASTER_DETAIL,MASTER_TYPE,MASTER_FAVORITE};
        // Only masters whose type column equals "0" and whose favorite equals 1 are searched. The
        // query is matched as a substring with LIKE, which in SQLite ignores ASCII letter case,
        // and any % or _ it contains act as wildcards.
        String where = MASTER_TYPE+"=? AND "+MASTER_FAVORITE+"=? AND "+MASTER_NAME+" LIKE ?";
        String groupby = null, having = null;

        Cursor c = db.query(TABLE_MASTER,columns,where,new String[]{"0","1","%"+query+"%"},groupby,having,MASTER_NAME,count);

        return GetMasterFromCursor(c);
    }
}
