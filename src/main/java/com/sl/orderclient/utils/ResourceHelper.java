/*
 * Finds a resource ID by its field name in a given R class, using reflection, and returns -1 when
 * the lookup fails.
 */
package com.sl.orderclient.utils;

import java.lang.reflect.Field;

public class ResourceHelper {

    public static int getResId(String resName, Class<?> r) {
        try {
            Field idField = r.getDeclaredField(resName);
            // For a static field, Field.getInt ignores its argument, so this works for the static
            // int fields of an R class. A missing name or a non-int field throws and leads to -1.
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
