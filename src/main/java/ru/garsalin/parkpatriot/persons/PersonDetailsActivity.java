/*
 * Loads one person joined with their organization, fills in the photo, name and detail lines, and
 * starts AddQueryActivity with the person when a meeting is requested. mPerson, set in onCreate,
 * is what that request hands on.
 */
package ru.garsalin.parkpatriot.persons;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.businessprogram.AddQueryActivity;
import ru.garsalin.parkpatriot.db.DbHelper;
import ru.garsalin.parkpatriot.db.Table;
import ru.garsalin.parkpatriot.model.Entity;
import ru.garsalin.parkpatriot.model.Organization;
import ru.garsalin.parkpatriot.model.Person;
import ru.garsalin.parkpatriot.utils.ImageLoader;

/**
 * The person of the extra "personId", with a way to request a meeting with them. An unknown id
 * closes the screen.
 */
public class PersonDetailsActivity extends AppCompatActivity {
    private Person mPerson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // A missing extra asks for id 0; the organization comes back as first[0], since it is the
        // only join.
        List<Pair<Entity[], Person>> persons = DbHelper.getInstance(this).getTableFor(Person.class).selectJoined(
                new Table.Join[] {new Table.Join("organizationid", Organization.class, "id")},
                "t.id = ?", new String[] {String.valueOf(getIntent().getIntExtra("personId", 0))}, null);
        // With no row there is nothing to show, so the screen closes before setting a layout,
        // leaving mPerson null.
        if (persons.isEmpty()) {
            finish();
            return;
        }
        mPerson = persons.get(0).second;
        Organization organization = (Organization) persons.get(0).first[0];

        setContentView(R.layout.activity_person_details);
        ImageView photo = (ImageView) findViewById(R.id.personPhoto);
        // The placeholder shows at once, and ImageLoader replaces it only after a load succeeds; a
        // null or empty photo address leaves it in place for good.
        photo.setImageResource(R.drawable.no_photo);
        ImageLoader.load(mPerson.photo, photo);
        ((TextView) findViewById(R.id.personName)).setText(mPerson.name);

        List<String> details = new ArrayList<>();
        // Null and empty details are dropped so that no blank lines appear; for example, a
        // position of "Director", no rank, an organization, an empty e-mail and a phone give three
        // lines.
        for (String detail : new String[] {mPerson.position, mPerson.rank, organization.fullname, mPerson.email, mPerson.phone}) {
            if (!TextUtils.isEmpty(detail))
                details.add(detail);
        }
        ((TextView) findViewById(R.id.textDetails)).setText(TextUtils.join("\n", details));
    }

    /**
     * A public void method with one View argument fits a layout's onClick attribute; the person
     * travels wrapped in a Serializable PersonItem.
     */
    public void onRequestMeeting(View view) {
        Intent intent = new Intent(this, AddQueryActivity.class);
        intent.putExtra("person", new PersonItem(mPerson));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
