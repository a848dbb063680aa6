// Stand-in for LitePal's older entity base class (org.litepal.crud.DataSupport), kept by the
// library beside LitePalSupport; its static deleteAll is LitePal.deleteAll.
package org.litepal.crud;

import org.litepal.LitePal;

public class DataSupport extends LitePalSupport {

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePal.deleteAll(modelClass, conditions);
    }
}
