/*
 * Converts a size in density-independent pixels to whole physical pixels, using the system display
 * density.
 */
package com.dravelin.screenmirroring.ads;

import android.content.res.Resources;

public class DensityUtils {
    public static int dpToPx(int dp) {
        // The int cast truncates and does not round: 10 dp at density 2.75 gives 27.5, which
        // becomes 27.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
