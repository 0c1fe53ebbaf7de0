/*
 * Carries one filter set entry between callers and the persistence layer, and toPO turns it into
 * an EbCommonListFilterSetPO. The conversion copies the inherited audit fields and the filter
 * fields one by one, so a field added here reaches the PO only if toPO copies it too. isChecked
 * and componentKey are held on the module but are not copied.
 */
package com.zalmevel.ebuilder.form.view.list.dto;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.view.list.dao.list.po.EbCommonListFilterSetPO;

public class EbCommonListFilterSetModule extends EBBaseEntity {

	/**过滤条件id**/
	@JsonSerialize(using=ToStringSerializer.class)
	private Long filterId;
	/**名称**/
	private String name;
	/**值最小0**/
	private Double minNum;
	/**值最大1**/
	private Double maxNum;
    /** 排序 **/
    private Integer showOrder;
    
    /**值日期横间**/
    private String dateScope;
    /**选择component的key**/
    private String optKey;
    
    /** 是否选中：1，0 **/
    private String isChecked;
    /**
     * Fixed serial version for Java serialization; changing it makes earlier serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 1L;
    
	public String getIsChecked() {
		return isChecked;
	}
	public void setIsChecked(String isChecked) {
		this.isChecked = isChecked;
	}
	public Long getFilterId() {
		return filterId;
	}
	public void setFilterId(Long filterId) {
		this.filterId = filterId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Double getMinNum() {
		return minNum;
	}
	public void setMinNum(Double minNum) {
		this.minNum = minNum;
	}
	public Double getMaxNum() {
		return maxNum;
	}
	public void setMaxNum(Double maxNum) {
		this.maxNum = maxNum;
	}
	public Integer getShowOrder() {
		return showOrder;
	}
	public void setShowOrder(Integer showOrder) {
		this.showOrder = showOrder;
	}
	public String getDateScope() {
		return dateScope;
	}
	public void setDateScope(String dateScope) {
		this.dateScope = dateScope;
	}
	public String getOptKey() {
		return optKey;
	}
	public void setOptKey(String optKey) {
		this.optKey = optKey;
	}
	public String getComponentKey() {
		return componentKey;
	}
	public void setComponentKey(String componentKey) {
		this.componentKey = componentKey;
	}
	private String componentKey;
	
	/**
	 * Builds a fresh PO from the given module. A null module throws NullPointerException at the
	 * first getter call, and null field values are passed through as they are.
	 */
	public static EbCommonListFilterSetPO toPO(EbCommonListFilterSetModule module) {
		EbCommonListFilterSetPO po = new EbCommonListFilterSetPO();
		po.setId(module.getId());
		po.setTenantKey(module.getTenantKey());
		po.setCreator(module.getCreator());
		po.setCreateTime(module.getCreateTime());
		po.setUpdateTime(module.getUpdateTime());
		// Id, tenant, creator, timestamps and delete type come from the shared base entity; the
		// filter-specific fields follow.
		po.setDeleteType(module.getDeleteType());

		po.setFilterId(module.getFilterId());
		po.setName(module.getName());
		po.setMinNum(module.getMinNum());
		po.setMaxNum(module.getMaxNum());
		po.setShowOrder(module.getShowOrder());
		po.setDateScope(module.getDateScope());
		po.setOptKey(module.getOptKey());
		return po;
	}

}
