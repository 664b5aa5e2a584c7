/*
 * Resolves resources of the registered Application by type and name, and converts dp to pixels.
 * register must run first, since every lookup goes through the static application. getExistingId
 * turns the 0 that getId gives for an unknown name into a NotFoundException, so the typed getters
 * never pass 0 to Resources.
 */
package com.privodex.lib.others;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.util.Locale;

/** The application's resources looked up by name, and dp to px. */
public class JBResource {
    private static Application application;

    public static void register(Application app) {
        application = app;
    }

    private static Resources res() {
        return application.getResources();
    }

    /** The resource's id, or 0 when no resource of that type has the name. */
    public static int getId(String type, String name) {
        return res().getIdentifier(name, type, application.getPackageName());
    }

    private static int getExistingId(String type, String name) {
        int id = getId(type, name);
        if (id == 0) throw new Resources.NotFoundException("No " + type + " resource named \"" + name + "\"");
        return id;
    }

    public static String getString(String name) {
        return res().getString(getExistingId("string", name));
    }

    public static String getString(String name, Locale locale) {
        // A copy of the current configuration is changed, so the app's own configuration is left
        // as it was. For example, Locale.FRENCH reads values-fr when that folder holds the string.
        Configuration configuration = new Configuration(res().getConfiguration());
        configuration.setLocale(locale);
        return application.createConfigurationContext(configuration).getResources().getString(getExistingId("string", name));
    }

    public static Drawable getDrawable(String name) {
        return res().getDrawable(getExistingId("drawable", name), null);
    }

    /** On a tablet (smallest width 600 dp or more) the drawable is taken at the given density. */
    public static Drawable getDrawableForTablet(String name, int density) {
        // Smaller screens fall back to the normal lookup. density is one of the DisplayMetrics
        // DENSITY_ values, such as DENSITY_XXHIGH.
        if (res().getConfiguration().smallestScreenWidthDp < 600) return getDrawable(name);
        return res().getDrawableForDensity(getExistingId("drawable", name), density, null);
    }

    public static float getDimension(String name) {
        return res().getDimension(getExistingId("dimen", name));
    }

    public static int getColor(String name) {
        return res().getColor(getExistingId("color", name), null);
    }

    public static float getPx(float dp) {
        // Scales by the display density: 10 dp on a 2.0-density screen gives 20.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res().getDisplayMetrics());
    }

    public static int getPxInt(float dp) {
        // Rounds to the nearest whole pixel, so 1.5 px becomes 2.
        return Math.round(getPx(dp));
    }
}
