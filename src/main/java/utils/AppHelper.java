/*
 * Turns any package icon Drawable into a Bitmap, which each AppsModel stores.
 */
package utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class AppHelper {

    /**
     * The app's icon as a Bitmap. An icon that is not a bitmap (adaptive, vector, colour) is drawn
     * onto one of its own size; a package that is gone gets the system's default icon.
     */
    public static Bitmap getBitmap(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Drawable icon;
        try {
            icon = packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package falls back to the default icon.
            icon = packageManager.getDefaultActivityIcon();
        }
        // A BitmapDrawable can hold a null bitmap, so that case is drawn like the others.
        if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // The intrinsic size is -1 for a drawable without one, such as a colour; keeping it at
        // least 1 stops createBitmap from failing on 0 or less and gives a 1 by 1 bitmap.
        int width = Math.max(1, icon.getIntrinsicWidth());
        int height = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A Drawable draws into its bounds, which start empty, so without this nothing would be
        // drawn.
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return bitmap;
    }
}
