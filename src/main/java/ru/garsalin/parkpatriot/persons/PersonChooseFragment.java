/*
 * Builds an AlertDialog from every Person row sorted by name and reports the tapped person to the
 * host activity, which must implement ChooseFinishedListener.
 */
package ru.garsalin.parkpatriot.persons;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.List;

import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.db.DbHelper;
import ru.garsalin.parkpatriot.model.Person;

/**
 * A dialog listing the persons by name; the chosen one goes to the host activity.
 */
public class PersonChooseFragment extends DialogFragment {

    public interface ChooseFinishedListener {
        void onFinishChooseDialog(Person selected);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<Person> persons = DbHelper.getInstance(getActivity()).getTableFor(Person.class)
                .select(null, null, null, null, "name");
        // names holds the persons in the same order, so the index the dialog reports picks the
        // matching Person.
        String[] names = new String[persons.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = persons.get(i).name;
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.choose_person)
                .setItems(names, new DialogInterface.OnClickListener() {
                    // A host activity that does not implement ChooseFinishedListener fails here
                    // with a ClassCastException; an item dialog closes itself after the tap.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ChooseFinishedListener) getActivity()).onFinishChooseDialog(persons.get(which));
                    }
                })
                .create();
    }
}
