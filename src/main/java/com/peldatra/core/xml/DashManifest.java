/*
 * Wraps one required MPD child element and four required attributes for Simple XML; a document
 * missing any of them fails to parse into this type.
 */
package com.peldatra.core.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class DashManifest {

    @Element
    private MPD MPD;

    @Attribute
    private String profiles;

    @Attribute
    private String mediaPresentationDuration;

    @Attribute
    private String type;

    @Attribute
    private String minBufferTime;

    public DashManifest() {
    }

    public MPD getMPD() {
        return MPD;
    }

    public void setMPD(MPD MPD) {
        this.MPD = MPD;
    }

    @Override
    public String toString() {
        return "ClassPojo [MPD = " + MPD + "]";
    }
}
