package com.pelsalor.validations.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Validation for number fields
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NumberRule {
    /**
     * Defines the number type
     * @return NumberType
     */
    NumberType type();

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
     * Defines the number as greater than for validation
     * @return a double for validation
     */
    double gt() default Double.MAX_VALUE; // greater than

    /**
     * Defines the number as less than for validation
     * @return a double for validation
     */
    double lt() default Double.MIN_VALUE; // less than

    /**
     * Defines the exact number for validation
     * @return a double for validation
     */
    double eq() default Double.MAX_VALUE; // equals

    /**
     * Defines the order when fields are validated, position of a view in a form
     * @return an integer defining the position of the field to be validated
     */
    int order();

    /**
     * The numeric types a rule can name through type(). type() has no default, so every NumberRule
     * must pick one of these four. The gt, lt and eq bounds stay doubles whichever type is chosen.
     */
    enum NumberType {
        INTEGER,
        LONG,
        FLOAT,
        DOUBLE
    }
}
