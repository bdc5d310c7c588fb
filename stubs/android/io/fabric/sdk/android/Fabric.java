// Stand-in for Fabric (the crash-reporting service doesn't run here).
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Starts the given kits; here that only notes it in the log.
 */
public class Fabric {

    private static final String TAG = "Fabric";

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) Log.i(TAG, "Started " + kit.getClass().getSimpleName());
        return new Fabric();
    }
}
