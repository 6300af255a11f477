/*
 * Two shared static slots for Method objects; both stay null until something assigns them.
 */
package app.compat;

import java.lang.reflect.Method;

/** Methods looked up once by reflection; null where the platform lacks them. */
public final class ReflectCache {
    public static Method fastMethod;
    public static Method fallbackMethod;
}
