/*
 * Carries the pieces of one kanban SQL query: the select fields, the from clause with joined
 * tables, a field-filter fragment, a condition fragment, an order-by fragment, and the positional
 * parameters bound into them. It is Serializable, so it can be passed or stored as a whole.
 */
package com.zalmevel.ebuilder.form.view.kanban.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *  Class     kanbanQueryBean
 *
 **/
public class EbCommonKanbanQueryBean implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable across recompiles as long as the field set
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	/* 需要查询的字段 */
    private String backfields;
    
    /*需要查询的表和一些关联表*/
    private String fromSql;
    
    /*字段过滤需要的 sql*/
    private String fieldFilterSql;
    
    /*条件查询sql*/
    private String conditionSql;
    
    /* 排序语句 */
    private String orderBySql;
    
    /*sql中的参数*/
    private List<Object> params = new ArrayList<>();

	/**
	 * Leaves every SQL fragment null and params as the field's own empty ArrayList.
	 */
	public EbCommonKanbanQueryBean() {
		super();
	}

	public EbCommonKanbanQueryBean(String backfields, String fromSql, String fieldFilterSql, String conditionSql,
			String orderBySql, List<Object> params) {
		super();
		this.backfields = backfields;
		this.fromSql = fromSql;
		this.fieldFilterSql = fieldFilterSql;
		this.conditionSql = conditionSql;
		this.orderBySql = orderBySql;
		// Stores the caller's list reference itself, so later changes through either reference are
		// seen by both; passing null replaces the default empty list with null.
		this.params = params;
	}

	public String getBackfields() {
		return backfields;
	}

	public void setBackfields(String backfields) {
		this.backfields = backfields;
	}

	public String getFromSql() {
		return fromSql;
	}

	public void setFromSql(String fromSql) {
		this.fromSql = fromSql;
	}

	public String getFieldFilterSql() {
		return fieldFilterSql;
	}

	public void setFieldFilterSql(String fieldFilterSql) {
		this.fieldFilterSql = fieldFilterSql;
	}

	public String getConditionSql() {
		return conditionSql;
	}

	public void setConditionSql(String conditionSql) {
		this.conditionSql = conditionSql;
	}

	public String getOrderBySql() {
		return orderBySql;
	}

	public void setOrderBySql(String orderBySql) {
		this.orderBySql = orderBySql;
	}

	/**
	 * Returns the live list, so callers can append parameters in place and have them used with
	 * this bean's fragments.
	 */
	public List<Object> getParams() {
		return params;
	}

	public void setParams(List<Object> params) {
		this.params = params;
	}
	
}
