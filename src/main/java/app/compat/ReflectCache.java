package app.compat;

import java.lang.reflect.Method;

/** Methods looked up once by reflection. */
public final class ReflectCache {
    public static Method primary;
    public static Method secondary;

    private ReflectCache() {
    }
}
