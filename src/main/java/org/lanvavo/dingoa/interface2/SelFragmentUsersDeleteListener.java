/*
 * One callback that hands the page the users remaining after a deletion.
 */
package org.lanvavo.dingoa.interface2;

import java.util.ArrayList;

import org.lanvavo.dingoa.entity.User;

/**
 * 选人页中已选成员被删除（广播 com.dingdingwork.selmember.delete）后，把剩下的成员交给页面。
 */
public interface SelFragmentUsersDeleteListener {
    void onUserChange(ArrayList<User> users);
}
