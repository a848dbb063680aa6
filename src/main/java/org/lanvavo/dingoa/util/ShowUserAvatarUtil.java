/*
 * Builds a text avatar: a circle in a colour picked from a fixed palette by the id's hash, with
 * two characters of the name in white on top. colorOf and shortName are pure helpers.
 * setAutoAvatarFromUid applies them to the two views and skips whichever view is null.
 */
package org.lanvavo.dingoa.util;

import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 没有头像时的文字头像：按 id 取固定的底色，在上面显示名字中的两个字。
 */
public class ShowUserAvatarUtil {

    private static final int[] COLORS = {0xFF4DA9EB, 0xFF5CC98C, 0xFFF5A623, 0xFFF2725E, 0xFF9B7FE6, 0xFF4FC4C9};

    private static ShowUserAvatarUtil instance;

    public static synchronized ShowUserAvatarUtil getInstance() {
        if (instance == null) {
            instance = new ShowUserAvatarUtil();
        }
        return instance;
    }

    public static boolean isNull(String str) {
        return str == null || "".equals(str);
    }

    /**
     * 同一个 id 总是同一种底色。
     */
    static int colorOf(String id) {
        int hash = id == null ? 0 : id.hashCode();
        // Masking the sign bit keeps the index non-negative even for negative hash codes. A null
        // id always gets COLORS[0].
        return COLORS[(hash & 0x7fffffff) % COLORS.length];
    }

    /**
     * 头像上的字：团队/部门取名字的前两个字，个人取后两个字；名字为空时不显示文字。
     */
    static String shortName(String name, boolean isGroup) {
        // A null or empty name gives "". A whitespace-only name trims to zero code points and also
        // returns "".
        if (isNull(name)) {
            return "";
        }
        String trimmed = name.trim();
        // Counts code points rather than chars, so a surrogate-pair character counts once and is
        // never split. Example: a three-character name ABC gives "BC" for a person and "AB" for a
        // group.
        int count = trimmed.codePointCount(0, trimmed.length());
        if (count <= 2) {
            return trimmed;
        }
        if (isGroup) {
            return trimmed.substring(0, trimmed.offsetByCodePoints(0, 2));
        }
        return trimmed.substring(trimmed.offsetByCodePoints(0, count - 2));
    }

    /**
     * @param id        用户或团队 id，决定底色
     * @param colorImg  显示圆形底色的 ImageView
     * @param nameView  叠在底色上的文字
     * @param name      名字
     * @param isGroup   团队/部门为 true
     */
    public static void setAutoAvatarFromUid(String id, ImageView colorImg, TextView nameView, String name, boolean isGroup) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(colorOf(id));
        if (colorImg != null) {
            colorImg.setImageDrawable(circle);
        }
        if (nameView != null) {
            nameView.setText(shortName(name, isGroup));
            nameView.setTextColor(0xFFFFFFFF);
        }
    }
}
