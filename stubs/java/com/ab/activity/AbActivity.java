// Stand-in for AndBase's com.ab.activity.AbActivity (AndBase is served by no public registry):
// an Activity with an inflater, a toast helper and a bottom dialog holding a given view, which the
// Activity's own removeDialog(int) closes (it goes through the managed-dialog path).
package com.ab.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

public abstract class AbActivity extends Activity {
	protected LayoutInflater mInflater;

	private int dialogId = -1;
	private View dialogView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** Shows view in a dialog at the bottom of the screen under id; removeDialog(id) closes it. */
	public void showDialog(int id, View view) {
		if (dialogId == id && dialogView != view) {
			removeDialog(id);
		}
		dialogId = id;
		dialogView = view;
		showDialog(id);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != dialogId || dialogView == null) {
			return super.onCreateDialog(id);
		}
		if (dialogView.getParent() instanceof ViewGroup) {
			((ViewGroup) dialogView.getParent()).removeView(dialogView);
		}
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogView);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
}
