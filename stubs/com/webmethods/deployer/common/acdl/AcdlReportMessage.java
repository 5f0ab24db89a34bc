/* Stand-in for the deployer's AcdlReportMessage: a message of a deployment report. */
package com.webmethods.deployer.common.acdl;

public class AcdlReportMessage {
    private final String text;

    public AcdlReportMessage(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
