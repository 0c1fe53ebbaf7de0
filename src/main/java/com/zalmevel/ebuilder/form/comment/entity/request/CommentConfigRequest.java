/*
 * Carries a form's comment settings from a client: scope lists as untyped fastjson arrays, display
 * options as strings, switches as Integers, and remind rules as a map of string keys to lists.
 * Lombok's @Data generates accessors, equals, hashCode and toString. All fields are boxed, so any
 * field a request omits stays null.
 */
package com.zalmevel.ebuilder.form.comment.entity.request;

import com.alibaba.fastjson.JSONArray;
import com.zalmevel.ebuilder.form.comment.entity.dto.CommentRemindRuleDTO;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Data
public class CommentConfigRequest implements Serializable {
    private Long commentConfigId;
    private Long objId;
    private JSONArray uploadDirectory;
    private Integer relateMatterType;
    private Integer atType;
    private JSONArray relateMatterScopes;
    private JSONArray atScopes;
    private JSONArray commentReminds;

    @ApiModelProperty(value = "记住用户上一次操作")
    private Integer remember;

    @ApiModelProperty(value = "显示位置")
    private String displayLocation;

    @ApiModelProperty(value = "页面宽度")
    private String width;

    @ApiModelProperty(value = "默认展开/收缩")
    private String displayType;

    @ApiModelProperty(value = "收缩条件")
    private String displayCondition;

    private Integer enableComment;

    /**
     * Each key holds its own list of remind rule entries; this class places no limit on which keys
     * appear.
     */
    private Map<String,List<CommentRemindRuleDTO>> remindRule;
}
