/*
 * Link table joining BusinessEvent and Person; each row also has its own Entity id.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.FK;
import ru.garsalin.parkpatriot.model.annotation.TableRef;

@TableRef(name = "person_business_events")
public class PersonBusinessEvent extends Entity {
    /**
     * Both references cascade, so removing either parent removes the link.
     */
    @FK(entity = BusinessEvent.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer business_eventid;
    @FK(entity = Person.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer personid;
}
