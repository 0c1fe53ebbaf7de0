/*
 * Provides shared helpers for dynamic permission handlers. They filter permission records by right
 * type, platform and security level, and build count or existence SQL against either the form's
 * own physical table (alias form_table_data) or the shared ebdf_data table. They also turn a
 * permission's condition data into SQL and ask the flow RPC service about workflows bound to a
 * form. The helpers keep no state of their own beyond the injected services. judgeDataExist runs
 * the SQL from getDataSelectExistSql and reports whether any record came back. The bean is
 * registered as "DynamicPermissionFatherHandler", the name DynamicPermissionBuilder uses to inject
 * it.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.dynamic;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableFieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.base.utils.right.ConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.FilePermissionType;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("DynamicPermissionFatherHandler")
public class DynamicPermissionBaseHandler {
    @Autowired
    protected ObjDao objDao;
    /**
     * Used only by judgeDataExist, to run the generated existence SQL.
     */
    @Autowired
    private EbBaseSelectService ebBaseSelectService;
    @Autowired
    protected PermissionMergeService permissionMergeService;

    @Autowired
    protected PhysicalTableConditionUtil physicalTableConditionUtil;

    @Autowired
    protected ConditionUtil conditionUtil;

    @Autowired
    protected PhysicalTableUtil physicalTableUtil;
    @Autowired
    protected RightUtil rightUtil;
    @Autowired
    protected BaseRightUtil baseRightUtil;
    @Autowired
    protected ConditionBaseParser conditionBaseParser;

    @Autowired
    protected PhysicalTableFieldsUtil physicalTableFieldsUtil;

    /**
     * Remote flow service behind the workflow helpers at the end of the class.
     */
    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormRPCService;

    public final static Logger log = LoggerFactory.getLogger(DynamicPermissionBaseHandler.class);



    /**
     * 根据用户身份及安全等级对权限集合过滤
     * @param permissions 权限集合
     * @param dataPermissionType 需要满足的权限类型
     * @param filePermissionType 文档权限
     * @param orgType 用户所属平台
     * @param securityLevel 用户密级
     * @return
     */
    protected List<Permission> permissionsFilter(List<Permission> permissions,
                                                 DataPermissionTypeEnum dataPermissionType,
                                                 FilePermissionType filePermissionType,
                                                 OrgType orgType,
                                                 Integer securityLevel){
        // An empty permission list, or neither a data nor a file permission type, gives an empty
        // result. When both types are set, the data permission type wins and file rights are not
        // checked.
        List<Permission> result  = new ArrayList<>();
        if (Util.isNotEmpty(permissions)){
            if(Util.isNotEmpty(dataPermissionType)){
                for (Permission permission : permissions) {
                    boolean isMeetSecurityLevel = isMeetSecurityLevel(permission, securityLevel);
                    String rightTypeStr = permission.getRightType();
                    // A permission with an empty right type is skipped, and the permissions after
                    // it are still checked.
                    if (Util.isEmpty(rightTypeStr)){
                        continue;
                    }
                    // The right type is a comma-separated list matched token by token with exact
                    // equality, and tokens are not trimmed. For example, "a,b" matches value "b",
                    // but "a, b" yields " b" and does not.
                    String[] split = rightTypeStr.split(",");
                    List<String> list = Arrays.asList(split);
                    // A permission is kept only when all three hold: its right type contains the
                    // value, the user's security level is in its range, and its platform equals
                    // the user's orgType.
                    if(list.contains(dataPermissionType.getValue()) && isMeetSecurityLevel && Util.equals(orgType, permission.getOrgType())){
                        result.add(permission);
                    }
                }
                return result;
            }else if(Util.isNotEmpty(filePermissionType)){
                // Same matching as the data branch, but against the permission's comma-separated
                // file rights.
                for (Permission permission : permissions) {
                    boolean isMeetSecurityLevel = isMeetSecurityLevel(permission, securityLevel);
                    String rightTypeStr = permission.getFileRight();
                    // A permission with an empty file right is skipped here as well.
                    if (Util.isEmpty(rightTypeStr)){
                        continue;
                    }
                    String[] split = rightTypeStr.split(",");
                    List<String> list = Arrays.asList(split);
                    if(list.contains(filePermissionType.getValue()) && isMeetSecurityLevel && Util.equals(orgType, permission.getOrgType())){
                        result.add(permission);
                    }
                }
                return result;
            }

        }
        return result;
    }

    /**
     * 判断用户密级是否在权限指定密级范围
     * @param permission
     * @param securityLevel
     * @return
     */
    protected boolean isMeetSecurityLevel( Permission permission ,Integer securityLevel) {
        //用户密级为空,返回true
        if (Util.isEmpty(securityLevel)){
            // Without a user security level, no permission is excluded on level.
            return true;
        }
        //权限上下限都有定义存在,判断密级是否在区间
        if (Util.isNotEmpty(permission.getMinShowlevel()) && Util.isNotEmpty(permission.getMaxShowlevel())){
            // Both bounds are inclusive. For example, min 2 and max 4 accept levels 2, 3 and 4 but
            // reject 5.
            return permission.getMinShowlevel() <= securityLevel
                    && permission.getMaxShowlevel() >= securityLevel;
        }else if( Util.isEmpty(permission.getMinShowlevel()) && Util.isEmpty(permission.getMaxShowlevel())){
            // A permission with neither bound accepts every level.
            return true;
        }
        //只有下限
        else if (Util.isNotEmpty(permission.getMinShowlevel())){
            // Only a lower bound: min 3 accepts 3 and above.
            return permission.getMinShowlevel() <= securityLevel;
        }
        //只有上限
        else {
            // Only an upper bound is left here: max 3 accepts 3 and below.
            return permission.getMaxShowlevel() >= securityLevel;
        }
    }

    /**
     * 获取具备指定权限类型指定部门类型的权限集合
     * @param user 当前用户
     * @param objId 配置ID
     * @param codeType 权限类型
     * @param orgType 部门类型
     * @return
     */
    protected List<Permission> getPermissionByType(SimpleEmployee user, Long objId,CodeType codeType, OrgType orgType){
        // Builds a search template scoped to the user's tenant, the config (belongId = objId) and
        // the org type, then queries the merge service for the single given code type. The user
        // must not be null.
        Permission permissionSearchParam = new Permission();
        permissionSearchParam.setTenantKey(user.getTenantKey());
        permissionSearchParam.setBelongId(objId);
        permissionSearchParam.setOrgType(orgType);
        return permissionMergeService.getPermissionsByTypes(permissionSearchParam,new CodeType[]{codeType});
    }

    /**
     * 获取查询数据量的语句
     * @param objId 配置ID
     * @param dataId 数据ID
     * @param conditionSql 附加条件
     * @param user 当前用户
     * @return
     */
    protected String getDataSelectCountSql(Long objId,Long dataId,String conditionSql,SimpleEmployee user){
        if (Util.isEmpty(conditionSql)){
            // An empty condition becomes a predicate that is always false, so the count then
            // returns 0 instead of counting every row.
            conditionSql =  " 'noMatrixPermission' != 'noMatrixPermission' ";
        }
        StringBuilder builder;
        // This choice decides which table and alias the query uses. It must agree with the prefix
        // that getTablePrefix hands to condition builders.
        boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        //物理表
        if(isPhysicalTable){
            objDao.getTableName(objId, user.getTenantKey());
            Obj obj = objDao.getObjById(objId);
            String physicalTableAlias = "form_table_data";
            builder = new StringBuilder("");
            // The form_table_data alias lets condition SQL written with the "form_table_data."
            // prefix resolve against the form's own table.
            builder.append("select count(*) ").append(" from ").append(obj.getTableName()).append(" ").append(physicalTableAlias).append(" ");
            builder.append(" where 1=1  ");
            //添加数据id
            if(Util.isNotEmpty(dataId)){
                // In the physical branch the data id is written as a quoted literal.
                builder.append(" and ").append("form_table_data.id = ").append(" '").append(dataId).append("' ");
            }
            //添加有效数据条件
            builder.append(" and ").append("form_table_data.delete_type = ").append("'0'");
            //添加附加条件
            if(Util.isNotEmpty(conditionSql)){
                builder.append(" and ").append( conditionSql );
            }

            return builder.toString();

        }
        //虚拟表
        else {
            // Rows in the shared table are told apart by obj_id and tenant_key, both added below.
            builder =new StringBuilder(" select  count(*) from ebdf_data where 1=1 ");
            //添加数据id
            if(Util.isNotEmpty(dataId)){
                builder.append(" and ebdf_data.id = ").append(" ").append(dataId).append(" ");
            }
            //添加配置id
            builder.append(" and ebdf_data.obj_id = ").append(" ").append(objId).append(" ");
            //添加租户key
            builder.append(" and ebdf_data.tenant_key = ").append(" '").append(user.getTenantKey()).append("' ");
            //添加有效数据条件
            builder.append(" and ebdf_data.data_status not in (100,101) ");
            //添加附加条件
            if(Util.isNotEmpty(conditionSql)){
                builder.append(" and ").append( conditionSql );
            }

            return builder.toString();
        }

    }

    /**
     * 获取查询权限记录存在的语句
     * @param objId 配置ID
     * @param dataId 数据ID
     * @param conditionSql 附加条件
     * @param user 当前用户
     * @return
     */
    protected String getDataSelectExistSql(Long objId,Long dataId,String conditionSql,SimpleEmployee user){
        if(Util.isEmpty(conditionSql)){
            // An empty condition yields an empty string, which judgeDataExist reads as "not met"
            // without running any query.
            return "";
        }
        StringBuilder builder ;
        boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        //物理表
        if(isPhysicalTable){
            objDao.getTableName(objId, user.getTenantKey());
            Obj obj = objDao.getObjById(objId);
            String physicalTableAlias = "form_table_data";
            builder = new StringBuilder("");
            builder.append("select 1").append(" from ").append(obj.getTableName()).append(" ").append(physicalTableAlias).append(" ");
            builder.append(" where 1=1  ");
            //添加数据id
            if(Util.isNotEmpty(dataId)){
                // Unlike the count query, the data id is appended here without quotes.
                builder.append(" and ").append("form_table_data.id = ").append(" ").append(dataId).append(" ");
            }
            //添加附加条件
            if(Util.isNotEmpty(conditionSql)){
                builder.append(" and ").append( conditionSql );
            }

            return builder.toString();

        }
        //虚拟表
        else {
            builder =new StringBuilder(" select  1 from ebdf_data where 1=1 ");
            //添加数据id
            if(Util.isNotEmpty(dataId)){
                builder.append(" and ebdf_data.id = ").append(" ").append(dataId).append(" ");
            }
            //添加配置id
            builder.append(" and ebdf_data.obj_id = ").append(" ").append(objId).append(" ");
            //添加租户key
            builder.append(" and ebdf_data.tenant_key = ").append(" '").append(user.getTenantKey()).append("' ");
            //添加附加条件
            if(Util.isNotEmpty(conditionSql)){
                builder.append(" and ").append( conditionSql );
            }

            return builder.toString();
        }
    }

    /**
     * 获取表名前缀
     * @param objId
     * @param user
     * @param tableName
     * @return
     */
    protected String getTablePrefix(Long objId, SimpleEmployee user, String tableName){
        // An explicit table name wins. A name without a dot gets one appended ("t" becomes "t."),
        // and a name already containing a dot is returned unchanged.
        if(Util.isNotEmpty(tableName)){
            if(tableName.contains(".")){
                return tableName;
            }
            return tableName + '.';
        }
        // Otherwise the default alias matches the one the select builders above put in their FROM
        // clause.
        boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        //物理表
        if(isPhysicalTable){
            return "form_table_data.";
        }
        else {
            return "ebdf_data.";
        }

    }


    /**
     * 是否关联工作流
     * @param objId
     * @param user
     * @return
     */
    protected boolean associatedFlow(Long objId, SimpleEmployee user) {
        String defaultUpdate = "relateApproval";
        // The result is true only when the "relateApproval" entry is present and true. The null
        // check keeps a missing key from failing on unboxing.
        Map<String, Boolean> result = rightUtil.checkAllRelateApproval(user, objId);
        if(result.get(defaultUpdate) != null     && result.get(defaultUpdate)){
            return true;
        }
        return false;
    }

    /**
     * 获取权限的附加数据权限条件的sql
     * @param permission 单条权限记录
     * @param isPhysical 是否为物理表
     * @param objId 配置ID
     * @param user 当前用户
     * @return
     */
    public String getConditionsql(Permission permission,boolean isPhysical,Long objId,SimpleEmployee user){
        // Same as the five-argument version with no table prefix.
        return getConditionsql(permission,isPhysical,objId,null,user);
    }
    /**
     * 获取权限的附加数据权限条件的sql
     * @param permission 单条权限记录
     * @param isPhysical 是否为物理表
     * @param objId 配置ID
     * @param tablePrefix 表前缀
     * @param user 当前用户
     * @return
     */
    public String getConditionsql(Permission permission,boolean isPhysical,Long objId,String tablePrefix,SimpleEmployee user){
        // Stays empty when the permission has neither condition data nor a condition id.
        String conditionSql = "";
        // JSON condition data takes precedence over a condition id; Gson parses it into a map
        // before it is handed to the matching utility.
        if(!Util.isEmpty(permission.getConditionData())){
            Map<String,Object> params = new HashMap<>();
            // Condition builders receive the current user's eteams id under the key "cookie".
            params.put("cookie", UserUtils.getEteamsId());
            // Physical tables go through the physical-table utility with the whole user. Virtual
            // tables get only the tenant key plus the optional prefix.
            if(isPhysical){
                conditionSql = physicalTableConditionUtil.getConditionSql(Util.null2String(objId),
                        new Gson().fromJson(permission.getConditionData(),new TypeToken<Map<String,Object>>(){}.getType()),user, params, tablePrefix);
            }
            else {
                conditionSql = conditionUtil.getConditionSqlNew(Util.null2String(objId),
                        new Gson().fromJson(permission.getConditionData(),new TypeToken<Map<String,Object>>(){}.getType()),user.getTenantKey(),tablePrefix,params);
            }

        }
        else if(!Util.isEmpty(permission.getConditionId())){
            // With only a condition id set, the SQL already stored on the permission is returned
            // as is.
            conditionSql = permission.getConditionSql();
        }
        return conditionSql;
    }

    /**
     * 数据是否满足 查询/保存/删除 权限
     * @param objId 配置ID
     * @param dataId 数据ID
     * @param conditionSql 附加条件
     * @param user 当前用户
     * @return
     */
    public Boolean judgeDataExist(Long objId, Long dataId, String conditionSql, SimpleEmployee user) {
        // A null data id maps to -1 through the default, so null and negative ids both return
        // false without a query.
        if(Util.getLongValue(dataId,-1L)<0){
            return false;
        }
        // If the condition is empty, this returns an empty string and the method falls through to
        // false.
        String dataSelectExistSql = getDataSelectExistSql(objId,dataId, conditionSql,user);
        if (Util.isNotEmpty(dataSelectExistSql)){
            // Only whether any record comes back is read from the page; the count search is turned
            // off.
            Page page = new Page(1L,1L);
            page.setSearchCount(false);
            ebBaseSelectService.executePageSelectSql(page,dataSelectExistSql,new ArrayList<>(), objId,user);
            // One returned row means the data matches the condition.
            if(Util.isNotEmpty(page.getRecords())){
                return true;
            }
        }
        return false;

    }

    /**
     * 根据数据权限类型、objId、当前用户判断 需不需要过滤数据dataid
     *
     * @param permissionTypeEnum 权限类型
     * @param objId              配置id
     * @param user               用户
     * @return true 需要
     */
    public boolean worlfowIdFilter(DataPermissionTypeEnum permissionTypeEnum, Long objId, SimpleEmployee user) {
        // An unknown config never needs the workflow-id filter.
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (obj == null) {
            return false;
        }
        // Only the three archived permission types can need the filter. Because of the && below,
        // the RPC call is made only for them.
        boolean archived = (permissionTypeEnum == DataPermissionTypeEnum.data_archived_read
                || permissionTypeEnum == DataPermissionTypeEnum.data_archived_update
                || permissionTypeEnum == DataPermissionTypeEnum.data_archived_delete);
        return archived && ebuilderFlowForFormRPCService.needsEbWorkflowIdSqlCondition(obj.getAppId(), objId, user);
    }

    /**
     * 返回 启用的流程 如果没有 则返回 空集合
     *
     * @param objId 配置id
     * @param user  用户
     * @return 结果集
     */
    public List<Long> enableWorkflowIds(Long objId, SimpleEmployee user) {
        // A missing config yields an immutable empty list.
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (obj == null) {
            return Collections.emptyList();
        }
        // 查询 配置对应的流程 是否满足条件
        Map<Long, Boolean> workflowSwitchMapping = ebuilderFlowForFormRPCService.getWorkflowSwitchMapping(obj.getAppId(), Util.getLongValue(obj.getFormId()), user);
        if (Util.isEmpty(workflowSwitchMapping)) {
            return Collections.emptyList();
        }
        List<Long> workflowIds = new ArrayList<>();
        // Entries whose flag is null or false are dropped. Ids are listed in the map's iteration
        // order.
        workflowSwitchMapping.forEach((workflowId, enable) -> {
            if (enable != null && enable) {
                workflowIds.add(workflowId);
            }
        });
        return workflowIds;
    }

    /**
     * 获取流程id
     *
     * @param obj    配置对象
     * @param dataId 数据id
     * @param user   用户
     * @return 结果集
     */
    public Long getWorkflowIdByDataId(Obj obj, Long dataId, SimpleEmployee user) {
        if (obj == null) {
            // A null config gives -1, so callers must treat -1 as "no workflow".
            return -1L;
        }
        return ebuilderFlowForFormRPCService.getWorkflowIdByDataId(obj.getAppId(), dataId, user);
    }

}
