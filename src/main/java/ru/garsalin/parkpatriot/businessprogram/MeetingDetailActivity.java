/*
 * Shows one meeting, received as a serialized MeetingItem under the "meeting" intent extra: its
 * text, a status icon, the person's photo and name, and the place, time and participant count. If
 * the extra is absent, the layout stays without data, and the toolbar home button acts as back.
 */
package ru.garsalin.parkpatriot.businessprogram;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.utils.ImageLoader;

public class MeetingDetailActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_detail);
        MeetingItem meeting = (MeetingItem) getIntent().getSerializableExtra("meeting");
        if (meeting != null) {
            TextView theme = (TextView) findViewById(R.id.textMain);
            theme.setText(meeting.text);

            ImageView statusImage = (ImageView) findViewById(R.id.imageStatus);
            // Accepted shows a blue check, rejected a red cross and waiting a gray clock; any
            // other status leaves the image as the layout defines it.
            switch (meeting.status) {
                case MeetingItem.ACCEPTED_STATUS:
                    statusImage.setImageResource(R.drawable.ic_blue_check);
                    break;
                case MeetingItem.REJECTED_STATUS:
                    statusImage.setImageResource(R.drawable.ic_red_cross);
                    break;
                case MeetingItem.WAITING_STATUS:
                    statusImage.setImageResource(R.drawable.ic_gray_clock);
                    break;
            }

            ImageView photo = (ImageView) findViewById(R.id.personImage);
            // The photo is loaded by ImageLoader from the personPhoto value into the person image
            // view.
            ImageLoader.load(meeting.personPhoto, photo);

            TextView personName = (TextView) findViewById(R.id.personName);
            personName.setText(meeting.personName);

            TextView placeName = (TextView) findViewById(R.id.placeName);
            // Place, time and participant count each get a localized caption and a colon; with
            // string concatenation, a null place or time shows as the text "null".
            placeName.setText(getString(R.string.meeting_place) + ": " + meeting.placeName);

            TextView time = (TextView) findViewById(R.id.meetingTime);
            time.setText(getString(R.string.meeting_time) + ": " + meeting.meetingTime);

            TextView number = (TextView) findViewById(R.id.participantsNumber);
            number.setText(getString(R.string.number_of_participants) + ": " + meeting.membersCount);
        }
    }

    /**
     * The up button behaves like the back button and returns to the previous screen.
     */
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
}
