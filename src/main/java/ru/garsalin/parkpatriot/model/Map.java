/*
 * Row type for table maps, forming a tree through a nullable parentid that points back to another
 * map.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.FK;
import ru.garsalin.parkpatriot.model.annotation.Null;
import ru.garsalin.parkpatriot.model.annotation.TableRef;
import ru.garsalin.parkpatriot.model.annotation.Translatable;

@TableRef(name = "maps", tr = true, trid = "mapid")
public class Map extends Entity {
    @Translatable
    public String title;
    /**
     * Self-reference: a null parentid marks a root, and deleting a map cascades down through its
     * children.
     */
    @Null @FK(entity = Map.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer parentid;
    @Null
    public String groupname;
}
