/*
 * Runs the runtime-permission flow for a Fragment. hasPermissions finds the missing permissions
 * and then either asks the callback to show a rationale or requests them at once. Pending requests
 * wait in a static map, keyed by their joined permission names, until the host forwards the system
 * result to onRequestPermissionsResult. That method then reports a grant or a denial to the stored
 * callback. PermissionDialogBuilder builds a dialog that leads to the app's settings screen.
 */
package net.belvezo.eintranetgpstracker.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.belvezo.eintranetgpstracker.R;

public class RuntimePermissionManager {
  /**
   * With no members and SOURCE retention, the annotation only marks parameters in source and is
   * dropped at compile time.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface SystemPermission {
  }

  /**
   * Shared by every request; results carrying any other code are ignored.
   */
  public static int PERMISSION_REQUEST_CODE = 111;
  /**
   * Null until the first request that has missing permissions; its keys come from getKey.
   */
  public static Map<String, RequestData> mPermissionToCallback;

  public static boolean hasPermission(final Fragment fragment, final @SystemPermission String permission, @NonNull final OnPermissionResultCallback callback) {
    return hasPermissions(fragment, new String[]{permission}, callback);
  }

  /**
   * Only when every permission is already granted does this call onPermissionGranted synchronously
   * and return true. Otherwise it returns false, and the answer comes later through the callback.
   * Example: asking for fine and coarse location with only coarse granted requests just fine
   * location, stored under that single permission name.
   */
  public static boolean hasPermissions(final Fragment fragment, final @SystemPermission String[] permissions, @NonNull final OnPermissionResultCallback callback) {
    List<String> neededPermissions = new ArrayList<>();
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(fragment.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
        neededPermissions.add(permission);
      }
    }
    if (neededPermissions.size() == 0) {
      callback.onPermissionGranted();
      return true;
    }
    if (mPermissionToCallback == null) {
      mPermissionToCallback = new HashMap<>();
    }
    PermissionRequest request = new PermissionRequest(new RequestData(neededPermissions.toArray(new String[neededPermissions.size()]), fragment, callback, mPermissionToCallback));
    if (rationaleRequired(fragment, neededPermissions)) {
      // When any missing permission wants a rationale, the callback must later call proceed or
      // cancel on the request; nothing is stored in the map until proceed runs.
      callback.showRationale(request);
    } else {
      request.proceed();
    }
    return false;
  }

  private static boolean rationaleRequired(Fragment fragment, List<String> permissions) {
    for (String permission : permissions) {
      if (fragment.shouldShowRequestPermissionRationale(permission)) {
        return true;
      }
    }
    return false;
  }

  private static boolean rationaleRequired(Activity activity, List<String> permissions) {
    for (String permission : permissions) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Handles only results with PERMISSION_REQUEST_CODE whose permissions, joined in the same order,
   * match a pending key; others are ignored. The entry is removed first, so each request is
   * answered once.
   */
  public static void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
    if (mPermissionToCallback != null && requestCode == PERMISSION_REQUEST_CODE && mPermissionToCallback.containsKey(getKey(permissions))) {
      RequestData data = mPermissionToCallback.get(getKey(permissions));
      mPermissionToCallback.remove(getKey(permissions));
      for (int result : grantResults) {
        if (result != PackageManager.PERMISSION_GRANTED) {
          // A single denied result reports the whole request as denied. After a denial, the system
          // wanting no rationale for any of the permissions is taken to mean never ask again.
          data.callback.onPermissionDenied(!rationaleRequired(data.source, Arrays.asList(data.permissions)));
          return;
        }
      }
      data.callback.onPermissionGranted();
    }
  }

  /**
   * Joins names with no separator, so order matters: {"a","b"} gives "ab", not "ba". A second
   * pending request with the same names replaces the first entry.
   */
  private static String getKey(String[] permissions) {
    String key = "";
    for (String permission : permissions) {
      key += permission;
    }
    return key;
  }

  private static class RequestData {
    public String[] permissions;
    public Fragment source;
    public OnPermissionResultCallback callback;
    /**
     * Carries the map so PermissionRequest can add or remove its own entry without reaching the
     * static field.
     */
    public Map<String, RequestData> requestsMap;

    public RequestData(String[] permissions, Fragment source, OnPermissionResultCallback callback, Map<String, RequestData> requestsMap) {
      this.permissions = permissions;
      this.source = source;
      this.callback = callback;
      this.requestsMap = requestsMap;
    }
  }

  public static class PermissionRequest {

    public RequestData data;

    public PermissionRequest(RequestData data) {
      this.data = data;
    }

    public void proceed() {
      data.source.requestPermissions(data.permissions, PERMISSION_REQUEST_CODE);
      // Storing the entry is what lets onRequestPermissionsResult match the system result to this
      // callback.
      data.requestsMap.put(getKey(data.permissions), data);
    }

    public void cancel() {
      // Dropping the entry means a later result for these permissions is ignored, and no callback
      // method runs.
      data.requestsMap.remove(getKey(data.permissions));
    }
  }

  public interface OnPermissionResultCallback {
    void onPermissionGranted();

    void onPermissionDenied(boolean neverAskAgain);

    /**
     * Implementations must call proceed or cancel on req, or the request never reaches the system.
     */
    void showRationale(PermissionRequest req);
  }

  public static class PermissionDialogBuilder {
    public static Dialog build(final Context context, @StringRes int messageStringResId) {
      // OK opens this app's system settings page and Cancel only closes the dialog. NEW_TASK
      // allows starting from a context that is not an Activity, and NO_HISTORY keeps the settings
      // screen out of the back stack.
      return new AlertDialog.Builder(context).setTitle(context.getString(R.string.dialogWarningTitle)).setMessage(context.getString(messageStringResId)).setNegativeButton(context.getString(R.string.dialog_cancel), null).setPositiveButton(context.getString(R.string.dialogOK), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
          i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          i.setData(Uri.parse("package:" + context.getPackageName()));
          context.startActivity(i);
        }

      }).create();
    }
  }
}
