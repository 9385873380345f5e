/*
 * A list fragment with two entries, business events and meetings. A tap starts the matching
 * activity from PARTS at the tapped position.
 */
package ru.garsalin.parkpatriot.businessprogram;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ru.garsalin.parkpatriot.R;

/**
 * The business programme's two parts: the business events and the meetings.
 */
public class BusinessProgramFragment extends ListFragment {
    /**
     * The order must match the label array in onViewCreated: position 0 opens
     * BusinessEventsActivity and position 1 opens MeetingsActivity.
     */
    private static final Class<?>[] PARTS = {BusinessEventsActivity.class, MeetingsActivity.class};

    public static BusinessProgramFragment newInstance() {
        return new BusinessProgramFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                new String[] {getString(R.string.business_events), getString(R.string.meetings)}));
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The position indexes PARTS directly, which holds because the adapter has exactly two
        // rows in the same order.
        startActivity(new Intent(getActivity(), PARTS[position]));
    }

    public interface OnFragmentInteractionListener {
    }
}
