/*
 * Writes and reads nullable String, Long and Integer values to a Parcel with a leading int marker:
 * 1 followed by the value, or a lone 0 for null. Reads must mirror the writes in the same order
 * and type, because each read consumes the marker before the value.
 */
package com.brirobex.photopicker.util;

import android.os.Parcel;

public class ParcelUtils {

    public static void writeNullableString(Parcel out, String str) {
        if (str != null) {
            out.writeInt(1);
            out.writeString(str);
        } else {
            out.writeInt(0);
        }
    }

    public static void writeNullableLong(Parcel out, Long v) {
        if (v != null) {
            out.writeInt(1);
            out.writeLong(v);
        } else {
            out.writeInt(0);
        }
    }

    public static void writeNullableInt(Parcel out, Integer v) {
        if (v != null) {
            out.writeInt(1);
            out.writeInt(v);
        } else {
            out.writeInt(0);
        }
    }

    public static Integer readNullableInt(Parcel in) {
        // Any marker other than 1 yields null and consumes no value.
        boolean notNull = in.readInt() == 1;
        return notNull ? in.readInt() : null;
    }

    public static Long readNullableLong(Parcel in) {
        boolean notNull = in.readInt() == 1;
        return notNull ? in.readLong() : null;
    }

    public static String readNullableString(Parcel in) {
        boolean notNull = in.readInt() == 1;
        return notNull ? in.readString() : null;
    }
}
