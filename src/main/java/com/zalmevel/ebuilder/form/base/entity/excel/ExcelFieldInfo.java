/*
 * Describes one Excel column field: id, column name, display name, component key, config, type,
 * multi select flag and mobile marker. The three argument constructor stores id, display name and
 * component key, then calls setFieldNameByid to fill the column name and, for one id, the type.
 * With Jackson, @JsonInclude NON_NULL leaves unset fields out of the output.
 */
package com.zalmevel.ebuilder.form.base.entity.excel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.zalmevel.ebuilder.form.base.entity.common.FieldType;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ExcelFieldInfo {
  private String fieldId;
  private String fieldName;
  private String showName;
  private String componentKey;
  private String config;
  private String type;
  private Boolean multiSelect;
  private String isMobile;

  public ExcelFieldInfo(String fieldId,String showName,String componentKey){
    this.fieldId=fieldId;
    this.showName=showName;
    this.componentKey=componentKey;
    // fieldName is still null here, so the early return in setFieldNameByid never triggers from
    // this constructor.
    setFieldNameByid(this);
  }

  /**
   * Leaves every field null and derives no column name.
   */
  public ExcelFieldInfo(){

  }

  public Boolean getMultiSelect() {
    return multiSelect;
  }

  public void setMultiSelect(Boolean multiSelect) {
    this.multiSelect = multiSelect;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getConfig() {
    return config;
  }

  public void setConfig(String config) {
    this.config = config;
  }

  public String getFieldId() {
    return fieldId;
  }

  public void setFieldId(String fieldId) {
    this.fieldId = fieldId;
  }

  public String getShowName() {
    return showName;
  }

  public void setShowName(String showName) {
    this.showName = showName;
  }

  public String getComponentKey() {
    return componentKey;
  }

  public void setComponentKey(String componentKey) {
    this.componentKey = componentKey;
  }

  public String getFieldName() {
    return fieldName;
  }

  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  public String getIsMobile() {
    return isMobile;
  }

  public void setIsMobile(String isMobile) {
    this.isMobile = isMobile;
  }

  // Maps fixed system field ids to their column names
  public void setFieldNameByid(ExcelFieldInfo headInfo){
    // Works on the argument, not on this, and never overwrites a column name that is already set.
    if(headInfo.getFieldName()!=null){
      return;
    }
    // The literal goes first so a null fieldId does not throw; for example "2" gives fieldName
    // creator and type Employee, while an id such as "5" changes nothing.
    if("2".equals(headInfo.getFieldId())){
      headInfo.setFieldName("creator");
      // Only the creator id sets a type; the other ids leave type as it was, which is null after
      // the constructor.
      headInfo.setType(FieldType.Employee.toString());
    }else if("3".equals(headInfo.getFieldId())){
      headInfo.setFieldName("create_time");
    }else if("9".equals(headInfo.getFieldId())){
      headInfo.setFieldName("flow_status");
    }else if("10".equals(headInfo.getFieldId())){
      headInfo.setFieldName("current_step");
    }else if("16".equals(headInfo.getFieldId())){
      headInfo.setFieldName("flow_system_number");
    }
  }
}
