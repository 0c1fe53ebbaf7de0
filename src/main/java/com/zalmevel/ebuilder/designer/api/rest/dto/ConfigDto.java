/*
 * Describes one configuration change for a single component: which component, what Operation to
 * apply, the config content as a string-keyed map, the terminal it targets and a second,
 * referenced component id. It is a plain mutable bean with a no-argument constructor and one
 * getter and setter per field, and lists of it travel inside ConfigAdviceDto.rawConfigs.
 */
package com.zalmevel.ebuilder.designer.api.rest.dto;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.designer.api.rest.enums.Operation;

import java.io.Serializable;
import java.util.Map;

public class ConfigDto implements Serializable {

    /**
     * UID
     */
    private static final long serialVersionUID = -8056011489604899239L;

    /**
     * 组件id
     */
    private String compId;
    /**
     * 操作
     */
    private Operation operation;
    /**
     * 配置内容
     */
    private Map<String, Object> config;
    /**
     * 配置所属终端
     */
    private TerminalType terminalType;

    /**
     * Held apart from compId; no accessor links the two, so each is set and read on its own and
     * either may be null.
     */
    private String refCompId;

    public String getCompId() {
        return compId;
    }

    public Operation getOperation() {
        return operation;
    }

    public Map<String, Object> getConfig() {
        return config;
    }

    public TerminalType getTerminalType() {
        return terminalType;
    }

    public String getRefCompId() {
        return refCompId;
    }

    public void setCompId(final String compId) {
        this.compId = compId;
    }

    public void setOperation(final Operation operation) {
        this.operation = operation;
    }

    /**
     * The map is stored as given, not copied, so later edits by the caller change this object's
     * config too.
     */
    public void setConfig(final Map<String, Object> config) {
        this.config = config;
    }

    public void setTerminalType(final TerminalType terminalType) {
        this.terminalType = terminalType;
    }

    public void setRefCompId(final String refCompId) {
        this.refCompId = refCompId;
    }

    public ConfigDto() {
    }
}
