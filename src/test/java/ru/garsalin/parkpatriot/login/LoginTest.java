/*
 * Robolectric tests that drive the login screen and its tab fragments, covering participant ID/PIN
 * login and logout, visitor e-mail/password login with its QR code, favourites upload and ticket
 * activation, the ID/PIN request screen, registration, and the pages opened for registration and
 * ticket sale. open() builds the activity and waits until the tab host's inner fragment has a
 * view. All later lookups go through tabs() and page(), which read the active fragment again on
 * every call, because each login or logout swaps that fragment. Steps that finish asynchronously
 * are awaited with waitFor on a condition, and the state checked afterwards is the one held by the
 * Profile singleton.
 */
package ru.garsalin.parkpatriot.login;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import ru.garsalin.parkpatriot.AppTestCase;
import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.db.DbHelper;
import ru.garsalin.parkpatriot.db.Table;
import ru.garsalin.parkpatriot.model.BusinessEventFavorite;
import ru.garsalin.parkpatriot.ticket.BuyTicketActivity;
import ru.garsalin.parkpatriot.utils.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    /**
     * setup() takes the activity through create, start and resume. The tab is then selected by
     * hand, and the wait ends only when the inner fragment exists and has inflated its view, so
     * the first page() call in a test cannot return null.
     */
    private LoginActivity open() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Android selects the first tab when it is added; Robolectric's TabHost leaves that out.
        ((TabHost) activity.findViewById(R.id.tabHost)).setCurrentTab(0);
        // Both checks are needed because a fragment can already be active before its view is
        // created.
        waitFor(() -> tabs(activity).getActiveFragment() != null && tabs(activity).getActiveFragment().getView() != null);
        return activity;
    }

    /**
     * Casts the activity's active fragment to LoginTabsFragment, so a ClassCastException here
     * means the activity is showing some other screen.
     */
    private static LoginTabsFragment tabs(LoginActivity activity) {
        return (LoginTabsFragment) activity.getActiveFragment();
    }

    /**
     * The page is looked up on every call rather than kept, since a login or logout replaces the
     * fragment and its view. A View held across such a step would belong to the old page.
     */
    private static View page(LoginActivity activity) {
        return tabs(activity).getActiveFragment().getView();
    }

    /**
     * Throws if id is missing under root or is not an EditText.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Tag "person" selects the participant page. Tab 0 holds the e-mail fields, as the visitor
     * tests type into them straight after open(). The wait ends only once PersonLoginFragment is
     * active and has a view.
     */
    private void personTab(LoginActivity activity) throws Exception {
        ((TabHost) activity.findViewById(R.id.tabHost)).setCurrentTabByTag("person");
        waitFor(() -> tabs(activity).getActiveFragment() instanceof PersonLoginFragment
                && page(activity) != null);
    }

    @Test
    public void participantLogsInWithIdAndPinAndLogsOut() throws Exception {
        LoginActivity activity = open();
        // The login screen must show two tabs built from the blue-gray indicator layout.
        assertTabsShareTheBar(activity, R.layout.layout_tab_blue_gray_indicator, 2);
        personTab(activity);
        type(page(activity), R.id.editId, "1");
        type(page(activity), R.id.editPin, "1234");
        click(page(activity), "Log in");
        // A successful login shows up as the page changing to PersonLogoutFragment; the profile
        // then holds person id 1 and a non-null token.
        waitFor(() -> tabs(activity).getActiveFragment() instanceof PersonLogoutFragment && page(activity) != null);
        assertEquals(1, Profile.getInstance(activity).getPersonId());
        assertNotNull(Profile.getInstance(activity).getToken());
        assertEquals("Ivan Petrov", ((TextView) page(activity).findViewById(R.id.textName)).getText().toString());

        click(page(activity), "Log out");
        // Logout first asks for confirmation, and pressing the positive button of the latest alert
        // dialog confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> tabs(activity).getActiveFragment() instanceof PersonLoginFragment);
        assertNull(Profile.getInstance(activity).getToken());
        // After logout the token is null and the person id reads 0.
        assertEquals(0, Profile.getInstance(activity).getPersonId());
    }

    @Test
    public void wrongPinIsRefusedAndMalformedInputNeverSent() throws Exception {
        LoginActivity activity = open();
        personTab(activity);
        // "1x" fails the id check, so the error is set on the field itself and is asserted right
        // after the click, with no wait.
        type(page(activity), R.id.editId, "1x");
        click(page(activity), "Log in");
        assertEquals(activity.getString(R.string.invalid_id), ((EditText) page(activity).findViewById(R.id.editId)).getError().toString());
        type(page(activity), R.id.editId, "1");
        // A three-digit PIN fails the PIN check the same way, while the four-digit PIN of the
        // first test passes it.
        type(page(activity), R.id.editPin, "123");
        click(page(activity), "Log in");
        assertEquals(activity.getString(R.string.invalid_pin), ((EditText) page(activity).findViewById(R.id.editPin)).getError().toString());

        // A well-formed but wrong PIN passes both checks and reaches the service. The refusal
        // comes back later as a toast, so it is awaited, and the profile keeps no token.
        type(page(activity), R.id.editPin, "9999");
        click(page(activity), "Log in");
        waitFor(() -> activity.getString(R.string.failed_to_login).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Profile.getInstance(activity).getToken());
    }

    @Test
    public void participantRequestsIdAndPinByEmail() throws Exception {
        PersonRequestIdPinActivity activity = Robolectric.buildActivity(PersonRequestIdPinActivity.class).setup().get();
        // android.R.id.content is the root under which the activity's layout is inflated.
        View root = activity.findViewById(android.R.id.content);
        type(root, R.id.editEmail, "nobody@mail.example");
        click(root, "Send request");
        // An e-mail unknown to the service gives a toast, checked straight after the click.
        assertEquals(activity.getString(R.string.person_email_not_registered), ShadowToast.getTextOfLatestToast());

        type(root, R.id.editEmail, "info@radar.example");
        click(root, "Send request");
        // An e-mail shared by two persons gives a single-choice list with one entry each. Item 1
        // is checked and confirmed, after which the activity finishes and shows the sent toast.
        android.app.AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, choice.getListView().getAdapter().getCount());
        choice.getListView().setItemChecked(1, true);
        choice.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.request_email_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void visitorLogsInSeesQrCodeSendsFavouritesActivatesTicketAndLogsOut() throws Exception {
        // Business events 2 and 4 flagged as the business programme flags them, event 1 unflagged.
        Table<BusinessEventFavorite> flags = DbHelper.getInstance(RuntimeEnvironment.getApplication()).getTableFor(BusinessEventFavorite.class);
        // Each pair is {businessEventId, favorite}, so events 2 and 4 get 1 and event 1 gets 0.
        // With CONFLICT_ABORT, an insert that hits a constraint conflict is aborted rather than
        // replacing the row.
        for (int[] flag : new int[][] {{2, 1}, {4, 1}, {1, 0}}) {
            BusinessEventFavorite favorite = new BusinessEventFavorite();
            favorite.businessEventId = flag[0];
            favorite.favorite = flag[1];
            flags.insert(favorite, SQLiteDatabase.CONFLICT_ABORT);
        }
        LoginActivity activity = open();
        // The visitor page is the default tab, so no tab switch is needed. Its checks fire one per
        // click in this order: e-mail format, then password present, then password length. "12345"
        // (5 characters) is too short, while "secret1" (7) passes.
        type(page(activity), R.id.editEmail, "maria@mail");
        click(page(activity), "Log in");
        assertEquals(activity.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        type(page(activity), R.id.editEmail, "maria@mail.example");
        click(page(activity), "Log in");
        assertEquals(activity.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());
        type(page(activity), R.id.editPassword, "12345");
        click(page(activity), "Log in");
        assertEquals(activity.getString(R.string.password_too_short), ShadowToast.getTextOfLatestToast());

        type(page(activity), R.id.editPassword, "secret1");
        click(page(activity), "Log in");
        // A successful visitor login replaces the login page with VisitorProfileFragment.
        waitFor(() -> tabs(activity).getActiveFragment() instanceof VisitorProfileFragment);
        // The ImageView is taken once, because the profile page keeps the same view while its
        // image loads.
        ImageView qrCode = page(activity).findViewById(R.id.imageQRCode);
        // The status request confirms the e-mail, and the QR code of it is loaded from the portal.
        waitFor(() -> qrCode.isShown() && qrCode.getDrawable() != null);
        assertEquals("Maria Ivanova", ((TextView) page(activity).findViewById(R.id.textName)).getText().toString());
        // The flagged events, and not the unflagged one, went to the service.
        waitFor(() -> ShadowLog.getLogsForTag("EventReader").stream().anyMatch(log -> log.msg.contains("\"favorites\":[2,4]")));

        type(page(activity), R.id.editTicket, "T-100200");
        click(page(activity), "Activate");
        // The activation result appears as the message of a plain dialog. On success the ticket
        // number is stored in the profile and the Activate button is disabled.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.activation_success), message.getText().toString());
        assertEquals("T-100200", Profile.getInstance(activity).getVisitorTicket());
        assertFalse(page(activity).findViewById(R.id.buttonActivateTicket).isEnabled());

        click(page(activity), "Log out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout returns the tab to VisitorLoginFragment and clears the stored e-mail.
        waitFor(() -> tabs(activity).getActiveFragment() instanceof VisitorLoginFragment);
        assertNull(Profile.getInstance(activity).getEmail());
    }

    @Test
    public void unconfirmedVisitorIsToldSoAndStaysLoggedOut() throws Exception {
        LoginActivity activity = open();
        type(page(activity), R.id.editEmail, "petr@mail.example");
        type(page(activity), R.id.editPassword, "secret2");
        click(page(activity), "Log in");
        // The service refuses this account because its e-mail is unconfirmed. The toast is
        // awaited, and the profile is left without an e-mail, so no partial login state remains.
        waitFor(() -> activity.getString(R.string.email_not_confirmed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Profile.getInstance(activity).getEmail());
    }

    @Test
    public void registrationAndTicketSaleOpenTheirPages() throws Exception {
        LoginActivity activity = open();
        click(page(activity), "Register");
        // Register opens an ACTION_VIEW intent, to be handled by a browser, whose query carries
        // the mobile flag.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://visitors.example/registration/user/?mobile=1", browser.getDataString());

        click(page(activity), "Buy a ticket");
        Intent ticket = shadowOf(activity).getNextStartedActivity();
        // The started intent is replayed into a real BuyTicketActivity, whose first content child
        // is a WebView that must have loaded R.string.ticket_url.
        BuyTicketActivity sale = Robolectric.buildActivity(BuyTicketActivity.class, ticket).setup().get();
        WebView web = (WebView) ((ViewGroup) sale.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(sale.getString(R.string.ticket_url), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void registrationScreenChecksThePageThenRegistersOrFindsTheEmailTaken() throws Exception {
        // Registration spans two pages of one activity, and Next checks the first page before
        // showing the second.
        VisitorRegistrationActivity activity = Robolectric.buildActivity(VisitorRegistrationActivity.class).setup().get();
        View root = activity.findViewById(android.R.id.content);
        type(root, R.id.editFullName, "Anna");
        click(root, "Next");
        // A full name of one word is refused with invalid_field_value on that field.
        assertEquals(activity.getString(R.string.invalid_field_value), ((EditText) root.findViewById(R.id.editFullName)).getError().toString());

        type(root, R.id.editFullName, "Anna Belova");
        type(root, R.id.editEmail, "maria@mail.example");
        type(root, R.id.editPassword, "secret3");
        click(root, "Next");
        // The switch is confirmed both ways: page 2 is shown and page 1 is hidden.
        waitFor(() -> root.findViewById(R.id.layoutPage2).isShown() && !root.findViewById(R.id.layoutPage1).isShown());
        type(root, R.id.editPhone, "+7 900 000-00-00");
        click(root, "Register");
        // This e-mail belongs to the visitor who logs in above, so the service answers that it is
        // taken. The activity stays open so the user can correct it.
        waitFor(() -> activity.getString(R.string.email_already_taken).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // Back returns to the first page, where the e-mail is changed.
        activity.onBackPressed();
        waitFor(() -> root.findViewById(R.id.layoutPage1).isShown());
        // nanoTime makes the address new on each run, so an account created by an earlier run
        // cannot make it count as taken.
        String email = "anna" + System.nanoTime() + "@mail.example";
        type(root, R.id.editEmail, email);
        click(root, "Next");
        waitFor(() -> root.findViewById(R.id.layoutPage2).isShown());
        click(root, "Register");
        waitFor(activity::isFinishing);
        // A finished registration returns RESULT_OK and logs the visitor in by filling the
        // profile's e-mail and name.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(email, Profile.getInstance(activity).getEmail());
        assertEquals("Anna Belova", Profile.getInstance(activity).getVisitorName());
    }
}
