/*
 * Model for the table business_events, whose public fields become its columns through Table.
 * Nullable columns carry @Null, and the @FK rules decide what happens to an event when its
 * referenced row is updated or deleted.
 */
package ru.garsalin.parkpatriot.model;

import java.util.Date;

import ru.garsalin.parkpatriot.model.annotation.FK;
import ru.garsalin.parkpatriot.model.annotation.Null;
import ru.garsalin.parkpatriot.model.annotation.TableRef;
import ru.garsalin.parkpatriot.model.annotation.Translatable;

@TableRef(name = "business_events", tr = true, trid = "business_eventid")
public class BusinessEvent extends Entity {
    @Translatable
    public String header;
    @Translatable
    public String details;
    public Date date;
    /**
     * Null when the event belongs to no business section.
     */
    @Null @FK(entity = BusinessSection.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer business_sectionid;
    /**
     * This column is required. Deleting the organization deletes its events too, through ON DELETE
     * CASCADE.
     */
    @FK(entity = Organization.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer organizationid;
    /**
     * Deleting the place keeps the event and sets this column to NULL; the person reference
     * behaves the same way.
     */
    @Null @FK(entity = Place.class, field = "id", onUpdate = "CASCADE", onDelete = "SET NULL")
    public Integer placeid;
    @Null @FK(entity = Person.class, field = "id", onUpdate = "CASCADE", onDelete = "SET NULL")
    public Integer personid;
}
