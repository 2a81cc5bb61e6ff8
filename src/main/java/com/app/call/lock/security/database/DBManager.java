/*
 * Keeps a SQLite store of locked apps and protected contact phone numbers, reached through a
 * single enum instance. The static init must run first: it builds the database directory path from
 * the package name, creates the shared helper and forces the schema to be created. Every instance
 * method then reads or writes through that helper, and with a null helper they would throw a
 * NullPointerException. Lookups scan the whole table in Java rather than filtering in SQL. The add
 * and remove methods call those lookups first, so a repeat app add is skipped and a delete runs
 * only after a match is found.
 */
package com.app.call.lock.security.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.call.lock.security.models.AppObject;
import com.app.call.lock.security.models.ContactObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The single enum constant is the object callers use to reach the database; the state it works on
 * is held in static fields.
 */
public enum DBManager {
    INSTANCE;

    public static final String APP_PKG_NAME = "APP_PKG_NAME";
    public static final String APP_NAME = "APP_NAME";
    public static final String APP_IS_CHOOSE = "APP_IS_CHOOSE";
    public static final String APP_ICON_URI = "APP_ICON_URI";

    private static final String CONTACT_PHONE = "CONTACT_PHONE";
    private static final String CONTACT_NAME = "CONTACT_NAME";
    private static final String CONTACT_URI = "CONTACT_URI";

    private static final String TABLE_APP = "TABLE_APP";
    private static final String TABLE_CONTACT = "TABLE_CONTACT";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on a database file created with a lower
     * version.
     */
    public static final int DB_VERSION = 1;
    /**
     * Set by init before the helper is built, because the helper's constructor and openDataBase
     * join it with DB_NAME into an absolute file path.
     */
    public static String DB_PATH = "";
    public static String DB_NAME = "AppCallSecurity.db";

    /**
     * Shared by every method; it stays null until init, and init builds it only once.
     */
    private static DatabaseHelper databaseHelper;

    /**
     * Inserts inside a transaction only when the package name is not already stored, so a repeat
     * add never reaches the APP_PKG_NAME primary key.
     */
    public void addAppLock(AppObject appObject) {
        if (!checkAppLocked(appObject.getPackageName())) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put(APP_PKG_NAME, appObject.getPackageName());
            contentValues.put(APP_NAME, appObject.getAppName());
            contentValues.put(APP_IS_CHOOSE, appObject.isChoose());
            contentValues.put(APP_ICON_URI, appObject.getAppIcon());
            db.insert(TABLE_APP, null, contentValues);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * The delete matches the package name exactly, the same comparison checkAppLocked uses, so the
     * guard only skips deletes that would remove nothing.
     */
    public void removeAppLock(AppObject appObject) {
        if (checkAppLocked(appObject.getPackageName())) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.delete(TABLE_APP, APP_PKG_NAME + "=?"
                    , new String[]{appObject.getPackageName()});
        }
    }

    /**
     * Reads every row and compares column 0, which onCreate defines as APP_PKG_NAME; an empty
     * table gives false. Example: with rows "a" and "b" and pkgName "b", the loop visits both rows
     * and returns true, since it never stops early.
     */
    public boolean checkAppLocked(String pkgName) {
        boolean isPresent = false;
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_APP;
        Cursor cursor = db.rawQuery(query, null);
        // The guard is needed because the do-while reads the first row before moveToNext is ever
        // tested, and that read would fail on an empty cursor.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String pkg = cursor.getString(0);
                if (pkg.equals(pkgName)) {
                    isPresent = true;
                }
            } while (cursor.moveToNext());
        } else
            isPresent = false;
        cursor.close();
        return isPresent;
    }

    /**
     * Builds one AppObject per row by passing the cursor, positioned on that row, to the AppObject
     * constructor; an empty table yields an empty list, not null.
     */
    public ArrayList<AppObject> getAllApp() {
        ArrayList<AppObject> arrayList = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_APP;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                AppObject appObject = new AppObject(cursor);
                arrayList.add(appObject);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Returns column 1 (APP_NAME) of the row whose package equals pkgName, or the empty string
     * when no row matches.
     */
    public String getAppNameFromPkgName(String pkgName) {
        String name = "";
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_APP;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String pkg = cursor.getString(0);
                if (pkg.equals(pkgName))
                    name = cursor.getString(1);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return name;
    }

    /**
     * No existence check runs here; a phone that is already stored conflicts with the
     * CONTACT_PHONE primary key, and insert then returns -1 instead of throwing, so the existing
     * row is kept.
     */
    public void addContact(ContactObject contactObject) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONTACT_PHONE, contactObject.getContactPhone());
        contentValues.put(CONTACT_NAME, contactObject.getContactName());
        contentValues.put(CONTACT_URI, contactObject.getAvtUri());
        db.insert(TABLE_CONTACT, null, contentValues);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Compares numbers with all spaces removed from both sides, so "090 123 4567" and "0901234567"
     * count as the same; column 0 is CONTACT_PHONE.
     */
    public boolean checkContactProtected(String phone) {
        boolean isPresent = false;
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_CONTACT;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String storedPhone = cursor.getString(0);
                if (storedPhone.replace(" ", "").equals(phone.replace(" ", "")))
                    isPresent = true;
            } while (cursor.moveToNext());
        } else
            isPresent = false;
        cursor.close();
        return isPresent;
    }

    public ArrayList<ContactObject> getAllContactProtected() {
        ArrayList<ContactObject> arrayList = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_CONTACT;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                ContactObject contactObject = new ContactObject(cursor);
                arrayList.add(contactObject);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayList;
    }

    /**
     * The guard compares with spaces removed, while the delete's where clause compares the stored
     * text exactly as given.
     */
    public void removeNumber(ContactObject contactObject) {
        if (checkContactProtected(contactObject.getContactPhone())) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            db.delete(TABLE_CONTACT, CONTACT_PHONE + "=?",
                    new String[]{contactObject.getContactPhone()});
        }
    }

    /**
     * Later calls see a non-null helper and return at once. The directory is created first because
     * the helper opens an absolute path inside it. IO and SQL errors are only printed, so the
     * helper stays assigned even if opening failed.
     */
    public static void init(Context context) {
        if (databaseHelper == null) {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
            File file = new File(DB_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            databaseHelper = new DatabaseHelper(context);
            try {
                databaseHelper.createDataBase();
                databaseHelper.openDataBase();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SQLException s) {
                s.printStackTrace();
            }
        }
    }

    /**
     * Its name argument is an absolute path, so the database file is DB_PATH plus DB_NAME rather
     * than a name under the default folder.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * A separate read-write handle opened by openDataBase and closed together with the
         * helper's own connection in close.
         */
        private SQLiteDatabase sqLiteDatabase;

        public DatabaseHelper(Context context) {
            super(context, DB_PATH + DB_NAME, null, DB_VERSION);
        }

        /**
         * getReadableDatabase makes SQLiteOpenHelper create the file and run onCreate or onUpgrade
         * when needed; the result is discarded.
         */
        public void createDataBase() throws IOException {
            this.getReadableDatabase();
        }

        /**
         * close releases the helper's connection and any earlier handle first. DBManager's methods
         * use getReadableDatabase and getWritableDatabase, which open the helper's connection
         * again on demand.
         */
        public void openDataBase() throws SQLException {
            //Open the database
            close();
            sqLiteDatabase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
                    SQLiteDatabase.OPEN_READWRITE);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            try {
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_APP + "("
                        + APP_PKG_NAME + " TEXT PRIMARY KEY, "
                        + APP_NAME + " TEXT, "
                        + APP_IS_CHOOSE + " TEXT, "
                        + APP_ICON_URI + " TEXT)");
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CONTACT + "("
                        + CONTACT_PHONE + " TEXT PRIMARY KEY, "
                        + CONTACT_NAME + " TEXT, "
                        + CONTACT_URI + " TEXT)");
            } catch (SQLException s) {
                s.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_APP);
            onCreate(sqLiteDatabase);
        }

        @Override
        public synchronized void close() {
            if (sqLiteDatabase != null)
                sqLiteDatabase.close();
            super.close();
        }
    }

}
