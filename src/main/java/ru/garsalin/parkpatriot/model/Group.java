/*
 * Row type for table groups with a translatable name, a position string and a sort order.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.TableRef;
import ru.garsalin.parkpatriot.model.annotation.Translatable;

@TableRef(name = "groups", tr = true, trid = "groupid")
public class Group extends Entity {
    @Translatable
    public String name;
    /**
     * Neither position nor sortorder is translatable.
     */
    public String position;
    public Integer sortorder;
}
