/*
 * Adds course-study commands to the H5 bridge of the common web activity: picking study persons,
 * downloading a course's files, opening the download list and reporting whether the current user
 * already downloaded a course. Download state lives in LitePal QyxyLesson rows found by course id.
 * One row is shared by all users, and its uids string collects one token "m" + user id + "," for
 * each user who downloaded it. Picking persons starts a selection screen with request code 10003
 * and, in parallel, loads candidate users on an AsyncTask into SelectUserHolder. The picked users
 * come back in onActivityResult and go to the page as a JSON array.
 */
package org.lanvavo.dingoa.qyxy;

import android.content.Intent;
import android.os.AsyncTask;

import com.brirobex.selectuser.SelectUserHolder;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingoa.activity.CommonWebActivity;
import org.lanvavo.dingoa.activity.SchoolWebActivity;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.QyxyFile;
import org.lanvavo.dingoa.entity.QyxyLesson;

public class QyxyWebActivity extends CommonWebActivity {

    /**
     * The parent handler always runs first. A name that matches none of the four branches gets
     * only that handling. Names are matched exactly, case included.
     */
    @Override
    public void otherMothdForH5(String methodName, JSONObject paramData) {
        super.otherMothdForH5(methodName, paramData);

        if ("h5ChooseStudyPersons".equals(methodName)) { // 选择学习人员
            h5ChooseStudyPersons(paramData);
        } else if ("h5DownloadCourse".equals(methodName)) { // 下载课程
            h5DownloadCourse(paramData);
        } else if ("h5GotoMyDownload".equals(methodName)) { // 查看下载列表
            h5GotoMyDownload();
        } else if ("h5CourseIsDownloaded".equals(methodName)) { // 判断当前用户是否已经下载课程
            h5CourseIsDownloaded(paramData);
        }
    }

    @Override
    protected void h5openWebView(JSONObject paramData) {
        // Urls containing "academy/v17/" open in SchoolWebActivity. Any other url, or a payload
        // without a "url" string (the JSONException is ignored), falls through and opens another
        // QyxyWebActivity.
        try {
            if (paramData.getString("url").contains("academy/v17/")) {
                h5openWebView(paramData, SchoolWebActivity.class, null);
                return;
            }
        } catch (JSONException e) {
        }

        h5openWebView(paramData, QyxyWebActivity.class, null);
    }

    /**
     * Completes the page's callback with "1" only when a lesson row exists for "courseid" and its
     * uids holds this user's token. No row, or no "courseid" in the payload, gives "0". The token
     * is delimited at both ends, so for user 2 the token "m2," is not found in "m12,", and user
     * 12's "m12," is not found in "m112,".
     */
    private void h5CourseIsDownloaded(JSONObject paramData) {
        try {
            QyxyLesson ql = LitePal.where("cid = ?", paramData.getString("courseid")).findFirst(QyxyLesson.class);

            if (ql != null) {
                if (ql.getUids().contains("m" + getUser_2().getId() + ",")) {
                    jsApi.getCompleteHandler_h5CourseIsDownloaded().complete("1");
                } else {
                    jsApi.getCompleteHandler_h5CourseIsDownloaded().complete("0");
                }
            } else {
                jsApi.getCompleteHandler_h5CourseIsDownloaded().complete("0");
            }

        } catch (JSONException e) {
            jsApi.getCompleteHandler_h5CourseIsDownloaded().complete("0");
        }
    }

    /**
     * Records the user against the course and queues its files. With an existing row the token is
     * appended only if absent: for user 12, uids "m5," becomes "m5,m12,", and a second call leaves
     * it unchanged. Without a row, one is built from the payload holding just this user's token.
     * Every exception is swallowed, so the page gets no reply either way.
     */
    private void h5DownloadCourse(JSONObject paramData) {
        try {
            final String uid = getUser_2().getId();

            QyxyLesson ql = LitePal.where("cid = ?", paramData.getString("courseid")).findFirst(QyxyLesson.class);

            if (ql != null) {
                String oldUids = ql.getUids();
                String toAddUid = "m" + uid + ",";
                if (!oldUids.contains(toAddUid)) {
                    oldUids += toAddUid;
                    ql.setUids(oldUids);
                    ql.save();
                }

                // Files are queued on each call, whether or not the token was newly added.
                List<QyxyFile> fl = ql.getFile_list();
                if (fl != null && fl.size() > 0) {
                    FileDownUtil.getInstance(mappContext).addTasks(fl);
                }
            } else {
                QyxyLesson ql1 = new QyxyLesson(paramData);

                ql1.setUids("m" + uid + ",");
                ql1.save();

                List<QyxyFile> fl = ql1.getFile_list();
                if (fl != null && fl.size() > 0) {
                    FileDownUtil.getInstance(mappContext).addTasks(fl);
                }
            }

        } catch (Exception e) {
        }
    }

    private void h5GotoMyDownload() {
        startActivity(new Intent(mappContext, CompanySchoolDownActivity.class));
    }

    private void h5ChooseStudyPersons(JSONObject paramData) {
        try {
            int maxCountLimit = getJsonInt(paramData, "maxCountLimit");
            int maxCount = getJsonInt(paramData, "maxCount");
            // A maxCountLimit of 0 means no cap, so maxCount becomes Integer.MAX_VALUE. Otherwise
            // the payload's maxCount is kept: maxCountLimit 1 with maxCount 5 allows 5.
            maxCount = maxCountLimit == 0 ? Integer.MAX_VALUE : maxCount;
            // isSelf is passed to the task as text, where "0" removes the current user from the
            // candidates.
            int selectFlage = getJsonInt(paramData, "isSelf");

            ArrayList<String> selList = null;
            // A missing "selected" key leaves selList null. A present value that is not a
            // JSONArray yields an empty list. An array is copied entry by entry as strings.
            if (paramData.has("selected")) {
                selList = new ArrayList<String>();
                Object selected = paramData.get("selected");
                if (selected instanceof JSONArray) {
                    JSONArray jsarray = (JSONArray) selected;
                    for (int i = 0; i < jsarray.length(); i++) {
                        String sid = jsarray.getString(i);
                        selList.add(sid);
                    }
                }
            }

            String lmts = "已到达套餐限定人数";

            // The selection screen starts before the candidates are loaded. The task hands them to
            // SelectUserHolder only when it finishes.
            startSelAcvity(maxCount, selList, null, "指定学习人员", false, 10003, lmts, true);

            new getCompanyserTask().execute(selectFlage + "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the current user's company members off the main thread and publishes them to
     * SelectUserHolder on completion.
     */
    private class getCompanyserTask extends AsyncTask<String, Void, Void> {

        private String myuid;
        /**
         * Replaced by the database result in doInBackground and read in onPostExecute on the main
         * thread.
         */
        private ArrayList<DdUser> dduserList = new ArrayList<DdUser>();

        @Override
        protected void onPreExecute() {
            // The user id is read on the main thread before the background work starts.
            myuid = getUser_2().getId();
        }

        @Override
        protected Void doInBackground(String... params) {

            String type = params[0];

            Group cp = GroupListDBClient.get(mappContext).getCompany(getUser_2().getId());

            // A user with no company record gets an empty candidate list.
            if (cp == null) {
                return null;
            }
            dduserList = allUserDBClient.getGroupUers_dd(myuid, cp.getGroup_id());

            // Type "0" drops the first entry whose id equals the current user. With [a, me, b] the
            // loop breaks on me before index++, so index is 1 and me is removed.
            if ("0".equals(type)) {
                boolean isremove = false;
                int index = 0;

                for (DdUser u : dduserList) {
                    if (myuid.equals(u.getUserId())) {
                        isremove = true;
                        break;
                    }
                    index++;
                }

                //如果当前用户包含在可选列表中，则移除掉
                if (isremove) {
                    dduserList.remove(index);
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            SelectUserHolder.getInstance().setData(null, dduserList);
        }
    }

    /**
     * Only RESULT_OK results are handled here. Other result codes skip the parent's
     * onActivityResult entirely.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10003:
                    if (data != null) {
                        ArrayList<DdUser> selList = data.getParcelableArrayListExtra("sel_users");
                        // An empty or missing selection sends nothing to the page. Each user
                        // becomes one object, giving e.g. [{"personName":"…","personId":"…"}].
                        if (selList != null && selList.size() > 0) {
                            JSONArray jsarray = new JSONArray();
                            for (int i = 0; i < selList.size(); i++) {
                                DdUser user = selList.get(i);
                                String userId = user.getUserId();
                                String userName = user.getUserName();
                                String userRemark = user.getRemarkName();

                                JSONObject jsobj = new JSONObject();
                                try {
                                    // The remark name is sent when isNull reports it as set;
                                    // otherwise the user name is sent.
                                    if (!isNull(userRemark)) {
                                        jsobj.put("personName", userRemark);
                                    } else {
                                        jsobj.put("personName", userName);
                                    }
                                    jsobj.put("personId", userId);
                                    jsarray.put(jsobj);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            String selResult = jsarray.toString();

                            jsApi.getCompleteHandler_h5ChooseStudyPersons().complete(selResult);
                        }
                        // Request 10003 with data breaks out to the parent handler below. With
                        // null data it returns without calling it.
                        break;
                    }
                    return;
                default:
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }


    }

}
