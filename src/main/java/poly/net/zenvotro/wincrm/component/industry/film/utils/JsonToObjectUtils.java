/*
 * Maps between JSON and plain Java objects by reflection. Each non-static, non-final field
 * declared on a class or any of its superclasses is paired with the JSON key that has the same
 * name. getSimpleObject and getSimpleObjectArray go from JSON to objects, recursing through nested
 * objects and arrays. getSimpleJSONObject and the two getSimpleJSONArray overloads go the other
 * way. Numbers and strings are converted directly and any other type is treated as a nested
 * object. Failures are printed and skipped per field or element, so a partly filled result comes
 * back instead of an exception.
 */
package poly.net.zenvotro.wincrm.component.industry.film.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonToObjectUtils {
	public static Object getSimpleObject(JSONObject jsonObject, Class<?> clazz) {
		Object obj;
		try {
			// Needs an accessible no-arg constructor; without one the whole mapping returns null.
			obj = clazz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();  
			return null;
		}
		
		fillObjectFields(clazz, obj, jsonObject);
		
		// cast returns the same reference, so each superclass pass fills inherited fields on the
		// one instance, up to and including Object.
		Class<?> superClazz = clazz.getSuperclass();
		while (superClazz != null) {
			Object superObj = superClazz.cast(obj);
			fillObjectFields(superClazz, superObj, jsonObject);
			superClazz = superClazz.getSuperclass();
		}
		
		return obj;
	}
	
	private static void fillObjectFields(Class<?> clazz, Object obj,
			JSONObject jsonObject) {
		Field[] fields = clazz.getDeclaredFields();
		
		for (Field field : fields) {
			if (ReflectionUtils.isAbstract(field)
					|| ReflectionUtils.isStatic(field)
					|| ReflectionUtils.isfinal(field)) {
				continue;
			}
			
			field.setAccessible(true);
			
			String name = field.getName();
			String value;
	    	try {
				// Android's getString coerces numbers and nested JSON to text and throws for a
				// missing key. The catch then moves on, leaving the field's initial value, such as
				// 3 for FilmShowTime.price.
				value = jsonObject.getString(name);	
				if(value == null)
				{
					continue;
				}
	    	}
	    	catch (Exception e){
	    		continue;
	    	}
	    	
			
			try {
				Class<?> fieldType = field.getType();
				
				// The text is parsed to the field's type: {"quantity":"5"} and {"quantity":5} both
				// give the string "5", then Integer.valueOf gives 5.
				if (fieldType.equals(byte.class) || fieldType.equals(Byte.class)) {
					field.set(obj, Byte.valueOf(value));
				}
				else if (fieldType.equals(short.class) || fieldType.equals(Short.class)) {
					field.set(obj, Short.valueOf(value));
				}
				else if (fieldType.equals(Integer.class) || fieldType.equals(int.class)) {
					field.set(obj, Integer.valueOf(value));
				}
				else if (fieldType.equals(Long.class) || fieldType.equals(long.class)) {
					field.set(obj, Long.valueOf(value));
				}
				else if (fieldType.equals(Float.class) || fieldType.equals(float.class)) {
					field.set(obj, Float.valueOf(value));
				}
				else if (fieldType.equals(Double.class) || fieldType.equals(double.class)) {
					field.set(obj, Double.valueOf(value));
				}
				else if (fieldType.equals(String.class)) {
					field.set(obj, value);
				}
				else if (fieldType.isArray()) {
					// Arrays are fetched again as a JSONArray, because the coerced string form
					// cannot be indexed.
					Object objArray = getSimpleObjectArray(jsonObject.getJSONArray(name), 
							fieldType.getComponentType());
					field.set(obj, objArray);
				}
				else {
					// Any other type is rebuilt from the nested object's JSON text by a recursive
					// getSimpleObject.
					field.set(obj, JsonToObjectUtils.getSimpleObject(
							new JSONObject(value), fieldType));
				}
			} catch (Exception e) {
				// A failed parse, such as "abc" for a double, leaves that field unchanged and goes
				// on with the next.
				e.printStackTrace();  
			}
		}
	}

	/**
	 * Walks the same class chain as getSimpleObject, adding every declared non-static, non-final
	 * field to one JSONObject.
	 */
	public static JSONObject getSimpleJSONObject(Object object) {
		
		Class<?> clazz = object.getClass();
		JSONObject ret = new JSONObject();
		
		fillJSONFields(object, clazz, ret);
		
		Class<?> superClazz = clazz.getSuperclass();
		while (superClazz != null) {
			Object superObj = superClazz.cast(object);
			fillJSONFields(superObj, superClazz, ret);
			superClazz = superClazz.getSuperclass();
		}
		
		return ret;
	}

	private static void fillJSONFields(Object object, Class<?> clazz,
			JSONObject ret) {
		Field[] fields = clazz.getDeclaredFields();
		
		for (Field field : fields) {
			if (ReflectionUtils.isAbstract(field)
					|| ReflectionUtils.isStatic(field)
					|| ReflectionUtils.isfinal(field)) {
				continue;
			}
			
			field.setAccessible(true);
			
			String name = field.getName();
			
			Object value;
	    	try {
	    		// field.get boxes primitives, which the casts below rely on. Null fields are
	    		// skipped, so their keys are left out of the JSON.
	    		value = field.get(object);
	    		if(value == null)
				{
					continue;
				}
	    	}
	    	catch(Exception e)
	    	{
	    		continue;
	    	}
	    	
			
			try {
				Class<?> fieldType = field.getType();
				
				if (fieldType.equals(byte.class) || fieldType.equals(Byte.class)) {
					ret.put(name,(Byte)value);
				}
				else if (fieldType.equals(short.class) || fieldType.equals(Short.class)) {
					ret.put(name,(Short)value);

				}
				else if (fieldType.equals(Integer.class) || fieldType.equals(int.class)) {
					ret.put(name,(Integer)value);
				}
				else if (fieldType.equals(Long.class) || fieldType.equals(long.class)) {
					ret.put(name,(Long)value);
				}
				else if (fieldType.equals(Float.class) || fieldType.equals(float.class)) {
					ret.put(name,(Float)value);
				}
				else if (fieldType.equals(Double.class) || fieldType.equals(double.class)) {
					ret.put(name,(Double)value);
				}
				else if (fieldType.equals(String.class)) {
					ret.put(name,(String)value);
				}
				else if (fieldType.isArray()) {
					// The field must hold an Object[]; its elements are handled by
					// getSimpleJSONArray.
					ret.put(name,getSimpleJSONArray((Object[])value));
				}
				else if(Collection.class.isAssignableFrom(fieldType))
				{
					ret.put(name,getSimpleJSONArray((Collection<?>)value));
				}
				else {
					// Any other non-null value becomes a nested object built by recursion.
					ret.put(name,getSimpleJSONObject(value));
				}
			} catch (Exception e) {
				e.printStackTrace();  
			}
		}
	}

	public static Object getSimpleObjectArray(JSONArray jsonObjects,
			Class<?> clazz) {
		Object obj;
		int objCount = jsonObjects.length();
		
		if(clazz.equals(byte.class)
				|| clazz.equals(Byte.class)
				|| clazz.equals(short.class)
				|| clazz.equals(Short.class)
				|| clazz.equals(Integer.class)
				|| clazz.equals(int.class)
				|| clazz.equals(Long.class)
				|| clazz.equals(long.class)
				|| clazz.equals(Float.class)
				|| clazz.equals(float.class)
				|| clazz.equals(Double.class)
				|| clazz.equals(double.class)
				|| clazz.equals(String.class))
		{
			// Elements are first read as text, so 7 and "7" both give "7". A read failure leaves
			// the remaining slots null.
			String[] retObjArray = new String[objCount];
			try{
				for(int i=0; i < retObjArray.length; i++)
				{
					retObjArray[i] = jsonObjects.getString(i);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Array.newInstance with a primitive class yields a primitive array such as int[].
			// Array.set unwraps each boxed value into it.
			Object arrayObj =  Array.newInstance(clazz, objCount);
			for(int i=0; i < retObjArray.length; ++i)
			{
				// Unread slots are skipped, so they keep 0 or null.
				if (retObjArray[i] == null) {
					continue;
				}
				try {
					Array.set(arrayObj, i, parseSimpleValue(retObjArray[i], clazz));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			obj = arrayObj;
		}
		else {

			// An element that is not a JSON object stays null in the result.
			obj = Array.newInstance(clazz, objCount);
			Object[] retObjArray = (Object[]) obj;
			for (int i = 0; i < objCount; ++i) {
				try {
					retObjArray[i] = getSimpleObject(jsonObjects.getJSONObject(i), clazz);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}


		}
		
		return obj;
	}
	
	public static JSONArray getSimpleJSONArray(Collection<?> objects) {
		JSONArray rets = new JSONArray();
		// Boxed numbers and strings go in as they are; any other element is converted by
		// getSimpleJSONObject.
		for (Object object : objects) {
			if (object instanceof Byte || object instanceof Short
					|| object instanceof Integer || object instanceof Long
					|| object instanceof Float || object instanceof Double
					|| object instanceof String) {
				rets.put(object);
			}
			else {
				rets.put(getSimpleJSONObject(object));
			}
		}
		return rets;
	}

	private static Object parseSimpleValue(String value, Class<?> clazz) {
		if (clazz.equals(byte.class) || clazz.equals(Byte.class)) {
			return Byte.valueOf(value);
		}
		if (clazz.equals(short.class) || clazz.equals(Short.class)) {
			return Short.valueOf(value);
		}
		if (clazz.equals(int.class) || clazz.equals(Integer.class)) {
			return Integer.valueOf(value);
		}
		if (clazz.equals(long.class) || clazz.equals(Long.class)) {
			return Long.valueOf(value);
		}
		if (clazz.equals(float.class) || clazz.equals(Float.class)) {
			return Float.valueOf(value);
		}
		if (clazz.equals(double.class) || clazz.equals(Double.class)) {
			return Double.valueOf(value);
		}
		// Strings, and any class not matched above, are returned as the original text.
		return value;
	}

	public static JSONArray getSimpleJSONArray(Object[] objects) {
		JSONArray rets = new JSONArray();
		// The array's runtime component type decides between copying elements directly and
		// converting each element to a nested object.
		Class<?> compClazz = objects.getClass().getComponentType();
		
		if(compClazz.equals(byte.class)
				|| compClazz.equals(Byte.class)
				|| compClazz.equals(short.class)
				|| compClazz.equals(Short.class)
				|| compClazz.equals(Integer.class)
				|| compClazz.equals(int.class)
				|| compClazz.equals(Long.class)
				|| compClazz.equals(long.class)
				|| compClazz.equals(Float.class)
				|| compClazz.equals(float.class)
				|| compClazz.equals(Double.class)
				|| compClazz.equals(double.class)
				|| compClazz.equals(String.class))
		{
			for(int i = 0; i < objects.length; ++i)
			{
				rets.put(objects[i]);
			}
		}
		else {
			for (Object object : objects) {
				rets.put(getSimpleJSONObject(object));
			}
		}
		
		return rets;
	}
}
