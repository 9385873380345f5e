/*
 * List fragment showing the OrganizationItem rows of one catalog section, chosen by the
 * "sectionId" argument. A tap is handed to the host activity through
 * OnFragmentInteractionListener. When created for two panes, the list keeps the tapped row
 * checked.
 */
package ru.garsalin.parkpatriot.catalog;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import ru.garsalin.parkpatriot.db.Table;
import ru.garsalin.parkpatriot.model.OrganizationsSection;
import ru.garsalin.parkpatriot.organizations.OrganizationItem;

/**
 * The organizations of one catalog section at their stands.
 */
public class SectionContentFragment extends ListFragment {
    private static final String SECTION_ID = "sectionId";
    private static final String DUAL_PANE = "dualPane";

    private OnFragmentInteractionListener mListener;
    private List<OrganizationItem> mItems;

    /**
     * Setting the values as arguments rather than fields lets them survive the fragment being
     * recreated by the system.
     */
    public static SectionContentFragment newInstance(int sectionId, boolean isDualPane) {
        SectionContentFragment fragment = new SectionContentFragment();
        Bundle args = new Bundle();
        args.putInt(SECTION_ID, sectionId);
        args.putBoolean(DUAL_PANE, isDualPane);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra join links OrganizationsSection rows to f1 by organization id. The filter then
        // keeps the rows whose section is the one given, bound as a string argument. f3 is the
        // alias of the join at index 3 of the query OrganizationItem.select builds.
        mItems = OrganizationItem.select(getActivity(), "f3.sectionid = ?",
                new String[] {String.valueOf(getArguments().getInt(SECTION_ID))},
                new Table.Join(OrganizationsSection.class, "f3.organizationid = f1.id"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ArrayAdapter shows each OrganizationItem through its toString.
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mItems));
        // In two panes the chosen organization stays marked beside its details.
        if (getArguments().getBoolean(DUAL_PANE))
            getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnFragmentInteractionListener; otherwise the cast
        // throws ClassCastException when the fragment attaches.
        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener on detach keeps the fragment from holding on to an activity that
        // is gone.
        mListener = null;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The position indexes mItems, because the adapter was built on the same list.
        mListener.onFragmentInteraction(mItems.get(position));
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(OrganizationItem organization);
    }
}
