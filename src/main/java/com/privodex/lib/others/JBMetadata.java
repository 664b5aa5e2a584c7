package com.privodex.lib.others;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;

import org.apache.sanselan.common.IImageMetadata;

import java.io.FileOutputStream;
import java.io.IOException;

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

    @Override
    public String toString() {
        return "time=" + time + " rotation=" + rotation + " location=" + location
                + " exif=" + (imageMetadata != null);
    }
}
