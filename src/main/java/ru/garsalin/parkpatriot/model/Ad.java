/*
 * Row type for table ad, holding a priority, translatable url, imgurl and description, and an
 * optional owning organization.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.FK;
import ru.garsalin.parkpatriot.model.annotation.Null;
import ru.garsalin.parkpatriot.model.annotation.TableRef;
import ru.garsalin.parkpatriot.model.annotation.Translatable;

@TableRef(name = "ad", tr = true, trid = "adid")
public class Ad extends Entity {
    public Integer priority;
    @Translatable
    public String url;
    @Translatable
    public String imgurl;
    /**
     * Nullable reference to Organization.id; deleting or renumbering that organization cascades to
     * this row.
     */
    @Null @FK(entity = Organization.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer organizationid;
    @Null
    @Translatable
    public String description;
}
