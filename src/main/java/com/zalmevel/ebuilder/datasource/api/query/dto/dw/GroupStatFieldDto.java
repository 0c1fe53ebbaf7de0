/*
 * Describes one measured field in a grouped statistic: the field and object it comes from, and
 * which aggregations to compute, held as separate boolean flags. It also holds the yoy and mom
 * flags, the decimal length, and conditions given both as a flat list and as a tree. The
 * aggregator can be set either as an AggregatorType or by name. Only the by-name setter also
 * switches on the matching stat flag, so the two setters leave different state for the same
 * aggregator.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import com.zalmevel.ebuilder.datasource.api.query.dto.AggregatorType;

import java.io.Serializable;
import java.util.List;

public class GroupStatFieldDto implements Serializable {

    private String fieldId;
    private String fieldAlias;
    private String objId;
    private String fieldName;
    /**
     * Kept in step with the stat flags only when it is set through setAggregator(String).
     */
    private AggregatorType aggregator;
    private boolean statSum;
    private boolean statMin;
    private boolean statAvg;
    private boolean statMax;
    private boolean statCount;
    private boolean statDistinctCount;
    private boolean statPercent;
    private boolean yoy;
    private boolean mom;
    private boolean group;
    /**
     * Primitive int, so it is 0 when never set; no range is checked.
     */
    private int decimalLength;
    /**
     * The list and conditionTrees are stored independently, and nothing here decides which one
     * applies if both are set.
     */
    private List<QueryConditionDto> conditions;
    private ConditionTreeDto conditionTrees;
    private boolean mainField;

    public GroupStatFieldDto() {
    }


    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public AggregatorType getAggregator() {
        return aggregator;
    }

    /**
     * Stores the enum only and leaves every stat flag as it was, so passing SUM here does not set
     * statSum.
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

    public boolean isStatMax() {
        return statMax;
    }

    public void setStatMax(boolean statMax) {
        this.statMax = statMax;
    }

    public boolean isStatCount() {
        return statCount;
    }

    public void setStatCount(boolean statCount) {
        this.statCount = statCount;
    }

    public boolean isStatDistinctCount() {
        return statDistinctCount;
    }

    public void setStatDistinctCount(boolean statDistinctCount) {
        this.statDistinctCount = statDistinctCount;
    }

    public boolean isStatPercent() {
        return statPercent;
    }

    public void setStatPercent(boolean statPercent) {
        this.statPercent = statPercent;
    }

    public int getDecimalLength() {
        return decimalLength;
    }

    public void setDecimalLength(int decimalLength) {
        this.decimalLength = decimalLength;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public List<QueryConditionDto> getConditions() {
        return conditions;
    }

    public void setConditions(List<QueryConditionDto> conditions) {
        this.conditions = conditions;
    }

    public void setAggregator(String aggregator) {
        // Enum.valueOf needs an exact constant name. It throws NullPointerException for null and
        // IllegalArgumentException for an unknown name. Both are caught here, so in either case
        // aggregator keeps its earlier value.
        try {
            this.aggregator = AggregatorType.valueOf(aggregator);
        } catch (Exception e) {

        }
        // Checks the field, not the input, so after a failed parse the flag for the previous
        // aggregator is set again. Flags are only ever switched on: setAggregator("SUM") followed
        // by setAggregator("MAX") leaves both statSum and statMax true. Any value other than these
        // six, including null, sets no flag.
        if (AggregatorType.SUM == this.aggregator) {
            this.statSum = true;
        } else if (AggregatorType.AVG == this.aggregator) {
            this.statAvg = true;
        } else if (AggregatorType.COUNT == this.aggregator) {
            this.statCount = true;
        } else if (AggregatorType.MAX == this.aggregator) {
            this.statMax = true;
        } else if (AggregatorType.MIN == this.aggregator) {
            this.statMin = true;
        } else if (AggregatorType.DISTINCTCOUNT == this.aggregator) {
            this.statDistinctCount = true;
        }

    }

    public ConditionTreeDto getConditionTrees() {
        return conditionTrees;
    }

    public void setConditionTrees(ConditionTreeDto conditionTrees) {
        this.conditionTrees = conditionTrees;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public boolean isYoy() {
        return yoy;
    }

    public void setYoy(boolean yoy) {
        this.yoy = yoy;
    }

    public boolean isMom() {
        return mom;
    }

    public void setMom(boolean mom) {
        this.mom = mom;
    }

    public boolean getMainField() {
        return mainField;
    }

    public void setMainField(boolean mainField) {
        this.mainField = mainField;
    }

    @Override
    public String toString() {
        return "GroupStatFieldDto{" +
                "fieldId='" + fieldId + '\'' +
                ", fieldAlias='" + fieldAlias + '\'' +
                ", objId='" + objId + '\'' +
                ", fieldName='" + fieldName + '\'' +
                ", aggregator=" + aggregator +
                ", statSum=" + statSum +
                ", statMin=" + statMin +
                ", statAvg=" + statAvg +
                ", statMax=" + statMax +
                ", statCount=" + statCount +
                ", statDistinctCount=" + statDistinctCount +
                ", statPercent=" + statPercent +
                ", yoy=" + yoy +
                ", mom=" + mom +
                ", group=" + group +
                ", decimalLength=" + decimalLength +
                ", conditions=" + conditions +
                ", conditionTrees=" + conditionTrees +
                ", mainField=" + mainField +
                '}';
    }
}
