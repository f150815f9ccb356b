/*
 * Maps Gson trees onto plain objects by reflection. Each public, non-static, non-final field is
 * filled from the JSON member with the same name, and list fields recurse into their element
 * objects. Array entries that are not objects are skipped, and objects that fail to convert are
 * left out of the lists.
 */
package com.quaralia.frame.core.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON转对象：按public字段名取同名的值(String、int，以及对象列表)
 */
public class JsonUtil {

	/**
	 * 数组转列表：每个元素形如{"key":{...}}，取key下的对象转为c；元素没有key时直接转换元素本身
	 */
	public static <T> ArrayList<T> DocumentJson(JsonArray array, Class<T> c, String key) {
		ArrayList<T> list = new ArrayList<T>();
		if (array == null) {
			return list;
		}
		for (JsonElement element : array) {
			if (!element.isJsonObject()) {
				continue;
			}
			JsonObject obj = element.getAsJsonObject();
			if (key != null && obj.has(key) && obj.get(key).isJsonObject()) {
				obj = obj.getAsJsonObject(key);
			}
			T t = DocumentJson(obj, c);
			if (t != null) {
				list.add(t);
			}
		}
		return list;
	}

	/**
	 * 对象转换；失败返回null
	 */
	public static <T> T DocumentJson(JsonObject obj, Class<T> c) {
		if (obj == null) {
			return null;
		}
		try {
			// The target class needs an accessible no-argument constructor; otherwise the
			// exception is caught and null is returned.
			T t = c.newInstance();
			for (Field f : c.getFields()) {
				int mod = f.getModifiers();
				JsonElement value = obj.get(f.getName());
				// An absent member or a JSON null leaves the field at its default value.
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || value == null || value.isJsonNull()) {
					continue;
				}
				setField(t, f, value);
			}
			return t;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void setField(Object t, Field f, JsonElement value) throws IllegalAccessException {
		Class<?> type = f.getType();
		if (type == String.class) {
			// Only primitives are copied into String fields, so numbers become text and nested
			// objects are ignored.
			if (value.isJsonPrimitive()) {
				f.set(t, value.getAsString());
			}
		} else if (type == int.class || type == Integer.class) {
			try {
				// getAsInt parses a numeric string such as "12"; non-numeric text or an object
				// throws, and the field keeps its value.
				f.set(t, value.getAsInt());
			} catch (RuntimeException e) {
				// 非数字保持默认值
			}
		} else if (List.class.isAssignableFrom(type) && value.isJsonArray()) {
			Type generic = f.getGenericType();
			if (generic instanceof ParameterizedType) {
				Type item = ((ParameterizedType) generic).getActualTypeArguments()[0];
				// Only lists of a concrete class other than String are filled; List<String> and
				// lists without a type argument stay untouched.
				if (item instanceof Class && item != String.class) {
					f.set(t, toList(value.getAsJsonArray(), (Class<?>) item));
				}
			}
		}
	}

	/**
	 * 列表字段：元素为只有一个键且值为对象的包装时({"SingleFile":{...}})先拆开
	 */
	private static <E> ArrayList<E> toList(JsonArray array, Class<E> c) {
		ArrayList<E> list = new ArrayList<E>();
		for (JsonElement element : array) {
			if (!element.isJsonObject()) {
				continue;
			}
			JsonObject obj = element.getAsJsonObject();
			// Example: {"SingleFile":{"Name":"a"}} is unwrapped to {"Name":"a"}, while
			// {"Name":"a"} keeps its single string value and is used as is.
			if (obj.size() == 1) {
				Map.Entry<String, JsonElement> entry = obj.entrySet().iterator().next();
				if (entry.getValue().isJsonObject()) {
					obj = entry.getValue().getAsJsonObject();
				}
			}
			E e = DocumentJson(obj, c);
			if (e != null) {
				list.add(e);
			}
		}
		return list;
	}
}
