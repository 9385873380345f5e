/*
 * Entity for table "tags" holding a single public string field.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.TableRef;

@TableRef(name = "tags")
public class Tag extends Entity {
    public String tag;
}
