/*
 * Serializable parameter bean for a silent import, holding a task id, file id, target name, target
 * list, a default-selection flag and the installing employee id. Lombok generates the accessors,
 * equals/hashCode, toString, a builder and both constructors.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;

/**
 * Only the no-args constructor keeps noTargetDefaultSelectOne at false; the builder leaves it null
 * unless it is set.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class SilentImportParam implements Serializable {

	private static final long serialVersionUID = -4749762842561285324L;
	
	/**
	 * 前置校验返回的任务id
	 */
	private String taskId;
	
	/**
	 * 文件id
	 */
    private Long fileId;
    
    /**
     * 搜索对应的导入目标名称(修改和新建)
     */
    private String targetName;
    
    /**
     * 导入的应用信息的id list(appId、corpId、chartId)
     */
    private List<TargetInfoDto> targetInfoList;
    
    /**
     * 没有目标情况下，是否默认选中一个导入，默认false
     */
    private Boolean noTargetDefaultSelectOne = false;
    

    /**
     * 静默安装人
     */
    private Long employeeId;

   
}
