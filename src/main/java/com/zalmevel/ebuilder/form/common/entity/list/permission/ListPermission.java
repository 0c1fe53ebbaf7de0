/*
 * Holds one permission rule of a list, linking the list to an organisation target with its display
 * relation, sub-level inclusion, level limits, and role and job levels. It also carries the
 * matrix, tenant and authorization-template data. Jackson omits null fields and ignores unknown
 * JSON properties. Two setters replace null with a default: opened becomes 1 and thirdPartyFlag
 * becomes 0. The two constructors fill only a subset of fields and never apply those defaults.
 */
package com.zalmevel.ebuilder.form.common.entity.list.permission;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.common.utils.OrgType;

/**
 * NON_NULL drops null Integer and String fields from the JSON. The int fields relation and
 * containExtra cannot be null, so they are always written, and they appear as strings through
 * ToStringSerializer.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListPermission extends BaseEntity {

	    //列表id
        @JsonSerialize(using = ToStringSerializer.class)
		private Long listId;
		private OrgType orgType;
		//组织id
        @JsonSerialize(using = ToStringSerializer.class)
		private Long orgId;
		//被设置对象是否显示:0表示不显示，1表示显示
		@JsonSerialize(using = ToStringSerializer.class)
		private int relation;
		//包含下级 0:不包含, 1: 包含
		@JsonSerialize(using = ToStringSerializer.class)
		private int containExtra;
		//部门最大范围显示层级    0 表示不限制 1 当前层级
		private Integer maxShowlevel;
		//分部最大范围显示层级 0 表示不限制 1 当前层级
		private Integer minShowlevel;
		//岗位层级
        @JsonSerialize(using = ToStringSerializer.class)
		private Integer jobLevel;
		//岗位层级文本
		private String jobLevelText;
		//组织虚拟类型 1 当前层级 2下级 3 明细 4 下属明细   0+n 自定义选中层级
		private String orgVirtualType;
		//组织虚拟类型展示文案
		private String orgVirtualTypeSpan;
		//角色层级
        @JsonSerialize(using = ToStringSerializer.class)
		private Integer roleLevel;
        //由快捷按钮设置产生的权限，不是手动增加，默认为显示
		private Integer opened;
        /**
		 * 多租户权限类型,0:信创;1:非信创
		 */
		private Integer multiTenantPermissionFlag;
		/**
		 * 原第三方标识,默认不处理,新增为职位岗位矩阵新增属性传递
		 * 	值为0:其他;1:职位岗位矩阵
		 */
		private Integer thirdPartyFlag;

		//矩阵权限值关联关系
		private String matrixValueRelation;
		//矩阵条件数据
		private String matrixConditionData;

		/**
		 * ToStringSerializer writes the id as a JSON string. This keeps values above 2^53 exact
		 * for JavaScript clients.
		 */
		@JsonSerialize(using = ToStringSerializer.class)
		private Long authorizationTempId;

		/**
		 * The no-argument constructor is what Jackson uses before calling setters. relation and
		 * containExtra start at 0, while opened and thirdPartyFlag start as null.
		 */
		public ListPermission(){};

		/**
		 * Only five fields are set here. opened and thirdPartyFlag stay null because their
		 * defaulting setters are bypassed.
		 */
		public ListPermission(Long objId, OrgType orgType, Long orgId, int relation, int containExtra) {
			this.listId = objId;
			this.orgType = orgType;
			this.orgId = orgId;
			this.relation = relation;
			this.containExtra = containExtra;
		}

		public Long getListId() {
			return listId;
		}

		public void setListId(Long listId) {
			this.listId = listId;
		}

		public OrgType getOrgType() {
			return orgType;
		}

		public void setOrgType(OrgType orgType) {
			this.orgType = orgType;
		}

		public Long getOrgId() {
			return orgId;
		}

		public void setOrgId(Long orgId) {
			this.orgId = orgId;
		}

		/**
		 * This returns a primitive, so an unset relation reads as 0, not null.
		 */
		public int getRelation() {
			return relation;
		}

		public void setRelation(int relation) {
			this.relation = relation;
		}

		public int getContainExtra() {
			return containExtra;
		}

		public void setContainExtra(int containExtra) {
			this.containExtra = containExtra;
		}

		public Integer getMaxShowlevel() {
			return maxShowlevel;
		}

		public void setMaxShowlevel(Integer maxShowlevel) {
			this.maxShowlevel = maxShowlevel;
		}

		public Integer getMinShowlevel() {
			return minShowlevel;
		}

		public void setMinShowlevel(Integer minShowlevel) {
			this.minShowlevel = minShowlevel;
		}

		public Integer getJobLevel() {
			return jobLevel;
		}

		public void setJobLevel(Integer jobLevel) {
			this.jobLevel = jobLevel;
		}

		public String getJobLevelText() {
			return jobLevelText;
		}

		public void setJobLevelText(String jobLevelText) {
			this.jobLevelText = jobLevelText;
		}

		public String getOrgVirtualType() {
			return orgVirtualType;
		}

		public void setOrgVirtualType(String orgVirtualType) {
			this.orgVirtualType = orgVirtualType;
		}

		public String getOrgVirtualTypeSpan() {
			return orgVirtualTypeSpan;
		}

		public void setOrgVirtualTypeSpan(String orgVirtualTypeSpan) {
			this.orgVirtualTypeSpan = orgVirtualTypeSpan;
		}

		public Integer getRoleLevel() {
			return roleLevel;
		}

		public void setRoleLevel(Integer roleLevel) {
			this.roleLevel = roleLevel;
		}

		public Integer getOpened() {
			return opened;
		}
		//如果传空设置为默认值1用于区分快捷按钮设置的权限
		public void setOpened(Integer opened) {
			// The default applies only when the setter runs. A JSON null or an explicit null call
			// gives 1, but an absent JSON property leaves the field null.
			if (null == opened){
				this.opened = 1;
			}else{
				this.opened = opened;
			}
		}

		public Integer getMultiTenantPermissionFlag() {
			return multiTenantPermissionFlag;
		}

		public void setMultiTenantPermissionFlag(Integer multiTenantPermissionFlag) {
			this.multiTenantPermissionFlag = multiTenantPermissionFlag;
		}

		public Integer getThirdPartyFlag() {
			return thirdPartyFlag;
		}

		public void setThirdPartyFlag(Integer thirdPartyFlag) {
			// A null flag is stored as 0, so after this setter runs, getThirdPartyFlag returns
			// null only if the setter was never called.
			if (thirdPartyFlag == null) {
				this.thirdPartyFlag = 0;
			} else {
				this.thirdPartyFlag = thirdPartyFlag;
			}
		}

        public String getMatrixValueRelation() {
            return matrixValueRelation;
        }

        public void setMatrixValueRelation(String matrixValueRelation) {
            this.matrixValueRelation = matrixValueRelation;
        }

        public String getMatrixConditionData() {
            return matrixConditionData;
        }

        public void setMatrixConditionData(String matrixConditionData) {
            this.matrixConditionData = matrixConditionData;
        }

		/**
		 * Serialized as a string by the field's ToStringSerializer.
		 */
		public Long getAuthorizationTempId() {
			return authorizationTempId;
		}

		public void setAuthorizationTempId(Long authorizationTempId) {
			this.authorizationTempId = authorizationTempId;
		}
}
