// Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare.OnekeyShare): collects what to
// share and where, then shows the share panel. No share platform can be reached here, so of what
// is set only the platform and the callback matter: show() reports the chosen platform (or, with
// none chosen, an unnamed one) unavailable through the callback's onError.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

    private String platform;
    private PlatformActionListener callback;

    public void setTitle(String title) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
    }

    public void setUrl(String url) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setImagePath(String imagePath) {
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSilent(boolean silent) {
    }

    public void setDialogMode(boolean dialogMode) {
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setViewToShare(View viewToShare) {
    }

    public void setVenueName(String venueName) {
    }

    public void setVenueDescription(String venueDescription) {
    }

    public void setInstallUrl(String installUrl) {
    }

    public void setExecuteUrl(String executeUrl) {
    }

    public void addHiddenPlatform(String platform) {
    }

    public void show(Context context) {
        if (callback == null) {
            return;
        }
        Platform target = platform == null ? null : ShareSDK.getPlatform(platform);
        if (target == null) {
            target = new UnnamedPlatform();
        }
        callback.onError(target, Platform.SHARE_ACTION,
                new IllegalStateException("no share platform is available"));
    }

    /** The platform reported when none was chosen: it has no name. */
    private static final class UnnamedPlatform extends Platform {
        UnnamedPlatform() {
            super("");
        }
    }
}
