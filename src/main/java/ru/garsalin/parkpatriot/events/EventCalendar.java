/*
 * Singleton that writes events into the device calendar through CalendarContract and deletes them
 * by the calendar's event id. After each insert or removal it reports that id to a single
 * listener, which callers set beforehand if they want the id back.
 */
package ru.garsalin.parkpatriot.events;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Date;

/**
 * Puts events into the device calendar and takes them out again, reporting the calendar's event
 * id to the listener.
 */
public class EventCalendar {
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000. It is added to the start time to get
     * the end.
     */
    private static final long EVENT_DURATION = 60 * 60 * 1000;

    public interface EventCalendarInteraction {
        void eventInserted(int calEventId);
        void eventRemoved(int calEventId);
    }

    private static EventCalendar sInstance;

    private final Context mContext;
    /**
     * Only one listener is kept; each set replaces the last, and null means results are not
     * reported.
     */
    private EventCalendarInteraction mListener;

    public static synchronized EventCalendar getInstance(Context context) {
        if (sInstance == null)
            sInstance = new EventCalendar(context.getApplicationContext());
        return sInstance;
    }

    private EventCalendar(Context context) {
        mContext = context;
    }

    public void setEventCalendarInteractionListener(EventCalendarInteraction listener) {
        mListener = listener;
    }

    /**
     * Adds a one-hour event to the first calendar, with an alarm when asked.
     */
    public void insertEventToCalendar(String title, String description, String location, Date start, boolean hasAlarm) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, getCalendarId());
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        values.put(CalendarContract.Events.DTSTART, start.getTime());
        values.put(CalendarContract.Events.DTEND, start.getTime() + EVENT_DURATION);
        // Every event is stored with this fixed time zone string, whatever the device's zone.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, "GMT+03:00");
        values.put(CalendarContract.Events.HAS_ALARM, hasAlarm ? 1 : 0);
        // The returned URI ends in the new event's id, which parseId extracts. The listener hears
        // nothing when the insert returns null.
        Uri uri = mContext.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        if (uri != null && mListener != null)
            mListener.eventInserted((int) ContentUris.parseId(uri));
    }

    public void removeEventFromCalendar(int calEventId) {
        // The number of deleted rows is ignored, so the listener is told of the removal even when
        // no event had that id.
        mContext.getContentResolver().delete(
                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calEventId), null, null);
        if (mListener != null)
            mListener.eventRemoved(calEventId);
    }

    private long getCalendarId() {
        // It falls back to calendar id 1 when the query returns no cursor or no rows.
        long id = 1;
        Cursor cursor = mContext.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[] {CalendarContract.Calendars._ID}, null, null, null);
        if (cursor != null) {
            // It takes the first calendar the provider returns, with no sort order given.
            if (cursor.moveToFirst())
                id = cursor.getLong(0);
            cursor.close();
        }
        return id;
    }
}
