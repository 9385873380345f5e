/*
 * Checks the meetings screens for a logged-in participant against the seeded data. The requests
 * page lists incoming and outgoing requests under headers, the meetings page lists meetings
 * organised and joined, and rows open meeting or request details. It also builds a request by
 * picking a person from a dialog, and reaches the request form from a person's detail screen. The
 * login is set before every test, so each one starts with the same account in Profile.
 */
package ru.garsalin.parkpatriot.businessprogram;

import android.app.Fragment;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.garsalin.parkpatriot.AppTestCase;
import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.persons.PersonDetailsActivity;
import ru.garsalin.parkpatriot.persons.PersonItem;
import ru.garsalin.parkpatriot.utils.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The meetings of participant 1, Ivan Petrov, logged in.
 */
public class MeetingsTest extends AppTestCase {

    @Before
    public void logIn() {
        // Participant id 1; every activity the test builds sees this account through the Profile
        // instance.
        Profile.getInstance(RuntimeEnvironment.getApplication()).setPersonAccountData("token", 1);
    }

    private static ListView page(MeetingsActivity activity, int type) throws Exception {
        // A one-element array lets the lambda hand the list back, since a captured local must be
        // effectively final.
        ListView[] list = new ListView[1];
        waitFor(() -> {
            for (Fragment fragment : activity.getFragmentManager().getFragments()) {
                // Pages are told apart by their type argument; these tests use 0 for requests and
                // 1 for meetings.
                if (fragment instanceof MeetingsListFragment && fragment.getArguments().getInt("type") == type
                        && fragment.getView() != null)
                    list[0] = fragment.getView().findViewById(R.id.queries_list);
            }
            // Null until a fragment of that type has its view, so the wait also covers fragments
            // that are not created yet.
            return list[0] != null;
        });
        return list[0];
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void requestsBothWaysAndTheirDetails() throws Exception {
        MeetingsActivity activity = Robolectric.buildActivity(MeetingsActivity.class).setup().get();
        ListView requests = page(activity, 0);
        // Incoming: header, from Anna (accepted, a meeting now), from Olga (refused); outgoing: header, to Oleg.
        assertEquals(5, requests.getAdapter().getCount());
        // Position 1 is the first row after the incoming header; position 4 is the only row after
        // the outgoing header, which sits at 3.
        assertEquals("Anna Smirnova", ((QueryItem) requests.getAdapter().getItem(1)).personName);
        assertEquals("Oleg Sidorov", ((QueryItem) requests.getAdapter().getItem(4)).personName);

        // The accepted request's row starts the meeting detail screen rather than the request
        // detail, and its intent is built into MeetingDetailActivity directly.
        shadowOf(requests).performItemClick(1);
        Intent meeting = shadowOf(activity).getNextStartedActivity();
        MeetingDetailActivity detail = Robolectric.buildActivity(MeetingDetailActivity.class, meeting).setup().get();
        assertEquals("Joint project talk", text(detail, R.id.textMain));
        assertEquals("Place: 101", text(detail, R.id.placeName));
        assertEquals("Participants: 2", text(detail, R.id.participantsNumber));

        // The refused incoming request still shows its button row, but with refuse disabled.
        shadowOf(requests).performItemClick(2);
        QueryDetailActivity refused = Robolectric.buildActivity(QueryDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("From: Olga Sidorova", text(refused, R.id.personName));
        assertTrue(refused.findViewById(R.id.buttonLayout).isShown());
        assertEquals(false, refused.findViewById(R.id.buttonRefuse).isEnabled());

        shadowOf(requests).performItemClick(4);
        QueryDetailActivity outgoing = Robolectric.buildActivity(QueryDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("To: Oleg Sidorov", text(outgoing, R.id.personName));
        // An outgoing request offers no answer, so its button row is not shown at all.
        assertEquals(false, outgoing.findViewById(R.id.buttonLayout).isShown());
    }

    @Test
    public void meetingsOrganisedAndJoined() throws Exception {
        MeetingsActivity activity = Robolectric.buildActivity(MeetingsActivity.class).setup().get();
        ListView meetings = page(activity, 1);
        // Rows 1 and 3 are the meetings; rows 0 and 2 are the headers of the two groups.
        assertEquals(4, meetings.getAdapter().getCount());
        MeetingItem own = (MeetingItem) meetings.getAdapter().getItem(1);
        assertEquals("Joint project talk", own.text);
        assertEquals(2, own.membersCount);
        MeetingItem joined = (MeetingItem) meetings.getAdapter().getItem(3);
        assertEquals("Anna Smirnova", joined.personName);
        // direction 1 and the other person's name tell the joined meeting apart from the one
        // organised.
        assertEquals(1, joined.direction);

        shadowOf(meetings).performItemClick(3);
        MeetingDetailActivity detail = Robolectric.buildActivity(MeetingDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Supply discussion", text(detail, R.id.textMain));
    }

    @Test
    public void newRequestWithAChosenPerson() throws Exception {
        MeetingsActivity activity = Robolectric.buildActivity(MeetingsActivity.class).setup().get();
        activity.findViewById(R.id.button).performClick();
        AddQueryActivity add = Robolectric.buildActivity(AddQueryActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The button is found by its label under the content view. The person picker is a dialog
        // that appears only after the click is handled, hence the wait.
        click(add.findViewById(android.R.id.content), "Choose a person");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Item 0 is the first person offered, and the name field must then show that person.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Anna Smirnova", text(add, R.id.personName));
        click(add.findViewById(android.R.id.content), "Send");
        // Sending finishes the form; isFinishing becomes true once finish has been called.
        assertTrue(add.isFinishing());
    }

    @Test
    public void personDetailsLeadToARequest() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonDetailsActivity.class);
        // Person 3 is the seeded person whose name and company are checked.
        intent.putExtra("personId", 3);
        PersonDetailsActivity person = Robolectric.buildActivity(PersonDetailsActivity.class, intent).setup().get();
        assertEquals("Oleg Sidorov", text(person, R.id.personName));
        assertTrue(text(person, R.id.textDetails).contains("Radar Incorporated"));
        click(person.findViewById(android.R.id.content), "Request a meeting");
        Intent request = shadowOf(person).getNextStartedActivity();
        // The request form receives the whole person as a serializable PersonItem, not just an id.
        assertEquals("Oleg Sidorov", ((PersonItem) request.getSerializableExtra("person")).person.name);
        AddQueryActivity add = Robolectric.buildActivity(AddQueryActivity.class, request).setup().get();
        assertEquals("Oleg Sidorov", text(add, R.id.personName));

        // The same intent with an unknown id: the screen must finish itself rather than show an
        // empty person.
        intent.putExtra("personId", 99);
        assertTrue(Robolectric.buildActivity(PersonDetailsActivity.class, intent).setup().get().isFinishing());
    }
}
