/*
 * Carries the result of a data-permission analysis: a SQL where-condition string plus lists of
 * permission share beans and module-target beans, with Lombok @Data generating the accessors.
 */
package com.zalmevel.ebuilder.form.custom.vo;

import com.zalmevel.common.mybatis.permission.model.PermissionModuleTargetBean;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class AnalyzeDataRightVO implements Serializable {

	/**
	 * 需要删除的data_id条件
	 */
	private String deleteSqlWhere;
	
	private List<PermissionShareBean> permissionShareBeanList;
	
	private List<PermissionModuleTargetBean> permissionModuleTargetBeanList;
	
}
