package com.zalmevel.ebuilder.coms.api.rest;

import com.zalmevel.ebuilder.coms.api.bo.RowButtonBO;
import com.zalmevel.ebuilder.coms.api.dto.ButtonDto;

import java.util.List;
import java.util.Map;

/**
 * 定义通用列表按钮
 *
 */
public interface ButtonAdviceRest {
    /**
     * Key under which list rows carry their front-end unique identifier; implementations and
     * callers must use this exact string so row data can be matched back to buttons.
     */
    String FRONT_DATA_UNIQUE_KEY = "NLIST_DATA_UNIQUE_KEY";

    /**
     * 获取按钮配置
     *
     * @param pageId 页面id
     * @param compId 组件id
     * @param stringObjectMap 扩展参数
     * @return 按钮列表
     */
    List<ButtonDto> getButtonList(Long pageId, String compId, Map<String, Object> stringObjectMap);

    /**
     * 获取按钮数据
     *
     * @param rowButtonBO 按钮入参
     * @return 按钮列表
     */
    List<ButtonDto> getButtonListForRow(RowButtonBO rowButtonBO);
}
