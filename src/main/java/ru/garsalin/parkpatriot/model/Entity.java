/*
 * Common base giving every table row a serializable Integer id marked as primary key.
 */
package ru.garsalin.parkpatriot.model;

import java.io.Serializable;

import ru.garsalin.parkpatriot.model.annotation.PK;

public abstract class Entity implements Serializable {
    /**
     * Boxed, so it stays null until a value is assigned.
     */
    @PK public Integer id;
}
