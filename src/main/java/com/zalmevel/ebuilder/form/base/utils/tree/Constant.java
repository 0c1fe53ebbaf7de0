/*
 * Shared string constants: three sort-order keywords (DEFAULT keeps the default order, plus ASC
 * and DESC) and the key names under which an OLAP query analysis carries its main id, group id,
 * and its filter, report-filter, display, statistic, dimension, measure and order field
 * structures.
 */
package com.zalmevel.ebuilder.form.base.utils.tree;

/**
 * Every member is a public static final String, so callers read values such as Constant.orderAsc
 * without creating an instance.
 */
public class Constant {
	
	/**
	 * 没有排序，沿用默认排序
	 */
	public static final String orderDefault = "DEFAULT";
	
	/**
	 * 升序
	 */
	public static final String orderAsc = "ASC";
	
	/**
	 * 降序
	 */
	public static final String orderDesc = "DESC";
	
	
	
	/**
	 * 在olap查询分析中的主表id
	 */
	public static final String mainIdName = "mainId";
	
	/**
	 * 在olap查询分析中的分组id--筛选器
	 */
	public static final String groupIdName = "groupId";
	
	/**
	 * 在olap查询分析中的筛选结构字段--筛选器
	 */
	public static final String filterFieldsName = "filterFields";
	
	/**
	 * 在olap查询分析中的筛选结构字段--报表筛选器
	 */
	public static final String filterReportFieldsName = "filterReportFieldsName";
	
	/**
	 * 在olap查询分析中的展示结构字段--展示结构
	 */
	public static final String queryFieldsName = "queryFields";
	
	/**
	 * 在olap查询分析中的统计结构字段--统计结构
	 */
	public static final String statFieldsName = "statFields";
	
	/**
	 * 在olap查询分析中的维度结构字段--维度结构
	 */
	public static final String dimensionFieldsName = "dimensionFields";

	/**
	 * 在olap查询分析中的度量结构字段--度量结构
	 */
	public static final String measureFieldsName = "measureFields";
	
	/**
	 * 在olap查询分析中的排序结构字段--排序结构
	 */
	public static final String orderFieldsName = "orderFields";
}
