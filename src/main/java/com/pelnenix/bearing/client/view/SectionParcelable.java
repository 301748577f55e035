/*
 * Holds a sectioned list's section headers, a tracker that maps each list position either to a
 * section index (header rows) or to a data position, and an int state. All of it is written to a
 * Parcel so it survives a saved-state round trip. The tracker stores one int per position and
 * marks header positions in a bit set. The parcel constructor rebuilds it by replaying addHeader
 * and addData in order, so the order of fields written and read must stay in step.
 */
package com.pelnenix.bearing.client.view;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Objects;

/**
 * The sections of a sectioned list and, per list position, either the index of a section (a header
 * row) or the position of a row in the data; kept across state saves.
 */
public class SectionParcelable implements Parcelable {

    public final List<SectionHeader> sections = new ArrayList<SectionHeader>();
    public final Tracker tracker = new Tracker();
    private int state;

    public static class SectionHeader {
        public final String title;
        /**
         * Not readable from outside; it only takes part in equality and is written to the parcel.
         */
        private final String key;

        public SectionHeader(String title, String key) {
            this.title = title;
            this.key = key;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SectionHeader && Objects.equals(title, ((SectionHeader) o).title)
                    && Objects.equals(key, ((SectionHeader) o).key);
        }

        @Override
        public int hashCode() {
            return Objects.hash(title, key);
        }
    }

    public static class Tracker {
        private final ArrayList<Integer> values = new ArrayList<Integer>();
        private final BitSet headers = new BitSet();

        public void addHeader(int sectionIndex) {
            // The bit is set at the index the value is about to take, so header flags and values
            // stay aligned by position.
            headers.set(values.size());
            values.add(sectionIndex);
        }

        public void addData(int dataPosition) {
            values.add(dataPosition);
        }

        /**
         * The section index at a header position, else the data position.
         */
        public int get(int position) {
            return values.get(position);
        }

        public boolean isHeader(int position) {
            return headers.get(position);
        }

        /**
         * The list position of a data position, searching from a position; -1 when none.
         */
        public int indexOf(int dataPosition, int from) {
            for (int i = from; i < values.size(); i++) {
                // Header positions are skipped, so a section index equal to the data position is
                // never taken as a match. For example, with values [0, 0, 1] and position 0 a
                // header, indexOf(0, 0) returns 1.
                if (!headers.get(i) && values.get(i) == dataPosition) {
                    return i;
                }
            }
            return -1;
        }

        public int size() {
            return values.size();
        }

        public boolean isEmpty() {
            return values.isEmpty();
        }
    }

    public SectionParcelable() {
    }

    protected SectionParcelable(Parcel in) {
        state = in.readInt();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            sections.add(new SectionHeader(in.readString(), in.readString()));
        }
        int[] values = in.createIntArray();
        // The bit set is rebuilt from the longs written by toLongArray; positions past the last
        // set bit read as false.
        BitSet headers = BitSet.valueOf(in.createLongArray());
        for (int i = 0; i < values.length; i++) {
            if (headers.get(i)) {
                tracker.addHeader(values[i]);
            } else {
                tracker.addData(values[i]);
            }
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
        dest.writeInt(sections.size());
        for (SectionHeader header : sections) {
            dest.writeString(header.title);
            dest.writeString(header.key);
        }
        // Values are copied out as a plain int array, and the header flags travel separately as
        // the bit set's longs.
        int[] values = new int[tracker.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = tracker.get(i);
        }
        dest.writeIntArray(values);
        dest.writeLongArray(tracker.headers.toLongArray());
    }

    public static final Parcelable.Creator<SectionParcelable> CREATOR = new Parcelable.Creator<SectionParcelable>() {
        @Override
        public SectionParcelable createFromParcel(Parcel in) {
            return new SectionParcelable(in);
        }

        @Override
        public SectionParcelable[] newArray(int size) {
            return new SectionParcelable[size];
        }
    };
}
