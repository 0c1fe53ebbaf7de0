/*
 * Extends the shared form recycle bin so that restoring or completely deleting forms carries over
 * to the objects built on those forms and to their lists. Both overrides run the parent first.
 * They then load the ObjPO rows, with delete type 0 or 1, for the returned form ids. These go to
 * changeObjDeleteType, which saves the new state on the objects and then on the ListPO rows of the
 * same objects in the employee's tenant. On restore, object table names are first aligned with the
 * physical table names; on complete deletion, each object's data log table and permission table
 * are dropped afterwards.
 */
package com.zalmevel.ebuilder.form.base.ebform.overwrite.trash;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.zalmevel.common.form.metadata.formtrash.FormTrash;
import com.zalmevel.common.form.metadata.formtrash.impl.FormTrashServiceImpl;
import com.zalmevel.common.form.param.FormTrashParam;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.form.physical.service.FormTableService;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.datalog.EbFormDataLogComponent;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionTableDeleteService;
import com.zalmevel.ebuilder.form.bean.ebform.entity.obj.ObjParam;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ebuilderform_FormTrashService")
public class EbuilderFormFormTrashServiceImpl extends FormTrashServiceImpl {

    @Autowired
    private ObjBaseService objBaseService;
    @Autowired
    private ListBaseService listBaseService;
    @Autowired
    private EbFormDataLogComponent ebFormDataLogComponent;
    @Autowired
    private PermissionTableDeleteService permissionTableDeleteService;

    @Autowired
    private FormTableService formTableService;


    @Override
    public List<FormTrash> batchRestoreForms(FormTrashParam formTrashParam, SimpleEmployee employee) {
        List<FormTrash> result = super.batchRestoreForms(formTrashParam, employee);
        // A null or empty parent result skips all object, list and table work.
        if(result!=null && result.size()>0){
            List<Long> formIds =  result.stream().map(e -> e.getForm().getId()).collect(Collectors.toList());
            // 对象中的表名可能与物理表名不一致，以物理表名为准
            List<FormTable> formTables = formTableService.findTableNameByFormIds(formIds,employee);
            // Stays empty when no physical tables are found, and then no object's table name is
            // changed.
            Map<Long,String> formTableMap = new HashMap<>();
            if(formTables!=null && formTables.size()>0){
                // Collectors.toMap throws IllegalStateException if two FormTable rows carry the
                // same form id.
                formTableMap= formTables.stream().collect(Collectors.toMap(e -> e.getForm().getId(), e-> e.getTableName()) );
            }

            ObjParam objParam = new ObjParam();
            objParam.setFormIds(formIds);
            // Only objects with delete type 0 or 1 are loaded, so objects already at 3 are not
            // touched here.
            objParam.setDeleteType(Arrays.asList(0,1));
            objParam.setSelectColumnNames(Arrays.asList("id","form_id","table_name"));
            List<ObjPO> objPOS = objBaseService.getByObjParam(objParam,employee);
            if(objPOS!=null && objPOS.size() > 0){
                for (ObjPO objPO : objPOS){
                    // The comparison ignores case: names such as Abc and abc are kept as they are,
                    // while a truly different name is replaced by the physical table name before
                    // the batch update saves it.
                    if(formTableMap.containsKey(objPO.getFormId()) && !Util.null2String(formTableMap.get(objPO.getFormId())).toLowerCase().equals(Util.null2String(objPO.getTableName()).toLowerCase())){
                        objPO.setTableName(Util.null2String(formTableMap.get(objPO.getFormId())));
                    }
                }
            }

            // Also reached when objPOS is null or empty, in which case changeObjDeleteType does
            // nothing.
            this.changeObjDeleteType(objPOS,0,employee);
        }
        return result;
    }

    /**
     * For deleteType 0 it sets status 0 and delete type 0, and for 3 it sets status 2 and delete
     * type 3; any other value only refreshes the update time. Objects are saved by id first. Then
     * every ListPO row whose objId is one of those object ids, within the tenant, gets isDelete
     * and deleteType set to the raw deleteType value.
     */
    private void changeObjDeleteType(List<ObjPO> objPOS, Integer deleteType, SimpleEmployee employee){
        if(objPOS != null && objPOS.size() > 0){
            if(objPOS != null && objPOS.size() > 0){
                for (ObjPO objPO : objPOS){
                    if(deleteType == 0){
                        objPO.setStatus((byte) 0);
                        objPO.setDeleteType(0);
                    }else if(deleteType == 3){
                        objPO.setStatus((byte) 2);
                        objPO.setDeleteType(3);
                    }
                    objPO.setUpdateTime(DateUtils.getCurrentTimestamp());
                }
                objBaseService.updateBatchById(objPOS);

                List<Long> listIds = objPOS.stream().map(e-> e.getId()).collect(Collectors.toList());
                LambdaUpdateWrapper<ListPO> listPOUpdateWrapper = new LambdaUpdateWrapper<>();
                listPOUpdateWrapper
                        .set(ListPO::getIsDelete,deleteType)
                        .set(ListPO::getDeleteType,deleteType)
                        .set(ListPO::getUpdateTime,DateUtils.getCurrentTimestamp())
                        .eq(ListPO::getTenantKey,employee.getTenantKey())
                        .in(ListPO::getObjId,listIds);
                listBaseService.update(listPOUpdateWrapper);
            }
        }
    }

    @Override
    public List<FormTrash> batchCompletelyDeleteForms(FormTrashParam formTrashParam, SimpleEmployee employee) {
        List<FormTrash> result = super.batchCompletelyDeleteForms(formTrashParam, employee);
        if(result!=null && result.size()>0){
            List<Long> formIds =  result.stream().map(e -> e.getForm().getId()).collect(Collectors.toList());
            ObjParam objParam = new ObjParam();
            objParam.setFormIds(formIds);
            objParam.setDeleteType(Arrays.asList(0,1));
            // Only id and form_id are needed, because the object id alone drives the table drops
            // below.
            objParam.setSelectColumnNames(Arrays.asList("id","form_id"));
            List<ObjPO> objPOS = objBaseService.getByObjParam(objParam,employee);
            // 彻底删除对象结构
            this.changeObjDeleteType(objPOS,3,employee);
            // 删除数据日志表
            // 删除数据权限配置表
            for (ObjPO objPO : objPOS) {
                // Runs for each object after its structure is marked deleted: the data log table
                // is dropped first, then the permission table, both keyed by object id.
                ebFormDataLogComponent.deleteDatalogTable(objPO.getId(), employee);
                permissionTableDeleteService.dropPermissionTable(objPO.getId(), employee);
            }
        }
        return result;
    }
}
