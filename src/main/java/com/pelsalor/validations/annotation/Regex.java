package com.pelsalor.validations.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Validation for text fields
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Regex {
    /**
     * The pattern field is used for validation
     * @return the pattern
     */
    String pattern() default ".";

    /**
     * Defines the order when fields are validated, position of a view in a form
     * @return an integer defining the position of the field to be validated
     */
    int order();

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
     * @return a string resource ID as a predefined pattern
     */
    int patternResId() default 0;

    /**
     * defines whether the input string should be trimmed or not, default is true
     */
    boolean trim() default true;
}
