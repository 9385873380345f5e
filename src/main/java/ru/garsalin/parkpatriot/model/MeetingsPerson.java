/*
 * Link table joining Meeting and Person, with underscored column names unlike most other link
 * tables here.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.FK;
import ru.garsalin.parkpatriot.model.annotation.TableRef;

@TableRef(name = "meetings_persons")
public class MeetingsPerson extends Entity {
    /**
     * Both references cascade, so removing the meeting or the person removes the link.
     */
    @FK(entity = Meeting.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer meeting_id;
    @FK(entity = Person.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer person_id;
}
