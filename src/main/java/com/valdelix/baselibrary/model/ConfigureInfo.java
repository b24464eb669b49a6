package com.valdelix.baselibrary.model;

/**
 * How the app reaches the drone. The drone is the Wi-Fi gateway; these are its ports and the
 * phone's.
 */
public class ConfigureInfo {

    /**
     * Whether the controls travel to the drone over the network (stick frames by UDP).
     */
    public static boolean NETWORK_TRANSPORT_CONTROL = false;

    /** The drone's UDP port that takes the stick frames. */
    public static final int UDP_PORT = 50000;
    /** The phone's UDP port that the drone sends its status frames to. */
    public static final int UDP_LOCAL_PORT = 50001;
    /** The drone's TCP port that sends the status frames. */
    public static final int TCP_PORT = 50002;
    /** The drone's TCP port that streams the video. */
    public static final int VIDEO_PORT = 50003;
}
