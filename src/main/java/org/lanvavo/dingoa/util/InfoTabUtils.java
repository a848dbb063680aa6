/*
 * Reports whether a new tab list holds any tab whose channel id is missing from an old list,
 * comparing each new tab with every old tab through equals on getChannelid.
 */
package org.lanvavo.dingoa.util;

import java.util.Iterator;
import java.util.List;

import org.lanvavo.dingoa.entity.InfoTab;

public class InfoTabUtils {
    public InfoTabUtils() {
    }

    public static boolean hasNewInfoTab(List<InfoTab> mTabsList_old, List<InfoTab> mTabsList_new) {
        // A null or empty old list counts as new tabs being present, so true comes back without
        // reading the new list.
        if (mTabsList_old != null && mTabsList_old.size() > 0) {
            Iterator<InfoTab> it_new = mTabsList_new.iterator();

            boolean isExist;
            // The loop stops at the first new tab whose id is not found (true) or when the new
            // list runs out (false); e.g. old {a,b} and new {b,c} gives true at c.
            do {
                if (!it_new.hasNext()) {
                    return false;
                }

                InfoTab tab_new = it_new.next();
                isExist = false;
                Iterator<InfoTab> it_old = mTabsList_old.iterator();

                while (it_old.hasNext()) {
                    InfoTab tab_old = it_old.next();
                    if (tab_new.getChannelid().equals(tab_old.getChannelid())) {
                        isExist = true;
                        break;
                    }
                }
            } while (isExist);

            return true;
        } else {
            return true;
        }
    }
}
