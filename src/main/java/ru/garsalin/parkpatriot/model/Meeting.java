/*
 * Row type for table meetings: a dated meeting for a person, optionally at a place, with a status,
 * text and a private flag.
 */
package ru.garsalin.parkpatriot.model;

import java.util.Date;

import ru.garsalin.parkpatriot.model.annotation.Default;
import ru.garsalin.parkpatriot.model.annotation.FK;
import ru.garsalin.parkpatriot.model.annotation.Null;
import ru.garsalin.parkpatriot.model.annotation.TableRef;

@TableRef(name = "meetings")
public class Meeting extends Entity {
    /**
     * The default is an SQL timestamp expression, whereas the integer defaults below are literals.
     */
    @Default("CURRENT_TIMESTAMP")
    public Date meeting_date;
    @FK(entity = Person.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer personid;
    /**
     * Nullable, so a meeting may have no place; removing the place removes the meeting.
     */
    @FK(entity = Place.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    @Null
    public Integer placeid;
    @Default("0")
    public Integer status;
    public String text;
    /**
     * Integer flag defaulting to 0.
     */
    @Default("0")
    public Integer private_flag;
}
