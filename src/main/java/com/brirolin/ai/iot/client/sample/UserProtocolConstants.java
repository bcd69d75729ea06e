/*
 * Integer codes telling the privacy policy (0) from the user protocol (1).
 */
package com.brirolin.ai.iot.client.sample;

public class UserProtocolConstants {
    public static final int PRIVACY = 0;

    public static final int USER_PROTOCOL = 1;
}
