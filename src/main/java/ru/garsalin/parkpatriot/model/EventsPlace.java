/*
 * Link table joining Event and Place; each row also has its own Entity id.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.FK;
import ru.garsalin.parkpatriot.model.annotation.TableRef;

@TableRef(name = "events_places")
public class EventsPlace extends Entity {
    /**
     * Both references cascade, so removing either parent removes the link.
     */
    @FK(entity = Event.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer eventid;
    @FK(entity = Place.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer placeid;
}
