// Stands in for the RongCloud IM SDK (not served): marks a sent group message as one whose readers
// are tracked (a read receipt was requested for it).
package io.rong.imlib.model;

public class ReadReceiptInfo {
    private boolean isReadReceiptMessage;

    public boolean isReadReceiptMessage() {
        return isReadReceiptMessage;
    }

    public void setIsReadReceiptMessage(boolean isReadReceiptMessage) {
        this.isReadReceiptMessage = isReadReceiptMessage;
    }
}
