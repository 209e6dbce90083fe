/*
 * Declares a field annotation kept at runtime, so reflection can read its optional string value,
 * which defaults to empty.
 */
package com.lantania.tool.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FilePath {
    String value() default "";
}
