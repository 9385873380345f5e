/*
 * Row type for table business_sections: a translatable name, optional image URL, a number and an
 * optional owning organization.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.FK;
import ru.garsalin.parkpatriot.model.annotation.Null;
import ru.garsalin.parkpatriot.model.annotation.TableRef;
import ru.garsalin.parkpatriot.model.annotation.Translatable;

@TableRef(name = "business_sections", tr = true, trid = "business_sectionid")
public class BusinessSection extends Entity {
    /**
     * The translatable field that goes with tr = true and trid business_sectionid on the class.
     */
    @Translatable
    public String name;
    @Null
    public String imageurl;
    public Integer num;
    /**
     * Nullable, so a section may exist without an organization; removing the organization removes
     * the section.
     */
    @Null
    @FK(entity = Organization.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer organizationid;
}
