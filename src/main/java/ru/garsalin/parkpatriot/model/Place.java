/*
 * Row type for table places: a translatable name, an optional map point, a schema id string and a
 * required group.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.FK;
import ru.garsalin.parkpatriot.model.annotation.Null;
import ru.garsalin.parkpatriot.model.annotation.TableRef;
import ru.garsalin.parkpatriot.model.annotation.Translatable;

@TableRef(name = "places", tr = true, trid = "placeid")
public class Place extends Entity {
    @Translatable
    public String name;
    @FK(entity = MapsPoint.class, field = "id", onUpdate = "CASCADE", onDelete = "SET NULL")
    @Null
    public Integer mappointid;
    public String schemaid;
    /**
     * Unlike mappointid, deleting the group deletes the place.
     */
    @FK(entity = Group.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer groupid;
}
