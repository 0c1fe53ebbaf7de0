/*
 * Matches EbCommonKanbanParamTo field for field, except that the configuration is typed as
 * KanbanConfigMul rather than KanbanConfig. The two classes share no supertype, so code that
 * handles both must deal with each one separately, and a new field added to one is not added to
 * the other.
 */
package com.zalmevel.ebuilder.form.view.kanban.dto;

import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanConfigMul;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

@ApiModel
public class EbCommonKanbanParamToMul {

    @ApiModelProperty("页面ID")
    private Long pageId;

    @ApiModelProperty("组件ID")
    private String compId;

    @ApiModelProperty("相对端组件ID")
    private String refCompId;

    @ApiModelProperty("逻辑组件ID")
    private String logicCompId;

    /**
     * The single point of difference from the other parameter class, KanbanConfigMul replacing
     * KanbanConfig.
     */
    @ApiModelProperty("看板配置")
    private KanbanConfigMul config;

    /**
     * The caller's map is kept as given, and its keys are not fixed by this class.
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

    public KanbanConfigMul getConfig() {
        return config;
    }

    public void setConfig(KanbanConfigMul config) {
        this.config = config;
    }

    public Map<String, Object> getExtParam() {
        return extParam;
    }

    public void setExtParam(Map<String, Object> extParam) {
        this.extParam = extParam;
    }
}
