/*
 * Robolectric tests of the transport screen. On its schedule tab ("tab1"), the list's child 0 is a
 * header holding the train/bus, day, station and date controls, and the rows between that header
 * and a footer carry the departure times. The date picker lives in a DialogFragment tagged
 * "departure_date_picker", which pickDate() opens, sets and waits out. Other tests cover
 * recreation with the picker open and a tab set that depends on the CPU ABI. Expectations that
 * depend on the clock are computed from the current time in the GMT+03:00 zone.
 */
package ru.garsalin.parkpatriot.transport;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import ru.garsalin.parkpatriot.AppTestCase;
import ru.garsalin.parkpatriot.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TransportTest extends AppTestCase {

    private static TransportActivity open() throws Exception {
        TransportActivity activity = Robolectric.buildActivity(TransportActivity.class).setup().get();
        // The screen opens on the tab last chosen, so the schedule's is chosen.
        ((TabHost) activity.findViewById(R.id.tabHost_transport)).setCurrentTabByTag("tab1");
        // tab1's fragment is created when the tab is chosen, so the test waits for its view.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("tab1").getView() != null);
        return activity;
    }

    private static void choose(View header, int button, int item) {
        header.findViewById(button).performClick();
        // Each station button opens a single list dialog, and the given item of the latest one is
        // clicked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static String text(View header, int id) {
        return ((TextView) header.findViewById(id)).getText().toString();
    }

    /**
     * The departure times shown, after the list's header and before its footer.
     */
    private static String times(ListView list) {
        // Position 0 is the header and the last position is the footer, so both are skipped. With
        // two or fewer items the loop does not run and the result is "". Each row is built fresh
        // with a null convertView, and times are joined with single spaces.
        StringBuilder times = new StringBuilder();
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            View row = list.getAdapter().getView(i, null, list);
            times.append(times.length() == 0 ? "" : " ").append(text(row, R.id.textDepartureTime));
        }
        return times.toString();
    }

    private static void waitForTimes(ListView list, String expected) throws Exception {
        waitFor(() -> times(list).equals(expected));
    }

    @Test
    public void trainAndBusSchedulesBetweenChosenStations() throws Exception {
        TransportActivity activity = open();
        ListView list = activity.getFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.trainsList);
        // The header is taken once and used until the test ends, so the test expects it to stay
        // the same view across schedule reloads.
        View header = list.getChildAt(0);
        header.findViewById(R.id.buttonTrain).performClick();
        header.findViewById(R.id.buttonTomorrow).performClick();

        choose(header, R.id.buttonChooseDispatch, 0);
        assertEquals("Moscow Belorussky station", text(header, R.id.editDispatch));
        choose(header, R.id.buttonChooseDestination, 0);
        waitForTimes(list, "00:20 06:10 08:40 11:15 14:20 17:45 21:30 23:50");

        // Swap exchanges the two station names and reloads the reverse direction, which has its
        // own times.
        header.findViewById(R.id.buttonSwap).performClick();
        assertEquals("Patriot platform", text(header, R.id.editDispatch));
        assertEquals("Moscow Belorussky station", text(header, R.id.editDestination));
        waitForTimes(list, "00:05 07:30 10:05 13:40 16:55 19:20 22:10 23:55");

        // Today the trains that have left are dropped.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
        String now = format.format(new Date());
        StringBuilder later = new StringBuilder();
        for (String time : "00:05 07:30 10:05 13:40 16:55 19:20 22:10 23:55".split(" ")) {
            if (time.compareTo(now) > 0)
                later.append(later.length() == 0 ? "" : " ").append(time);
        }
        header.findViewById(R.id.buttonToday).performClick();
        waitForTimes(list, later.toString());

        // Buses have stations of their own, so both are cleared.
        header.findViewById(R.id.buttonBus).performClick();
        assertEquals("", times(list));
        assertEquals("", text(header, R.id.editDispatch));
        header.findViewById(R.id.buttonTomorrow).performClick();
        choose(header, R.id.buttonChooseDispatch, 0);
        choose(header, R.id.buttonChooseDestination, 2);
        assertEquals("Kubinka", text(header, R.id.editDestination));
        waitForTimes(list, "00:10 07:00 09:30 13:00 16:30 23:45");
    }

    private static DatePickerDialog picker(TransportActivity activity) {
        // Throws a NullPointerException if the picker fragment is not present.
        return (DatePickerDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("departure_date_picker")).getDialog();
    }

    private static void pickDate(TransportActivity activity, View header, Calendar date) throws Exception {
        header.findViewById(R.id.buttonDate).performClick();
        // The DialogFragment is added asynchronously, so it is awaited before its dialog is read.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("departure_date_picker") != null);
        DatePickerDialog picker = picker(activity);
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for removal keeps the next pickDate from finding the closing fragment.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("departure_date_picker") == null);
    }

    @Test
    public void pickedDateGivesItsScheduleOrTheError() throws Exception {
        // The device is in a zone whose day is not Moscow's now: UTC-11 until 14:00 in Moscow, then UTC+14.
        TimeZone deviceZone = TimeZone.getDefault();
        Calendar moscow = Calendar.getInstance(TimeZone.getTimeZone("GMT+03:00"));
        // Moscow hour h becomes h−14 at GMT-11 and h+11 at GMT+14, so the device date always
        // differs from Moscow's. For example, 10:00 Moscow is 20:00 the day before, and 15:00
        // Moscow is 02:00 the next day. The finally block restores the zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone(moscow.get(Calendar.HOUR_OF_DAY) < 14 ? "GMT-11:00" : "GMT+14:00"));
        try {
            TransportActivity activity = open();
            ListView list = activity.getFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.trainsList);
            View header = list.getChildAt(0);
            header.findViewById(R.id.buttonTrain).performClick();
            choose(header, R.id.buttonChooseDispatch, 1);
            choose(header, R.id.buttonChooseDestination, 1);
            // Three days ahead by the device calendar, and the date button shows that day in
            // dd.MM.yyyy.
            Calendar date = Calendar.getInstance();
            date.add(Calendar.DATE, 3);
            pickDate(activity, header, date);
            assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(date.getTime()), text(header, R.id.buttonDate));
            // The schedule API answers with departures on the requested date.
            String day = new SimpleDateFormat("yyyy-MM-dd ").format(date.getTime());
            // A count above 2 means at least one departure row. Matching the first departure's
            // date prefix ensures the list shows the picked day and not an earlier load. Jackson
            // converts that row object to a tree to read its "departure" field.
            waitFor(() -> list.getAdapter().getCount() > 2
                    && new ObjectMapper().valueToTree(list.getAdapter().getItem(1)).get("departure").asText().startsWith(day));
            assertEquals("07:05 12:35 18:15", times(list));

            // A date long past is out of the schedule.
            date.set(2015, Calendar.JUNE, 16);
            pickDate(activity, header, date);
            waitFor(() -> "Failed to get schedule".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("16.06.2015", text(header, R.id.buttonDate));
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    private static View header(TransportActivity activity) {
        // Read from the given activity each time, since the views of a recreated activity are new
        // objects.
        return ((ListView) activity.getFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.trainsList)).getChildAt(0);
    }

    private static long schedules(TransportActivity activity) {
        return activity.getFragmentManager().getFragments().stream().filter(f -> f instanceof PublicTransportFragment).count();
    }

    @Test
    public void recreatedScreenKeepsItsFragmentsAndDatePickerAndALeftOneFailsQuietly() throws Exception {
        ActivityController<TransportActivity> controller = Robolectric.buildActivity(TransportActivity.class).setup();
        ((TabHost) controller.get().findViewById(R.id.tabHost_transport)).setCurrentTabByTag("tab1");
        waitFor(() -> controller.get().getFragmentManager().findFragmentByTag("tab1").getView() != null);
        View header = header(controller.get());
        header.findViewById(R.id.buttonTrain).performClick();
        choose(header, R.id.buttonChooseDispatch, 1);
        choose(header, R.id.buttonChooseDestination, 1);
        header.findViewById(R.id.buttonDate).performClick();
        waitFor(() -> controller.get().getFragmentManager().findFragmentByTag("departure_date_picker") != null);

        // Turned with the date picker open, the screen gets back its fragments and adds none.
        long schedules = schedules(controller.get());
        // After recreation the restored fragments must number the same as before; an activity that
        // added fresh ones on each create would raise the count.
        TransportActivity activity = controller.recreate().get();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("tab1").getView() != null);
        assertEquals(schedules, schedules(activity));
        // Its date picked there, the screen is left before the schedule API refuses the date.
        ShadowLog.clear();
        DatePickerDialog picker = picker(activity);
        picker.updateDate(2015, Calendar.JUNE, 16);
        // onClick is called directly on the restored picker, and the header shows the date at
        // once. The activity is then destroyed before the schedule answer arrives, and the wait
        // ends when PublicTransportFragment writes a log line instead.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("16.06.2015", text(header(activity), R.id.buttonDate));
        controller.pause().stop().destroy();
        waitFor(() -> !ShadowLog.getLogsForTag("PublicTransportFragment").isEmpty());
    }

    @Test
    public void transportScreenTabs() throws Exception {
        TransportActivity activity = open();
        TabHost tabHost = activity.findViewById(R.id.tabHost_transport);
        // The transport screen must show three tabs built from the image indicator layout.
        assertTabsShareTheBar(activity, R.layout.layout_image_tab_indicator, 3);
        // The traffic map is there on Arm processors, which Robolectric's device reports.
        boolean arm = Build.CPU_ABI.startsWith("arm");
        // tab2 exists exactly when the reported ABI starts with "arm".
        assertEquals(arm, shadowOf(tabHost).getSpecByTag("tab2") != null);
        tabHost.setCurrentTabByTag("tab3");
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("tab3") != null
                && activity.getFragmentManager().findFragmentByTag("tab3").getView() != null);
        ListView routes = activity.getFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.listView);
        // The routes tab ("tab3") lists 12 entries.
        assertEquals(12, routes.getAdapter().getCount());
        if (arm) {
            tabHost.setCurrentTabByTag("tab2");
            waitFor(() -> activity.getFragmentManager().findFragmentByTag("tab2") != null
                    && activity.getFragmentManager().findFragmentByTag("tab2").getView() != null);
            WebView map = (WebView) activity.getFragmentManager().findFragmentByTag("tab2").getView();
            // On Arm, the traffic tab's fragment view is itself a WebView that has loaded
            // R.string.traffic_url.
            assertEquals(activity.getString(R.string.traffic_url), shadowOf(map).getLastLoadedUrl());
        }
    }
}
