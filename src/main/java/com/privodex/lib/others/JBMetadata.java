package com.privodex.lib.others;

import android.content.Context;
import android.location.Location;

import org.apache.sanselan.common.IImageMetadata;

/**
 * A picture's metadata: the EXIF read from its file (if any), its time, rotation and place.
 */
public class JBMetadata {

    private static Context context;

    private final IImageMetadata imageMetadata;
    private final long time;
    private final int rotation;
    private final Location location;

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

    @Override
    public String toString() {
        return "time=" + time + " rotation=" + rotation + " location=" + location
                + " exif=" + (imageMetadata != null);
    }
}
