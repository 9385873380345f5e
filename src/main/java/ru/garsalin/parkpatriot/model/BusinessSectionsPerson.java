/*
 * Link table joining BusinessSection and Person; each row carries its own Entity id besides the
 * two references.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.FK;
import ru.garsalin.parkpatriot.model.annotation.TableRef;

@TableRef(name = "business_sections_persons")
public class BusinessSectionsPerson extends Entity {
    /**
     * Both references cascade, so deleting either side removes the link row.
     */
    @FK(entity = BusinessSection.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer business_sectionid;
    @FK(entity = Person.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer personid;
}
