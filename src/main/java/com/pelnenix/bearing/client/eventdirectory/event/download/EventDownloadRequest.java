package com.pelnenix.bearing.client.eventdirectory.event.download;

import org.json.JSONObject;

/** What EventDownloadService is asked to do (Message what 3): fetch and unpack one event. */
public class EventDownloadRequest {
    /**
     * Package-private: read by EventDownloadService in this package.
     */
    final String eventOid;
    final String directoryInfoUrl;

    private EventDownloadRequest(Builder builder) {
        eventOid = builder.eventOid;
        directoryInfoUrl = builder.directoryInfoUrl;
    }

    public static class Builder {
        private String eventOid;
        private String directoryInfoUrl;

        public Builder taskType(int taskType) {
            return this;
        }

        public Builder isUserInitiated(boolean userInitiated) {
            return this;
        }

        public Builder eventOid(String eventOid) {
            this.eventOid = eventOid;
            return this;
        }

        /** The event's directory info URL (its short_code included); none: built from the oid. */
        public Builder directoryInfoUrl(String directoryInfoUrl) {
            this.directoryInfoUrl = directoryInfoUrl;
            return this;
        }

        public Builder eventJSON(JSONObject eventJSON) {
            return this;
        }

        /**
         * build checks nothing. The service keys cancellation and broadcasts by eventOid, so the
         * caller must set it.
         */
        public EventDownloadRequest build() {
            return new EventDownloadRequest(this);
        }
    }
}
