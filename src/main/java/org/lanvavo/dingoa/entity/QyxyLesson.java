/*
 * Describes one course lesson and its files, built from a JSON object and stored as a LitePal row.
 * Parsing turns the color text into an int and builds a QyxyFile for each entry of the "content"
 * array. It also adds the files' durations into length. status is ignored by LitePal; uids and
 * downfinish are not read from JSON and are set only through setters.
 */
package org.lanvavo.dingoa.entity;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import xtom.frame.error.WrappedException;

public class QyxyLesson extends LitePalSupport {
    private String uids;
    private String cid;
    private long length;
    private int downfinish;
    private int type_color_rgb;
    private String lesson_book_name;
    private String lesson_name;
    private String author;
    /**
     * Starts as an empty list, so getFile_list returns a usable list even when the JSON has no
     * content, unless a caller sets it to null.
     */
    private List<QyxyFile> file_list = new ArrayList<>();


    @Column(ignore = true)
    private String status;

    public QyxyLesson(JSONObject json) throws WrappedException {
        super();
        if (json != null) {
            try {
                lesson_book_name = get(json, "type_text");
                cid = get(json, "courseid");
                lesson_name = get(json, "coursename");
                author = get(json, "post_name");
                // Empty or missing color text falls back to parseColor's default; text that cannot
                // be parsed aborts the whole constructor.
                type_color_rgb = parseColor(get(json, "type_color_rgb"));
                length = 0L;
                // The check reads the value as text first. A JSON null or an empty string skips
                // the loop and leaves length at 0. An empty array "[]" passes the check and adds
                // nothing.
                if (!json.isNull("content") && get(json, "content").length() > 0) {
                    JSONArray content = json.getJSONArray("content");
                    if (content != null) {
                        for (int i = 0; i < content.length(); i++) {
                            // Each element must be a JSON object; any other type fails the cast,
                            // and the catch below wraps that failure like the others.
                            JSONObject contents = (JSONObject) content.get(i);
                            QyxyFile file = new QyxyFile(contents);
                            file_list.add(file);
                            // Durations of 120 and 300 give length 420. A file whose duration
                            // fails to parse aborts the whole lesson, not just that file.
                            length += file.getDuration();
                        }
                    }
                }
            } catch (Exception e) {
                // The catch takes every exception, so JSON, cast, color and per-file failures all
                // leave as a WrappedException.
                throw new WrappedException(e);
            }
        }
    }

    public QyxyLesson() {

    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUids() {
        return uids;
    }

    public void setUids(String uids) {
        this.uids = uids;
    }

    public String getLesson_book_name() {
        return lesson_book_name;
    }

    public void setLesson_book_name(String lesson_book_name) {
        this.lesson_book_name = lesson_book_name;
    }

    public String getLesson_name() {
        return lesson_name;
    }

    public void setLesson_name(String lesson_name) {
        this.lesson_name = lesson_name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public int getDownfinish() {
        return downfinish;
    }

    public void setDownfinish(int isdownfinish) {
        this.downfinish = isdownfinish;
    }

    public int getType_color_rgb() {
        return type_color_rgb;
    }

    public void setType_color_rgb(int type_color_rgb) {
        this.type_color_rgb = type_color_rgb;
    }

    public List<QyxyFile> getFile_list() {
        return file_list;
    }

    public void setFile_list(List<QyxyFile> file_list) {
        this.file_list = file_list;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    protected String get(JSONObject json, String key) throws JSONException {
        if (!json.isNull(key)) {
            return json.getString(key);
        }
        return null;
    }

    /**
     * Null or empty text returns the fixed fallback value. Otherwise Color.parseColor reads forms
     * such as "#RRGGBB" or "#AARRGGBB", and any text it rejects is rethrown as an
     * IllegalStateException.
     */
    private int parseColor(String color) throws Exception {
        if (TextUtils.isEmpty(color)) {
            return 0xFFAFAEAF;
        } else {
            int colorInt;
            try {

                colorInt = Color.parseColor(color);

            } catch (Exception e) {
                throw new IllegalStateException("error");
            }
            return colorInt;
        }
    }
}
