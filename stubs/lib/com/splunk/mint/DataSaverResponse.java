/*
 * Stand-in for Splunk MINT's DataSaverResponse (the crash-reporting service is not served): tells
 * that a report was kept locally, holding the report's text.
 */
package com.splunk.mint;

public class DataSaverResponse {
    private final String data;

    public DataSaverResponse(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "DataSaverResponse[" + data + "]";
    }
}
