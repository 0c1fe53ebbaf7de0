/*
 * Request parameters that locate a kanban component on a page and carry its configuration. They
 * hold the page id, three component identifiers (compId, refCompId and logicCompId), a
 * KanbanConfig, and a free-form map of extra business values. Component ids are Strings, while the
 * page id is a Long.
 */
package com.zalmevel.ebuilder.form.view.kanban.dto;

import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanConfig;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

@ApiModel
public class EbCommonKanbanParamTo {

    @ApiModelProperty("页面ID")
    private Long pageId;

    @ApiModelProperty("组件ID")
    private String compId;

    @ApiModelProperty("相对端组件ID")
    private String refCompId;

    @ApiModelProperty("逻辑组件ID")
    private String logicCompId;

    /**
     * This is the only field whose type differs from EbCommonKanbanParamToMul, which holds a
     * KanbanConfigMul here instead.
     */
    @ApiModelProperty("看板配置")
    private KanbanConfig config;

    /**
     * setExtParam stores the map passed in, not a copy. This class fixes no keys or value types.
     */
    @ApiModelProperty("业务额外参数")
    private Map<String, Object> extParam;

    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public String getRefCompId() {
        return refCompId;
    }

    public void setRefCompId(String refCompId) {
        this.refCompId = refCompId;
    }

    public String getLogicCompId() {
        return logicCompId;
    }

    public void setLogicCompId(String logicCompId) {
        this.logicCompId = logicCompId;
    }

    public KanbanConfig getConfig() {
        return config;
    }

    public void setConfig(KanbanConfig config) {
        this.config = config;
    }

    public Map<String, Object> getExtParam() {
        return extParam;
    }

    public void setExtParam(Map<String, Object> extParam) {
        this.extParam = extParam;
    }
}
