/*
 * Row type for table maps_bounds, storing float placement values and two latitude/longitude pairs
 * for one map.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.FK;
import ru.garsalin.parkpatriot.model.annotation.TableRef;

@TableRef(name = "maps_bounds")
public class MapsBound extends Entity {
    /**
     * Boxed Float, so each value may be null at the Java level.
     */
    public Float alpha;
    public Float latitude1;
    public Float longitude1;
    public Float latitude2;
    public Float longitude2;
    public Float padh;
    public Float padv;
    public Float perspective;
    /**
     * Cascades from Map.id, so deleting the map removes its bounds.
     */
    @FK(entity = Map.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer mapid;
}
