/*
 * Sorts user, group and job lists in place for display by building a sort key string on each
 * element and then ordering by plain string comparison. Every method first writes its key into the
 * elements through a setter and then sorts on that stored key, so the keys stay on the objects
 * after sorting. Users are grouped by role and then by the getSelling form of their display name.
 * Groups are ordered by a zero-padded order number and then their char index. Jobs are ordered by
 * the getSelling form of their name.
 */
package org.lanvavo.dingoa.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.lanvavo.dingoa.CharacterParser;
import org.lanvavo.dingoa.entity.CompanyJob;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;

public class GroupUtil {
    /**
     * Null lists and lists with fewer than two elements are left untouched and get no sort key
     * written.
     */
    public static void sortUserlist(ArrayList<SimpleUser> list) {
        if (list != null && list.size() > 1) {
            CharacterParser characterParser = CharacterParser.getInstance();
            for (SimpleUser u : list) {
                // The note nickname wins when it is set; an empty or null note falls back to the
                // plain nickname.
                String name_for_show = u.getnote_nickname();
                if (TextUtils.isEmpty(name_for_show)) {
                    name_for_show = u.getNickname();
                }
                String pinyin = characterParser.getSelling(name_for_show);
                // The role prefix makes every admin sort before every leader and every leader
                // before everyone else, whatever the names; for example a leader keyed "b" plus
                // the name sorts ahead of a member keyed "c" plus the name.
                if ("admin".equals(u.getRole())) {
                    u.setSort("a" + pinyin);
                } else if ("leader".equals(u.getRole())) {
                    u.setSort("b" + pinyin);
                } else {
                    u.setSort("c" + pinyin);
                }
            }
            //排序
            Collections.sort(list, new Comparator<SimpleUser>() {
                @Override
                public int compare(SimpleUser item, SimpleUser beCompare) {
                    // Returns -1 when item's key is smaller, which gives ascending string order on
                    // the keys; equal keys keep their relative order because Collections.sort is
                    // stable.
                    if (beCompare.getSort().compareTo(item.getSort()) > 0) {
                        return -1;
                    } else if (beCompare.getSort().compareTo(item.getSort()) == 0) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    /**
     * Builds each group's sort_time as the padded order number followed by getCharindex, so the
     * char index only decides between groups with the same order number.
     */
    public static void sortGrouplist(ArrayList<Group> list) {
        if (list != null && list.size() > 1) {
            for (Group g : list) {
                int order_num = g.getOrder_num();
                String order_num_str;
                // Padding to three digits makes string order match numeric order for values 0
                // through 999; for example 7 becomes "007" and 42 becomes "042", so "007" sorts
                // before "042", which sorts before "100".
                if (order_num < 10) {
                    order_num_str = "00" + order_num;
                } else if (order_num < 100) {
                    order_num_str = "0" + order_num;
                } else {
                    order_num_str = String.valueOf(order_num);
                }
                String sort_time = order_num_str + g.getCharindex();
                g.setSort_time(sort_time);
            }
            //排序
            Collections.sort(list, new Comparator<Group>() {
                @Override
                public int compare(Group item, Group beCompare) {
                    String item_good = item.getSort_time();
                    String beCompare_good = beCompare.getSort_time();
                    // Plain ascending comparison of the sort_time strings built above.
                    if (beCompare_good.compareTo(item_good) > 0) {
                        return -1;
                    } else if (beCompare_good.compareTo(item_good) == 0) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    /**
     * Writes the getSelling form of each job name into the job's pinyin field, then sorts
     * ascending on that field alone.
     */
    public static void sortJoblist(ArrayList<CompanyJob> list) {
        if (list != null && list.size() > 1) {
            CharacterParser characterParser = CharacterParser.getInstance();
            for (CompanyJob j : list) {
                String name = j.getName();
                String pinyin = characterParser.getSelling(name);
                j.setPinyin(pinyin);
            }
            //排序
            Collections.sort(list, new Comparator<CompanyJob>() {
                @Override
                public int compare(CompanyJob item, CompanyJob beCompare) {
                    // Ascending string order on the stored pinyin; jobs with equal values keep
                    // their incoming order.
                    if (beCompare.getPinyin().compareTo(item.getPinyin()) > 0) {
                        return -1;
                    } else if (beCompare.getPinyin().compareTo(item.getPinyin()) == 0) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

}
