/*
 * Declares a single handle call that receives a list entity and an EbCommonListBaseInfoRequest;
 * List here is the project entity type, not java.util.List.
 */
package com.zalmevel.ebuilder.form.view.list.service;

import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListBaseInfoRequest;

public interface EbCommonDataSetTopStrategy {
    void handle(List list, EbCommonListBaseInfoRequest request);
}
