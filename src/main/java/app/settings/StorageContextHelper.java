/*
 * Returns a device protected storage context for the given one; it falls back to the argument
 * itself when that is null or when no protected context is created.
 */
package app.settings;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class StorageContextHelper
{
  public static Context getDeviceStorageContext(Context context)
  {
    if (context != null)
    {
      Context protectedContext = ContextCompat.createDeviceProtectedStorageContext(context);
      if (protectedContext != null)
        return protectedContext;
    }
    return context;
  }
}
