/*
 * Serializable pairing of an event with its organization, so both travel together in intent extras
 * and fragment arguments. isFavorite starts at 0 and neither constructor sets it.
 */
package ru.garsalin.parkpatriot.businessprogram;

import java.io.Serializable;

import ru.garsalin.parkpatriot.model.BusinessEvent;
import ru.garsalin.parkpatriot.model.Organization;

public class BusinessEventItem implements Serializable {
    public BusinessEvent event;
    public Organization organization;
    public int isFavorite = 0;

    public BusinessEventItem() {}
    public BusinessEventItem(BusinessEvent event, Organization organization) {
        this.event = event;
        this.organization = organization;
    }
}
