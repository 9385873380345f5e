/*
 * Shows a suburban-train or bus timetable between a chosen departure station and a chosen arrival
 * station on a chosen day, fetched as JSON from the schedule search service. A list header holds
 * the transport, date and station controls. Each choice updates static fields for type, codes and
 * date and then calls getVoyages, which builds the search URL, maps the returned threads into
 * Voyage objects and refreshes the adapter. The adapter renders mItems directly, so each path that
 * changes mItems also calls notifyDataSetChanged. All days are reckoned in the fixed GMT+3 zone,
 * and the state is saved to and restored from the instance Bundle.
 */
package ru.garsalin.parkpatriot.transport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.net.ServiceClient;
import ru.garsalin.parkpatriot.utils.Callback;

public class PublicTransportFragment extends Fragment {

    private static final String YandexScheduleUrl = "http://rasp.yandex.ru/";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; the two sides must use
     * the same names for saved state to come back.
     */
    private static final String ARRIVAL_CODE = "arrival_code";
    private static final String DEPARTURE_CODE = "departure_code";
    private static final String CURRENT_DATE = "current_date";
    private static final String TRANSPORT_TYPE = "transport_type";

    /**
     * Values held in mCurTransportType; SUBURBAN is the starting value and the one sent as
     * "suburban".
     */
    private static final int BUS = 1;
    private static final int SUBURBAN = 0;
    /**
     * Select which station list showDialog offers and which code field a pick updates.
     */
    private static final int ARRIVAL_TYPE = 0;
    private static final int DEPARTURE_TYPE = 1;

    /**
     * Static, so the choice is shared by every instance of this fragment within the process; the
     * nested static DepartureDatePicker reads and writes mCurDate directly. An empty code means
     * "not chosen", and getVoyages sends no request while either code is empty.
     */
    private static int mCurTransportType = SUBURBAN;
    private static String mCurArrivalCode = "";
    private static String mCurDepartureCode = "";
    private static Date mCurDate = new Date();

    /**
     * Station codes for the train search; each code is also looked up as a string resource name to
     * get its display label, in the same order as the label lists built in showDialog.
     */
    private static final String[] ArrivalTrainStations = new String[] {
        "s9601669", "s9601383", "c21625"
    };

    private static final String[] DepartureTrainStations = new String[] {
        "s2000007", "s2000006", "c213"
    };

    /**
     * Codes for the bus search, used the same way as the train arrays.
     */
    private static final String[] ArrivalBusStations = new String[] {
        "c26454", "c33718", "c21625"
    };

    private static final String[] DepartureBusStations = new String[] {
        "c213", "s9744733", "s2000007"
    };

    /**
     * Formats the date query parameter; onCreate gives it the GMT+3 zone, so a date is sent as
     * that zone's calendar day rather than the device's.
     */
    private SimpleDateFormat mYandexDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private Button mButtonDate;

    /**
     * Show the labels of the chosen stations; set in createHeaderView and changed by showDialog,
     * swapStations and clearStations.
     */
    private TextView mArrivalEdit;
    private TextView mDepartureEdit;
    private View mFooter;

    /**
     * The adapter reads this field on each call, so it sees a list that getVoyages has replaced
     * once notifyDataSetChanged runs.
     */
    private List<Voyage> mItems;
    private TrainsScheduleAdapter mAdapter;

    /**
     * One schedule entry; Jackson fills the public fields by matching them to the keys of each
     * object in the response's threads array. With Jackson's default settings, a key that has no
     * matching field makes readValue throw.
     */
    private static class Voyage {
        public String arrival;
        public String arrival_platform;
        public String arrival_terminal;
        public String departure;
        public String departure_platform;
        public String departure_terminal;
        /**
         * Trip length in seconds, which getView splits into hours and minutes.
         */
        public float duration;
        public ObjectNode from;
        public String stops;
        public ObjectNode thread;
        public ObjectNode to;
    }

    /**
     * Renders mItems as rows of departure time, arrival time, thread title and duration, without
     * keeping its own copy of the list.
     */
    private class TrainsScheduleAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public TrainsScheduleAdapter(Context context) {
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
         * Reuses a recycled row and its ScheduleRowHolder when one is passed in, so findViewById
         * runs only for newly inflated rows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Voyage item = mItems.get(position);
            ScheduleRowHolder holder;

            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.layout_schedule_item, parent, false);
                holder = new ScheduleRowHolder();
                holder.textDepartureTime = (TextView) convertView.findViewById(R.id.textDepartureTime);
                holder.textArrivalTime = (TextView) convertView.findViewById(R.id.textArrivalTime);
                holder.textThreadName = (TextView) convertView.findViewById(R.id.textThreadName);
                holder.textDuration = (TextView) convertView.findViewById(R.id.textDuration);
                convertView.setTag(holder);
            }
            else {
                holder = (ScheduleRowHolder) convertView.getTag();
            }

            // The departure and arrival strings are read as a date, a space and then a time; the
            // five characters after the first space give HH:mm, so a time part of "07:45:00" shows
            // as "07:45". A string with no space gives index -1 and so its first five characters.
            int spaceIndex = item.departure.indexOf(" ");
            String departureTime = item.departure.substring(spaceIndex + 1, spaceIndex + 6);
            holder.textDepartureTime.setText(departureTime);

            spaceIndex = item.arrival.indexOf(" ");
            String arrivalTime = item.arrival.substring(spaceIndex + 1, spaceIndex + 6);
            holder.textArrivalTime.setText(arrivalTime);

            // The thread object must carry a title key, since get returns null when it does not.
            holder.textThreadName.setText(item.thread.get("title").asText());

            // Whole hours and leftover whole minutes, both truncated: 5430 seconds gives 1 hour,
            // leaving 1830 seconds, which is 30 minutes, shown as "1:30".
            int durationHours = (int) (item.duration / 3600);
            int durationMinutes = (int) ((item.duration % 3600) / 60);

            String duration = String.format("%d:%02d", durationHours, durationMinutes);
            holder.textDuration.setText(duration);

            // Stripes the rows by adapter position, which counts from zero after the header view.
            convertView.setBackgroundResource(
                    position % 2 == 0 ?
                            R.drawable.listview_selector_even
                            : R.drawable.listview_selector_odd);

            // Rows are for display only; they are disabled and have no click action.
            convertView.setEnabled(false);
            convertView.setOnClickListener(null);

            return convertView;
        }

        private class ScheduleRowHolder {
            private TextView textDepartureTime;
            private TextView textArrivalTime;
            private TextView textThreadName;
            private TextView textDuration;
        }
    }

    /**
     * Takes no arguments because all the state lives in static fields and the saved Bundle.
     */
    public static PublicTransportFragment newInstance() {
        return new PublicTransportFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the first request so that getVoyages formats the date in GMT+3.
        mYandexDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));

        // Created here, before getVoyages runs and before onCreateView builds the adapter that
        // reads it.
        mItems = new ArrayList<>();

        // Saved values replace the static ones; with no Bundle, the static values from earlier use
        // stay.
        if (savedInstanceState != null) {
            mCurTransportType = savedInstanceState.getInt(TRANSPORT_TYPE);
            mCurArrivalCode = savedInstanceState.getString(ARRIVAL_CODE);
            mCurDepartureCode = savedInstanceState.getString(DEPARTURE_CODE);
            mCurDate = (Date) savedInstanceState.getSerializable(CURRENT_DATE);
        }

        // Fetches at once if both stations are already known, for example after restoring state.
        getVoyages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_transport, container, false);
        ListView listView = (ListView) view.findViewById(R.id.trainsList);

        View header = createHeaderView();
        listView.addHeaderView(header);

        // Added as a non-selectable footer and kept hidden until a fetch returns rows.
        mFooter = getActivity().getLayoutInflater().inflate(R.layout.layout_yandex_copyright, null);
        mFooter.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent browseIntent = new Intent(Intent.ACTION_VIEW);
                browseIntent.setData(Uri.parse(YandexScheduleUrl));
                startActivity(browseIntent);
            }
        });
        mFooter.setVisibility(View.GONE);

        listView.addFooterView(mFooter, null, false);

        mAdapter = new TrainsScheduleAdapter(getActivity());
        listView.setAdapter(mAdapter);
        // Clears any item click listener, so tapping a row does nothing.
        listView.setOnItemClickListener(null);

        return view;
    }

    /**
     * Inflates the header, marks the buttons that match the current type and date, shows the
     * current station labels and wires each control. Type buttons reset the stations and the list,
     * date buttons set mCurDate and refetch, station buttons and labels open the picker dialog,
     * and the swap button exchanges the two stations.
     */
    private View createHeaderView() {

        View headerView = getActivity().getLayoutInflater().inflate(R.layout.layout_transport_header, null);
        final Button buttonTrain = (Button) headerView.findViewById(R.id.buttonTrain);
        final Button buttonBus = (Button) headerView.findViewById(R.id.buttonBus);

        // Exactly one of the two type buttons is selected at a time; the three date buttons follow
        // the same pattern.
        if (mCurTransportType == SUBURBAN) {
            buttonTrain.setSelected(true);
            buttonBus.setSelected(false);
        }
        else if (mCurTransportType == BUS) {
            buttonBus.setSelected(true);
            buttonTrain.setSelected(false);
        }

        mDepartureEdit = (TextView) headerView.findViewById(R.id.editDispatch);
        mArrivalEdit = (TextView) headerView.findViewById(R.id.editDestination);

        // Labels are looked up from the current codes, so restored state shows station names
        // again.
        mDepartureEdit.setText(getStringResourceByName(mCurDepartureCode));
        mArrivalEdit.setText(getStringResourceByName(mCurArrivalCode));

        buttonTrain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonTrain.setSelected(true);
                buttonBus.setSelected(false);
                mCurTransportType = SUBURBAN;

                // A new type has different station lists, so the list and both stations are reset;
                // no fetch runs until both stations are picked again.
                mItems.clear();
                mAdapter.notifyDataSetChanged();

                clearStations();
            }
        });

        buttonBus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonTrain.setSelected(false);
                buttonBus.setSelected(true);
                mCurTransportType = BUS;

                mItems.clear();
                mAdapter.notifyDataSetChanged();

                clearStations();
            }
        });

        final Button buttonToday = (Button) headerView.findViewById(R.id.buttonToday);
        final Button buttonTomorrow = (Button) headerView.findViewById(R.id.buttonTomorrow);
        mButtonDate = (Button) headerView.findViewById(R.id.buttonDate);

        // The date button is selected for any date that is neither today nor tomorrow in GMT+3.
        if (isToday(mCurDate)) {
            buttonToday.setSelected(true);
            buttonTomorrow.setSelected(false);
            mButtonDate.setSelected(false);
        }
        else if (isTomorrow(mCurDate)) {
            buttonToday.setSelected(false);
            buttonTomorrow.setSelected(true);
            mButtonDate.setSelected(false);
        }
        else {
            buttonToday.setSelected(false);
            buttonTomorrow.setSelected(false);
            mButtonDate.setSelected(true);
        }

         buttonToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonToday.setSelected(true);
                buttonTomorrow.setSelected(false);
                mButtonDate.setSelected(false);

                Date today = new Date();

                // Compares references, and a newly created Date is never the same object as
                // mCurDate, so the fetch runs on every tap.
                if (mCurDate != today) {
                    mCurDate = today;
                    getVoyages();
                }
            }
        });

        buttonTomorrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonToday.setSelected(false);
                buttonTomorrow.setSelected(true);
                mButtonDate.setSelected(false);

                // Tomorrow is now plus one calendar day in GMT+3, keeping the current time of day.
                Calendar c = Calendar.getInstance();
                c.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
                c.setTime(new Date());
                c.add(Calendar.DATE, 1);
                Date tomorrow = c.getTime();

                if (mCurDate != tomorrow) {
                    mCurDate = tomorrow;
                    getVoyages();
                }
            }
        });

        mButtonDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonToday.setSelected(false);
                buttonTomorrow.setSelected(false);
                mButtonDate.setSelected(true);

                // The target fragment lets DepartureDatePicker call back into this instance after
                // a date is picked.
                DialogFragment dialogFragment = new DepartureDatePicker();
                dialogFragment.setTargetFragment(PublicTransportFragment.this, 0);
                dialogFragment.show(getFragmentManager(), "departure_date_picker");
            }
        });

        ImageButton buttonChooseDispatch = (ImageButton) headerView.findViewById(R.id.buttonChooseDispatch);
        ImageButton buttonChooseDestination = (ImageButton) headerView.findViewById(R.id.buttonChooseDestination);

        // Tapping either the choose button or the label itself opens the same station dialog.
        buttonChooseDispatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DEPARTURE_TYPE);
            }
        });

        buttonChooseDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(ARRIVAL_TYPE);
            }
        });

        mDepartureEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DEPARTURE_TYPE);
            }
        });

        mArrivalEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(ARRIVAL_TYPE);
            }
        });

        ImageButton buttonSwapStations = (ImageButton) headerView.findViewById(R.id.buttonSwap);

        buttonSwapStations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapStations();
            }
        });

        return headerView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Resolves a station code to its string resource; unknown codes are returned unchanged
    private String getStringResourceByName(String aString) {

        // An empty code means no station is chosen, and it shows as an empty label without any
        // resource lookup.
        if (aString.isEmpty()) {
            return "";
        }

        String packageName = getActivity().getPackageName();
        // getIdentifier returns 0 when no string resource has this name, and the method then falls
        // through to return the raw code.
        int resId = getResources().getIdentifier(aString, "string", packageName);


        if (resId != 0) {
            return getString(resId);
        }

        return aString;
    }

    /**
     * Lists the stations for the current transport type and the given direction. A pick stores the
     * code at the same index as the chosen label, shows that label with line breaks turned into
     * spaces, and refetches.
     */
    private void showDialog(final int stationType) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.choose_station);
        builder.setCancelable(true);

        // Any type other than BUS uses the train lists.
        if (mCurTransportType == BUS) {
            if (stationType == ARRIVAL_TYPE) {
                final String[] stationNames = getStationNames(ArrivalBusStations);

                builder.setItems(stationNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        mCurArrivalCode = ArrivalBusStations[item];
                        mArrivalEdit.setText(stationNames[item].replace('\n', ' '));
                        getVoyages();
                    }
                });
            }
            else {
                final String[] stationNames = getStationNames(DepartureBusStations);

                builder.setItems(stationNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        mCurDepartureCode = DepartureBusStations[item];
                        mDepartureEdit.setText(stationNames[item].replace('\n', ' '));
                        getVoyages();
                    }
                });
            }
        }
        else {
            if (stationType == ARRIVAL_TYPE) {
                final String[] stationNames = getStationNames(ArrivalTrainStations);

                builder.setItems(stationNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        mCurArrivalCode = ArrivalTrainStations[item];
                        mArrivalEdit.setText(stationNames[item].replace('\n', ' '));
                        getVoyages();
                    }
                });
            }
            else {
                final String[] stationNames = getStationNames(DepartureTrainStations);

                builder.setItems(stationNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        mCurDepartureCode = DepartureTrainStations[item];
                        mDepartureEdit.setText(stationNames[item].replace('\n', ' '));
                        getVoyages();
                    }
                });
            }
        }

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Labels come back in the same order as the codes, which the dialog handlers rely on to map a
     * chosen index back to its code.
     */
    private String[] getStationNames(String[] stationCodes) {
        String[] stations = new String[stationCodes.length];

        for (int i = 0; i < stationCodes.length; ++i) {
            stations[i] = getStringResourceByName(stationCodes[i]);
        }

        return stations;
    }

    /**
     * Empties both codes and labels. The footer's visibility follows mItems, which both callers
     * clear first, so here the footer ends up hidden.
     */
    private void clearStations() {
        mArrivalEdit.setText("");
        mDepartureEdit.setText("");
        mCurDepartureCode = "";
        mCurArrivalCode = "";

        if (mItems.isEmpty()) {
            mFooter.setVisibility(View.GONE);
        }
        else {
            mFooter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps the codes and the labels together so they stay paired; the old arrival label has its
     * line breaks turned into spaces, as a pick does.
     */
    private void swapStations() {
        String tmp = mCurArrivalCode;
        mCurArrivalCode = mCurDepartureCode;
        mCurDepartureCode = tmp;

        tmp = mArrivalEdit.getText().toString();
        mArrivalEdit.setText(mDepartureEdit.getText());
        mDepartureEdit.setText(tmp.replace('\n', ' '));

        // Fetches only if both stations were set before the swap.
        getVoyages();
    }

    /**
     * No request is made until both a departure and an arrival code are set. SUBURBAN is sent as
     * "suburban" and any other type as "bus".
     */
    private void getVoyages() {
        if ((!mCurArrivalCode.isEmpty()) && (!mCurDepartureCode.isEmpty())) {
            // Key and version are spliced into the path and query string of the search URL.
            String apiKey = "YOUR_API_KEY";
            String apiVersion = "1.0";

            // The from parameter is the departure code and the to parameter is the arrival code;
            // the date is the GMT+3 day of mCurDate.
            String url = "https://api.rasp.yandex.net/v" + apiVersion
                        + "/search/?"
                        + "apikey=" + apiKey
                        + "&format=json"
                        + "&lang=ru"
                        + "&from=" + mCurDepartureCode
                        + "&to=" + mCurArrivalCode
                        + "&date=" + mYandexDateFormat.format(mCurDate)
                        + "&transport_types=" + (mCurTransportType == SUBURBAN ? "suburban" : "bus");

            ServiceClient.getJsonByUrl(url, new Callback<JsonNode>() {
                @Override
                public void onSuccess(JsonNode data) throws Exception {
                    ObjectMapper mapper = new ObjectMapper();
                    TypeReference<List<Voyage>> typeRef = new TypeReference<List<Voyage>>() { };

                    // For today, only departures still ahead are kept: each departure string is
                    // parsed in GMT+3 and compared with now, so a trip that left earlier today is
                    // dropped. A departure string that cannot be parsed makes parse throw
                    // ParseException out of onSuccess.
                    if (isToday(mCurDate)) {
                        List<Voyage> voyageList = mapper.readValue(
                                data.get("threads").traverse(), typeRef);

                        // Cleared in place so the adapter, which reads mItems, sees the filtered
                        // result.
                        mItems.clear();
                        Date now = new Date();
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        formatter.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));

                        for (Voyage v : voyageList) {
                            Date departureDate = formatter.parse(v.departure);

                            if (departureDate.after(now)) {
                                mItems.add(v);
                            }
                        }
                    }
                    else {
                        // Other days keep the whole result, replacing the list object.
                        mItems = mapper.readValue(
                                data.get("threads").traverse(), typeRef);
                    }

                    mAdapter.notifyDataSetChanged();

                    // The footer is shown only when there are rows.
                    if (mItems.isEmpty()) {
                        mFooter.setVisibility(View.GONE);
                    }
                    else {
                        mFooter.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(Throwable exception) {
                    // A fragment that was left in the meantime has no activity to show it in.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Failed to get schedule", Toast.LENGTH_LONG).show();
                    Log.d("PublicTransportFragment", exception.toString());
                }
            });
        }
    }

    /**
     * True when date falls on the same GMT+3 calendar day as now; era, year and day of year are
     * all compared because a day-of-year number repeats every year.
     */
    private boolean isToday(Date date) {

        Calendar today = Calendar.getInstance();
        today.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
        today.setTime(new Date());

        Calendar day = Calendar.getInstance();
        day.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
        day.setTime(date);

        return (today.get(Calendar.ERA) == day.get(Calendar.ERA)
                && today.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Same check as isToday, but against now plus one day in GMT+3, so after the last day of a
     * year, tomorrow has the next year and day 1.
     */
    private boolean isTomorrow(Date date) {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
        tomorrow.setTime(new Date());
        tomorrow.add(Calendar.DATE, 1);

        Calendar day = Calendar.getInstance();
        day.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
        day.setTime(date);

        return (tomorrow.get(Calendar.ERA) == day.get(Calendar.ERA)
                && tomorrow.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && tomorrow.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * A public static class, so that the system can create it again when the activity is
     * recreated; it reaches the schedule's fragment as its target fragment.
     */
    public static class DepartureDatePicker extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        public DepartureDatePicker() {
        }

        /**
         * Opens at the year, month and day of mCurDate in GMT+3; Calendar.MONTH is zero-based,
         * which is what DatePickerDialog expects.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
            c.setTime(mCurDate);

            return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }

        /**
         * Builds the picked day in GMT+3, stores it in the shared mCurDate, shows it on the date
         * button as dd.MM.yyyy and asks the target fragment to refetch. The reference comparison
         * below is always true for a newly built Date.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            final Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));

            // Only year, month and day are set, in GMT+3 as shown and asked for. The time of day
            // stays at the moment of picking.
            c.set(year, monthOfYear, dayOfMonth);
            Date pickedDate = c.getTime();

            if (mCurDate != pickedDate) {
                mCurDate = pickedDate;
                // The target was set by the date button's click handler before the dialog was
                // shown.
                PublicTransportFragment fragment = (PublicTransportFragment) getTargetFragment();

                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
                fragment.mButtonDate.setText(sdf.format(mCurDate));

                fragment.getVoyages();
            }
        }
    }

    /**
     * Writes the four values that onCreate reads back under the same keys; the Date is stored as a
     * Serializable.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(TRANSPORT_TYPE, mCurTransportType);
        outState.putString(ARRIVAL_CODE, mCurArrivalCode);
        outState.putString(DEPARTURE_CODE, mCurDepartureCode);
        outState.putSerializable(CURRENT_DATE, mCurDate);
    }
}
