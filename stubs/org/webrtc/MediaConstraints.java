// Stand-in for the customised org.webrtc build the code expects (no media engine):
// MediaConstraints, used as a type only.
package org.webrtc;

public class MediaConstraints {
}
