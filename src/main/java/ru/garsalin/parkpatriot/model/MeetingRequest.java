/*
 * A meeting request row: who asked whom, with what text, its status and the meeting it led to,
 * with each reference declared as a foreign key by an @FK annotation on its field.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.Default;
import ru.garsalin.parkpatriot.model.annotation.FK;
import ru.garsalin.parkpatriot.model.annotation.Null;
import ru.garsalin.parkpatriot.model.annotation.TableRef;

@TableRef(name = "meeting_requests")
public class MeetingRequest extends Entity {
    /**
     * Deleting or renumbering either person deletes or renumbers their requests too, through the
     * CASCADE actions.
     */
    @FK(entity = Person.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer creator;
    @FK(entity = Person.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer target_person;
    public String request_text;
    /**
     * One of QueryItem's WAITING (0), ACCEPTED (1) or REJECTED (2) statuses.
     */
    @Default("0")
    public Integer req_status;
    /**
     * The meeting an accepted request became; null while there is none.
     */
    @Null @FK(entity = Meeting.class, field = "id", onUpdate = "CASCADE", onDelete = "SET NULL")
    public Integer meeting_id;
}
