/*
 * An organization stored in the organizations table, whose short and full names are both marked
 * @Translatable.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.Translatable;
import ru.garsalin.parkpatriot.model.annotation.TableRef;

@TableRef(name = "organizations", tr = true, trid = "organizationid")
public class Organization extends Entity {
    @Translatable
    public String shortname;
    @Translatable
    public String fullname;
}
