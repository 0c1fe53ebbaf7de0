/*
 * Serializable Lombok data holder that ties a conflicting source record in a module to a chosen
 * import type and a target record id, with no logic of its own.
 */
package com.zalmevel.ebuilder.common.installer.dto.Conflict;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@NoArgsConstructor
public class ConflictImportType implements Serializable{

   private static final long serialVersionUID = 5743925549195879063L;

   @ApiModelProperty("冲突模块")
   private String conflictModule;


   @ApiModelProperty("冲突源数据Id")
   private Long conflictId;


   @ApiModelProperty("迁入类型")
   private String importType;



   /**
    * Boxed Long, so an unset target stays null rather than zero.
    */
   @ApiModelProperty("冲突目标数据Id")
   private Long targetId;

}
