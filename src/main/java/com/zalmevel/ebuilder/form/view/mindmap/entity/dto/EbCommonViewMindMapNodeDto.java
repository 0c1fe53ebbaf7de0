/*
 * A mind map node: string id and pid, name, data set, the dataFilter, dataSort, showFields and
 * supField strings, and actions as a fastjson array.
 */
package com.zalmevel.ebuilder.form.view.mindmap.entity.dto;

import lombok.Data;
import com.alibaba.fastjson.JSONArray;
import com.zalmevel.ebuilder.form.view.base.entity.dto.EbCommonViewDataSetDto;

@Data
public class EbCommonViewMindMapNodeDto {
    private String id;

    private String name;

    private String pid;

    private String showFields;

    private EbCommonViewDataSetDto dataset;

    private String dataFilter;

    private String dataSort;

    private String supField;

    private JSONArray actions;
}
