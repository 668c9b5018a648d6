/*
 * Calls a method or sets a field that cls itself declares, found by name, whether public or not.
 * Non-public members are made accessible first. Errors are printed and swallowed.
 */
package reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ReflectionHelper
{
    /**
     * Pass null obj for static methods; null is returned both on failure and for void methods.
     * argsType must match the declared parameter types exactly.
     */
    public static Object invokeMethod(Class cls, Object obj, String methodName, Class[] argsType, Object[] args) {
        try {
            Method m = cls.getDeclaredMethod(methodName, argsType);
            if (!Modifier.isPublic(m.getModifiers())) {
                m.setAccessible(true);
            }
            return m.invoke(obj, args);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * A missing field or a wrong value type leaves the field unchanged, and only a stack trace
     * shows it.
     */
    public static void setField(Class cls, Object obj, String propertyName, Object value) {
        try {
            Field field = cls.getDeclaredField(propertyName);
            if (!Modifier.isPublic(field.getModifiers())) {
                field.setAccessible(true);
            }
            field.set(obj, value);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
