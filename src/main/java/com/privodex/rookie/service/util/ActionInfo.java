/*
 * Record of one editing step: the original image's path and size, a preview path, a name, a
 * description, an image format, and a creation time taken in the constructor. No setters exist, so
 * the values are fixed once built. getSmallPreviewPath derives a thumbnail path from the preview
 * path.
 */
package com.privodex.rookie.service.util;

import java.util.Date;

public class ActionInfo {
	
	private final String TAG = "ActionInfo";

	private String previewPath;
	private String originalPath;
	private String name;
	private String desc;
	private String imageFormat;
	private Date date;

	private int originalWidth;
	private int originalHeight;
	
	public ActionInfo( String _originalPath, int _originalWidth, int _originalHeight, String _previewPath, String _name, String _desc, String _imageFormat ) {
		originalPath	= _originalPath;
		originalWidth	= _originalWidth;
		originalHeight	= _originalHeight;
		previewPath		= _previewPath;
		name			= _name;
		desc			= _desc;
		imageFormat		= _imageFormat;
		date			= new Date();
	}
	
	public String getOriginalPath () { return originalPath; }
	public int getOriginalWidth() { return originalWidth;};
	public int getOriginalHeight() { return originalHeight;};

	public String getPreviewPath () { return previewPath; }
	public String getSmallPreviewPath() {

		String flag = "_small.jpg";
		// Every ".jpg" is removed and "_small.jpg" is appended once at the end. For example,
		// "/a/p1.jpg" becomes "/a/p1_small.jpg" and "/a/p1.png" becomes "/a/p1.png_small.jpg".
		// split drops the trailing empty piece.
		String[] result = previewPath.split("\\.jpg");

		int len = result.length;
		// Walking backwards and prepending each piece rebuilds the pieces in their original order,
		// with the suffix left at the end.
		for (int i = len - 1; i >= 0; i--) {
			String temp = result[i] + flag;
			flag = temp;
		}
		return flag;
	}

	public String getName () { return name; }
	public String getDescription () { return desc; }
	
	public Date getDate () { return date; }
	
	public String getImageFormat() { return imageFormat; }
	
	
}
