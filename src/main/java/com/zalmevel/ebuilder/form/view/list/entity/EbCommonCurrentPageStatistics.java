/*
 * Holds one per-page statistic as three strings: a column key, a formula type and the computed
 * value.
 */
package com.zalmevel.ebuilder.form.view.list.entity;

public class EbCommonCurrentPageStatistics {
    //英文名称
    private String dataIndex;
    //计算公式
    private String formulaType;
    //计算值
    private String value;
    
    /**
     * Assigns the three fields in the order key, formula, value; each string is stored as given,
     * null included.
     */
    public EbCommonCurrentPageStatistics(String dataIndex,String formulaType,String value) {
        this.dataIndex = dataIndex;
        this.formulaType = formulaType;
        this.value = value;
    }
    
    /**
     * Leaves every field null; binders such as Jackson need it to create the object before calling
     * setters.
     */
    public EbCommonCurrentPageStatistics() {
        
    }
    
    public String getDataIndex() {
        return dataIndex;
    }
    
    public void setDataIndex(String dataIndex) {
        this.dataIndex = dataIndex;
    }
    
    public String getFormulaType() {
        return formulaType;
    }
    
    public void setFormulaType(String formulaType) {
        this.formulaType = formulaType;
    }
    
    public String getValue() {
        return value;
    }
    
    public void setValue(String value) {
        this.value = value;
    }
    
}
