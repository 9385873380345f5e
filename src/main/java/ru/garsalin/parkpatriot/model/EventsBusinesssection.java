/*
 * Link table joining BusinessSection and Event, each row also holding its own Entity id.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.FK;
import ru.garsalin.parkpatriot.model.annotation.TableRef;

@TableRef(name = "events_businesssections")
public class EventsBusinesssection extends Entity {
    /**
     * Both references cascade, so deleting either parent drops the link row.
     */
    @FK(entity = BusinessSection.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer businesssectionid;
    @FK(entity = Event.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer eventid;
}
