package com.pelnenix.util.analytics;

import java.util.LinkedHashMap;

/** The parameters of one tracked action: text, TrackedParameterValue or a list of texts per key. */
public class TrackedParameterMap extends LinkedHashMap<TrackedParameterType, Object> {
}
