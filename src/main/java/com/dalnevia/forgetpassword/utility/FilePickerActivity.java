/*
 * Lists the folders and .db files of one folder in sorted order and lets the user step down into
 * folders. Picking a file finishes the screen with RESULT_OK and an Intent that carries the file's
 * absolute path under "file_path", plus the mRB extra copied from the starting Intent when it has
 * one. The inApp flag ties the lifecycle methods together: onResume clears it, and a file pick or
 * Back sets it before finish. When onPause finds it still false, it records this screen in
 * SavedState and opens LoginActivity.
 */
package com.dalnevia.forgetpassword.utility;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnevia.forgetpassword.R;
import com.dalnevia.forgetpassword.login.LoginActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/* It is the file browser of the backups: it lists folders and .db files and returns the chosen path */

public class FilePickerActivity extends ListActivity {

	/**
	 * Key of an extra that is passed through unchanged from the starting Intent to the result, so
	 * the caller gets back the value it sent.
	 */
	public static final String mRB = "mRB";

	private File currentFolder;
	/**
	 * Stays false while the screen is in use; it is set true just before this screen finishes on
	 * its own, so the pause that follows is not taken as leaving the app.
	 */
	private boolean inApp = false;

	@SuppressLint("SdCardPath")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The empty view is added to the list's parent because setEmptyView only switches the
		// visibility of a view already in the layout; it shows when a folder has no subfolders and
		// no .db files.
		View emptyView = getLayoutInflater().inflate(R.layout.file_picker_empty_view, null);
		((ViewGroup) getListView().getParent()).addView(emptyView);
		getListView().setEmptyView(emptyView);

		// Starts where the export writes its backups, or at the card's root while that folder does not exist
		currentFolder = new File("/sdcard/ForgetPasswords");
		if (!currentFolder.isDirectory()) {
			currentFolder = new File("/sdcard");
		}
		showFolder(currentFolder);
	}

	private void showFolder(File folder) {
		currentFolder = folder;
		List<File> entries = new ArrayList<File>();
		// listFiles gives null when the path can't be listed, and the folder then just shows as
		// empty.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				// Folders are always kept so the user can go deeper; files are kept only when
				// their name ends in ".db", and the check is case-sensitive, so "x.DB" is left
				// out.
				if (file.isDirectory() || file.getName().endsWith(".db")) {
					entries.add(file);
				}
			}
		}
		// File's natural order compares whole path names, so folders are not grouped ahead of
		// files.
		Collections.sort(entries);
		setListAdapter(new FileListAdapter(this, entries));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = (File) l.getItemAtPosition(position);
		if (file.isDirectory()) {
			showFolder(file);
		} else {
			Intent result = new Intent();
			result.putExtra("file_path", file.getAbsolutePath());
			if (getIntent().hasExtra(mRB)) {
				result.putExtra(mRB, getIntent().getStringExtra(mRB));
			}
			setResult(RESULT_OK, result);
			// Marks this exit as part of the app so onPause does not open LoginActivity.
			inApp = true;
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the picker without calling setResult, so the caller receives
		// RESULT_CANCELED; Back does not move up a folder.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			inApp = true;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on every return to the screen, so a later pause again counts as leaving the app.
		inApp = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the app records this screen in SavedState, then opens LoginActivity
		if (!inApp) {
			SavedState.setState(this, "FilePickerActivity");
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			// Set so that a second pause before the next resume does not open LoginActivity again.
			inApp = true;
		}
	}

	private static class FileListAdapter extends ArrayAdapter<File> {

		FileListAdapter(Context context, List<File> files) {
			super(context, R.layout.file_picker_list_item, files);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, and only its icon and name are set again.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.file_picker_list_item, parent, false);
			}
			File file = getItem(position);
			((ImageView) convertView.findViewById(R.id.file_picker_image))
					.setImageResource(file.isDirectory() ? R.drawable.folder : R.drawable.file);
			((TextView) convertView.findViewById(R.id.file_picker_text)).setText(file.getName());
			return convertView;
		}
	}
}
