// Stand-in for ShareSDK (cn.sharesdk.framework.Platform): a share / sign-in platform (QQ, WeChat,
// Weibo). These are outside sign-in services that cannot be reached here: no account is ever
// authorised, and asking for the user's profile reports the platform unavailable through the
// listener's onError.
package cn.sharesdk.framework;

public class Platform {

    /** Action code of a profile request (showUser), as the listeners see it. */
    public static final int ACTION_USER_INFOR = 8;
    /** Action code of a share. */
    public static final int SHARE_ACTION = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return false;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
    }

    public void showUser(String account) {
        if (listener != null) {
            listener.onError(this, ACTION_USER_INFOR, unavailable(name));
        }
    }

    static Throwable unavailable(String name) {
        return new IllegalStateException("platform " + name + " is not available");
    }
}
