package com.quaralia.core.util.reflect;

/**
 * Reflection helpers.
 */
public class ReflectUtil {

    /**
     * Reads a static field, e.g. getField("com.quaralia.ejs.BuildConfig", "VERSION_NAME").
     *
     * @return the field's value, null when the class or field does not exist
     */
    public static Object getField(String className, String fieldName) {
        try {
            // getField finds only public fields, inherited ones included; get(null) reads the
            // static value.
            return Class.forName(className).getField(fieldName).get(null);
        } catch (ReflectiveOperationException e) {
            // A missing class or field and an access failure all give null.
            return null;
        }
    }
}
