/*
 * Carries one statistics field for a query: the object and field it belongs to, its display name,
 * an aggregator, a boolean flag per statistic kind, a decimal length, and main-field and percent
 * flags. Only the String overload of setAggregator links these parts, by raising the stat flag
 * that matches the parsed aggregator. Every other member is a plain accessor, and toString prints
 * all twelve fields.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import com.zalmevel.ebuilder.datasource.api.query.dto.AggregatorType;

import java.io.Serializable;

public class StatFieldDto implements Serializable{
	private String objId;
	private String fieldId;
	private String fieldName;
	/**
	 * Set either directly through the enum overload, which leaves the stat flags alone, or through
	 * the String overload, which also raises the matching flag.
	 */
	private AggregatorType aggregator;
	private boolean statSum;
	private boolean statMax;
	private boolean statMin;
	private boolean statAvg;
	private boolean statDistinctCount;
	private int decimalLength;
	private boolean mainField;
	private boolean statPercent;

	/**
	 * Parses by exact enum constant name. An unknown or null name makes valueOf throw, and the
	 * catch keeps the previous aggregator, so the flag step below still runs on that older value.
	 * Flags are only ever set to true here and never cleared: calling it with "SUM" and then "MAX"
	 * leaves both statSum and statMax true.
	 */
	public void setAggregator(String aggregator) {
		try {
			this.aggregator = AggregatorType.valueOf(aggregator);
		} catch (Exception e) {
			// 无法识别的聚合类型直接忽略, 保留原有值.
		}

		// Only SUM, AVG, MAX, MIN and DISTINCTCOUNT raise a flag; any other value, including null,
		// changes no flag.
		if (AggregatorType.SUM == this.aggregator) {
			this.statSum = true;
		} else if (AggregatorType.AVG == this.aggregator) {
			this.statAvg = true;
		} else if (AggregatorType.MAX == this.aggregator) {
			this.statMax = true;
		} else if (AggregatorType.MIN == this.aggregator) {
			this.statMin = true;
		} else if (AggregatorType.DISTINCTCOUNT == this.aggregator) {
			this.statDistinctCount = true;
		}
	}

	public String getObjId() {
		return objId;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public AggregatorType getAggregator() {
		return aggregator;
	}

	/**
	 * Stores the value as given without touching the stat flags, so after this call the flags may
	 * not match the aggregator.
	 */
	public void setAggregator(AggregatorType aggregator) {
		this.aggregator = aggregator;
	}

	public boolean isStatSum() {
		return statSum;
	}

	public void setStatSum(boolean statSum) {
		this.statSum = statSum;
	}

	public boolean isStatMax() {
		return statMax;
	}

	public void setStatMax(boolean statMax) {
		this.statMax = statMax;
	}

	public boolean isStatMin() {
		return statMin;
	}

	public void setStatMin(boolean statMin) {
		this.statMin = statMin;
	}

	public boolean isStatAvg() {
		return statAvg;
	}

	public void setStatAvg(boolean statAvg) {
		this.statAvg = statAvg;
	}

	public boolean isStatDistinctCount() {
		return statDistinctCount;
	}

	public void setStatDistinctCount(boolean statDistinctCount) {
		this.statDistinctCount = statDistinctCount;
	}

	public int getDecimalLength() {
		return decimalLength;
	}

	public void setDecimalLength(int decimalLength) {
		this.decimalLength = decimalLength;
	}

	public boolean isStatPercent() {
		return statPercent;
	}

	public void setStatPercent(boolean statPercent) {
		this.statPercent = statPercent;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public boolean getMainField() {
		return mainField;
	}

	public void setMainField(boolean mainField) {
		this.mainField = mainField;
	}

	@Override
	public String toString() {
		return "StatFieldDto{" +
				"objId='" + objId + '\'' +
				", fieldId='" + fieldId + '\'' +
				", fieldName='" + fieldName + '\'' +
				", aggregator=" + aggregator +
				", statSum=" + statSum +
				", statMax=" + statMax +
				", statMin=" + statMin +
				", statAvg=" + statAvg +
				", statDistinctCount=" + statDistinctCount +
				", decimalLength=" + decimalLength +
				", mainField=" + mainField +
				", statPercent=" + statPercent +
				'}';
	}
}
