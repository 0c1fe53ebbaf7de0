/*
 * Describes one designer component: its id, the component it belongs to, its name and description,
 * and a label id for the name. It also holds a default width and height in InitProps, a free-form
 * JSON schema kept as a map, and a prompt string. It is Serializable, so the nested InitProps and
 * every value placed in jsonSchema must also be serializable, or Java serialization throws
 * NotSerializableException.
 */
package com.zalmevel.ebuilder.common.module.designer.dto;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;
import java.util.Map;

/**
 * 组件schema
 */
public class ComponentSchemaDto implements Serializable {
  /**
   * 主键id
   */
  @JsonSerialize(using = ToStringSerializer.class)
  private Long id;
  /**
   * 所属哪个组件
   */
  private String belongComp;
  /**
   * 组件名称
   */
  private String compName;
  /**
   * 描述
   */
  private String compDesc;
  /**
   * 组件名称多语言labelId
   */
  private String compNameLabelId;
  /**
   * 组件初始化属性
   */
  private ComponentSchemaDto.InitProps initProps;
  /**
   * json schema
   */
  private Map<String, Object> jsonSchema;
  /**
   * 是否需要相关提示
   */
  private String prompt;

  public Long getId() {
    return id;
  }

  public String getBelongComp() {
    return belongComp;
  }

  public String getCompName() {
    return compName;
  }

  public String getCompDesc() {
    return compDesc;
  }

  /**
   * Held as a String here.
   */
  public String getCompNameLabelId() {
    return compNameLabelId;
  }

  public ComponentSchemaDto.InitProps getInitProps() {
    return initProps;
  }

  /**
   * Returns the live map; changes made by the caller change this DTO's schema.
   */
  public Map<String, Object> getJsonSchema() {
    return jsonSchema;
  }

  public String getPrompt() {
    return prompt;
  }

  public void setId(final Long id) {
    this.id = id;
  }

  public void setBelongComp(final String belongComp) {
    this.belongComp = belongComp;
  }

  public void setCompName(final String compName) {
    this.compName = compName;
  }

  public void setCompDesc(final String compDesc) {
    this.compDesc = compDesc;
  }

  public void setCompNameLabelId(final String compNameLabelId) {
    this.compNameLabelId = compNameLabelId;
  }

  public void setInitProps(final ComponentSchemaDto.InitProps initProps) {
    this.initProps = initProps;
  }

  /**
   * Stores the caller's map by reference; no copy is taken.
   */
  public void setJsonSchema(final Map<String, Object> jsonSchema) {
    this.jsonSchema = jsonSchema;
  }

  public void setPrompt(final String prompt) {
    this.prompt = prompt;
  }

  /**
   * Nested static class, so it can be created without a ComponentSchemaDto. Its Integer fields
   * stay null when no default size is set.
   */
  public static class InitProps implements Serializable {
    private Integer defWidth;
    private Integer defHeight;

    public Integer getDefWidth() {
      return defWidth;
    }

    public Integer getDefHeight() {
      return defHeight;
    }

    public void setDefWidth(final Integer defWidth) {
      this.defWidth = defWidth;
    }

    public void setDefHeight(final Integer defHeight) {
      this.defHeight = defHeight;
    }
  }
}
