package com.privodex.lib.others;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;

import org.apache.sanselan.common.IImageMetadata;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A picture's metadata: the EXIF read from its file (if any), its time, rotation and place.
 */
public class JBMetadata {

    private static Context context;

    private final IImageMetadata imageMetadata;
    private final long time;
    private final int rotation;
    private final Location location;

    // How a camera shot is kept: its original too, taken from the preview, saved at once.
    public boolean saveOriginal, capturePreview, saveAuto;

    public static void register(Context context) {
        JBMetadata.context = context.getApplicationContext();
    }

    public JBMetadata(IImageMetadata imageMetadata, long time, int rotation, Location location) {
        this.imageMetadata = imageMetadata;
        this.time = time;
        this.rotation = rotation;
        this.location = location;
    }

    public JBMetadata(long time, int rotation, Location location) {
        this(null, time, rotation, location);
    }

    /** Writes the bitmap as a JPEG file at path, turned by the rotation. */
    public void saveBitmapApplyRotation(Bitmap bitmap, String path) throws IOException {
        Bitmap rotated = bitmap;
        if (rotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            rotated.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /**
     * Writes the bitmap as a JPEG file at path (turned by the rotation) with its time and place in
     * the EXIF, then runs completion on the calling thread; failure runs instead if writing fails.
     */
    public void saveBitmapAndMetadata(Bitmap bitmap, String path, Runnable failure, Runnable completion) {
        try {
            saveBitmapApplyRotation(bitmap, path);
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(time)));
            if (location != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, getExifDegrees(location.getLatitude()));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, location.getLatitude() < 0 ? "S" : "N");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, getExifDegrees(location.getLongitude()));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, location.getLongitude() < 0 ? "W" : "E");
            }
            exif.saveAttributes();
        } catch (IOException e) {
            if (failure != null) failure.run();
            return;
        }
        if (completion != null) completion.run();
    }

    /** Degrees as EXIF rationals, e.g. 37.5 gives "37/1,30/1,0/1000". */
    private static String getExifDegrees(double value) {
        value = Math.abs(value);
        int degrees = (int) value;
        double minutes = (value - degrees) * 60;
        return degrees + "/1," + (int) minutes + "/1," + Math.round((minutes - (int) minutes) * 60000) + "/1000";
    }

    @Override
    public String toString() {
        return "time=" + time + " rotation=" + rotation + " location=" + location
                + " exif=" + (imageMetadata != null);
    }
}
