/*
 * Shows one of two lists for the signed-in person, chosen by the type argument: meeting requests
 * (incoming, then outgoing) or meetings (ones whose personid is the person, then ones they are
 * linked to through MeetingsPerson). Each adapter loads all its rows from the database once, in
 * its constructor, into a flat list. In that list, header items separate the two sections, and
 * getView picks a header or a three-line row by the item's isHeader flag. A tap on a row builds an
 * Intent carrying the Serializable item and opens the request or meeting detail screen. An
 * accepted request that already has a meeting opens that meeting instead. Nothing is reloaded
 * until the view is created again.
 */
package ru.garsalin.parkpatriot.businessprogram;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.db.DbHelper;
import ru.garsalin.parkpatriot.db.Table;
import ru.garsalin.parkpatriot.model.Entity;
import ru.garsalin.parkpatriot.model.Meeting;
import ru.garsalin.parkpatriot.model.MeetingRequest;
import ru.garsalin.parkpatriot.model.MeetingsPerson;
import ru.garsalin.parkpatriot.model.Person;
import ru.garsalin.parkpatriot.model.Place;
import ru.garsalin.parkpatriot.utils.Profile;

public class MeetingsListFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Page types passed as the type argument. curPageType holds one of them, and both onCreateView
     * and onItemClick switch on it, so any other value gets no adapter.
     */
    private static final int QUERIES = 0;
    private static final int MEETINGS = 1;
    private int curPageType;
    private ListView mDataList;
    /**
     * View-type ids returned by getItemViewType. ListView requires them to lie between 0 and
     * getViewTypeCount() - 1, so they are 0 and 1 and both adapters report a count of 2.
     */
    private static final int HEADER = 0;
    private static final int ITEM = 1;

    public MeetingsListFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_meetings_list, container, false);

        // Expects arguments set by newInstance. A missing type key falls back to the request list.
        curPageType = getArguments().getInt("type", QUERIES);
        mDataList = (ListView) rootView.findViewById(R.id.queries_list);
        switch (curPageType) {
            case QUERIES:
                // The adapter runs its database queries in its constructor, so the list content is
                // fixed when the view is created.
                BaseAdapter queriesAdapter = new QueriesAdapter(getActivity());
                mDataList.setAdapter(queriesAdapter);
                break;
            case MEETINGS:
                BaseAdapter meetingsAdapter = new MeetingsAdapter(getActivity());
                mDataList.setAdapter(meetingsAdapter);
                break;
        }
        mDataList.setOnItemClickListener(this);
        return rootView;
    }

    /**
     * Stores the page type in the arguments Bundle, which the system restores when it re-creates
     * the fragment, rather than in a field.
     */
    public static Fragment newInstance(int type) {
        MeetingsListFragment meetingsListFragment = new MeetingsListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        meetingsListFragment.setArguments(args);
        return meetingsListFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (curPageType) {
            case QUERIES: {
                // The position indexes the adapter directly because no ListView header views are
                // added. Section headers are adapter items, but their rows consume taps themselves
                // (see getView), so this cast sees request rows.
                QueryItem item = (QueryItem)mDataList.getAdapter().getItem(position);
                // meetingId stays 0 when the request's meeting_id was null. So a request needs
                // both an accepted status and a linked meeting to jump to the meeting view.
                if (item.status == QueryItem.ACCEPTED_STATUS && item.meetingId != 0) {
                    // запрос принят и встреча назначена - показываем встречу
                    DbHelper db = DbHelper.getInstance(getActivity());
                    Table<Meeting> tableMeetings = db.getTableFor(Meeting.class);
                    // Loads the meeting by id, joined with its place on placeid and the person on
                    // personid; t names the base table in the condition. res.first holds the
                    // joined rows in Join array order, so index 0 is Place and 1 is Person.
                    try {
                        @SuppressWarnings("unchecked")
                        List<Pair<Entity[], Meeting>> meetings =
                                tableMeetings
                                        .selectJoined(new Table.Join[]{
                                                        new Table.Join("placeid", Place.class, "id", null),
                                                        new Table.Join("personid", Person.class, "id", null),
                                                },
                                                "t.id = ?",
                                                new String[]{String.valueOf(item.meetingId)}, null, null);
                        // If no meeting matches, nothing opens. Any exception from the query or
                        // the casts is printed, and the tap is ignored as well.
                        if (meetings.size() != 0) {
                            Pair<Entity[], Meeting> res = meetings.get(0);
                            Place place = (Place) res.first[0];
                            Person person = (Person) res.first[1];

                            // 24-hour time, then day.month.year. This is the same pattern
                            // MeetingsAdapter uses, so both paths hand the detail screen identical
                            // strings.
                            DateFormat df = new SimpleDateFormat("HH:mm dd.MM.yyyy");
                            // Built like a row of MeetingsAdapter's first section, with direction
                            // 0, so MeetingDetailActivity gets the same shape of item whichever
                            // list the tap came from.
                            MeetingItem meetingItem = new MeetingItem(res.second.text, res.second.status, place.name, 0);
                            meetingItem.membersCount = getMeetingMembersCount(res.second.id);
                            meetingItem.meetingTime = df.format(res.second.meeting_date);
                            meetingItem.personPhoto = person.photo;
                            meetingItem.personName = person.name;

                            Intent intent = new Intent(getActivity(), MeetingDetailActivity.class);
                            intent.putExtra("meeting", meetingItem);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // иначе показываем детали запроса
                    Intent intent = new Intent(getActivity(), QueryDetailActivity.class);
                    intent.putExtra("query", item);
                    startActivity(intent);
                }
                break;
            }
            case MEETINGS: {
                // Meeting rows already carry every field set for the detail screen, so no query is
                // needed here.
                MeetingItem item = (MeetingItem)mDataList.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), MeetingDetailActivity.class);
                intent.putExtra("meeting", item);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Counts the MeetingsPerson rows whose meeting_id equals the given id. It is called once per
     * meeting row, so building a list costs one extra query per meeting. On any exception the
     * count stays 0, and the row then shows zero participants.
     */
    private int getMeetingMembersCount(int meetingId) {
        int res = 0;
        DbHelper db = DbHelper.getInstance(getActivity());

        Table<MeetingsPerson> tableMeetingsPerson = db.getTableFor(MeetingsPerson.class);
        try {
            @SuppressWarnings("unchecked")
            List<MeetingsPerson> persons = tableMeetingsPerson.select("meeting_id = ?", new String[]{String.valueOf(meetingId)}, null, null, null);
            res = persons.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Builds meeting rows for the current profile in this order: a header, then meetings whose
     * personid is the profile's person, then a second header, then meetings reached through the
     * profile's MeetingsPerson rows. With a person id of 0 or less, the list stays empty, without
     * even headers.
     */
    private class MeetingsAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        List<MeetingItem> mItems;

        public MeetingsAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
            mItems = new ArrayList<>();

            DbHelper db = DbHelper.getInstance(context);
            int curPersonId = Profile.getInstance(context).getPersonId();

            if (curPersonId > 0) {
                DateFormat df = new SimpleDateFormat("HH:mm dd.MM.yyyy");

                // The header is added before the query, so it shows even when the query finds
                // nothing or throws.
                mItems.add(new MeetingItem(getString(R.string.meetings_in_meetings_title)));
                Table<Meeting> tableMeetings = db.getTableFor(Meeting.class);
                try {
                    @SuppressWarnings("unchecked")
                    List<Pair<Entity[], Meeting>> meetings =
                            tableMeetings
                                    .selectJoined(new Table.Join[]{
                                                    new Table.Join("placeid", Place.class, "id", null),
                                                    new Table.Join("personid", Person.class, "id", null),
                                            },
                                            "personid = ?",
                                            new String[]{String.valueOf(curPersonId)}, null, null);
                    for (Pair<Entity[], Meeting> res : meetings) {
                        Place place = (Place) res.first[0];
                        Person person = (Person) res.first[1];

                        // The last argument is the direction. 0 marks first-section meetings, and
                        // getView hides the person line for them even though personName is filled
                        // in.
                        MeetingItem newItem = new MeetingItem(res.second.text, res.second.status, place.name, 0);
                        newItem.membersCount = getMeetingMembersCount(res.second.id);
                        newItem.meetingTime = df.format(res.second.meeting_date);
                        newItem.personPhoto = person.photo;
                        newItem.personName = person.name;
                        mItems.add(newItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The second section starts from the link table: each MeetingsPerson row for this
                // person is joined to its meeting. The meeting's place and person are then joined
                // through explicit conditions, where f0, f1 and f2 name the joined tables in array
                // order. So res.first[0..2] are Meeting, Place and Person.
                mItems.add(new MeetingItem(getString(R.string.meetings_out_meetings_title)));
                Table<MeetingsPerson> tableMeetingsPerson = db.getTableFor(MeetingsPerson.class);
                try {
                    @SuppressWarnings("unchecked")
                    List<Pair<Entity[], MeetingsPerson>> meetings =
                            tableMeetingsPerson
                                    .selectJoined(new Table.Join[]{
                                                    new Table.Join("meeting_id", Meeting.class, "id", null),
                                                    new Table.Join(Place.class, "f0.placeid = f1.id"),
                                                    new Table.Join(Person.class, "f0.personid = f2.id"),
                                            },
                                            "person_id = ?",
                                            new String[]{String.valueOf(curPersonId)}, null, null);
                    for (Pair<Entity[], MeetingsPerson> res : meetings) {
                        Meeting meeting = (Meeting) res.first[0];
                        Place place = (Place) res.first[1];
                        Person person = (Person) res.first[2];

                        // Direction 1 with the meeting's person name, so getView shows that line
                        // for these rows.
                        MeetingItem newItem = new MeetingItem(meeting.text, meeting.status, place.name, person.name, 1);
                        newItem.membersCount = getMeetingMembersCount(meeting.id);
                        newItem.meetingTime = df.format(meeting.meeting_date);
                        newItem.personPhoto = person.photo;
                        mItems.add(newItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Headers get their own view type so ListView recycles header and row layouts
            // separately. getView relies on this when it casts convertView.getTag().
            return mItems.get(position).isHeader ? HEADER : ITEM;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions. The list never changes after construction, so they stay stable.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MeetingItem item = mItems.get(position);
            if (item.isHeader) {
                TextView textView;
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.layout_list_header_item, parent, false);
                    // Giving the header row its own click handlers makes the row consume taps, so
                    // a tap on a header never reaches the fragment's onItemClick. The long-click
                    // handler returns false, leaving the long click unconsumed.
                    convertView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return false;
                        }
                    });
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    textView = (TextView) convertView.findViewById(R.id.textHeader);
                    // The tag caches the TextView, so recycled header views skip findViewById.
                    convertView.setTag(textView);
                } else {
                    textView = (TextView) convertView.getTag();
                }

                textView.setText(item.text);
            } else {
                MeetingHolder holder;

                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.three_line_with_status_item, parent, false);

                    holder = new MeetingHolder();
                    holder.imageStatus = (ImageView) convertView.findViewById(R.id.imageStatus);
                    holder.queryText = (TextView) convertView.findViewById(R.id.textMain);
                    holder.placeName = (TextView) convertView.findViewById(R.id.firstDataLine);
                    holder.personName = (TextView) convertView.findViewById(R.id.secondDataLine);

                    // The holder caches the four child views. Because header and item rows have
                    // different view types, a recycled convertView in this branch carries a
                    // MeetingHolder.
                    convertView.setTag(holder);
                } else {
                    holder = (MeetingHolder) convertView.getTag();
                }

                holder.queryText.setText(item.text);

                // Example: a place "Main Hall" with 3 participants reads "Main Hall (<participants
                // label>: 3)".
                String place = item.placeName + " (" + getString(R.string.number_of_participants) + ": " + item.membersCount + ")";
                holder.placeName.setText(place);
                holder.personName.setText(item.personName);
                // INVISIBLE rather than GONE keeps the row height the same for both directions.
                // Visibility is set on every bind because a recycled view may come from a row of
                // the other direction.
                if (item.direction == 0) {
                    holder.personName.setVisibility(View.INVISIBLE);
                } else {
                    holder.personName.setVisibility(View.VISIBLE);
                }

                // Meeting status codes map differently from QueryItem statuses.
                switch (item.status) {
                    case MeetingItem.ACCEPTED_STATUS:
                        holder.imageStatus.setImageResource(R.drawable.ic_blue_check);
                        break;
                    case MeetingItem.REJECTED_STATUS:
                        holder.imageStatus.setImageResource(R.drawable.ic_red_cross);
                        break;
                    case MeetingItem.WAITING_STATUS:
                        holder.imageStatus.setImageResource(R.drawable.ic_gray_clock);
                        break;
                }
            }

            return convertView;
        }

        private class MeetingHolder {
            private ImageView imageStatus;
            private TextView queryText;
            private TextView placeName;
            private TextView personName;
        }
    }

    /**
     * Builds request rows for the current profile: a header and the requests sent to the person,
     * then a header and the requests the person created. Both queries run before any item is
     * added. With no person id, the list is empty.
     */
    private class QueriesAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        List<QueryItem> mItems;

        public QueriesAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
            mItems = new ArrayList<>();

            DbHelper db = DbHelper.getInstance(context);
            int curPersonId = Profile.getInstance(context).getPersonId();

            if (curPersonId > 0) {
                Table<MeetingRequest> tableRequests = db.getTableFor(MeetingRequest.class);
                List<Pair<Entity[], MeetingRequest>> inRequests = getRequests(tableRequests, QueryItem.IN_DIRECTION, curPersonId);
                List<Pair<Entity[], MeetingRequest>> outRequests = getRequests(tableRequests, QueryItem.OUT_DIRECTION, curPersonId);

                mItems.add(new QueryItem(getString(R.string.meetings_in_queries_title)));
                for (Pair<Entity[], MeetingRequest> res : inRequests) {
                    Person person = (Person) res.first[0];

                    // For incoming requests the joined Person is the creator, so personName shows
                    // who sent the request.
                    QueryItem newItem = new QueryItem(res.second.request_text, res.second.req_status, person.name, QueryItem.IN_DIRECTION);
                    // meeting_id is nullable. A null leaves meetingId at 0, which onItemClick
                    // reads as no meeting.
                    if (res.second.meeting_id != null)
                        newItem.meetingId = res.second.meeting_id;
                    mItems.add(newItem);
                }

                mItems.add(new QueryItem(getString(R.string.meetings_out_queries_title)));
                for (Pair<Entity[], MeetingRequest> res : outRequests) {
                    Person person = (Person) res.first[0];
                    QueryItem newItem = new QueryItem(res.second.request_text, res.second.req_status, person.name, QueryItem.OUT_DIRECTION);
                    if (res.second.meeting_id != null)
                        newItem.meetingId = res.second.meeting_id;
                    mItems.add(newItem);
                }
            }

        }

        /**
         * Selects requests where the person is the target (IN_DIRECTION) or the creator
         * (OUT_DIRECTION), and joins Person on the opposite column, so res.first[0] is the other
         * side of the request. Any exception is printed and an empty list is returned, so that
         * section shows only its header.
         */
        @SuppressWarnings("unchecked")
        private List<Pair<Entity[], MeetingRequest>> getRequests(Table<MeetingRequest> table, int direction, int personId) {
            List<Pair<Entity[], MeetingRequest>> requests = new ArrayList<>();
            try {
                String selection;

                if (direction == QueryItem.IN_DIRECTION) {
                    selection = "target_person = ?";
                } else {
                    selection = "creator = ?";
                }
                String personColumn = direction == QueryItem.OUT_DIRECTION ? "target_person" : "creator";
                requests = table
                        .selectJoined(new Table.Join[]{
                                        new Table.Join(personColumn, Person.class, "id", null),
                                },
                                selection, new String[]{String.valueOf(personId)}, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return requests;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mItems.get(position).isHeader ? HEADER : ITEM;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QueryItem item = mItems.get(position);

            if (item.isHeader) {
                TextView textView;

                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.layout_list_header_item, parent, false);
                    convertView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return false;
                        }
                    });
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                    textView = (TextView) convertView.findViewById(R.id.textHeader);
                    convertView.setTag(textView);
                } else {
                    textView = (TextView) convertView.getTag();
                }

                textView.setText(item.text);
            } else {
                QueryHolder holder;

                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.three_line_with_status_item, parent, false);

                    holder = new QueryHolder();
                    holder.imageStatus = (ImageView) convertView.findViewById(R.id.imageStatus);
                    holder.queryText = (TextView) convertView.findViewById(R.id.textMain);
                    holder.personName = (TextView) convertView.findViewById(R.id.firstDataLine);

                    // Request rows use only the first data line. The second is hidden once at
                    // inflation, which still holds for recycled views because they only come from
                    // this item type.
                    TextView textView = (TextView) convertView.findViewById(R.id.secondDataLine);
                    textView.setVisibility(View.INVISIBLE);

                    convertView.setTag(holder);
                } else {
                    holder = (QueryHolder) convertView.getTag();
                }

                holder.queryText.setText(item.text);
                holder.personName.setText(item.personName);

                // The same three icons as the meetings list, keyed here by the QueryItem status
                // constants.
                switch (item.status) {
                    case QueryItem.WAITING_STATUS:
                        holder.imageStatus.setImageResource(R.drawable.ic_gray_clock);
                        break;
                    case QueryItem.ACCEPTED_STATUS:
                        holder.imageStatus.setImageResource(R.drawable.ic_blue_check);
                        break;
                    case QueryItem.REJECTED_STATUS:
                        holder.imageStatus.setImageResource(R.drawable.ic_red_cross);
                        break;
                }
            }


            return convertView;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches the three views that are rebound on each getView call for request rows.
         */
        private class QueryHolder {
            private ImageView imageStatus;
            private TextView queryText;
            private TextView personName;
        }
    }

    public interface OnItemClickListener {
        public void onClick(int pageType, int position);
    }
}
