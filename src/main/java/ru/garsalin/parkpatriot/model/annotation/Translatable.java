/*
 * Field-only marker annotation with no members, kept at runtime so reflection can detect it.
 */
package ru.garsalin.parkpatriot.model.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Translatable {
}
