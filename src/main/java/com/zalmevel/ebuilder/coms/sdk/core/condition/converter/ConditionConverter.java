package com.zalmevel.ebuilder.coms.sdk.core.condition.converter;

import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterOutputDto;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterParamsDto;

/**
 * 筛选条件转换扩展点
 **/
public interface ConditionConverter {

    /**
     * 排序
     * @return
     */
    int getOrder();

    /**
     * 筛选条件转换
     * @param filterParamsDto
     * @param filterOutputDto
     */
    void doConvert(FilterParamsDto filterParamsDto, FilterOutputDto filterOutputDto);
}
