// Stand-in for ShareSDK (cn.sharesdk.framework.PlatformDb): the signed-in account of a platform. No
// platform can be signed in to here, so every value is null.
package cn.sharesdk.framework;

public class PlatformDb {

    PlatformDb() {
    }

    public String getUserId() {
        return null;
    }

    public String getUserName() {
        return null;
    }

    public String getUserIcon() {
        return null;
    }

    public String get(String key) {
        return null;
    }
}
