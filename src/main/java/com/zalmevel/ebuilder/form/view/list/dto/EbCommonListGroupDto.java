/*
 * Gathers, in one mutable object, the inputs and intermediate state for working out list grouping.
 * These cover the grouping configuration, the data source (object id, table names, virtual form
 * flags), the SQL where text with its parameters, the requesting user and display flags. Three of
 * the constructors fill different subsets of the fields and leave the rest at Java defaults, false
 * for booleans and null for references, so callers must set any others through setters before use.
 * No method does any work beyond storing and returning values.
 */
package com.zalmevel.ebuilder.form.view.list.dto;

import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListGroupEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListGroupSetEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Java serialization of an instance succeeds only if every non-null field value is itself
 * serializable, including the list, user, object and virtual form entities.
 */
public class EbCommonListGroupDto implements Serializable {
	/**
	 * Boolean fields named with an is-prefix expose bean accessors without it, such as
	 * isGroupCustom() and setGroupCustom(), so bean-based tools see the property as groupCustom.
	 */
	private boolean isGroupCustom;
	private List<ListGroupSetEntity> listGroupSets;
	private ListGroupEntity group;
	private Long objId;
	private String tenantKey;
	private String sqlWhere;
	private boolean isVirtualForm;
	private String backFields;
	private Virtualform virtualform;
	private String tableName;
	private Obj obj;
	private Map<String, Object> params;
	private SimpleEmployee user;
	private List<Map<String, Object>> paramsMap;
	private boolean isMobile;
	private String preFix;
	private boolean canCount;
	/**
	 * Fully qualified because the name List would otherwise clash with the imported
	 * java.util.List.
	 */
	private com.zalmevel.ebuilder.form.common.entity.list.List list;
	private boolean showCountNumLimit;
	private List<Object> allParams;
	private String groupFieldName;
	private boolean isPhysical;
	private boolean isSubFormMain;
	private String detailTableName;
	private boolean isTwice;
	/**
	 * Boxed Long that stays null until setCount is called, since no constructor assigns it.
	 */
	private Long count;

	/**
	 * Leaves every field at its default, so all state comes through setters.
	 */
	public EbCommonListGroupDto() {}

	/**
	 * Sets only params, user, list and obj; the other fields start at their defaults.
	 */
	public EbCommonListGroupDto(com.zalmevel.ebuilder.form.common.entity.list.List list, SimpleEmployee user, Map<String, Object> params, Obj obj) {
		this.params = params;
		this.user = user;
		this.list = list;
		this.obj = obj;
	}

	/**
	 * Assigns twenty-two fields in parameter order, and isSubFormMain, detailTableName, isTwice
	 * and count stay at their defaults. The arguments are positional, so swapping two Strings such
	 * as sqlWhere and backFields still compiles but stores each in the other's field.
	 */
	public EbCommonListGroupDto(boolean isGroupCustom, List<ListGroupSetEntity> listGroupSets,
								ListGroupEntity group, Long objId, String tenantKey, String sqlWhere, boolean isVirtualForm, String backFields,
								Virtualform virtualform, String tableName, Obj obj, Map<String, Object> params, SimpleEmployee user,
								List<Map<String, Object>> paramsMap, boolean isMobile, String preFix, boolean canCount,
								com.zalmevel.ebuilder.form.common.entity.list.List list, boolean showCountNumLimit, List<Object> allParams,
								String groupFieldName, boolean isPhysical) {
		this.isGroupCustom = isGroupCustom;
		this.listGroupSets = listGroupSets;
		this.group = group;
		this.objId = objId;
		this.tenantKey = tenantKey;
		this.sqlWhere = sqlWhere;
		this.isVirtualForm = isVirtualForm;
		this.backFields = backFields;
		this.virtualform = virtualform;
		this.tableName = tableName;
		this.obj = obj;
		this.params = params;
		this.user = user;
		this.paramsMap = paramsMap;
		this.isMobile = isMobile;
		this.preFix = preFix;
		this.canCount = canCount;
		this.list = list;
		this.showCountNumLimit = showCountNumLimit;
		this.allParams = allParams;
		this.groupFieldName = groupFieldName;
		this.isPhysical = isPhysical;
	}

	/**
	 * Assigns eighteen fields and takes mainTablePrefix into preFix. tenantKey, isVirtualForm,
	 * virtualform, obj, canCount, showCountNumLimit, isTwice and count are not set here, so their
	 * booleans stay false and their references null.
	 */
	public EbCommonListGroupDto(boolean isGroupCustom, List<ListGroupSetEntity> listGroupSets, ListGroupEntity group, Long objId,
								String sqlWhere, String backFields, String tableName, Map<String, Object> params, SimpleEmployee user,
								List<Map<String, Object>> paramsMap, boolean isMobile, String mainTablePrefix,
								com.zalmevel.ebuilder.form.common.entity.list.List list, List<Object> allParams, String groupFieldName,
								boolean isPhysical, boolean isSubFormMain, String detailTableName) {
		this.isGroupCustom = isGroupCustom;
		this.listGroupSets = listGroupSets;
		this.group = group;
		this.objId = objId;
		this.sqlWhere = sqlWhere;
		this.backFields = backFields;
		this.tableName = tableName;
		this.params = params;
		this.user = user;
		this.paramsMap = paramsMap;
		this.isMobile = isMobile;
		this.preFix = mainTablePrefix;
		this.list = list;
		this.allParams = allParams;
		this.groupFieldName = groupFieldName;
		this.isPhysical = isPhysical;
		this.isSubFormMain = isSubFormMain;
		this.detailTableName = detailTableName;
	}

	public boolean isGroupCustom() {
		return isGroupCustom;
	}

	public void setGroupCustom(boolean groupCustom) {
		isGroupCustom = groupCustom;
	}

	/**
	 * Returns the stored list itself, so later changes by the caller show up here.
	 */
	public List<ListGroupSetEntity> getListGroupSets() {
		return listGroupSets;
	}

	public void setListGroupSets(List<ListGroupSetEntity> listGroupSets) {
		this.listGroupSets = listGroupSets;
	}

	public ListGroupEntity getGroup() {
		return group;
	}

	public void setGroup(ListGroupEntity group) {
		this.group = group;
	}

	public Long getObjId() {
		return objId;
	}

	public void setObjId(Long objId) {
		this.objId = objId;
	}

	public String getTenantKey() {
		return tenantKey;
	}

	public void setTenantKey(String tenantKey) {
		this.tenantKey = tenantKey;
	}

	public String getSqlWhere() {
		return sqlWhere;
	}

	public void setSqlWhere(String sqlWhere) {
		this.sqlWhere = sqlWhere;
	}

	public boolean isVirtualForm() {
		return isVirtualForm;
	}

	public void setVirtualForm(boolean virtualForm) {
		isVirtualForm = virtualForm;
	}

	public String getBackFields() {
		return backFields;
	}

	public void setBackFields(String backFields) {
		this.backFields = backFields;
	}

	public Virtualform getVirtualform() {
		return virtualform;
	}

	public void setVirtualform(Virtualform virtualform) {
		this.virtualform = virtualform;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Obj getObj() {
		return obj;
	}

	public void setObj(Obj obj) {
		this.obj = obj;
	}

	/**
	 * The map reference is shared, not copied, in both the getter and the setter.
	 */
	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public SimpleEmployee getUser() {
		return user;
	}

	public void setUser(SimpleEmployee user) {
		this.user = user;
	}

	public List<Map<String, Object>> getParamsMap() {
		return paramsMap;
	}

	public void setParamsMap(List<Map<String, Object>> paramsMap) {
		this.paramsMap = paramsMap;
	}

	public boolean isMobile() {
		return isMobile;
	}

	public void setMobile(boolean mobile) {
		isMobile = mobile;
	}

	public String getPreFix() {
		return preFix;
	}

	public void setPreFix(String preFix) {
		this.preFix = preFix;
	}

	public boolean isCanCount() {
		return canCount;
	}

	public void setCanCount(boolean canCount) {
		this.canCount = canCount;
	}

	public com.zalmevel.ebuilder.form.common.entity.list.List getList() {
		return list;
	}

	public void setList(com.zalmevel.ebuilder.form.common.entity.list.List list) {
		this.list = list;
	}

	public boolean isShowCountNumLimit() {
		return showCountNumLimit;
	}

	public void setShowCountNumLimit(boolean showCountNumLimit) {
		this.showCountNumLimit = showCountNumLimit;
	}

	public List<Object> getAllParams() {
		return allParams;
	}

	public void setAllParams(List<Object> allParams) {
		this.allParams = allParams;
	}

	public String getGroupFieldName() {
		return groupFieldName;
	}

	public void setGroupFieldName(String groupFieldName) {
		this.groupFieldName = groupFieldName;
	}

	public boolean isPhysical() {
		return isPhysical;
	}

	public void setPhysical(boolean physical) {
		isPhysical = physical;
	}

	public boolean isSubFormMain() {
		return isSubFormMain;
	}

	public void setSubFormMain(boolean subFormMain) {
		isSubFormMain = subFormMain;
	}

	public String getDetailTableName() {
		return detailTableName;
	}

	public void setDetailTableName(String detailTableName) {
		this.detailTableName = detailTableName;
	}

	/**
	 * isTwice is reachable only through this getter and setter pair, since no constructor assigns
	 * it.
	 */
	public boolean isTwice() {
		return isTwice;
	}

	public void setTwice(boolean twice) {
		isTwice = twice;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}
}
