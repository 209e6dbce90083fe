/*
 * Declares a field annotation kept at runtime whose optional string value, empty when omitted,
 * reflection can read for each field.
 */
package com.lantania.tool.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ParamJson {
    String value() default "";
}
