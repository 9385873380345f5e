/*
 * Entity for table "sections" with tr true and trid "sectionid"; its name field is marked
 * Translatable and imageurl is marked Null.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.Null;
import ru.garsalin.parkpatriot.model.annotation.TableRef;
import ru.garsalin.parkpatriot.model.annotation.Translatable;

@TableRef(name = "sections", tr = true, trid = "sectionid")
public class Section extends Entity {
    @Translatable
    public String name;
    @Null
    public String imageurl;
    public Integer num;
}
