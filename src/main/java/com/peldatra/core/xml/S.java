/*
 * Reads an S element's optional d and r attributes as strings; toString prints fixed text and
 * shows neither value.
 */
package com.peldatra.core.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "S")
public class S {
    @Attribute(required = false)
    private String d;
    @Attribute(required = false)
    private String r;

    public S() {
    }


    @Override
    public String toString() {
        return "ClassPojo [d = ]";
    }
}
