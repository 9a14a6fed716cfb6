/*
 * Fills a new object from JSON text by reflection, setting only fields marked with both Expose and
 * SerializedName. fromJson gathers those fields from the class and, through collectExposedFields,
 * from its superclasses into one map keyed by serialized name. It then creates the object with its
 * no-argument constructor, walks the JSON keys and writes each matching field. List elements and
 * nested objects are filled by calling fromJson again on their JSON text. Failures are logged and
 * either leave a partly filled object or turn the result into null, depending on the exception
 * type.
 */
package com.obbedex.services.util;

import android.text.TextUtils;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Returns null for null or empty input; the return value comes from an unchecked cast, so T
     * must match classOfT.
     */
    public static <T> T fromJson(String json, Class<?> classOfT) {

        if (TextUtils.isEmpty(json))
            return null;

        T res = null;

        try {
            // getDeclaredFields covers only this class, private fields included; inherited fields
            // are added by collectExposedFields.
            Field[] fields = classOfT.getDeclaredFields();
            HashMap<String, Field> exposedFields = new HashMap<String, Field>();

            for (Field field : fields) {
                if (field.isAnnotationPresent(Expose.class)
                        && field.isAnnotationPresent(SerializedName.class)) {
                    String name = field.getAnnotation(SerializedName.class).value();
                    Logger.debugInner("serialized name: " + name);
                    exposedFields.put(name, field);
                }
            }

            // Superclass fields are put into the map after the class's own, so a superclass field
            // with the same serialized name replaces the subclass entry.
            collectExposedFields(classOfT, exposedFields);

            // Needs an accessible no-argument constructor; otherwise the exception is logged and
            // null is returned, because res is never assigned.
            res = (T) classOfT.newInstance();

            JSONObject root = new JSONObject(json);
            Iterator<?> i = root.keys();

            // JSON keys with no matching exposed field are ignored, and exposed fields with no
            // matching key keep the values their constructor gave them.
            while (i.hasNext()) {
                String key = i.next().toString();
                if (!TextUtils.isEmpty(key) && exposedFields.containsKey(key)) {
                    Field field = exposedFields.get(key);
                    Class type = field.getType();
                    field.setAccessible(true);

                    // True for fields declared as ArrayList or as a supertype of it, such as List.
                    // The field must also carry a type argument; otherwise it is skipped.
                    if (type.isAssignableFrom(ArrayList.class)) {
                        Type generalType = field.getGenericType();
                        if (null == generalType || !(generalType instanceof ParameterizedType)) {
                            continue;
                        }

                        // Only the first type argument is used; if it is not a plain class, the
                        // cast throws ClassCastException and the whole result becomes null.
                        Class genericClass = (Class) ((ParameterizedType) generalType).getActualTypeArguments()[0];
                        Method addMethod = ArrayList.class.getDeclaredMethod("add", Object.class);
                        Object instance = new ArrayList<Object>();

                        // A missing key or a value that is not an array leaves the field
                        // untouched.
                        JSONArray array = root.optJSONArray(key);
                        if (array == null) {
                            continue;
                        }
                        for (int j = 0; j < array.length(); j++) {
                            // Empty strings in the array are dropped rather than added.
                            if (genericClass.isPrimitive() || genericClass.getName().equals(String.class.getName())) {
                                    String str = array.optString(j);
                                    if (!TextUtils.isEmpty(str)) {
                                        addMethod.invoke(instance, str);
                                    }
                            } else if (isBoxedPrimitive(genericClass)) {
                                // Boxed elements are converted from their string form.
                                String str = array.optString(j);
                                if (!TextUtils.isEmpty(str)) {
                                    // Wrapper types are built with their static valueOf(String):
                                    // for an Integer list, the element "12" becomes 12. A string
                                    // that fails to parse throws inside valueOf and arrives as
                                    // InvocationTargetException. That ends the parse, and the
                                    // partly filled object is returned.
                                    addMethod.invoke(instance, genericClass.getMethod("valueOf", String.class).invoke(null, str));
                                }
                            } else {
                                // Each element's JSON text is parsed as an object of its own;
                                // elements that yield null are skipped.
                                Object obj = fromJson(array.optString(j), genericClass);
                                if (obj != null) {
                                    addMethod.invoke(instance, obj);
                                }
                            }
                        }
                        field.set(res, instance);
                    } else {
                        try {
                            if (type.isPrimitive() || type.getName().equals(String.class.getName())) {
                                // The raw JSON value is stored as it is. A value that cannot be
                                // unboxed or widened to the field type, such as a JSON string put
                                // into an int field, makes Field.set throw
                                // IllegalArgumentException, and the whole result becomes null.
                                field.set(res, root.get(key));
                            } else {
                                // Nested objects are parsed from the value's text. A JSONException
                                // here only sets this one field to null, and parsing goes on with
                                // the next key.
                                field.set(res, fromJson(root.getString(key), type));
                            }
                        } catch (JSONException e) {
                            // json create error
                            field.set(res, null);
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            Logger.logException(e);
        } catch (InstantiationException e) {
            Logger.logException(e);
        } catch (NoSuchMethodException e) {
            Logger.logException(e);
        } catch (InvocationTargetException e) {
            Logger.logException(e);
        } catch (JSONException e) {
            Logger.logException(e);
            // Malformed JSON text or a runtime failure discards the object entirely, unlike the
            // reflective failures caught above, which return whatever had been filled.
            res = null;
        } catch (RuntimeException e) {
            Logger.logException(e);
            res = null;
        }
        return res;
    }

    /**
     * Matches the seven wrapper types whose valueOf accepts a String. Character is not among them,
     * so Character lists take the nested-object path.
     */
    private static boolean isBoxedPrimitive(Class<?> c) {
        return c == Integer.class || c == Long.class || c == Double.class || c == Float.class
                || c == Short.class || c == Byte.class || c == Boolean.class;
    }

    /**
     * Climbs the superclass chain one level per call, adding that level's exposed fields, and
     * stops at the class whose direct superclass is Object.
     */
    public static void collectExposedFields(Class<?> bean, HashMap<String, Field> exposedFields) {
        if (bean.getSuperclass() != Object.class) {
            Field[] fields = bean.getSuperclass().getDeclaredFields();

            for (Field field : fields) {
                if (field.isAnnotationPresent(Expose.class)
                        && field.isAnnotationPresent(SerializedName.class)) {
                    String name = field.getAnnotation(SerializedName.class).value();
                    Logger.debugInner("serialized name: " + name);
                    exposedFields.put(name, field);
                }
            }

            collectExposedFields(bean.getSuperclass(), exposedFields);
        }
    }
}
