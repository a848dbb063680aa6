/*
 * Keeps one process-wide holder for the group list, the user list and an optional list of
 * preselected users, created lazily by getInstance. Either setData method stores the lists and
 * pushes them to the registered AllDataCallback, if there is one. clear() drops the data and the
 * listener, so callers must call setListener again before the next set.
 */
package com.brirobex.selectuser;

import com.brirobex.selectuser.callback.AllDataCallback;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;

public class SelectUserHolder {

    private static SelectUserHolder instance;

    private ArrayList<DdUser> users;
    private ArrayList<DdGroup> groups;
    private ArrayList<DdUser> selectedUsers;
    private boolean dataReady = false;

    private AllDataCallback listener;

    /**
     * The instance is created on the first call, and every later call returns that same object;
     * clear() empties its fields but keeps the instance.
     */
    public static SelectUserHolder getInstance(){
        if (instance == null) {
            instance = new SelectUserHolder();
        }
        return instance;
    }

    public void setData(ArrayList<DdGroup> groups, ArrayList<DdUser> users) {
        this.groups = groups;
        this.users = users;
        dataReady = true;
        if (listener != null) {
            // The callback gets null for the selected users, yet the selectedUsers field is left
            // untouched, so getSelectedUsers can still return a list stored by an earlier
            // setDataWithSelected.
            listener.onalldata_getted(users, groups, null);
        }
    }

    public void setDataWithSelected(ArrayList<DdGroup> groups, ArrayList<DdUser> users, ArrayList<DdUser> selectedUsers) {
        this.groups = groups;
        this.users = users;
        this.selectedUsers = selectedUsers;
        dataReady = true;
        if (listener != null) {
            listener.onalldata_getted(users, groups, selectedUsers);
        }
    }

    public void clear() {
        groups   = null;
        users    = null;
        selectedUsers   = null;
        dataReady       = false;
        listener        = null;
    }


    public ArrayList<DdUser> getUsers() {
        return users;
    }

    public ArrayList<DdGroup> getGroups() {
        return groups;
    }

    public ArrayList<DdUser> getSelectedUsers() {
        return selectedUsers;
    }

    /**
     * Data stored before this call is not replayed to the new listener; it only hears later
     * setData or setDataWithSelected calls.
     */
    public void setListener(AllDataCallback listener) {
        this.listener = listener;
    }
}
