/*
 * Stand-in for Splunk MINT's MintCallback (the crash-reporting service is not served): what the
 * stand-in Mint tells the app about the reports it keeps and about an uncaught crash.
 */
package com.splunk.mint;

public interface MintCallback {
    void netSenderResponse(NetSenderResponse netSenderResponse);

    void dataSaverResponse(DataSaverResponse dataSaverResponse);

    void lastBreath(Exception e);
}
