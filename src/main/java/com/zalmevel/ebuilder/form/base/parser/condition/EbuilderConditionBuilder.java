/*
 * Turns a tree of condition nodes into SQL filter text. Parent nodes join their children's results
 * with OR or AND and wrap groups of more than one child in parentheses. Leaf nodes are rendered by
 * a handler that EbuilderConditionFactory looks up by compare type. getConditionSql checks
 * configuration and inputs, then generateCondition recurses through getSql and handleConditionStr,
 * while a per-thread counter shared by these methods caps how many leaves one run may render.
 * Separate recursive paths serve external data sources and form-module permission filters; the
 * latter writes flags and a second SQL string back into the module object it receives.
 */
package com.zalmevel.ebuilder.form.base.parser.condition;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.entity.SqlAndText;
import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceModule;
import com.zalmevel.ebuilder.form.base.parser.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.parser.condition.factory.EbuilderConditionFactory;
import com.zalmevel.ebuilder.form.base.parser.condition.factory.EbuilderConditionHandler;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.ebuilder.teams.etform.base.query.ModuleField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 条件SQL构建器
 */
@Component
public class EbuilderConditionBuilder{

    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;
    @Autowired
    private EbdfEncryptHelper encryptHelper;
    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;
    @Autowired
    private ConditionBaseParser conditionBaseParser;
    @Autowired
    private PermissionForDataSourceRelatedConditonHandler permissionForDataSourceRelatedConditonHandler;
    /**
     * Per-thread count of leaves rendered in the current run: generateCondition resets it to 0,
     * limitConditionSize increments it, and it is removed after getConditionSql or when the limit
     * is exceeded.
     */
    private final ThreadLocal<Integer> currentNum = new ThreadLocal<>();

    private static final Logger logger = LoggerFactory.getLogger(EbuilderConditionBuilder.class);
    /**
     * 解析对象条件。
     * @param employeeId
     * @param module
     * @param objId
     * @param objInfosMap
     * objIdFieldIdFieldMap 模块字段信息
     * @param conditionDto 条件sql构建所需数据
     * @return 过滤条件Sql
     */
    public String getConditionSql(String tenantKey,Long employeeId,String module, Long objId, Map<String, Object> objInfosMap, ConditionTreeDto conditionDto,String tablePrefix) {
        // The empty string is returned whenever conditions are disabled, the tree is null or the
        // object's field map is missing.
        String conditionSql = "";
        if(!ebuilderConfiguration.getCondition().isEnableCondition()) return conditionSql;
        if(Objects.isNull(conditionDto)) return conditionSql;
        // The map entry is cast unchecked, so a value of another type fails here with
        // ClassCastException. An objId with no entry gives a null field map, which
        // generateCondition accepts.
        Map<Long, Map<String, ModuleField>> objIdFieldIdFieldMap = (Map<Long, Map<String, ModuleField>>)objInfosMap.get("objIdFieldIdFieldMap");
        if(Objects.isNull(objIdFieldIdFieldMap)) return conditionSql;
        Map<String, ModuleField> fieldIdFieldMap = objIdFieldIdFieldMap.get(objId);
        // The tree is rebuilt from its JSON text, so generation works on a freshly parsed instance
        // rather than on the caller's object.
        conditionDto = JSONUtil.parse(JSONUtil.stringify(conditionDto),ConditionTreeDto.class);
        conditionSql = generateCondition(conditionDto, fieldIdFieldMap, tenantKey, tablePrefix);
        // Clears the thread's counter so that a pooled thread does not carry it into its next
        // request.
        currentNum.remove();
        return conditionSql;
    }
    /**
     * Same as the full overload, with an empty table prefix.
     */
    public String getConditionSql(String tenantKey,Long employeeId,String module, Long objId, Map<String, Object> objInfosMap, ConditionTreeDto conditionDto) {
        return this.getConditionSql(tenantKey,employeeId, module, objId, objInfosMap, conditionDto, "");
    }

    /**
     * Entry point for one tree: it resets the leaf counter, works out which fields are encrypted,
     * then either joins the children of a parent node or renders a lone leaf.
     */
    public String generateCondition(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap,String tenantKey,String tablePrefix) {
        StringBuffer conditionStr = new StringBuffer();
        boolean isParent = conditionDto.getIsParent();
        // Resetting here makes the count span the whole tree, because the recursive getSql calls
        // never reset it.
        currentNum.set(0);  // 最大条件限制 跟随用户条件生成周期
        List<Long> encryptFieldIds = new ArrayList<>();
        // With a null or empty field map no field counts as encrypted, so no leaf is skipped for
        // that reason.
        if (Util.isNotEmpty(fieldIdFieldMap)){
            List<Long> allFieldIds = fieldIdFieldMap.values().stream().map(n->Util.getLongValue(n.getFieldId())).collect(Collectors.toList());
            encryptFieldIds = encryptHelper.getEncryptFieldIds(tenantKey, allFieldIds);
        }
        if (isParent) {
            List<ConditionTreeDto> datas = Optional.ofNullable(conditionDto.getConditionList()).orElse(new ArrayList<>());
            // 获取条件父节点间的组合关系，取字典ebfd_condition_parents_relation的对应数值 0 or 1
            String relationship = Util.null2String(conditionDto.getRelationship());
            // Only "0" means OR; null, empty or any other value gives AND.
            String relation = "0".equals(relationship) ? " OR " : " AND ";
            for (int i = 0; i < datas.size(); i++) {
                // Each child gets its own buffer, and a nested parent with several children comes
                // back already parenthesized.
                SqlAndText sqlAndText = getSql(datas.get(i), fieldIdFieldMap,tenantKey,new StringBuffer(),tablePrefix, encryptFieldIds);
                String sqlCondition = sqlAndText.getSql();
                // Blank child results are dropped so that they add no dangling operator.
                if (StringUtils.isNotBlank(sqlCondition)){
                    conditionStr.append(relation).append(sqlCondition);
                }

                // 最后一次遍历，判断是否需要加括号
                if (i == datas.size() - 1) {
                    // Every appended piece starts with the operator, so only one leading copy has
                    // to be removed. With relation " OR " and children a and b, " OR a OR b"
                    // becomes "a OR b".
                    if(conditionStr.toString().startsWith(relation)) {// 去掉左边多余的relation
                        String substring = conditionStr.substring(relation.length());
                        conditionStr.delete(0,conditionStr.length());
                        conditionStr.append(substring);
                    }
                    // A group built from more than one child is wrapped, for example "a OR b"
                    // becomes "(a OR b)", so it stays intact when the caller combines it with
                    // other SQL. A single-child group stays bare.
                    if(Util.isNotEmpty(conditionStr.toString()) && datas.size() > 1) {
                        conditionStr.insert(0, "(");
                        conditionStr.insert(conditionStr.length(), ")");
                    }
                }
            }
        } else {
            // 条件为加密字段则跳过该条件的生成，以防跨表查询时明文未加密的数据被过滤
            if (!encryptFieldIds.contains(Util.getLongValue(conditionDto.getConditionId()))){
                // The leaf is counted only when it is rendered, so a leaf skipped as encrypted
                // never counts toward the limit. Passing the limit throws AppException.
                limitConditionSize();  // 最大条件限制单次生成
                // 处理条件字符串
                conditionStr.append(handleConditionStr(conditionDto, fieldIdFieldMap,tenantKey));
            }
        }
        return conditionStr.toString();
    }
    public String generateCondition(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap,String tenantKey) {
        return this.generateCondition(conditionDto, fieldIdFieldMap,tenantKey, "");
    }

    /**
     * 获取条件sql
     * @param conditionDto
     * @param fieldIdFieldMap
     * @param sql 过滤权限条件Sql
     * @param tablePrefix
     * @return
     */
    private SqlAndText getSql(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap,String tenantKey, StringBuffer sql,String tablePrefix,List<Long> excludeFieldIds) {
        // Uses the same joining logic as generateCondition, but appends into the given buffer and
        // returns it wrapped in SqlAndText.
        boolean isParent = conditionDto.getIsParent();
        if (isParent) {
            List<ConditionTreeDto> datas = Optional.ofNullable(conditionDto.getConditionList()).orElse(new ArrayList<>());
            // 获取条件父节点间的组合关系，取字典ebfd_condition_parents_relation的对应数值 0 or 1
            String relationship = Util.null2String(conditionDto.getRelationship());
            String relation = "0".equals(relationship) ? " OR " : " AND ";
            for (int i = 0; i < datas.size(); i++) {
                // The same prefix and exclusion list are passed down, so encrypted leaves are
                // skipped at every depth.
                SqlAndText sqlAndText = getSql(datas.get(i), fieldIdFieldMap,tenantKey,new StringBuffer(),tablePrefix,excludeFieldIds);
                String sqlCondition = sqlAndText.getSql();
                // Empty child results are skipped before any operator is appended.
                if (Util.isEmpty(sqlCondition))
                    continue;
                if (StringUtils.isNotBlank(sqlCondition)){
                    sql.append(relation).append(sqlCondition);
                }
                // 最后一次遍历，判断是否需要加括号
                if (i == datas.size() - 1) {
                    // Applies the same leading-operator strip and multi-child parenthesizing as
                    // generateCondition.
                    if(sql.toString().startsWith(relation)) {// 去掉左边多余的relation
                        String substring = sql.substring(relation.length());
                        sql.delete(0,sql.length());
                        sql.append(substring);
                    }
                    if(Util.isNotEmpty(sql.toString()) && datas.size() > 1) {
                        sql.insert(0, "(");
                        sql.insert(sql.length(), ")");
                    }
                }
            }
        } else {
            // 条件为加密字段则跳过该条件的生成，以防跨表查询时明文未加密的数据被过滤
            if(!excludeFieldIds.contains(Util.getLongValue(conditionDto.getConditionId()))){
                // Every leaf rendered at any depth increments the shared per-thread counter.
                limitConditionSize();  // 最大条件限制单次生成
                // 处理条件字符串
                sql.append(handleConditionStr(conditionDto, fieldIdFieldMap,tenantKey,tablePrefix));
            }
        }
        // The text part is always empty and the flag is always false; the callers here read only
        // the SQL.
        return new SqlAndText(sql.toString(),"",false);
    }
    /**
     * Overload with no prefix and no excluded fields.
     */
    private SqlAndText getSql(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap,String tenantKey, StringBuffer sql) {
        return this.getSql(conditionDto, fieldIdFieldMap, tenantKey, sql,"", new ArrayList<>());
    }

    /**
     * 封装生成条件
     * @param conditionDto 条件生成对象
     * @param fieldIdFieldMap 字段缓存
     * @return 最终字符串
     */
    public String handleConditionStr(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap,String tenantKey,String tablePrefix){
        // 获取条件类型，取字典ebfd_condition_compare_type的对应编码值 eq, like...
        String compareType = conditionDto.getCompareType();
        // Both the compare type and the condition id must be present. Otherwise the leaf renders
        // as empty and its parent drops it.
        if (!Util.isEmpty(compareType) && !Util.isEmpty(conditionDto.getConditionId())){
            // The handler is chosen by a compare-type code such as eq or like. An unknown code is
            // logged and yields an empty string rather than an exception.
            EbuilderConditionHandler conditionHandler = EbuilderConditionFactory.getInstance(compareType);
            if(Objects.isNull(conditionHandler)){
                logger.error("不支持的条件解析 compareType:{}.", conditionDto.getCompareType());
                return "";
            }
            return conditionHandler.getCondition(conditionDto, fieldIdFieldMap,tenantKey,tablePrefix);
        }else {
            return "";
        }
    }
    /**
     * Delegates with an empty table prefix.
     */
    public String handleConditionStr(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap,String tenantKey){
        return this.handleConditionStr(conditionDto,fieldIdFieldMap,tenantKey,"");
    }

    /**
     * 获取外部数据源的过滤条件
     * @param conditionDto
     * @param idAndValueMap
     * @param tablePrefix
     * @return 不支持的条件返回空字符串
     */
    public String getOuterDataSourceCondition(ConditionTreeDto conditionDto, Map<Long, EbuilderFieldValue> idAndValueMap, String tablePrefix, String tenantKey) {
        // Recurses like generateCondition but renders leaves through each handler's
        // external-data-source method, using the id-to-value map. No encryption check or leaf
        // limit applies on this path.
        StringBuilder allCondition = new StringBuilder("");
        boolean isParent = conditionDto.getIsParent();
        if (isParent) {
            List<ConditionTreeDto> datas = Optional.ofNullable(conditionDto.getConditionList()).orElse(new ArrayList<>());
            // 获取条件父节点间的组合关系，取字典ebfd_condition_parents_relation的对应数值 0 or 1
            String relationship = Util.null2String(conditionDto.getRelationship());
            String relation = "0".equals(relationship) ? " OR " : " AND ";
            for (int index = 0; index < datas.size(); index++){
                String singleCondition = getOuterDataSourceCondition(datas.get(index),idAndValueMap,tablePrefix,tenantKey);
                // Each child result is combined through ConditionBaseParser.jointSql, which
                // receives the child's index, the total count and the relation.
                conditionBaseParser.jointSql(index,datas.size(),singleCondition,relation,allCondition);
            }
            return allCondition.toString();
        }

        // 条件类型
        String compareType = conditionDto.getCompareType();
        // A leaf without a compare type gives an empty string.
        if(Util.isEmpty(compareType))return "";
        EbuilderConditionHandler conditionHandler = EbuilderConditionFactory.getInstance(compareType);
        if(Objects.isNull(conditionHandler)){
            logger.error("不支持的条件解析 compareType:{}.", conditionDto.getCompareType());
            return "";
        }
        return conditionHandler.getOuterDataSourceCondition(conditionDto,idAndValueMap,tablePrefix,tenantKey);
    }
    /**
     * 限制条件个数
     */
    private void limitConditionSize(){
        // The limit applies only when it is enabled in configuration; otherwise the counter is
        // left untouched.
        if(ebuilderConfiguration.getCondition().isLimitConditionSize()){
            Integer integer = currentNum.get();
            // A missing counter, as when no generateCondition call has set it, counts from 0.
            integer = integer == null ? 0 : integer;
            // With a maximum of 3, the first three leaves raise the count to 3 and the fourth
            // throws. The counter is removed first so that the thread starts clean next time.
            if(integer >= ebuilderConfiguration.getCondition().getMaxCondtionSize()){
                currentNum.remove();
                throw new AppException("超过最大条件限制");
            }
            currentNum.set(integer+1);
        }
    }

    /**
     * 重组条件，归纳同类关系的条件
     */
    private void analysisAndReassembleCondition(ConditionTreeDto conditionDto,Map<String, ModuleField> fieldIdFieldMap){
        // Merges sibling leaves that test the same multi-select field for membership into one leaf
        // and rewrites the parent's child list in place. It runs only when enabled in
        // configuration.
        if(!ebuilderConfiguration.getCondition().isReassembleShareCondition()) return;
        Boolean isParent = conditionDto.getIsParent();
        if(!isParent) return; // conditionDto已是叶子节点不需要进行分析重组条件

        List<ConditionTreeDto> conditionList = Util.emptyOr(conditionDto.getConditionList(), Collections.emptyList());
        if(Util.isEmpty(conditionList))return ;

        List<ConditionTreeDto> reassembleConditions = Lists.newArrayListWithExpectedSize(conditionList.size());
        Map<String,ConditionTreeDto> inFieldIdConditionMap = Maps.newHashMapWithExpectedSize(conditionList.size());
        Map<String,ConditionTreeDto> ninFieldIdConditionMap = Maps.newHashMapWithExpectedSize(conditionList.size());
        for (ConditionTreeDto conditionTreeDto : conditionList) {
            String conditionCompareType = Util.null2String(conditionTreeDto.getCompareType());
            // Only eq, neq, aggregate and unaggregate leaves are candidates; all other leaves are
            // kept unchanged.
            boolean needReassembleCondition = "eq".equalsIgnoreCase(conditionCompareType)
                    || "neq".equalsIgnoreCase(conditionCompareType)
                    || "aggregate".equalsIgnoreCase(conditionCompareType)
                    || "unaggregate".equalsIgnoreCase(conditionCompareType);
            if(!needReassembleCondition) {
                reassembleConditions.add(conditionTreeDto);
                continue;
            }

            // eq and aggregate form the inclusion group and neq and unaggregate the exclusion
            // group; each group is merged separately per field.
            boolean inCompareType = "eq".equalsIgnoreCase(conditionCompareType) || "aggregate".equalsIgnoreCase(conditionCompareType);
            // eq,neq ==> aggregate,unaggregate
            String fieldId = Util.null2String(conditionTreeDto.getConditionId());
            ModuleField moduleField = fieldIdFieldMap.get(fieldId);
            // Merging needs a known multi-select field and a literal value. Leaves whose
            // fieldValue is set compare against another field and are kept as they are.
            if(!Util.isEmpty(moduleField)
                    && ComponentKeyAndDesc.isMultiSelect(moduleField.getComponentKey())
                    && !Util.isNotEmpty(conditionTreeDto.getFieldValue())){ // 跳过值为字段的条件
                // 多选条件可拆分
                ConditionTreeDto reassembleCondition = inCompareType
                        ? inFieldIdConditionMap.get(fieldId)
                        : ninFieldIdConditionMap.get(fieldId);
                // The first matching leaf becomes the merged leaf and is changed in place. For
                // example, eq on field f with "a", then aggregate on f with "b", become one
                // aggregate leaf with the value "a,b".
                boolean newCondition = reassembleCondition == null;
                reassembleCondition = newCondition ? conditionTreeDto : reassembleCondition;
                reassembleCondition.setCompareType(inCompareType ? ConditionTypeEnum.AGGREGATE.value() : ConditionTypeEnum.UNAGGREGATE.value());
                StringJoiner conditionValueJoiner = new StringJoiner(",");
                conditionValueJoiner.add(reassembleCondition.getConditionValue());
                if(!newCondition) {
                    conditionValueJoiner.add(conditionTreeDto.getConditionValue());
                }
                reassembleCondition.setConditionValue(conditionValueJoiner.toString());

                if(inCompareType) {
                    inFieldIdConditionMap.put(fieldId,reassembleCondition);
                }else {
                    ninFieldIdConditionMap.put(fieldId,reassembleCondition);
                }
            } else {
                reassembleConditions.add(conditionTreeDto);
            }
        }

        // 重新组合条件
        if(Util.isNotEmpty(inFieldIdConditionMap)){
            // Unmerged leaves keep their original order. Merged leaves follow them, inclusions
            // before exclusions, in hash-map order.
            reassembleConditions.addAll(inFieldIdConditionMap.values());
        }
        if(Util.isNotEmpty(ninFieldIdConditionMap)){
            reassembleConditions.addAll(ninFieldIdConditionMap.values());
        }
        conditionDto.setConditionList(reassembleConditions);
    }

    /**
     * 获取表单模块数据的过滤SQL
     * @param permissionForDatasourceModule
     * @return
     */
    public String getEBFormCondition(PermissionForDatasourceModule permissionForDatasourceModule) {
        // 存储最终的过滤SQL
        StringBuilder allCondition = new StringBuilder("");
        // 存储比较字段的过滤SQL
        StringBuilder compareFieldAllCondition = new StringBuilder("");
        // 过滤权限条件
        ConditionTreeDto conditionDto = permissionForDatasourceModule.getConditionDto();
        // 筛选字段map
        Map<String, ModuleField> fieldIdFieldMap = permissionForDatasourceModule.getFieldIdFieldMapForShare();
        // 过滤字段对应的原表字段map
        Map<String, ModuleField> orgFieldIdFieldMap = permissionForDatasourceModule.getOrgFieldIdFieldMapForShare();
        // 模块表名
        String tablePrefix = permissionForDatasourceModule.getTablePrefix();
        // 当前用户所属租户key
        String tenantKey = permissionForDatasourceModule.getTenantKey();
        // Recurses over the permission tree and reuses the one module object both to pass each
        // child in and to carry results out. The combined SQL is returned, while each child's
        // table-field SQL is combined separately and stored on the module.
        boolean isParent = conditionDto.getIsParent();
        if (isParent){
            List<ConditionTreeDto> datas = Optional.ofNullable(conditionDto.getConditionList()).orElse(new ArrayList<>());
            // 获取条件父节点间的组合关系，取字典ebfd_condition_parents_relation的对应数值 0 or 1
            String relationship = Util.null2String(conditionDto.getRelationship());
            String relation = "0".equals(relationship) ? " OR " : " AND ";
            for (int index = 0; index < datas.size(); index++){
                ConditionTreeDto tempConditionDto = datas.get(index);
                // The module's condition is replaced by each child in turn and is not restored, so
                // afterwards it holds the last child visited.
                permissionForDatasourceModule.setConditionDto(tempConditionDto);
                String singleCondition = getEBFormCondition(permissionForDatasourceModule);
                conditionBaseParser.jointSql(index,datas.size(),singleCondition,relation,allCondition);
                // Reads the table-field SQL left on the module after the child call and joins it
                // with the same relation.
                String compareFieldSingleCondition = permissionForDatasourceModule.getTableFieldSql();
                conditionBaseParser.jointSql(index,datas.size(),compareFieldSingleCondition,relation,compareFieldAllCondition);
            }
            permissionForDatasourceModule.setTableFieldReturnSql(compareFieldAllCondition.toString());
            return allCondition.toString();
        }
        boolean isSameForm = false;
        String conditionValue = "";
        // 过滤条件值为字段的情况
        if(Util.isEmpty(conditionDto.getFieldValue())){
            isSameForm = true;
            conditionValue = conditionDto.getConditionValue();
        }else {
            conditionValue = conditionDto.getFieldValue();
        }
        ModuleField moduleField = null;
        if (!isSameForm){
            // 获取对应的原表字段信息，如果获取不到则表示两个为不同表字段
            moduleField = orgFieldIdFieldMap.get(conditionValue);
            if (Util.isEmpty(moduleField)){
                switch (conditionValue){
                    case "creatorDepartment":
                    case "creatorCompany":
                        isSameForm = false;
                        permissionForDatasourceModule.setCreatorRelated(true);
                        break;
                    default:
                        isSameForm = true;
                        break;
                }
            }
        }
        // 与已有的同表标记一致时保留，否则为false
        boolean tempSameForm = Util.isEmpty(permissionForDatasourceModule.isSameForm())
                ? isSameForm
                : isSameForm == permissionForDatasourceModule.isSameForm() ? isSameForm : false;
        // The stored flag stays true only while every leaf so far was same-form. For example,
        // leaves true, true and false give true, true, then false, and the flag then stays false.
        permissionForDatasourceModule.setSameForm(tempSameForm);
        // The field is set even when it is null, so the module always reflects the latest leaf.
        permissionForDatasourceModule.setModuleField(moduleField);
        // 条件类型
        String compareType = conditionDto.getCompareType();
        // The flags above are updated before this check, so a leaf with no compare type or an
        // unknown handler still affects them while contributing empty SQL.
        if(Util.isEmpty(compareType))return "";
        EbuilderConditionHandler conditionHandler = EbuilderConditionFactory.getInstance(compareType);
        if(Objects.isNull(conditionHandler)){
            logger.error("不支持的条件解析 compareType:{}.", conditionDto.getCompareType());
            return "";
        }
        // 获取条件设计器源模块对应的过滤SQL
        if (isSameForm){
            // External modules render against the original-table field map and others against the
            // filter field map, both with the module's table prefix.
            if (permissionForDatasourceModule.getExternal()) {
                return conditionHandler.getCondition(conditionDto, orgFieldIdFieldMap, tenantKey, tablePrefix);
            }
            return conditionHandler.getCondition(conditionDto, fieldIdFieldMap, tenantKey, tablePrefix);
        }
        // Different-form leaves are rendered from the module state set above.
        return conditionHandler.getEbFormConditionForDifferentForm(permissionForDatasourceModule);
    }
}
