/*
 * Upgrade step that sets ref_id on workflow-owned permission rows in ebdf_permission so that each
 * row points at a specific workflow id. First it handles objects whose form has exactly one live
 * workflow link, reading them page by page. Those objects get a single update that gives all their
 * workflow permissions that workflow's id. It then loads, in one query, every object with several
 * live links. For these, the first linked workflow takes over the existing permissions, and every
 * further workflow gets copies, with obj_data detail rows moved onto the copies. Both phases split
 * their rows into chunks, queue one future per chunk through CompletableFutureUtil and then call
 * doAll.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.google.common.collect.Lists;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.permission.PermissionDao;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.OpenEnum;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class Run202404010001 implements UpgradeRun {
    private static final Logger log = LoggerFactory.getLogger(Run202404010001.class);

    /**
     * These beans are looked up from the application context while the instance is being built, so
     * the class can only be created once that context is available.
     */
    private ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);
    private DataDao dataDao = I18nContextUtil.getBean(DataDao.class);
    private PermissionDao permissionDao = I18nContextUtil.getBean(PermissionDao.class);
    private PermissSpecificService permissSpecificService = I18nContextUtil.getBean(PermissSpecificService.class);
    /**
     * This prefix plus the key returned by checkPermissionTable gives the name of the object's
     * detail permission table, which is updated for obj_data copies.
     */
    private final String permissionTablePrefix = "ebdf_data_ph_";

    @Override
    public void run() {
        doUpgrade();
    }

    public void doUpgrade() {
        this.doItByObjId(null);
    }

    /**
     * A null objId processes every object; a non-null value is concatenated into both queries as a
     * filter on eo.id.
     */
    public void doItByObjId(Long objId) {
        // Rows per page for the single-link query; the paging loop stops on the first page that
        // comes back short.
        int pageSize = 10000;
        // The inner derived table lists each live workflow link per object, and the GROUP BY keeps
        // objects with exactly one link; the outer query then returns that link's workflowid
        // together with the object id.
        String singleSql = "select  earw.workflowid ,earw.relatekey,f.TARGET_ID as objId from  ebdf_app_ref_workflow earw left join form f on earw.relatekey =f.id\n" +
                "where earw.delete_type = 0 and f.delete_type = 0 and relatekey in (select f.id from form f inner join (select objId,count(*) ccc from (\n" +
                "select earw.workflowid,earw.relatekey,eo.id as objId from ebdf_app_ref_workflow earw\n" +
                "inner join form f on earw.relatekey = f.id\n" +
                "inner join ebdf_obj eo on f.TARGET_ID = eo.id \n" +
                "where earw.delete_type =0 and f.delete_type = 0 and eo.delete_type  = 0\n" +
                "and earw.relatekey is not null\n";
        // The objId filter sits inside the counted subquery, so it narrows which objects qualify
        // and through them the rows the outer query returns.
        if (objId != null) {
            singleSql += " and eo.id = " + objId;
        }
        singleSql += ") t\n" +
                "GROUP BY objId HAVING COUNT(*) = 1) t on t.objId = f.target_id )";
        boolean hasNext = true;
        int pageNo = 1;
        // The updates only touch ebdf_permission, which this query never reads, so the result set
        // stays the same between pages and page numbers keep their positions.
        while (hasNext) {
            Page<Map<String, Object>> page = new Page(pageNo, pageSize);
            Page<Map<String, Object>> mapPage = objDao.executePageSelectSql(page, singleSql, new ArrayList<>());
            if (mapPage == null || CollectionUtils.isEmpty(mapPage.getRecords())) {
                break;
            }
            handleSingleObj(mapPage.getRecords());
            // A page of exactly 10000 rows makes the loop ask for the next page, while 9999 rows
            // means the last page has been reached.
            if (mapPage.getRecords().size() < pageSize) {
                break;
            }
            pageNo++;
        }
        // Same link count as above but keeping objects with more than one link, ordered so that
        // the objects with the most links come first.
        String multipleSql = "select objId,count(*) ccc from (\n" +
                "select earw.workflowid,earw.relatekey,eo.id as objId from ebdf_app_ref_workflow earw\n" +
                "inner join form f on earw.relatekey = f.id\n" +
                "inner join ebdf_obj eo on f.TARGET_ID = eo.id \n" +
                "where earw.delete_type =0 and f.delete_type = 0 and eo.delete_type  = 0\n" +
                "and earw.relatekey is not null\n";
        if (objId != null) {
            multipleSql += " and eo.id = " + objId;
        }
        multipleSql += ") t\n" +
                "GROUP BY objId HAVING COUNT(*) > 1 order by ccc desc";
        List<Map<String, Object>> maps = dataDao.executeSelectSql(multipleSql);
        handleMultipleObj(maps);
    }

    private void handleSingleObj(List<Map<String, Object>> wfRelates) {
        // Chunks of 1000 rows, one future per chunk, and doAll is called only after every chunk
        // has been queued.
        List<List<Map<String, Object>>> partition = Lists.partition(wfRelates, 1000);
        CompletableFutureUtil completableFutureUtil = new CompletableFutureUtil("handleSingleObj");
        for (List<Map<String, Object>> mapList : partition) {
            completableFutureUtil.addRunnableFuture(() -> {
                for (Map<String, Object> wfRelate : mapList) {
                    Long workflowId = Util.getLongValue(MapUtil.getObjectIgnoreCase(wfRelate, "workflowid"));
                    Long objId = Util.getLongValue(MapUtil.getObjectIgnoreCase(wfRelate, "objId"));
                    // The match is on belong and belong_id (the object id), so every workflow
                    // permission of the object takes the id of its only linked workflow.
                    String updateSql = "update ebdf_permission set ref_id = ?  where belong = 'workflow' and belong_id = ?";
                    List<Object> params = new ArrayList<>();
                    params.add(workflowId);
                    params.add(objId);
                    dataDao.updateAndInsertSql(updateSql, params);
                }
            });
        }
        completableFutureUtil.doAll();
    }

    /**
     * Each chunk of 50 objects runs as one future. A failure on one object is logged and the rest
     * of the chunk continues. doAll is called after all chunks are queued.
     */
    private void handleMultipleObj(List<Map<String, Object>> objs) {
        List<List<Map<String, Object>>> partition = Lists.partition(objs, 50);
        CompletableFutureUtil completableFutureUtil = new CompletableFutureUtil("handleMultipleObj");
        for (List<Map<String, Object>> maps : partition) {
            completableFutureUtil.addRunnableFuture(() -> {
                for (Map<String, Object> obj : maps) {
                    try {
                        Long objId = Util.getLongValue(MapUtil.getObjectIgnoreCase(obj, "objId"));
                        Obj objBean = objDao.selectObjByPrimaryKey(objId);
                        if (objBean == null) {
                            continue;
                        }
                        // Every live workflow linked to the form is returned, the same links the
                        // count used to select the object.
                        String relateSql = "select workflowid from ebdf_app_ref_workflow where delete_type = 0 and relatekey = " + objBean.getFormId();
                        List<Map<String, Object>> relateObjs = dataDao.executeSelectSql(relateSql);

                        List<String> belongs = new ArrayList<>();
                        belongs.add("workflow");
                        // Loads the object's permissions whose belong type is workflow, using an
                        // ALL search scope; an object with none is skipped.
                        List<Permission> workflowPermissionList = permissionDao.getPermissionByBelongType(belongs, objBean.getTenantKey(), objId, new TPSearchDto(OpenEnum.ALL));
                        if (CollectionUtils.isEmpty(workflowPermissionList)) {
                            continue;
                        }
                        // obj_data permissions are kept apart because they also own rows in the
                        // per-object detail permission table, and those rows must follow any copy.
                        List<Permission> objDataPermissionList = workflowPermissionList.stream().filter(permission -> permission.getCodeType() == CodeType.obj_data).collect(Collectors.toList());
                        String permissionTableName = "";
                        // A physical object has its own data table; the others share ebdf_data, so
                        // the detail update below adds an obj_id filter for them.
                        boolean isPhysical = Util.equals("physical", objBean.getTableType());
                        String tableName = isPhysical ? objBean.getTableName() : "ebdf_data";
                        if (!CollectionUtils.isEmpty(objDataPermissionList)) {
                            // The detail table name is only resolved when obj_data permissions
                            // exist; otherwise it stays empty, and the loop that uses it then has
                            // nothing to do.
                            String permissionKey = permissSpecificService.checkPermissionTable(objBean.getId(), objBean.getTenantKey());
                            permissionTableName = permissionTablePrefix + permissionKey;
                        }
                        List<Permission> generatePermissionList = workflowPermissionList.stream().filter(permission -> permission.getCodeType() != CodeType.obj_data).collect(Collectors.toList());
                        // relateSql has no ORDER BY, so the workflow that keeps the original
                        // permissions is whichever one the database returns first.
                        for (int i = 0; i < relateObjs.size(); i++) {
                            Long workflowId = Util.getLongValue(MapUtil.getObjectIgnoreCase(relateObjs.get(i), "workflowid"));
                            // The first workflow takes over the existing rows in place, obj_data
                            // ones included, so their detail rows need no change.
                            if (i == 0) {
                                List<String> permissionIds = workflowPermissionList.stream().map(permission -> Util.null2String(permission.getId())).collect(Collectors.toList());
                                // The id list cannot be empty because the object was skipped above
                                // when it had no permissions; for example, ids 11 and 12 give "id
                                // in (11,12)".
                                String updateFirstSql = "update ebdf_permission set ref_id = ?  where id in (" + String.join(",", permissionIds) + ")";
                                List<Object> params = new ArrayList<>();
                                params.add(workflowId);
                                dataDao.updateAndInsertSql(updateFirstSql, params);
                            } else {
                                // Each further workflow gets fresh copies of the non-obj_data
                                // permissions, with new ids, the current timestamps and its own
                                // ref_id.
                                List<Permission> newGeneratePermissionList = new ArrayList<>(generatePermissionList.size());
                                generatePermissionList.forEach(gp -> {
                                    Permission newGeneratePermission = EBBaseEntity.convert(gp, Permission.class);
                                    newGeneratePermission.setId(IdGenerator.generate());
                                    newGeneratePermission.setUpdateTime(DateUtils.getCurrentTimestamp());
                                    newGeneratePermission.setCreateTime(DateUtils.getCurrentTimestamp());
                                    newGeneratePermission.setRefId(workflowId);
                                    // Null conditionData and matrixValueRelation are written as
                                    // empty strings on the copy.
                                    newGeneratePermission.setConditionData(Util.null2String(gp.getConditionData()));
                                    newGeneratePermission.setMatrixValueRelation(Util.null2String(gp.getMatrixValueRelation()));
                                    newGeneratePermissionList.add(newGeneratePermission);
                                });
                                if (!CollectionUtils.isEmpty(newGeneratePermissionList)) {
                                    permissionDao.createPermissions(newGeneratePermissionList);
                                }
                                // Each obj_data copy is inserted on its own because its new id is
                                // needed right away to move the matching detail rows.
                                for (Permission op : objDataPermissionList) {
                                    Permission newObjDataPermission = EBBaseEntity.convert(op, Permission.class);
                                    newObjDataPermission.setId(IdGenerator.generate());
                                    newObjDataPermission.setUpdateTime(DateUtils.getCurrentTimestamp());
                                    newObjDataPermission.setCreateTime(DateUtils.getCurrentTimestamp());
                                    newObjDataPermission.setRefId(workflowId);
                                    newObjDataPermission.setConditionData(Util.null2String(op.getConditionData()));
                                    newObjDataPermission.setMatrixValueRelation(Util.null2String(op.getMatrixValueRelation()));
                                    permissionDao.createPermissions(new ArrayList<>(Arrays.asList(newObjDataPermission)));
                                    // Moves detail rows from the original permission to the copy,
                                    // but only for records raised by a flow whose request belongs
                                    // to this workflow; for example, original 5, copy 9 and
                                    // workflow 300 make matching rows with 5 point to 9.
                                    String updateDetailPermissionSql = "update " + permissionTableName + " set permission_config_id = ?\n" +
                                            " where permission_config_id = ? and delete_type = 0 and source_id in (select id from " + tableName + " where is_flow  = 1";
                                    if (!isPhysical) {
                                        updateDetailPermissionSql += " and obj_id = " + objBean.getId();
                                    }
                                    updateDetailPermissionSql += " and flow_id in (select requestid from wfc_requestbase where workflowid = ?))";
                                    List<Object> params = new ArrayList<>();
                                    params.add(newObjDataPermission.getId());
                                    params.add(op.getId());
                                    params.add(workflowId);
                                    dataDao.updateAndInsertSql(updateDetailPermissionSql, params);
                                }
                            }
                        }
                    } catch (Exception e) {
                        log.error("==handleMultipleObj:error:" + JSONUtil.stringify(obj));
                        log.error("==handleMultipleObj:error-msg:{}", e);
                    }
                }
            });
        }
        completableFutureUtil.doAll();
    }

}
