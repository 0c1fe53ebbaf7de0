package com.zalmevel.ebuilder.form.client.service.formFloodRelationship;

/**
 * Kinds of form relationships, grouped into input kinds then output kinds; the names are the wire
 * values.
 */
public enum FormBloodRelationshipEnum {


  /**
   * 输入
   */

  /**
   * @apiNote 废弃 B-ESB 创建数据
   */
  @Deprecated
  esb_createData,

  /**
   * @apiNote 废弃 B-ESB 更新数据
   */
  @Deprecated
  esb_updateData,

  /**
   * @apiNote 废弃 B-数据源 在表单模块使用
   */
  @Deprecated
  datasource_page,

  /**
   * @apiNote 废弃 B-数据源 在表单的统计设计中使用
   */
  @Deprecated
  datasource_report,

  /**
   * @apiNote 废弃 B-关联字段
   */
  @Deprecated
  ebuilder_relateField,


  /**
   * @objId B-ESB 创建数据
   */
  esbCreateData,

  /**
   * @objId B-ESB 更新数据
   */
  esbUpdateData,

  /**
   * @objId jj中联控件-OA-流程 映射 fdLinkage -2
   * 外联控件 objId -3
   */
  fdLinkage,

  /**
   * @objId B-关联字段 相当于join速查
   * K/V 返回的是主表表单信息，可以进行字段的下拉选择
   * 映射的是关联表单信息，被放映字段不能点开
   * 被映射，外联引用，当前关联表单对应的映射表单有几个，相当于是被引用了几次
   */
  ebuilderRelateField,


  /**
   * 输出
   */


  /**
   * @objId B-数据源 在表单模块使用
   */
  datasourcePage,

  /**
   * @objId B-数据源 在表单的统计设计中使用
   */
  datasourceReport,




}
