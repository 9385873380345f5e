/*
 * Registers a visitor through a two-page form. On page 1, onNextRegister validates name, email and
 * password, keeps them in fields and fades to page 2. On page 2 it posts those values plus phone,
 * position, organization and the language id to visitors/register. Success saves the returned auth
 * key with the email and name in Profile, reports RESULT_OK and closes; failure shows a message
 * chosen by the exception type. mPage tracks the shown page, and back or Up on page 2 returns to
 * page 1 instead of leaving.
 */
package ru.garsalin.parkpatriot.login;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.util.regex.Pattern;

import ru.garsalin.parkpatriot.ParkApplication;
import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.net.ServiceClient;
import ru.garsalin.parkpatriot.utils.Callback;
import ru.garsalin.parkpatriot.utils.Profile;

public class VisitorRegistrationActivity extends AppCompatActivity {
    /**
     * Accepts two or three words of at least two Latin or Cyrillic letters each, separated by
     * single spaces, in any case. "Ab Cd" and "Ab Cd Ef" match; "A Bc" and "Ab  Cd" with two
     * spaces do not.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile(
            "^[a-zа-я][a-zа-я]+ [a-zа-я][a-zа-я]+( [a-zа-я][a-zа-я]+)?$",
            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

    private EditText mEditFullName;
    private EditText mEditEmail;
    private EditText mEditPassword;
    private EditText mEditPhone;
    private EditText mEditOrganization;
    private EditText mEditPosition;
    private View mLayoutPage1;
    private View mLayoutPage2;
    private Button mButtonNextRegister;

    /**
     * Either 1 or 2; it decides what onNextRegister and onBackPressed do.
     */
    private int mPage = 1;
    /**
     * Values captured on page 1 and reused for the page-2 request and for Profile.
     */
    private String mName;
    private String mEmail;
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_visitor_registration);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar !=  null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        mEditFullName = (EditText)findViewById(R.id.editFullName);
        mEditEmail = (EditText)findViewById(R.id.editEmail);
        mEditPassword = (EditText)findViewById(R.id.editPassword);
        mEditPhone = (EditText)findViewById(R.id.editPhone);
        mEditOrganization = (EditText)findViewById(R.id.editOrganization);
        mEditPosition = (EditText)findViewById(R.id.editPosition);
        mLayoutPage1 = findViewById(R.id.layoutPage1);
        mLayoutPage2 = findViewById(R.id.layoutPage2);
        mButtonNextRegister = (Button)findViewById(R.id.buttonNextRegister);

        // Page 2 starts hidden; animSwitchViews reveals it.
        mLayoutPage2.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // On page 2, back fades to page 1 and restores the button label; the page-1 entries are
        // still filled in.
        if (mPage == 2) {
            animSwitchViews(mLayoutPage2, mLayoutPage1);
            mButtonNextRegister.setText(R.string.next);
            mPage = 1;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onNextRegister(View view) {
        if (mPage == 1) {
            // Name and email are trimmed before validation, while the password is used exactly as
            // typed.
            mName = mEditFullName.getText().toString().trim();
            mEmail = mEditEmail.getText().toString().trim();
            mPassword = mEditPassword.getText().toString();

            // The checks run in order, and only the first failure is reported.
            if (!NAME_PATTERN.matcher(mName).matches()) {
                mEditFullName.setError(getString(R.string.invalid_field_value));
                mEditFullName.requestFocus();
            } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
                mEditEmail.setError(getString(R.string.invalid_field_value));
                mEditEmail.requestFocus();
            } else if (mPassword.isEmpty()) {
                mEditPassword.setError(getString(R.string.enter_password));
            } else if (mPassword.length() < 6) {
                mEditPassword.setError(getString(R.string.password_too_short));
                mEditPassword.requestFocus();
            } else {
                animSwitchViews(mLayoutPage1, mLayoutPage2);
                mButtonNextRegister.setText(R.string.register1);
                mPage = 2;
            }
        } else if (mPage == 2) {
            // Each user value is URL-encoded so an & or = inside a field can't split the form
            // body; lang is taken from Profile.
            final String params = "name=" + Uri.encode(mName) +
                    "&email=" + Uri.encode(mEmail) +
                    "&password=" + Uri.encode(mPassword) +
                    "&phone=" + Uri.encode(mEditPhone.getText().toString()) +
                    "&position=" + Uri.encode(mEditPosition.getText().toString()) +
                    "&organization=" + Uri.encode(mEditOrganization.getText().toString()) +
                    "&lang=" + Profile.getInstance(this).getLangId();
            ServiceClient.postJson("visitors/register", params,
                    new Callback<JsonNode>() {
                        @Override
                        public void onSuccess(JsonNode data) throws Exception {
                            // The authKey from the response is stored with the email and name as
                            // the visitor's account data.
                            JsonNode authKeyNode = data.get("authKey");
                            Profile.getInstance(VisitorRegistrationActivity.this)
                                    .setVisitorAccountData(mEmail, mName, authKeyNode.asText());
                            // RESULT_OK tells the starting activity that registration succeeded,
                            // before finish closes this one.
                            setResult(RESULT_OK);

                            Tracker tracker = ParkApplication.getTracker();
                            // The label masks the password. Because the .* is greedy, the match
                            // runs to the last &, so
                            // name=..&email=..&password=p&phone=..&position=..&organization=..&lang=1
                            // becomes name=..&email=..&password=****&lang=1.
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("visitors")
                                    .setAction("register")
                                    .setLabel("params=" + params.replaceAll("password=.*&", "password=****\\&"))
                                    .build());

                            finish();
                        }

                        @Override
                        public void onError(Throwable exception) {
                            // EOFException maps to the connection-failure text,
                            // FileNotFoundException to the email-taken text, and anything else to
                            // the generic failure text.
                            int resId = R.string.failed_to_register;
                            if (exception instanceof EOFException)
                                resId = R.string.failed_to_connect_to_server;
                            else if (exception instanceof FileNotFoundException)
                                resId = R.string.email_already_taken;

                            // Logs the same masked parameters followed by the chosen message
                            // resource id.
                            Tracker tracker = ParkApplication.getTracker();
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("visitors")
                                    .setAction("registerError")
                                    .setLabel("params=" + params.replaceAll("password=.*&", "password=****\\&") + " " + resId)
                                    .build());

                            Toast.makeText(VisitorRegistrationActivity.this, resId, Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * Fades viewFrom out over 300 ms, then in onAnimationEnd hides it and fades viewTo in over 300
     * ms. The switch takes about 600 ms, and the two pages are never visible together.
     */
    private void animSwitchViews(final View viewFrom, final View viewTo) {
        Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        anim.setDuration(300);
        viewFrom.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE keeps the hidden page's space in the layout.
                viewFrom.setVisibility(View.INVISIBLE);
                Animation anim = AnimationUtils.loadAnimation(VisitorRegistrationActivity.this,
                        android.R.anim.fade_in);
                anim.setDuration(300);
                viewTo.startAnimation(anim);
                viewTo.setVisibility(View.VISIBLE);
            }
        });
    }
}
