/*
 * Stores account entries (account name, username, password, extra info) and several single-value
 * settings in an SQLite database managed through SQLiteOpenHelper. It uses five tables: an entries
 * table keyed by an autoincrement id, plus four one-column text tables for the pass code, the
 * backup pass code, the last-backup value and the agreement status. Each method opens its own
 * handle with getWritableDatabase or getReadableDatabase, so callers keep no connection between
 * calls. The add methods append rows rather than replace them, and the single-value readers return
 * only the first row (the last row for the last-backup table). Entries go in and out as DataFields
 * objects.
 */
package com.dalnevia.forgetpassword.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DataBaseHandler extends SQLiteOpenHelper {

    public static String DB_FILEPATH = "/data/data/com.dalnevia.forgetpassword/databases/FP_DB.db";
    /**
     * The entries table's columns are created in the order _ID, ACCOUNT, USERNAME, PWD, ADD_INFO;
     * the readers depend on that order through cursor indices 0 to 4, including the SELECT *
     * queries.
     */
    private static final String TABLE_PASS_CODE = "FP_PASSCODE_TABLE";
    private static final String TABLE_FIELDS = "FP_FIELDS";
    private static final String COLOUMN_ID = "_ID";
    private static final String COLOUMN_NAME = "ACCOUNT";
    private static final String COLOUMN_USERNAME = "USERNAME";
    private static final String COLOUMN_PWD = "PWD";
    private static final String COLOUMN_PASS_CODE = "FP_CODE";
    private static final String DB_NAME = "FP_DB";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade the next time an existing database
     * is opened.
     */
    private static final int DB_VERSION = 1;
    private static final String COLOUMN_ADD_INFO = "ADD_INFO";
    private static final String TABLE_BU_PASS_CODE = "FP_BU_PASSCODE_TABLE";
    private static final String COLOUMN_BACKUP_PASS_CODE = "FP_BU_CODE";
    private static final String TABLE_LAST_BU = "FP_LAST_BU_TABLE";
    private static final String COLOUMN_LAST_BACKUP = "FP_LAST_BU";
    private static final String COLOUMN_EUA_STATUS = "FP_STATUS";
    private static final String TABLE_END_USER_AGREEMENT = "FP_END_USER_AGREEMENT";

    public DataBaseHandler(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the database file is first created; IF NOT EXISTS lets onUpgrade and
     * addEUAStatus run the same statements again without error.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // AUTOINCREMENT never reuses ids of deleted rows and starts at 1. The NOT NULL account
        // name makes an insert with a null name fail.
        String dbQuery = "CREATE TABLE IF NOT EXISTS "
                + TABLE_FIELDS + "(" + COLOUMN_ID + " INTEGER PRIMARY KEY"
                + " AUTOINCREMENT, " + COLOUMN_NAME + " TEXT NOT NULL, "
                + COLOUMN_USERNAME + " TEXT, " + COLOUMN_PWD + " TEXT, "
                + COLOUMN_ADD_INFO + " TEXT" + ");";

        // The one-column tables have no key, so nothing prevents several rows; readers pick one
        // row from the result.
        String dbCode = "CREATE TABLE IF NOT EXISTS "
                + TABLE_PASS_CODE + " ("
                + COLOUMN_PASS_CODE + " TEXT);";

        String dbBUCode = "CREATE TABLE IF NOT EXISTS "
                + TABLE_BU_PASS_CODE + " ("
                + COLOUMN_BACKUP_PASS_CODE + " TEXT);";

        String dbLastBU = "CREATE TABLE IF NOT EXISTS "
                + TABLE_LAST_BU + " ("
                + COLOUMN_LAST_BACKUP + " TEXT);";

        String dbEUA = "CREATE TABLE IF NOT EXISTS "
                + TABLE_END_USER_AGREEMENT + " ("
                + COLOUMN_EUA_STATUS + " TEXT);";

        db.execSQL(dbQuery);
        db.execSQL(dbCode);
        db.execSQL(dbBUCode);
        db.execSQL(dbLastBU);
        db.execSQL(dbEUA);
    }

    /**
     * Only the entries table is dropped, so account entries are lost while the pass code, backup,
     * last-backup and agreement rows are kept; onCreate then recreates the dropped table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FIELDS);
        onCreate(db);
    }

    /**
     * Creates every table if it is missing before inserting, so it also succeeds on a database
     * file that lacks them. Returns 1 when insert gives a row id and 0 when it gives -1. Each call
     * appends another row, and readEUAStatus sees only the first.
     */
    public int addEUAStatus(String newStatus) {

        SQLiteDatabase mEUAdb = getWritableDatabase();
        String dbEUA = "CREATE TABLE IF NOT EXISTS "
                + TABLE_END_USER_AGREEMENT + " ("
                + COLOUMN_EUA_STATUS + " TEXT);";

        String dbQuery = "CREATE TABLE IF NOT EXISTS "
                + TABLE_FIELDS + "(" + COLOUMN_ID + " INTEGER PRIMARY KEY"
                + " AUTOINCREMENT, " + COLOUMN_NAME + " TEXT NOT NULL, "
                + COLOUMN_USERNAME + " TEXT, " + COLOUMN_PWD + " TEXT, "
                + COLOUMN_ADD_INFO + " TEXT" + ");";

        String dbCode = "CREATE TABLE IF NOT EXISTS "
                + TABLE_PASS_CODE + " ("
                + COLOUMN_PASS_CODE + " TEXT);";

        String dbBUCode = "CREATE TABLE IF NOT EXISTS "
                + TABLE_BU_PASS_CODE + " ("
                + COLOUMN_BACKUP_PASS_CODE + " TEXT);";

        String dbLastBU = "CREATE TABLE IF NOT EXISTS "
                + TABLE_LAST_BU + " ("
                + COLOUMN_LAST_BACKUP + " TEXT);";

        mEUAdb.execSQL(dbEUA);
        mEUAdb.execSQL(dbQuery);
        mEUAdb.execSQL(dbCode);
        mEUAdb.execSQL(dbBUCode);
        mEUAdb.execSQL(dbLastBU);

        ContentValues condata = new ContentValues();

        condata.put(COLOUMN_EUA_STATUS, newStatus);

        int ret;

        if (mEUAdb.insert(TABLE_END_USER_AGREEMENT, null, condata) != -1) {
            ret = 1;
        } else {
            ret = 0;
        }

        mEUAdb.close();
        return ret;
    }

    /**
     * Returns the status from the first row, or null when the table is empty. A query error such
     * as a missing table is caught and also yields null.
     */
    public String readEUAStatus() {

        String priStatus = null;
        String readAllQuery = "SELECT * FROM " + TABLE_END_USER_AGREEMENT;
        SQLiteDatabase mEUAdb = getWritableDatabase();

        try {
            Cursor cursor = mEUAdb.rawQuery(readAllQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    priStatus = cursor.getString(0);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            System.out.println("NO Table******");
        }
        mEUAdb.close();
        return priStatus;
    }

    /**
     * Same pattern for the pass code table: it returns the first stored code, or null when there
     * is none or the query fails.
     */
    public String readCode() {

        String priCode = null;
        String readAllQuery = "SELECT * FROM " + TABLE_PASS_CODE;
        SQLiteDatabase passCode = getWritableDatabase();

        try {
            Cursor cursor = passCode.rawQuery(readAllQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    priCode = cursor.getString(0);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            System.out.println("NO Table******");
        }
        passCode.close();
        return priCode;
    }

    /**
     * Returns the first backup pass code, or null. It queries through a handle it opens and closes
     * itself.
     */
    public String readBUCode(SQLiteDatabase passCode) {

        String priCode = null;
        String readAllQuery = "SELECT * FROM " + TABLE_BU_PASS_CODE;
        SQLiteDatabase backCode = getWritableDatabase();

        try {
            Cursor cursor = backCode.rawQuery(readAllQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    priCode = cursor.getString(0);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            System.out.println("NO Table******");
        }
        backCode.close();
        return priCode;
    }

    /**
     * Reads the main pass code table (FP_PASSCODE_TABLE), not the backup table, so it returns the
     * same value as readCode.
     */
    public String readBUPasscode(SQLiteDatabase passCode) {

        String priCode = null;
        String readAllQuery = "SELECT * FROM " + TABLE_PASS_CODE;
        SQLiteDatabase backCode = getWritableDatabase();

        try {
            Cursor cursor = backCode.rawQuery(readAllQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    priCode = cursor.getString(0);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            System.out.println("NO Table******");
        }
        backCode.close();
        return priCode;
    }

    /**
     * Unlike the other readers it moves to the last row of the result. After several addLastBU
     * calls without deleteLastBU, it returns the last row the query produced rather than the
     * first.
     */
    public String readLastBU() {

        String lastBU = null;
        String readAllQuery = "SELECT * FROM " + TABLE_LAST_BU;
        SQLiteDatabase date = getWritableDatabase();

        try {
            Cursor cursor = date.rawQuery(readAllQuery, null);
            if (cursor != null) {
                if (cursor.moveToLast()) {
                    lastBU = cursor.getString(0);
                }
            }
            cursor.close();
        } catch (SQLException e) {
            System.out.println("NO Table******");
        }
        date.close();
        return lastBU;
    }

    /**
     * Appends getNewCode as a new row and does not replace an existing code, so readCode keeps
     * returning the first row. Use updateCode to change a stored code. Returns 1 or 0.
     */
    public int addCode(DataFields datafields) {

        SQLiteDatabase newCode = getWritableDatabase();
        ContentValues condata = new ContentValues();
        int ret;
        condata.put(COLOUMN_PASS_CODE, datafields.getNewCode());

        if (newCode.insert(TABLE_PASS_CODE, null, condata) != -1) {
            ret = 1;
        } else {
            ret = 0;
        }
        newCode.close();
        return ret;
    }

    /**
     * Appends one backup code row and returns 1 or 0. Call deleteBUCode first if only one backup
     * code should be present.
     */
    public int addBUCode(String datafields) {

        SQLiteDatabase newCode = getWritableDatabase();
        ContentValues condata = new ContentValues();
        int ret;
        condata.put(COLOUMN_BACKUP_PASS_CODE, datafields);

        if (newCode.insert(TABLE_BU_PASS_CODE, null, condata) != -1) {
            ret = 1;
        } else {
            ret = 0;
        }
        newCode.close();
        return ret;
    }

    /**
     * Appends one last-backup value and returns 1 or 0. readLastBU returns the last row of its
     * result.
     */
    public int addLastBU(String datafields) {

        SQLiteDatabase newCode = getWritableDatabase();
        ContentValues condata = new ContentValues();
        int ret;
        condata.put(COLOUMN_LAST_BACKUP, datafields);

        if (newCode.insert(TABLE_LAST_BU, null, condata) != -1) {
            ret = 1;
        } else {
            ret = 0;
        }
        newCode.close();
        return ret;
    }

    /**
     * Returns the row id assigned by SQLite, cast to int, or -1 when the insert fails, for example
     * with a null account name. Any id already set on accFields is not written.
     */
    public int addField(DataFields accFields) {

        SQLiteDatabase newFieldDb = getWritableDatabase();
        ContentValues condata = new ContentValues();
        int ret;

        condata.put(COLOUMN_NAME, accFields.getName());
        condata.put(COLOUMN_USERNAME, accFields.getUsername());
        condata.put(COLOUMN_PWD, accFields.getPwd());
        condata.put(COLOUMN_ADD_INFO, accFields.getAddInfo());
        ret = (int) newFieldDb.insert(TABLE_FIELDS, null, condata);
        newFieldDb.close();
        return ret;
    }

    /**
     * Returns the id itself when a row with that id exists and 0 otherwise. For example,
     * checkField(7) gives 7 if entry 7 is stored, else 0. Because ids start at 1, a nonzero result
     * means the row is present.
     */
    public int checkField(int id) {

        int check = 0;
        String readAllQuery = "SELECT * FROM " + TABLE_FIELDS + " WHERE "
                + COLOUMN_ID + " = " + id;
        SQLiteDatabase checkFieldDb = getReadableDatabase();
        try {
            Cursor cursor = checkFieldDb.rawQuery(readAllQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    check = Integer.parseInt(cursor.getString(0));
                }
            } else {
                check = 0;
            }
            cursor.close();
        } catch (SQLException e) {
            System.out.println("NO Table******");
        }
        checkFieldDb.close();
        return check;
    }

    /**
     * Binds the id as a query argument. The getCount check returns null when no row matches,
     * instead of reading from an empty cursor.
     */
    public DataFields getField(int id) {

        SQLiteDatabase readOneContactDb = getReadableDatabase();
        Cursor cursor = readOneContactDb.query(TABLE_FIELDS, new String[]{
                        COLOUMN_ID, COLOUMN_NAME, COLOUMN_USERNAME, COLOUMN_PWD,
                        COLOUMN_ADD_INFO}, COLOUMN_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        // With no row for the id, null is returned.
        DataFields datafields = cursor.getCount() == 0 ? null : new DataFields(Integer.parseInt(cursor
                .getString(0)), cursor.getString(1), cursor.getString(2),
                cursor.getString(3), cursor.getString(4));
        cursor.close();
        readOneContactDb.close();
        return datafields;
    }

    /**
     * Orders entries by account name ignoring case, so "apple", "Bank" and "cloud" come out in
     * that order. Returns an empty list, not null, when there are no entries.
     */
    public List<DataFields> getAllFields() {

        List<DataFields> contacts = new ArrayList<DataFields>();

        String readAllQuery = "SELECT * FROM " + TABLE_FIELDS + " ORDER BY "
                + COLOUMN_NAME + " COLLATE NOCASE";

        SQLiteDatabase readAllDb = getReadableDatabase();
        Cursor cursor = readAllDb.rawQuery(readAllQuery, null);

        if (cursor.moveToFirst()) {
            do {
                DataFields acc = new DataFields();
                acc.setId(Integer.parseInt(cursor.getString(0)));
                acc.setName(cursor.getString(1));
                acc.setUsername(cursor.getString(2));
                acc.setPwd(cursor.getString(3));
                acc.setAddInfo(cursor.getString(4));
                contacts.add(acc);
            } while (cursor.moveToNext());

        }
        cursor.close();
        readAllDb.close();
        return contacts;
    }

    /**
     * Produces the same list as getAllFields, using a readable handle it opens and closes itself.
     */
    public List<DataFields> getAllBUFields(SQLiteDatabase readAllDb) {

        List<DataFields> contacts = new ArrayList<DataFields>();

        String readAllQuery = "SELECT * FROM " + TABLE_FIELDS + " ORDER BY "
                + COLOUMN_NAME + " COLLATE NOCASE";

        SQLiteDatabase backupdb = getReadableDatabase();
        Cursor cursor = backupdb.rawQuery(readAllQuery, null);

        if (cursor.moveToFirst()) {
            do {
                DataFields acc = new DataFields();
                acc.setId(Integer.parseInt(cursor.getString(0)));
                acc.setName(cursor.getString(1));
                acc.setUsername(cursor.getString(2));
                acc.setPwd(cursor.getString(3));
                acc.setAddInfo(cursor.getString(4));
                contacts.add(acc);
            } while (cursor.moveToNext());

        }
        cursor.close();
        backupdb.close();
        return contacts;
    }

    /**
     * Matches the account name exactly with the default case-sensitive comparison. String.valueOf
     * turns a null name into the text "null", so a null argument matches only an account literally
     * named "null".
     */
    public List<DataFields> getSimilarFields(String name) {

        List<DataFields> contacts = new ArrayList<DataFields>();
        SQLiteDatabase readAllDb = getReadableDatabase();
        Cursor cursor = readAllDb.query(TABLE_FIELDS, new String[]{COLOUMN_ID,
                        COLOUMN_NAME, COLOUMN_USERNAME, COLOUMN_PWD,
                        COLOUMN_ADD_INFO}, COLOUMN_NAME + "=?",
                new String[]{String.valueOf(name)}, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                DataFields acc = new DataFields();
                acc.setId(Integer.parseInt(cursor.getString(0)));
                acc.setName(cursor.getString(1));
                acc.setUsername(cursor.getString(2));
                acc.setPwd(cursor.getString(3));
                acc.setAddInfo(cursor.getString(4));
                contacts.add(acc);
            } while (cursor.moveToNext());
        }
        cursor.close();
        readAllDb.close();
        return contacts;
    }

    /**
     * Selects the row by getId and overwrites all four data columns, including with nulls. Returns
     * the number of rows changed. The result is 0 when the id is absent, for example id 0 from a
     * DataFields built without an id.
     */
    public int updateData(DataFields accFields) {

        SQLiteDatabase updateContactDb = getWritableDatabase();
        ContentValues updateValues = new ContentValues();
        updateValues.put(COLOUMN_NAME, accFields.getName());
        updateValues.put(COLOUMN_USERNAME, accFields.getUsername());
        updateValues.put(COLOUMN_PWD, accFields.getPwd());
        updateValues.put(COLOUMN_ADD_INFO, accFields.getAddInfo());
        int ret = updateContactDb.update(TABLE_FIELDS, updateValues,
                COLOUMN_ID + "=?",
                new String[]{String.valueOf(accFields.getId())});
        updateContactDb.close();
        return ret;
    }

    /**
     * Replaces every pass code row equal to getOldCode with getNewCode and returns how many
     * changed. A wrong old code changes nothing and returns 0.
     */
    public int updateCode(DataFields accFields) {

        SQLiteDatabase updateCode = getWritableDatabase();
        ContentValues updateValues = new ContentValues();
        updateValues.put(COLOUMN_PASS_CODE, accFields.getNewCode());
        int ret = updateCode.update(TABLE_PASS_CODE, updateValues,
                COLOUMN_PASS_CODE + "=?",
                new String[]{accFields.getOldCode()});
        updateCode.close();
        return ret;
    }

    /**
     * Deletes by id only and returns the number of rows removed, 0 or 1.
     */
    public int deleteField(DataFields accFields) {

        SQLiteDatabase deleteContactDb = getWritableDatabase();
        int ret = deleteContactDb.delete(TABLE_FIELDS, COLOUMN_ID + "=?",
                new String[]{String.valueOf(accFields.getId())});
        deleteContactDb.close();
        return ret;
    }

    /**
     * A null where clause removes every backup code row. Returns the count removed.
     */
    public int deleteBUCode() {

        SQLiteDatabase deleteBUCode = getWritableDatabase();
        int ret = deleteBUCode.delete(TABLE_BU_PASS_CODE, null, null);
        deleteBUCode.close();
        return ret;
    }

    /**
     * Clears every last-backup row so the next addLastBU leaves a single value.
     */
    public int deleteLastBU() {

        SQLiteDatabase deleteBUCode = getWritableDatabase();
        int ret = deleteBUCode.delete(TABLE_LAST_BU, null, null);
        deleteBUCode.close();
        return ret;
    }

    /**
     * Deletes every entry whose account name exactly equals accName and returns the count removed.
     */
    public int deleteAll(String accName) {

        SQLiteDatabase deleteContactDb = getWritableDatabase();
        return deleteContactDb.delete(TABLE_FIELDS, COLOUMN_NAME + "=?",
                new String[]{accName});

    }

    /**
     * Empties the entries table only; the code and settings tables stay. The AUTOINCREMENT counter
     * is not reset, so new ids continue after the old ones.
     */
    public int deleteAllAccounts() {
        return getWritableDatabase().delete(TABLE_FIELDS, null, null);
    }
}
