/*
 * Chooses branding resources, app name and privacy-policy address for the build's brand, from a
 * singleton with no state. Each getter tests the brand checks in turn and falls back to default
 * resources. Every check compares the same fixed name, so in this build only isEs2Installer
 * returns true. Each getter therefore gives its default branch, or the es2installer entry where
 * one exists.
 */
package com.sylelio.es2installer;

import android.content.Context;
import android.content.res.Resources;

// Brand checks compare this build's flavor name ("es2installer") against each brand name.
public class ProductVariant {

    private static ProductVariant instance;

    /**
     * Synchronized so that two first calls made at once still share one instance.
     */
    public static synchronized ProductVariant getInstance() {
        if (instance == null) {
            instance = new ProductVariant();
        }
        return instance;
    }

    public int getLauncherIcon() {
        if (isCommando())
            return R.mipmap.ic_launcher_commando;
        if (isOrbit())
            return R.mipmap.ic_launcher_orbit;
        if (isAuto360())
            return R.mipmap.ic_launcher_auto360;
        if (isVizion())
            return R.mipmap.ic_launcher_vizion;
        if (isMs3g())
            return R.mipmap.ic_launcher_ms3g;

        // Reached in this build, since none of the five brand checks match.
        return R.mipmap.ic_launcher;
    }

    /**
     * Returns "" for a null context. Otherwise it returns the app_name resource with every plain
     * space removed, so "My App" becomes "MyApp"; tabs and other whitespace stay.
     */
    public String getAppName(Context context) {
        if (context == null) {
            return "";
        }
        String defaultName = context.getText(R.string.app_name).toString();
        if ("es2installer".toLowerCase().equalsIgnoreCase("commando")) {
            return "Commando";
        }
        if ("es2installer".toLowerCase().equalsIgnoreCase("orbit")) {
            return "eOrbit";
        }
        if ("es2installer".toLowerCase().equalsIgnoreCase("auto360")) {
            return "Auto360";
        }
        if ("es2installer".toLowerCase().equalsIgnoreCase("vizion")) {
            return "Vizion";
        }
        if ("es2installer".toLowerCase().equalsIgnoreCase("ms3g")) {
            return "MS3G";
        }
        return defaultName.replaceAll(" ", "");
    }

    public int getBrandColor() {
        if (isOrbit())
            return R.color.blue_orbit;
        return R.color.red_sylelio;
    }

    /**
     * Needs a non-null context, because the string is read through context.getResources().
     */
    public String getUserGuideLink(Context context) {
        int resId =R.string.user_guide_link;
        if (isCommando())
            resId =R.string.user_guide_link_commando;
        else if (isOrbit())
            resId =R.string.user_guide_link_orbit;
        else if (isAuto360())
            resId =R.string.user_guide_link_auto360;
        else if (isVizion())
            resId =R.string.user_guide_link_vizion;
        else if (isMs3g())
            resId =R.string.user_guide_link_ms3g;
        Resources resources = context.getResources();
        return resources.getString(resId);
    }

    /**
     * Three brands share the gray map icon; orbit has its own, and the rest get the default.
     */
    public int getMapIcon() {
        if (isOrbit())
            return R.drawable.ic_map_orbit;
        else if (isAuto360() || isVizion() || isMs3g())
            return R.drawable.ic_map_gray;
        return R.drawable.ic_map;
    }

    /**
     * The es2installer check comes first, so in this build its address is returned and the
     * empty-string branch is not reached.
     */
    public String getPrivacyPolicyUrl() {
        if (isEs2Installer()) {
            return "https://vendor.example/es2Installer/privacy_policy.html";
        }
        else if (isCommando())
            return "https://vendor.example/commando/privacy_policy.html";
        else if (isOrbit())
            return "https://vendor.example/orbit/privacy_policy.html";
        else if (isAuto360())
            return "https://vendor.example/auto360/privacy_policy.html";
        else if (isVizion())
            return "https://vendor.example/vizion/privacy_policy.html";
        else if (isMs3g())
            return "https://vendor.example/ms3g/privacy_policy.html";
        else return "";
    }

    public int getAccentColor() {
        if (isOrbit())
            return R.color.blue_orbit;
        else if (isAuto360())
            return R.color.auto360Blue1;
        else if (isVizion())
            return R.color.orangeVizion;
        else if (isMs3g())
            return R.color.ms3gOrange;
        return R.color.red_sylelio;
    }

    /**
     * Three brands use black for the header, while getAccentColor gives each of them its own tint.
     */
    public int getHeaderColor() {
        if (isOrbit())
            return R.color.blue_orbit;
        else if (isAuto360() || isVizion() || isMs3g())
            return R.color.black;
        return R.color.red_sylelio;
    }

    public boolean isAuto360() {
        return "es2installer".toLowerCase().equalsIgnoreCase("auto360");
    }

    public boolean isCommando() {
        return "es2installer".toLowerCase().equalsIgnoreCase("commando");
    }

    /**
     * The one check that compares the fixed name with itself, so it is always true.
     */
    public boolean isEs2Installer() { return "es2installer".toLowerCase().equalsIgnoreCase("es2installer"); }

    public boolean isMs3g() {
        return "es2installer".toLowerCase().equalsIgnoreCase("ms3g");
    }

    public boolean isOrbit() {
        return "es2installer".toLowerCase().equalsIgnoreCase("orbit");
    }

    public boolean isVizion() { return "es2installer".toLowerCase().equalsIgnoreCase("vizion"); }
}
