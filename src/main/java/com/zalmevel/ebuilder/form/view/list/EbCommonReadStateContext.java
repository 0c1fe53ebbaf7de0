/*
 * Strategy context for a list's read/unread state: it fixes one EbCommonReadStateStrategy at
 * construction and forwards each handleReadState call to it unchanged.
 */
package com.zalmevel.ebuilder.form.view.list;

import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListBaseInfoRequest;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonReadStateStrategy;

/**
 * @ClassName ReadStateContext 已读未读策略类（上下文）
 */
public class EbCommonReadStateContext {
    private final EbCommonReadStateStrategy ebCommonreadStateStrategy;

    public EbCommonReadStateContext(EbCommonReadStateStrategy readStateStrategy) {
        ebCommonreadStateStrategy = readStateStrategy;
    }

    /**
     * Delegates to handle, so the chosen strategy alone decides how the list is marked; a null
     * strategy fails here.
     */
    public void handleReadState(List list, EbCommonListBaseInfoRequest listBaseInfoRequest) {
        ebCommonreadStateStrategy.handle(list, listBaseInfoRequest);
    }
}
