/*
 * Field-only annotation kept at runtime that carries one required string value readable through
 * reflection.
 */
package ru.garsalin.parkpatriot.model.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Default {
    String value();
}
