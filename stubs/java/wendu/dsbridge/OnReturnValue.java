// Stand-in for DSBridge (wendu.dsbridge.OnReturnValue): receives what a JavaScript handler the page
// registered returned to DWebView.callHandler.
package wendu.dsbridge;

public interface OnReturnValue {

    void onValue(String retValue);
}
