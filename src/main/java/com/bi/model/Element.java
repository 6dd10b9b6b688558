/*
 * Runtime-retained field annotation with an optional name, which defaults to the empty string.
 */
package com.bi.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Element {

	String name() default "";

}
