/*
 * Favorite record for a BusinessEvent, pairing it with a calendar event id and a favorite value;
 * like EventFavorite it sets sync = false.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.FK;
import ru.garsalin.parkpatriot.model.annotation.Null;
import ru.garsalin.parkpatriot.model.annotation.TableRef;

@TableRef(name = "business_event_favorite", sync = false)
public class BusinessEventFavorite extends Entity {
    @Null @FK(entity = BusinessEvent.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer businessEventId;
    /**
     * Plain Integer with no FK, unlike businessEventId, so nothing declared here ties it to
     * another table.
     */
    @Null
    public Integer calendarEventId;
    @Null
    public Integer favorite;
}
