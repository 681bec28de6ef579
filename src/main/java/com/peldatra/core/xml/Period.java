/*
 * Holds the AdaptationSet children of a Period as an inline list, so each AdaptationSet appears
 * directly under Period; the list is declared required, unlike the optional lists elsewhere.
 */
package com.peldatra.core.xml;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Period")
public class Period {

    @ElementList(inline = true)
    private ArrayList<AdaptationSet> AdaptationSet;

    public Period() {
    }

    public ArrayList<AdaptationSet> getAdaptationSet() {
        return AdaptationSet;
    }

    @Override
    public String toString() {
        return "ClassPojo [AdaptationSet = " + AdaptationSet + "]";
    }
}
