package com.nordavan.camera.ui.permissions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.nordavan.camera.R;

/**
 * Requests the permissions named in its intent and finishes with result 0 when all are granted, or
 * 1 otherwise (quit, back or a missing extra).
 */
public class PermissionsActivity extends AppCompatActivity {

	private static final String EXTRA_PERMISSIONS =
			"com.nordavan.camera.permissions.EXTRA_PERMISSIONS";
	private static final int REQUEST_CODE_PERMISSIONS = 0;

	private PermissionChecker permissionChecker;
	private boolean checkOnResume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any way out but finishWithSuccess reports 1, since the default cancelled result is also 0.
		setResult(1);
		// Without the extra there is nothing to request, so it reports an error and finishes.
		if (getIntent() == null || !getIntent().hasExtra(EXTRA_PERMISSIONS)) {
			Toast.makeText(this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT).show();
			finish();
		}

		permissionChecker = new PermissionChecker(this);
		// True so the first onResume checks and, if needed, requests.
		checkOnResume = true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		// An empty grantResults, as an interrupted request delivers, counts as not granted here.
		if (requestCode == REQUEST_CODE_PERMISSIONS && allGranted(grantResults)) {
			checkOnResume = true;
			finishWithSuccess();
		} else {
			// The system dialog resumes this activity after this callback. False makes that resume
			// skip its check, so the rationale dialog is not followed by another request.
			checkOnResume = false;
			showPermissionRationale();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (checkOnResume) {
			String[] permissions = getRequestedPermissions();
			if (permissionChecker.anyDenied(permissions)) {
				requestRuntimePermissions(permissions);
			} else {
				finishWithSuccess();
			}
		} else {
			// Resets the flag so a later resume, such as coming back from app settings, checks
			// again.
			checkOnResume = true;
		}
	}

	private String[] getRequestedPermissions() {
		return getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
	}

	private void finishWithSuccess() {
		// Result 0 marks the granted case; every other way out reports 1, set in onCreate.
		setResult(0);
		finish();
	}

	private void showPermissionRationale() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.help);
		builder.setMessage(R.string.string_help_text);
		builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(1);
				finish();
			}
		});
		builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openAppSettings();
			}
		});
		builder.show();
	}

	private void openAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// A package: URI opens this app's own details page in system settings.
		Uri uri = Uri.parse("package:" + getPackageName());
		intent.setData(uri);
		startActivity(intent);
	}

	private void requestRuntimePermissions(String... permissions) {
		ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSIONS);
	}

	/**
	 * Returns false for an empty array, which the system delivers when the request is interrupted.
	 */
	private boolean allGranted(@NonNull int[] grantResults) {
		for (int result : grantResults) {
			if (result == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}

		return grantResults.length > 0;
	}

	/**
	 * The caller receives requestCode with result 0 for granted or 1 otherwise.
	 */
	public static void launchForResult(Activity activity, int requestCode, String... permissions) {
		Intent intent = new Intent(activity, PermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);

		ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
	}
}
