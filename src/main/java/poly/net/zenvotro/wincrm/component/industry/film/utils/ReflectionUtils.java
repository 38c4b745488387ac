/*
 * Reflection helpers. Static modifier checks on classes and fields serve JsonToObjectUtils. Three
 * call helpers invoke no-arg or one-argument getOrder and getInstance methods, and two helpers
 * read or write a named field on an object. Every call and field helper catches its own exceptions
 * and returns a fallback value instead of throwing.
 */
package poly.net.zenvotro.wincrm.component.industry.film.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ReflectionUtils {
	public static int callGetOrder(Class<?> clazz) {
		int retOrder;
		try {
			// getDeclaredMethod searches only clazz itself. The Class object is passed as
			// receiver, which a static method ignores. Any failure, including a missing,
			// inaccessible or non-Integer getOrder, gives Integer.MAX_VALUE.
			Method method = clazz.getDeclaredMethod("getOrder",
					(Class<?>[]) null);
			retOrder = (Integer) method.invoke(clazz);
		} catch (Exception e) {
			e.printStackTrace();  
			retOrder = Integer.MAX_VALUE;
		}

		return retOrder;
	}

	public static Object callSingletonInstance(Class<?> clazz) {
		Object retObj = null;
		try {
			// Returns null when clazz declares no accessible no-arg getInstance or the call
			// throws.
			Method method = clazz.getDeclaredMethod("getInstance", (Class<?>[]) null);
			retObj = method.invoke(clazz);
		} catch (Exception e) {
			e.printStackTrace();  
		}
		return retObj;
	}

	public static Object callSingletonContextInstance(Class<?> clazz, 
			Object context) {
		Object retObj = null;
		try {
			// The lookup starts at context's exact runtime class and walks up its superclasses,
			// so a getInstance declared for a supertype, such as Context, is matched too.
			Method method = null;
			for (Class<?> type = context.getClass(); method == null; type = type.getSuperclass()) {
				try {
					method = clazz.getDeclaredMethod("getInstance", type);
				} catch (NoSuchMethodException e) {
					// Once Object has also failed to match, the exception is rethrown. The outer
					// catch then returns null. Interfaces of the context class are never tried.
					if (type.getSuperclass() == null) {
						throw e;
					}
				}
			}
			retObj = method.invoke(clazz, context);
		} catch (Exception e) {
			e.printStackTrace();  
		}
		return retObj;
	}

	public static boolean isAbstract(Class<?> clazz) {
		int modifiers = clazz.getModifiers();
		return Modifier.isAbstract(modifiers);
	}
	
	public static boolean isAbstract(Field field) {
		int modifiers = field.getModifiers();
		return Modifier.isAbstract(modifiers);
	}
	
	public static boolean isStatic(Field field) {
		int modifiers = field.getModifiers();
		return Modifier.isStatic(modifiers);
	}
	
	public static boolean isfinal(Field field) {
		int modifiers = field.getModifiers();
		return Modifier.isFinal(modifiers);
	}
	
	public static Object getFieldObject(Object dest, String fieldName) {
		Class<?> clazz = dest.getClass();
		Object o = null;

		try {
			// Only fields declared on the runtime class itself are found. A missing field and a
			// field holding null both return null.
			Field field = clazz.getDeclaredField(fieldName);
			field.setAccessible(true);
			o = field.get(dest);
		} catch (Exception e) {
		}
		
		return o;
	}
	
	public static boolean setFieldObject(Object dest, String fieldName, 
			Object fieldObject) {
		boolean isOK = true;
		Class<?> clazz = dest.getClass();
		
		try {
			Field field = clazz.getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(dest, fieldObject);
		} catch (Exception e) {
			// false means the field was not found on the runtime class, or the value could not be
			// assigned to it.
			isOK = false;
		}
		
		return isOK;
	}
}
