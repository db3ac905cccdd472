// A stand-in for Fabric (a crash-reporting service, not rebuilt): the project's code calls only with(Context, Kit...), a no-op here.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
    }
}
