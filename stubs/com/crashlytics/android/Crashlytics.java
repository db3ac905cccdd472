// A stand-in for Crashlytics (a crash-reporting service, not rebuilt): the project's code calls only these members, all no-ops here.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void setInt(String key, int value) {
    }

    public static void setString(String key, String value) {
    }

    public static void logException(Throwable throwable) {
    }

    public static class Builder {
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
