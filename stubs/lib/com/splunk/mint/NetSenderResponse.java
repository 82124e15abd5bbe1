/*
 * Stand-in for Splunk MINT's NetSenderResponse (the crash-reporting service is not served): the
 * outcome of sending a report. The stand-in Mint sends nothing over the network, so it makes none.
 */
package com.splunk.mint;

public class NetSenderResponse {
    private final String url;
    private final boolean sent;

    public NetSenderResponse(String url, boolean sent) {
        this.url = url;
        this.sent = sent;
    }

    @Override
    public String toString() {
        return String.format("NetSenderResponse[%s sent=%s]", url, sent);
    }
}
