/*
 * Collects S children directly under SegmentTimeline into an inline list, left null when none
 * occur; toString prints none of them.
 */
package com.peldatra.core.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "SegmentTimeline")
public class SegmentTimeline {
    @ElementList(inline = true, required = false, name = "S")
    private List<S> s;

    public SegmentTimeline() {
    }


    @Override
    public String toString() {
        return "ClassPojo";
    }
}
