/*
 * Link table joining Organization and Place; each row also has its own Entity id.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.FK;
import ru.garsalin.parkpatriot.model.annotation.TableRef;

@TableRef(name = "places_organizations")
public class PlacesOrganization extends Entity {
    /**
     * Both references cascade, so removing either parent removes the link.
     */
    @FK(entity = Organization.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer organizationid;
    @FK(entity = Place.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer placeid;
}
