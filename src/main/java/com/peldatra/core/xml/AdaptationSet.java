/*
 * Maps one AdaptationSet element of an XML media manifest onto fields through Simple XML
 * annotations, so a Simple Persister fills it by reflection rather than through the setters.
 * Nested ContentProtection and Representation children are gathered into lists, and one
 * SegmentTemplate child is held as an object, placing AdaptationSet between Period above and those
 * types below in the parsed tree. Every value, numbers included, is kept as the raw string from
 * the document, and no conversion happens here.
 */
package com.peldatra.core.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "AdaptationSet")
public class AdaptationSet {

    @Attribute(required = false)
    private String id;

    @Attribute(required = false)
    private String codecs;

    @Attribute(required = false)
    private String segmentAlignment;

    /**
     * Inline means each ContentProtection element sits directly under AdaptationSet with no
     * wrapping list element; when none appear the field stays null, so callers of
     * getContentProtection must check for null.
     */
    @ElementList(inline = true, required = false)
    private ArrayList<ContentProtection> ContentProtection;

    @Element(required = false)
    private SegmentTemplate SegmentTemplate;

    @Attribute(required = false)
    private String profiles;

    /**
     * Declared without required=false, so Simple rejects an AdaptationSet that lacks this
     * attribute; together with contentType below, a missing value makes the enclosing parse fail.
     */
    @Attribute
    private String bitstreamSwitching;

    @Attribute
    private String contentType;

    @Attribute(required = false)
    private String group;

    /**
     * Same inline rule as ContentProtection: Representation children are collected directly, and
     * the list stays null when there are none.
     */
    @ElementList(inline = true, required = false)
    private List<Representation> Representation;

    @Attribute(required = false)
    private String lang;

    @Attribute(required = false)
    private String mimeType;

    /**
     * These attributes and elements share names with ones on SegmentTemplate and
     * ContentProtection, but here they bind only when written directly on the AdaptationSet
     * element itself.
     */
    @Attribute(required = false)
    private String media;
    @Attribute(required = false)
    private String initialization;
    @Attribute(required = false)
    private String timescale;
    @Attribute(required = false)
    private String height;
    @Attribute(required = false)
    private String maxHeight;
    @Attribute(required = false)
    private String maxWidth;
    @Attribute(required = false)
    private String width;
    @Attribute(required = false)
    private String bandwidth;
    @Attribute(required = false)
    private String schemeIdUri;
    @Attribute(required = false)
    private String default_KID;
    @Attribute(required = false)
    private String value;
    @Element(required = false)
    private String pro;
    @Element(required = false)
    private String pssh;
    @Element(required = false)
    private String laurl;
    @ElementList(required = false)
    private SegmentTimeline SegmentTimeline;
    @Attribute(required = false)
    private String startWithSAP;
    @Element(required = false)
    private String Label;

    public ArrayList<ContentProtection> getContentProtection() {
        return ContentProtection;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCodecs() {
        return codecs;
    }

    public void setCodecs(String codecs) {
        this.codecs = codecs;
    }

    public String getSegmentAlignment() {
        return segmentAlignment;
    }

    public void setSegmentAlignment(String segmentAlignment) {
        this.segmentAlignment = segmentAlignment;
    }

    public SegmentTemplate getSegmentTemplate() {
        return SegmentTemplate;
    }

    public void setSegmentTemplate(SegmentTemplate segmentTemplate) {
        this.SegmentTemplate = segmentTemplate;
    }

    public String getProfiles() {
        return profiles;
    }

    public void setProfiles(String profiles) {
        this.profiles = profiles;
    }

    public String getBitstreamSwitching() {
        return bitstreamSwitching;
    }

    public void setBitstreamSwitching(String bitstreamSwitching) {
        this.bitstreamSwitching = bitstreamSwitching;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Includes the nested lists and template, whose own toString output is concatenated in; the
     * attributes from media onward are not printed.
     */
    @Override
    public String toString() {
        return "ClassPojo [id = " + id + ", codecs = " + codecs + ", segmentAlignment = " + segmentAlignment + ", ContentProtection = " + ContentProtection + ", SegmentTemplate = " + SegmentTemplate + ", profiles = " + profiles + ", bitstreamSwitching = " + bitstreamSwitching + ", contentType = " + contentType + ", group = " + group + ", Representation = " + Representation + ", lang = " + lang + ", mimeType = " + mimeType + "]";
    }
}
