// Stand-in for the vendor UI kit's utils.GroupEventHandler: reflection on fields and methods that a class
// declares (framework internals such as TextView.mEditor). A missing member or failed access is logged and
// gives null.
package utils;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GroupEventHandler {
    private static final String TAG = "GroupEventHandler";

    public static Object getFieldValue(Object target, String fieldName, Class<?> clazz) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "getFieldValue " + fieldName + ": " + e);
            return null;
        }
    }

    public static void setFieldValue(String fieldName, Object target, Object value, Class<?> clazz) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "setFieldValue " + fieldName + ": " + e);
        }
    }

    public static Object invokeMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args,
            Class<?> clazz) {
        try {
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "invokeMethod " + methodName + ": " + e);
            return null;
        }
    }
}
