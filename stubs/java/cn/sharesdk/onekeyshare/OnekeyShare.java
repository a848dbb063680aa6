// Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare.OnekeyShare): collects what to
// share and where, then shows the share panel. No share platform can be reached here, so show()
// reports the chosen platform (or, with none chosen, an unnamed one) unavailable through the
// callback's onError.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

    private String title;
    private String titleUrl;
    private String text;
    private String url;
    private String imageUrl;
    private String imagePath;
    private String platform;
    private boolean silent;
    private boolean dialogMode;
    private OnekeyShareTheme theme = OnekeyShareTheme.CLASSIC;
    private PlatformActionListener callback;
    private View viewToShare;
    private String venueName;
    private String venueDescription;
    private String installUrl;
    private String executeUrl;
    private final List<String> hiddenPlatforms = new ArrayList<String>();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setDialogMode(boolean dialogMode) {
        this.dialogMode = dialogMode;
    }

    public void setTheme(OnekeyShareTheme theme) {
        this.theme = theme;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setViewToShare(View viewToShare) {
        this.viewToShare = viewToShare;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    public void setVenueDescription(String venueDescription) {
        this.venueDescription = venueDescription;
    }

    public void setInstallUrl(String installUrl) {
        this.installUrl = installUrl;
    }

    public void setExecuteUrl(String executeUrl) {
        this.executeUrl = executeUrl;
    }

    public void addHiddenPlatform(String platform) {
        hiddenPlatforms.add(platform);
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
