/*
 * Builds SQL condition fragments for physical-table queries. Each fragment starts with a
 * data_status filter, either status 1 only or 0 and 1 when temporary data is included. It then
 * adds either the SQL of a system preset chosen from configMap or a condition tree parsed from
 * configMap and rendered by ebuilderConditionBuilder. Placeholders written as {key} are then
 * filled from params, and any exception turns the fragment into one that matches no rows. Outer
 * data source and permission conditions are passed on to the same builder.
 */
package com.zalmevel.ebuilder.form.base.utils.physicaltable;

import com.google.common.collect.Maps;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceModule;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderFieldValue;
import com.zalmevel.ebuilder.form.base.utils.EbCommonListGroupUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.EbuilderConditionBuilder;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.EbuilderConditionUtil;
import com.zalmevel.ebuilder.form.bean.filter.ListSearchGroupCustomSetEnum;
import com.zalmevel.ebuilder.form.bean.filter.ListSearchGroupCustomSetSqlDto;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 物理表条件工具类
 */
@Component
public class PhysicalTableConditionUtil {

    private static final Logger              log = LoggerFactory.getLogger(PhysicalTableConditionUtil.class);

    @Autowired
    private EbuilderConditionBuilder         ebuilderConditionBuilder;

    @Autowired
    private EbCommonListGroupUtil            listGroupUtil;


    /**
     * An empty prefix falls back to "form_table_data", and a dot is added only when the trimmed
     * prefix lacks one. For example "t" gives "t.", "t." stays "t.", and "t. " is returned
     * untrimmed because its trimmed form already ends with a dot.
     */
    public static String getPhyConditionTablePrefix(String tablePrefix) {

        //默认使用form_table_data实例
        String tablePrefixTemp = Util.isEmpty(tablePrefix) ? "form_table_data" : tablePrefix;
        return tablePrefixTemp.trim().endsWith(".") ? tablePrefixTemp : tablePrefixTemp + ".";
    }

    public String getConditionSql(String objId, Map<String, Object> configMap, SimpleEmployee employee,
        Map<String, Object> params) {
        return getConditionSql(objId, configMap, employee, params, null);
    }

    public String getConditionSql(String objId, Map<String, Object> configMap, SimpleEmployee employee,
        Map<String, Object> params, String tablePrefix) {
            String phyConditionTablePrefix = PhysicalTableConditionUtil.getPhyConditionTablePrefix(tablePrefix);
            // The leading " and " lets callers append the result directly after an existing WHERE
            // clause.
            String conditionsSql = " and " + phyConditionTablePrefix + "data_status =1 ";
            return  getBaseConditionStr(conditionsSql, objId, configMap, employee, params, tablePrefix);
    }

    public String getConditionSqlWithTempData(String objId, Map<String, Object> configMap, SimpleEmployee employee,
            Map<String, Object> params) {
        return  getConditionSqlWithTempData(objId,configMap,employee,params,null);
    }

    public String getOuterDataSourceCondition(ConditionTreeDto conditionDto, Map<Long,EbuilderFieldValue> idAndValueMap,String tablePrefix,String tenantKey){
       return  ebuilderConditionBuilder.getOuterDataSourceCondition(conditionDto,idAndValueMap,tablePrefix,tenantKey);
    }

    public String getConditionSqlWithTempData(String objId, Map<String, Object> configMap, SimpleEmployee employee,
           Map<String, Object> params, String tablePrefix) {
        String phyConditionTablePrefix = PhysicalTableConditionUtil.getPhyConditionTablePrefix(tablePrefix);
        // Same as the status-1 variant, but rows with data_status 0 also match.
        String conditionsSql = " and " + phyConditionTablePrefix + "data_status  in (0,1) ";
        return  getBaseConditionStr(conditionsSql, objId, configMap, employee, params, tablePrefix);
    }

    public String getBaseConditionStr(String conditionsSql,String objId,Map<String, Object> configMap,
                                      SimpleEmployee employee,Map<String, Object> params){
        return getBaseConditionStr(conditionsSql,objId,configMap,employee,params,null);
    }
    public String getBaseConditionStr(String conditionsSql,String objId,Map<String, Object> configMap,
                                      SimpleEmployee employee,Map<String, Object> params, String tablePrefix){
        // A null or empty base becomes "", so the joins below omit the extra " and " when there is
        // no base.
        conditionsSql = Util.isEmpty(conditionsSql) ? "" : conditionsSql;
        String tempSql = "";
        try {

            // 处理固定条件
            if (ListSearchGroupCustomSetEnum.checkSysOption(configMap)) {
                ListSearchGroupCustomSetEnum sysOption = ListSearchGroupCustomSetEnum.getEnumByConditionData(configMap);
                if (Util.isNotEmpty(sysOption)) {
                    ListSearchGroupCustomSetSqlDto searchGroupCustomSetSql = listGroupUtil.getSearchGroupCustomSetSql(sysOption,
                            employee, objId,tablePrefix);
                    if (Util.isNotEmpty(searchGroupCustomSetSql) && Util.isNotEmpty(searchGroupCustomSetSql.getSql())) {
                        tempSql = searchGroupCustomSetSql.getSql();
                    }
                }
            }
            else {
                // params为空时使用空map
                params = Util.isEmpty(params) ? Collections.emptyMap() : params;

                // 转换params入参的value为string
                Map<String, String> customParamMap = Maps.newHashMapWithExpectedSize(params.size());
                // Values are stringified, so a null value becomes whatever Util.null2String
                // returns, because the condition parser takes string parameters.
                for (Map.Entry<String, Object> paramsEntry : params.entrySet()) {
                    customParamMap.put(paramsEntry.getKey(), Util.null2String(paramsEntry.getValue()));
                }
                // 获取字段条件配置，转化ConditionTreeDto
                ConditionTreeDto conditionDto = EbuilderConditionUtil
                        .analysisCondtionCfg2ConditionTreeDto(configMap, customParamMap);
                // objId is parsed with Util.getLongValue, so a non-numeric id reaches the builder
                // as whatever default that method returns.
                tempSql = ebuilderConditionBuilder.getConditionSql(employee, Util.getLongValue(objId), conditionDto,tablePrefix);

            }
            // sql更新
            if(!Util.isEmpty(tempSql)) {
                //params中参数替换
                if(params != null){
                    Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
                    while(iterator.hasNext()){
                        Map.Entry<String, Object> entry = iterator.next();
                        String key = entry.getKey();
                        // Every occurrence of {key} is replaced, and single quotes in the value
                        // are doubled. For example the key name with value O'Neil turns {name}
                        // into O''Neil.
                        if(tempSql.contains("{"+key+"}")){
                            tempSql = tempSql.replace("{"+key+"}", Util.null2String(entry.getValue()).replace("'", "''"));
                        }
                    }
                }
                // The two parts are joined with " and ". For example " and t.data_status =1 "
                // followed by the condition gives " and t.data_status =1  and <condition>", while
                // an empty base yields the condition alone.
                conditionsSql = conditionsSql + (Util.isEmpty(conditionsSql) ? "" : " and ") + tempSql;
            }
        }
        catch (Exception e) {
            // On any failure the base status filter is kept and " 1=2 " is appended, so the whole
            // condition is false and the query returns no rows. The exception is logged.
            conditionsSql = conditionsSql + (Util.isEmpty(conditionsSql) ? "" : " and ") + " 1=2 ";
            log.error("getBaseConditionStr",e);
        }
        return conditionsSql;
    }

   public String getEbFormCondition(PermissionForDatasourceModule permissionForDatasourceModule){
        ConditionTreeDto conditionDto = EbuilderConditionUtil
                .analysisCondtionCfg2ConditionTreeDto(permissionForDatasourceModule.getConfigMap());
        // A stringify-then-parse round trip through JSONUtil gives the module a tree rebuilt from
        // its JSON form, not the instance returned by the parser.
        conditionDto = JSONUtil.parse(JSONUtil.stringify(conditionDto),ConditionTreeDto.class);
        permissionForDatasourceModule.setConditionDto(conditionDto);
        return ebuilderConditionBuilder.getEBFormCondition(permissionForDatasourceModule);
    }
}
