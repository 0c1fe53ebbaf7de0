/*
 * Hooks into form table reclamation with a check before it and bookkeeping after it. Before
 * reclamation, it refuses when the form's main table already has 100 or more fields, or when the
 * data check on the form throws; the failure message goes back in the result. After reclamation,
 * it clears the table type of the form's object and drops the app and object cache entries. It
 * then resyncs the form's fields for a new layout.
 */
package com.zalmevel.ebuilder.form.base.ebform.overwrite;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.layout.FormLayoutVersionService;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.physical.service.FormTableAdvanceService;
import com.zalmevel.common.form.recycling.param.FormRecyclingNotifyParam;
import com.zalmevel.common.form.recycling.result.FormRecyclingNotifyResult;
import com.zalmevel.common.form.recycling.service.base.FormRecyclingBaseServiceImpl;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.utils.cache.CacheOperateUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.ebuilder.form.sdk.cache.EbuilderObjComInfo;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ebuilderform_FormRecyclingBaseService")
public class EbuilderFormFormRecyclingBaseServiceImpl extends FormRecyclingBaseServiceImpl {

    @Autowired
    private ObjBaseService objBaseService;
    @Autowired
    private FormTableAdvanceService formTableAdvanceService;

    @Autowired
    private ObjDao objDao;
    @Autowired
    ComInfoCache comInfoCache;
    @Autowired
    private CacheOperateUtil cacheOperateUtil;//加缓存的工具类
    @Autowired
    private FormLayoutVersionService formLayoutVersionService;
    @Autowired
    private FieldService fieldService;
    @Autowired
    private FieldDao fieldDao;

    @Override
    public FormRecyclingNotifyResult notifyBeforeTableReclamation(FormRecyclingNotifyParam param, SimpleEmployee simpleEmployee) {
        // 共享表字段不能超过100个
        int mainTableFieldCount = fieldDao.getMainTableFieldCount(param.getFormId(), simpleEmployee.getTenantKey());
        // A count of exactly 100 already fails, while 99 passes. Label 148942 supplies the
        // localized message, with the Chinese text as the fallback.
        if (mainTableFieldCount >= 100) {
            return FormRecyclingNotifyResult.builder()
                    .checkResult(false)
                    .checkMsg(SystemEnv.getHtmlLabelName(148942, "共享表字段不能超过100个"))
                    .build();
        }
        try {
            // The return value is not used. Only whether the call throws decides the check, and
            // the exception message is passed back to the caller.
            formTableAdvanceService.hasDataByFormId(param.getFormId(), simpleEmployee);
        } catch (Exception e) {
            return FormRecyclingNotifyResult.builder()
                    .checkResult(false)
                    .checkMsg(e.getMessage())
                    .build();
        }

        return FormRecyclingNotifyResult.builder()
                .checkResult(true)
                .build();
    }

    @Override
    public FormRecyclingNotifyResult notifyAfterTableReclamation(FormRecyclingNotifyParam param, SimpleEmployee simpleEmployee) {
        //修改obj状态
        LambdaUpdateWrapper<ObjPO> updateWrapper = new LambdaUpdateWrapper<>();
        // Every obj row with this form id gets an empty table type; no tenant condition is added
        // to the update.
        updateWrapper.set(ObjPO::getTableType, "").eq(ObjPO::getFormId, param.getFormId());
        objBaseService.update(updateWrapper);
        // The object is read after the update, by form id and the user's tenant. When there is no
        // match, the cache steps are skipped.
        Obj obj = objDao.getObjByFormId(param.getFormId(), simpleEmployee.getTenantKey());
        if (obj != null) {
            // 清除缓存
            UserUtils.buildTenantInfo(simpleEmployee);
            cacheOperateUtil.delCache(Util.null2String(obj.getAppId()), null, true);
            // Removes the cached EbuilderObjComInfo entry for this object id.
            comInfoCache.removeCacheById(EbuilderObjComInfo.class, obj.getId());
        }
        // The layout version carries only a form with its id set; besides it, the sync receives
        // just an empty list and two true flags.
        FormLayoutVersion formLayoutVersion = new FormLayoutVersion();
        formLayoutVersion.setForm(new Form());
        formLayoutVersion.getForm().setId(param.getFormId());
        fieldService.syncFieldsForNewLayout(simpleEmployee, formLayoutVersion, new ArrayList<>(), true, true);
        return FormRecyclingNotifyResult.builder()
                .checkResult(true)
                .build();
    }
}
