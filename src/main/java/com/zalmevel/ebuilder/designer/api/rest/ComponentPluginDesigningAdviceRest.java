package com.zalmevel.ebuilder.designer.api.rest;

import com.zalmevel.ebuilder.designer.api.rest.dto.ConfigAdviceDto;
import com.zalmevel.ebuilder.designer.api.rest.dto.ConfigDto;

import java.util.List;

/**
 * @description 组件设计器扩展点接口
 */
public interface ComponentPluginDesigningAdviceRest {

    /**
     * 在保存前，支持处理各组件属性
     * @param params 参数
     * @return 解析结果
     */
    List<ConfigDto> onSave(ConfigAdviceDto params);

    /**
     * 在查询前，支持处理各组件属性
     * @param params 参数
     * @return 解析结果
     */
    List<ConfigDto> onQuery(ConfigAdviceDto params);
}
