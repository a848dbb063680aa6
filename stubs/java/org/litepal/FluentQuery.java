// Part of the LitePal stand-in (org.litepal): the query LitePal.where(...) builds, read from the
// entity's table.
package org.litepal;

import android.database.Cursor;

import org.litepal.crud.TableMap;
import org.litepal.crud.async.FindExecutor;
import org.litepal.tablemanager.Connector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FluentQuery {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new java.util.concurrent.ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "litepal-async");
            t.setDaemon(true);
            return t;
        }
    });

    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return query(modelClass, null);
    }

    /** The matching row with the lowest id, or null. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = query(modelClass, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> FindExecutor findFirstAsync(final Class<T> modelClass) {
        final FindExecutor executor = new FindExecutor();
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                executor.finish(findFirst(modelClass));
            }
        });
        return executor;
    }

    private <T> List<T> query(Class<T> modelClass, String limit) {
        TableMap map = TableMap.of(modelClass);
        // Rows always come back sorted by id ascending, so findFirst gives the lowest id; LitePal
        // itself adds no order to a where query unless order() is called, so its first row can be
        // any match.
        Cursor c = Connector.getDatabase(modelClass).query(map.table, null,
                TableMap.clause(conditions), TableMap.args(conditions), null, null, TableMap.ID + " asc", limit);
        ArrayList<T> list = new ArrayList<T>();
        try {
            while (c.moveToNext()) {
                list.add(map.read(modelClass, c));
            }
        } finally {
            c.close();
        }
        return list;
    }
}
