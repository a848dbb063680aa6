// Part of the LitePal stand-in (org.litepal): opens the app's SQLite database as configured by
// assets/litepal.xml (dbname, version, and the entity classes to map) and creates a table for each
// mapped class, and for any other entity class on first use.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Xml;

import org.litepal.crud.TableMap;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Connector {

    private static final String TAG = "LitePal";

    private static Context context;
    private static Helper helper;
    private static final Set<Class<?>> ensured = new HashSet<Class<?>>();

    /** Keeps the application context; a new one closes the database opened for the old. */
    public static synchronized void initialize(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (app != context) {
            if (helper != null) {
                helper.close();
            }
            helper = null;
            context = app;
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(context) has not been called");
        }
        if (helper == null) {
            helper = new Helper(context, readConfig(context));
            ensured.clear();
        }
        return helper.getWritableDatabase();
    }

    /** The database, with the table of cls created if this connection has not made it yet. */
    public static synchronized SQLiteDatabase getDatabase(Class<?> cls) {
        SQLiteDatabase db = getDatabase();
        if (!ensured.contains(cls)) {
            TableMap.of(cls).ensureTable(db);
            ensured.add(cls);
        }
        return db;
    }

    private static final class Config {
        String dbname = "litepal";
        int version = 1;
        final List<String> classes = new ArrayList<String>();
    }

    private static Config readConfig(Context ctx) {
        Config config = new Config();
        try {
            InputStream in = ctx.getAssets().open("litepal.xml");
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                    if (e != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String tag = parser.getName();
                    if ("dbname".equals(tag)) {
                        config.dbname = parser.getAttributeValue(null, "value");
                    } else if ("version".equals(tag)) {
                        config.version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
                    } else if ("mapping".equals(tag)) {
                        config.classes.add(parser.getAttributeValue(null, "class"));
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // A missing or unreadable litepal.xml falls back to defaults here, while LitePal
            // throws when it cannot find the file.
            Log.w(TAG, "litepal.xml not read, using defaults", e);
        }
        return config;
    }

    private static final class Helper extends SQLiteOpenHelper {
        private final Config config;

        Helper(Context ctx, Config config) {
            super(ctx, config.dbname.endsWith(".db") ? config.dbname : config.dbname + ".db", null, config.version);
            this.config = config;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        /**
         * This does nothing on a version change here, while LitePal's upgrade also drops columns
         * and tables no longer mapped.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // Every mapped table exists from the start, so raw queries on a class that has stored
            // nothing yet find an empty table; tables are only created or widened, never dropped.
            for (String name : config.classes) {
                try {
                    TableMap.of(Class.forName(name)).ensureTable(db);
                } catch (ClassNotFoundException e) {
                    Log.w(TAG, "mapped class not found: " + name);
                }
            }
        }
    }
}
