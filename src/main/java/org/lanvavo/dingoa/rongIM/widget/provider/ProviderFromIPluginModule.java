/*
 * Base for chat input-area plugins: subclasses supply a drawable and a title, which obtainDrawable
 * and obtainTitle hand to the SDK. On click this class stores the hosting activity, the
 * conversation's target id and its type in protected fields. Subclasses override onClick, call
 * super first, then use getTargetUser or getTargetGroup to build an Intent. These fields are
 * shared state set by onClick (context also by setContext), so the helpers see null values before
 * the first click.
 */
package org.lanvavo.dingoa.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;

import xtom.frame.util.PrefsUtil;

/**
 * 输入区域插件的基类：子类给出图标和标题，点击时记下所在会话（targetId、conversationType）和上下文。
 */
public abstract class ProviderFromIPluginModule implements IPluginModule {
    protected Context context;
    protected String targetId;
    protected Conversation.ConversationType conversationType;

    public abstract Drawable obtainPluginDrawable(Context context);

    public abstract CharSequence obtainPluginTitle(Context context);

    @Override
    public Drawable obtainDrawable(Context context) {
        return obtainPluginDrawable(context);
    }

    @Override
    public String obtainTitle(Context context) {
        CharSequence title = obtainPluginTitle(context);
        // A null title is returned as null rather than turned into the string "null".
        return title == null ? null : title.toString();
    }

    /**
     * 子类先调用本方法，之后 context、targetId、conversationType 才可用。
     */
    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        context = currentFragment.getActivity();
        targetId = extension.getTargetId();
        conversationType = extension.getConversationType();
    }

    /**
     * Results are ignored here; a subclass that starts an activity for result must override this.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 发送者（当前用户）的名字，缓存里没有时为 ""。
     */
    public String getSenderTitle() {
        // Looks up the current user id in the SDK's user-info cache; a missing entry and a missing
        // name both give the empty string, so callers never get null.
        UserInfo me = RongUserInfoManager.getInstance().getUserInfo(RongIM.getInstance().getCurrentUserId());
        if (me == null || me.getName() == null)
            return "";
        return me.getName();
    }

    /**
     * 单聊的对方，名字和头像取 SDK 缓存（没有时为 ""）。
     */
    protected SimpleUser getTargetUser() {
        UserInfo info = RongUserInfoManager.getInstance().getUserInfo(targetId);
        String name = info == null || info.getName() == null ? "" : info.getName();
        String avatar = info == null || info.getPortraitUri() == null ? "" : info.getPortraitUri().toString();
        // The id is the conversation's targetId, the second argument is passed empty, and the name
        // and avatar fall back to "" when the cache has no entry.
        return new SimpleUser(targetId, "", name, avatar);
    }

    /**
     * 群聊对应的团队，不在本地库里时为 null。
     */
    protected Group getTargetGroup() {
        // Keyed by the conversation's targetId and the logged-in user id stored in preferences
        // under "userId"; it needs context, so it must run after onClick or setContext.
        return GroupListDBClient.get(context).select(targetId, PrefsUtil.getString2(context, "userId"));
    }
}
