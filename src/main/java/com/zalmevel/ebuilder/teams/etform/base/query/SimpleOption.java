/*
 * Describes one selectable option: its owning field, record, object and parent record, plus an
 * option type, a style and two free-form text slots, all added to what SimpleItem carries. It is
 * shaped for JSON output. Null properties are left out, the three Long ids are written as strings,
 * and the nested style object keeps a capitalized key. It is also Java-serializable, which lets it
 * travel inside StatGroupResult, where lists of these options are grouped by field.
 */
package com.zalmevel.ebuilder.teams.etform.base.query;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;

/**
 * "options":[{"name":"广东分公司","value":"广东分公司"},{"name":"总公司","value":"总公司"}]
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SimpleOption extends SimpleItem implements Serializable {

    /**
     * Fixed stream version; changing it makes options serialized under the old value unreadable.
     */
    private static final long serialVersionUID = -7994315691037487764L;
    /** 选项属于的字段，辅助 **/
    private String fieldId;
    /** 选项所属记录的id **/
    private Long dataId;
    /**
     * 选项所属的对象
     */
    private Long objId;
    /**
     * 选项所属记录上级id
     */
    private Long parentId;
    /** 选项种类：单选框、复选框等 **/
    private String optionType;
    /** 选项样式配置 **/
    private OptionStyleConfig styleConfig;
    /**
     * 附加资源信息
     */
    private String archive;
    /**
     * 其他信息塞该字段
     */
    private String extra;

    /**
     * Style settings of one option. The annotation keeps the JSON key as OptionBackground with a
     * capital O, instead of the lower-case name that Jackson would derive from the getter.
     */
    public static class OptionStyleConfig implements Serializable {
        @JsonProperty(value = "OptionBackground")
        private String OptionBackground;

        public OptionStyleConfig() {

        }

        public OptionStyleConfig(String optionBackground) {
            OptionBackground = optionBackground;
        }

        public String getOptionBackground() {
            return OptionBackground;
        }

        public void setOptionBackground(String optionBackground) {
            OptionBackground = optionBackground;
        }
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    /**
     * Written as a JSON string, e.g. 1234567890123456789 becomes "1234567890123456789", so clients
     * that read numbers as doubles keep every digit. objId and parentId below are written the same
     * way.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    @JsonSerialize(using = ToStringSerializer.class)
    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    @JsonSerialize(using = ToStringSerializer.class)
    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getOptionType() {
        return optionType;
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }

    public OptionStyleConfig getStyleConfig() {
        return styleConfig;
    }

    public void setStyleConfig(OptionStyleConfig styleConfig) {
        this.styleConfig = styleConfig;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}
