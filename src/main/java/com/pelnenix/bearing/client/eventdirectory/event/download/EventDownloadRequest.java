package com.pelnenix.bearing.client.eventdirectory.event.download;

import org.json.JSONObject;

/** What EventDownloadService is asked to do (Message what 3): fetch and unpack one event. */
public class EventDownloadRequest {
    final int taskType;
    final boolean userInitiated;
    final String eventOid;
    final String directoryInfoUrl;
    final JSONObject eventJSON;

    private EventDownloadRequest(Builder builder) {
        taskType = builder.taskType;
        userInitiated = builder.userInitiated;
        eventOid = builder.eventOid;
        directoryInfoUrl = builder.directoryInfoUrl;
        eventJSON = builder.eventJSON;
    }

    public static class Builder {
        private int taskType;
        private boolean userInitiated;
        private String eventOid;
        private String directoryInfoUrl;
        private JSONObject eventJSON;

        public Builder taskType(int taskType) {
            this.taskType = taskType;
            return this;
        }

        public Builder isUserInitiated(boolean userInitiated) {
            this.userInitiated = userInitiated;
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
            this.eventJSON = eventJSON;
            return this;
        }

        public EventDownloadRequest build() {
            return new EventDownloadRequest(this);
        }
    }
}
