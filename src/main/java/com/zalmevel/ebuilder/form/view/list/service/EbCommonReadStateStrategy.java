/*
 * Declares a single strategy step that takes a list entity together with an
 * EbCommonListBaseInfoRequest.
 */
package com.zalmevel.ebuilder.form.view.list.service;

import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListBaseInfoRequest;

public interface EbCommonReadStateStrategy {
    void handle(List list, EbCommonListBaseInfoRequest request);
}
