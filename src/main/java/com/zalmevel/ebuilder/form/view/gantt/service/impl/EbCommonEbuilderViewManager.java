/*
 * Spring component that picks the view service for a view type; only "ganttView" is mapped, and it
 * maps to the gantt service bean.
 */
package com.zalmevel.ebuilder.form.view.gantt.service.impl;

import com.zalmevel.ebuilder.form.view.gantt.service.EbCommonIViewService;

import org.apache.commons.lang.NotImplementedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class EbCommonEbuilderViewManager {

    @Autowired
    @Qualifier("ebuilderform_EbCommonGanttViewService")
    private EbCommonIViewService   ebCommonganttViewService;

    /**
     * Any other type, null included, throws NotImplementedException instead of returning null.
     */
    public EbCommonIViewService getViewService(String viewType) {
        if("ganttView".equals(viewType)) {
            return ebCommonganttViewService;
        } else {
            throw new NotImplementedException("未实现的视图类型");
        }
    }

}
