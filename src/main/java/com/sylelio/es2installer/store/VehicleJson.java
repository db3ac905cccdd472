package com.sylelio.es2installer.store;

/**
 * Pairs one MakeJson request with its ModelJson response and the start and end times of the
 * exchange. Both times read 0 until they are set.
 */
public class VehicleJson {
    private MakeJson request;
    private ModelJson response;
    private long startTime;
    private long endTime;

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setRequest(MakeJson request) {
        this.request = request;
    }

    public void setResponse(ModelJson response) {
        this.response = response;
    }

    public MakeJson getRequest() {
        return request;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public ModelJson getResponse() {
        return response;
    }

    public long getStartTime() {
        return startTime;
    }
}
