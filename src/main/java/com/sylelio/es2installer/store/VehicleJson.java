package com.sylelio.es2installer.store;

/**
 * Holder for a vehicleJsonTable row: a catalogue vehicle key with its year, MakeJson make and
 * ModelJson model. The key and the year read 0 until they are set.
 */
public class VehicleJson {
    private MakeJson make;
    private ModelJson model;
    private long year;
    private long key;

    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public void setMake(MakeJson make) {
        this.make = make;
    }

    public void setModel(ModelJson model) {
        this.model = model;
    }

    public MakeJson getMake() {
        return make;
    }

    public void setYear(long year) {
        this.year = year;
    }

    public ModelJson getModel() {
        return model;
    }

    public long getYear() {
        return year;
    }
}
