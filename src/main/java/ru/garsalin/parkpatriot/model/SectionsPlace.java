/*
 * Link entity for "sections_places" whose two integer fields carry FK annotations pointing at
 * Section.id and Place.id, cascading on delete and update.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.FK;
import ru.garsalin.parkpatriot.model.annotation.TableRef;

@TableRef(name = "sections_places")
public class SectionsPlace extends Entity {
    @FK(entity = Section.class, field = "id", onDelete = "CASCADE", onUpdate = "CASCADE")
    public Integer sectionid;
    @FK(entity = Place.class, field = "id", onDelete = "CASCADE", onUpdate = "CASCADE")
    public Integer placeid;
}
