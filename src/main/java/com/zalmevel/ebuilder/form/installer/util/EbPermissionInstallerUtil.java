/*
 * Fills in the workflow ref_id of permission rows (belong 'workflow') for newly imported objects.
 * handlePermission takes the new object ids from the values of the given map and runs two queries.
 * Objects whose form has exactly one live workflow link are read page by page and passed to
 * handleSingleObj, which writes that workflow id into the object's permission rows that have no
 * ref_id. Objects with more than one link go to handleMultipleObj, which gives the existing rows
 * to the first workflow and copies them for each of the others. Both helpers split their rows into
 * batches queued as tasks on a CompletableFutureUtil and call doAll.
 */
package com.zalmevel.ebuilder.form.installer.util;

import com.google.common.collect.Lists;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.permission.PermissionDao;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.OpenEnum;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class EbPermissionInstallerUtil {
    private static Logger logger = LoggerFactory.getLogger(EbPermissionInstallerUtil.class);
    @Autowired
    private DataDao dataDao;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private PermissionDao permissionDao;

    /**
     * 补全关联流程权限记录的ref_id
     * @param objIdMap 取其中的值作为新的objId
     */
    public void handlePermission(Map<Object, Object> objIdMap){
        try{
            // A null or empty map returns before any query runs.
            if(!Util.isNotEmpty(objIdMap)){
                return;
            }
            // Null values are dropped and the rest are converted to longs; e.g. values {12L, null,
            // 34L} give [12, 34].
            List<Long> newObjIds = objIdMap.values().stream().filter(Objects::nonNull).map(Util::getLongValue).collect(Collectors.toList());
            if(!Util.isNotEmpty(newObjIds)){
                return;
            }

            logger.info("handlePermission>>newObjIds.size={}",newObjIds.size());

            // The ids are joined with commas, e.g. [12, 34] becomes "12,34", and this text is
            // placed directly into the IN lists of both queries below.
            String ids=StringUtils.join(newObjIds,",");
            logger.info("handlePermission>>ids={}",ids);
            // The inner query keeps only those of the new objects whose form has exactly one live
            // workflow link, with the link, the form and the object all at delete_type 0. The
            // outer query then returns that link's workflow id, the form id and the object id.
            String singleSql=" SELECT\n" +
                    "    earw.workflowid,\n" +
                    "    earw.relatekey,\n" +
                    "    f.TARGET_ID AS objId\n" +
                    "FROM\n" +
                    "    ebdf_app_ref_workflow earw\n" +
                    "LEFT JOIN form f ON\n" +
                    "    earw.relatekey = f.id\n" +
                    "WHERE\n" +
                    "    earw.delete_type = 0\n" +
                    "    AND f.delete_type = 0\n" +
                    "    AND earw.relatekey IS NOT NULL\n"+
                    "    AND f.target_id IN (\n" +
                    "        SELECT\n" +
                    "            f.target_id\n" +
                    "        FROM\n" +
                    "            ebdf_app_ref_workflow earw\n" +
                    "        INNER JOIN form f ON\n" +
                    "            earw.relatekey = f.id\n" +
                    "        INNER JOIN ebdf_obj eo ON\n" +
                    "            f.TARGET_ID = eo.id\n" +
                    "        WHERE\n" +
                    "            eo.id IN ("+ids+")\n" +
                    "            AND eo.delete_type = 0\n" +
                    "            AND earw.delete_type = 0\n" +
                    "            AND f.delete_type = 0\n" +
                    "        GROUP BY\n" +
                    "            f.target_id\n" +
                    "        HAVING\n" +
                    "            COUNT(eo.id) = 1\n" +
                    "    )";
            logger.info("handlePermission>>singleSql={}",singleSql);
            // Pages of 10000 rows are read until a page is empty or short; e.g. 25000 rows give
            // pages of 10000, 10000 and 5000, and the loop stops after the third page without a
            // fourth query.
            boolean hasNext = true;
            int pageSize = 10000;
            int pageNo = 1;
            while(hasNext){
                Page<Map<String,Object>> page = new Page<>(pageNo,pageSize);
                // An empty parameter list is passed because the SQL already carries its values
                // inline.
                Page<Map<String, Object>> mapPage = objDao.executePageSelectSql(page, singleSql, new ArrayList<>());
                if(mapPage == null || Util.isEmpty(mapPage.getRecords())){
                    break;
                }
                logger.info("handlePermission>>开始处理handleSingleObj");
                this.handleSingleObj(mapPage.getRecords());
                if(mapPage.getRecords().size() < pageSize){
                    break;
                }
                pageNo++;
            }

            // Counts the live workflow links of each new object and keeps only objects with more
            // than one, largest count first; each of these needs one permission set per workflow.
            String multipleSql="SELECT \n" +
                    "    eo.id AS objId, \n" +
                    "    COUNT(*) AS num \n" +
                    "FROM \n" +
                    "    ebdf_app_ref_workflow earw\n" +
                    "INNER JOIN form f ON earw.relatekey = f.id\n" +
                    "INNER JOIN ebdf_obj eo ON f.TARGET_ID = eo.id\n" +
                    "WHERE \n" +
                    "    earw.delete_type = 0 \n" +
                    "    AND f.delete_type = 0 \n" +
                    "    AND eo.delete_type = 0 \n" +
                    "    AND eo.id IN ("+ids+")\n"+
                    "    AND earw.relatekey IS NOT NULL\n"+
                    "GROUP BY \n" +
                    "    eo.id \n" +
                    "HAVING \n" +
                    "    COUNT(*) > 1 \n" +
                    "ORDER BY \n" +
                    "    num DESC";

            logger.info("handlePermission>>multipleSql={}",multipleSql);
            List<Map<String, Object>> maps = dataDao.executeSelectSql(multipleSql);
            // Runs only after every single-link page has been handled.
            this.handleMultipleObj(maps);

        }catch(Exception e){
            // Exceptions that reach this catch are logged and not rethrown, so updates already
            // made stay in place and the later steps are skipped.
            logger.error("handlePermission>>异常:{}",e);
        }

    }

    /**
     * 处理单关联明细
     * @param wfRelates
     */
    private void handleSingleObj(List<Map<String,Object>> wfRelates){
        // Rows are split into lists of 1000 and each list runs as one task; e.g. 2500 rows make
        // three tasks of 1000, 1000 and 500 rows.
        List<List<Map<String, Object>>> partition = Lists.partition(wfRelates, 1000);
        CompletableFutureUtil completableFutureUtil=new CompletableFutureUtil("permissionHandleSingleObj");
        for (List<Map<String, Object>> mapList : partition) {
            completableFutureUtil.addRunnableFuture(() -> {
                for (Map<String, Object> wfRelate : mapList) {
                    Long workflowId = Util.getLongValue(MapUtil.getObjectIgnoreCase(wfRelate, "workflowid"));
                    Long objId = Util.getLongValue(MapUtil.getObjectIgnoreCase(wfRelate, "objId"));
                    logger.info("handlePermission>>workflowId={},objId={}",workflowId,objId);
                    // Only rows whose ref_id is still null are set, so a second run leaves filled
                    // rows unchanged; belong_id is matched against the object id.
                    String updateSql = "update ebdf_permission set ref_id = ?  where belong = 'workflow'  and  ref_id is null  and belong_id = ?  ";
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
     * 处理多关联明细
     * @param objs
     */
    private void handleMultipleObj(List<Map<String,Object>> objs){
        // Groups of 50 objects per task. doAll is called after all groups are queued, as in
        // handleSingleObj.
        List<List<Map<String, Object>>> partition = Lists.partition(objs, 50);
        CompletableFutureUtil completableFutureUtil=new CompletableFutureUtil("permissionHandleMultipleObj");
        for(List<Map<String, Object>> maps:partition){
            completableFutureUtil.addRunnableFuture(() -> {
                for(Map<String, Object> obj:maps){
                    // Each row carries objId and num, the link count from the multiple-link query;
                    // num is only logged.
                    Long objId = Util.getLongValue(MapUtil.getObjectIgnoreCase(obj, "objId"));
                    int workflowNum = Util.getIntValue(MapUtil.getObjectIgnoreCase(obj, "num"));
                    logger.info("handleMultipleObj>>objId={},workflowNum={}",objId,workflowNum);
                    Obj objBean = objDao.selectObjByPrimaryKey(objId);
                    // Objects that can no longer be found by primary key are skipped.
                    if(objBean==null){
                        continue;
                    }

                    List<String> belongs = new ArrayList<>();
                    belongs.add("workflow");
                    // Loads all workflow permissions of the object under the object's own tenant
                    // key.
                    List<Permission> workflowPermissionList = permissionDao.getPermissionByBelongType(belongs, objBean.getTenantKey(), objId, new TPSearchDto(OpenEnum.ALL));
                    if (CollectionUtils.isEmpty(workflowPermissionList)) {
                        continue;
                    }
                    logger.info("handleMultipleObj>>workflowPermissionList.size()={}",workflowPermissionList.size());
                    /**
                     * workflowPermissionList的记录数会有两种情况
                     * 1.每个权限记录的refId均不为空，这种情况表示数据是接手的数据或者无问题
                     * 2.每个权限记录的refId均为空，这种情况表示为新导入环境的数据
                     */

                    int distinctRefIdCount = workflowPermissionList.stream().filter(e -> Util.isNotEmpty(e.getRefId())).collect(Collectors.groupingBy(Permission::getRefId)).size();
                    logger.info("handleMultipleObj>>distinctRefIdCount={}",distinctRefIdCount);
                    // If any permission already has a ref id, the whole object is skipped; only
                    // objects whose workflow permissions all lack a ref id are split below.
                    if(distinctRefIdCount > 0){
                        continue;
                    }
                    logger.info("handleMultipleObj>>老包导入新环境的情况");
                    // The form id is appended to the query to list every live workflow linked to
                    // this object's form. The query has no ORDER BY, so the database's row order
                    // decides which workflow counts as first.
                    String relateSql="select workflowid from ebdf_app_ref_workflow where delete_type = 0 and relatekey = "+objBean.getFormId();
                    logger.info("handleMultipleObj>>relateSql={}",relateSql);
                    List<Map<String, Object>> relateObjs = dataDao.executeSelectSql(relateSql);
                    // 第一条流程沿用已有权限，其余流程各复制一份
                    for(int i = 0; i<relateObjs.size();i++){
                        Long workflowId = Util.getLongValue(MapUtil.getObjectIgnoreCase(relateObjs.get(i), "workflowid"));
                        logger.info("handleMultipleObj>>workflowId={}",workflowId);
                        // The first workflow takes over the existing rows: their ids go into the
                        // IN list and only rows with a null ref_id are updated. For example,
                        // workflows [A, B, C] give the loaded rows to A and create two copies, one
                        // for B and one for C.
                        if(i ==0){
                            List<String> permissionIds = workflowPermissionList.stream().map(permission -> Util.null2String(permission.getId())).collect(Collectors.toList());
                            logger.info("handleMultipleObj>>permissionIds={}",String.join(",",permissionIds));
                            String updateFirstSql = "update ebdf_permission set ref_id = ?  where  ref_id is null  AND id in ("+String.join(",",permissionIds)+")";

                            List<Object> params = new ArrayList<>();
                            params.add(workflowId);
                            dataDao.updateAndInsertSql(updateFirstSql, params);
                        }else{
                            // 其他新建一份权限
                            List<Permission> newGeneratePermissionList = new ArrayList<>(workflowPermissionList.size());
                            workflowPermissionList.forEach(gp->{
                                // Each copy is converted from the loaded permission and gets a new
                                // generated id, the current time and the current workflow as ref
                                // id. All copies for one workflow are saved in a single
                                // createPermissions call.
                                Permission newGeneratePermission = EBBaseEntity.convert(gp, Permission.class);
                                newGeneratePermission.setId(IdGenerator.generate());
                                newGeneratePermission.setUpdateTime(DateUtils.getCurrentTimestamp());
                                newGeneratePermission.setRefId(workflowId);
                                newGeneratePermissionList.add(newGeneratePermission);
                            });
                            permissionDao.createPermissions(newGeneratePermissionList);
                        }
                    }
                }
            });
        }
        completableFutureUtil.doAll();
    }
}
