/*
 * Chainable, serializable Lombok bean that describes one integration resource reference: its app,
 * its source and related forms, a license code and a replace-selection flag; the all-args
 * constructor takes fields in declaration order, so reordering fields changes its signature.
 */
package com.zalmevel.ebuilder.common.installer.dto.integration;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;

@Data
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
public class RefDetailDto implements Serializable {
   private static final long serialVersionUID = 3999147878107547123L;


   /**
    * ToStringSerializer makes Jackson write this Long as a JSON string, so 1234567890123456789
    * becomes "1234567890123456789" and JavaScript clients keep every digit past 2^53; appId,
    * specialRefId and integrationId do the same.
    */
   @ApiModelProperty("id")
   @JsonSerialize(using = ToStringSerializer.class)
   private Long id;

   @ApiModelProperty("应用Id")
   @JsonSerialize(using = ToStringSerializer.class)
   private Long appId;

   @ApiModelProperty("应用名称")
   private String appName;

   @ApiModelProperty("互通应用关联主键Id")
   @JsonSerialize(using = ToStringSerializer.class)
   private Long specialRefId;


   @ApiModelProperty("互通资源主键id")
   @JsonSerialize(using = ToStringSerializer.class)
   private Long integrationId;

   @ApiModelProperty("互通资源名称")
   private String integrationName;

   @ApiModelProperty("关联专项标识")
   private String licenseCode;

   @ApiModelProperty("来源表单id")
   private String sourceFormId;

   @ApiModelProperty("来源表单名称")
   private String sourceFormName;

   @ApiModelProperty("关联表单id")
   private String targetFormId;

   @ApiModelProperty("关联表单名称")
   private String targetFormName;

   /**
    * Boxed Integer, so null means the value was never set.
    */
   @ApiModelProperty("选中替换")
   private Integer replaceCheck;

}
