/*
 * Builds a list of instances from class names or Class objects, and creates each one through its
 * no-argument constructor as soon as it is registered. Both constructors and loadFactoryString
 * feed the same list through loadFFactory, so instances keep the order in which they were added.
 * gets and get read that list.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.xmlparser;

import java.util.ArrayList;
import java.util.List;

public class FClassLoader<T> {


    /* FVFactory集合 */
    private List<T> aFactorys = new ArrayList<T>();

    /**
     * 构造器-解析多个类名
     *
     * @param classNames
     */
    public FClassLoader(List<String> classNames) {
        if (classNames != null) {
            for (String className : classNames) {
                loadFactoryString(className);
            }
        }
    }

    /**
     * 构造器--解析多个FVFactory
     *
     * @param classNames
     */
    public FClassLoader(Class<? extends T>... classNames) {
        // A call with no arguments binds to this constructor with an empty array, which gives an
        // empty loader that loadFactoryString can fill later.
        if (classNames != null) {
            for (Class<? extends T> factoryClass : classNames) {
                loadFFactory(factoryClass);
            }
        }
    }


    /**
     * 解析类名称
     * @param className
     */
    public void loadFactoryString(String className) {
        if (className != null) {
            try {
                // A ClassNotFoundException from loadClass is rethrown as an unchecked
                // RuntimeException that carries the name, so callers need no throws clause.
                loadFFactory(loadClass(className));
            } catch (ClassNotFoundException e) {
                throw (new RuntimeException(String.format("FVFactory '%s' can NOT found.", className), e));
            }
        }
    }

    private Class loadClass(String className) throws ClassNotFoundException {
        Class clazz;
        try {
            // Looks the name up through the class loader that loaded FClassLoader itself.
            clazz = getClass().getClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
            getClass().getClassLoader().loadClass(className);
            clazz = Class.forName(className);
        }
        return clazz;
    }

    private void loadFFactory(Class<? extends T> factoryClass) {

        if (factoryClass != null) {
            try {
                // newInstance needs an accessible no-argument constructor. Any failure while
                // creating the object is rethrown as a RuntimeException that names the class.
                aFactorys.add(factoryClass.newInstance());
            } catch (Exception e) {
                throw (new RuntimeException(String.format(
                        "FClassLoader '%s' can NOT work",
                        factoryClass.getName()), e));
            }
        }
    }

    /**
     * 获取所有解析后的类对象
     */
    public List<T> gets() {

        // Returns the internal list itself, so changes the caller makes to it show up in this
        // loader.
        return aFactorys;
    }

    /**
     * 获取解析的第一条类对象，没有则返回null
     */
    public T get() {

        return aFactorys.size() > 0 ? aFactorys.get(0) : null;
    }
}
