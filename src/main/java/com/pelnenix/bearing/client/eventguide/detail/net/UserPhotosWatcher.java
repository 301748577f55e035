package com.pelnenix.bearing.client.eventguide.detail.net;

import com.pelnenix.bearing.client.model.Asset;

import java.util.List;

/**
 * Told when the photos users shared for an entity have been fetched.
 */
public interface UserPhotosWatcher {
    /**
     * Never null from the fetcher, but may be empty.
     */
    void photosFinishedDownloading(List<Asset> assets);

    /**
     * The hub error's message or the JSON parse message.
     */
    void photosFinishedDownloadingWithError(String error);
}
