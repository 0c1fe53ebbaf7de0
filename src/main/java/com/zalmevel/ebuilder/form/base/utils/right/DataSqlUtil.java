/*
 * Builds SQL WHERE fragments that limit form-data queries to the rows a user may read, edit or
 * delete, and runs small creator, matrix and workflow right checks on single rows. Most public
 * methods take a SqlWhereParam and return a SqlAndParam whose text is a parenthesised fragment, or
 * an empty string when that kind of right does not apply, so callers can combine several
 * fragments. Fragments are built by string concatenation, with the table alias, tenant key and ids
 * written straight into the text. Only the two paths through BaseDataPermissionServicePerformance
 * return bind parameters; every other builder returns an empty parameter list. Workflow-related
 * fragments first ask the flow RPC service which workflows are enabled for the form, then restrict
 * eb_workflow_id to those ids. Several paths put the user, or request parameters, into per-thread
 * holders before calling permission services, so that step has to come first.
 */
package com.zalmevel.ebuilder.form.base.utils.right;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.hrm.dto.result.extra.QueryExtraBaseInfoResult;
import com.zalmevel.common.hrm.service.extra.HrmCommonExtraOrganizationService;
import com.zalmevel.common.mybatis.permission.impl.BaseDataPermissionServicePerformance;
import com.zalmevel.common.mybatis.permission.service.impl.PermissionShareServiceImpl;
import com.zalmevel.ebuilder.common.util.RequestParamsHolder;
import com.zalmevel.ebuilder.form.base.cmd.monitorlist.CheckMonitorRightCmd;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceDto;
import com.zalmevel.ebuilder.form.base.entity.right.PermissionAnnotationValue;
import com.zalmevel.ebuilder.form.base.entity.right.SqlAndParam;
import com.zalmevel.ebuilder.form.base.entity.right.SqlWhereParam;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferSelectRequest;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.service.impl.permission.dynamic.MatrixPermissionHandler;
import com.zalmevel.ebuilder.form.base.service.impl.permission.transfer.PermissionTransferServiceImpl;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionForDatasourceRelatedService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissionExtendService;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionCondParamsUtils;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.entity.permission.PermissionExtendDto;
import com.zalmevel.ebuilder.form.client.entity.permission.PermissionExtendResult;
import com.zalmevel.ebuilder.form.client.entity.permission.enums.PermissionExtendTypeEnum;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.permission.SimplePermission;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOrgType;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.service.ApplicationContextHelper;
import com.zalmevel.ebuilder.form.core.dao.permission.po.PermissionPO;
import com.zalmevel.ebuilder.form.core.service.permission.PermissionBaseService;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowStatusNotifierRpcService;
import com.zalmevel.ebuilder.teams.etform.org.bean.EBSimpleEmployee;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.entity.core.flow.RequestBaseInfoEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class DataSqlUtil {
    private static final Logger log = LoggerFactory.getLogger(DataSqlUtil.class);
    /**
     * Shared data table for forms whose table type is not "physical". The matrix checks also use
     * it as the alias, so for such forms the alias equals the table name, as in "from ebdf_data
     * ebdf_data".
     */
    private static final String rightTableName = "ebdf_data";

    // 存储流程的流转状态表和已办表记录
    public static final String WFC_TODO = "wfc_operate_todo";
    public static final String WFC_DONE = "wfc_operate_done";
    public static final String WFC_TODO_EB = "wfc_operate_todo_eb";
    public static final String WFC_DONE_EB = "wfc_operate_done_eb";

    // ebuilder流程数据表eb_workflow_id字段
    public static final String EB_WORKFLOW_ID = "eb_workflow_id";

    @Autowired
    private RightSqlUtil rightSqlUtil;

    @Autowired
    private PermissionUtils permissionUtils;

    @Qualifier("permissSpecificService")
    @Autowired
    private PermissSpecificService permissSpecificService;

    @Autowired
    private PermissionForDatasourceRelatedService permissionForDatasourceRelatedService;

    @Autowired
    private PermissionMergeService permissionMergeService;

    @Autowired
    private DataDao dataDao;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private EbBaseSelectService ebBaseSelectService;

    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormRPCService;

    @Autowired
    private BaseRightUtil baseRightUtil;

    @Autowired
    private PermissionExtendService permissionExtendService;

    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;

    @Autowired
    private HrmCommonExtraOrganizationService hrmCommonExtraOrganizationService;

    @Autowired
    private PermissionBaseService permissionBaseService;

    /**
     * Static so that the static getWfOperateTableSql overloads can reach the flow-status RPC. The
     * setter below fills it when Spring creates the bean, and the static getter falls back to a
     * context lookup while it is still null.
     */
    private static EbuilderFlowStatusNotifierRpcService flowStatusNotifierRpcService = null;

    @Autowired
    private MatrixPermissionHandler matrixPermissionHandler;

    @Autowired
    protected ConditionBaseParser conditionBaseParser;

    /**
     * Spring runs this setter at bean creation. It copies the injected instance into the static
     * field so static code can use it without an instance.
     */
    @Autowired
    public void setFlowStatusNotifierRpcService(EbuilderFlowStatusNotifierRpcService flowStatusNotifierRpcService) {
        DataSqlUtil.flowStatusNotifierRpcService = flowStatusNotifierRpcService;
    }

    /**
     * Returns the service it is given or, when that is null, one fetched from the Spring context
     * by ApplicationContextHelper.popBean. Callers pass the static field, so the lookup runs
     * whenever the setter has not filled it yet.
     */
    public static EbuilderFlowStatusNotifierRpcService getEbuilderFlowStatusNotifierRpcService(EbuilderFlowStatusNotifierRpcService flowStatusNotifierRpcService) {
        flowStatusNotifierRpcService = flowStatusNotifierRpcService == null ? ApplicationContextHelper.popBean(EbuilderFlowStatusNotifierRpcService.class) : flowStatusNotifierRpcService;
        return flowStatusNotifierRpcService;
    }

    /**
     * Turns a parameterised fragment into literal SQL. Parameter i must sit in the i-th map under
     * the key param_i; a missing key contributes a null value. Example: dataSql "t.a = ? and t.b =
     * ?" with maps {param_0=5L} and {param_1="x"} gives "t.a = 5 and t.b = 'x'". A blank dataSql
     * returns an empty string before the parameter list is touched.
     */
    public static String getSqlWhereString(SqlAndParam sqlAndParam) {
        String sql = sqlAndParam.getDataSql();
        if (StrUtil.isBlank(sql)) {
            return "";
        }
        List<Map<String, Object>> sqlPrams = sqlAndParam.getSqlPrams();
        //组装真正的值参数（忽略命名，只取参数值）
        List<Object> realParams = new ArrayList<>();
        for (int i = 0; i < sqlPrams.size(); i++) {
            Object value = sqlPrams.get(i).get("param_" + i);
            realParams.add(value);
        }
        //拼装真实的SQL可执行的语句
        String real = getExcuteSql(sql, realParams);
        return real;
    }

    /**
     * 1:查看、2:编辑(更新)、3:删除、5:新建流程(创建)、6:编辑流程(更新)、7:删除流程(删除)
     */
    enum PermissionRightType {
        /**
         * Codes 1 to 3 are record rights and codes 5 to 7 are workflow rights. "123" and "567" are
         * composite codes that stand for all three rights of a group at once, as produced by
         * getInsertPermissionType and accepted by getCheckPermissionTypes.
         */
        read("1"), update("2"), delete("3"), full_control("123"), flow_create("5"), flow_update("6"), flow_delete("7"), flow_full_control("567");
        String rightType;

        PermissionRightType(String rightType) {
            this.rightType = rightType;
        }
    }

    /**
     * 获取插入数据权限时候的权限类型
     *
     */
    public static String getInsertPermissionType(String rightType) {
        // Reduces a comma list of right codes to the single code that is stored. The branches run
        // top-down, so record rights win over flow rights: "1,2,3" gives "123", "1,3" gives "3",
        // "1,2" gives "2", "1,5" gives "1", "5,6,7" gives "567" and "5,7" gives "7". Empty input
        // is returned as is.
        if (Util.isEmpty(rightType)) {
            return rightType;
        }
        // Codes are matched as whole items after the split, so a list holding "123" does not count
        // as holding "1". Such a list matches no branch and comes back unchanged, as does "2,3",
        // which lacks read.
        String[] rightTypes = rightType.split(",");
        List<String> rightTypeList = Arrays.asList(rightTypes);
        boolean readRight = rightTypeList.contains(PermissionRightType.read.rightType);
        boolean updateRight = rightTypeList.contains(PermissionRightType.update.rightType);
        boolean deleteRight = rightTypeList.contains(PermissionRightType.delete.rightType);
        boolean flowCreateRight = rightTypeList.contains(PermissionRightType.flow_create.rightType);
        boolean flowUpdateRight = rightTypeList.contains(PermissionRightType.flow_update.rightType);
        boolean flowDeleteRight = rightTypeList.contains(PermissionRightType.flow_delete.rightType);
        if (deleteRight && updateRight && readRight) {
            return PermissionRightType.full_control.rightType;
        } else if (deleteRight && readRight) {
            return PermissionRightType.delete.rightType;
        } else if (updateRight && readRight) {
            return PermissionRightType.update.rightType;
        } else if (readRight) {
            return PermissionRightType.read.rightType;
        } else if (flowDeleteRight && flowUpdateRight && flowCreateRight) {
            return PermissionRightType.flow_full_control.rightType;
        } else if (flowDeleteRight && flowCreateRight) {
            return PermissionRightType.flow_delete.rightType;
        } else if (flowUpdateRight && flowCreateRight) {
            return PermissionRightType.flow_update.rightType;
        } else if (flowCreateRight) {
            return PermissionRightType.flow_create.rightType;
        }

        return rightType;
    }

    /**
     * 获取校验需要的权限类型
     * 查看校验需要任一权限
     * 编辑和删除校验，需要有对应权限或者全部权限
     *
     */
    public static String getCheckPermissionTypes(String permissionType) {
        // Expands one requested code into every stored code that satisfies it, for the engine's
        // "in" comparison: "1" gives "1,2,3,123", "2" gives "2,123", "3" gives "3,123", and the
        // flow codes map the same way ("5" gives "5,6,7,567"). This pairs with
        // getInsertPermissionType: a row stored as "2" (read plus update) passes both read and
        // update checks. Composite or unknown codes and empty input come back unchanged.
        if (Util.isEmpty(permissionType)) {
            return permissionType;
        }
        if (permissionType.equals(PermissionRightType.read.rightType)) {
            return String.join(",", PermissionRightType.read.rightType, PermissionRightType.update.rightType, PermissionRightType.delete.rightType, PermissionRightType.full_control.rightType);
        } else if (permissionType.equals(PermissionRightType.update.rightType)) {
            return String.join(",", PermissionRightType.update.rightType, PermissionRightType.full_control.rightType);
        } else if (permissionType.equals(PermissionRightType.delete.rightType)) {
            return String.join(",", PermissionRightType.delete.rightType, PermissionRightType.full_control.rightType);
        } else if (permissionType.equals(PermissionRightType.flow_create.rightType)) {
            return String.join(",", PermissionRightType.flow_create.rightType, PermissionRightType.flow_update.rightType, PermissionRightType.flow_delete.rightType,
                    PermissionRightType.flow_full_control.rightType);
        } else if (permissionType.equals(PermissionRightType.flow_update.rightType)) {
            return String.join(",", PermissionRightType.flow_update.rightType, PermissionRightType.flow_full_control.rightType);
        } else if (permissionType.equals(PermissionRightType.flow_delete.rightType)) {
            return String.join(",", PermissionRightType.flow_delete.rightType, PermissionRightType.flow_full_control.rightType);
        }
        return permissionType;
    }

    /**
     * 拓展权限
     *
     */
    public SqlAndParam permissionExtendSqlWhere(SqlWhereParam sqlWhereParam) {
        // Returns the form's extend-permission condition wrapped as " (...)". It returns an empty
        // fragment when the form has no extend group or the service yields no SQL. The parameter
        // list is always empty, because the service returns plain SQL text.
        Obj obj = sqlWhereParam.getObj();
        SimpleEmployee user = sqlWhereParam.getUser();
        StringBuilder sqlBuilder = new StringBuilder();
        List<Map<String, Object>> sqlPrams = new ArrayList<>();
        if (Util.isEmpty(obj.getPermissionExtendGroup())) {
            return buildSqlAndParam(sqlBuilder.toString(), sqlPrams);
        }
        String rightType = sqlWhereParam.getRightType();
        PermissionExtendDto permissionExtendDto = new PermissionExtendDto(null, Util.null2String(obj.getId()), obj.getPermissionExtendGroup());
        EBSimpleEmployee ebSimpleEmployee = EBSimpleEmployee.convert2EBSimpleEmployee(user);
        permissionExtendDto.setEmployee(ebSimpleEmployee);
        // The right code picks the extend type through getExtendTypeEnum. The alias set next lets
        // the service write conditions against the same table alias the caller's query uses.
        permissionExtendDto.setPermissionExtendType(this.getExtendTypeEnum(rightType));
        // 增加拓展权限表别名参数
        permissionExtendDto.setTableAlias(sqlWhereParam.getTableName());
        PermissionExtendResult permissionExtend = permissionExtendService.getPermissionExtend(permissionExtendDto);
        String extendPermissionSql = permissionExtend == null ? null : permissionExtend.getExtendPermissionSql();
        //为空 则意味着没有拓展权限
        if (Util.isEmpty(extendPermissionSql)) {
            return buildSqlAndParam(sqlBuilder.toString(), sqlPrams);
        }

        // A leading lowercase "and" is removed because the text is placed inside parentheses,
        // where a leading conjunction would not parse. The trimmed text starts with "and", so
        // replaceFirst removes exactly that leading word. An uppercase "AND" is not handled here.
        if (extendPermissionSql.trim().startsWith("and")) {
            extendPermissionSql = extendPermissionSql.replaceFirst("and", "");
        }

        sqlBuilder.append(" (").append(extendPermissionSql).append(")");
        return buildSqlAndParam(sqlBuilder.toString(), sqlPrams);
    }

    /**
     * Maps "1", "2" and "3" to read, edit and delete. Every other value, including null, flow
     * codes and composites such as "123", falls back to read.
     */
    private PermissionExtendTypeEnum getExtendTypeEnum(String rightType) {
        if (Util.equals("1", rightType)) {
            return PermissionExtendTypeEnum.read;
        } else if (Util.equals("2", rightType)) {
            return PermissionExtendTypeEnum.edit;
        } else if (Util.equals("3", rightType)) {
            return PermissionExtendTypeEnum.delete;
        }
        return PermissionExtendTypeEnum.read;
    }

    /**
     * 拼接数据表的sql权限语句
     *
     */
    public SqlAndParam getFormDataSqlWhere(SqlWhereParam sqlWhereParam) {
        // Builds the ordinary record-permission fragment. Without all-data right, it hands the
        // permission engine a probe query, "select id from <table> where <base filters> and
        // 1=EB_RIGHT_SEP_KEY". The engine appends its conditions after that marker, and the text
        // after the marker is then cut out and reused as a plain WHERE fragment with its bind
        // parameters.
        String tableName = sqlWhereParam.getTableName();
        boolean hasAllDataRight = sqlWhereParam.isHasAllDataRight();
        SimpleEmployee user = sqlWhereParam.getUser();
        Obj obj = sqlWhereParam.getObj();
        // A physical form is queried as "<physical table> <alias>", so the alias still resolves.
        // Other forms use the alias itself as the table name and need the obj_id filter added
        // below.
        boolean isPhysical = "physical".equals(obj.getTableType());
        String physicalTableName = Util.null2String(obj.getTableName());
        String permissionId = sqlWhereParam.getPermissionId();
        String rightType = sqlWhereParam.getRightType();
        sqlWhereParam.getSqlWhere();
        List<Map<String, Object>> paramsMap = new ArrayList<>();
        StringBuilder sqlBuilder = new StringBuilder();
        List<Map<String, Object>> sqlPrams = new ArrayList<>();
        sqlBuilder.append("  (");
        if (!hasAllDataRight) {
            StringBuilder tempSqlWhere = new StringBuilder();
            StringBuilder rightSql = new StringBuilder();
            // 构造最外部查询sql 表名加个别名
            rightSql.append("select id from ").append(isPhysical ? physicalTableName + " " + tableName : tableName).append(" where ");

            // Base filters: is_flow '0', data_status '1', the user's tenant and delete_type 0,
            // plus obj_id for non-physical forms. They are kept apart in tempSqlWhere so they can
            // be appended again after the engine's part has been cut out.
            tempSqlWhere.append(tableName).append(".is_flow = '0' and ").append(tableName).append(".data_status = '1' and ").append(tableName).append(".tenant_key = '").append(user.getTenantKey()).append("'");
            if (!isPhysical) {
                tempSqlWhere.append(" and ").append(tableName).append(".obj_id = ").append(obj.getId()).append(" and ").append(tableName).append(".delete_type = 0 ");
            } else {
                tempSqlWhere.append(" and ").append(tableName).append(".delete_type = 0 ");
            }
            rightSql.append(tempSqlWhere);
            // 使用 EB_RIGHT_SEP_KEY作为分隔符，方便后续获取界限
            String separatorKey = "EB_RIGHT_SEP_KEY";
            // The marker splits the engine's output. Everything up to it is the probe's own WHERE
            // clause, and everything after it is what the engine added for this user and right.
            rightSql.append("and 1=").append(separatorKey);
            List<Map<String, Object>> rightSqlPrams = new ArrayList<>();
            // 添加自定义参数
            Map<String, String> annotationValueMap = new HashMap<>();
            // These keys match those in putAnnotationValue. permissionType carries the expanded
            // list from getCheckPermissionTypes and is compared with "in", so a rightType of "2"
            // sends "2,123".
            annotationValueMap.put("permissionExtra", "1");
            annotationValueMap.put("mainDataTable", "ebdf_data");
            annotationValueMap.put("mainDataTableAlias", tableName);
            annotationValueMap.put("permissionId", permissionId);
            annotationValueMap.put("permissionType", getCheckPermissionTypes(rightType));
            annotationValueMap.put("permissionSubordinate", "0");
            annotationValueMap.put("primaryKey", "id");
            annotationValueMap.put("permissionTypeCompare", "in");
            annotationValueMap.put("tenantKey", user.getTenantKey());
            annotationValueMap.put("currentUserId", Util.null2String(user.getEmployeeId()));
            annotationValueMap.put("publicRightTable", "1");
            annotationValueMap.put("objId", Util.null2String(obj.getId()));
            // 设置用户到本地线程变量。
            setUser(user);
            // The user is placed in the thread context just before this, so any per-thread tenant
            // lookup made during getSqlStr sees this user.
            BaseDataPermissionServicePerformance baseDataPermissionServicePerformance = new BaseDataPermissionServicePerformance();

            // 移除该权限表缓存的映射，避免使用到过期的右条件
            String key = "ebdf_data_ph_" + permissionId;
            // The key follows the ebdf_data_ph_<permissionId> pattern that
            // transferShareDataSqlWhere also builds for the same permission id.
            PermissionShareServiceImpl.targetTypeMap.remove(key);
            // getSqlStr returns an array: item 0 is the rewritten SQL and item 1 the
            // bind-parameter list, and both are used below. The last argument adds the form's
            // extend-permission SQL from RightSqlUtil.
            Object[] rightDetailSql = baseDataPermissionServicePerformance.getSqlStr(rightSql.toString(), paramsMap, annotationValueMap, "", rightSqlUtil.getEbPermissionExtendSql(obj.getId()));
            String permissionSqlWhere = Util.null2String(rightDetailSql[0]);

            // Example: engine output "select id from ... and 1=EB_RIGHT_SEP_KEY AND t.id in (?)"
            // becomes "AND t.id in (?)" after the cut. Stripping the first AND then leaves " t.id
            // in (?)", and the base filters are added as " and (...)".
            permissionSqlWhere = permissionSqlWhere.substring(permissionSqlWhere.indexOf(separatorKey) + separatorKey.length()).trim();
            //去掉  Permission权限的前缀
            if (permissionSqlWhere.startsWith("AND 1 = 1")) {
                permissionSqlWhere = permissionSqlWhere.replaceFirst("AND 1 = 1", "");
            }

            if (permissionSqlWhere.startsWith("AND")) {
                permissionSqlWhere = permissionSqlWhere.replaceFirst("AND", "");
            }
            // When the engine added nothing after the marker, the base filters are not appended
            // again either. The fragment then holds only the outer parentheses.
            if (Util.isNotEmpty(permissionSqlWhere)) {
                permissionSqlWhere = permissionSqlWhere + " and (" + tempSqlWhere.toString() + ")";
            }
            // 追加 Permission权限条件
            sqlBuilder.append(permissionSqlWhere);

            // The parameters belong to the placeholders in the cut-out text, so they must travel
            // with it. getSqlWhereString later inlines them by position, expecting key param_i in
            // map i.
            rightSqlPrams.addAll((List<Map<String, Object>>) rightDetailSql[1]);
            //添加上参数，一定要传递到下一级
            sqlPrams.addAll(rightSqlPrams);
        } else {
            // Users with all-data right skip the engine. Only data_status '1' and is_flow '0' are
            // required; no tenant, obj_id or delete filter is added at this point.
            sqlBuilder.append(tableName).append(".data_status='1' and ").append(tableName).append(".is_flow='0' ");
        }
        sqlBuilder.append(") ");
        return buildSqlAndParam(sqlBuilder.toString(), sqlPrams);
    }

    /**
     * Fills the engine's annotation map with the same keys and values getFormDataSqlWhere sets
     * inline, so a change to one list should be matched in the other. rightType goes through
     * getCheckPermissionTypes, so callers pass a single code.
     */
    public static void putAnnotationValue(Map<String, String> annotationValueMap, String tableName, String permissionId, String rightType, SimpleEmployee user, Obj obj) {
        annotationValueMap.put("permissionExtra", "1");
        annotationValueMap.put("mainDataTable", "ebdf_data");
        annotationValueMap.put("mainDataTableAlias", tableName);
        annotationValueMap.put("permissionId", permissionId);
        annotationValueMap.put("permissionType", getCheckPermissionTypes(rightType));
        annotationValueMap.put("permissionSubordinate", "0");
        annotationValueMap.put("primaryKey", "id");
        annotationValueMap.put("permissionTypeCompare", "in");
        annotationValueMap.put("tenantKey", user.getTenantKey());
        annotationValueMap.put("currentUserId", Util.null2String(user.getEmployeeId()));
        annotationValueMap.put("publicRightTable", "1");
        annotationValueMap.put("objId", Util.null2String(obj.getId()));
    }

    /**
     * 在传入的数据查询sql上构建监控数据的权限sql
     */
    public SqlAndParam getMonitorDataSql(SqlWhereParam sqlWhereParam) {
        // Unlike getFormDataSqlWhere, this hands the caller's whole query to the engine and
        // returns the engine's full rewritten SQL together with its parameters, not a cut-out
        // fragment. The right type is first converted by CheckMonitorRightCmd.tranMonitorRightType
        // and then expanded inside putAnnotationValue.
        Map<String, String> annotationValueMap = new HashMap<>();
        String tableName = sqlWhereParam.getTableName();
        String permissionId = sqlWhereParam.getPermissionId();
        String rightType = sqlWhereParam.getRightType();
        SimpleEmployee user = sqlWhereParam.getUser();
        Obj obj = sqlWhereParam.getObj();
        String dataSql = sqlWhereParam.getDataSql();
        putAnnotationValue(annotationValueMap, tableName, permissionId, CheckMonitorRightCmd.tranMonitorRightType(rightType), user, obj);
        BaseDataPermissionServicePerformance baseDataPermissionServicePerformance = new BaseDataPermissionServicePerformance();
        String key = "ebdf_data_ph_" + permissionId;
        PermissionShareServiceImpl.targetTypeMap.remove(key);

        List<Map<String, Object>> paramsMap = new ArrayList<>();
        Object[] rightDetailSql = baseDataPermissionServicePerformance.getSqlStr(dataSql, paramsMap, annotationValueMap, "", rightSqlUtil.getEbPermissionExtendSql(obj.getId()));
        return buildSqlAndParam(Util.null2String(rightDetailSql[0]), (List<Map<String, Object>>) rightDetailSql[1]);
    }

    /**
     * 是否需要加入eb_workflow_id 条件
     */
    public boolean needsEbWorkflowIdSqlCondition(Long appId, Long objId, SimpleEmployee user) {
        // A null appId is read from the obj row, so objId must then name an existing object in the
        // user's tenant. The RPC decides whether the eb_workflow_id filter is required for this
        // app and object.
        appId = appId == null ? objDao.selectByPrimaryKey(objId, user.getTenantKey()).getAppId() : appId;
        return ebuilderFlowForFormRPCService.needsEbWorkflowIdSqlCondition(appId, objId, user);
    }

    /**
     * 获取表单下启用流程的eb_workflow_id，并拼成sql条件
     */
    public String getWorkflowIdSqlCondition(Obj obj, String tableName, SimpleEmployee user) {
        // A null mapping from the RPC counts as no workflows. Example: with no enabled workflow
        // and alias t the result is " and t.is_flow=0", which hides every workflow row. With
        // enabled ids, the overload below builds the eb_workflow_id filter instead.
        Map<Long, Boolean> workflowSwitchMapping = Optional.ofNullable(ebuilderFlowForFormRPCService.getWorkflowSwitchMapping(obj.getAppId(), Util.getLongValue(obj.getFormId()), user)).orElse(new HashMap<>());
        List<Long> enableWorkflowIds = getEnableWorkflowIds(workflowSwitchMapping);
        StringBuilder workflowIdSqlCondition = new StringBuilder();
        if (CollectionUtils.isEmpty(enableWorkflowIds)) {
            workflowIdSqlCondition.append(" and ").append(tableName).append(".is_flow=0");
            return workflowIdSqlCondition.toString();
        }
        return getWorkflowIdSqlCondition(obj.getAppId(), obj.getId(), tableName, enableWorkflowIds, user);
    }

    /**
     * 获取表单下启用流程的eb_workflow_id，并拼成sql条件
     */
    public String getWorkflowIdSqlCondition(Long appId, Long objId, String tableName, List<Long> hasAllDataRightId, SimpleEmployee user) {
        // Returns " and <alias>.eb_workflow_id in (ids) " when the flow service says the filter is
        // needed, and otherwise an empty string, which leaves workflow rows unnarrowed. Example:
        // ids [11,12] with alias t give " and t.eb_workflow_id in (11,12) ", and an empty alias
        // drops the prefix. Every caller here checks that the id list is not empty first.
        boolean needsEbWorkflowIdSqlCondition = this.needsEbWorkflowIdSqlCondition(appId, objId, user);
        if (needsEbWorkflowIdSqlCondition) {
            StringBuilder workflowIdSqlCondition = new StringBuilder();
            workflowIdSqlCondition.append(" and ");
            if (Util.isNotEmpty(tableName)) {
                workflowIdSqlCondition.append(tableName).append(".");
            }
            workflowIdSqlCondition.append(EB_WORKFLOW_ID).append(" in (").append(String.join(",", hasAllDataRightId.stream().map(Util::null2String).collect(Collectors.toList()))).append(") ");
            return workflowIdSqlCondition.toString();
        }
        return "";
    }

    /**
     * Maps each flow request id to its workflow id through the flow RPC. The result is an empty
     * map when both ids are null, when the obj lookup fails (appId becomes 0), when appId is not
     * positive, or when the RPC returns null.
     */
    public Map<Long, Long> workflowIdMap(Long appId, Long objId, List<Long> flowIds, SimpleEmployee user) {
        if (appId == null && objId == null) {
            return new HashMap<>();
        }
        if (appId == null) {
            Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
            appId = obj == null ? 0L : obj.getAppId();
        }
        if (appId <= 0) {
            return new HashMap<>();
        }
        Map<Long, RequestBaseInfoEntity> requestBaseInfoByRequestIds = ebuilderFlowForFormRPCService.getRequestBaseInfoByRequestIds(appId, flowIds, user);
        if (requestBaseInfoByRequestIds == null) {
            return new HashMap<>();
        }
        Map<Long, Long> workflowIdMap = new HashMap<>(requestBaseInfoByRequestIds.size());

        requestBaseInfoByRequestIds.forEach((flowId, entity) -> workflowIdMap.put(flowId, Util.getLongValue(entity.getWorkflowId())));
        return workflowIdMap;
    }

    /**
     * 归档流程是否拼接EB_WORKFLOW_ID的SQL条件
     */
    public SqlAndParam archiveWFSqlWhereV2(SqlWhereParam sqlWhereParam, Map<Long, Boolean> workflowSwitchMapping) {
        // Builds the archived-workflow fragment from enabled workflows and their permissions.
        // Workflows whose permissions grant all-data right get a status and workflow-id filter.
        // The rest are checked row by row through the engine subquery from initialWFSql, and the
        // two parts are ORed. No enabled workflow gives an empty SqlAndParam.
        List<Long> workflowIds = getEnableWorkflowIds(workflowSwitchMapping);
        if (CollectionUtils.isEmpty(workflowIds)) {
            return new SqlAndParam();
        }
        SimpleEmployee user = sqlWhereParam.getUser();
        Obj obj = sqlWhereParam.getObj();
        String rightType = sqlWhereParam.getRightType();
        String tableName = sqlWhereParam.getTableName();
        //判断这个表单是否是物理表
        boolean isPhysical = "physical".equals(obj.getTableType());
        String physicalTableName = Util.null2String(obj.getTableName());
        String permissionId = sqlWhereParam.getPermissionId();
        StringBuilder sqlBuilder = new StringBuilder();
        List<Map<String, Object>> sqlPrams = new ArrayList<>();
        List<Permission> workflowPermissions = permissionMergeService.getAllWFPermissions(obj.getId(), user.getTenantKey());
        // 同时合并上ebuilder的权限
        List<Permission> objEbuilderPermissions = permissionMergeService.getObjEbuilderPermissions(obj.getId(), user.getTenantKey());
        if (Util.isNotEmpty(objEbuilderPermissions)) {
            // The form's ebuilder permissions are added to the list returned for workflows, so
            // both kinds take part in the refId filtering and grouping below.
            workflowPermissions.addAll(objEbuilderPermissions);
        }
        if (CollectionUtils.isEmpty(workflowPermissions)) {
            // With no permission configured at all, every enabled workflow is checked through the
            // engine, giving " (t.id in (<engine subquery>))".
            String realWFSql = initialWFSql(isPhysical, physicalTableName, tableName, user, obj, permissionId, rightType, workflowIds);
            sqlBuilder.append(" (");
            sqlBuilder.append(tableName).append(".id in (").append(realWFSql).append("))");
            return buildSqlAndParam(sqlBuilder.toString(), sqlPrams);
        }
        // 筛选出当前的有启用流程的workflowId
        workflowPermissions = workflowPermissions.stream().filter(p -> workflowIds.contains(Util.getLongValue(p.getRefId()))).collect(Collectors.toList());
        // Only permissions whose refId names an enabled workflow reach this point. Entries whose
        // refId is not positive are then excluded, and the rest are grouped by workflow id.
        Map<Long, List<Permission>> wfPermissionMap = workflowPermissions.stream().filter(p -> Util.getLongValue(p.getRefId()) > 0).collect(Collectors.groupingBy(Permission::getRefId));
        List<Long> hasAllDataRightId = new ArrayList<>();
        wfPermissionMap.forEach((workflowId, permissions) -> {
            // A workflow joins hasAllDataRightId when RightSqlUtil.checkWFGeneratePermission
            // accepts its permission group for this user and right type. Rows of such a workflow
            // need no engine check.
            if (rightSqlUtil.checkWFGeneratePermission(user, rightType, permissions)) {
                hasAllDataRightId.add(workflowId);
            }
        });
        StringBuilder allDataRightSql = new StringBuilder();
        if (!CollectionUtils.isEmpty(hasAllDataRightId)) {
            allDataRightSql.append(wfAllDataRightSql(tableName));
            allDataRightSql.append(getWorkflowIdSqlCondition(obj.getAppId(), obj.getId(), tableName, hasAllDataRightId, user));
            // If every enabled workflow has all-data right, the fragment is only the status and
            // workflow-id filter. Example: enabled [11,12], both covered, alias t, and the id
            // filter required gives " (t.is_flow = 1 and t.data_status = 1 and t.flow_status in
            // (3,4)  and t.eb_workflow_id in (11,12) ) ".
            if (hasAllDataRightId.containsAll(workflowIds)) {
                sqlBuilder.append(" (");
                sqlBuilder.append(allDataRightSql);
                sqlBuilder.append(") ");
                return buildSqlAndParam(sqlBuilder.toString(), sqlPrams);
            }
        }
        // 对没有全局权限的工作流的额外处理
        String realWFSql = initialWFSql(isPhysical, physicalTableName, tableName, user, obj, permissionId, rightType, workflowIds);
        if (CollectionUtils.isEmpty(hasAllDataRightId)) {
            sqlBuilder.append(" (");
            sqlBuilder.append(tableName).append(".id in (").append(realWFSql).append("))");
            return buildSqlAndParam(sqlBuilder.toString(), sqlPrams);
        }
        sqlBuilder.append(" (").append("(").append(allDataRightSql).append(") or ").append(tableName).append(".id in (").append(realWFSql).append("))");
        return buildSqlAndParam(sqlBuilder.toString(), sqlPrams);
    }

    @NotNull
    public static List<Long> getEnableWorkflowIds(Map<Long, Boolean> workflowSwitchMapping) {
        List<Long> workflowIds = new ArrayList<>();
        workflowSwitchMapping.forEach((workflowId, enable) -> {
            if (enable != null && enable) {
                workflowIds.add(workflowId);
            }
        });
        return workflowIds;
    }

    /**
     * 归档流程右条件
     */
    public SqlAndParam archiveWFSqlWhere(SqlWhereParam sqlWhereParam) {
        // The form id comes from the Obj and is read from the obj table when that value is not
        // positive. An empty flag mapping from the RPC ends with an empty SqlAndParam; otherwise
        // archiveWFSqlWhereV2 does the work.
        SimpleEmployee user = sqlWhereParam.getUser();
        Obj obj = sqlWhereParam.getObj();
        Long formId = Util.getLongValue(obj.getFormId());
        if (formId <= 0) {
            formId = objDao.getFormIdById(obj.getId(), user.getTenantKey());
        }
        Map<Long, Boolean> workflowSwitchMapping = ebuilderFlowForFormRPCService.getWorkflowSwitchMapping(obj.getAppId(), formId, user);
        if (Util.isEmpty(workflowSwitchMapping)) {
            return new SqlAndParam();
        }
        return archiveWFSqlWhereV2(sqlWhereParam, workflowSwitchMapping);
    }

    /**
     * Builds the engine query over archived workflow rows (is_flow 1, data_status 1, flow_status 3
     * or 4, enabled workflow ids, tenant, not deleted) and returns PermissionUtils.rightSql's
     * rewritten text. Compared with getFormDataSqlWhere, the right type is sent unexpanded with
     * compare "=", containCreatorSelf is "1", and the permissionExtra and publicRightTable keys
     * are absent.
     */
    private String initialWFSql(boolean isPhysical, String physicalTableName, String tableName, SimpleEmployee user, Obj obj, String permissionId, String rightType, List<Long> enableWorkflowIds) {
        StringBuilder initialWFSql = new StringBuilder();
        initialWFSql.append("select id from ").append(isPhysical ? physicalTableName + " " + tableName : tableName).append(" where ").append(tableName).append(".is_flow = 1 and ").append(tableName).append(".data_status = 1 and ").append(tableName).append(".flow_status in (3,4) ");

        initialWFSql.append(getWorkflowIdSqlCondition(obj.getAppId(), obj.getId(), tableName, enableWorkflowIds, user));
        initialWFSql.append(" and ").append(tableName).append(".tenant_key = '").append(user.getTenantKey()).append("'");
        if (!isPhysical) {
            initialWFSql.append(" and ").append(tableName).append(".delete_type = 0 and ").append(tableName).append(".obj_id = ").append(obj.getId());
        } else {
            initialWFSql.append(" and ").append(tableName).append(".delete_type = 0 ");
        }
        Map<String, String> annotationValueMap = new HashMap<>();
        annotationValueMap.put("mainDataTable", "ebdf_data");
        annotationValueMap.put("mainDataTableAlias", tableName);
        annotationValueMap.put("permissionId", permissionId);
        annotationValueMap.put("permissionType", rightType);
        annotationValueMap.put("permissionSubordinate", "0");
        annotationValueMap.put("primaryKey", "id");
        annotationValueMap.put("permissionTypeCompare", "=");
        annotationValueMap.put("tenantKey", user.getTenantKey());
        annotationValueMap.put("currentUserId", Util.null2String(user.getEmployeeId()));
        annotationValueMap.put("containCreatorSelf", "1");
        // The user is set in the thread context before rightSql runs, as on the other engine paths
        // in this class.
        setUser(user);
        String realWFSql = permissionUtils.rightSql(obj, initialWFSql.toString(), new ArrayList<>(), annotationValueMap, user);
        return realWFSql;
    }

    /**
     * The status part shared with initialWFSql, without tenant or delete filters. The caller
     * appends the workflow-id filter after it.
     */
    private static StringBuilder wfAllDataRightSql(String tableName) {
        StringBuilder archiveWFSql = new StringBuilder();
        archiveWFSql.append(tableName).append(".is_flow = 1 and ").append(tableName).append(".data_status = 1 and ").append(tableName).append(".flow_status in (3,4) ");
        return archiveWFSql;
    }

    /**
     * Convenience overloads that all end in the list version with an empty share SQL, so no share
     * branch is added.
     */
    public static String getWfOperateTableSql(SimpleEmployee user) {
        return getWfOperateTableSql(user, "");
    }

    public static String getWfOperateTableSql(List<SimpleEmployee> uses) {
        return getWfOperateTableSql(uses, "");
    }

    public static String getWfOperateTableSql(SimpleEmployee user, String wfShareSql) {
        return getWfOperateTableSql(Collections.singletonList(user), wfShareSql);
    }

    public static String getWfOperateTableSql(List<SimpleEmployee> users, String wfShareSql) {
        // Each id is read through Util.getLongValue with -1L as the fallback value before it is
        // joined into the IN list.
        String userIds = users.stream().map(subUser -> Util.null2String(Util.getLongValue(subUser.getId(), -1L))).collect(Collectors.joining(","));
        // The tenant and the flow-card choice come from the first user only and apply to every id
        // in the list, so the list must not be empty.
        SimpleEmployee user = users.get(0);
        StringBuilder operateTableSql = new StringBuilder();
        operateTableSql.append("(select requestid from ")
                .append(getEbuilderFlowStatusNotifierRpcService(flowStatusNotifierRpcService).isFlowCard(user) ? WFC_TODO_EB : WFC_TODO)
                .append(" where tenant_key = '").append(user.getTenantKey())
                .append("' and delete_type = 0 and user_master_id in ( ").append(userIds)
                .append(" ) ").append(" union all select requestid from ")
                .append(getEbuilderFlowStatusNotifierRpcService(flowStatusNotifierRpcService).isFlowCard(user) ? WFC_DONE_EB : WFC_DONE)
                .append(" where tenant_key = '").append(user.getTenantKey())
                .append("' and delete_type = 0 and user_master_id in ( ").append(userIds).append(" ) ");
        if (Util.isNotEmpty(wfShareSql)) {
            operateTableSql.append(" union all ").append(wfShareSql);
        }
        operateTableSql.append(")");
        return operateTableSql.toString();
    }

    public static String getWfOperateTableSqlForList(SimpleEmployee user) {
        StringBuilder operateTableSql = new StringBuilder();
        operateTableSql.append("(select * from ")
                .append(WFC_TODO)
                .append(" where tenant_key = '").append(user.getTenantKey())
                .append("' and delete_type = 0 ").append(" union all select * from ")
                .append(WFC_DONE)
                .append(" where tenant_key = '").append(user.getTenantKey())
                .append("' and delete_type = 0)");
        return operateTableSql.toString();
    }

    public SqlAndParam noArchiveWFSqlWhere(SqlWhereParam sqlWhereParam) {
        String tableName = sqlWhereParam.getTableName();
        SimpleEmployee user = sqlWhereParam.getUser();
        Obj obj = sqlWhereParam.getObj();
        boolean isPhysical = "physical".equals(obj.getTableType());
        Util.null2String(obj.getTableName());
        StringBuilder sqlBuilder = new StringBuilder();
        List<Map<String, Object>> sqlPrams = new ArrayList<>();
        sqlBuilder.append(" (");
        StringBuilder noArchiveSql = new StringBuilder();
        noArchiveSql.append(tableName).append(".is_flow = 1");

        List<Long> enableWorkflowIds = new ArrayList<>();
        // In batch-share mode, no enabled workflow means no fragment at all, and an empty
        // SqlAndParam is returned before any user lookup.
        if (sqlWhereParam.isBatchShare()) {
            Map<Long, Boolean> workflowSwitchMapping = Optional.ofNullable(ebuilderFlowForFormRPCService.getWorkflowSwitchMapping(obj.getAppId(), Util.getLongValue(obj.getFormId()),
                    user)).orElse(new HashMap<>());
            enableWorkflowIds = getEnableWorkflowIds(workflowSwitchMapping);
            if (CollectionUtils.isEmpty(enableWorkflowIds)) {
                return new SqlAndParam();
            }
            noArchiveSql.append(" and ").append(tableName).append(".flow_status ").append(" in (3,4)");
            noArchiveSql.append(getWorkflowIdSqlCondition(obj.getAppId(), obj.getId(), tableName, enableWorkflowIds, user));
        }

        if (!isPhysical) {
            noArchiveSql.append(" and ").append(tableName).append(".obj_id =").append(obj.getId());
        }
        // 对用户流程可查看右条件相关适配
        noArchiveSql.append(" and (");
        // The user is set in the thread context before BaseRightUtil resolves the sub and main
        // accounts whose ids fill the IN lists below.
        setUser(user);
        List<SimpleEmployee> users = baseRightUtil.getSubAndMainUsersV2(user);
        String userIds = users.stream().map(subUser -> Util.null2String(Util.getLongValue(subUser.getId(), -1L))).collect(Collectors.joining(","));
        String wfShareSql = getWfShareSql(obj, isPhysical, user);
        StringBuilder toDoSql = new StringBuilder();
        // Besides the IN list, each subquery also requires requestid to equal the outer row's
        // flow_id, so each subquery is correlated to the outer row.
        toDoSql.append(tableName).append(".flow_id in (select requestid from ")
                .append(getEbuilderFlowStatusNotifierRpcService(flowStatusNotifierRpcService).isFlowCard(user) ? WFC_TODO_EB : WFC_TODO)
                .append(" where tenant_key = '").append(user.getTenantKey())
                .append("' and delete_type = 0 and user_master_id in ( ").append(userIds)
                .append(" ) and requestid = ").append(tableName).append(".flow_id)");
        noArchiveSql.append(toDoSql);
        StringBuilder doneSql = new StringBuilder();
        doneSql.append(tableName).append(".flow_id in (select requestid from ")
                .append(getEbuilderFlowStatusNotifierRpcService(flowStatusNotifierRpcService).isFlowCard(user) ? WFC_DONE_EB : WFC_DONE)
                .append(" where tenant_key = '").append(user.getTenantKey())
                .append("' and delete_type = 0 and user_master_id in ( ").append(userIds)
                .append(" ) and requestid = ").append(tableName).append(".flow_id)");
        noArchiveSql.append(" or ").append(doneSql);

        // 工作流相关分享右条件
        if (Util.isNotEmpty(wfShareSql)) {
            // The share branch is added only when getWfShareSql produced text. Its failures return
            // an empty string, so they drop this branch instead of failing the query.
            noArchiveSql.append(" or ").append(tableName).append(".flow_id in (").append(wfShareSql).append(")");
        }
        noArchiveSql.append(")");

        sqlBuilder.append(noArchiveSql);
        sqlBuilder.append(") ");
        return buildSqlAndParam(sqlBuilder.toString(), sqlPrams);
    }

    /**
     * For flow-card users it returns an engine-rewritten "select flow_id as requestid" query over
     * this form's workflow rows, using permission id share_eb against wfc_reqbase with codes "2,3"
     * compared by "in". Other users get RightSqlUtil.getWfShareSql.
     */
    public String getWfShareSql(Obj obj, boolean isPhysical, SimpleEmployee user) {
        String wfShareSql = "";
        try {
            boolean isFlowCard = getEbuilderFlowStatusNotifierRpcService(flowStatusNotifierRpcService).isFlowCard(user);
            if (isFlowCard) {
                // Physical forms read their own table; others read ebdf_data filtered by obj_id.
                // Either way the table is aliased t1, matching mainDataTableAlias.
                String tableName = isPhysical ? obj.getTableName() : rightTableName;
                StringBuilder rightSql = new StringBuilder("select flow_id as requestid from ");
                rightSql.append(tableName).append(" t1 where t1.is_flow = 1 ");
                if (!isPhysical) {
                    rightSql.append(" and t1.obj_id = ").append(obj.getId());
                }
                PermissionAnnotationValue permissionAnnotationValue = PermissionAnnotationValue.builder().permissionId("share_eb").mainDataTable("wfc_reqbase").mainDataTableAlias("t1").permissionSubordinate("0").permissionType("2,3").permissionTypeCompare("in").primaryKey("flow_id").rightSql(rightSql.toString()).build();
                return rightSqlUtil.getPermissionSql(permissionAnnotationValue, user);
            }
            wfShareSql = rightSqlUtil.getWfShareSql(user);
        } catch (Exception e) {
            // Any exception, from the RPC or from either share builder, is logged and leaves the
            // empty string, so callers treat it as no share access.
            log.error("==ebuilderFlowStatusNotifierRpc:error:{}", e);
        }
        return wfShareSql;
    }

    /**
     * Builds the fragment for rows shared with the user. The share query is run once with a page
     * of 1000 rows; no hits gives an empty fragment, and otherwise the ids are written into an IN
     * list.
     */
    public SqlAndParam getShareSqlWhere(SqlWhereParam sqlWhereParam) {
        String tableName = sqlWhereParam.getTableName();
        SimpleEmployee user = sqlWhereParam.getUser();
        Obj obj = sqlWhereParam.getObj();
        StringBuilder sqlBuilder = new StringBuilder();
        List<Map<String, Object>> sqlPrams = new ArrayList<>();
        // Right code "2" asks for update shares; every other code, delete included, asks for read
        // shares.
        String shareSql = rightSqlUtil.getShareSql(obj.getId(), user, "2".equals(sqlWhereParam.getRightType()) ? DataPermissionTypeEnum.data_update.name() : DataPermissionTypeEnum.data_read.name());
        if (!Util.isEmpty(shareSql)) {
            Page page = new Page(1, 1000);
            Page<Map<String, Object>> mapPage = ebBaseSelectService.executePageSelectSql(page, shareSql, new ArrayList<>(), obj, user);
            List<Map<String, Object>> records = mapPage.getRecords();
            if (CollectionUtils.isEmpty(records)) {
                return buildSqlAndParam(sqlBuilder.toString(), sqlPrams);
            }
            // Below a full page, every matching id is known and is inlined, de-duplicated, in no
            // fixed order. Example: data_id 5 and 9 give "t.id in (5,9)". At exactly 1000 rows
            // more may exist, so the share query text itself stays in the IN clause as a subquery.
            if (records.size() < 1000) {
                Set<String> dataIds = records.stream().map(record -> Util.null2String(Util.getLongValue(record.get("data_id")))).collect(Collectors.toSet());
                shareSql = String.join(",", dataIds);
            }
            sqlBuilder.append(" (").append(tableName).append(".id in (").append(shareSql).append(")");
            // With no enabled workflow, shared workflow rows are excluded by "and t.is_flow=0".
            // Otherwise getShareWorkflowIdSqlCondition, which asks the RPC for the mapping again,
            // keeps non-workflow rows and archived rows of enabled workflows.
            Map<Long, Boolean> workflowSwitchMapping = Optional.ofNullable(ebuilderFlowForFormRPCService.getWorkflowSwitchMapping(obj.getAppId(), Util.getLongValue(obj.getFormId()), user)).orElse(new HashMap<>());
            List<Long> enableWorkflowIds = getEnableWorkflowIds(workflowSwitchMapping);
            if (CollectionUtils.isEmpty(enableWorkflowIds)) {
                sqlBuilder.append(" and ").append(tableName).append(".is_flow=0");
            } else {
                sqlBuilder.append(getShareWorkflowIdSqlCondition(obj, tableName, user));
            }
            sqlBuilder.append(") ");
        }
        return buildSqlAndParam(sqlBuilder.toString(), sqlPrams);

    }

    /**
     * Builds the staging fragment: rows with data_status 0 and is_flow 0, created by one of
     * allUser. Example: allUser [7] gives " (((t.data_status =0 and t.is_flow=0) ) and  t.creator
     * =7) ". With several users the creator test becomes "in (7,8)".
     */
    public SqlAndParam getStagingSqlWhere(SqlWhereParam sqlWhereParam) {
        String tableName = sqlWhereParam.getTableName();
        List<Long> allUser = sqlWhereParam.getAllUser();
        String rightType = sqlWhereParam.getRightType();
        StringBuilder sqlBuilder = new StringBuilder();
        List<Map<String, Object>> sqlPrams = new ArrayList<>();
        sqlBuilder.append(" (").append("((").append(tableName).append(".data_status =0 and ").append(tableName).append(".is_flow=0) ");
        Obj obj = sqlWhereParam.getObj();
        Boolean hasFlow = ebuilderFlowForFormRPCService.getAssociatedApprovalIndEnable(sqlWhereParam.getUser(), Util.getLongValue(obj.getFormId()));
        // When the form has associated approval enabled and the request is for read ("1") or flow
        // create ("5"), workflow rows with flow_status 0 are also admitted.
        if (hasFlow && (Util.equals("1", rightType) || Util.equals("5", rightType))) {
            sqlBuilder.append("or (").append(tableName).append(".flow_status in (0) and ").append(tableName).append(".is_flow=1)");
        }
        if (allUser.size() == 1) {
            sqlBuilder.append(") and  ").append(tableName).append(".creator =").append(allUser.get(0)).append(") ");
        } else {
            sqlBuilder.append(") and  ").append(tableName).append(".creator in (").append(StringUtils.join(allUser, ",")).append(")) ");
        }
        return buildSqlAndParam(sqlBuilder.toString(), sqlPrams);
    }

    /**
     * Returns an empty SqlAndParam unless the form has an unconditioned creator-self permission
     * for this right. Otherwise it matches non-workflow rows with data_status 1 created by the
     * user's sub and main accounts or by anyone in allUser.
     */
    public SqlAndParam getCeatorSelfSqlWhere(SqlWhereParam sqlWhereParam) {
        StringBuilder sqlBuilder = new StringBuilder();
        Long objId = sqlWhereParam.getObj().getId();
        SimpleEmployee user = sqlWhereParam.getUser();

        List<Permission> creatorSelfPermissions = getCreatorSelfPermissions(objId, user.getTenantKey(), sqlWhereParam.getRightType(), "obj");
        //没有本人权限 直接return
        if (CollectionUtils.isEmpty(creatorSelfPermissions)) {
            return new SqlAndParam();
        }
        String tableName = sqlWhereParam.getTableName();
        List<Map<String, Object>> sqlPrams = new ArrayList<>();
        List<SimpleEmployee> users = baseRightUtil.getSubAndMainUsersV2(user);
        List<Long> userIdList = users.stream().map(IdEntity::getId).collect(Collectors.toList());
        // allUser is added to the account ids without removing duplicates; a repeated id in an IN
        // list does not change the result.
        if (!CollectionUtils.isEmpty(sqlWhereParam.getAllUser())) {
            userIdList.addAll(sqlWhereParam.getAllUser());
        }
        String userIds = userIdList.stream().map(Util::null2String).collect(Collectors.joining(","));
        sqlBuilder.append(" (").append(tableName).append(".is_flow=0 and ").append(tableName).append(".data_status = 1 and ").append(tableName).append(".creator in ( ").append(userIds).append(")) ");
        return buildSqlAndParam(sqlBuilder.toString(), sqlPrams);
    }

    /**
     * 创建人本人权限
     *
     */
    @Deprecated
    public String creatorSelfPermissionWhere(Long objId, String rightType, String tableName, SimpleEmployee user) {
        return "";
    }

    /**
     * 创建人本人权限
     *
     */
    public String creatorSelfPermissionWhere(Long objId, String rightType, String tableName, String belong, SimpleEmployee user) {
        // Returns " (t.is_flow='0' and t.creator in (...))" for form rows, or the is_flow '1' form
        // with an eb_workflow_id filter for workflow rows. It returns an empty string when no
        // unconditioned creator-self permission applies. An empty belong is treated as "obj".
        List<Permission> creatorSelfPermissions = getCreatorSelfPermissions(objId, user.getTenantKey(), rightType, Util.isEmpty(belong) ? "obj" : belong);
        //没有本人权限 直接return
        if (CollectionUtils.isEmpty(creatorSelfPermissions)) {
            return "";
        }

        // Only belong "workflow" selects workflow rows; every other value selects form rows.
        String isFlow = Util.equals("workflow", belong) ? "1" : "0";
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(" (").append(tableName).append(".is_flow='").append(isFlow).append("' ");

        // 是流程
        if (Util.equals("1", isFlow)) {
            // For workflow rows, only permissions whose refId is an enabled workflow count. When
            // none remain, the method returns an empty string instead of a fragment that can match
            // nothing.
            Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
            // 获取流程ID
            Map<Long, Boolean> workflowSwitchMapping = Optional.ofNullable(ebuilderFlowForFormRPCService.getWorkflowSwitchMapping(obj.getAppId(), Util.getLongValue(obj.getFormId()), user)).orElse(new HashMap<>());
            List<Long> enableWorkflowIds = getEnableWorkflowIds(workflowSwitchMapping);
            if (CollectionUtils.isEmpty(enableWorkflowIds)) {
                return "";
            }
            // 删选出来所有有效的流程ID
            creatorSelfPermissions = creatorSelfPermissions.stream().filter(cp -> {
                Long refId = Util.getLongValue(cp.getRefId());
                return enableWorkflowIds.contains(refId);
            }).collect(Collectors.toList());

            if (CollectionUtils.isEmpty(creatorSelfPermissions)) {
                return "";
            }
            // 流程ID
            List<Long> refIds = creatorSelfPermissions.stream().map(Permission::getRefId).map(Util::getLongValue).collect(Collectors.toList());
            // The refIds of the remaining permissions become the eb_workflow_id list, so only
            // workflows that carry a creator-self permission are matched.
            sqlBuilder.append(getWorkflowIdSqlCondition(obj.getAppId(), objId, tableName, refIds, user));

        }
        List<SimpleEmployee> users = baseRightUtil.getSubAndMainUsersV2(user);
        List<Long> userIdList = users.stream().map(IdEntity::getId).collect(Collectors.toList());
        // Creator ids cover the user's sub and main accounts and the extra organisation ids from
        // the HRM service, the same extra ids getAllUser collects.
        List<QueryExtraBaseInfoResult> baseInfoResult = hrmCommonExtraOrganizationService.getAllExtraOrgInfos(user.getId(), user.getTenantKey());
        if (!CollectionUtils.isEmpty(baseInfoResult)) {
            userIdList.addAll(baseInfoResult.stream().map(QueryExtraBaseInfoResult::getExtraInfoId).collect(Collectors.toList()));
        }
        String userIds = userIdList.stream().map(Util::null2String).collect(Collectors.joining(","));
        sqlBuilder.append(" and ").append(tableName).append(".creator in (").append(userIds).append(")");
        sqlBuilder.append(")");
        return sqlBuilder.toString();
    }


    /**
     * Fetches creator-self permissions from PermissionMergeService and keeps only those with
     * neither conditionSql nor conditionData. A conditioned permission cannot be expressed as a
     * plain creator filter.
     */
    public List<Permission> getCreatorSelfPermissions(Long objId, String tenantKey, String rightType, String belong) {
        List<Permission> creatorSelfPermissions = permissionMergeService.getCreatorSelfPermissions(objId, tenantKey, rightType, belong);

        if (!CollectionUtils.isEmpty(creatorSelfPermissions)) {
            // 只保留未设置条件的创建人本人权限
            creatorSelfPermissions = creatorSelfPermissions.stream()
                    .filter(permission -> Util.isEmpty(permission.getConditionSql()) && Util.isEmpty(permission.getConditionData()))
                    .collect(Collectors.toList());
        }
        return creatorSelfPermissions;
    }

    /**
     * Returns the matching creator-self permissions when creator is one of the user's sub or main
     * account ids, and an empty list otherwise. The three archived right codes search workflow
     * permissions; any other code searches form permissions.
     */
    public List<Permission> getCreatorSelfRight(Long creator, Long objId, String rightType, SimpleEmployee user) {
        String belong = "obj";
        if (Util.equals(DataPermissionTypeEnum.data_archived_read.getValue(), rightType) || Util.equals(DataPermissionTypeEnum.data_archived_update.getValue(), rightType) || Util.equals(DataPermissionTypeEnum.data_archived_delete.getValue(), rightType)) {
            belong = "workflow";
        }
        List<Permission> creatorSelfPermissions = this.getCreatorSelfPermissions(objId, user.getTenantKey(), rightType, belong);
        //没有本人权限 直接return
        if (CollectionUtils.isEmpty(creatorSelfPermissions)) {
            return new ArrayList<>(1);
        }
        List<SimpleEmployee> users = baseRightUtil.getSubAndMainUsersV2(user);
        List<Long> userIds = users.stream().map(IdEntity::getId).collect(Collectors.toList());
        return userIds.contains(creator) ? creatorSelfPermissions : new ArrayList<>();
    }

    /**
     * 判断是否有创建人本人权限 dataId用于查找出创建人
     *
     */
    public boolean checkCreatorSelfRight(Long creator, Long objId, Long dataId, String rightType, SimpleEmployee user) {
        // creator 未传入，需要根据dataId去查询
        if (creator < 0) {
            // A negative creator means the caller does not know it, so it is read from the row
            // when dataId is valid. If the row is missing, the negative value is kept and compared
            // against the account ids as it is.
            EbdfData ebdfData = Util.validId(dataId) ? dataDao.getSystemFieldValueById(dataId, user.getTenantKey()) : null;
            if (ebdfData != null) {
                creator = ebdfData.getCreator();
            }
        }
        return !CollectionUtils.isEmpty(this.getCreatorSelfRight(creator, objId, rightType, user));
    }

    /**
     * Loads the creator from the row itself. A missing or invalid dataId gives false without
     * looking up any permission.
     */
    public boolean checkCreatorSelfRight(Long objId, Long dataId, String rightType, SimpleEmployee user) {
        EbdfData data = Util.validId(dataId) ? dataDao.getSystemFieldValueById(dataId, user.getTenantKey()) : null;
        return data != null && !CollectionUtils.isEmpty(this.getCreatorSelfRight(data.getCreator(), objId, rightType, user));
    }


    /**
     * Checks in order: the row exists, its creator is one of the user's accounts, a workflow
     * creator-self permission exists, and the flow RPC knows the row's workflow. Each failed step
     * returns false before the next remote call is made.
     */
    public boolean checkCreatorSelfRightForWF(Obj obj, Long dataId, String rightType, SimpleEmployee user) {
        EbdfData ebdfData = Util.validId(dataId) ? dataDao.getSystemFieldValueById(dataId, user.getTenantKey()) : null;
        if (ebdfData == null) {
            return false;
        }
        Long creator = ebdfData.getCreator();
        List<SimpleEmployee> users = baseRightUtil.getSubAndMainUsersV2(user);
        List<Long> userIds = users.stream().map(IdEntity::getId).collect(Collectors.toList());
        if (!userIds.contains(creator)) {
            return false;
        }
        List<Permission> creatorSelfPermissions = this.getCreatorSelfPermissions(obj.getId(), user.getTenantKey(), rightType, "workflow");
        //没有创建人本人归档流程权限 直接return false
        if (CollectionUtils.isEmpty(creatorSelfPermissions)) {
            return false;
        }
        Long workflowIdByDataId = ebuilderFlowForFormRPCService.getWorkflowIdByDataId(obj.getAppId(), dataId, user);
        if (workflowIdByDataId == null) {
            return false;
        }
        // True when any of those permissions has a refId equal to the row's workflow id.
        return creatorSelfPermissions.stream().anyMatch(cp -> Util.equals(cp.getRefId(), workflowIdByDataId));
    }

    /**
     * Every fragment builder in this class returns its text and parameter list through this
     * method.
     */
    private SqlAndParam buildSqlAndParam(String sql, List<Map<String, Object>> sqlPrams) {
        SqlAndParam sqlAndParam = new SqlAndParam();
        sqlAndParam.setDataSql(sql);
        sqlAndParam.setSqlPrams(sqlPrams);
        return sqlAndParam;
    }

    /**
     * 利用参数，组装可执行的sql
     */
    public static String getExcuteSql(String sql, List<Object> realParams) {
        // Inlines parameters into a SQL string with '?' placeholders, taken in order.
        List<String> values = new ArrayList<>();
        for (Object value : realParams) {
            // Integer, Long, Float and Double are written bare; every other type, including null,
            // is quoted, with embedded single quotes doubled. Example: the value x'y becomes
            // 'x''y'.
            if ((value instanceof Integer) || (value instanceof Float) || (value instanceof Double) || (value instanceof Long)) {
                values.add(Util.null2String(value));
            } else {
                values.add("'" + Util.null2String(value).replace("'", "''") + "'");
            }
        }
        StringBuilder tempSql = new StringBuilder();
        int start = 0;
        for (String value : values) {
            // The scan moves through the original sql only, so a '?' inside an inlined value is
            // never replaced. Extra values are dropped, and unmatched placeholders stay as literal
            // '?'.
            int index = sql.indexOf('?', start);
            if (index < 0) {
                break;
            }
            tempSql.append(sql, start, index).append(value);
            start = index + 1;
        }
        tempSql.append(sql.substring(start));
        return tempSql.toString();
    }

    /**
     * 设置用户到本地线程变量。
     *
     */
    private void setUser(SimpleEmployee user) {
        UserUtils.buildTenantInfo(user);
    }

    /**
     * 获取表单字段权限查询SQL
     *
     */
    public String getPermissionDataSourceSql(Long objId, String rightType, SimpleEmployee user, String tableAlias) {
        // The right code is turned into a DataPermissionTypeEnum, and the tableAlias lets the
        // datasource service write conditions against the caller's alias.
        DataPermissionTypeEnum dataPermissionTypeEnum = DataPermissionTypeEnum.find(rightType);
        PermissionForDatasourceDto permissionForDatasourceDto = new PermissionForDatasourceDto(objId, null, null, user, dataPermissionTypeEnum, null);
        permissionForDatasourceDto.setTableAlias(tableAlias);
        return permissionForDatasourceRelatedService.buildAllEbFormPermissionSql(permissionForDatasourceDto);
    }

    /**
     * Wraps the datasource-permission SQL with the same base filters getFormDataSqlWhere uses:
     * non-workflow, data_status '1', tenant, not deleted, and obj_id for non-physical forms. No
     * datasource permission gives an empty fragment.
     */
    public SqlAndParam getPermissionDataSourceSqlWhere(SqlWhereParam sqlWhereParam) {
        Obj obj = sqlWhereParam.getObj();
        String rightType = sqlWhereParam.getRightType();
        SimpleEmployee user = sqlWhereParam.getUser();
        String tableName = sqlWhereParam.getTableName();
        boolean isPhysical = "physical".equals(obj.getTableType());
        setUser(user);
        String permissionDataSourceSql = getPermissionDataSourceSql(obj.getId(), rightType, user, tableName);
        StringBuilder rightSql = new StringBuilder();

        List<Map<String, Object>> sqlPrams = new ArrayList<>();
        // 数据权限源可能没有
        if (Util.isNotEmpty(permissionDataSourceSql)) {
            rightSql.append(" (");
            rightSql.append(tableName).append(".is_flow = '0' and ").append(tableName).append(".data_status = '1' and ").append(tableName).append(".tenant_key = '").append(user.getTenantKey()).append("'");
            if (!isPhysical) {
                rightSql.append(" and ").append(tableName).append(".obj_id = ").append(obj.getId()).append(" and ").append(tableName).append(".delete_type = 0 ");
            } else {
                rightSql.append(" and ").append(tableName).append(".delete_type = 0 ");
            }
            rightSql.append(" and ").append(permissionDataSourceSql);
            rightSql.append(") ");
        }
        return buildSqlAndParam(rightSql.toString(), sqlPrams);
    }

    /**
     * A null dataId makes checkMatrixRight test the condition without a row, for create and
     * import/export where no record exists yet.
     */
    public boolean checkMatrixRightForCreateAndImpExp(Long objId, List<Permission> matrixRights, SimpleEmployee user) {
        return this.checkMatrixRight(objId, null, matrixRights, user);
    }

    /**
     * False for an empty rights list or an unknown object; otherwise the Obj overload does the
     * work.
     */
    public boolean checkMatrixRight(Long objId, Long dataId, List<Permission> matrixRights, SimpleEmployee user) {
        if (CollectionUtils.isEmpty(matrixRights)) {
            return false;
        }
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (obj == null) {
            return false;
        }
        return checkMatrixRight(obj, dataId, matrixRights, user);
    }

    /**
     * Runs a one-row probe "select 1 as eb_flag ... where <matrix condition>" and returns true
     * when it yields a row. An empty condition, and any exception, give false.
     */
    public boolean checkMatrixRight(Obj obj, Long dataId, List<Permission> matrixRights, SimpleEmployee user) {
        if (CollectionUtils.isEmpty(matrixRights)) {
            return false;
        }
        try {
            Long objId = obj.getId();
            boolean isPhysical = Util.equals("physical", obj.getTableType());
            String tableName = isPhysical ? obj.getTableName() : rightTableName;
            // Physical forms are aliased form_table_data and others ebdf_data; getMatrixSqlWhere
            // writes its conditions against these same aliases, so the two must stay in step.
            String tablePrefix = isPhysical ? "form_table_data" : rightTableName;

            String sqlWhere = getMatrixSqlWhereWithTry(obj, matrixRights, user);
            if (Util.isEmpty(sqlWhere)) {
                return false;
            }
            StringBuilder rightSql = new StringBuilder();
            rightSql.append("select 1 as eb_flag");
            // With a positive dataId the probe targets that row. Example for a non-physical form:
            // objId 3 and dataId 42 give "select 1 as eb_flag from ebdf_data ebdf_data where
            // ebdf_data.delete_type = 0  and ebdf_data.obj_id = 3 and ebdf_data.id = 42 and
            // <condition>".
            if (dataId != null && dataId > 0) {
                rightSql.append(" from ").append(tableName).append(" ").append(tablePrefix).append(" where ")
                        .append(tablePrefix).append(".delete_type = 0 ");
                if (!isPhysical) {
                    rightSql.append(" and ").append(tablePrefix).append(".obj_id = ").append(objId);
                }
                rightSql.append(" and ").append(tablePrefix).append(".id = ").append(dataId);
                rightSql.append(" and ");
            } else {
                // Without a row, MySQL, Oracle, Oscar and DM need "from dual" for a FROM-less
                // select; other databases get "select 1 as eb_flag where <condition>".
                if (ebuilderDBUtil.isMysql() || ebuilderDBUtil.isOracle() || ebuilderDBUtil.isOscar() || ebuilderDBUtil.isDM()) {
                    rightSql.append(" from dual ");
                }
                rightSql.append(" where ");
            }
            rightSql.append(sqlWhere);
            // A single-row page is enough, because only whether a row exists matters.
            Page page = new Page(1, 1);
            Page<Map<String, Object>> mapPage = ebBaseSelectService.executePageSelectSql(page, rightSql.toString(), new ArrayList<>(), obj, user);
            List<Map<String, Object>> records = mapPage.getRecords();
            return !CollectionUtils.isEmpty(records);
        } catch (Exception e) {
            // Any failure during building or querying counts as no matrix right.
            return false;
        }
    }

    /**
     * Puts the permission condition parameter map into RequestParamsHolder for the length of
     * getMatrixSqlWhere and clears it in finally, even on failure. Errors are logged and give an
     * empty string, which callers treat as no condition.
     */
    public String getMatrixSqlWhereWithTry(Obj obj, List<Permission> matrixRights, SimpleEmployee user) {
        try {
            Map<String, String> paramWrapperMap = PermissionCondParamsUtils.getParamWrapperMap();
            RequestParamsHolder.setRequestParams(paramWrapperMap);
            String matrixSqlWhere = this.getMatrixSqlWhere(obj, matrixRights, user);
            return matrixSqlWhere;
        } catch (Exception e) {
            log.error("getMatrixSqlWhere error:", e);
        } finally {
            RequestParamsHolder.clearRequestParams();
        }
        return "";
    }

    /**
     * 获取动态权限右条件
     *
     */
    public String getMatrixSqlWhere(Obj obj, List<Permission> matrixRights, SimpleEmployee user) {
        // Groups the rights by org type. Each ebuilder_form right gets its own datasource
        // condition, and the non-empty ones are ORed together. Matrix rights go to
        // MatrixPermissionHandler in one call. The two resulting parts are combined by
        // ConditionBaseParser.getJointSql, and an empty string is returned when both parts are
        // empty.
        boolean isPhysical = Util.equals("physical", obj.getTableType());
        String tableName = isPhysical ? obj.getTableName() : rightTableName;
        Map<OrgType, List<Permission>> matrixRightMap = matrixRights.stream().collect(Collectors.groupingBy(SimplePermission::getOrgType));
        List<Permission> ebuilderFormRights = matrixRightMap.get(OrgType.ebuilder_form);
        StringBuilder ebuilderFormPermissionSql = new StringBuilder("");
        if (!CollectionUtils.isEmpty(ebuilderFormRights)) {
            List<String> permissionSqlList = new ArrayList<>();
            String tablePrefix = isPhysical ? "form_table_data" : rightTableName;
            ebuilderFormRights.forEach(ebuilderPermission -> {
                PermissionForDatasourceDto permissionDto = new PermissionForDatasourceDto(obj.getId(), null, ebuilderPermission, user, null, null);
                permissionDto.setTableAlias(tablePrefix);
                // 针对单条权限构建sql
                String buildEbFormPermissionSql = permissionForDatasourceRelatedService.singleBuildEbFormPermissionSql(permissionDto);
                if (Util.isNotEmpty(buildEbFormPermissionSql)) {
                    permissionSqlList.add(buildEbFormPermissionSql);
                }
            });
            // 以 or 拼装
            if (Util.isNotEmpty(permissionSqlList)) {
                for (int index = 0; index < permissionSqlList.size(); index++) {
                    String sql = permissionSqlList.get(index);
                    // jointSql receives the index and the total so it knows where the connector
                    // goes between items of the list it is appending to.
                    conditionBaseParser.jointSql(index, permissionSqlList.size(), sql, "or", ebuilderFormPermissionSql);
                }
            }
        }
        String ebuilderFormSql = ebuilderFormPermissionSql.toString();
        List<Permission> matrixFormRights = matrixRightMap.get(OrgType.matrix);
        String matrixPermissionSql = "";
        if (!CollectionUtils.isEmpty(matrixFormRights)) {
            // The matrix handler takes the alias with a trailing dot, unlike the datasource
            // service, which takes the bare alias.
            String tablePrefix = isPhysical ? "form_table_data." : "ebdf_data.";
            matrixPermissionSql = matrixPermissionHandler.getMatrixPermissionSql(matrixFormRights, tablePrefix, user, obj.getId());
        }

        List<String> sqlWheres = new ArrayList<>();
        if (Util.isNotEmpty(ebuilderFormSql)) {
            sqlWheres.add(ebuilderFormSql);
        }
        if (Util.isNotEmpty(matrixPermissionSql)) {
            sqlWheres.add(matrixPermissionSql);
        }
        if (CollectionUtils.isEmpty(sqlWheres)) {
            return "";
        }
        String sqlWhere = conditionBaseParser.getJointSql(sqlWheres).toString();
        return sqlWhere;
    }

    /**
     * 返回传入数据中符合动态矩阵权限的数据ID
     *
     */
    public List<Long> conformMatrixDatas(Long objId, List<Long> dataIds, List<Permission> matrixRights, SimpleEmployee user) {
        // Returns the subset of dataIds that meet the matrix condition, from one query "select id
        // from <table> <alias> where delete_type = 0 [and obj_id = ...] and id in (ids) and
        // <condition>". Empty rights or ids, an unknown object and an empty condition all give an
        // empty list.
        if (CollectionUtils.isEmpty(matrixRights) || CollectionUtils.isEmpty(dataIds)) {
            return Collections.emptyList();
        }
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (obj == null) {
            return Collections.emptyList();
        }
        boolean isPhysical = Util.equals("physical", obj.getTableType());
        String tableName = isPhysical ? obj.getTableName() : rightTableName;
        String tablePrefix = isPhysical ? "form_table_data" : rightTableName;

        String sqlWhere = getMatrixSqlWhereWithTry(obj, matrixRights, user);
        if (Util.isEmpty(sqlWhere)) {
            return Collections.emptyList();
        }
        StringBuilder rightSql = new StringBuilder();
        rightSql.append("select id from ").append(tableName).append(" ").append(tablePrefix).append(" where ")
                .append(tablePrefix).append(".delete_type = 0 ");
        if (!isPhysical) {
            rightSql.append(" and ").append(tablePrefix).append(".obj_id = ").append(objId);
        }
        // Example: ids [4,9] give " and ebdf_data.id in (4,9)" for a non-physical form.
        rightSql.append(" and ").append(tablePrefix).append(".id in (").append(String.join(",", dataIds.stream().map(Util::null2String).collect(Collectors.toList()))).append(")");
        rightSql.append(" and ").append(sqlWhere);

        List<Map<String, Object>> dataMaps = ebBaseSelectService.executeSelectSql(rightSql.toString(), new ArrayList<>(), obj, user);
        if (CollectionUtils.isEmpty(dataMaps)) {
            return Collections.emptyList();
        }
        return dataMaps.stream().map(data -> Util.getLongValue(data.get("id"))).collect(Collectors.toList());
    }

    /**
     * The list starts with userId and then adds the extra organisation ids from the HRM service,
     * so the first element is always the user.
     */
    public List<Long> getAllUser(Long userId, String tenantKey) {
        List<Long> allUser = new ArrayList<>();
        allUser.add(userId);
        List<QueryExtraBaseInfoResult> baseInfoResult =
                hrmCommonExtraOrganizationService.getAllExtraOrgInfos(userId, tenantKey);
        if (!CollectionUtils.isEmpty(baseInfoResult)) {
            allUser.addAll(baseInfoResult.stream().map(QueryExtraBaseInfoResult::getExtraInfoId).collect(Collectors.toList()));
        }
        return allUser;
    }

    /**
     * 动态权限
     * 1. 拼接数据源权限
     * 2. 拼接动态矩阵权限
     */
    public SqlAndParam getDynamicPermissionSqlWhere(SqlWhereParam sqlWhereParam) {
        // Fetches the datasource-permission SQL and the dynamic-permission condition in parallel
        // and drops the empty ones. The rest are ORed after the base filters non-workflow,
        // data_status '1', tenant, not deleted and obj_id. When both are empty the fragment is "".
        Obj obj = sqlWhereParam.getObj();
        SimpleEmployee user = sqlWhereParam.getUser();
        String rightType = sqlWhereParam.getRightType();
        String tableName = sqlWhereParam.getTableName();
        boolean isPhysical = "physical".equals(obj.getTableType());

        // The two suppliers run on the CompletableFutureUtil pool; doAll waits for both before
        // get() reads their results.
        CompletableFutureUtil<String> completableFutureUtil = new CompletableFutureUtil<>("getDynamicPermissionSqlWhere");
        //并发获取数据源权限
        completableFutureUtil.addSupplyFuture(() -> getPermissionDataSourceSql(obj.getId(), rightType, user, tableName));
        //并发获取动态矩阵权限
        DataPermissionTypeEnum dataPermissionTypeEnum = DataPermissionTypeEnum.find(rightType);
        completableFutureUtil.addSupplyFuture(() -> permissSpecificService.getDynamicPermissionConditionSql(obj.getId(), dataPermissionTypeEnum, user, tableName));
        //等待所有任务完成
        completableFutureUtil.doAll();
        List<String> sqlWhereList = completableFutureUtil.get()
                .stream().filter(condSql -> Util.isNotEmpty(condSql)).collect(Collectors.toList());

        //如果 2 个查询都为空，则返回空的 SqlAndParam 对象
        if (CollectionUtils.isEmpty(sqlWhereList)) {
            return buildSqlAndParam("", Collections.emptyList());
        }

        // 动态权限前置条件
        StringBuilder rightSql = new StringBuilder();
        rightSql.append(" (");
        rightSql.append(tableName).append(".is_flow = '0' and ").append(tableName).append(".data_status = '1' and ").append(tableName).append(".tenant_key = '").append(user.getTenantKey()).append("'");
        if (!isPhysical) {
            rightSql.append(" and ").append(tableName).append(".obj_id = ").append(obj.getId()).append(" and ").append(tableName).append(".delete_type = 0 ");
        } else {
            rightSql.append(" and ").append(tableName).append(".delete_type = 0 ");
        }
        rightSql.append(" and ");
        //  组装动态条件
        for (int i = 0; i < sqlWhereList.size(); i++) {
            conditionBaseParser.jointSql(i, sqlWhereList.size(), sqlWhereList.get(i), "or", rightSql);
        }
        rightSql.append(") ");
        return buildSqlAndParam(rightSql.toString(), Collections.emptyList());
    }

    /**
     * 隐藏归档流程查询
     *
     */
    public String getShareWorkflowIdSqlCondition(Obj obj, String tableName, SimpleEmployee user) {
        // Gives " and (t.is_flow = 0 or (t.is_flow = 1 and t.flow_status in (3,4) <workflow
        // filter>))". The workflow filter comes from getWorkflowIdSqlCondition(obj,...), which
        // asks the RPC for the mapping again. With no enabled workflow it inserts " and
        // t.is_flow=0", so the inner branch then matches nothing.
        StringBuilder shareWorkflowIdSql = new StringBuilder();
        shareWorkflowIdSql.append(" and (")
                .append(tableName).append(".is_flow = 0 or (")
                .append(tableName).append(".is_flow = 1 and ").append(tableName)
                .append(".flow_status in (3,4)")
                .append(getWorkflowIdSqlCondition(obj, tableName, user))
                .append("))");
        return shareWorkflowIdSql.toString();
    }

    /**
     * Collects the matrix permissions that the given row satisfies and the eb-form datasource
     * permissions that apply to it. The right code is converted to DataPermissionTypeEnum once and
     * used for both lookups; empty lookups add nothing.
     */
    public List<Permission> dynamicPermissions(String permissionType, Long objId, Long dataId, SimpleEmployee user) {
        //将  3-删除权限、2-更新权限、1-查看权限 转换成  data_delete、data_update、data_read
        List<Permission> dynamicPermissions = new ArrayList<>();
        DataPermissionTypeEnum dataPermissionTypeEnum = DataPermissionTypeEnum.find(permissionType);
        List<Permission> meetMatrixPermissions =
                permissSpecificService.getMeetDynamicPermissionByDataId(objId, dataId, dataPermissionTypeEnum, user, "");
        if (meetMatrixPermissions != null && meetMatrixPermissions.size() > 0) {
            dynamicPermissions.addAll(meetMatrixPermissions);
        }
        PermissionForDatasourceDto permissionForDatasourceDto = new PermissionForDatasourceDto(objId, dataId, null, user, dataPermissionTypeEnum, null);
        List<Permission> ebFormPermissionList =
                permissionForDatasourceRelatedService.getEbFormPermissionByDataId(permissionForDatasourceDto);
        if (Util.isNotEmpty(ebFormPermissionList)) {
            dynamicPermissions.addAll(ebFormPermissionList);
        }
        return dynamicPermissions;
    }

    /**
     * 分享可见联动
     *
     */
    public String transferShareDataSqlWhere(PermissionTransferSelectRequest request, String tableName, Long objId, SimpleEmployee user) {
        // 转换组织类型
        TransferOrgType objectType = request.getObjectType();
        // The transfer org type is mapped to a permission OrgType. An unmapped type or a missing
        // org id returns " and 1 = -1 ", which matches no row.
        OrgType orgType = PermissionTransferServiceImpl.TRANSFER_ORG_TYPE_ORG_TYPE_MAP.get(objectType);
        Long orgId = request.getId();
        if (orgType == null || orgId == null) {
            return " and 1 = -1 ";
        }
        StringBuilder shareSqlWhere = new StringBuilder();
        // Example: obj 3, org type X and org 5 give "t.id in (select data_id from ebdf_share_data
        // where delete_type = 0 and obj_id = 3 and tenant_key = '<tenant>' and org_type = 'X' and
        // org_id = 5)".
        shareSqlWhere.append(tableName).append(".id in (select data_id from ebdf_share_data where delete_type = 0 and obj_id = ")
                .append(objId).append(" and tenant_key = '").append(user.getTenantKey()).append("'")
                .append(" and org_type = '").append(orgType.name()).append("' and org_id = ")
                .append(orgId).append(")");
        boolean isQuery = request.isQuery();
        // Outside query mode only the direct share clause applies.
        if (!isQuery) {
            return " and " + shareSqlWhere.toString();
        }
        // In query mode, the permissions configured for the same org on this object are loaded so
        // that rows those permissions grant can be shown next to the directly shared ones.
        QueryWrapper<PermissionPO> queryWrapper = new QueryWrapper<PermissionPO>();
        BaseEntityUtil.initBaseQueryWrapper(queryWrapper, user);
        queryWrapper.lambda().eq(PermissionPO::getBelongId, objId).eq(PermissionPO::getOrgType, orgType).eq(PermissionPO::getOrgId, orgId);
        List<PermissionPO> list = Optional.ofNullable(permissionBaseService.list(queryWrapper)).orElse(Collections.emptyList());
        List<String> dataRightType = Arrays.asList(DataPermissionTypeEnum.data_read.getValue(), DataPermissionTypeEnum.data_update.getValue(), DataPermissionTypeEnum.data_delete.getValue(),
                DataPermissionTypeEnum.data_archived_read.getValue(), DataPermissionTypeEnum.data_archived_update.getValue(), DataPermissionTypeEnum.data_archived_delete.getValue());
        // 优先剔除与数据权限无关的权限类型
        list = list.stream().filter(p -> {
            // A permission is kept when any comma-separated item of its rightType equals one of
            // the six data right values; other permission kinds cannot grant rows here.
            String rightType = Util.null2String(p.getRightType());
            return Arrays.stream(rightType.split(",")).anyMatch(dataRightType::contains);
        }).collect(Collectors.toList());
        // 如果分享可见没有设置任何权限，则不构建动态行权
        if (Util.isEmpty(list)) {
            return " and " + shareSqlWhere.toString();
        }
        // 构建动态权限sql
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        boolean isPhysical = Util.equals("physical", obj.getTableType());
        String permissionId = permissionUtils.getPermissionKey(obj.getPermissionId());
        String permissionTableName = "ebdf_data_ph_" + permissionId;

        Map<String, List<PermissionPO>> permissionMap = list.stream().collect(Collectors.groupingBy(p -> p.getBelong()));
        List<PermissionPO> formDataPermissions = permissionMap.get("obj");
        StringBuilder formDataSql = new StringBuilder();
        if (Util.isNotEmpty(formDataPermissions)) {
            // 如果配置了无条件权限，表示全部数据不再需要过滤
            boolean haveNoCond = formDataPermissions.stream().anyMatch(p -> Util.isEmpty(p.getConditionData()));
            formDataSql.append("(").append(tableName).append(".is_flow = 0");
            if (!haveNoCond) {
                List<String> conditionSqlList = new ArrayList<>();
                for (PermissionPO formDataPermission : formDataPermissions) {
                    String conditionSql = permissSpecificService.getConditionsql(EBBaseEntity.convert(formDataPermission, Permission.class), isPhysical, objId, user);
                    if (Util.isNotEmpty(conditionSql)) {
                        if (conditionSql.trim().startsWith("and")) {
                            conditionSql = conditionSql.replaceFirst("and", "");
                        } else if (conditionSql.trim().startsWith("AND")) {
                            conditionSql = conditionSql.replaceFirst("AND", "");
                        }
                        conditionSqlList.add("(" + conditionSql + ")");
                    }
                }
                if (Util.isNotEmpty(conditionSqlList)) {
                    formDataSql.append(" and ").append(conditionBaseParser.getJointSql(conditionSqlList).toString());
                }
            }
            formDataSql.append(")");
        }

        // The belong key "workflow" is matched exactly, case included. Permissions without a refId
        // are skipped.
        List<PermissionPO> flowDataPermissions = Optional.ofNullable(permissionMap.get("workflow")).orElse(new ArrayList<>());
        // With at least one workflow permission left, each workflow gets its own clause, and the
        // clauses are combined under is_flow = 1.
        flowDataPermissions = flowDataPermissions.stream().filter(p -> p.getRefId() != null).collect(Collectors.toList());

        StringBuilder wfDataSql = new StringBuilder();
        if (Util.isNotEmpty(flowDataPermissions)) {
            // 根据流程id归组
            Map<Long, List<PermissionPO>> workflowPermissionMap = flowDataPermissions.stream().collect(Collectors.groupingBy(PermissionPO::getRefId));
            List<String> workflwDataSqlList = new ArrayList<>();
            workflowPermissionMap.forEach((workflowId, permissionList) -> {
                boolean haveNoCond1 = permissionList.stream().anyMatch(p -> Util.isEmpty(p.getConditionData()));
                StringBuilder workflowDataSql = new StringBuilder();
                // Example: workflow 11 gives "t.eb_workflow_id = 11". Its conditions are added
                // only when no permission of that workflow is unconditioned, which mirrors the
                // form-row rule.
                workflowDataSql.append(tableName).append(".").append("eb_workflow_id =").append(" " + workflowId);
                if (!haveNoCond1) {
                    List<String> conditionSqlList1 = new ArrayList<>();
                    for (PermissionPO wfDataPermission : permissionList) {
                        String conditionSql1 = permissSpecificService.getConditionsql(EBBaseEntity.convert(wfDataPermission, Permission.class), isPhysical, objId, user);
                        if (Util.isNotEmpty(conditionSql1)) {
                            if (conditionSql1.trim().startsWith("and")) {
                                conditionSql1 = conditionSql1.replaceFirst("and", "");
                            } else if (conditionSql1.trim().startsWith("AND")) {
                                conditionSql1 = conditionSql1.replaceFirst("AND", "");
                            }
                            conditionSqlList1.add("(" + conditionSql1 + ")");
                        }
                    }
                    if (Util.isNotEmpty(conditionSqlList1)) {
                        workflowDataSql.append(" and ").append(conditionBaseParser.getJointSql(conditionSqlList1).toString());
                    }
                }
                workflwDataSqlList.add(workflowDataSql.toString());
            });
            if (Util.isNotEmpty(workflwDataSqlList)) {
                wfDataSql.append("(").append(tableName).append(".is_flow = 1 and (").append(conditionBaseParser.getJointSql(workflwDataSqlList).toString()).append("))");
            }
        }
        List<String> allSql = new ArrayList<>();
        // The direct share clause always comes first, and the form and workflow clauses follow
        // only when they were built. The combined text is returned as " and (...)" so callers can
        // append it to an existing WHERE clause.
        allSql.add(shareSqlWhere.toString());
        if (Util.isNotEmpty(formDataSql.toString())) {
            allSql.add(formDataSql.toString());
        }
        if (Util.isNotEmpty(wfDataSql.toString())) {
            allSql.add(wfDataSql.toString());
        }
        return " and (" + conditionBaseParser.getJointSql(allSql).toString() + ")";
    }

    /**
     * Returns a query for the ids of rows the current user has shared on this object in the
     * current tenant. When containTimeWhere is true, RightSqlUtil.getTimeSqlWhere adds its time
     * filter to the end.
     */
    public String shareToOtherSql(Long objId, boolean containTimeWhere, SimpleEmployee user) {
        StringBuilder shareSql = new StringBuilder();
        shareSql.append("select data_id from ebdf_share_data")
                .append(" where obj_id = ").append(objId)
                .append(" and tenant_key = '").append(user.getTenantKey()).append("' and delete_type = 0 and creator = ").append(user.getId());
        if (containTimeWhere) {
            shareSql.append(RightSqlUtil.getTimeSqlWhere());
        }
        return shareSql.toString();
    }
}
