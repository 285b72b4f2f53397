/*
 * Uses reflection to check whether the platform's AccessibilityService class declares a given
 * constant, so callers can test for a global action before relying on it.
 */
package app.screenreader;

import android.accessibilityservice.AccessibilityService;

public class FeatureDetector {

   @SuppressWarnings("rawtypes")
   private static boolean hasField(String className, String field) {
      // getDeclaredField throws instead of returning null when the field is absent, so any
      // failure, including an unknown class name, ends in false.
      try {
         Class thisClass = Class.forName(className);

         if (thisClass.getDeclaredField(field) != null) {
            return true;
         }
      } catch (Exception e) {
      }

      return false;
   }

   public static boolean hasGlobalServiceCenterAction() {
      return hasField(
          AccessibilityService.class.getCanonicalName(),
          "GLOBAL_ACTION_SERVICE_CENTER");
   }
}
