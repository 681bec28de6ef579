/*
 * Binds a SegmentTemplate element: the initialization, media and timescale attributes as raw
 * strings and an optional nested SegmentTimeline, each left null when the document omits it.
 * AdaptationSet holds one of these through getSegmentTemplate, and callers reach the timeline
 * through getSegmentTimeline.
 */
package com.peldatra.core.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class SegmentTemplate {
    @Attribute(required = false)
    private String initialization;
    @Attribute(required = false)
    private String media;
    @Attribute(required = false)
    private String timescale;
    @Element(required = false)
    private SegmentTimeline SegmentTimeline;

    public String getInitialization() {
        return initialization;
    }

    public void setInitialization(String initialization) {
        this.initialization = initialization;
    }

    public String getTimescale() {
        return timescale;
    }

    public void setTimescale(String timescale) {
        this.timescale = timescale;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public SegmentTimeline getSegmentTimeline() {
        return SegmentTimeline;
    }

    public void setSegmentTimeline(SegmentTimeline segmentTimeline) {
        SegmentTimeline = segmentTimeline;
    }

    @Override
    public String toString() {
        return "ClassPojo [initialization = " + initialization + ", timescale = " + timescale + ", media = " + media + ", SegmentTimeline = " + SegmentTimeline + "]";
    }
}
