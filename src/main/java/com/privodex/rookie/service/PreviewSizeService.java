/*
 * Picks the largest preview dimension for this device and stores it in Common.SIZE_MAX_PREVIEW,
 * also recording the heap limit in Common.MAX_MEMORY. Devices whose large memory class is under
 * 256 get a fixed 640. Other devices have their screen diagonal in inches and their pixel density
 * measured, and each is reduced to a bucket index. getPreviewSize then looks the pair up in a
 * fixed table.
 */
package com.privodex.rookie.service;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;

import com.privodex.rookie.util.old.Common;
import com.privodex.rookie.util.old.Utils;

public class PreviewSizeService {

	public static void makePreviewSize(Context context){

		// Dividing by 1048576, the number of bytes in a MiB, stores the heap ceiling in megabytes.
		Common.MAX_MEMORY = (int)(Runtime.getRuntime().maxMemory()/1048576L);

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryClass();
		int largeMemoryClass   = activityManager.getLargeMemoryClass(); 
 
		if( largeMemoryClass < 256 ) {
			Common.SIZE_MAX_PREVIEW = 640;
		}
		else {

			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			Common.displaySize = Utils.getDisplaySize(context);

			// Example: 1080x1920 at 440 dpi on both axes gives 2.45 by 4.36 inches, a diagonal of
			// about 5.01 inches, so inch bucket 1. The pixel diagonal of about 2203 over 5.01
			// gives about 440 ppi, which is bucket 2, and the table yields 960.
			double jb_x = Math.pow(Common.displaySize.width  / displayMetrics.xdpi, 2);
			double jb_y = Math.pow(Common.displaySize.height / displayMetrics.ydpi, 2);
			double jb_screenInches = Math.sqrt(jb_x + jb_y);

			double jb_diagonalPixels = Math.sqrt( Math.pow(Common.displaySize.width, 2) + Math.pow(Common.displaySize.height, 2) );
			double jb_ppi = jb_diagonalPixels / jb_screenInches;

			int jb_inches = 0;

			if( jb_screenInches < 4.05 ) {
				jb_inches = 0;
			}
			else if( jb_screenInches <= 5.05 ) {
				jb_inches = 1;
			}
			else if( jb_screenInches > 5.05 && jb_screenInches <= 5.7 ) {
				jb_inches = 2;
			}
			else if( jb_screenInches > 5.7 && jb_screenInches <= 6.95 ) {
				jb_inches = 3;
			}
			else if( jb_screenInches > 6.95 && jb_screenInches <= 8.05 ) {
				jb_inches = 4;
			}
			else if( jb_screenInches > 8.05 ) {
				jb_inches = 5;
			}

			int jb_ppi_position = 0;

			if( jb_ppi < 250 ) {
				jb_ppi_position = 0;
			}
			else if( jb_ppi >= 250 && jb_ppi < 350 ) {
				jb_ppi_position = 1;
			}
			else if( jb_ppi >= 350 && jb_ppi < 450 ) {
				jb_ppi_position = 2;
			}
			else if( jb_ppi >= 450 ) {
				jb_ppi_position = 3;
			}

			int jb_preview_size = getPreviewSize(jb_inches, jb_ppi_position);
			Common.SIZE_MAX_PREVIEW = jb_preview_size;

		}

	}
	
	private static int getPreviewSize(int jb_inch_position, int jb_ppi_position) {

		// Rows are inch buckets 0 to 5 and columns are ppi buckets 0 to 3, which are the only
		// ranges makePreviewSize produces. Values never shrink along a row or down a column, and
		// the lowest density column is always 640.
		int[][] jb_preview_size = new int[][]

				{ 
						{ 640, 640, 720, 960 },
						{ 640, 720, 960, 1024 },
						{ 640, 960, 1024, 1280 },
						{ 640, 1024, 1280, 1600 },
						{ 640, 1280, 1600, 2048 },
						{ 640, 1600, 2048, 2048 }
				};

		return jb_preview_size[jb_inch_position][jb_ppi_position];

	}

}
