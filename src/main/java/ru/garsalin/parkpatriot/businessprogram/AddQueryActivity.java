/*
 * Shows a query form for a person. The person from the "person" intent extra fills in the name and
 * photo, and a choice made in the chooser dialog can replace them later through
 * onFinishChooseDialog. Sending only closes the screen, like the back button, without storing
 * anything from the form.
 */
package ru.garsalin.parkpatriot.businessprogram;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.model.Person;
import ru.garsalin.parkpatriot.persons.PersonChooseFragment;
import ru.garsalin.parkpatriot.persons.PersonItem;
import ru.garsalin.parkpatriot.utils.ImageLoader;

public class AddQueryActivity extends AppCompatActivity implements PersonChooseFragment.ChooseFinishedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_query);

        // Keeps the keyboard hidden when the screen opens, so it doesn't cover the form until a
        // field is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        PersonItem person = (PersonItem) getIntent().getSerializableExtra("person");
        ImageView personPhoto = (ImageView) findViewById(R.id.personPhoto);
        // The placeholder is set first, so it stays when no person is passed or the person has no
        // photo.
        personPhoto.setImageResource(R.drawable.no_photo);
        if (person != null) {
            TextView personName = (TextView) findViewById(R.id.personName);
            personName.setText(person.person.name);

            // An empty photo string means "no photo"; photo is expected to be non-null, since
            // isEmpty on null throws.
            if (!person.person.photo.isEmpty()) {
                ImageLoader.load(person.person.photo, personPhoto);
            }
        }
    }

    /**
     * Acts exactly like pressing back; nothing entered is sent or saved.
     */
    public void onSend(View view) {
        onBackPressed();
    }

    public void onChoosePerson(View view) {
        PersonChooseFragment chooser = new PersonChooseFragment();
        // This activity implements the chooser's ChooseFinishedListener; onFinishChooseDialog
        // below applies the chosen person.
        chooser.show(getFragmentManager(), "PersonChooser");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onFinishChooseDialog(Person selected) {
        // A null selection leaves the current name and photo unchanged.
        if (selected != null) {
            TextView personName = (TextView) findViewById(R.id.personName);
            personName.setText(selected.name);

            ImageView personPhoto = (ImageView) findViewById(R.id.personPhoto);
            if (!selected.photo.isEmpty()) {
                ImageLoader.load(selected.photo, personPhoto);
            } else {
                // The placeholder must be reset here, otherwise a previously chosen person's photo
                // would stay next to the new name.
                personPhoto.setImageResource(R.drawable.no_photo);
            }
        }
    }
}
