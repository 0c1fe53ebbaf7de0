/*
 * Strategy context for putting list data on top: it keeps the EbCommonDataSetTopStrategy given at
 * construction and passes each handle call, with the list and request, straight to it.
 */
package com.zalmevel.ebuilder.form.view.list;

import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListBaseInfoRequest;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonDataSetTopStrategy;

/**
 * @ClassName DataSetTopContext
 */
public class EbCommonDataSetTopContext {

    /**
     * Not final, unlike the read-state context, but it is assigned only in the constructor.
     */
    private EbCommonDataSetTopStrategy ebCommondataSetTopStrategy;

    public EbCommonDataSetTopContext(EbCommonDataSetTopStrategy dataSetTopStrategy) {
        ebCommondataSetTopStrategy = dataSetTopStrategy;
    }

    /**
     * A null strategy given at construction surfaces here as a NullPointerException on the first
     * call.
     */
    public void handle(List list, EbCommonListBaseInfoRequest listBaseInfoRequest) {
        ebCommondataSetTopStrategy.handle(list, listBaseInfoRequest);
    }
}
