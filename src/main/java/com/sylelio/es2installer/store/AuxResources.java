/*
 * Maps a fixed set of auxiliary ids to a drawable and to a localized name, using the held Activity
 * to resolve string resources. Both lookups list the same seven ids. Any other id gets the aux_0
 * icon and the aux_name_0 string.
 */
package com.sylelio.es2installer.store;

import android.app.Activity;

import com.sylelio.es2installer.R;

public class AuxResources {
    /**
     * Used only by getAuxName to read strings; getAuxIcon returns resource ids and needs no
     * context.
     */
    private Activity activity;

    public AuxResources(Activity activity) {
        this.activity = activity;
    }

    /**
     * uuid must not be null, since a switch on a null String throws NullPointerException. The
     * match is exact and case-sensitive, so the same id written in upper case falls through to the
     * default icon.
     */
    public int getAuxIcon(String uuid) {
        switch (uuid) {
            case "116ca748-dbd0-4173-bf9a-3008f0bb6ddc":
                return R.drawable.left_sliding_door;
            case "7bbe6d8d-9084-4139-96fe-40b02eb5534c":
                return R.drawable.right_sliding_door;
            case "f144206a-445a-451f-aa52-5751f92f0c11":
                return R.drawable.defrost;
            case "2d8a3141-aa66-42c9-b8bd-90d94aaf12f4":
                return R.drawable.heated_seat;
            case "2bc44041-d9b7-40fb-b72f-95f87bdfd616":
                return R.drawable.close_windows_icon;
            case "7e5bdc15-315e-481e-83aa-cf114d4e47e8":
                return R.drawable.open_windows_icon;
            case "4492e4c1-1dc3-4df2-ab64-52560025c804":
                return R.drawable.aux_1;
            default:
                return R.drawable.aux_0;
        }
    }

    /**
     * Keep these cases in step with getAuxIcon so each id gets a matching icon and name. The
     * string resource numbers differ from the icon names and are set case by case.
     */
    public String getAuxName(String uuid) {
        switch (uuid) {
            case "116ca748-dbd0-4173-bf9a-3008f0bb6ddc":
                return activity.getString(R.string.aux_name_8);
            case "7bbe6d8d-9084-4139-96fe-40b02eb5534c":
                return activity.getString(R.string.aux_name_9);
            case "f144206a-445a-451f-aa52-5751f92f0c11":
                return activity.getString(R.string.aux_name_4);
            case "2d8a3141-aa66-42c9-b8bd-90d94aaf12f4":
                return activity.getString(R.string.aux_name_11);
            case "2bc44041-d9b7-40fb-b72f-95f87bdfd616":
                return activity.getString(R.string.aux_name_12);
            case "7e5bdc15-315e-481e-83aa-cf114d4e47e8":
                return activity.getString(R.string.aux_name_13);
            case "4492e4c1-1dc3-4df2-ab64-52560025c804":
                return activity.getString(R.string.aux_name_1);
            default:
                return activity.getString(R.string.aux_name_0);
        }
    }
}
