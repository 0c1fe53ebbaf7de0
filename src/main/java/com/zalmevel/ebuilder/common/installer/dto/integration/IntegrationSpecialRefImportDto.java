/*
 * Chainable Lombok bean with two lists of RefDetailDto: one with the related entries offered for
 * selection in the front end, and one with every integration resource to process.
 */
package com.zalmevel.ebuilder.common.installer.dto.integration;

import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.List;

@Data
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
public class IntegrationSpecialRefImportDto implements Serializable {


   private static final long serialVersionUID = 5443180762628040643L;


   @ApiModelProperty("前端展示的可选择的互通关联专项")
   private List<RefDetailDto> refDetailList;

   /**
    * Setters return this, so a caller can write new
    * IntegrationSpecialRefImportDto().setRefDetailList(a).setAllRefDetailList(b).
    */
   @ApiModelProperty("所有需要处理的互通资源")
   private List<RefDetailDto> allRefDetailList;

}
