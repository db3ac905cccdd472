/*
 * Holds one reminder row: its key, time of day, repeat mask kept as text, and enabled flag.
 * getRepeatDays turns the repeat text into a sorted array of day numbers, and getFormattedTime
 * builds a zero-padded time string for display.
 */
package com.sylelio.es2installer.store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Reminder {
    int key;
    int hour;
    int minute;
    /**
     * Decimal text of an integer mask, for example "37". When it is null, getRepeatDays returns
     * null.
     */
    String repeat;
    boolean enabled;

    public Reminder() {
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // Decodes the repeat bit mask: bits 64 down to 1 stand for days 7 down to 1
    public int[] getRepeatDays()
    {
        if(getRepeat() != null) {
            // Integer.valueOf throws NumberFormatException when the text is not a whole decimal
            // number.
            int repeat = Integer.valueOf(getRepeat());

            List<Integer> list = new ArrayList<>();

            // Trace for "37": 37 ≥ 32 adds 6 and leaves 5; 5 ≥ 4 adds 3 and leaves 1; 1 > 0 adds
            // 1. That gives [6, 3, 1], which is sorted to [1, 3, 6]. "0" gives an empty array.
            if (repeat >= 64) {
                list.add(7);
                repeat -= 64;
            }
            if (repeat >= 32) {
                list.add(6);
                repeat -= 32;
            }
            if (repeat >= 16) {
                list.add(5);
                repeat -= 16;
            }
            if (repeat >= 8) {
                list.add(4);
                repeat -= 8;
            }
            if (repeat >= 4) {
                list.add(3);
                repeat -= 4;
            }
            if (repeat >= 2) {
                list.add(2);
                repeat -= 2;
            }
            if (repeat > 0) {
                list.add(1);
            }

            int[] mArray = new int[list.size()];
            for (int i = 0; i < mArray.length; i++) mArray[i] = list.get(i);
            // The checks add days from highest to lowest, so sorting puts them in ascending order.
            Arrays.sort(mArray);

            return mArray;
        }
        return null;
    }

    public String getFormattedTime(){
        String hour = String.valueOf(getHour());
        // Values under 10 get a leading zero, so hour 9 and minute 5 give "09 : 05", with spaces
        // around the colon.
        if(getHour() < 10){
            hour = "0" + String.valueOf(getHour());
        }

        String minute = String.valueOf(getMinute());
        if(getMinute() < 10){
            minute = "0" + String.valueOf(getMinute());
        }

        return  hour + " : " + minute;
    }
}
