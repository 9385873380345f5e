/*
 * Kept at runtime so that it can be read through reflection on model fields; the two actions are
 * SQL text such as CASCADE or SET NULL, as the model classes give them.
 */
package ru.garsalin.parkpatriot.model.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Foreign key of a field: the referenced entity and field, with the ON UPDATE and ON DELETE
 * actions.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FK {
    Class<?> entity();
    String field();
    String onUpdate();
    String onDelete();
}
