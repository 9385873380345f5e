/*
 * Shows the signed-in person's name. When the view is created it reads the person id stored in
 * Profile, looks that row up in the local Person table through DbHelper, and puts the first
 * match's name into the name text view. updateView is public so the host can refresh the name
 * later, but it writes into mTextName, so it can run only after onCreateView.
 */
package ru.garsalin.parkpatriot.login;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.db.DbHelper;
import ru.garsalin.parkpatriot.db.Table;
import ru.garsalin.parkpatriot.model.Person;
import ru.garsalin.parkpatriot.utils.Profile;

public class PersonLogoutFragment extends Fragment {

    private TextView mTextName;

    public PersonLogoutFragment() {}

    public static PersonLogoutFragment newInstance() {
        PersonLogoutFragment fragment = new PersonLogoutFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_visitor_profile, container, false);

        mTextName = (TextView)v.findViewById(R.id.textName);

        updateView();

        return v;
    }

    public void updateView() {
        int id = Profile.getInstance(getActivity()).getPersonId();
        DbHelper db = DbHelper.getInstance(getActivity());
        Table<Person> personsTable = db.getTableFor(Person.class);
        // Selects by id. With no matching row the list is empty and the text keeps whatever the
        // layout set.
        List<Person> persons = personsTable.select("id = ?", new String[] {
                String.valueOf(id) }, null, null, null);

        if (persons.size() != 0)
            mTextName.setText(persons.get(0).name);
    }
}
