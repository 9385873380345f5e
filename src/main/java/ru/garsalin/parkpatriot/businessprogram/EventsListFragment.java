/*
 * Lists the business sections that have events on one day, under a header that shows that date,
 * and opens BusinessSectionActivity for the tapped section and the same day. newInstance stores
 * the date in the fragment arguments. onCreate reads it back, queries the events table for that
 * day and fills mItems before any view exists. onCreateView then adds the date header and attaches
 * the adapter, which reads mItems directly. Events without a section add a single named "other"
 * entry at the end, and day bounds use a fixed GMT+03:00 zone.
 */
package ru.garsalin.parkpatriot.businessprogram;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import ru.garsalin.parkpatriot.model.BusinessEvent;
import ru.garsalin.parkpatriot.model.BusinessSection;
import ru.garsalin.parkpatriot.model.Entity;
import ru.garsalin.parkpatriot.utils.ImageLoader;
import ru.garsalin.parkpatriot.utils.SharedData;

public class EventsListFragment
        extends
            Fragment
        implements
            AdapterView.OnItemClickListener {
    /**
     * Argument key under which newInstance stores the page date and onCreate reads it back.
     */
    static final String PAGE_DATE = "page_date";

    private BusinessSectionsAdapter mAdapter;
    /**
     * Rows shown by the adapter: one section per row returned by the joined query, then at most
     * one trailing "other" entry.
     */
    private List<BusinessSection> mItems;
    private ListView mListView;
    /**
     * Start of the shown day, used as the lower query bound, for the header text and as the "date"
     * extra on click.
     */
    private Date mPageDate;

    /**
     * The list position counts the header row, so the header count is subtracted to index mItems;
     * with one header, position 1 maps to mItems[0].
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        Intent intent = new Intent(getActivity(), BusinessSectionActivity.class);
        intent.putExtra("sectionId", mItems.get(position - mListView.getHeaderViewsCount()).id);
        intent.putExtra("date", mPageDate);
        startActivity(intent);
    }

    /**
     * The date travels in the arguments bundle rather than a constructor, so the system can
     * re-create the fragment with the same page date.
     */
    static EventsListFragment newInstance(Date date) {
        EventsListFragment pageFragment = new EventsListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(PAGE_DATE, date);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mPageDate = (Date) getArguments().getSerializable(PAGE_DATE);
        }

        mItems = new ArrayList<>();

        DbHelper db = DbHelper.getInstance(getActivity());
        Table<BusinessEvent> table = db.getTableFor(BusinessEvent.class);
        try {
            // Upper bound of the day window: one calendar day after mPageDate in GMT+03:00, as
            // epoch millis, giving the half-open range [mPageDate, newDt).
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
            c.setTime(mPageDate);
            c.add(Calendar.DATE, 1);
            long newDt = c.getTime().getTime();
            // Events are joined to their section through business_sectionid; the day starts at
            // mPageDate and ends before newDt.
            List<Pair<Entity[],BusinessEvent>> businessEvents = table.selectJoined(
                    new Table.Join[]{ new Table.Join("business_sectionid", BusinessSection.class, "id")},
                    "t.date >= ? and t.date < ?",
                    new String[]{String.valueOf(mPageDate.getTime()), String.valueOf(newDt)},
                    "f0.num", "f0.id");

            // The single Join puts the section at index 0 of each row's entity array, so sections
            // are added in the order the query returns them.
            for (Pair<Entity[], BusinessEvent> res : businessEvents)  {
                BusinessSection section = (BusinessSection) res.first[0];
                mItems.add(section);
            }

            // A second query over the same window finds events without a section; they are not
            // listed one by one, only signalled by one extra entry.
            List<BusinessEvent> noSectionEvents = table.select("business_sectionid IS NULL and date >= ? and date < ?",
                    new String[]{String.valueOf(mPageDate.getTime()), String.valueOf(newDt)},
                    null, null, null);
            if (noSectionEvents.size() > 0) {
                // Only the name is set here; getView treats a null num by hiding the section label
                // and using the default logo.
                BusinessSection otherSection = new BusinessSection();
                otherSection.name = getString(R.string.other_business_events);
                mItems.add(otherSection);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The adapter holds no copy of its own and reads mItems, which is already filled at this
        // point.
        mAdapter = new BusinessSectionsAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.business_events_list, container, false);
        mListView = (ListView) view.findViewById(android.R.id.list);

        // Passing false makes the header non-selectable, so taps on it do not reach onItemClick;
        // it is added before setAdapter.
        mListView.addHeaderView(createHeaderView(), null, false);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        return view;
    }

    /**
     * Formats the date as day plus month name in GMT+03:00 and colors the header by day-of-month
     * parity: an even day such as the 14th gets dark gray and an odd one gets blue. The day for
     * the color comes from a Calendar in the device's default zone.
     */
    private View createHeaderView() {
        View header = getActivity().getLayoutInflater().inflate(R.layout.header_date_layout, null);
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
        TextView date = (TextView) header.findViewById(R.id.textHeaderDate);
        date.setText(sdf.format(mPageDate));

        Calendar cal = Calendar.getInstance();
        cal.setTime(mPageDate);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        LinearLayout headerLayout = (LinearLayout) header.findViewById(R.id.headerLayout);
        headerLayout.setBackgroundColor(day % 2 == 0
                ? getActivity().getResources().getColor(R.color.Park_DarkGray)
                : getActivity().getResources().getColor(R.color.Park_Blue));
        return header;
    }



    /**
     * Positions here exclude the header, since the ListView accounts for it; the item id is simply
     * the position.
     */
    private class BusinessSectionsAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public BusinessSectionsAdapter(Context context) {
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

        /**
         * Recycled rows keep their child views in a SectionHolder stored as the view tag, so
         * findViewById runs only when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BusinessSection item = mItems.get(position);
            SectionHolder holder;

            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.layout_business_sections_list_item, parent, false);
                holder = new SectionHolder();
                holder.imageLogo = (ImageView) convertView.findViewById(R.id.imageLogo);
                holder.textName = (TextView) convertView.findViewById(R.id.textName);
                holder.textSectionNum = (TextView) convertView.findViewById(R.id.textPlace);
                holder.textSectionBackground = (TextView) convertView.findViewById(R.id.textBackground);
                convertView.setTag(holder);
            } else {
                holder = (SectionHolder) convertView.getTag();
            }

            // Line breaks in the name become spaces so the name shows on one line; a null name is
            // passed through as is.
            holder.textName.setText(item.name == null ? item.name : item.name.replace('\n', ' '));
            // A null num hides both the section label and its background view; otherwise both are
            // shown again, because a recycled row may have hidden them.
            if (item.num == null) {
                holder.textSectionNum.setVisibility(View.GONE);
                holder.textSectionBackground.setVisibility(View.GONE);
            } else {
                holder.textSectionNum.setVisibility(View.VISIBLE);
                holder.textSectionBackground.setVisibility(View.VISIBLE);
                holder.textSectionNum.setText(getString(R.string.section_uppercase) + " " + item.num);
            }
            ViewGroup.LayoutParams params = holder.imageLogo.getLayoutParams();
            // num is 1-based into BUSINESS_SECTION_IMAGE_RESOURCES, so num 3 uses index 2; a null
            // num or one larger than the array length falls back to business_section00.
            int resId = R.drawable.business_section00;
            if (item.num != null) {
                if (item.num > SharedData.BUSINESS_SECTION_IMAGE_RESOURCES.length) {
                    resId = R.drawable.business_section00;
                } else {
                    resId = SharedData.BUSINESS_SECTION_IMAGE_RESOURCES[item.num - 1];
                }
            }
            // The logo is decoded scaled to the width and height from the image view's layout
            // params.
            Bitmap b = ImageLoader.decodeSampledBitmapFromResource(getResources(), resId,
                    params.width,
                    params.height);
            holder.imageLogo.setImageBitmap(b);
            // Even and odd adapter positions get alternating selector backgrounds.
            convertView.setBackgroundResource((position % 2) == 0 ? R.drawable.listview_selector_even : R.drawable.listview_selector_odd);
            return convertView;
        }


        /**
         * Cached child views of one row, kept in the row's tag.
         */
        private class SectionHolder {
           private ImageView imageLogo;
            private TextView textName;
            private TextView textSectionNum;
            private TextView textSectionBackground;
        }
    }
}
