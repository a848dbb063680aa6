/*
 * Supplies a MyContactsFragment through createFragment; the contact browsing and inviting are done
 * by that fragment.
 */
package org.lanvavo.dingoa.activity;

import android.support.v4.app.Fragment;

import org.lanvavo.dingoa.fragment.MyContactsFragment;

/**
 * 手机通讯录（联系人页的入口）：装着 MyContactsFragment 的浏览模式；已是盯盯用户的进入其主页，
 * 其余发短信邀请。
 */
public class MyContactsActivity extends DdFriendActivity {

    @Override
    protected Fragment createFragment() {
        return new MyContactsFragment();
    }
}
