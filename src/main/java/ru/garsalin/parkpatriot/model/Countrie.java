/*
 * Row type for table countries holding only a name; Person.country_id refers to it.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.TableRef;

@TableRef(name = "countries")
public class Countrie extends Entity {
    public String name;
}
