/*
 * Runtime field annotation holding an error message (with a default text), an optional string
 * resource ID and a required validation order.
 */
package com.pelsalor.validations.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Password {
    String message() default "Password is required";

    int messageResId() default 0;

    int order();
}
