package com.brirolin.core.media.source.impl.cloud.gif;

import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource;

/**
 * Describes the GIF to make from a cloud-storage event; build() makes it and tells the callback.
 */
public interface GifBuilder {
    GifBuilder deviceId(String deviceId);

    GifBuilder callback(GifCallback callback);

    GifBuilder frameDelay(int delay);

    GifBuilder gifDelay(int delay);

    GifBuilder maxWidth(int width);

    GifBuilder maxHeight(int height);

    GifBuilder dataSource(CloudStorageMediaSource.DataSource dataSource);

    void build();

    String getGifPath();
}
