/*
 * Checks and requests three runtime permission groups (location with fine and coarse, phone state,
 * and external storage write) and builds the dialogs that explain them. A group counts as granted
 * only when each of its permissions passes checkSelfPermission. The group-to-permission map is
 * built once in the constructor and reused by every check. showPermissionDialog lists the granted
 * groups in an alert whose buttons go to PositiveClickListener and ExitOnClickListener and whose
 * dismissal goes through RecreateOnDismissListener with a shared bundle. requestMissingPermissions
 * asks the system for each ungranted permission with request code 1000, and handleDenied shows the
 * missing groups in a TVXDialogMsgPermission fragment.
 */
package com.ixletor.rogers.raptv.permissions;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.debug.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TVXPermission
{
  /**
   * Each constant keys one list of manifest permission names in the permission map.
   */
  public enum AndroidMPermission
  {
    LOCATION,
    PHONE,
    STORAGE
  }

  /**
   * Field initializers run before this body, so permissionGroups is null here; getPermissionMap
   * builds the map, and later calls return this stored instance.
   */
  public TVXPermission()
  {
    if (permissionGroups == null)
    {
      permissionGroups = this.getPermissionMap();
    }
  }

  Map<AndroidMPermission, List<String>> permissionGroups = null;

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  public final void showPermissionDialog(Activity activity)
  {
    // Made before the early return; the same bundle goes to both the positive listener and the
    // dismiss listener, which reads POSITIVE_FLAG from it.
    final Bundle bundle = new Bundle();
    if (activity == null || activity.isFinishing())
    {
      return;
    }

    // collect the permission groups that are granted
    final List<AndroidMPermission> grantedP = getGrantedGroups(activity);
    // make dialog
    Resources resources = activity.getResources();
    String title = resources.getString(R.string.tvx_request_runtime_permission_title);
    String positiveButtonTitle = resources.getString(R.string.tvx_request_runtime_permission_positive_brn_title);
    String negBtnTitle = resources.getString(R.string.tvx_request_runtime_permission_negative_brn_title);
    // The message names the groups already granted; with none granted, createMessageView returns
    // null.
    TextView dialogMsgView = createMessageView(activity, grantedP, resources);

    DialogInterface.OnClickListener posListener =
        new PositiveClickListener(this, bundle, activity);
    DialogInterface.OnClickListener negListener =
        new ExitOnClickListener(this, activity);

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    LinearLayout layout = createDialogLayout(activity);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // Null when no group is granted, so the dialog then shows only the title and the two buttons.
    if (dialogMsgView != null)
    {
      layout.addView(dialogMsgView, params);
    }

    builder.setTitle(title);
    builder.setView(layout);
    builder.setPositiveButton(positiveButtonTitle, posListener);
    builder.setNegativeButton(negBtnTitle, negListener);
    builder.setOnDismissListener(new RecreateOnDismissListener(this, bundle, activity));
    // Not cancelable, so the dialog closes through a button; on close the activity is recreated
    // unless POSITIVE_FLAG in the bundle is true.
    builder.setCancelable(false);
    builder.create().show();
  }

  public final void requestMissingPermissions(Activity activity)
  {
    if (activity == null || activity.isFinishing())
    {
      return;
    }
    // Nothing is requested when each group is already fully granted.
    Context context = activity.getApplicationContext();
    // Permissions are requested only when at least one of them is still missing.
    if (hasMissingPermissions(context))
    {
      // collect the permissions that are not granted yet
      final Map<AndroidMPermission, List<String>> permissionsMap = this.getPermissionMap();
      List<String> permissionsList = null;
      if (context != null && permissionsMap != null)
      {
        permissionsList = new ArrayList<>();
        for (Map.Entry<AndroidMPermission, List<String>> mMap : permissionsMap.entrySet())
        {
          // Looks the list up again by the entry's key; it is the same list the entry holds.
          List<String> permissionsInside = permissionsMap.get(mMap.getKey());
          if (permissionsInside != null)
          {
            for (String permissionString : permissionsInside)
            {
              // Permissions are added one by one, not by group. For example, with fine location
              // denied and coarse granted, only ACCESS_FINE_LOCATION is added from LOCATION.
              // HashMap iteration leaves the array order unspecified.
              if (!isPermissionGranted(context, permissionString))
              {
                permissionsList.add(permissionString);
              }
            }
          }
        }
      }
      // The activity's permission result is delivered tagged with request code 1000.
      activity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 1000);
    }
  }

  /**
   * Same as requestMissingPermissions.
   */
  public final void requestPermissions(Activity activity)
  {
    requestMissingPermissions(activity);
  }

  /**
   * True when any permission of any group is not granted.
   */
  public final boolean hasMissingPermissions(final Context context)
  {
    return !getMissingPermissions(context).isEmpty();
  }

  /**
   * Same as hasMissingPermissions.
   */
  public final boolean needsRuntimePermissions(final Context context)
  {
    return hasMissingPermissions(context);
  }

  /**
   * The groups with at least one permission not granted, in LOCATION, PHONE, STORAGE order.
   */
  public final List<AndroidMPermission> getMissingPermissions(final Context context)
  {
    // Each check reads the stored map. With a null context every check fails, so all three groups
    // are listed. With only storage denied, the result is [STORAGE].
    List<AndroidMPermission> missing = new ArrayList<>();
    if (!isLocationGranted(context, this.getPermissionMap()))
    {
      missing.add(AndroidMPermission.LOCATION);
    }
    if (!isPhoneGranted(context, this.getPermissionMap()))
    {
      missing.add(AndroidMPermission.PHONE);
    }
    if (!isStorageGranted(context, this.getPermissionMap()))
    {
      missing.add(AndroidMPermission.STORAGE);
    }
    return missing;
  }

  /**
   * Called when every permission asked for was denied: tells the user which groups are still
   * missing and offers to ask again or to leave.
   */
  public final void handleDenied(final FragmentActivity activity)
  {
    if (activity == null || activity.isFinishing())
    {
      return;
    }
    Resources resources = activity.getResources();
    // Lists the missing groups, where showPermissionDialog lists the granted ones. If none are
    // missing the view is null, and the content argument is then null.
    TextView message = createMessageView(activity, getMissingPermissions(activity), resources);
    Bundle arguments = new Bundle();
    arguments.putString("TVX_DIALOG_TITLE", resources.getString(R.string.tvx_request_runtime_permission_title));
    arguments.putString("TVX_DIALOG_CONTENT", message != null ? message.getText().toString() : null);
    arguments.putString("TVX_DIALOG_POSBTN_TITLE", resources.getString(R.string.tvx_request_runtime_permission_positive_brn_title));
    arguments.putString("TVX_DIALOG_NEGBTN_TITLE", resources.getString(R.string.tvx_request_runtime_permission_negative_brn_title));
    // The fragment reads these four keys in onCreateDialog.
    TVXDialogMsgPermission dialog = new TVXDialogMsgPermission();
    dialog.setArguments(arguments);
    // Not cancelable, so the user must press one of the buttons to close it.
    dialog.setCancelable(false);
    dialog.show(activity.getSupportFragmentManager(), "TVX_DIALOG");
  }

  public final List<AndroidMPermission> getGrantedGroups(final Context context)
  {
    // A null context gives null here, while a valid context with nothing granted gives an empty
    // list.
    List<AndroidMPermission> permissionGroups = null;
    if (context != null)
    {
      permissionGroups = new ArrayList<>();
      if (isLocationGranted(context, this.getPermissionMap()))
      {
        permissionGroups.add(AndroidMPermission.LOCATION);
      }
      if (isPhoneGranted(context, this.getPermissionMap()))
      {
        permissionGroups.add(AndroidMPermission.PHONE);
      }
      if (isStorageGranted(context, this.getPermissionMap()))
      {
        permissionGroups.add(AndroidMPermission.STORAGE);
      }
    }
    return permissionGroups;
  }

  public final boolean hasAnyGrantedPermission(final Context context)
  {
    // Stops at the first fully granted group; a null context gives false.
    return context != null && (
        isLocationGranted(context, this.getPermissionMap()) ||
            isPhoneGranted(context, this.getPermissionMap()) ||
            isStorageGranted(context, this.getPermissionMap())
    );
  }

  /**
   * creates the parent layout of the permission dialog
   * @param context
   * @return LinearLayout  the parent layout
   */
  public static LinearLayout createDialogLayout(Context context)
  {
    LinearLayout layout = new LinearLayout(context);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setLayoutParams(params);
    layout.setGravity(Gravity.CLIP_VERTICAL);
    // Padding values are raw pixels and are not scaled by screen density.
    layout.setPadding(10, 10, 10, 10);
    return layout;
  }

  /**
   * Same as createDialogLayout.
   */
  public static LinearLayout createLayout(Context context)
  {
    return createDialogLayout(context);
  }

  /**
   * creates the message view of the permission dialog
   * @param context
   * @param grantedP
   * @param resources
   * @return TextView
   */
  public static TextView createMessageView(Context context, List<AndroidMPermission> grantedP, Resources resources)
  {
    if (context == null)
    {
      return null;
    }

    String messageString = null;
    //construct message html string
    // short description to the list of permissions
    if (resources != null && grantedP != null && !grantedP.isEmpty())
    {
      StringBuilder builder = new StringBuilder();
      builder.append("<html><body>");
      builder.append(resources.getString(R.string.tvx_request_runtime_permission_msg_head_first));
      for (AndroidMPermission pgs : grantedP)
      {
        switch (pgs)
        {
          case LOCATION:
            builder.append(resources.getString(R.string.tvx_request_runtime_permission_location_info));
            break;
          case PHONE:
            builder.append(resources.getString(R.string.tvx_request_runtime_permission_phone_info));
            break;
          case STORAGE:
            builder.append(resources.getString(R.string.tvx_request_runtime_permission_storage_info));
            break;
          // Reached only by a constant that has no case above; it appends the constant's bare
          // name.
          default:
            builder.append(pgs.name());
        }
      }
      builder.append(resources.getString(R.string.tvx_request_runtime_permission_msg_tail_first));
      builder.append("</body></html>");
      messageString = builder.toString();
    }

    TextView dialogMsgView = null;
    // messageString stays null when resources is null or the list is null or empty, so no view is
    // created.
    if (messageString != null && !messageString.trim().isEmpty())
    {
      dialogMsgView = new TextView(context);
      dialogMsgView.setPadding(40, 40, 40, 40);
      dialogMsgView.setGravity(Gravity.LEFT);
      // Html.fromHtml turns the markup into styled spans that the TextView displays.
      dialogMsgView.setText(Html.fromHtml(messageString), TextView.BufferType.SPANNABLE);
    }

    return dialogMsgView;
  }

  //group specific checkers
  private static boolean isLocationGranted(Context context, final Map<AndroidMPermission, List<String>> pMap)
  {
    // A missing key gives null, which areAllGranted treats as not granted.
    List<String> permissions = pMap.get(AndroidMPermission.LOCATION);
    return areAllGranted(context, permissions);
  }
  private static boolean isPhoneGranted(Context context, final Map<AndroidMPermission, List<String>> pMap)
  {
    List<String> permissions = pMap.get(AndroidMPermission.PHONE);
    return areAllGranted(context, permissions);
  }
  private static boolean isStorageGranted(Context context, final Map<AndroidMPermission, List<String>> pMap)
  {
    List<String> permissions = pMap.get(AndroidMPermission.STORAGE);
    return areAllGranted(context, permissions);
  }
  private static boolean areAllGranted(Context context, List<String> permissions)
  {
    // Starts false, so a null context or list means not granted; an empty list leaves it true, so
    // a group with no permissions counts as granted.
    boolean retValue = false;
    if (context != null && permissions != null)
    {
      retValue = true;
      for (String p : permissions)
      {
        // Each result overwrites the last, and the loop stops at the first denial, so true remains
        // only if each permission passed.
        retValue = isPermissionGranted(context, p);
        if (!retValue)
        {
          // return on the first non-granted permission found
          break;
        }
      }
    }
    return retValue;
  }
  
  //#>-------------------------------------------------------------------------------------------//
  //#>                               MARSHMALLOW UTILITIES
  //

  @TargetApi(Build.VERSION_CODES.M)
  private static boolean isPermissionGranted(Context context, String permission)
  {
    // The result stays false if the check throws, so the permission is treated as not granted.
    boolean retValue = false;
    if (context != null)
    {
      try
      {
        // checkSelfPermission exists from API level 23, hence the TargetApi annotation.
        retValue = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED ?
          true : 
            false;
      } 
      catch (Exception e)
      {
        new StringBuilder("Error on checking the runtime permission:'").append(permission).append("'.");
        AppLogger.logError();
      }
    }
    return retValue;
  }

  private Map<AndroidMPermission, List<String>> getPermissionMap()
  {
    Map<AndroidMPermission, List<String>> permissionsMap = null;
    // Once the constructor has stored a map, this returns that same instance.
    if (this.permissionGroups != null)
    {
      permissionsMap = this.permissionGroups;
    }
    else
    {
      // Fixed map: LOCATION holds two permissions, and PHONE and STORAGE hold one each.
      permissionsMap = new HashMap<>();
      List<String> locationPermissions = new ArrayList<>();
      locationPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
      locationPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
      permissionsMap.put(AndroidMPermission.LOCATION, locationPermissions);

      List<String> phonePermissions = new ArrayList<>();
      phonePermissions.add(Manifest.permission.READ_PHONE_STATE);
      permissionsMap.put(AndroidMPermission.PHONE, phonePermissions);

      List<String> storagePermissions = new ArrayList<>();
      storagePermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      permissionsMap.put(AndroidMPermission.STORAGE, storagePermissions);
    }

    return permissionsMap;
  }
}
