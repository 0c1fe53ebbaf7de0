/*
 * Extension contract, handled as an Advice, that returns the button definitions for a component on
 * a page, given its page id, component id and an extra map, or for a single row described by a
 * RowButtonBO.
 */
package com.zalmevel.ebuilder.coms.sdk.core.advice.button;

import com.zalmevel.ebuilder.coms.api.bo.RowButtonBO;
import com.zalmevel.ebuilder.coms.api.dto.ButtonDto;
import com.zalmevel.ebuilder.coms.sdk.core.advice.Advice;

import java.util.List;
import java.util.Map;

public interface ButtonAdvice extends Advice {

    String FRONT_DATA_UNIQUE_KEY = "NLIST_DATA_UNIQUE_KEY";

    List<ButtonDto> getButtonList(Long pageId, String compId, Map<String, Object> ext);

    List<ButtonDto> getButtonListForRow(RowButtonBO rowButtonBO);

}
