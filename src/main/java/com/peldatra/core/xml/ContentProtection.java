/*
 * Holds one ContentProtection element read by Simple XML: optional attributes including
 * default_KID, plus optional pro, pssh and laurl children, with laurl parsed as its own object.
 */
package com.peldatra.core.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ContentProtection")
public class ContentProtection {
    @Attribute(required = false)
    private String schemeIdUri;
    @Attribute(required = false)
    private String value;
    @Element(required = false)
    private String pro;
    @Element(required = false)
    private String pssh;
    /**
     * Typed as MsLaurl rather than String, so a laurl child is parsed as a nested element; an
     * absent child leaves it null.
     */
    @Element(required = false)
    private MsLaurl laurl;
    @Attribute(required = false)
    private String default_KID;

    public String getSchemeIdUri() {
        return schemeIdUri;
    }

    public void setSchemeIdUri(String schemeIdUri) {
        this.schemeIdUri = schemeIdUri;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public MsLaurl getLaurl() {
        return laurl;
    }

    @Override
    public String toString() {
        return "ClassPojo [schemeIdUri = " + schemeIdUri + ", value = " + value + "]";
    }
}
