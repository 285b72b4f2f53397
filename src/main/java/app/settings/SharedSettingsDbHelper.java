/*
 * Opens the SQLite database "screenreader_shared.db" in device protected storage, with a single
 * shared_settings table of text values keyed by a unique name.
 */
package app.settings;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SharedSettingsDbHelper extends SQLiteOpenHelper
{
  private final String createTableSql = "create table shared_settings(name TEXT PRIMARY KEY, value TEXT)";

  public SharedSettingsDbHelper(Context context)
  {
    // The database version is 1, and the helper is created lazily on first access.
    super(StorageContextHelper.getDeviceStorageContext(context), "screenreader_shared.db", null, 1);
  }

  public void onCreate(SQLiteDatabase database)
  {
    database.execSQL(this.createTableSql);
  }

  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
  {
  }
}
