/*
 * Describes one measure in a statistics query: field id, type, 1-based position and aggregation.
 * The String form of setAggregatorType both stores the enum and switches on the matching enable
 * flag.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.crm;

import com.alibaba.fastjson.annotation.JSONField;
import com.zalmevel.ebuilder.datasource.api.query.dto.AggregatorType;

@Deprecated
public class StatFieldDto {

	private String fieldId;
	private String fieldType;

	/**
	 * The enum is excluded from fastjson output, so serialized forms carry only the enable flags.
	 */
	@JSONField(serialize=false)
	private AggregatorType aggregatorType;

	private boolean enableSum;
	private boolean enableMax;
	private boolean enableMin;
	private boolean enableAvg;
	/**
	 * 1-based position among measures, set from the loop index in CrmQueryBuilder.
	 */
	private int order;

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public AggregatorType getAggregatorType() {
		return aggregatorType;
	}

	/**
	 * This overload stores the enum without touching the enable flags; only the String overload
	 * sets them.
	 */
	public void setAggregatorType(AggregatorType aggregatorType) {
		this.aggregatorType = aggregatorType;
	}

	public boolean isEnableSum() {
		return enableSum;
	}

	public void setEnableSum(boolean enableSum) {
		this.enableSum = enableSum;
	}

	public boolean isEnableMax() {
		return enableMax;
	}

	public void setEnableMax(boolean enableMax) {
		this.enableMax = enableMax;
	}

	public boolean isEnableMin() {
		return enableMin;
	}

	public void setEnableMin(boolean enableMin) {
		this.enableMin = enableMin;
	}

	public boolean isEnableAvg() {
		return enableAvg;
	}

	public void setEnableAvg(boolean enableAvg) {
		this.enableAvg = enableAvg;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * valueOf throws on a null or unknown name, and the match is case-sensitive. COUNT,
	 * DISTINCTCOUNT and DISTINCT set no flag. Flags are only ever switched on here, so calling it
	 * again with another aggregator leaves the earlier flag set as well.
	 */
	public void setAggregatorType(String aggregator) {
		this.aggregatorType = AggregatorType.valueOf(aggregator);
		if (AggregatorType.SUM == this.aggregatorType) {
			this.enableSum = true;
		} else if (AggregatorType.AVG == this.aggregatorType) {
			this.enableAvg = true;
		} else if (AggregatorType.MAX == this.aggregatorType) {
			this.enableMax = true;
		} else if (AggregatorType.MIN == this.aggregatorType) {
			this.enableMin = true;
		}
	}
}
