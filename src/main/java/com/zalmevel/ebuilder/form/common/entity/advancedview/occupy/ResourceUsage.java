package com.zalmevel.ebuilder.form.common.entity.advancedview.occupy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * 描述：-占用信息实体
 *-
 */

@Data
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResourceUsage extends BaseEntity {

    /** 占用内容名称*  - */
    private String name ;

    /** 应用id*  - */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId ;

    /** 页面应用信息id*  - */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long pageId ;

    /** 是否将关联使用和占用打标
     * 使用场景：比如做数据导入时，要不导入的数据还能完整的迁移过去，但其中基础设置-高级-关联使用和占用需要打标后导入时忽略，不然就导入不过去了
     * 0: 不打标
     * 1：打标*  - */
    private Integer thirdPartyFlag ;

    /**关联使用和占用对应的名称字段语言id*/
    @JsonSerialize(using = ToStringSerializer.class)
    private Long nameLabelId ;
}
