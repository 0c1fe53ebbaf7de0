/*
 * Implements ButtonAdviceRest with both button lookups, by page and component id or by row
 * request, returning null rather than a list, so any caller must handle a null result.
 */
package com.zalmevel.ebuilder.coms.api.rest.impl;

import com.zalmevel.ebuilder.coms.api.bo.RowButtonBO;
import com.zalmevel.ebuilder.coms.api.dto.ButtonDto;
import com.zalmevel.ebuilder.coms.api.rest.ButtonAdviceRest;

import java.util.List;
import java.util.Map;

/**
 * 获取有权限的按钮
 *
 */
public class DefaultButtonAdviceRest implements ButtonAdviceRest {
    @Override
    public List<ButtonDto> getButtonList(Long pageId, String compId, Map<String, Object> extendParams) {
        return null;
    }

    @Override
    public List<ButtonDto> getButtonListForRow(RowButtonBO request) {
        return null;
    }
}
