/*
 * Manages the SQLite database "CameraDB1" with two tables: TabCameras, which has one row per
 * device, and TabPara. The nested Helper creates the tables and adds columns when the schema
 * version goes up. Instance methods share one writable connection, opened in the constructor and
 * held until close(). Static methods each open their own connection and close it in finally.
 * Device lookups pass the DID through encodeString and compare it with the stored dev_id1;
 * isDID_ExistInDatabase instead decodes each stored value. swap depends on loadAll's column order
 * matching the indices read in getAllContentValues.
 */
package com.lorsatec.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorsatec.sdk.general.Base64;

public class DatabaseHelper {
    /**
     * Opens the database at schema version 9 and builds or extends its tables on first open or on
     * a version change.
     */
    static class Helper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "CameraDB1";
        /**
         * Raising this number triggers onUpgrade on existing installs, so each new column needs a
         * case there and an entry in sql_create_tabcamera.
         */
        private static final int DATABASE_VERSION = 9;

        protected static final String TAG = "DatabaseHelper";
        private Context context = null;

        public Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Any exception is swallowed; if the first statement fails, TabPara is never created.
            try {
                db.execSQL(sql_create_tabcamera);
                db.execSQL(sql_create_tabpara);
            } catch (Exception e) {
            }
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Example: oldVersion 6 runs cases 6, 7 and 8, adding intercom_amp,
            // talking_volume_switch and door_chime_unlock_index in one transaction. An oldVersion
            // below 4 matches no case, so tx_ok stays false and nothing is committed.
            if (newVersion > oldVersion) {
                db.beginTransaction();
                boolean tx_ok = false;
                // Each case falls through to add every column introduced after oldVersion.
                switch(oldVersion){
                    case 4:
                        db.execSQL("ALTER TABLE TabCameras ADD COLUMN system_type_num INTEGER");
                    case 5:
                        db.execSQL("ALTER TABLE TabCameras ADD COLUMN wakeup_pattern VARCHAR");
                    case 6:
                        db.execSQL("ALTER TABLE TabCameras ADD COLUMN intercom_amp REAL DEFAULT 2.0");
                    case 7:
                        db.execSQL("ALTER TABLE TabCameras ADD COLUMN talking_volume_switch NUMERIC DEFAULT 1");
                    case 8:
                        db.execSQL("ALTER TABLE TabCameras ADD COLUMN door_chime_unlock_index NUMERIC DEFAULT -1");
                        tx_ok = true;
                        break;
                }
                // Only the path ending at case 8 sets tx_ok; without setTransactionSuccessful,
                // endTransaction rolls back every ALTER.
                if (tx_ok)
                    db.setTransactionSuccessful();
                db.endTransaction();
            }else{
                // If the tables already exist, the CREATE statements fail and onCreate swallows
                // the error.
                onCreate(db);
            }
        }
    }

    /**
     * Opened writable in the constructor and used by every instance query method until close().
     */
    protected SQLiteDatabase db;
    private Context context = null;

    public DatabaseHelper(Context context) {
        this.context = context;
        Helper mHelper = new Helper(context);
        // getWritableDatabase creates the database or runs onUpgrade before returning.
        db = mHelper.getWritableDatabase();
    }

    public void close() {
        if (db != null) {
            db.close();
        }
    }

    /**
     * Reverses the string, then Base64-decodes it, undoing encodeString. Null or empty input gives
     * "".
     */
    public static String decodeString(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }

        StringBuffer sb = new StringBuffer(str);
        sb.reverse();
        byte[] ba = sb.toString().getBytes();
        byte[] ba_tail = Base64.base64Decode(ba, 0, ba.length);
        return new String(ba_tail);
    }
    /**
     * Opens its own connection and deletes by _id; an id with no row deletes nothing and raises no
     * error.
     */
    public static void delete(Context context, int rowid) {

        SQLiteDatabase db = null;
        try {
            Helper mydbhelper = new Helper(context);
            db = mydbhelper.getWritableDatabase();

            String params[] = { String.valueOf(rowid) };
            db.delete("TabCameras", " _id = ?", params);

        } catch (Exception e) {
            throw e;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Base64-encodes the default-charset bytes, then reverses the result. Unlike decodeString, a
     * null argument throws NullPointerException.
     */
    public static String encodeString(String str) {
        if (str.length() == 0) {
            return "";
        }
        String strenc = Base64.base64Encode(str.getBytes());
        StringBuffer sb = new StringBuffer(strenc);
        sb.reverse();
        strenc = sb.toString();
        return strenc;
    }

    /**
     * Copies columns 1 to 12 of the row with this id for swapping. An id with no row
     * gives empty values.
     */
    private static ContentValues getAllContentValues(Context context, int rowid) {
        ContentValues cValues = new ContentValues();
        DatabaseHelper mdbhelper = new DatabaseHelper(context);
        try {

            // Scans every row instead of querying by id, reading columns by the indices loadAll
            // lists (0 to 12).
            Cursor cMydev = mdbhelper.loadAll();

            while (cMydev.moveToNext()) {

                if (cMydev.getLong(0) == rowid) {
                    cValues.put("cam_name", cMydev.getString(1));
                    cValues.put("dev_id1", cMydev.getString(2));
                    cValues.put("dev_id2", cMydev.getString(3));
                    cValues.put("dev_id3", cMydev.getString(4));
                    cValues.put("view_pwd", cMydev.getString(5));
                    cValues.put("snapshot", cMydev.getBlob(6));
                    cValues.put("reserv1", cMydev.getString(7));
                    cValues.put("system_type_num",cMydev.getInt(8));
                    cValues.put("wakeup_pattern",cMydev.getString(9));
                    cValues.put("intercom_amp",cMydev.getFloat(10));
                    cValues.put("talking_volume_switch",cMydev.getInt(11));
                    cValues.put("door_chime_unlock_index",cMydev.getInt(12));
                }
            }
            cMydev.close();
            mdbhelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cValues;
    }
    /**
     * Returns the new row id; SQLiteDatabase.insert returns -1 when the insert fails.
     */
    public static long insert(Context context, String tbname, ContentValues initialValues) {
        SQLiteDatabase db = null;
        try {
            Helper mydbhelper = new Helper(context);
            db = mydbhelper.getWritableDatabase();
            return db.insert(tbname, null, initialValues);
        } catch (Exception e) {
            throw e;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    public static boolean isDID_ExistInDatabase(Context context, String didString) {
        boolean isExist = false;
        DatabaseHelper mdbhelper = new DatabaseHelper(context);
        Cursor cMydev = null;
        try {

            cMydev = mdbhelper.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each stored dev_id1 is decoded and compared exactly, case-sensitive, with the plain DID;
        // the loop stops at the first match.
        while (cMydev.moveToNext()) {
            String didfromdb = DatabaseHelper
                    .decodeString(cMydev.getString(2));
            if (didString.equals(didfromdb)) {
                isExist = true;
                break;
            }
        }
        cMydev.close();
        mdbhelper.close();

        return isExist;
    }

    /**
     * Returns the number of rows changed, so 0 when no row has this _id.
     */
    public static long update(Context context, String tbname, ContentValues initialValues, int rowid) {
        SQLiteDatabase db = null;
        try {
            Helper mydbhelper = new Helper(context);
            db = mydbhelper.getWritableDatabase();
            String params[] = { String.valueOf(rowid) };
            return db.update(tbname, initialValues, " _id = ?", params);
        } catch (Exception e) {
            throw e;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Works like update; tbname chooses the table, and rows are matched on _id.
     */
    public static long tabPara_update(Context context, String tbname, ContentValues initialValues, int rowid) {
        SQLiteDatabase db = null;
        try {
            Helper mydbhelper = new Helper(context);
            db = mydbhelper.getWritableDatabase();
            String params[] = { String.valueOf(rowid) };
            return db.update(tbname, initialValues, " _id = ?", params);
        } catch (Exception e) {
            throw e;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    public static void swap(Context context, int current, int previous) {
        // Swaps the stored contents of the two rows.

        ContentValues cValuesForThisId = getAllContentValues(context, current);

        SQLiteDatabase db = null;
        try {
            Helper mydbhelper = new Helper(context);
            db = mydbhelper.getWritableDatabase();
            String params[] = { String.valueOf(current) };
            db.update("TabCameras", getAllContentValues(context, previous),
                    " _id = ?", params);
            String prams[] = { String.valueOf(previous) };
            db.update("TabCameras", cValuesForThisId, " _id = ?", prams);

        } catch (Exception e) {
            throw e;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }


    /**
     * Counts the TabCameras rows; two columns are fetched only because the count is all that is
     * needed.
     */
    public int getCount() {
        try {
            Cursor c = db.query("TabCameras", new String[] { "_id",
                            "cam_name"}, null, null, null, null, null);
            if (c != null) {
                int count = c.getCount();
                c.close();
                return count;
            }
            return 0;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Rows come in ascending _id order, and the caller must close the cursor. getAllContentValues
     * reads by these indices, so reordering them breaks swap.
     */
    public Cursor loadAll() {
        try {
            return db.query("TabCameras", new String[] { "_id", // 0
                    "cam_name", // 1
                    "dev_id1", // 2
                    "dev_id2", // 3
                    "dev_id3", // 4
                    "view_pwd", // 5
                    "snapshot", // 6
                    "reserv1", //7
                    "system_type_num", //8
                    "wakeup_pattern", //9
                    "intercom_amp", //10
                    "talking_volume_switch", //11
                    "door_chime_unlock_index", //12
                }, null, null, null, null, "_id ASC");
        } catch (Exception e) {
            throw e;
        }
    }
    /**
     * Since _id is the primary key, the cursor holds at most one row, with the first six columns.
     */
    public Cursor query(int rowid) {
        try {
            String params[] = { String.valueOf(rowid) };
            return db.query("TabCameras", new String[] { "_id", "cam_name",
                    "dev_id1", "dev_id2", "dev_id3", "view_pwd" }, " _id = ?",
                    params, null, null, "_id ASC");

        } catch (Exception e) {
            throw e;
        }
    }
    /**
     * Matches cam_name exactly as stored; several rows with the same name are all returned.
     */
    public Cursor query(String camName) {
        try {
            String params[] = { camName };
            return db.query("TabCameras", new String[] { "_id", "cam_name" },
                    " cam_name = ?", params, null, null, "_id ASC");
        } catch (Exception e) {
            throw e;
        }
    }
    /**
     * The DID is encoded first because dev_id1 stores the encodeString form, so plain-text rows
     * never match.
     */
    public Cursor loadSpecificDivice(String did) {
        String params[] = {encodeString(did)};
        try {
            return db.query("TabCameras", new String[] { "_id", // 0
                            "cam_name", // 1
                            "dev_id1", // 2
                            "dev_id2", // 3
                            "dev_id3", // 4
                            "view_pwd", // 5
                            "snapshot", // 6
                            "reserv1", // 7
                            "system_type_num"
                    }, " dev_id1 = ?", params, null, null, "_id ASC"
            );
        } catch (Exception e) {
            throw e;
        }
    }
    /**
     * A missing row, a null column or non-numeric text all raise an exception and return the
     * default 2. A stored 2.0 parses to 2.0f.
     */
    public float queryIntercomAmp(String did) {
        float Amp = 2;
        try {
            Amp = Float.valueOf(queryFirstColumnItemByDid(did, "intercom_amp"));
        } catch (Exception e) {
            return Amp;
        }
        return Amp;
    }

    /**
     * Returns null both when no row matches and when the read fails.
     */
    public String queryWakeupPattern(String did) {
        try {
            String ret = queryFirstColumnItemByDid(did, "wakeup_pattern");
            return ret;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when no row matches. A null cam_name raises an exception inside
     * queryFirstColumnItemByDid, and it propagates to the caller.
     */
    public String querySystemName(String did) {
        try {
            String ret = queryFirstColumnItemByDid(did, "cam_name");
            return ret;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Only a stored 0 gives false. For example, 1 or 2 gives true, and a missing or unreadable
     * value also gives true.
     */
    public boolean queryTalkingVolumeSwitch(String did) {
        int save = 1;
        try {
            save = Integer.valueOf(queryFirstColumnItemByDid(did, "talking_volume_switch"));
        } catch (Exception e) {
            return true;
        }
        if(save == 0){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Returns -1 when no row matches or the value cannot be parsed, the same value as the column
     * default.
     */
    public int queryDoorChimeUnlockIndex(String did) {
        int index = -1;
        try {
            index = Integer.valueOf(queryFirstColumnItemByDid(did, "door_chime_unlock_index"));
        } catch (Exception e) {
            return index;
        }
        return index;
    }

    /**
     * Reads the given column from the first matching row, lowest _id first, as text. A numeric
     * value comes back as its string form, for example "2.0". Returns null when no row matches; a
     * null column value makes new String throw, which goes to the caller. item is used directly as
     * the column name.
     */
    private String queryFirstColumnItemByDid(String did, String item) {
        String result = null;
        try {
            String params[] = { encodeString(did) };
            Cursor c = db.query("TabCameras",
                    new String[] {item},
                    " dev_id1 = ?",
                    params, null, null, "_id ASC");
            try {
                if (c.moveToFirst()) {
                    result   = new String(c.getString(0));
                }
            } finally {
                c.close();
            }
            return result;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Counts the TabPara rows in the same way getCount counts the camera rows.
     */
    public int tabPara_getCount() {
        try {
            Cursor c = db.query("TabPara", new String[] { "_id",
                    "pin_code" , "reserv1"
            }, null, null, null, null, null);
            if (c != null) {
                int count = c.getCount();
                c.close();
                return count;
            }
            return 0;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns pin_code and reserv1 in ascending _id order; the caller closes the cursor.
     */
    public Cursor tabPara_load(){
        try {
            return db.query("TabPara", new String[] { "_id", // 0
                    "pin_code", // 1
                    "reserv1",  // 2
            }, null, null, null, null, "_id ASC");
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Run by onCreate; onUpgrade never changes TabPara.
     */
    public static String sql_create_tabpara = "CREATE TABLE TabPara("
            + "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + "pin_code\tVARCHAR(30) NULL, "
            + "reserv1\tVARCHAR(30) NULL, "

            + "reserv2 \tVARCHAR(50) NULL, "
            + "reserv3 \tNUMERIC DEFAULT 0,"
            + "reserv4 \tNUMERIC DEFAULT 0"
            + ");";
    /**
     * A fresh install gets all columns from here, so this must list every column onUpgrade adds
     * for existing installs to keep the two schemas the same.
     */
    public static String sql_create_tabcamera = "CREATE TABLE TabCameras("
            + "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + "cam_name\tVARCHAR(30) NULL, "
            + "dev_id1\tVARCHAR(30) NULL, "
            + "dev_id2\tVARCHAR(10) NULL, "
            + "dev_id3  \tVARCHAR(10) NULL, "
            + "view_pwd \tVARCHAR(30) NULL, "
            + "dev_id\t\tVARCHAR(30) NULL, "
            + "snapshot\tBLOB, "
            + "reserv1\tVARCHAR(30) NULL, "
            + "reserv2 \tVARCHAR(50) NULL, "
            + "reserv3 \tNUMERIC DEFAULT 0,"
            + "reserv4 \tNUMERIC DEFAULT 0,"
            + "system_type_num INTEGER" + ", "
            + "wakeup_pattern\tVARCHAR(30) NULL" + ","
            + "intercom_amp REAL DEFAULT 2.0" + " ,"
            + "talking_volume_switch \tNUMERIC DEFAULT 1" + ","
            + "door_chime_unlock_index \tNUMERIC DEFAULT -1"
            + ");";
    /**
     * Inserts a row with pin_code set to ''; every other column takes NULL or its default.
     */
    public static String sql_insert_tabpara_emptyrec = "insert into TabPara("
            + "pin_code"
            + ") values('');";

    public static String sql_drop_tabpara = "drop table if EXISTS TabPara;";
    /**
     * Inserts a row with cam_name set to ''; the other columns take NULL or their defaults, for
     * example intercom_amp 2.0.
     */
    public static String sql_insert_tabcamera_emptyrec = "insert into TabCameras("
            + "cam_name"
            + ") values('');";
    public static String sql_drop_tabcamera = "drop table if EXISTS TabCameras;";
}
