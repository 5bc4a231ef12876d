/*
 * Estimates the screen diagonal in inches from the display metrics, and tabletCheck treats any
 * diagonal over 6.7 inches as a tablet.
 */
package com.dravelin.screenmirroring.Utils.ScreenUtils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenChecker {

    public static boolean tabletCheck(Activity activity) {
        boolean isTablet = false;
        double screenInches = screenSize(activity);
        if (screenInches > 6.7) {
            isTablet = true;
        }
        return isTablet;
    }


    public static double screenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        double x = Math.pow(metrics.widthPixels, 2);
        double y = Math.pow(metrics.heightPixels, 2);
        // The diagonal in pixels is divided by dots per inch. For example, 1080x1920 at 480 dpi
        // gives sqrt(4852800) ≈ 2203 px, and 2203 / 480 ≈ 4.59 inches, which is not a tablet.
        return Math.sqrt(x + y) / metrics.densityDpi;
    }
}
