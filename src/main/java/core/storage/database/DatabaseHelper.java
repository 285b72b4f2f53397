package core.storage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database "baoyi.db": the custom labels (table baoyi_labels, written by the label
 * manager, backed up and restored by CloneProvider) and the settings table that BaoyiProvider
 * serves (name and value, like shared_settings).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String LABELS_TABLE = "baoyi_labels";
    public static final String SETTINGS_TABLE = "settings";

    /** Label columns. A view of a package has at most one label per locale. */
    public static final String ID = "_id";
    public static final String PACKAGE_NAME = "package_name";
    public static final String VIEW_NAME = "view_name";
    public static final String TEXT = "text";
    public static final String LOCALE = "locale";
    public static final String PACKAGE_VERSION = "package_version";
    public static final String TIMESTAMP = "timestamp";

    public DatabaseHelper(Context context) {
        super(context, "baoyi.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + LABELS_TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PACKAGE_NAME + " TEXT NOT NULL, " + VIEW_NAME + " TEXT NOT NULL, " + TEXT + " TEXT NOT NULL, "
                + LOCALE + " TEXT NOT NULL, " + PACKAGE_VERSION + " INTEGER NOT NULL DEFAULT 0, "
                + TIMESTAMP + " INTEGER NOT NULL DEFAULT 0, UNIQUE (" + PACKAGE_NAME + ", " + VIEW_NAME + ", "
                + LOCALE + "))");
        db.execSQL("CREATE TABLE " + SETTINGS_TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT NOT NULL UNIQUE, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
