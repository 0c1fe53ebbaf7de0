/*
 * Data holder for one blood-relationship entry linking a form to another object; Lombok's @Data
 * generates its getters, setters, equals, hashCode and toString.
 */
package com.zalmevel.ebuilder.form.client.service.formFloodRelationship;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.Data;

import java.io.Serializable;
import java.util.Map;

@Data
public class FormBloodRelationship implements Serializable {

  /**
   * Long ids are written to JSON as strings, so a value such as 9007199254740993 keeps every digit
   * in JavaScript clients instead of being rounded.
   */
  @JsonSerialize(using = ToStringSerializer.class)
  private Long id;
  private String name;
  @JsonSerialize(using = ToStringSerializer.class)
  private Long formId;

  /**
   * OA 映射 文档模板id
   * 外联控件 objId
   */
  @JsonSerialize(using = ToStringSerializer.class)
  private Long objId;

  /**
   * OA 映射 流程id
   * fdLinkage appId
   */
  @JsonSerialize(using = ToStringSerializer.class)
  private Long appId;

  /**
   * OA 映射 流程名称
   */
  private String ObjName;
  private Integer objStatus;
  /**
   * Holds a single FormBloodRelationshipEnum constant, which Jackson writes as the constant's name
   * by default.
   */
  private FormBloodRelationshipEnum relationshipType;
  private Integer dataRelationshipType;
  private String url;
  /**
   * Free-form map of extra values; this class fixes none of its keys.
   */
  private Map<String, Object> moduleData;
}
