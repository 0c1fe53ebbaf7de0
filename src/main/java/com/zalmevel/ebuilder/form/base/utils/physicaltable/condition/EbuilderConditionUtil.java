/*
 * Turns stored custom-condition text and filter configurations into SQL fragments and condition
 * trees. On the SQL side, the four-argument buildConditionExecStr selects from the object's main
 * table as t1. It left-joins related tables as d1, d2 and so on, ordered by form id, and wraps the
 * condition in a where clause. The five-argument overload either nests that query in an "in"
 * subquery or rewrites the t1./d1. aliases inline, depending on the per-thread
 * EbuilderConditionDto. The static tree methods pass a config map through the query-filter
 * wrapper, which Spring stores in a static field, and rebuild the filter locally when no condition
 * type comes back.
 */
package com.zalmevel.ebuilder.form.base.utils.physicaltable.condition;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.form.physical.enums.FormTableType;
import com.zalmevel.common.form.physical.service.FormTableDynamicService;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.RequestParamsHolder;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.DwQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderConditionDto;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.EbQueryFilterBizWrapper;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableConditionUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.service.ApplicationContextHelper;
import com.zalmevel.ebuilder.form.multiphysical.MultiPhysicalTableService;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbuilderConditionUtil {


    /**
     * Writes the injected wrapper into the static field so the static tree methods can reach it.
     */
    public EbuilderConditionUtil(EbQueryFilterBizWrapper queryFilterBizWrapper) {
        ebQueryFilterBizWrapper = queryFilterBizWrapper;
    }

    /**
     * Returns the given wrapper, or takes one from the application context when it is null.
     */
    public static EbQueryFilterBizWrapper getEbQueryFilterBizWrapper(EbQueryFilterBizWrapper ebQueryFilterBizWrapper) {
        return ebQueryFilterBizWrapper == null
                ? ApplicationContextHelper.popBean(EbQueryFilterBizWrapper.class)
                : ebQueryFilterBizWrapper;
    }

    @Autowired
    public void setEbQueryFilterBizWrapper(EbQueryFilterBizWrapper ebQueryFilterBizWrapper) {
        EbuilderConditionUtil.ebQueryFilterBizWrapper = ebQueryFilterBizWrapper;
    }

    /**
     * Shared by every instance and by the static methods; it is null until Spring constructs this
     * component.
     */
    private static EbQueryFilterBizWrapper ebQueryFilterBizWrapper;

    @Autowired
    private ObjService objService;
    @Autowired
    private FormTableDynamicService formTableDynamicService;
    @Autowired
    private ObjDao objDao;
    @Autowired
    protected MultiPhysicalTableService multiPhysicalTableService;
    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;

    private static final Logger logger = LoggerFactory.getLogger(EbuilderConditionUtil.class);

    // 当前线程的条件配置
    private static final ThreadLocal<EbuilderConditionDto> local = new ThreadLocal<>();

    /**
     * Returns null when nothing was set on the current thread; buildConditionExecStr then falls
     * back to a default EbuilderConditionDto.
     */
    public static EbuilderConditionDto getEbuilderConditionDto() {
        return local.get();
    }

    /**
     * The value stays bound to the thread until remove is called.
     */
    public static void setEbuilderCondtionDto(EbuilderConditionDto ebuilderCondtionDto) {
        local.set(ebuilderCondtionDto);
    }

    public static void remove() {
        local.remove();
    }

    /**
     * 构建自定义中条件的sql拼接体
     */

    public String buildConditionCheckBaseStr(Long objId, String tenantKey, String conditionStr) {
        // Builds "select 1 ... where (cond)"; an empty result means the condition was blank.
        String conditionExecStr = buildConditionExecStr("1", objId, tenantKey, conditionStr);
        if (Util.isEmpty(conditionExecStr)) {
            // With a blank condition, a query over the main table is still returned, and it
            // matches no rows.
            Obj obj = this.objDao.selectByPrimaryKey(objId, tenantKey);
            String tableName = obj.getTableName();
            String queryStr = "select 1 from " + tableName + " where 1=2";
            return queryStr;
        }
        // Appending "and 1=2" keeps the full joins and condition but guarantees an empty result.
        return buildConditionExecStr("1", objId, tenantKey, conditionStr) + " and 1=2 ";
    }

    /**
     * 构建自定义条件中条件的sql拼接体  当前缀不为空时 处理前缀的表名别名固定词语，sub表达式的权限验证
     */
    public String buildConditionExecStr(Long objId, String tenantKey, String conditionStr,
                                        String queryField, String tablePrefix) {
        // When no dto is bound to this thread, a new default dto decides the mode.
        EbuilderConditionDto ebuilderConditionDto = Util.emptyOr(getEbuilderConditionDto(),
                new EbuilderConditionDto());
        boolean sqlConditoinNeedSubQuery = ebuilderConditionDto.getSqlConditoinNeedSubQuery();
        boolean removeSubQuery = this.ebuilderConfiguration.getCondition().getRemoveSubQuery();
        // 当启用条件中的子表需要子查条件的配置,兼容不传子查询条件的配置时自动替换
        if (sqlConditoinNeedSubQuery && removeSubQuery) {
            // The pattern matches a detail alias such as d2. at the start or after whitespace or
            // "(". For example, "t1.age>3" has no match and switches to inline mode, while
            // "(d2.x=1)" keeps the subquery.
            String regex = "(\\s|\\()d\\d+\\.|^d\\d+\\.";
            Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
            Matcher matcher = pattern.matcher(conditionStr);
            sqlConditoinNeedSubQuery = matcher.find();
        }
        // 判断是否需要子查询方式
        if (sqlConditoinNeedSubQuery) {
            // 未传查询字段时默认使用前缀下的id
            if (Util.isEmpty(queryField)) {
                // Without a query field, the prefixed id column is compared against the subquery.
                String phyConditionTablePrefix = PhysicalTableConditionUtil.getPhyConditionTablePrefix(tablePrefix);
                queryField = " " + phyConditionTablePrefix + "id";
            }
            // The result has the form "<field> in ( select t1.id from <table> t1 ... where (cond)
            // )".
            String conditionExecStr = buildConditionExecStr("t1.id", objId, tenantKey, conditionStr);
            // An empty condition yields an empty string rather than "field in ()".
            if (Util.isEmpty(conditionExecStr)) {
                return "";
            }
            return queryField + " in (" + conditionExecStr + " ) ";
        } else {
            tablePrefix = PhysicalTableConditionUtil.getPhyConditionTablePrefix(tablePrefix);
            // Only t1. after a space, "(", "=", ">", "<", newline, tab or comma is rewritten, so
            // text like "xt1." is untouched. A newline or tab before the alias becomes a space.
            // For example, with prefix "p.", "a=t1.name" becomes "a=p.name".
            conditionStr = conditionStr.replace(" t1.", " " + tablePrefix)
                    .replace("(t1.", "(" + tablePrefix).replace("=t1.", "=" + tablePrefix)
                    .replace(">t1.", ">" + tablePrefix).replace("<t1.", "<" + tablePrefix)
                    .replace("\nt1.", " " + tablePrefix).replace("\tt1.", " " + tablePrefix)
                    .replace(",t1.", "," + tablePrefix);

            // Only d1 is renamed to detail_table; d2 and higher aliases stay as written.
            conditionStr = conditionStr.replace(" d1.", " detail_table.")
                    .replace("(d1.", "(detail_table.").replace("=d1.", "=detail_table.")
                    .replace(">d1.", ">detail_table.").replace("<d1.", "<detail_table.")
                    .replace("\nd1.", " detail_table.").replace("\td1.", " detail_table.")
                    .replace(",d1.", ",detail_table.");

            // A leading alias has no preceding character, so the replacements above miss it.
            // startsWith guarantees that replaceFirst hits position zero.
            if (conditionStr.startsWith("t1.")) {
                conditionStr = conditionStr.replaceFirst("t1.", tablePrefix);
            }

            if(conditionStr.startsWith("d1.")){
                conditionStr = conditionStr.replaceFirst("d1.", "detail_table.");
            }

            // Parentheses keep the fragment's own and/or precedence when the caller joins it into
            // a larger where clause.
            if (Util.isNotEmpty(conditionStr)) {
                conditionStr = " ( " + conditionStr + " ) ";
            }
            return conditionStr;
        }
    }

    /**
     * 构建自定义条件中条件的sql拼接体
     * 物理表使用,需要权限校验的sql使用
     *
     * @param objId        表单或明细对象id
     * @param tenantKey    租户id
     * @param conditionStr 条件
     * @return 更新自动处理前缀的多条件sql
     */
    public String buildConditionExecStr(String queryField, Long objId, String tenantKey, String conditionStr) {
        // A blank condition short-circuits before any database lookup.
        if (Util.isEmpty(conditionStr)) {
            return "";
        }
        Obj obj = this.objDao.selectByPrimaryKey(objId, tenantKey);
        // Uses the object's own form id, or asks objService when it is empty.
        Long formId = Util.isEmpty(obj.getFormId()) ? objService.getFormId(tenantKey, objId) : Util.getLongValue(obj.getFormId());
        StringBuilder conditionBuilder = new StringBuilder();
        conditionBuilder.append(" select ").append(queryField).append(" from ");
        conditionBuilder.append(obj.getTableName()).append(" t1 ");
        // Without a logged-in user, an employee built only from the tenant key is used for the
        // table lookup.
        SimpleEmployee currentEmp = Util.emptyOr(UserUtils.getCurrentEmp(), new SimpleEmployee(tenantKey));
        List<FormTable> allTableName = Util.emptyOr(this.formTableDynamicService.findAllTableName(formId,
                Lists.newArrayList(0), currentEmp), Collections.emptyList());
        boolean multiPhysicalTable = false;
        try {
            // The statement needs multi-physical translation only when more than one table exists
            // and at least one is SUBSIDIARY.
            if (Util.isNotEmpty(allTableName) && allTableName.size() > 1) {
                for (FormTable formTable : allTableName) {
                    if (Util.equals(FormTableType.SUBSIDIARY, formTable.getTableType())) {
                        multiPhysicalTable = true;
                        break;
                    }
                }
            }
            // Drops the form's own table(s). The remaining tables are sorted by ascending form id,
            // so d1 is the lowest id.
            allTableName = allTableName.stream().filter(table -> !formId.equals(table.getForm().getId())).collect(Collectors.toList());
            if (Util.isNotEmpty(allTableName)) {
                // 按照表单id进行排序,保证别名对应子表
                allTableName.sort(Comparator.comparing(table -> table.getForm().getId()));
                // 按照表单id进行排序后别名转换
                for (int i = 0; i < allTableName.size(); i++) {
                    FormTable subForm = allTableName.get(i);
                    // A table is joined only when its alias appears in the condition. For example,
                    // with related forms 7 and 9 and the condition "d2.amount>0", only form 9's
                    // table is joined as d2 on form_data_id.
                    if (conditionStr.contains("d" + (i + 1) + ".")) {
                        conditionBuilder.append(" left join ").append(subForm.getTableName()).append(" d").append(i + 1)
                                .append(" on t1.form_data_id = d").append(i + 1).append(".form_data_id ");
                    }
                }
            }

        } catch (Exception e) {
            // Logs the ids and table list, then stops with an AppException, so no partial SQL is
            // returned.
            logger.error("buildConditionExecStr objId:{}, formId:{}, allTable:{}.", objId, formId, JSONUtil.stringify(allTableName));
            logger.error("buildConditionExecStr ex:", e);
            throw new AppException("自定义sql条件解析异常,请查看日志");
        }
        // The condition is wrapped in parentheses so any "or" inside it stays bound within the
        // where clause.
        conditionBuilder.append(" where (").append(conditionStr).append(")");
        String conditionExecStr = conditionBuilder.toString();
        // The whole assembled statement, joins included, is passed through the multi-physical
        // service.
        if (multiPhysicalTable) {
            // 多物理表sql处理逻辑
            conditionExecStr = multiPhysicalTableService.multiPhysicalTableSqlTransfer(conditionExecStr, obj, currentEmp);
        }
        return conditionExecStr;
    }


    /*
     * 将条件配置解析为条件树
     * */
    public static ConditionTreeDto analysisCondtionCfg2ConditionTreeDto(Map<String, Object> configMap) {
        // Same as the two-argument form with no extra request parameters, so the thread's request
        // parameters are left untouched.
        return analysisCondtionCfg2ConditionTreeDto(configMap, null);
    }

    /*
     * 将条件配置解析为条件树,可附带自定义请求参数
     * */
    public static ConditionTreeDto analysisCondtionCfg2ConditionTreeDto(Map<String, Object> configMap, Map<String, String> customParams) {
        ConditionTreeDto conditionDto = new ConditionTreeDto();
        // With isTreeDto true, the treeDto map is converted directly; any conversion error returns
        // an empty tree instead of failing.
        if (Boolean.parseBoolean(Util.null2String(configMap.get("isTreeDto")))) {

            try {
                // 新的条件，直接传入 ConditionTreeDto 结构
                JSONObject jsonObject = new JSONObject((Map) configMap.get("treeDto"));
                return jsonObject.toJavaObject(ConditionTreeDto.class);
            } catch (Exception e) {
                return conditionDto;
            }
        }

        QueryDto queryDto = new QueryDto();
        queryDto.setConditionTrees(new com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto());
        boolean hasCustomParams = Util.isNotEmpty(customParams);
        // Saved so the finally block can restore the thread's request parameters after the
        // temporary override.
        Map<String, String> originalParams = RequestParamsHolder.getRequestParams();
        try {
            if (hasCustomParams) {
                // Works on a copy, so the original map is not changed. Custom values replace
                // same-named keys.
                Map<String, String> requestParams = originalParams == null ? Maps.newHashMap() : Maps.newHashMap(originalParams);
                requestParams.putAll(customParams);
                if (Util.isNotEmpty(requestParams) && requestParams.containsKey("cookie")) {
                    String cookie = Util.null2String(requestParams.get("cookie"));
                    // Adds the "ETEAMSID=" prefix unless it is already there (case-insensitive);
                    // for example, "abc" becomes "ETEAMSID=abc".
                    cookie = Util.isNotEmpty(cookie) && !cookie.toLowerCase().startsWith("eteamsid=") ? ("ETEAMSID=" + cookie) : cookie;
                    requestParams.put("cookie", cookie);
                }
                RequestParamsHolder.setRequestParams(requestParams);
            }
            // The wrapper fills queryDto's condition trees from the config map, using the request
            // parameters in effect at this point.
            ebQueryFilterBizWrapper.buildSqlWhereParamsWithDubbo(configMap, queryDto);
            com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto conditionTrees = queryDto.getConditionTrees();
            conditionTrees = Util.emptyOr(conditionTrees, new com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto());
            String filterConditionType = Util.null2String(conditionTrees.getFilterConditionType());
            // An empty or "0" condition type means the wrapper gave no usable tree. The filter is
            // then rebuilt locally, and a JSON round trip converts between the two
            // ConditionTreeDto classes.
            if ("".equals(filterConditionType) || "0".equals(filterConditionType)) {
                boolean filterIsNull = Boolean.parseBoolean(Util.null2String(configMap.get("filterIsNull")));
                Map<String, Object> filter = QueryFilterBiz.analysisConfigFilter(configMap, "", filterIsNull, SourceType.FORM, null, new HashMap<>());
                com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto conditionTreeDto = DwQueryBuilder.conditions(new JSONObject(filter), new ArrayList<>());
                conditionDto = JSONUtil.parse(JSONUtil.stringify(conditionTreeDto), ConditionTreeDto.class);
            } else {
                // Otherwise, same-named properties are copied from the datasource tree into the
                // returned dto.
                BeanUtils.copyProperties(conditionTrees, conditionDto);
            }
        } finally {
            // Parameters are restored only if they were replaced; when none existed before, they
            // are cleared instead.
            if (hasCustomParams) {
                if (originalParams != null) {
                    RequestParamsHolder.setRequestParams(originalParams);
                } else {
                    RequestParamsHolder.clearRequestParams();
                }
            }
        }
        return conditionDto;
    }


    /**
     * Parses the JSON condition with Gson and returns the datasource tree, or null for empty
     * input.
     */
    public static com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto getConditionTreeDto(String ConditionData) {
        if (Util.isNotEmpty(ConditionData)) {
            QueryDto queryDto = new QueryDto();
            Map<String, Object> configMap = new Gson().fromJson(ConditionData, new TypeToken<Map<String, Object>>() {
            }.getType());
            queryDto.setConditionTrees(new com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto());
            // Falls back to the context bean when the static wrapper has not been injected yet.
            getEbQueryFilterBizWrapper(ebQueryFilterBizWrapper).buildSqlWhereParamsWithDubbo(configMap, queryDto);
            com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto conditionTrees = queryDto.getConditionTrees();
            conditionTrees = Util.emptyOr(conditionTrees, new com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto());
            // A node marked non-parent with no compare type carries no comparison, so it is marked
            // as a parent.
            if (Util.isNotEmpty(conditionTrees.getIsParent()) && !conditionTrees.getIsParent() && Util.isEmpty(conditionTrees.getCompareType())) {
                conditionTrees.setIsParent(true);
            }
            String filterConditionType = Util.null2String(conditionTrees.getFilterConditionType());
            // Same rule as in analysisCondtionCfg2ConditionTreeDto: an empty or "0" type rebuilds
            // the tree from the config filter.
            if ("".equals(filterConditionType) || "0".equals(filterConditionType)) {
                boolean filterIsNull = Boolean.parseBoolean(Util.null2String(configMap.get("filterIsNull")));
                Map<String, Object> filter = QueryFilterBiz.analysisConfigFilter(configMap, "", filterIsNull);
                com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto conditions = DwQueryBuilder.conditions(new JSONObject(filter), new ArrayList<>());
                if (Util.isNotEmpty(conditions.getIsParent()) && !conditions.getIsParent() && Util.isEmpty(conditions.getCompareType())) {
                    conditions.setIsParent(true);
                }
                return conditions;
            } else {
                return conditionTrees;
            }
        }
        // Empty input gives null, not an empty tree.
        return null;
    }
}
