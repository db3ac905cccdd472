/*
 * Holds a make's numeric key and name, matching one makeJsonTable row that DatabaseHelper reads or
 * writes.
 */
package com.sylelio.es2installer.store;

public class MakeJson {
    private long key;
    private String name;

    public MakeJson() {
    }

    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
