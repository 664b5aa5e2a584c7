/*
 * File helpers for the editing history: saving bitmaps, copying and deleting files, clearing temp
 * folders, and loading the original or preview image of a history entry. Entry paths come from the
 * ActionInfo entries held by ActionService's shared instance. Pictures are read and written
 * through JBImage, using JBPictureInfo wrappers around a path and an orientation. Content URIs are
 * turned into file paths through the content resolver. setSharedInstance must run before
 * sharedInstance is used, because sharedInstance returns a stored field that is null until then.
 */
package com.privodex.rookie.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.engine.JBPictureInfo;
import com.privodex.lib.others.JBFeature;
import com.privodex.rookie.service.util.ActionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class StoreService {

    private static final String TAG = "StoreService";

	// region Shared Instance
	
	private static StoreService sharedInstance;
	public static void setSharedInstance() { sharedInstance = new StoreService(); }
	public static StoreService sharedInstance() { return sharedInstance; }
	
	// endregion
	
	// region Load Image funtions
	
	public void saveTempImage(String path, JBBitmapInfo bitmapInfo) {
		// Thin public wrapper over saveImage that adds no processing of its own.
		saveImage(path, bitmapInfo);
	}

	private void saveImage(String fullPath, JBBitmapInfo bitmapInfo) {

		// The history folder under the temp path is created first, even though the bitmap is
		// written to fullPath, which the caller chooses.
		File jb_file = new File(JBFeature.getTempPath() + "/history");

		if(!jb_file.exists()) {
			jb_file.mkdirs();
		}

		// Orientation 0 means the bitmap is saved as given, without rotation.
		JBPictureInfo jb_pictureInfo = new JBPictureInfo(fullPath, 0);
		JBImage.saveBitmap(jb_pictureInfo, bitmapInfo);

	}

	public void copyFile(String fromPath, String toPath) {

		try {

			Log.e("StoreService", "copyFile from : " + fromPath + " / to : " + toPath);

			// Opening a FileOutputStream on the source itself would truncate it before it is read,
			// so an identical path returns without copying.
			if(fromPath.equals(toPath)) {
				Log.e("StoreService", "Same Path");
				return;
			}

			File src =  new File(fromPath);
			File des =  new File(toPath);

			// A missing source is a silent no-op, and the destination is neither created nor
			// touched.
			if (src.exists() == false) {
				return;
			} else {
				FileChannel source =  new FileInputStream(src).getChannel();
				FileChannel destination =  new FileOutputStream(des).getChannel();

				if (destination != null && source != null) {
					// The output stream has already truncated any earlier destination contents,
					// and transferFrom writes from position 0, so the result matches the source
					// byte for byte.
					destination.transferFrom(source, 0, source.size());
				}

				if (source != null) {
					source.close();
				}
				if (destination != null) {
					destination.close();
				}
			}
		} catch (IOException e) {
			// I/O errors are printed and swallowed, so the method returns normally either way.
			e.printStackTrace();
		} finally {
			Log.e("StoreService", "copyFile end");
		}
	}

	/**
	 * position indexes ActionService's action list, and the full-size original is decoded with
	 * orientation 0.
	 */
	public JBBitmapInfo loadOriginalJBBitmapInfoPositionAt(int position) {
		ActionService service = ActionService.sharedInstance();
		ActionInfo actionInfo = service.getActionAt(position);

		String filePath = actionInfo.getOriginalPath();

		JBPictureInfo pictureInfo = new JBPictureInfo(filePath, 0);
		return JBImage.createBitmapInfo(pictureInfo);
	}


	// for preview data
	public JBBitmapInfo loadPreviewJBBitmapInfoPositionAt(int position) {
		ActionService service = ActionService.sharedInstance();
		ActionInfo actionInfo = service.getActionAt(position);

		String filePath = actionInfo.getPreviewPath();

		JBPictureInfo pictureInfo = new JBPictureInfo(filePath, 0);
		return JBImage.createBitmapInfo(pictureInfo);
	}

	/**
	 * Works like the position-based preview load, but for the entry that ActionService marks as
	 * selected.
	 */
	public JBBitmapInfo loadSelectedPreviewJBBitmapInfo() {
		ActionService service = ActionService.sharedInstance();
		ActionInfo actionInfo = service.getSelectedActionInfo();

		String filePath = actionInfo.getPreviewPath();

		JBPictureInfo pictureInfo = new JBPictureInfo(filePath, 0);
		return JBImage.createBitmapInfo(pictureInfo);
	}

	public Uri convertContentToFileUri(Context context, Uri contentUri) throws Exception {

		Uri uri = null;
		Cursor cursor = null;

		try {
			// The first row's "_data" column holds the file path. Exceptions from the query or the
			// column read reach the caller, and the finally block closes the cursor in either
			// case.
			cursor = context.getContentResolver().query(contentUri, null, null, null, null);
			cursor.moveToNext();
			String path = cursor.getString(cursor.getColumnIndex("_data"));

			uri = Uri.fromFile(new File(path));

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return uri;

	}

	public JBPictureInfo getPictureInfo(Context context, Uri uri){

		int jb_orientation = 0;
		JBPictureInfo pictureInfo = null;

		if(uri.toString().startsWith("file://")){
			pictureInfo = new JBPictureInfo(uri.getPath(), jb_orientation);
		}
		else {

			String[] orientationColumn = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};
			Cursor cur = context.getContentResolver().query(uri, orientationColumn, null, null, null);
			cur.moveToFirst();
			int column_index = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

			try {
				// A NullPointerException while reading the orientation falls back to 0 instead of
				// failing the whole lookup.
				jb_orientation = cur.getInt(cur.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
			} catch (NullPointerException e) {
				jb_orientation = 0;
			}

			String path = cur.getString(column_index);
			cur.close();

			pictureInfo = new JBPictureInfo(path, jb_orientation);

		}

		return pictureInfo;
		
	}
	
	public void removeDirectoryFiles(String folder) {

		Log.e("StoreService", "removeDirectoryFiles : " + folder);
		
		// folder is appended directly to the temp path, so it needs its own leading separator, as
		// in the "/history" that saveImage uses.
		File jb_file = new File(JBFeature.getTempPath() + folder);

		// The folder exists afterwards in both cases: a missing folder is created empty, and an
		// existing one has its direct children deleted.
		if(!jb_file.exists()) {
			jb_file.mkdirs();
		} else {

			if(jb_file.isDirectory()) {

				String[] children = jb_file.list();

				for (int i = 0; i < children.length; i++) {
					// File.delete returns false for a non-empty subdirectory and that result is
					// ignored, so only files and empty subfolders are removed.
					new File(jb_file, children[i]).delete();
				}
			}
		}
	}

	public void removeFileAt(String path) {
		File jb_file = new File(path);
		// The delete result is ignored, so a missing file is a silent no-op.
		jb_file.delete();
	}

	
	// endregion
	

	
}
