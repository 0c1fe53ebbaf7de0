/*
 * Groups a list view's column data: PC and mobile field lists, group fields, selected objects,
 * multi-level header info and summary types.
 */
package com.zalmevel.ebuilder.form.view.list.entity;

import com.alibaba.fastjson.JSONArray;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class GetListFieldVO {
    /**
     * 表头多级表头字段数据
     */
    private JSONArray mergeColumnInfoList;

    /**
     * 是否有多级表头
     */
    private Integer hasMerge;
    /**
     * 合计统计方式
     */
    private List<String> checkedTypes;

    /**
     * 选中的对象
     */
    private List<Map<String, Object>> objNames;

    /**
     * 分组字段
     */
    private List<Map<String, String>> groupFields;

    /**
     * 列表字段
     */
    private List<ListField> pc;

    /**
     * 移动端
     */
    private List<ListField> mobile;
    /**
     * 表单应用存储数据
     */
    private Map<String, String> vformInfo;
    /**
     * 是否系统字段
     */
    private boolean isSystem = false;
}
