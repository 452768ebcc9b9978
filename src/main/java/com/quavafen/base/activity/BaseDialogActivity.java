/*
 * Base activity that creates one non-cancelable progress dialog on first use and never shows it
 * once the activity is destroyed.
 */
package com.quavafen.base.activity;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * 带进度对话框的基础 Activity
 */
public class BaseDialogActivity extends AppCompatActivity {

	/**
	 * onDestroy 之后为 true
	 */
	protected boolean destroyed = false;

	private ProgressDialog progressDialog;

	protected void showProgressDialog() {
		// Showing a dialog whose activity window is gone throws, so calls after onDestroy are
		// dropped.
		if (destroyed) {
			return;
		}

		if (null == progressDialog) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	protected void hideProgressDialog() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Set before dismissing, so a show request arriving during teardown is ignored, and the
		// dialog closes before its window goes away.
		destroyed = true;
		hideProgressDialog();
		super.onDestroy();
	}

}
