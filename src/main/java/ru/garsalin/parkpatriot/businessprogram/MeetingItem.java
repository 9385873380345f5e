/*
 * A QueryItem that also carries a meeting's photo, place, time and member count, plus the three
 * status codes that MeetingDetailActivity maps to icons.
 */
package ru.garsalin.parkpatriot.businessprogram;

public class MeetingItem extends QueryItem {
    /**
     * Status codes stored in the inherited status field.
     */
    public static final int ACCEPTED_STATUS = 0;
    public static final int REJECTED_STATUS = 1;
    public static final int WAITING_STATUS = 2;

    /**
     * Sets only the text, through the QueryItem constructor.
     */
    public MeetingItem(String text) {
        super(text);
    }

    /**
     * Both full constructors mark the item as not a header and start with zero members; this one
     * sets personName to an empty string, and personPhoto and meetingTime stay null.
     */
    public MeetingItem(String text, int status, String placeName, int direction) {
        this.text = text;
        this.status = status;
        this.placeName = placeName;
        this.direction = direction;
        this.personName = "";
        this.isHeader = false;
        this.membersCount = 0;
    }

    public MeetingItem(String text, int status, String placeName, String personName, int direction) {
        this.text = text;
        this.status = status;
        this.placeName = placeName;
        this.personName = personName;
        this.direction = direction;
        this.isHeader = false;
        this.membersCount = 0;
    }

    public String personPhoto;
    public String placeName;
    public String meetingTime;
    public int membersCount;
}
