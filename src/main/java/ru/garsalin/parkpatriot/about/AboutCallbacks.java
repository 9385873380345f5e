/*
 * Callback that hands a chosen organization to whatever implements it.
 */
package ru.garsalin.parkpatriot.about;

import ru.garsalin.parkpatriot.model.Organization;

public interface AboutCallbacks {

    void onOrganizationSelected(Organization organization);

}
