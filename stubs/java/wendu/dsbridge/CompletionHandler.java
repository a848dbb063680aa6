// Stand-in for DSBridge (wendu.dsbridge.CompletionHandler): the page's callback of an asynchronous
// call into Java; complete() hands the result back to the page.
package wendu.dsbridge;

public interface CompletionHandler<T> {

    /**
     * DSBridge's interface also declares complete() and setProgressData(value).
     */
    void complete(T retValue);
}
