/*
 * Link table attaching Media to an Object with an order number.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.Default;
import ru.garsalin.parkpatriot.model.annotation.FK;
import ru.garsalin.parkpatriot.model.annotation.TableRef;

@TableRef(name = "objects_media")
public class ObjectsMedia extends Entity {
    /**
     * Object here resolves to the model class in this package, not java.lang.Object.
     */
    @FK(entity = Object.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer objectid;
    @FK(entity = Media.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer mediaid;
    /**
     * Defaults to 0; nothing declared here keeps numbers unique per object.
     */
    @Default("0")
    public Integer ordernum;
}
