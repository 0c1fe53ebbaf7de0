/*
 * Settings of a mind map root: name, id, pid and fastjson actions.
 */
package com.zalmevel.ebuilder.form.view.mindmap.entity.dto;

import lombok.Data;
import com.alibaba.fastjson.JSONArray;

@Data
public class EbCommonViewMindMapRootDto {
    /**
     * Boxed, so Lombok names its getter getIsShowRoot.
     */
    private Boolean isShowRoot;

    private Integer defaultExpendDepth;

    private String name;

    private String id;

    private String pid;

    private JSONArray actions;
}
