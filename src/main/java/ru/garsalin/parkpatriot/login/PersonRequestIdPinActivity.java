/*
 * Lets a person ask the server to email their id and PIN. onRequest checks the typed address,
 * finds every local Person registered with it, and shows their names in a single-choice dialog
 * sorted by name. The chosen person goes to requestPersonPin, which calls the login/requestPin
 * endpoint and closes the activity on success. The email field is disabled while the request runs
 * and is enabled again only on error.
 */
package ru.garsalin.parkpatriot.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.db.DbHelper;
import ru.garsalin.parkpatriot.db.Table;
import ru.garsalin.parkpatriot.model.Person;
import ru.garsalin.parkpatriot.net.ServiceClient;
import ru.garsalin.parkpatriot.utils.Callback;

public class PersonRequestIdPinActivity extends AppCompatActivity {
    private EditText mEditEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_person_request_id_pin);

        mEditEmail = (EditText)findViewById(R.id.editEmail);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar Up arrow behaves the same as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Takes a View so it can be bound as a click handler; it never reads the view.
     */
    public void onRequest(View view) {
        String email = mEditEmail.getText().toString();
        // An address that fails the platform email pattern gets an inline error and focus, and no
        // query runs.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEditEmail.setError(getString(R.string.invalid_field_value));
            mEditEmail.requestFocus();
        } else {
            final Table<Person> personTable = DbHelper.getInstance(this).getTableFor(Person.class);
            // Ordering by name keeps this list in the same order as the dialog items built below,
            // so a dialog position indexes straight into persons.
            final List<Person> persons = personTable.select("email = ?", new String[] { email }, null, null, "name");
            if (persons.isEmpty()) {
                Toast.makeText(this, R.string.person_email_not_registered, Toast.LENGTH_LONG).show();
            } else {
                List<String> items = new ArrayList<>();
                for (Person person : persons) {
                    items.add(person.name);
                }

                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.select))
                        .setSingleChoiceItems(items.toArray(new String[items.size()]), -1, null)
                        .setPositiveButton(R.string.send_request, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int pos = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                                // Pressing send with no name chosen gives -1, so the user is asked
                                // to pick one instead.
                                if (pos == -1) {
                                    Toast.makeText(PersonRequestIdPinActivity.this, R.string.select_name_to_request, Toast.LENGTH_LONG).show();
                                } else {
                                    requestPersonPin(persons.get(pos));
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        }
    }

    private void requestPersonPin(Person person) {
        mEditEmail.setEnabled(false);
        ServiceClient.getJson("login/requestPin?email=" + Uri.encode(person.email) + "&id=" + person.id,
                new Callback<JsonNode>() {
                    @Override
                    public void onSuccess(JsonNode data) throws Exception {
                        Toast.makeText(PersonRequestIdPinActivity.this, R.string.request_email_sent, Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onError(Throwable exception) {
                        // Re-enables input so the user can retry after a failed request.
                        mEditEmail.setEnabled(true);
                        Toast.makeText(PersonRequestIdPinActivity.this, R.string.error_loading_data, Toast.LENGTH_LONG).show();
                    }
                });
    }
}
