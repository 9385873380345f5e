/*
 * Row type for table media, holding a typed item with translatable url, preview and name, owned by
 * an organization.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.Default;
import ru.garsalin.parkpatriot.model.annotation.FK;
import ru.garsalin.parkpatriot.model.annotation.Null;
import ru.garsalin.parkpatriot.model.annotation.TableRef;
import ru.garsalin.parkpatriot.model.annotation.Translatable;

@TableRef(name = "media", tr = true, trid = "mediaid")
public class Media extends Entity {
    public static final int IMAGE = 0;
    public static final int VIDEO = 1;
    public static final int FILE = 2;

    @Default("0")
    public Integer type;
    @Translatable
    public String url;
    /**
     * preview and name are nullable and translatable, while url is translatable but required.
     */
    @Null @Translatable
    public String preview;
    @Null @Translatable
    public String name;

    /**
     * Not nullable, unlike Ad.organizationid; deleting the organization deletes its media.
     */
    @FK(entity = Organization.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer organizationid;
}
