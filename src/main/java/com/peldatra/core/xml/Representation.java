/*
 * Empty Simple XML mapping; the no-argument constructor lets the parser create one object per
 * Representation element.
 */
package com.peldatra.core.xml;

import org.simpleframework.xml.Root;

/**
 * A Representation child of AdaptationSet. Nothing in it is read, so it maps no attributes; the
 * non-strict manifest reader skips them.
 */
@Root(name = "Representation")
public class Representation {

    public Representation() {
    }
}
