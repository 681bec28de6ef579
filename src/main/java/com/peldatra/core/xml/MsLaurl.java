/*
 * Simple XML mapping for the license element of a manifest. The parser fills licenseUrl by
 * reflection, so the class has no setter.
 */
package com.peldatra.core.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The ms:laurl child of ContentProtection; licenseUrl is null when the attribute is absent.
 */
@Root(name = "laurl")
public class MsLaurl {
    @Attribute(required = false)
    private String licenseUrl;

    /**
     * The parser needs a no-argument constructor to create the object.
     */
    public MsLaurl() {
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }
}
