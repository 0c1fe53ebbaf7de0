/*
 * Defines the two rule modes, direct rule and direct corpus, each carrying a string id, a label id
 * and fallback text. MyBatis-Plus stores the id through @EnumValue. Jackson writes each constant
 * as an object holding id and content, leaving out the label id, and reads one back through
 * getItem.
 */
package com.zalmevel.ebuilder.form.entity.escene.enums;

import com.baomidou.mybatisplus.annotation.EnumValue;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zalmevel.common.i18n.label.SystemEnv;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum EsceneRuleModeEnum {

    DirectRule("directRule", 136257L, "直达规则"),
    DirectCorpus("directCorpus", 136258L, "直达语料");

    @EnumValue
    private String id;

    private Long labelId;
    private String content;


    @JsonIgnore
    public Long getLabelId() {
        return labelId;
    }

    public void setLabelId(Long labelId) {
        this.labelId = labelId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        // The text is not returned raw: the label id and the stored text both go to SystemEnv,
        // which picks what to display.
        return SystemEnv.getHtmlLabelName(labelId,content);
    }

    public void setContent(String content) {
        this.content = content;
    }

    EsceneRuleModeEnum(String id, Long labelId, String content) {
        this.id = id;
        this.labelId = labelId;
        this.content = content;
    }


    /**
     * Json deserialized
     */
    @JsonCreator
    public static EsceneRuleModeEnum getItem(String id) {
        // This is a linear scan over both constants. An unknown id yields null rather than an
        // exception, and so does a null id, because equals(null) is false.
        for (EsceneRuleModeEnum item : EsceneRuleModeEnum.values()) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

}
