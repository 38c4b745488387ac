/*
 * Runtime-retained annotation for fields and types that carries an optional string value, which
 * defaults to empty.
 */
package net.zenvotro.winbase.xml.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface XElement {
    String value() default "";
}
