/*
 * Link table joining Group and Place; each row also has its own Entity id.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.FK;
import ru.garsalin.parkpatriot.model.annotation.TableRef;

@TableRef(name = "groups_places")
public class GroupsPlace extends Entity {
    /**
     * Both references cascade, so removing either parent removes the link.
     */
    @FK(entity = Group.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer groupid;
    @FK(entity = Place.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer placeid;
}
