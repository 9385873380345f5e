/*
 * Shows one meeting request, passed as a Serializable QueryItem under the "query" extra: its text,
 * the other person labelled as recipient or sender, and a status icon. The buttons follow the
 * request's state: outgoing requests hide the whole button bar, and the button matching the
 * current status is disabled. The toolbar home item acts as Back.
 */
package ru.garsalin.parkpatriot.businessprogram;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.garsalin.parkpatriot.R;

public class QueryDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_detail);

        QueryItem query = (QueryItem)getIntent().getSerializableExtra("query");
        // Without the extra, the layout keeps its default content and every button stays enabled.
        if (query != null) {
            TextView mainText = (TextView)findViewById(R.id.textMain);
            TextView personName = (TextView)findViewById(R.id.personName);

            ImageView statusImage = (ImageView)findViewById(R.id.imageStatus);

            mainText.setText(query.text);
            personName.setText(query.personName);

            // personName is overwritten here with a "to" or "from" label. INVISIBLE hides the
            // button bar but keeps its space in the layout.
            if (query.direction == QueryItem.OUT_DIRECTION) {
                personName.setText(getString(R.string.to) + ": " + query.personName);
                // не можем менять статус собственным запросам
                LinearLayout buttonLayout = (LinearLayout)findViewById(R.id.buttonLayout);
                buttonLayout.setVisibility(View.INVISIBLE);
            } else {
                personName.setText(getString(R.string.from) + ": " + query.personName);
            }

            // Waiting disables rescheduling, accepted disables confirming, and rejected disables
            // refusing. Any other status value leaves all buttons and the default image unchanged.
            switch (query.status) {
                case QueryItem.WAITING_STATUS:
                    statusImage.setImageResource(R.drawable.ic_gray_clock);
                    findViewById(R.id.buttonReschedule).setEnabled(false);
                    break;
                case QueryItem.ACCEPTED_STATUS:
                    statusImage.setImageResource(R.drawable.ic_blue_check);
                    findViewById(R.id.buttonConfirm).setEnabled(false);
                    break;
                case QueryItem.REJECTED_STATUS:
                    statusImage.setImageResource(R.drawable.ic_red_cross);
                    findViewById(R.id.buttonRefuse).setEnabled(false);
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The home (up) button behaves like Back instead of navigating to a declared parent
            // activity.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
