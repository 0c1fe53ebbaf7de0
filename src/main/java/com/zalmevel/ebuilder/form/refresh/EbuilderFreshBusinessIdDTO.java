package com.zalmevel.ebuilder.form.refresh;

import lombok.Data;

import java.util.List;

/**
 * 更新表单业务id 入参
 */
@Data
public class EbuilderFreshBusinessIdDTO {

    /**
     * 对象ID，需要更新表单ID的对象唯一标识
     */
    private List<Long> objIds;

    /**
     * 列表ID，需要更新表单ID的列表唯一标识
     */
    private List<Long> listIds;

    /**
     * 页面ID，需要更新表单ID的页面唯一标识
     */
    private List<Long> pageIds;

    /**
     * 图表ID，需要更新表单ID的图表唯一标识
     */
    private List<Long> reportIds;

    /**
     * 链接ID，需要更新表单ID的链接唯一标识
     */
    private List<Long> linkIds;

    /**
     * 是否需要判断从配置项获取需要更新的表单范围
     * true需要
     * false 不需要，就用本类的objIds listIds pageIds 更新
     * 默认为true
     */
    private boolean needUpdateConfig = true;

}
