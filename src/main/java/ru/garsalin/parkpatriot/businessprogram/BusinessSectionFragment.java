/*
 * Loads the business events of one section for a single day from the local database and lists them
 * under a header showing the date, section number, name, image and curator. onCreate reads the
 * arguments set by newInstance and fills mItems and the section fields; onCreateView then builds
 * the header and an adapter over that same list, so onCreate must run first. Row taps go to the
 * host's OnFragmentInteractionListener together with the section number and name, and in checkable
 * mode the tapped row is highlighted. Tapping a row's flag toggles its favorite state, stores it,
 * and adds or removes a matching device calendar entry through EventCalendar.
 */
package ru.garsalin.parkpatriot.businessprogram;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.db.DbHelper;
import ru.garsalin.parkpatriot.db.Table;
import ru.garsalin.parkpatriot.events.EventCalendar;
import ru.garsalin.parkpatriot.model.BusinessEvent;
import ru.garsalin.parkpatriot.model.BusinessEventFavorite;
import ru.garsalin.parkpatriot.model.BusinessSection;
import ru.garsalin.parkpatriot.model.Entity;
import ru.garsalin.parkpatriot.model.Organization;
import ru.garsalin.parkpatriot.model.Place;
import ru.garsalin.parkpatriot.utils.SharedData;

public class BusinessSectionFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Argument bundle keys shared by newInstance and onCreate.
     */
    private static final String SECTION_ID = "sectionId";
    private static final String PAGE_DATE = "pageDate";
    private static final String CHECKABLE = "checkable";
    /**
     * Default text colors for rows that are not the checked one.
     */
    private static final int EventAndTimeColor = R.color.Park_Black;
    private static final int OrganizationColor = R.color.Park_DarkGray;

    private OnFragmentInteractionListener mListener;

    /**
     * Events of the page in date order; indexes here match adapter positions, which sit after the
     * header rows in the ListView.
     */
    private List<BusinessEventItem> mItems;
    /**
     * These keep -1 and an empty name when no section row matches the requested id.
     */
    private int mSectionNum = -1;
    private String mSectionName = "";
    BusinessSection mBusinessSection = null;
    Organization mCurator = null;
    /**
     * Set on two-pane layouts; it turns on single-choice highlighting of the tapped row.
     */
    boolean mIsCheckable = false;

    private ListView mListView;

    private Date mPageDate;

    /**
     * Packs the arguments into a Bundle so they survive the framework recreating the fragment.
     */
    public static BusinessSectionFragment newInstance(int sectionId, Date pageDate, boolean isCheckable) {
        BusinessSectionFragment fragment = new BusinessSectionFragment();

        Bundle args = new Bundle();
        args.putInt(SECTION_ID, sectionId);
        args.putSerializable(PAGE_DATE, pageDate);
        args.putBoolean(CHECKABLE, isCheckable);
        fragment.setArguments(args);

        return fragment;
    }

    public BusinessSectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt gives 0 when the key is absent, which selects events without a section.
            int sectionId = getArguments().getInt(SECTION_ID);
            mPageDate = (Date)getArguments().getSerializable(PAGE_DATE);
            mIsCheckable = getArguments().getBoolean(CHECKABLE);

            mItems = new ArrayList<BusinessEventItem>();

            DbHelper db = DbHelper.getInstance(getActivity());
            Table<BusinessEvent> businessEventTable = db.getTableFor(BusinessEvent.class);
            Table<BusinessSection> businessSectionTable = db.getTableFor(BusinessSection.class);

            try {
                // The window ends one calendar day after the page date in GMT+3, so a page date at
                // midnight GMT+3 gives the next midnight as the bound; both bounds are compared as
                // epoch milliseconds.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
                calendar.setTime(mPageDate);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                long newDt = calendar.getTime().getTime();
                String condition;
                String[] params;
                if (sectionId == 0) {
                    // The window takes an event at mPageDate and leaves one at newDt to the
                    // next day.
                    condition = "(t.date >= ? and t.date < ?) and t.business_sectionid is null";
                    params = new String[] {String.valueOf(mPageDate.getTime()), String.valueOf(newDt)};
                } else {
                    condition = "(t.date >= ? and t.date < ?) and t.business_sectionid = ?";
                    params = new String[] {String.valueOf(mPageDate.getTime()), String.valueOf(newDt), String.valueOf(sectionId)};
                }
                // Inner-joins each event with its organization, so events lacking one are not
                // listed, and left-joins the favorite row, so never-flagged events still appear
                // with null in first[1]; first[] follows the order of the joins.
                List<Pair<Entity[], BusinessEvent>> businessEvents = businessEventTable.selectJoined(new Table.Join[] {
                            new Table.Join("organizationid", Organization.class, "id"),
                            new Table.Join("id", BusinessEventFavorite.class, "businessEventId", "left")},
                        condition, params, "t.date", null);

                for (Pair<Entity[], BusinessEvent> res : businessEvents) {
                    Organization organization = (Organization) res.first[0];
                    BusinessEventFavorite favorite = (BusinessEventFavorite)res.first[1];
                    BusinessEventItem item = new BusinessEventItem(res.second, organization);
                    // Without a stored favorite value, the item keeps whatever isFavorite the
                    // BusinessEventItem constructor set.
                    if (favorite != null && favorite.favorite != null)
                        item.isFavorite = favorite.favorite;
                    mItems.add(item);
                }

                // The left join keeps a section that has no curator, leaving mCurator null; when
                // no row matches, the section fields keep their defaults and the header shows the
                // "other" texts.
                List<Pair<Entity[], BusinessSection>> businessSections = businessSectionTable.selectJoined(new Table.Join[] {
                                new Table.Join("organizationid", Organization.class, "id", "left")},
                        "t.id = ?", new String[] {String.valueOf(sectionId)}, null, null);
                if (businessSections.size() > 0) {
                    mBusinessSection = businessSections.get(0).second;
                    mCurator = (Organization)businessSections.get(0).first[0];
                    mSectionNum = mBusinessSection.num;
                    mSectionName = mBusinessSection.name;
                }
            } catch (Exception e) {
                // A query failure is only logged; any items added before it stay in mItems.
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_business_section, container, false);
        mListView = (ListView) view.findViewById(R.id.listView);
        // The header is not selectable, and it shifts every ListView position by
        // getHeaderViewsCount.
        mListView.addHeaderView(createHeaderView(mBusinessSection, mCurator), null, false);

        BusinessEventsAdapter adapter = new BusinessEventsAdapter(getActivity());
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        if (mIsCheckable) {
            // Position getHeaderViewsCount is the first event row, so the first event starts
            // checked, matching the first detail the activity shows.
            mListView.setItemChecked(mListView.getHeaderViewsCount(), true);
        }
        return view;
    }

    private View createHeaderView(BusinessSection businessSection, Organization curator) {
        // Fallback image for the "other" page and for section numbers beyond the image array.
        int defaultImage = R.drawable.business_section00;
        View header = getActivity().getLayoutInflater()
                .inflate(R.layout.business_section_header, null);
        TextView dateView = (TextView) header.findViewById(R.id.textDate);
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
        dateView.setText(sdf.format(mPageDate));
        TextView sectionNum = (TextView) header.findViewById(R.id.sectionNum);
        TextView sectionName = (TextView) header.findViewById(R.id.textSectionName);
        ImageView image = (ImageView) header.findViewById(R.id.imageView);
        if (businessSection != null) {
            // Section numbers index the image array from 1: with five images, num 3 uses index 2
            // and num 6 falls back to the default image.
            int imageRes = businessSection.num <= SharedData.BUSINESS_SECTION_IMAGE_RESOURCES.length ?
                SharedData.BUSINESS_SECTION_IMAGE_RESOURCES[businessSection.num - 1] : defaultImage;
            sectionNum.setText(getString(R.string.section_uppercase) + " " + businessSection.num);
            sectionName.setText(businessSection.name);
            image.setImageResource(imageRes);
        } else {
            sectionNum.setText(getString(R.string.other));
            sectionName.setText(getString(R.string.other_business_events));
            image.setImageResource(defaultImage);
        }
        if (curator != null) {
            TextView curatorName = (TextView) header.findViewById(R.id.textSectionCurator);
            curatorName.setText(curator.fullname);
        } else {
            // Without a curator, the whole curator row is hidden rather than left blank.
            header.findViewById(R.id.curatorLayout).setVisibility(View.GONE);
        }

        return header;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the listener; otherwise attaching fails at once with a
            // ClassCastException naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach; onItemClick dereferences it, so taps are expected only while the
        // fragment is attached.
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Subtracts the header rows: with one header, ListView position 1 maps to mItems index 0.
        mListener.onFragmentInteraction(mItems.get(position - mListView.getHeaderViewsCount()), mSectionNum, mSectionName);
        if (mIsCheckable) {
            mListView.setItemChecked(position, true);
        }
    }

    /**
     * Reads the enclosing fragment's mItems directly, so it shows whatever onCreate loaded; item
     * ids are simply the positions.
     */
    private class BusinessEventsAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public BusinessEventsAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BusinessEventItem item = mItems.get(position);
            BusinessEventHolder holder;
            // The child views and the flag's click listener are set up once per inflated row;
            // recycled rows reach them through the holder stored as the row's tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.business_event_item_layout, parent, false);

                holder = new BusinessEventHolder();
                holder.eventName = (TextView) convertView.findViewById(R.id.textName);
                holder.organizationName = (TextView) convertView.findViewById(R.id.textOrganization);
                holder.eventTime = (TextView) convertView.findViewById(R.id.textTime);
                holder.favorite = (ImageButton)convertView.findViewById(R.id.imageFlag);
                final BusinessEventHolder clickHolder = holder;
                holder.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag holds the item bound most recently in getView, so a recycled
                        // row toggles the right event, and keeps its flag for the next binding.
                        BusinessEventItem element = (BusinessEventItem) clickHolder.favorite.getTag();
                        // The button's selected state decides the new value: an unflagged row
                        // becomes 1 and a flagged one becomes 0, and the item is updated before
                        // the database so a rebind shows the new state.
                        clickHolder.favorite.setSelected(!clickHolder.favorite.isSelected());
                        int newState = clickHolder.favorite.isSelected() ? 1 : 0;
                        element.isFavorite = newState;
                        favoriteChanged(element.event.id, newState);
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (BusinessEventHolder) convertView.getTag();
            }

            // Recycled rows must point at the item currently shown
            holder.favorite.setTag(item);

            // Header and organization texts are flattened to one line; a null value leaves
            // whatever text the recycled row showed before.
            if (item.event.header != null) {
                holder.eventName.setText(item.event.header.replace('\n',' '));
            }

            if (item.organization.shortname != null) {
                holder.organizationName.setText(item.organization.shortname.replace('\n',' '));
            }

            // Times use GMT+3, the same zone as the day window and the header date.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
            holder.eventTime.setText(sdf.format(item.event.date));

            holder.favorite.setSelected(item.isFavorite != 0);

            // Even and odd positions get different backgrounds so that rows alternate.
            convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.listview_selector_even :
                        R.drawable.listview_selector_odd);

            // getCheckedItemPosition counts header rows and adapter positions do not, so the
            // header count is added before comparing. Every other row has its colors reset,
            // because a recycled view may still carry the highlight.
            if (mIsCheckable &&
                    (mListView.getCheckedItemPosition() == position + mListView.getHeaderViewsCount())) {
                convertView.setBackgroundResource(R.color.Park_Blue);
                holder.eventName.setTextColor(getResources().getColor(R.color.Park_White));
                holder.organizationName.setTextColor(getResources().getColor(R.color.Park_White));
                holder.eventTime.setTextColor(getResources().getColor(R.color.Park_White));
            } else {
                holder.eventName.setTextColor(getResources().getColor(EventAndTimeColor));
                holder.organizationName.setTextColor(getResources().getColor(OrganizationColor));
                holder.eventTime.setTextColor(getResources().getColor(EventAndTimeColor));
            }

            return convertView;
        }

        /**
         * Saves the new flag first, then mirrors it into the device calendar. The event is
         * reloaded by id, and a listener on the shared EventCalendar stores the calendar entry id
         * after an insert and -1 after a removal. If the event cannot be loaded, only the flag is
         * saved.
         */
        private void favoriteChanged(int eventId, int state) {
            updateFavorite(eventId, state, SQLiteDatabase.CONFLICT_REPLACE);

            final Context context = mLayoutInflater.getContext();
            Table<BusinessEvent> businessEventTable = DbHelper.getInstance(context)
                    .getTableFor(BusinessEvent.class);
            BusinessEvent businessEvent = null;
            try {
                List<BusinessEvent> businessEventList = businessEventTable
                        .select("id = ?", new String[]{String.valueOf(eventId)}, null, null, null);
                if (businessEventList.size() > 0) {
                    businessEvent = businessEventList.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (businessEvent != null) {
                EventCalendar cal = EventCalendar.getInstance(context);
                cal.setEventCalendarInteractionListener(new EventCalendar.EventCalendarInteraction() {
                    @Override
                    public void eventInserted(int calEventId) {
                        updateCalendarEvent(eventId, calEventId, SQLiteDatabase.CONFLICT_REPLACE);
                    }

                    @Override
                    public void eventRemoved(int calEventId) {
                        updateCalendarEvent(eventId, -1, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                });
                // Names of the places matching placeid are joined with ", " as the calendar
                // location; a failed lookup leaves the location empty.
                if (state == 1) { // favorite
                    Table<Place> placeTable =
                            DbHelper.getInstance(context).getTableFor(Place.class);
                    List<Place> places = new ArrayList<Place>();
                    try {
                        places = placeTable.select("id = ?",
                                new String[] {String.valueOf(businessEvent.placeid)}, null, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String[] sPlaces = new String[places.size()];
                    for (int i = 0; i < places.size(); ++i)
                        sPlaces[i] = places.get(i).name;
                    EventCalendar.getInstance(context).insertEventToCalendar(
                            businessEvent.header, businessEvent.details,
                            TextUtils.join(", ", sPlaces),
                            businessEvent.date, true);
                } else {
                    // Removal uses the calendar id stored by eventInserted; when no id was ever
                    // stored, nothing is removed.
                    BusinessEventFavorite fav = getEventFavorite(eventId);
                    if (fav.calendarEventId != null) {
                        EventCalendar.getInstance(context).removeEventFromCalendar(fav.calendarEventId);
                    }
                }
            }
        }

        /**
         * Upserts the favorite flag keyed by businessEventId: an existing row is updated in place,
         * otherwise a new row is inserted with its id equal to the event id. The lock is this
         * adapter, so the read-then-write steps of these three helpers do not interleave with one
         * another within one adapter.
         */
        private void updateFavorite(int eventId, int state, int conflictAlgorithm) {
            synchronized(this) {
                Table<BusinessEventFavorite> favoriteEventsTable = DbHelper.getInstance(mLayoutInflater.getContext())
                        .getTableFor(BusinessEventFavorite.class);
                List<BusinessEventFavorite> favoritesList = favoriteEventsTable
                        .select("businessEventId = ?", new String[]{String.valueOf(eventId)}, null, null, null);
                if (favoritesList.size() > 0) {
                    BusinessEventFavorite curEvent = favoritesList.get(0);
                    curEvent.favorite = state;
                    favoriteEventsTable.update(curEvent, conflictAlgorithm);
                } else {
                    BusinessEventFavorite fav = new BusinessEventFavorite();
                    fav.id = eventId;
                    fav.businessEventId = eventId;
                    fav.favorite = state;
                    favoriteEventsTable.insert(fav, conflictAlgorithm);
                }
            }
        }

        /**
         * Same upsert as updateFavorite, but for the calendar entry id; an existing row keeps its
         * favorite flag.
         */
        private void updateCalendarEvent(int eventId, int calendarEventId, int conflictAlgorithm) {
            synchronized(this) {
                Table<BusinessEventFavorite> favoriteEventsTable = DbHelper.getInstance(mLayoutInflater.getContext())
                        .getTableFor(BusinessEventFavorite.class);
                List<BusinessEventFavorite> favoritesList = favoriteEventsTable
                        .select("businessEventId = ?", new String[]{String.valueOf(eventId)}, null, null, null);
                if (favoritesList.size() > 0) {
                    BusinessEventFavorite curEvent = favoritesList.get(0);
                    curEvent.calendarEventId = calendarEventId;
                    favoriteEventsTable.update(curEvent, conflictAlgorithm);
                } else {
                    BusinessEventFavorite fav = new BusinessEventFavorite();
                    fav.id = eventId;
                    fav.businessEventId = eventId;
                    fav.calendarEventId = calendarEventId;
                    favoriteEventsTable.insert(fav, conflictAlgorithm);
                }
            }
        }

        /**
         * Returns the stored row, or an unsaved one with favorite 0 and a null calendar id when
         * the event was never flagged; nothing is written here.
         */
        private BusinessEventFavorite getEventFavorite(int eventId) {
            synchronized(this) {
                BusinessEventFavorite fav;
                Table<BusinessEventFavorite> favoriteEventsTable = DbHelper.getInstance(mLayoutInflater.getContext())
                        .getTableFor(BusinessEventFavorite.class);
                List<BusinessEventFavorite> favoritesList = favoriteEventsTable
                        .select("businessEventId = ?", new String[]{String.valueOf(eventId)}, null, null, null);
                if (favoritesList.size() > 0)
                    fav = favoritesList.get(0);
                else {
                    fav = new BusinessEventFavorite();
                    fav.id = eventId;
                    fav.businessEventId = eventId;
                    fav.favorite = 0;
                }
                return fav;
            }
        }

        /**
         * Caches the row's child views so that rebinding a recycled row skips findViewById.
         */
        private class BusinessEventHolder {
            private TextView eventName;
            private TextView organizationName;
            private TextView eventTime;
            private ImageButton favorite;
        }
    }

    public int getSectionNum() {
        return mSectionNum;
    }

    public String getSectionName() {
        return mSectionName;
    }

    /**
     * Needs onCreate to have loaded at least one event; on an empty list get(0) throws
     * IndexOutOfBoundsException.
     */
    public BusinessEventItem getFirstEvent() {
        return mItems.get(0);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called on each row tap with the tapped item and the section number and name loaded in
         * onCreate.
         */
        void onFragmentInteraction(BusinessEventItem item, int sectionNum, String sectionName);
    }

}
