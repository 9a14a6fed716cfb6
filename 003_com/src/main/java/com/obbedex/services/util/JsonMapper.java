/*
 * Converts between JSON text and objects by reflection, using only fields that carry both Expose
 * and SerializedName, whose value is the JSON key. fromJson builds the target through its
 * no-argument constructor and fills matching fields, recursing for nested objects and ArrayList
 * fields. toJson walks the same annotated fields, inherited ones included, through toJsonObject
 * and toJsonArray. Primitives, boxed types and String are written directly; other values become
 * nested objects or arrays.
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapper {
    /**
     * Returns null for null or empty input. The result is cast to T unchecked, so a T that differs
     * from type fails only where the caller assigns it.
     */
    public static <T> T fromJson(String json, Class<?> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        T ret = null;
        try {
            Class<?> telClass = type;
            Field[] exposeds = telClass.getDeclaredFields();
            HashMap<String, Field> fieldsMap = new HashMap<>();
            // Only the class's own fields are read here. collectSuperFields adds inherited ones
            // next, and a superclass field with the same serialized name replaces the subclass one
            // in the map.
            for (Field exposed : exposeds) {
                if (exposed.isAnnotationPresent(Expose.class) &&
                    exposed.isAnnotationPresent(SerializedName.class)) {
                    SerializedName name = exposed.getAnnotation(SerializedName.class);
                    Logger.d("serialized name: " + name.value());
                    fieldsMap.put(name.value(), exposed);
                }
            }

            collectSuperFields(telClass, fieldsMap);

            // Needs an accessible no-argument constructor; if it fails, the reflection catch logs
            // the error and null is returned.
            ret = (T) telClass.newInstance();
            JSONObject jsonObject = new JSONObject(json);
            Iterator<?> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                // JSON keys with no matching annotated field are ignored.
                if (!TextUtils.isEmpty(key) && fieldsMap.containsKey(key)) {
                    Field f = fieldsMap.get(key);
                    Class fc = f.getType();
                    f.setAccessible(true);
                    // Taken when the field type is ArrayList or one of its supertypes; the element
                    // class comes from the field's generic type argument.
                    if (fc.isAssignableFrom(ArrayList.class)) {
                        Type listType = f.getGenericType();
                        if (null != listType && listType instanceof ParameterizedType) {
                            ParameterizedType parameterizedType = (ParameterizedType) listType;
                            Class clazz = (Class) (parameterizedType.getActualTypeArguments()[0]);
                            Method add_method = fc.getDeclaredMethod("add", Object.class);
                            Object list = new ArrayList<>();
                            JSONArray arr = jsonObject.optJSONArray(key);
                            // A value that is not a JSON array leaves the field untouched.
                            if (arr == null) {
                                continue;
                            }
                            for (int i = 0; i < arr.length(); i++) {
                                if (clazz.isPrimitive() || clazz.getName().equals(String.class.getName())) {
                                    String valString = arr.optString(i);
                                    // Empty strings and elements that parse to null are skipped,
                                    // e.g. ["a","","b"] gives a list of two.
                                    if (!TextUtils.isEmpty(valString)) {
                                        add_method.invoke(list, valString);
                                    }
                                } else {
                                    Object o = fromJson(arr.optString(i), clazz);
                                    if (null != o) {
                                        add_method.invoke(list, o);
                                    }
                                }
                            }
                            f.set(ret, list);
                        }
                    } else {
                        try {
                            if (fc.isPrimitive() || fc.getName().equals(String.class.getName())) {
                                // The raw JSON value is stored as is, so field and JSON types must
                                // match. A mismatch throws IllegalArgumentException, which falls
                                // to the Throwable catch and stops reading the remaining keys.
                                f.set(ret, jsonObject.get(key));
                            } else {
                                // A nested object is read back as text with getString and parsed
                                // recursively into a new instance of the field type.
                                f.set(ret, fromJson(jsonObject.getString(key), fc));
                            }
                        } catch (JSONException e) {
                            // value missing or unreadable: clear the field
                            f.set(ret, null);
                        }
                    }
                }
            }
        } catch (InstantiationException | IllegalAccessException
            | NoSuchMethodException | InvocationTargetException e) {
            Logger.logException(e);
        } catch (Throwable e) {
            // any other failure: return what has been read so far
        }
        // After an error stops the loop, the partly filled object is returned; it is null only if
        // creating it failed.
        return ret;
    }

    /**
     * Starts at the direct superclass and climbs to Object, so the class's own fields must already
     * be gathered by the caller.
     */
    public static void collectSuperFields(Class<?> telClass, HashMap<String, Field> fieldsMap) {
        Class<?> superClass = telClass.getSuperclass();
        while (superClass != Object.class) {
            Field[] superFields = superClass.getDeclaredFields();
            for (Field superField : superFields) {
                if (superField.isAnnotationPresent(Expose.class) &&
                        superField.isAnnotationPresent(SerializedName.class)) {
                    SerializedName name = superField.getAnnotation(SerializedName.class);
                    Logger.d("serialized name: " + name.value());
                    fieldsMap.put(name.value(), superField);
                }
            }
            superClass = superClass.getSuperclass();
        }
    }

    public static String toJson(Object target) {
        if (target == null) {
            return null;
        }

        // Simple values come back as their plain string form with no JSON quoting, e.g. the String
        // abc gives abc and 5 gives 5.
        if (isSimpleType(target.getClass())) {
            return target + "";
        } else if (target.getClass().isAssignableFrom(ArrayList.class)) {
            //trying to serialize an array-list
            try {
                JSONArray jsonArr = toJsonArray((ArrayList<?>) target);
                return jsonArr.toString();
            } catch (JSONException | IllegalAccessException exp) {
                Logger.logException(exp);
            }
        } else {
            try {
                JSONObject json = toJsonObject(target);
                return json.toString();
            } catch (IllegalAccessException | JSONException exp) {
                Logger.logException(exp);
            }
        }

        // Reached only when serialization threw; the error has been logged.
        return null;
    }

    /**
     * Covers fields from the whole class chain, made accessible by mapExposedFields. Output key
     * order follows HashMap iteration, not field order.
     */
    private static JSONObject toJsonObject(Object obj) throws IllegalAccessException, JSONException {
        JSONObject json = new JSONObject();
        HashMap<String, Field> serializeds = mapExposedFields(obj.getClass());
        String serializedName;
        Field serializedField;
        for (Map.Entry<String, Field> next : serializeds.entrySet()) {
            serializedName = next.getKey();
            serializedField = next.getValue();

            if (serializedField.getType().isAssignableFrom(ArrayList.class)) {
                //array-list field, serialized as a JSON array
                ArrayList<?> listValue = (ArrayList<?>) serializedField.get(obj);
                // A null list field is left out, while a null field of any other type is written
                // as an empty string by the final branch.
                if (listValue != null) {
                    json.put(serializedName, toJsonArray(listValue));
                }
            } else if (serializedField.get(obj) != null && isSimpleType(serializedField.get(obj).getClass())) {
                json.put(serializedName, serializedField.get(obj));
            } else if (serializedField.get(obj) != null) {
                // Any other type is written from its own annotated fields, so a type without them
                // becomes {}.
                json.put(serializedName, toJsonObject(serializedField.get(obj)));
            } else {
                json.put(serializedName, "");
            }
        }
        return json;
    }

    private static JSONArray toJsonArray(ArrayList<?> arr) throws JSONException, IllegalAccessException {
        JSONArray jsonArr = new JSONArray();
        for (Object object : arr) {
            // Elements follow the field rules: simple values are put directly, nested ArrayLists
            // become nested arrays, and anything else becomes an object.
            if (isSimpleType(object.getClass())) {
                jsonArr.put(object);
            } else if (object.getClass().isAssignableFrom(ArrayList.class)) {
                //detect array-list with nested value
                //serialize the nested jsonArr
                jsonArr.put(toJsonArray((ArrayList<?>) object));
            } else {
                jsonArr.put(toJsonObject(object));
            }
        }
        return jsonArr;
    }

    private static boolean isSimpleType(Class<?> typeClass) {
        // Also counts String's supertypes, such as Object and CharSequence, as simple, since
        // isAssignableFrom is called on the given class.
        boolean isSimple =
                typeClass.isPrimitive()
                        || typeClass.equals(Boolean.class)
                        || typeClass.equals(Integer.class)
                        || typeClass.equals(Character.class)
                        || typeClass.equals(Byte.class)
                        || typeClass.equals(Short.class)
                        || typeClass.equals(Double.class)
                        || typeClass.equals(Long.class)
                        || typeClass.equals(Float.class)
                        || typeClass.isAssignableFrom(String.class);
        return isSimple;
    }

    private static HashMap<String, Field> mapExposedFields(Class clazz) {
        HashMap<String, Field> fieldsMap = new HashMap<>();
        Field[] exposeds;

        Class<?> telClass = clazz;
        // Unlike collectSuperFields, this starts from clazz itself. On duplicate names, the field
        // found last, highest in the hierarchy, wins.
        while (telClass != Object.class) {
            exposeds = telClass.getDeclaredFields();
            for (Field exposed : exposeds) {
                if (exposed.isAnnotationPresent(Expose.class) &&
                        exposed.isAnnotationPresent(SerializedName.class)) {
                    SerializedName name = exposed.getAnnotation(SerializedName.class);
                    exposed.setAccessible(true);
                    fieldsMap.put(name.value(), exposed);
                }
            }
            telClass = telClass.getSuperclass();
        }
        return fieldsMap;
    }
}
