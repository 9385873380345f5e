/*
 * Shows one business event: title, details, responsible organization and person, venue and time.
 * It also links on to the organization, the person and a marker on the schema. newInstance packs
 * the arguments; onCreate unpacks them and loads the place, its group and the person from the
 * database. onCreateView fills the layout and queries the place name again separately. A database
 * error is only printed and leaves those fields null or empty, which hides the person row and
 * turns the venue click into a no-op.
 */
package ru.garsalin.parkpatriot.businessprogram;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.db.DbHelper;
import ru.garsalin.parkpatriot.db.Table;
import ru.garsalin.parkpatriot.model.Entity;
import ru.garsalin.parkpatriot.model.Group;
import ru.garsalin.parkpatriot.model.Person;
import ru.garsalin.parkpatriot.model.Place;
import ru.garsalin.parkpatriot.organizations.OrganizationItem;
import ru.garsalin.parkpatriot.persons.PersonDetailsActivity;
import ru.garsalin.parkpatriot.schema.SchemaActivity;

public class BusinessEventDetailFragment extends Fragment {

    /**
     * Bundle keys; they match the intent extra names the hosting activity reads.
     */
    private static final String BUSINESS_EVENT = "business_event";
    private static final String SECTION_NUM = "section_num";
    private static final String SECTION_NAME = "section_name";

    private BusinessEventItem mBusinessEvent;
    private int mSectionNum;
    private String mSectionName;

    /**
     * Loaded in onCreate; each stays null when no row matches or the query fails, and their users
     * check for null first.
     */
    private Person mPerson;
    private Group mGroup;
    private Place mPlace;

    public static BusinessEventDetailFragment newInstance(BusinessEventItem business_event, int section_num, String section_name) {
        BusinessEventDetailFragment fragment = new BusinessEventDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUSINESS_EVENT, business_event);
        args.putInt(SECTION_NUM, section_num);
        args.putString(SECTION_NAME, section_name);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so all input must
     * travel in the arguments set by newInstance.
     */
    public BusinessEventDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mBusinessEvent must be set here, because onCreateView dereferences it without a check.
        if (getArguments() != null) {
            mBusinessEvent = (BusinessEventItem) getArguments().getSerializable(BUSINESS_EVENT);
            mSectionNum = getArguments().getInt(SECTION_NUM);
            mSectionName = getArguments().getString(SECTION_NAME);

            DbHelper db = DbHelper.getInstance(getActivity());
            Table<Place> places_table = db.getTableFor(Place.class);
            Table<Person> persons_table = db.getTableFor(Person.class);

            try {
                // Joins the place's groupid to Group.id, so each result pairs the joined entities
                // with the Place; first[0] is the Group, following the order of the join array.
                List<Pair<Entity[], Place>> places = places_table.selectJoined(
                        new Table.Join[] { new Table.Join("groupid", Group.class, "id") },
                        "t.id = ?", new String[] { String.valueOf( mBusinessEvent.event.placeid ) },
                        null, null);
                // Only the first match is used, since the lookup is by a single place id.
                if (places.size() > 0) {
                    mPlace = places.get(0).second;
                    mGroup = (Group) places.get(0).first[0];
                }

                // Looks up the responsible person by the event's personid; the trailing null
                // arguments leave grouping, filtering and ordering unset.
                List<Person> persons = persons_table.select("id = ?",
                        new String[]{String.valueOf(mBusinessEvent.event.personid)},
                        null, null, null);
                if (!persons.isEmpty()) {
                    mPerson = persons.get(0);
                }

            } catch (Exception e) {
                // Only logged; the fragment still opens, with the person row hidden and the schema
                // link inactive.
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_business_event_detail, container, false);
        String place_name = "";

        DbHelper db = DbHelper.getInstance(getActivity());
        Table<Place> places_table = db.getTableFor(Place.class);

        try {
            // Queried again only for the name; when nothing is found or the query throws, the
            // venue text stays empty.
            List<Place> places = places_table.select("id = ?",
                    new String[] {String.valueOf( mBusinessEvent.event.placeid )},
                    null, null, null);

            if (places.size() > 0) {
                place_name = places.get(0).name;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView textSectionNum = (TextView) view.findViewById(R.id.sectionNum);
        TextView textSectionName = (TextView) view.findViewById(R.id.textSectionName);
        if (textSectionName != null && textSectionNum != null) {
            // A section number of 3 shows the section label followed by " 3", while -1 or any
            // lower value shows the "other" labels. The null check above lets layouts without
            // these views skip them.
            if (mSectionNum > -1) {
                textSectionNum.setText(getString(R.string.section_uppercase) + " " + mSectionNum);
                textSectionName.setText(mSectionName);
            } else {
                textSectionNum.setText(getString(R.string.other));
                textSectionName.setText(getString(R.string.other_business_events));
            }
        }

        TextView textEventName = (TextView) view.findViewById(R.id.textEventName);
        textEventName.setText(mBusinessEvent.event.header);

        TextView textEventDetails = (TextView) view.findViewById(R.id.textEventDetail);
        textEventDetails.setText(mBusinessEvent.event.details);

        TextView textResponsibleName = (TextView) view.findViewById(R.id.textResponsibleName);
        textResponsibleName.setText(mBusinessEvent.organization.shortname);
        textResponsibleName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OrganizationDetailActivity.class);
                // The organization screen gets empty Group and Place objects, so only the
                // organization itself carries data there.
                OrganizationItem organization_item = new OrganizationItem(
                        new Group(),
                        new Place(),
                        mBusinessEvent.organization);
                intent.putExtra("organization", organization_item);
                startActivity(intent);
            }
        });

        TextView textResponsiblePerson = (TextView) view.findViewById(R.id.textResponsiblePerson);
        // Shown only when onCreate found the person; the text stacks name, position and rank on
        // three lines.
        if (mPerson != null) {
            textResponsiblePerson.setVisibility(View.VISIBLE);
            textResponsiblePerson.setText(mPerson.name + "\n" + mPerson.position + "\n" + mPerson.rank);
            textResponsiblePerson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PersonDetailsActivity.class);
                    intent.putExtra("personId", mPerson.id);
                    startActivity(intent);
                }
            });
        } else {
            textResponsiblePerson.setVisibility(View.GONE);
        }

        // Times use the fixed GMT+03:00 zone rather than the device zone, matching the day pages
        // of BusinessEventsActivity; a time stored as 07:00 UTC shows as 10:00.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm; dd.MM.yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
        TextView textPlaceName = (TextView) view.findViewById(R.id.textVenue);
        textPlaceName.setText(place_name);
        TextView textEventTime = (TextView) view.findViewById(R.id.textEventTime);
        textEventTime.setText(sdf.format(mBusinessEvent.event.date));

        LinearLayout venueLayout = (LinearLayout) view.findViewById(R.id.venueLayout);
        venueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowOnSchemaClicked();
            }
        });

        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Opens the schema with one marker at the group's position on the place's schema, labelled
     * with the event title and organization. Does nothing when the place or group could not be
     * loaded.
     */
    public void onShowOnSchemaClicked() {
        if (mGroup != null && mPlace != null) {
            List<SchemaActivity.Marker> markers = new ArrayList<>();
            markers.add(new SchemaActivity.Marker(mGroup.position, mPlace.schemaid, mBusinessEvent.event.header, mBusinessEvent.organization));

            Intent intent = new Intent(getActivity(), SchemaActivity.class);
            intent.putExtra("markers", (Serializable) markers);

            startActivity(intent);
        }
    }
}
