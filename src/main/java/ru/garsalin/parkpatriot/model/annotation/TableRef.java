/*
 * Runtime annotation, placed on entity classes here, giving a required table name plus optional
 * tr, trid and sync settings.
 */
package ru.garsalin.parkpatriot.model.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TableRef {
    String name();
    boolean tr() default false;
    String trid() default "";
    boolean sync() default true;
}
