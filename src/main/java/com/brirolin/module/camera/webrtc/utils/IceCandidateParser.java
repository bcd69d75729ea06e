package com.brirolin.module.camera.webrtc.utils;

/**
 * Reads the candidate type (host / srflx / prflx / relay) and the connection address out of an
 * ICE candidate line: "candidate:&lt;foundation&gt; &lt;component&gt; &lt;protocol&gt; &lt;priority&gt; &lt;address&gt; &lt;port&gt; typ &lt;type&gt; ...".
 */
public class IceCandidateParser {
    private String candidateType = "";
    private String connectionAddress = "";

    public void parser(String candidate) {
        String[] items = candidate == null ? new String[0] : candidate.trim().split("\\s+");
        for (int i = 2; i < items.length - 1; i++) {
            if ("typ".equals(items[i])) {
                connectionAddress = items[i - 2];
                // IceCandidate.toString() appends ":serverUrl:adapterType" right after the sdp
                candidateType = items[i + 1].split(":")[0];
                return;
            }
        }
    }

    public String getCandidateType() {
        return candidateType;
    }

    public String getConnectionAddress() {
        return connectionAddress;
    }
}
