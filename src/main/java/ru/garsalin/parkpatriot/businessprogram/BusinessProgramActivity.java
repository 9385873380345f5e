/*
 * Returns a new BusinessProgramFragment from getFragment and implements that fragment's
 * OnFragmentInteractionListener.
 */
package ru.garsalin.parkpatriot.businessprogram;

import android.app.Fragment;

import ru.garsalin.parkpatriot.NavigationActivity;

public class BusinessProgramActivity extends NavigationActivity implements BusinessProgramFragment.OnFragmentInteractionListener {

    @Override
    protected Fragment getFragment() {
        return BusinessProgramFragment.newInstance();
    }
}
