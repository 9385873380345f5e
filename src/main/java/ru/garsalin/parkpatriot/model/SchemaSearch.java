/*
 * Entity tagged with TableRef name "schema_search", holding two public string fields.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.TableRef;

@TableRef(name = "schema_search")
public class SchemaSearch extends Entity {
    public String entity;
    public String name;
}
