package com.pelsalor.validations.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Validation for Internet protocol addresses
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IpAddress {
    /**
     * Defines the error message to display when error occurs
     * @return an error message, or an empty string
     */
    String message() default "";

    /**
     * @return a string resource ID to be used as error message
     */
    int messageResId() default 0;

    /**
     * Defines the order when fields are validated, position of a view in a form
     * @return an integer defining the position of the field to be validated
     */
    int order();
}
