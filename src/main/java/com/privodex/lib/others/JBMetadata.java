/*
 * Carries one picture's EXIF, time, rotation and location, and writes a bitmap to a JPEG file with
 * them. The pixels are turned and compressed first, then the source EXIF is copied in losslessly,
 * then the time and GPS tags are written over that. Finally the file is entered into the media
 * store. The context used for the media store is static and set once through register, which must
 * run before saving.
 */
package com.privodex.lib.others;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.apache.sanselan.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
        // The application context is kept, so this field holds on to no activity.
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
        // Any multiple of 360, including 0, skips the copy; a negative rotation turns the other
        // way.
        if (rotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // The turned copy is a new bitmap, and the input bitmap is left as it is.
            rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // A failed compression becomes an IOException, so saveBitmapAndMetadata runs failure.
            // The stream is closed either way.
            if (!rotated.compress(Bitmap.CompressFormat.JPEG, 95, out)) throw new IOException("compress failed: " + path);
        }
    }

    /**
     * Writes the bitmap as a JPEG file at path (turned by the rotation) with the picture's own EXIF
     * and its time and place, makes it known to the media store (so the album lists it), then runs
     * completion on the calling thread; failure runs instead if writing fails.
     */
    public void saveBitmapAndMetadata(Bitmap bitmap, String path, Runnable failure, Runnable completion) {
        try {
            saveBitmapApplyRotation(bitmap, path);
            if (imageMetadata instanceof JpegImageMetadata && ((JpegImageMetadata) imageMetadata).getExif() != null) {
                try {
                    TiffOutputSet outputSet = ((JpegImageMetadata) imageMetadata).getExif().getOutputSet();
                    // The pixels are written already turned, so the source's orientation is not kept.
                    outputSet.removeField(TiffConstants.TIFF_TAG_ORIENTATION);
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    // The whole written file is read back and rewritten with the source's tags,
                    // without recompressing the pixels.
                    new ExifRewriter().updateExifMetadataLossless(IOUtils.getFileBytes(new File(path)), jpeg, outputSet);
                    IOUtils.writeToFile(jpeg.toByteArray(), new File(path));
                } catch (ImageReadException | ImageWriteException e) {
                    // The picture is kept without the source's EXIF.
                    e.printStackTrace();
                }
            }
            // This runs after the rewrite, so the time and place tags go into the EXIF that the
            // rewrite left.
            ExifInterface exif = new ExifInterface(path);
            // The time is formatted in the default time zone, with the US locale so the digits
            // stay ASCII.
            exif.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(time)));
            if (location != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, getExifDegrees(location.getLatitude()));
                // The coordinate is written unsigned, so the sign goes into the reference letter:
                // a negative latitude gives S and a negative longitude gives W.
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, location.getLatitude() < 0 ? "S" : "N");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, getExifDegrees(location.getLongitude()));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, location.getLongitude() < 0 ? "W" : "E");
            }
            exif.saveAttributes();
            // The album reads the media store: the file is made known to it by its path.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            // DATE_ADDED is in seconds, hence the division.
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            try {
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (IllegalArgumentException e) {
                // A scoped media store takes no path from an app: its scanner learns of the file.
                MediaScannerConnection.scanFile(context, new String[] {path}, new String[] {"image/jpeg"}, null);
            }
        } catch (IOException e) {
            // Any IOException, from writing, reading back or saving the tags, runs failure and
            // skips completion. Either runnable may be null.
            if (failure != null) failure.run();
            return;
        }
        if (completion != null) completion.run();
    }

    /** Degrees as EXIF rationals, e.g. 37.5 gives "37/1,30/1,0/1000". */
    private static String getExifDegrees(double value) {
        // The sign is dropped because the reference tag carries it. For example, 12.3456 gives 12
        // degrees, 20.736 minutes and 44.16 seconds, written as "12/1,20/1,44160/1000".
        value = Math.abs(value);
        int degrees = (int) value;
        double minutes = (value - degrees) * 60;
        return degrees + "/1," + (int) minutes + "/1," + Math.round((minutes - (int) minutes) * 60000) + "/1000";
    }

    @Override
    public String toString() {
        // Only whether EXIF is present is printed, not its content.
        return "time=" + time + " rotation=" + rotation + " location=" + location
                + " exif=" + (imageMetadata != null);
    }
}
