package com.zalmevel.ebuilder.form.base.utils.physicaltable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.mybatis.placeholder.interceptor.PlaceholderInterceptor2;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.datasource.api.util.ebform.EbFormCheckTableType;
import com.zalmevel.ebuilder.form.base.dao.permission.RightSqlFilterSetDao;
import com.zalmevel.ebuilder.form.base.list.service.impl.IListSearchConfigServiceUtil;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.SearchParamUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.CommonConditionHandler;
import com.zalmevel.ebuilder.form.base.utils.right.RightUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.field.VirtualSysFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroupSet;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.tool.DateformatEnum;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.utils.DataTransUtils;
import com.zalmevel.ebuilder.form.fieldinterface.FieldManager;
import com.zalmevel.ebuilder.form.fieldinterface.impl.CascaderFieldServiceImpl;
import com.zalmevel.ebuilder.form.fieldinterface.impl.PositionComponentFieldServiceImpl;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
@AopClass
public class PhysicalTableUtil implements EbFormCheckTableType {
  @Autowired
  private RightUtil rightUtil;

  @Autowired
  private EbuilderDBUtil ebuilderDBUtil;

  @Autowired
  private RightSqlFilterSetDao rightSqlFilterSetDao;

  @Autowired
  private PhysicalTableDataDao physicalTableDataDao;

  @Autowired
  private PhysicalTableRightSqlUtil physicalTableRightSqlUtil;

  @Autowired
  private FieldsUtil fieldsUtil;

  @Autowired
  @Qualifier("ebuilderform_EbCommonListSearchConfigServiceUtil")
  private IListSearchConfigServiceUtil listSearchConfigServiceUtil;

  public String getSql(Map<String, String> fieldColumnNameMap, List<Map<String, Object>> fields,
      Map<String, Object> params, SimpleEmployee user, String sqlWhere,
      List<Map<String, Object>> paramsMap, boolean isSubFormMain, Obj obj,
      com.zalmevel.ebuilder.form.common.entity.list.List list) {
    Long listId = list.getId();
    String openSource = Util.null2String(params.get("openSource"));
    fields = addAssParamsForTopSearch(new ArrayList<>(fields), params, user, list);
    String mainTableName = obj.getTableName();
    if (Util.isEmpty(list)) {
      throw new NoSuchFormOrListException();
    }
    String from = Util.null2String(params.get("from"));// 获取来源
    String advanceType = Util.null2String(params.get("type"));
    String tenantKey = user.getTenantKey();
    String conditionType = " and ";
    if ("or".equals(advanceType)) {
      conditionType = " or ";
    }
    StringBuilder filterSqlWhere = new StringBuilder();

    List<Map<String, Object>> fieldsSorted = fields.stream().sorted(Comparator.comparing(e -> {
      return Util.isEmpty(e.get("subFormId")) ? 0L
          : Util.getLongValue(StringUtils.toString(e.get("subFormId")));
    })).collect(Collectors.toList());
    Map<String, Object> groupCustomParams =
        rightUtil.getGroupCustomParams(params, user.getTenantKey(), listId);

    List<ListGroupSet> groupCustomSets = rightUtil.getGroupCustomSets(listId, user.getTenantKey());
    String vPreFix = "form_table_data.";
    List<Long> fieldIdList = fieldsSorted.stream()
        .map(field -> Util.getLongValue(StringUtils.toString(field.get("fieldId"))))
        .collect(Collectors.toList());
    Map<Long, Map<String, String>> fieldSchemaMap = new HashMap<>(); // key是fieldId，value是表名和字段名map
    Map<Long, String> subFormSchemaMap = new HashMap<>(); // key是subFormId，value表名
    Map<Long, Map<Long, List<String>>> detailFieldSql = new HashMap<>(); // 存放的格式为map里放map，subFormId: { fieldId: sql }
    Map<Long, String> detailFieldInfo = new HashMap<>();
    Map<String, FilterConditionTypeEnum> detailConditionType = new HashMap<>();
    Map<String, List<FilterConditionTypeEnum>> detailConditionTypes = new HashMap<>();

    List<Map<String, String>> physicalFieldInfoList =
        fieldIdList.size() > 0 ? physicalTableDataDao.getDetailTableNameAndColumnNameByFieldIds(
            fieldIdList) : new ArrayList<>();
    // 初始化表单主子表的schema的Map
    for (Map<String, String> map : physicalFieldInfoList) {
      fieldSchemaMap.put(Long.valueOf(String.valueOf(map.get("fieldId"))), map);
      String subFormId = String.valueOf(map.get("subFormId"));
      if (subFormId == null || "".equals(subFormId)) {
        continue;
      }
      subFormSchemaMap.put(Util.getLongValue(subFormId), map.get("tableName"));
    }

    Map<String, Object> detailFieldParams = new HashMap<>();
    Map<String, List<String>> detailFieldParamsMap = new HashMap<>();
    Map<String, Boolean> detailStringValue = new HashMap<>();
    List<String> detailFieldValueList = new ArrayList<>();


    Map<String, Object> commonSearchFields = SearchParamUtil.getCommonSearchFields(params);
    for (Map<String, Object> field : fieldsSorted) {
      String fieldId = StringUtils.toString(field.get("fieldId")); // 字段id
      String number = StringUtils.toString(field.get("number")); // 如果没有number或number=0，走系统字段逻辑。
      String fieldName = StringUtils.toString(field.get("fieldName")); // 字段名称
      String config = StringUtils.toString(field.get("config"));//组件配置信息
      // 数据库字段的数据类型
      String type = StringUtils.toString(field.get("type"));
      if (SystemFieldEnum.id.getFieldId().equals(Util.getLongValue(fieldId))) {
        type = "String";
      }

      String filterId = StringUtils.toString(field.get("filterId"));
      String componentKey = StringUtils.toString(field.get("componentKey")); // 控件类型
      if (Util.equals("1", fieldId)) {
        componentKey = "Text";
      }
      boolean multiSelect =
          Boolean.parseBoolean(StringUtils.toString(field.get("multiSelect"))); // 是否多选

      String subFormId = StringUtils.toString(field.get("subFormId")); // 明细id
      // 如果打开的数据选项启用的时候&下拉框是人员的时候，需要去读配置项。
      int optionEnable = Util.getIntValue(Util.null2String(field.get("optionEnable")), 0); //是否使用配置项 1：0
      Map<String, Object> defaultMap = Optional.ofNullable((Map<String, Object>)field.get("defaultMap")).orElse(new HashMap<>());
      String preFix = "form_table_data"; // 表前缀
      if (!"0".equals(number)) {
        fieldName = (String) fieldColumnNameMap.get(fieldId);
        vPreFix = "form_table_data.";// 表前缀
        preFix = "form_table_data";
      } else {
        String fieldNameById = SystemFieldEnum.getFieldNameById(fieldId);
        fieldName =
            Util.isEmpty(fieldNameById) ? VirtualSysFieldEnum.getFieldNameById(fieldId) : fieldNameById;
        if (SystemFieldEnum.id.name().equals(fieldName)) { // 如果是ID字段
          preFix = "form_table_data"; // 应该是让它查主表，而不是查明细表
        }
        // 系统字段
        componentKey = type;
      }

      String isContrinsStr = "field_" + fieldId; // 当前搜索param字段

      // 检查是否启用文档搜索等的分词搜索
      Boolean isWordSegmentationSearch = checkIsWordSegmentationSearch(fieldId);

      if (!(commonSearchFields.containsKey(isContrinsStr)
          || ("field_15".equals(isContrinsStr) && commonSearchFields.containsKey("classification")))) {
        continue;
      }
      if (!commonSearchFields.containsKey(isContrinsStr)
          && commonSearchFields.containsKey("classification")) {
        isContrinsStr = "classification";
      }

      String fieldValue = "";
      if (optionEnable == 1
          && ("Employee".equalsIgnoreCase(componentKey) || fieldId.equals("2") || fieldId.equals("6")
          || fieldId.equals("102") || fieldId.equals("106")) && Util.isNotEmpty(filterId)) {
        // 根据配置项返回不同的key
        optionEnable = listSearchConfigServiceUtil.getOptionEnableForEmployee(Util.getLongValue(filterId),
            obj.getId(), tenantKey, "Employee", optionEnable);
      }
      // 搜索值为列表时逐条处理
      if (commonSearchFields.get(isContrinsStr) instanceof List) {
        List dataValues = (List) commonSearchFields.get(isContrinsStr);
        detailFieldValueList = new ArrayList<>();
        List<FilterConditionTypeEnum> filterConditionTypeEnums = new ArrayList<>();
        for (int index = 0; index < dataValues.size(); index++) {
          StringBuilder filterSqlWhereForField = new StringBuilder();
          Map datavalue = (Map) dataValues.get(index);
          fieldValue = "";
          if (datavalue.get(isContrinsStr) instanceof List) {
            List idDataValues = (List) datavalue.get(isContrinsStr);
            if (optionEnable == 1
                && (Util.equalsIgnoreCase("Date", componentKey)
                || Util.equalsIgnoreCase("DateComponent", componentKey)) && idDataValues.size() == 3) {
              idDataValues = rightUtil.handleDateCondValue(idDataValues);
            }
            if (optionEnable == 1
                && ("Employee".equalsIgnoreCase(componentKey) || fieldId.equals("2")
                || fieldId.equals("6") || fieldId.equals("102") || fieldId.equals("106"))) {
              // 这块就是根据配置项的key，计算最新的值。
              if (CollectionUtils.isNotEmpty(idDataValues)) {
                fieldValue = rightUtil.handleEmployeeCondValue(idDataValues, user);
              }
            } else if (ComponentKeyAndDesc.isCascadeField(componentKey)) {
              CascaderFieldServiceImpl cascaderFieldService =
                  (CascaderFieldServiceImpl) FieldManager.buildFieldService(componentKey);
              fieldValue = cascaderFieldService.buildLastIdFieldValue(fieldValue, idDataValues);
            } else {
              for (int idx = 0; idx < idDataValues.size(); idx++) {
                String idValue = "";
                if (idDataValues.get(idx) instanceof Map) {
                  Map<String, Object> idDatavalue = (Map<String, Object>) idDataValues.get(idx);
                  idValue = fieldsUtil.hanleSearchRawId2RealId(StringUtils.toString(idDatavalue.get("id")), componentKey);
                } else {
                  idValue = fieldsUtil.hanleSearchRawId2RealId(StringUtils.toString(idDataValues.get(idx)), componentKey);
                }
                if (idx == idDataValues.size() - 1) {
                  fieldValue = fieldValue + idValue;
                } else {
                  fieldValue = fieldValue + idValue + ",";
                }
              }
            }
          } else if(datavalue.get(isContrinsStr) instanceof Map){
            Map<String,Object> map = (Map<String,Object>)datavalue.get(isContrinsStr);
            if(map.containsKey("id") && Util.isEmpty(map.get("id")) && map.size() <= 1){
              continue;
            }
            if (Util.isNotEmpty(map.get("value")) && map.get("value") instanceof List){
              // 取value列表中的值
              List<Object> idDataValues = (List<Object>)map.get("value");
              for (int idx = 0; idx < idDataValues.size(); idx++) {
                String idValue = "";
                if (idDataValues.get(idx) instanceof Map) {
                  Map<String, Object> idDatavalue = (Map<String, Object>) idDataValues.get(idx);
                  idValue = StringUtils.toString(idDatavalue.get("id"));
                } else {
                  idValue = StringUtils.toString(idDataValues.get(idx));
                }
                if (idx == idDataValues.size() - 1) {
                  fieldValue = fieldValue + idValue;
                } else {
                  fieldValue = fieldValue + idValue + ",";
                }
              }
            }else{
              fieldValue = StringUtils.toString(datavalue.get(isContrinsStr));
            }
          } else {
            fieldValue = StringUtils.toString(datavalue.get(isContrinsStr));
          }
          FilterConditionTypeEnum fieldConditionType = FilterConditionTypeEnum.getFilterConditionTypeEnum(StringUtils
              .toString(datavalue.get(isContrinsStr + "_condition_type")));
          // 空值或选择不限时跳过
          if (("".equals(fieldValue) && fieldConditionType != FilterConditionTypeEnum.isNull
              && fieldConditionType != FilterConditionTypeEnum.isNotNull) || (fieldId.equals("8") && fieldValue.equals("-1")) || (fieldId.equals("9") && fieldValue.equals("-1"))) {
            continue;
          }
          fieldValue = cutoffFieldValue(fieldValue, Util.null2String(list.getObjId()));
          if (fieldName.contains(preFix + ".")) {
            fieldName = fieldName.replace(preFix + ".", "");
          }
          // 明细字段标识
          boolean isDetailField = false;
          // 明细字段
          if (StringUtils.isNotBlank(subFormId)) {
            isDetailField = true;
            if (!detailFieldSql.containsKey(Util.getLongValue(subFormId))) {
              detailFieldSql.put(Util.getLongValue(subFormId), new HashMap<Long, List<String>>());
            }
            if (!detailFieldSql.get(Util.getLongValue(subFormId)).containsKey(Util.getLongValue((fieldId)))) {
              detailFieldSql.get(Util.getLongValue(subFormId)).put(Util.getLongValue((fieldId)), new ArrayList<String>());
            }
            fieldName = fieldSchemaMap.get(Util.getLongValue(fieldId)).get("columnName");
            preFix = subFormSchemaMap.get(Util.getLongValue(subFormId));

            if (isSubFormMain) {
              preFix = "detail_table";
            }
            detailFieldInfo.put(Util.getLongValue(subFormId), fieldName);
          }
          if ("14".equals(fieldId)) {
            String fieldCondition = this.getReadLogByType(preFix, fieldValue, user);
            if (!"".equals(fieldCondition)) {
              filterSqlWhereForField.append(conditionType).append(fieldCondition);
            }
          } else if (multiSelect || ComponentKeyUtil.isDoMultiSelect(componentKey)) { // 多选处理
            if ("Select".equals(componentKey) && fieldValue.equals("-1")) { // 下拉框选择不限
              continue;
            }
            fieldConditionType = (FilterConditionTypeEnum) Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.in);
            if (("11".equals(fieldId) || "12".equals(fieldId))) {
              if (fieldConditionType == FilterConditionTypeEnum.in
                  || fieldConditionType == FilterConditionTypeEnum.include) {
                String idVal = fieldValue.replaceAll("'", "");
                String publicDb = "{$publicdb}.";
                filterSqlWhereForField
                            .append(conditionType).append(" form_table_data.id in (").append("select distinct target_id from ")
                            .append(publicDb).append("tag_link ").append("where tenant_key = '")
                            .append(tenantKey).append("' and module = 'ebuilderform' ").append(" and delete_type = 0 ")
                            .append(" and tag in (").append(idVal).append(")) "); // 关联表返回数据sql

              } else {
                String publicDb = "{$publicdb}.";
                publicDb = PlaceholderInterceptor2.sqlRepalce(publicDb);
                filterSqlWhereForField.append(conditionType);
                if (fieldConditionType == FilterConditionTypeEnum.isNull
                    || fieldConditionType == FilterConditionTypeEnum.notInclude) {
                  filterSqlWhereForField.append(" not ");
                }
                int privacyTag = 0;
                if ("12".equals(fieldId)) {
                  privacyTag = 1;
                }

                filterSqlWhereForField.append(" ( exists(select 1 from ").append(publicDb).append("tag_link o,")
                            .append(publicDb).append("tag tag2").append(" where form_table_data.id = o.target_id ")
                            .append("and tag2.id=o.tag and tag2.privacy=").append(privacyTag)
                            .append(" and form_table_data.tenant_key='").append(tenantKey)
                            .append("' and o.module = 'ebuilderform' and o.tenant_key='").append(tenantKey).append("'");
                if (isInFieldConditionType(fieldConditionType)) {
                  filterSqlWhereForField.append(" and o.tag in (").append(fieldValue).append(")");
                } else if (RightUtil.isEqFieldConditionType(fieldConditionType)) {
                  filterSqlWhereForField.append(" and o.tag").append(fieldConditionType.getSqlKey())
                              .append(EbuilderDBUtil.getCharWhenSplit(fieldValue));
                }
                filterSqlWhereForField.append(")) ");
              }
            } else {
              if (isDetailField) {// 有明细
                String dsql = "";
                boolean containValue = true;
                if (isSubFormMain && (fieldConditionType == FilterConditionTypeEnum.notIn
                    || fieldConditionType == FilterConditionTypeEnum.notInclude
                    || fieldConditionType == FilterConditionTypeEnum.notEq)) {
                  containValue = false;
                }
                if (isInFieldConditionType(fieldConditionType)) {
                  String multiFieldCondition = CommonConditionHandler.getMultiFieldCondition(fieldName,
                      fieldValue, containValue, preFix + ".", !containValue, componentKey);
                  dsql = multiFieldCondition;
                } else if (fieldConditionType == FilterConditionTypeEnum.isNull) {
                  dsql = "  " + preFix + "." + fieldName + " is null";
                } else if (fieldConditionType == FilterConditionTypeEnum.isNotNull) {
                  dsql = "  " + preFix + "." + fieldName + " is not null";
                } else if (RightUtil.isEqFieldConditionType(fieldConditionType)) {
                  dsql = "  (" + ebuilderDBUtil.clob2char(preFix, fieldName) + fieldConditionType.getSqlKey()
                      + EbuilderDBUtil.getCharWhenSplit(fieldValue);
                  if (!containValue) {
                    dsql += " or " + preFix + "." + fieldName + " is null ";
                  }
                  dsql += ")";
                }

                List<String> fieldValList =
                    detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId));
                if (Util.isNotEmpty(fieldValList)) {
                  dsql = " and " + dsql;
                }
                fieldValList.add(dsql);
              } else {
                boolean containValue = true;
                if (fieldConditionType == FilterConditionTypeEnum.notIn
                    || fieldConditionType == FilterConditionTypeEnum.notInclude
                    || fieldConditionType == FilterConditionTypeEnum.notEq) {
                  containValue = false;
                }
                if (isInFieldConditionType(fieldConditionType)) {
                  String multiFieldCondition = CommonConditionHandler.getMultiFieldCondition(fieldName,
                      fieldValue, containValue, preFix + ".", !containValue, componentKey);

                  filterSqlWhereForField.append(conditionType);
                  filterSqlWhereForField.append(multiFieldCondition);
                } else if (fieldConditionType == FilterConditionTypeEnum.isNull) {
                  filterSqlWhereForField.append(conditionType + preFix + "." + fieldName + " is null");

                } else if (fieldConditionType == FilterConditionTypeEnum.isNotNull) {
                  filterSqlWhereForField.append(conditionType + preFix + "." + fieldName + " is not null");

                } else if (RightUtil.isEqFieldConditionType(fieldConditionType)) {
                  filterSqlWhereForField.append(conditionType).append("(").append(ebuilderDBUtil.clob2char(preFix, fieldName))
                      .append(fieldConditionType.getSqlKey()).append(EbuilderDBUtil.getCharWhenSplit(fieldValue));
                  if (!containValue) {
                    filterSqlWhereForField.append(" or ").append(preFix).append(".").append(fieldName).append(" is null ");
                  }
                  filterSqlWhereForField.append(")");
                }
              }
            }
          } else if ("Number".equalsIgnoreCase(type)) {//数字

            fieldConditionType = (FilterConditionTypeEnum) Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.between);
            if (fieldConditionType == FilterConditionTypeEnum.isNull
                || fieldConditionType == FilterConditionTypeEnum.isNotNull) {
              String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
              if (isDetailField) {
                detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
              } else {
                filterSqlWhereForField.append(conditionType).append(fieldCondition);
              }

            } else if (fieldConditionType == FilterConditionTypeEnum.eq
                || fieldConditionType == FilterConditionTypeEnum.notEq
                || fieldConditionType == FilterConditionTypeEnum.gt
                || fieldConditionType == FilterConditionTypeEnum.lt) {
              String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey() + fieldValue;
              if (isDetailField) {
                detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
              } else {
                filterSqlWhereForField.append(conditionType).append(fieldCondition);
              }
            } else {
              if (fieldValue.contains("{") || optionEnable == 1) {// 数字区间处理
                String minValue = "";
                String maxValue = "";
                if (fieldValue.contains("{")) {
                  Map<String, Object> valueMap =
                      (Map<String, Object>) JSONObject.parseObject(JSONObject.toJSONString(datavalue.get(isContrinsStr)),
                          Map.class);
                  minValue = Util.null2String(valueMap.get("min"));
                  maxValue = Util.null2String(valueMap.get("max"));
                // 配置的数字区间
                } else if (optionEnable == 1) {
                  ListFilterSet listFilterSet = null;
                  if ("calendar".equals(from)) {
                    List<Map<String, Object>> filterSetList =
                        (List<Map<String, Object>>)defaultMap.get("listFilterSets");

                    for (Map<String, Object> map : filterSetList) {
                      String idStr = Util.null2String(map.get("id"));
                      Long id = Util.getLongValue(idStr, -1L);
                      if (StringUtils.isNotBlank(idStr) && idStr.contains("temp_")) {
                        id = Util.getLongValue(idStr.substring(5));
                      }
                      if (Util.getLongValue(fieldValue).longValue() == id) {
                        listFilterSet = new ListFilterSet();
                        listFilterSet.setId(id);
                        listFilterSet.setName(Util.null2String(map.get("name")));
                        Map<String, String> scopeMap = (Map<String, String>)map.get("scope");
                        if (!"".equals(Util.null2String(scopeMap.get("max")))) {
                          listFilterSet.setMaxNum(Util.getDoubleValue(Util.null2String(scopeMap.get("max"))));
                        }
                        if (!"".equals(Util.null2String(scopeMap.get("min")))) {
                          listFilterSet.setMinNum(Util.getDoubleValue(Util.null2String(scopeMap.get("min"))));
                        }
                        break;
                      }
                    }
                  } else {
                    listFilterSet =
                        rightSqlFilterSetDao.getListFilterSet(Util.getLongValue(fieldValue, 0L), user.getTenantKey());
                  }
                  if (listFilterSet != null) {
                    minValue = Util.null2String(listFilterSet.getMinNum());
                    maxValue = Util.null2String(listFilterSet.getMaxNum());
                  }
                }
                if (!Util.isEmpty(minValue) || !Util.isEmpty(maxValue)) {
                  filterSqlWhereForField.append(conditionType).append("(");
                }
                if (!Util.isEmpty(minValue)) {
                  String fieldCondition = preFix + "." + fieldName + ">=" + minValue;
                  if (isDetailField) {
                    detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                  } else {
                    filterSqlWhereForField.append(fieldCondition);
                  }
                }
                if (!Util.isEmpty(maxValue)) {
                  String tempString = " and ";
                  if (Util.isEmpty(minValue)) {
                    tempString = "";
                  }
                  String fieldCondition = tempString + preFix + "." + fieldName + "<=" + maxValue;
                  if (isDetailField) {
                    detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                  } else {
                    filterSqlWhereForField.append(fieldCondition);
                  }
                }
                if (!Util.isEmpty(minValue) || !Util.isEmpty(maxValue)) {
                  filterSqlWhereForField.append(") ");
                }
              } else {
                if (SystemFieldEnum.id.getFieldName().equalsIgnoreCase(fieldName)
                    && (fieldConditionType == FilterConditionTypeEnum.like
                    || fieldConditionType == FilterConditionTypeEnum.notLike)) {
                  if (isSubFormMain) {
                    preFix = "detail_table";
                  }
                  filterSqlWhereForField.append(rightUtil.getStringSqlWhere(conditionType, preFix + "." + fieldName,
                      fieldValue, paramsMap, fieldConditionType, false));
                } else {
                  if (fieldId.equals("5")) {
                    fieldValue = Util.null2String(Long.valueOf(Util.getLongValue(fieldValue, 0L)));
                  }
                  String fieldCondition = " (" + preFix + "." + fieldName + "=" + fieldValue + ") ";
                  if (isDetailField) {
                    detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                  } else {
                    filterSqlWhereForField.append(conditionType).append(fieldCondition);
                  }
                }
              }
            }
          } else if ("Date".equalsIgnoreCase(type)) {//日期

            fieldConditionType = (FilterConditionTypeEnum) Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.between);
            if (fieldConditionType == FilterConditionTypeEnum.isNull
                || fieldConditionType == FilterConditionTypeEnum.isNotNull) {
              String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
              if (isDetailField) {
                detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
              } else {
                filterSqlWhereForField.append(conditionType).append(fieldCondition);
              }
            } else if (fieldConditionType == FilterConditionTypeEnum.between) {
              String quotationMark = "'";// 引号
              if (fieldValue.contains(",")) {
                // 时间段 小于小于等 1,1000或者左右是null null,1000或则1,null
                String[] fieldValues = fieldValue.split(",");
                String leftValue = "";
                String rightValue = "";
                if (fieldValues.length > 0) {
                  leftValue = fieldValues[0];
                }
                if (fieldValues.length > 1) {
                  rightValue = fieldValues[1];
                }
                if (fieldValues.length == 3 && Util.isNotEmpty(config) && Util.isNotEmpty(leftValue)
                    && Util.isNotEmpty(rightValue)) {// 说明是年或者年月格式,前端返回值比较特殊，以前端返回为准。
                  Map<String, Object> configMap = (Map<String, Object>) JSON.parseObject(config, Map.class);
                  if ("yyyy-MM".equals(Util.null2String(configMap.get("format")))) {
                    leftValue = leftValue.substring(0, 7);
                    rightValue = rightValue.substring(0, 7);
                  } else if ("yyyy".equals(Util.null2String(configMap.get("format")))) {
                    leftValue = leftValue.substring(0, 4);
                    rightValue = rightValue.substring(0, 4);
                  }
                }

                if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                  filterSqlWhereForField.append(conditionType).append("(");
                }
                if (!Util.isEmpty(leftValue)) {
                  String fieldCol = preFix + "." + fieldName;
                  if (SystemFieldEnum.checkSystemDate(fieldName)) {
                    fieldCol = getFieldNameForSysDateField(fieldCol, leftValue);
                  }
                  String fieldCondition = fieldCol + ">=" + quotationMark + leftValue + quotationMark;
                  if (isDetailField) {
                    detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                  } else {
                    filterSqlWhereForField.append(fieldCondition);
                  }
                }
                if (!Util.isEmpty(rightValue)) {
                  String fieldCol = preFix + "." + fieldName;
                  if (SystemFieldEnum.checkSystemDate(fieldName)) {
                    fieldCol = getFieldNameForSysDateField(fieldCol, rightValue);
                  }

                  String tempString = " and ";
                  if (Util.isEmpty(leftValue)) {
                    tempString = "";
                  }
                  boolean isFormatDate = DateUtils.isFormatDate(rightValue, "yyyy-MM-dd");
                  if (isFormatDate) {
                    rightValue = RightUtil.getEndDate(rightValue);
                  }
                  String fieldCondition =
                      tempString + fieldCol + "<=" + quotationMark + rightValue + quotationMark;
                  if (isDetailField) {
                    detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                  } else {
                    filterSqlWhereForField.append(fieldCondition);
                  }
                }
                if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                  filterSqlWhereForField.append(") ");
                }
              } else { // 精确查询
                if (!Util.isEmpty(fieldValue)) {
                  String fieldCol = preFix + "." + fieldName;
                  if (SystemFieldEnum.checkSystemDate(fieldName)) {
                    fieldCol = getFieldNameForSysDateField(fieldCol, fieldValue);
                    if(ebuilderDBUtil.isOracle()){
                      quotationMark = "";
                    }
                  }
                  String fieldCondition = " (" + fieldCol + "=" + quotationMark + fieldValue + quotationMark + ") ";
                  if (isDetailField) {
                    detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                  } else {
                    filterSqlWhereForField.append(conditionType).append(fieldCondition);
                  }
                }

              }
            }
          } else if ("TimeComponent".equalsIgnoreCase(componentKey)) { // 时间

            fieldConditionType = (FilterConditionTypeEnum) Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.between);
            if (fieldConditionType == FilterConditionTypeEnum.isNull
                || fieldConditionType == FilterConditionTypeEnum.isNotNull) {
              String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
              if (isDetailField) {
                detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
              } else {
                filterSqlWhereForField.append(conditionType).append(fieldCondition);
              }
            } else if (fieldConditionType == FilterConditionTypeEnum.between) {
              String dateFieldFormat = DataTransUtils.getDateFieldFormat(config); // 配置信息,时分秒
              DateformatEnum dateformatEnum = DateformatEnum.getformatEnum(dateFieldFormat);
              if (fieldValue.contains(",")) {
                // 时间段 小于小于等 1,1000或者左右是null null,1000或则1,null
                String[] fieldValues = fieldValue.split(",");
                String leftValue = "";
                String rightValue = "";
                String dateFormat = "";
                String dataBaseId = Util.null2String(DatabaseUtil.getDatabaseId());
                if (dataBaseId.equalsIgnoreCase("mysql")) {
                  dateFormat = "%H:%i:%s";
                } else if (dataBaseId.equalsIgnoreCase("sqlserver")) {
                  dateFormat = "108";
                } else {
                  dateFormat = "hh24:mi:ss";
                }
                if (fieldValues.length > 0) {
                  leftValue = fieldValues[0];
                }
                if (fieldValues.length > 1) {
                  rightValue = fieldValues[1];
                }
                if (!RightUtil.isTimeFormat(leftValue) || !RightUtil.isTimeFormat(rightValue)) {
                  continue;
                }
                // 如果是时间有所不同，需要更改sql格式
                if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                  filterSqlWhereForField.append(conditionType).append("(");
                }
                if (!Util.isEmpty(leftValue)) {
                  String fieldCondition = CommonConditionHandler.getTimeFieldCondition(preFix + ".", fieldName, ConditionTypeEnum.GTE.value(), leftValue, dateformatEnum);
                  if (isDetailField) {
                    detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                  } else {
                    filterSqlWhereForField.append(fieldCondition);
                  }
                }
                if (!Util.isEmpty(rightValue)) {
                  String tempString = " and ";
                  if (Util.isEmpty(leftValue)) {
                    tempString = "";
                  }
                  String fieldCondition = tempString + CommonConditionHandler.getTimeFieldCondition(preFix + ".", fieldName, ConditionTypeEnum.LTE.value(), rightValue, dateformatEnum);
                  if (isDetailField) {
                    detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                  } else {
                    filterSqlWhereForField.append(fieldCondition);
                  }
                }
                if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                  filterSqlWhereForField.append(")");
                }
              } else { // 精确查询
                String fieldCondition = CommonConditionHandler.getTimeFieldCondition(preFix + ".", fieldName, ConditionTypeEnum.EQ.value(), fieldValue, dateformatEnum);
                if (isDetailField) {
                  detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                } else {
                  filterSqlWhereForField.append(conditionType).append(fieldCondition);

                }
              }
            }
          } else if ("String".equalsIgnoreCase(type) || "Location".equalsIgnoreCase(type)) {// 字符串或者地址
            if (Util.isEmpty(fieldConditionType)) {
              if ("11".equals(fieldId) || "12".equals(fieldId)) {
                fieldConditionType = FilterConditionTypeEnum.in;
              } else {
                fieldConditionType = FilterConditionTypeEnum.like;
              }
            }
            if ("Location".equals(type)) {
              fieldName = PositionComponentFieldServiceImpl.buildAddrFieldName(fieldName);
            }
            if (isDetailField) {
              detailFieldParams.put("field_" + fieldId, fieldValue.replace("'", ""));
              detailFieldValueList.add(fieldValue.replace("'", ""));
              detailFieldParamsMap.put("field_" + fieldId, detailFieldValueList);
              detailStringValue.put("field_" + fieldId, true);
              detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId))
                          .add(rightUtil.getStringSqlWhere("", preFix + "." + fieldName, fieldValue, componentKey,
                              null, fieldConditionType, !isSubFormMain));
            } else if ("11".equals(fieldId) || "12".equals(fieldId)) {// 标签和隐私标签使用关联表查询。
              if (fieldConditionType == FilterConditionTypeEnum.in
                  || fieldConditionType == FilterConditionTypeEnum.include) {
                String idVal = fieldValue.replaceAll("'", "");
                String publicDb = "{$publicdb}.";
                filterSqlWhereForField
                          .append(conditionType).append(" form_table_data.id in (").append("select distinct target_id from ")
                          .append(publicDb).append("tag_link ").append("where tenant_key = '").append(tenantKey)
                          .append("' and module = 'ebuilderform' ").append(" and delete_type = 0 ")
                          .append(" and tag in (").append(idVal).append(")) "); // 关联表返回数据sql

              } else {
                String publicDb = "{$publicdb}.";
                publicDb = PlaceholderInterceptor2.sqlRepalce(publicDb);
                filterSqlWhereForField.append(conditionType);
                if (fieldConditionType == FilterConditionTypeEnum.isNull
                    || fieldConditionType == FilterConditionTypeEnum.notInclude) {
                  filterSqlWhereForField.append(" not ");
                }
                int privacyTag = 0;
                if ("12".equals(fieldId)) {
                  privacyTag = 1;
                }
                filterSqlWhereForField.append(" ( exists(select 1 from ").append(publicDb).append("tag_link o,").append(publicDb)
                            .append("tag tag2").append(" where form_table_data.id = o.target_id ").append("and tag2.id=o.tag and tag2.privacy=")
                            .append(privacyTag).append(" and form_table_data.tenant_key='").append(tenantKey).append("' and o.module = 'ebuilderform' and o.tenant_key='")
                            .append(tenantKey).append("'");
                if (isInFieldConditionType(fieldConditionType)) {
                  filterSqlWhereForField.append(" and o.tag in (").append(fieldValue).append(")");
                }
                filterSqlWhereForField.append(")) ");
              }
            } else {
              if (isSubFormMain && Util.null2String(SystemFieldEnum.id.getFieldName()).equals(fieldName)) {
                preFix = "detail_table";
              }
              filterSqlWhereForField.append(rightUtil.getStringSqlWhere(conditionType, preFix + "." + fieldName, fieldValue, componentKey, paramsMap,
                  fieldConditionType, false, isWordSegmentationSearch));
            }
          } else if ("9".equals(fieldId) || "109".equals(fieldId) || "8".equals(fieldId) || "108".equals(fieldId)
              || "2".equals(fieldId) || "102".equals(fieldId) || "6".equals(fieldId) || "106".equals(fieldId)
              || "15".equals(fieldId)) { // 人员和部门

            fieldConditionType = (FilterConditionTypeEnum) Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.in);
            String fieldCondition = " (" + preFix + "." + fieldName + fieldConditionType.getSqlKey();
            if (RightUtil.isInFieldConditionType(fieldConditionType)) {
              fieldCondition += " (" + fieldValue + ")" + " ";
            } else if (RightUtil.isEqFieldConditionType(fieldConditionType)) {
              fieldCondition += fieldValue;
            }
            if (fieldConditionType == FilterConditionTypeEnum.notIn
                || fieldConditionType == FilterConditionTypeEnum.notInclude
                || fieldConditionType == FilterConditionTypeEnum.notEq) {

              fieldCondition += " or " + preFix + "." + fieldName + " is null ";
            }

            fieldCondition += ")";
            filterSqlWhereForField.append(conditionType).append(fieldCondition);

          } else { // 其他类型按等于/不等于以参数方式查询
            fieldConditionType = (FilterConditionTypeEnum) Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.eq);
            String fieldCondition = "";
            if (fieldConditionType != FilterConditionTypeEnum.isNull
                && fieldConditionType != FilterConditionTypeEnum.isNotNull) {
              if (fieldConditionType == FilterConditionTypeEnum.eq
                  || fieldConditionType == FilterConditionTypeEnum.notEq) {
                fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey() + "?";
                if ("Switch".equalsIgnoreCase(type)) {
                  fieldCondition = getSwitchCondition(preFix + "." + fieldName, fieldValue, fieldConditionType,
                      fieldCondition);
                }
              }
            } else {
              fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
            }
            if (isDetailField) {
              detailFieldParams.put("field_" + fieldId, fieldValue);
              detailFieldValueList.add(fieldValue);
              detailFieldParamsMap.put("field_" + fieldId, detailFieldValueList);
              detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
            } else {
              filterSqlWhereForField.append(conditionType).append(fieldCondition);
              rightUtil.dealParamsMap(paramsMap, fieldValue);
            }
          }
          if (!isDetailField) {
            filterSqlWhere.append(filterSqlWhereForField);
          } else {
              detailConditionType.put(subFormId + "" + fieldId, fieldConditionType);
              filterConditionTypeEnums.add(fieldConditionType);
              detailConditionTypes.put(subFormId + "" + fieldId, filterConditionTypeEnums);
          }
        }
      }
    }
    // -----------------------处理明细字段拼接的sql------------------------
    if (detailFieldSql.size() > 0) {
      String allSubFormSql = "";
      for (Long subFormId : detailFieldSql.keySet()) {
        String subFormSql = "";
        if (detailFieldSql.get(subFormId).size() > 0) {
          String tableName = subFormSchemaMap.get(subFormId);
          String detailFieldName = "";
          String detailConditionSql = "";
          if (Util.isNotEmpty(detailFieldInfo) && detailFieldInfo.containsKey(subFormId)) {
            detailFieldName = Util.null2String(detailFieldInfo.get(subFormId));
          }
          for (Long fieldId : detailFieldSql.get(subFormId).keySet()) {
            List<FilterConditionTypeEnum> fieldConditionTypes = detailConditionTypes.get(subFormId + "" + fieldId);
            if (Util.isNotEmpty(fieldConditionTypes)) {
              for (int k = 0; k < fieldConditionTypes.size(); k++) {
                FilterConditionTypeEnum fieldConditionType = fieldConditionTypes.get(k);
                if (isSubFormMain) { //明细字段筛选处理
                  List<String> sqlList = detailFieldSql.get(subFormId).get(fieldId);
                  if (sqlList.size() > 0) {
                    subFormSql = getSubFormSqlBySqlList(sqlList, conditionType, k);
                    if (detailFieldParams.containsKey("field_" + fieldId)) {
                      boolean detailString = detailStringValue.get("field_" + fieldId) == null ? false : detailStringValue.get("field_" + fieldId).booleanValue();
                      if (Util.isNotEmpty(detailFieldParamsMap.get("field_" + fieldId))) {
                        List<String> detailFieldParamsList = detailFieldParamsMap.get("field_" + fieldId);
                        if (Util.isNotEmpty(detailFieldParamsList) && detailFieldParamsList.size() == sqlList.size()) {
                          rightUtil.dealParamsMapForDetail(paramsMap, Util.null2String(detailFieldParamsList.get(k)),
                              fieldConditionType, detailString);
                        }
                      } else {
                        rightUtil.dealParamsMapForDetail(paramsMap, Util.null2String(detailFieldParams.get("field_" + fieldId)), fieldConditionType, detailString);
                      }
                    }
                  }
                  if (Util.isNotEmpty(subFormSql)) {
                    allSubFormSql += conditionType + subFormSql;
                  }
                } else { //明细字段以子查询筛选
                  if(FilterConditionTypeEnum.notIn == fieldConditionType
                      || FilterConditionTypeEnum.notInclude == fieldConditionType
                      || FilterConditionTypeEnum.notLike == fieldConditionType){
                    subFormSql = " not exists (select 1 from " + tableName + " where " + tableName +
                            ".FORM_DATA_ID =form_table_data.FORM_DATA_ID  " + subFormDataDeleteSql(tableName);
                  }else {
                    subFormSql = " exists (select 1 from " + tableName + " where " + tableName +
                            ".FORM_DATA_ID =form_table_data.FORM_DATA_ID  " + subFormDataDeleteSql(tableName);
                  }

                  List<String> sqlList = detailFieldSql.get(subFormId).get(fieldId);
                  // 如果有两个明细字段，两个字段的条件时 大于 10 小于5 ，这样就压根连一条数据都搜不出来。因此分开处理。
                  if (sqlList.size() > 0) {
                    subFormSql += " and ( " + getSubFormSqlBySqlList(sqlList, conditionType, k) + " ) ";
                    detailConditionSql += " and ( " + getSubFormSqlBySqlList(sqlList, conditionType, k) + " ) ";
                    if (detailFieldParams.containsKey("field_" + fieldId)) {
                      boolean detailString = (detailStringValue.get("field_" + fieldId) == null ? false : detailStringValue.get("field_" + fieldId).booleanValue());
                      if (Util.isNotEmpty(detailFieldParamsMap.get("field_" + fieldId))) {
                        List<String> detailFieldParamsList = detailFieldParamsMap.get("field_" + fieldId);
                        if (Util.isNotEmpty(detailFieldParamsList) && detailFieldParamsList.size() == sqlList.size()) {
                          rightUtil.dealParamsMapForDetail(paramsMap, Util.null2String(detailFieldParamsList.get(k)),
                              fieldConditionType, detailString);
                        }
                      } else {
                        rightUtil.dealParamsMapForDetail(paramsMap, Util.null2String(detailFieldParams.get("field_" + fieldId)), fieldConditionType, detailString);
                      }
                    }
                  }
                  if (FilterConditionTypeEnum.notIn == fieldConditionType || FilterConditionTypeEnum.notInclude == fieldConditionType) {
                    subFormSql = detailFieldConditionSql(fieldConditionType, tableName, detailFieldName, detailConditionSql);
                  } else {
                    subFormSql = subFormSql + ")";
                  }
                  if (Util.isNotEmpty(subFormSql)) {
                    allSubFormSql += conditionType + subFormSql;
                  }
                }
              }
            }
          }
        }
      }
      if (!"".equals(allSubFormSql)) {
        filterSqlWhere.append(allSubFormSql);
      }
    }
    // 自定义条件
    String customConditionsSql = physicalTableRightSqlUtil.getCustomConditionsSql(list.getObjId(),
        user, groupCustomSets, groupCustomParams, false,
        params, conditionType);
    if (Util.isNotEmpty(customConditionsSql)) {
      filterSqlWhere.append(conditionType).append(customConditionsSql);
    }
    if (filterSqlWhere.toString().startsWith(conditionType)) {
      filterSqlWhere = new StringBuilder(filterSqlWhere.substring(conditionType.length()));
    }
    if (Util.isNotEmpty(filterSqlWhere.toString())) {
      filterSqlWhere = new StringBuilder(" (" + filterSqlWhere + ")");
    }
    sqlWhere += filterSqlWhere;

    return sqlWhere;
  }

}
