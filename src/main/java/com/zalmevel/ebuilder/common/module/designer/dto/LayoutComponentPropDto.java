/*
 * Carries one component property, a compId with a propKey and propValue, plus page and app
 * context: name, label ids, page id, terminal type, config map and event list. Equality and
 * hashing use only the three property fields, joined into one string with no separator, so the
 * context fields never affect whether two instances are equal. Setting any of compId, propKey or
 * propValue while the object sits in a HashSet or is a HashMap key changes its hash, and lookups
 * then miss it.
 */
package com.zalmevel.ebuilder.common.module.designer.dto;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The default constructor is kept alongside the other two so frameworks can build empty instances.
 */
public class LayoutComponentPropDto implements Serializable {
    /**
     * Part of the equality key; it may be null, and it is then joined as the text "null".
     */
    private String compId;

    /**
     * Second part of the equality key.
     */
    private String propKey;

    /**
     * Third part of the equality key.
     */
    private String propValue;

    /**
     * 名称
     */
    @ApiModelProperty("名称")
    private String name;

    /**
     * 应用多语言
     */
    @ApiModelProperty("应用多语言")
    private Long appLabelId;

    /**
     * 页面多语言
     */
    @ApiModelProperty("页面多语言")
    private Long pageLabelId;


    /**
     * 页面id
     */
    @ApiModelProperty("页面id")
    private Long pageId;

    /**
     * 应用导航类型
     */
    @ApiModelProperty("应用导航类型")
    private TerminalType terminalType;

    /**
     * 配置
     */
    @ApiModelProperty(name = "config", dataType = "String", value = "配置")
    private Map<String, Object> config;

    /**
     * 事件动作配置配置
     */
    @ApiModelProperty(name = "events", value = "事件动作配置配置")
    private List<Map<String, Object>> events;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getAppLabelId() {
        return appLabelId;
    }

    public void setAppLabelId(Long appLabelId) {
        this.appLabelId = appLabelId;
    }

    public Long getPageLabelId() {
        return pageLabelId;
    }

    public void setPageLabelId(Long pageLabelId) {
        this.pageLabelId = pageLabelId;
    }

    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    public TerminalType getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(TerminalType terminalType) {
        this.terminalType = terminalType;
    }

    public Map<String, Object> getConfig() {
        return config;
    }

    public void setConfig(Map<String, Object> config) {
        this.config = config;
    }

    public List<Map<String, Object>> getEvents() {
        return events;
    }

    public void setEvents(List<Map<String, Object>> events) {
        this.events = events;
    }

    /**
     * Leaves compId null, so this instance equals a three-argument one only when the joined
     * strings match.
     */
    public LayoutComponentPropDto(String propKey, String propValue) {
        this(null, propKey, propValue);
    }

    /**
     * Sets only the three key fields; the context fields stay null until their setters are called.
     */
    public LayoutComponentPropDto(String compId, String propKey, String propValue) {
        this.compId = compId;
        this.propKey = propKey;
        this.propValue = propValue;
    }

    public LayoutComponentPropDto() {
    }

    public String getPropKey() {
        return propKey;
    }

    public void setPropKey(String propKey) {
        this.propKey = propKey;
    }

    public String getPropValue() {
        return propValue;
    }

    public void setPropValue(String propValue) {
        this.propValue = propValue;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    /**
     * Hashes the same joined string that equals compares, which keeps hashCode consistent with
     * equals.
     */
    @Override
    public int hashCode() {
        StringBuilder s = new StringBuilder();
        // StringBuilder.append turns null into "null". Example: compId null, propKey "k",
        // propValue "v" gives "nullkv".
        s.append(this.getCompId()).append(this.getPropKey()).append(this.getPropValue());
        // Objects.hash with one element returns 31 plus that string's hashCode.
        return Objects.hash(s.toString());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares exact classes, so an instance of a subclass never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LayoutComponentPropDto dto = (LayoutComponentPropDto) o;
        // The parts are joined with no separator. Example: compId "a", propKey "bc", propValue "x"
        // and compId "ab", propKey "c", propValue "x" both give "abcx" and are equal.
        StringBuilder s1 = new StringBuilder();
        s1.append(this.getCompId()).append(this.getPropKey()).append(this.getPropValue());
        StringBuilder s2 = new StringBuilder();
        s2.append(dto.getCompId()).append(dto.getPropKey()).append(dto.getPropValue());
        // Compares only the joined strings; name, ids, terminalType, config and events are
        // ignored.
        return Objects.equals(s1.toString(), s2.toString());
    }


}
