/*
 * Carries the comment permission settings for one data record as a result object, with Lombok
 * generating accessors, equality, toString and constructors; the Long ids are written to JSON as
 * strings by Jackson's ToStringSerializer.
 */
package com.zalmevel.ebuilder.form.comment.entity;

import com.alibaba.fastjson.JSONArray;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-arguments constructor sets dataReadRight from its argument, so the default of true holds
 * only for the no-argument and three-flag constructors.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class CommentRightResult {

    /**
     * 评论消息开关
     */
    private Boolean enableComment;

    /**
     * 查看功能是否显示
     */
    private Boolean enableCreateComment;

    /**
     * 数据可读权限查询
     */
    private Boolean dataReadRight = true;

    /**
     * 能否暂存
     */
    private Boolean temporaryStorage;

    /**
     * 需要关联的事项
     */
    private JSONArray relateMatterScopes;

    /**
     * 待指定的云盘存放家目录
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long uploadDirectory;

    /**
     * 允许@的类型
     */
    private Integer atType;

    /**
     * 是否关联发布者父子流转模式
     */
    private Integer relateMatterType;

    /**
     * 数据id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    /**
     * 辅助数据id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long ebFormDataId;


    /**
     * Sets only the three flags, leaving dataReadRight true and every other field null.
     */
    public CommentRightResult(Boolean enableComment, Boolean enableCreateComment, Boolean temporaryStorage) {
        this.enableComment = enableComment;
        this.enableCreateComment = enableCreateComment;
        this.temporaryStorage = temporaryStorage;
    }
}
