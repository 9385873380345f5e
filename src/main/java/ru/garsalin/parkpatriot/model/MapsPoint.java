/*
 * Row type for table maps_points: a point on a map with an optional place name and coordinates
 * string.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.FK;
import ru.garsalin.parkpatriot.model.annotation.Null;
import ru.garsalin.parkpatriot.model.annotation.TableRef;

@TableRef(name = "maps_points")
public class MapsPoint extends Entity {
    /**
     * Required reference; deleting the map removes its points.
     */
    @FK(entity = Map.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer mapid;
    @Null
    public String placename;
    @Null
    public String coords;
}
