/*
 * Six daily time windows, each held as start and end strings in HH:mm:ss form. Each slot starts
 * one minute after the previous one ends, and the last runs to 23:59:59.
 */
package com.belsavio.enums;

public enum TimeSlot {
    First_SLOT("05:00:00","09:00:00"),
    SECOND_SLOT("09:01:00","12:00:00"),
    THIRD_SLOT("12:01:00","15:00:00"),
    FOUR_SLOT("15:01:00","18:00:00"),
    FIVE_SLOT("18:01:00","21:00:00"),
    SIX_SLOT("21:01:00" ,"23:59:59");

    private String startTime;
    private String endTime;

    TimeSlot(String start, String end) {
        this.startTime = start;
        this.endTime = end;
    }public String getEndTime() {
        return endTime;
    }
    public String getStartTime() {
        return startTime;
    }

}
