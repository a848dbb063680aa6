// Stands in for the RongCloud IM SDK (not served): a discussion (ad-hoc group). Discussions live on
// the cloud, which is not here, so none is ever made and there is nothing to give.
package io.rong.imlib.model;

public class Discussion {

    /**
     * Always null here, while the SDK's Discussion returns its stored name.
     */
    public String getName() {
        return null;
    }
}
