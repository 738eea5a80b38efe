package com.dortario.control;

/**
 * Event paging state that the app sets before ControlAPI.getEvent.
 */
public class Constants {

    /**
     * getEvent sends only the low byte of each, and zeros unless both are non-zero.
     */
    public static int CONTROL_EVENT_PACKET_ID = 0;

    public static int CONTROL_EVENT_PACKET_NUMBER = 0;
}
