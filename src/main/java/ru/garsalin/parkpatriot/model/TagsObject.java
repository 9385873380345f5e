/*
 * Link entity for "tags_objects" whose two integer fields carry FK annotations pointing at Tag.id
 * and Object.id, cascading on delete and update.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.FK;
import ru.garsalin.parkpatriot.model.annotation.TableRef;

@TableRef(name = "tags_objects")
public class TagsObject extends Entity {
    @FK(entity = Tag.class, field = "id", onDelete = "CASCADE", onUpdate = "CASCADE")
    public Integer tagid;
    @FK(entity = Object.class, field = "id", onDelete = "CASCADE", onUpdate = "CASCADE")
    public Integer objectid;
}
