/*
 * Holds one row of the request list, either a section header or a request. It is Serializable so
 * it can travel in Intent extras to the detail screen.
 */
package ru.garsalin.parkpatriot.businessprogram;

import java.io.Serializable;

public class QueryItem implements Serializable {
    public static final int WAITING_STATUS = 0;
    public static final int ACCEPTED_STATUS = 1;
    public static final int REJECTED_STATUS = 2;

    public static final int IN_DIRECTION = 0;
    public static final int OUT_DIRECTION = 1;

    public String text;
    public int status;
    public String personName;
    public int direction;
    public boolean isHeader;
    /**
     * 0 means no meeting is linked to the request.
     */
    public int meetingId = 0;

    public QueryItem() {

    }

    /**
     * Header constructor: only text is set, so status and direction keep their default of 0.
     */
    public QueryItem(String text) {
        this.text = text;
        isHeader = true;
    }

    public QueryItem(String text, int status, String personName, int direction) {
        this.text = text;
        this.status = status;
        this.personName = personName;
        this.direction = direction;
        this.isHeader = false;
    }

}
