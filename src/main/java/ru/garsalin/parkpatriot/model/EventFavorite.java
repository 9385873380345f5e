/*
 * Favorite record for an Event, pairing it with a calendar event id and a favorite value; it sets
 * sync = false.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.FK;
import ru.garsalin.parkpatriot.model.annotation.Null;
import ru.garsalin.parkpatriot.model.annotation.TableRef;

@TableRef(name = "event_favorite", sync = false)
public class EventFavorite extends Entity {
    /**
     * Nullable reference; deleting the Event cascades to remove this record.
     */
    @Null @FK(entity = Event.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer eventid;
    @Null
    public Integer calendarEventId;
    @Null
    public Integer favorite;
}
