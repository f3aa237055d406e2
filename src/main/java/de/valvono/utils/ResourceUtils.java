/*
 * Static helpers that resolve Android resources through the app context held by AppContextUtils:
 * strings, colors, dimensions, drawables, bitmaps, animations and typefaces. Most getters return
 * null or 0 when no context is available. It also builds asset paths under the SDK path. Its
 * AssetCopier connects AssetDirectoryWalker and AssetCopyVisitor to copy an asset tree to disk.
 */
package de.valvono.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.valvono.AppContextUtils;
import de.valvono.ServiceLocator;

public class ResourceUtils {
    private static org.slf4j.Logger logger = DSLogUtils.getLogger(ResourceUtils.class);

    /**
     * The resource is decoded at full size and then scaled to exactly width by height without
     * filtering, so the aspect ratio is not kept.
     */
    public static Drawable createScaledDrawable(int drawableId, int width, int height) {
        Context appContext = AppContextUtils.getAppContext();
        BitmapDrawable d = null;
        if (appContext != null) {
            Bitmap b = BitmapFactory.decodeResource(appContext.getResources(), drawableId);
            // A vector or other non-bitmap resource decodes to nothing, and null is returned.
            if (b != null) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, width, height, false);
                d = new BitmapDrawable(appContext.getResources(), scaledBitmap);
            }
        }
        return d;
    }

    public static Animation loadAnimation(int animationId) {
        return AnimationUtils.loadAnimation(AppContextUtils.getAppContext(), animationId);
    }

    public static AssetCopier createAssetCopier(String assetsPath) {
        return new AssetCopier(assetsPath);
    }

    /**
     * args fill the format placeholders; for example, a string "%1$d items" with argument 3 gives
     * "3 items".
     */
    public static String getFormattedString(int stringId, Object... args) {
        String result = null;
        Context context = AppContextUtils.getAppContext();
        if (context != null) {
            result = context.getResources().getString(stringId, args);
        }
        return result;
    }

    /**
     * SRC_IN keeps the drawable's alpha and replaces its colors with the given color. The drawable
     * passed in is changed in place.
     */
    public static void tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        }
    }

    /**
     * A null icon is passed on and ignored by tintDrawable, but menuItem itself must not be null.
     */
    public static void tintMenuItem(MenuItem menuItem, int color) {
        tintDrawable(menuItem.getIcon(), color);
    }

    public static void setViewBackground(View view, Drawable newBackground) {
        view.setBackground(newBackground);
    }

    /**
     * Looks the name up in the app package. The result is 0 when the name is unknown or there is
     * no context, and getDrawable treats 0 as no drawable.
     */
    public static int getDrawableId(String imageFileName) {
        int resourceId = 0;
        Context context = AppContextUtils.getAppContext();
        if (context != null) {
            resourceId = context.getResources().getIdentifier(imageFileName, "drawable", context.getPackageName());
        }
        return resourceId;
    }

    public static Bitmap decodeBitmap(int resourceId) {
        return BitmapFactory.decodeResource(AppContextUtils.getAppContext().getResources(), resourceId);
    }

    /**
     * For example, an SDK path "/data/x" gives "/data/x/assets", and getHtmlPath then gives
     * "/data/x/assets/html/" with a trailing slash.
     */
    public static String getAssetsPath() {
        return ServiceLocator.getValvonoManager().getSdkPath() + "/assets";

    }

    public static int getColorValue(int colorId) {
        int value = 0;
        Context context = AppContextUtils.getAppContext();
        if (context != null) {
            value = context.getResources().getColor(colorId);
        }
        return value;
    }

    public static String getHtmlPath() {
        return getAssetsPath() + "/html/";
    }

    /**
     * Falls back to the name itself when no string resource of that name exists.
     */
    public static String getStringByName(String name) {
        String result = name;
        String packageName = AppContextUtils.getAppPackageName();
        int resId = AppContextUtils.getAppContext().getResources().getIdentifier(name, "string", packageName);
        if (resId != 0) {
            result = getString(resId);
        }
        return result;
    }

    public static int getDimensionPixels(int dimensionId) {
        int dimension = 0;
        Context context = AppContextUtils.getAppContext();
        if (context != null) {
            // getDimension returns pixels already scaled for density, and the cast truncates, so
            // 10.7 becomes 10.
            dimension = (int) context.getResources().getDimension(dimensionId);
        }
        return dimension;
    }

    /**
     * Loads from the assets folder "valvono/fonts/<name>.ttf". A null or empty name, or a missing
     * context, gives null.
     */
    public static Typeface loadTypeface(String name) {
        Typeface typeface = null;
        Context context = AppContextUtils.getAppContext();
        if (context != null && name != null && !name.isEmpty()) {
            typeface = Typeface.createFromAsset(context.getAssets(), "valvono/fonts/" + name + ".ttf");
        }
        return typeface;
    }

    public static Drawable getDrawable(int drawableId) {
        Drawable drawable = null;
        Context context = AppContextUtils.getAppContext();
        if (context != null && drawableId != 0) {
            drawable = androidx.core.content.ContextCompat.getDrawable(context, drawableId);
        }
        return drawable;
    }

    public static String getString(int id) {
        String str = null;
        Context context = AppContextUtils.getAppContext();
        if (context != null) {
            str = context.getResources().getString(id);
        }
        return str;
    }

    /**
     * Holds an asset root path. copyTo walks it synchronously on the calling thread.
     */
    public static class AssetCopier {
        private String path;

        public AssetCopier(String assetsPath) {
            path = assetsPath;
        }

        public void copyTo(String targetPath) {
            logger.debug("Copying assets from " + path + " to " + targetPath);
             // Each copyTo call builds a fresh walker and visitor, so the AssetManager is fetched
             // again every time.
             new AssetDirectoryWalker(path).walk(new AssetCopyVisitor(targetPath));
        }
    }
}
