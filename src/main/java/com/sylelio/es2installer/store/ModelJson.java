/*
 * Holds a model's key, name and body text, plus its make as a full MakeJson object. DatabaseHelper
 * stores only the make's key and rebuilds the MakeJson on read, so make is null when that make row
 * is missing.
 */
package com.sylelio.es2installer.store;

public class ModelJson {
    private long key;
    private String body;
    private MakeJson make;
    private String name;

    public ModelJson() {
    }

    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public MakeJson getMake() {
        return make;
    }

    public void setMake(MakeJson make) {
        this.make = make;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
