/*
 * Wraps a list of EbuilderMarkSet for batch saving; the setter keeps the caller's list itself, not
 * a copy.
 */
package com.zalmevel.ebuilder.form.mark.request;

import com.zalmevel.ebuilder.form.mark.entity.EbuilderMarkSet;

import java.util.List;

public class EbuilderMarkSetRequest {

    List<EbuilderMarkSet> EbuilderMarkSetList;

    public List<EbuilderMarkSet> getEbuilderMarkSetList() {
        return EbuilderMarkSetList;
    }

    public void setEbuilderMarkSetList(List<EbuilderMarkSet> ebuilderMarkSetList) {
        EbuilderMarkSetList = ebuilderMarkSetList;
    }
}
