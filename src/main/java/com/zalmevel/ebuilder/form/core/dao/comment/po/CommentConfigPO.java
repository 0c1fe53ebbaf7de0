/*
 * Maps the comment settings of a form object to ebdf_comment_config. These cover at-mention and
 * related-matter scopes with their type codes, reminders, the display condition, location and
 * type, the upload directory and the width.
 */
package com.zalmevel.ebuilder.form.core.dao.comment.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_comment_config")
public class CommentConfigPO extends EBBaseEntity {

    private String atScopes;
    private Integer atType;
    private String commentReminds;
    private String displayCondition;
    private String displayLocation;
    private String displayType;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    private String relateMatterScopes;
    private Integer relateMatterType;
    /**
     * remember is an Integer flag here, unlike the Boolean remember in ImportSettingOptionPO.
     */
    private Integer remember;
    private String uploadDirectory;
    private String width;
}
