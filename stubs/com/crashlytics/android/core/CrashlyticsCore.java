// A stand-in for Crashlytics' CrashlyticsCore (a crash-reporting service, not rebuilt): the project's code calls only new Builder().disabled(boolean).build().
package com.crashlytics.android.core;

public class CrashlyticsCore {
    public static class Builder {
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
