/*
 * Models the MPD element as parsed by Simple XML: a single required Period child, whose
 * AdaptationSets carry the streams, plus four required string attributes describing the
 * presentation. Parsing fails if any of those five items is absent, and durations and buffer times
 * are left as unparsed text.
 */
package com.peldatra.core.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class MPD {
    @Element
    private Period Period;

    /**
     * Carries no annotation, so Simple does not fill it from the document; it changes only through
     * setXmlns.
     */
    private String xmlns;

    @Attribute
    private String profiles;

    @Attribute
    private String mediaPresentationDuration;

    @Attribute
    private String type;

    @Attribute
    private String minBufferTime;


    public Period getPeriod() {
        return Period;
    }

    public void setPeriod(Period period) {
        Period = period;
    }

    public String getXmlns() {
        return xmlns;
    }

    public void setXmlns(String xmlns) {
        this.xmlns = xmlns;
    }

    public String getProfiles() {
        return profiles;
    }

    public void setProfiles(String profiles) {
        this.profiles = profiles;
    }

    public String getMediaPresentationDuration() {
        return mediaPresentationDuration;
    }

    public void setMediaPresentationDuration(String mediaPresentationDuration) {
        this.mediaPresentationDuration = mediaPresentationDuration;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMinBufferTime() {
        return minBufferTime;
    }

    public void setMinBufferTime(String minBufferTime) {
        this.minBufferTime = minBufferTime;
    }

    /**
     * Prints xmlns even though it is never read from XML, so it shows null unless code has set it.
     */
    @Override
    public String toString() {
        return "ClassPojo [Period = " + Period + ", xmlns = " + xmlns + ", profiles = " + profiles + ", mediaPresentationDuration = " + mediaPresentationDuration + ", type = " + type + ", minBufferTime = " + minBufferTime + "]";
    }
}
