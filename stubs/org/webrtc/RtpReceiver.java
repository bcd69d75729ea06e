// Stand-in for the customised org.webrtc build the code expects (no media engine, no network):
// RtpReceiver, used as a type only.
package org.webrtc;

public class RtpReceiver {
}
