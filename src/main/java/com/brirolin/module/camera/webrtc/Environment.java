/*
 * A single static MediaConstraints instance, so constraints added anywhere are seen by every
 * holder of it.
 */
package com.brirolin.module.camera.webrtc;

import org.webrtc.MediaConstraints;

/**
 * createOffer / createAnswer 共用的约束
 */
public class Environment {

    public static final MediaConstraints mediaConstraints = new MediaConstraints();
}
