// Stand-in for the X5 web engine (com.tencent.smtt.export.external.interfaces.ConsoleMessage): a line
// a page wrote to its console.
package com.tencent.smtt.export.external.interfaces;

public class ConsoleMessage {

    private final String message;
    private final int lineNumber;

    public ConsoleMessage(String message, int lineNumber) {
        this.message = message;
        this.lineNumber = lineNumber;
    }

    public String message() {
        return message;
    }

    public int lineNumber() {
        return lineNumber;
    }
}
