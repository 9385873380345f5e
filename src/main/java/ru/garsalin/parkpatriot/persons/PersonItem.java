/*
 * Serializable wrapper that carries a Person in an intent extra; the Person must itself serialize.
 */
package ru.garsalin.parkpatriot.persons;

import java.io.Serializable;

import ru.garsalin.parkpatriot.model.Person;

/**
 * A person handed to another screen.
 */
public class PersonItem implements Serializable {
    public Person person;

    public PersonItem(Person person) {
        this.person = person;
    }
}
