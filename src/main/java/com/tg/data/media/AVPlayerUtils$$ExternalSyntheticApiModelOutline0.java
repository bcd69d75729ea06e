/*
 * Declares an empty final class in this package, with no fields or methods.
 */
package com.tg.data.media;

public final /* synthetic */ class AVPlayerUtils$$ExternalSyntheticApiModelOutline0 {
}
