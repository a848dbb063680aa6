// Stands in for the RongCloud IM SDK (not served): the user and group info cache. A
// user or group missing from the cache is asked of the app's provider (RongIM.setUserInfoProvider /
// setGroupInfoProvider); its answer is cached when the provider was set with caching on.
package io.rong.imkit.userInfoCache;

import android.content.Context;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RongUserInfoManager {
    private static final RongUserInfoManager sInstance = new RongUserInfoManager();
    private final Map<String, UserInfo> users = new ConcurrentHashMap<>();
    private final Map<String, Group> groups = new ConcurrentHashMap<>();
    private volatile RongIM.UserInfoProvider userInfoProvider;
    private volatile RongIM.GroupInfoProvider groupInfoProvider;
    private volatile boolean cacheUsers;
    private volatile boolean cacheGroups;
    private Context appContext;

    public static RongUserInfoManager getInstance() {
        return sInstance;
    }

    /** Called by RongIM.init: another application object (another run) starts with an empty cache. */
    public synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (app == appContext)
            return;
        appContext = app;
        users.clear();
        groups.clear();
    }

    public UserInfo getUserInfo(String userId) {
        if (userId == null)
            return null;
        UserInfo info = users.get(userId);
        RongIM.UserInfoProvider provider = userInfoProvider;
        if (info == null && provider != null) {
            info = provider.getUserInfo(userId);
            if (info != null && cacheUsers)
                users.put(userId, info);
        }
        return info;
    }

    public Group getGroupInfo(String groupId) {
        if (groupId == null)
            return null;
        Group group = groups.get(groupId);
        RongIM.GroupInfoProvider provider = groupInfoProvider;
        if (group == null && provider != null) {
            group = provider.getGroupInfo(groupId);
            if (group != null && cacheGroups)
                groups.put(groupId, group);
        }
        return group;
    }

    public void setUserInfo(UserInfo info) {
        if (info != null && info.getUserId() != null)
            users.put(info.getUserId(), info);
    }

    public void setGroupInfo(Group group) {
        if (group != null && group.getId() != null)
            groups.put(group.getId(), group);
    }

    public void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean cache) {
        userInfoProvider = provider;
        cacheUsers = cache;
    }

    public void setGroupInfoProvider(RongIM.GroupInfoProvider provider, boolean cache) {
        groupInfoProvider = provider;
        cacheGroups = cache;
    }
}
