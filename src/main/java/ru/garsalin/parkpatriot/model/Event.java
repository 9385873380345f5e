/*
 * Row type for table events with a translatable header and details, an optional date, and an
 * integer type code.
 */
package ru.garsalin.parkpatriot.model;

import java.util.Date;

import ru.garsalin.parkpatriot.model.annotation.Default;
import ru.garsalin.parkpatriot.model.annotation.Null;
import ru.garsalin.parkpatriot.model.annotation.TableRef;
import ru.garsalin.parkpatriot.model.annotation.Translatable;

@TableRef(name = "events", tr = true, trid = "eventid")
public class Event extends Entity {
    public static final int TYPE_PUBLIC = 0;
    public static final int TYPE_DEMO = 1;

    @Translatable
    public String header;
    /**
     * Nullable, so an event may have no date.
     */
    @Null
    public Date date;
    @Translatable
    public String details;
    /**
     * A schema default of 0 gives TYPE_PUBLIC, not TYPE_DEMO.
     */
    @Default("0")
    public Integer type;
}
