/*
 * Keeps per-object default layout records, each tying an object to a layout for one client
 * terminal type and one layout type, and works out which layout id to open. save checks the chosen
 * layout and deletes records that clash on layout or on type. For type all it then marks the
 * layout as the form-level default; for other types it rewrites or inserts a record through
 * updateDefaultLayoutById or insert. getRealDefaultLayoutId and getRealDefaultLayoutId2 pick a
 * layout in a fixed order of preference and fall back to the form's default layout from
 * formLayoutMultipleAPIService.
 */
package com.zalmevel.ebuilder.form.base.service.impl.obj.formlayout;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.formapi.FormLayoutMultipleAPIService;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.layout.FormLayoutMultipleService;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.base.dao.obj.formlayout.DefaultLayoutDao;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.service.obj.formlayout.DefaultLayoutService;
import com.zalmevel.ebuilder.form.client.entity.layout.DefaultLayout;
import com.zalmevel.ebuilder.form.client.entity.layout.menu.DefaultLayoutType;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * The default layout service implementation.
 *
 */
@Service
@AopClass
public class DefaultLayoutServiceImpl implements DefaultLayoutService {

    @Autowired
    private DefaultLayoutDao defaultLayoutDao;

    @Autowired
    private ObjService objService;


    /**
     * Used only by updateIsDefault, to set the form-level default flag when save handles type all.
     */
    @Autowired
    @Qualifier("formLayoutMultipleService")
    private FormLayoutMultipleService formLayoutMultipleService;

    @Autowired
    private FormLayoutMultipleAPIService formLayoutMultipleAPIService;

    /**
     * Called only by validateStronglyLinkedControls.
     */
    @Autowired
    private EbuilderFlowForFormRPCService formRPCService;

    private static final Logger log = LoggerFactory.getLogger(DefaultLayoutServiceImpl.class);

    /**
     * Returns null without writing anything when the input is null or any of object id, layout id,
     * layout type or client type is missing. The strong-relation check runs before any record is
     * deleted, so a rejected layout leaves the stored defaults intact.
     */
    @Override
    public DefaultLayout save(DefaultLayout defaultLayout, SimpleEmployee user) {
        if (defaultLayout == null) {
            return null;
        }
        Long objId = defaultLayout.getObjId();
        Long layoutId = defaultLayout.getLayoutId();
        DefaultLayoutType layoutType = defaultLayout.getLayoutType();
        TerminalType clientType = defaultLayout.getClientType();
        String tenantKey = user.getTenantKey();
        if (objId == null || layoutId == null || layoutType == null || clientType == null) {
            return null;
        }
        FormLayoutMultiple formLayout = formLayoutMultipleAPIService.getById(layoutId);
        // Only a layout that exists and carries a ref id is checked; a true result aborts with
        // AppException code 254569.
        if (Util.isNotEmpty(formLayout) && Util.isNotEmpty(formLayout.getRefId())){
            //保存时校验布局是否含强关联的意见控件，含有则不能作为默认布局
            Boolean hasStrongRelate = validateStronglyLinkedControls(layoutId,formLayout.getRefId(),user);
            if (hasStrongRelate){
                throw new AppException("\u8be5\u5e03\u5c40\u4e2d\u5b58\u5728 \u201c\u610f\u89c1\u653e\u8868\u5355\u201d\u63a7\u4ef6\uff0c\u65e0\u6cd5\u4f5c\u4e3a\u9ed8\u8ba4\u5e03\u5c40\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9",254569L);
            }
        }
        // Gathers this object's records for the same client that point at the same layout, plus
        // those holding the same layout type; all are deleted below. A record matching both
        // queries appears twice and is deleted twice. The null checks above keep the first lookup
        // from returning null.
        List<DefaultLayout> defaultLayouts = getDefaultLayout(objId, layoutId, clientType, tenantKey);
        List<DefaultLayout> defaultTypeLayouts = getDefaultLayout(objId, layoutType, clientType, tenantKey);
        defaultLayouts.addAll(defaultTypeLayouts);
        //如果有相同类型先删除
        if (defaultLayouts.size() > 0) {
            for (DefaultLayout layout : defaultLayouts) {
                delete(layout.getId(), tenantKey);
            }
        }
        Long formId = objService.getFormId(tenantKey, objId);
        // Runs after the deletes: when the form's default layout for this client has an id that is
        // neither null nor -1 and equals the chosen layout id, save throws code 237787.
        FormLayoutMultiple formLayoutMultiple = formLayoutMultipleAPIService.getDefaultByFormId(formId, clientType, false, user);
        if (formLayoutMultiple != null && formLayoutMultiple.getId() != null && formLayoutMultiple.getId() != -1L) {
            Long formLayoutId = formLayoutMultiple.getId();
            if (layoutId.equals(formLayoutId)) {
                throw new AppException("\u9ed8\u8ba4\u5e03\u5c40\u4e0d\u53ef\u4fee\u6539\uff01", 237787L);
            }
        }
        // For type all, no default-layout record is written. A FormLayoutMultiple with the layout
        // id, default true, the client type and the form goes to updateIsDefault. A missing form
        // id returns null, and layout id -1 throws 237787; both happen after the clashing records
        // were deleted.
        if (DefaultLayoutType.all == layoutType) {
            //下面这个代码也修改了默认布局
            FormLayoutMultiple layoutMultiple = new FormLayoutMultiple();
            layoutMultiple.setId(layoutId);
            layoutMultiple.setDefault(true);
            layoutMultiple.setTerminalType(clientType);
            if (formId == null) {
                return null;
            }
            layoutMultiple.setForm(new Form(formId));
            if (layoutId == -1L) {
                throw new AppException("\u9ed8\u8ba4\u5e03\u5c40\u4e0d\u53ef\u4fee\u6539\uff01", 237787L);
            }
            updateIsDefault(layoutMultiple, user);
            return defaultLayout;
        } else {
            // For other types, layout id -1 returns the input without writing. Otherwise, if any
            // clashing record was found, the first is repointed to the new layout and type and
            // updated by its id; with none found, the input is inserted.
            if (layoutId == -1L) {
                return defaultLayout;
            }
            if (defaultLayouts != null && defaultLayouts.size() > 0) {
                DefaultLayout oldLyout = defaultLayouts.get(0);
                oldLyout.setLayoutId(layoutId);
                oldLyout.setLayoutType(layoutType);
                updateDefaultLayoutById(oldLyout, user);
            } else {
                insert(defaultLayout, user);
            }
        }
        return defaultLayout;
    }


    /**
     * Generates an id only when none is set, then stamps create time, the user's tenant and the
     * user's id as creator before the DAO insert; the same object is returned.
     */
    @Override
    public DefaultLayout insert(DefaultLayout defaultLayout, SimpleEmployee user) {
        if (defaultLayout == null) {
            return null;
        }
        if (defaultLayout.getId() == null) {
            Long id = IdGenerator.generate();
            defaultLayout.setId(id);
        }
        defaultLayout.setCreateTime(DateUtils.getCurrentTimestamp());
        defaultLayout.setTenantKey(user.getTenantKey());
        defaultLayout.setCreator(user.getId());
        defaultLayoutDao.insert(defaultLayout);
        return defaultLayout;
    }



    /**
     * Does nothing, silently, without a record or its id; otherwise it stamps the update time and
     * updates by id.
     */
    @Override
    public void updateDefaultLayoutById(DefaultLayout defaultLayout, SimpleEmployee user) {
        if (defaultLayout == null) {
            return;
        }
        if (defaultLayout.getId() == null) {
            return;
        }
        defaultLayout.setUpdateTime(DateUtils.getCurrentTimestamp());
        defaultLayoutDao.updateDefaultLayoutById(defaultLayout);
    }


    @Override
    public List<DefaultLayout> getDefaultLayout(Long objId, String tenantKey) {
        List<DefaultLayout> defaultLayouts = defaultLayoutDao.getDefaultLayout(objId, null, null, null, tenantKey);
        return defaultLayouts;
    }

    /**
     * Returns null, not an empty list, when object, layout or client type is missing; callers that
     * extend the result must pass all three.
     */
    @Override
    public List<DefaultLayout> getDefaultLayout(Long objId, Long layoutId, TerminalType clientType, String tenantKey) {
        if (objId == null || layoutId == null || clientType == null) {
            return null;
        }
        List<DefaultLayout> defaultLayouts = defaultLayoutDao.getDefaultLayout(objId, layoutId, clientType, null, tenantKey);
        return defaultLayouts;
    }


    /**
     * Unlike the layout-id overload, missing arguments give a new empty list, which save then
     * extends with addAll.
     */
    @Override
    public List<DefaultLayout> getDefaultLayout(Long objId, DefaultLayoutType layoutType, TerminalType clientType, String tenantKey) {
        if (objId == null || layoutType == null || clientType == null) {
            return new ArrayList<>();
        }
        List<DefaultLayout> defaultLayouts = defaultLayoutDao.getDefaultLayout(objId, null, clientType, layoutType, tenantKey);
        return defaultLayouts;
    }

    /**
     * A null id is ignored; otherwise the DAO gets the id, the tenant and the current timestamp.
     */
    @Override
    public void delete(Long id, String tenantKey) {
        if (id == null) {
            return;
        }
        defaultLayoutDao.delete(id, tenantKey, DateUtils.getCurrentTimestamp());
    }

    private void updateIsDefault(FormLayoutMultiple layoutMultiple,SimpleEmployee employee){
        formLayoutMultipleService.updateIsDefault(layoutMultiple,employee);
    }


    /**
     * Maps each layout id to its layout type. When two records share a layout id, the later one in
     * DAO order wins: records (7, type A) then (7, type B) give {7: B}. A null record list gives
     * an empty map.
     */
    @Override
    public Map<Long, DefaultLayoutType> getDefaultLayoutToMap(Long objId, String tenantKey) {
        List<DefaultLayout> defaultLayouts = getDefaultLayout(objId, tenantKey);
        Map<Long, DefaultLayoutType> defaultLayoutMap = new HashMap<>();
        if (defaultLayouts != null) {
            for (DefaultLayout defaultLayout : defaultLayouts) {
                Long layoutId = defaultLayout.getLayoutId();
                DefaultLayoutType layoutType = defaultLayout.getLayoutType();
                defaultLayoutMap.put(layoutId, layoutType);
            }
        }
        return defaultLayoutMap;
    }


    /**
     * Returns false when either id is empty, and also when the remote call throws: the exception
     * is logged and the initial false is kept, so save goes on after a failed check.
     */
    @Override
    public Boolean validateStronglyLinkedControls(Long layoutId,Long refId,SimpleEmployee simpleEmployee){
        Boolean hasStrongRelate = false;
        if (Util.isEmpty(layoutId)||Util.isEmpty(refId)){
            return hasStrongRelate;
        }
        try {
            hasStrongRelate = formRPCService.checkLayoutHasStrongRelate(layoutId,refId,simpleEmployee);
        }catch (Exception e){
            log.error("validateStronglyLinkedControls\u6267\u884c\u5f02\u5e38!!!",e);
        }
        return hasStrongRelate;
    }


    /**
     * Resolves in this order: the caller's id if present, then the first stored record for this
     * object, client type and layout type. For mobile, it next tries the first PC record of the
     * same layout type. It ends with the form's default layout for the client type, or null if
     * none is found.
     */
    public Long getRealDefaultLayoutId2(Long layoutId, Long objId, TerminalType terminalType, DefaultLayoutType layoutType, SimpleEmployee user) {
        //直接返回param上的layoutId
        if (Util.isNotEmpty(layoutId)) {
            return layoutId;
        }
        //寻找保存好的默认布局
        List<com.zalmevel.ebuilder.form.client.entity.layout.DefaultLayout> defaultLayout =
                defaultLayoutDao.getDefaultLayout(objId,null,terminalType,layoutType,user.getTenantKey());
        if (Util.isNotEmpty(defaultLayout)) {
            return defaultLayout.get(0).getLayoutId();
        }
        if (Util.equals(TerminalType.MOBILE, terminalType)) {
            defaultLayout =
                    defaultLayoutDao.getDefaultLayout(objId,null,TerminalType.PC,layoutType,user.getTenantKey());
            if (Util.isNotEmpty(defaultLayout)) {
                return defaultLayout.get(0).getLayoutId();
            }
        }
        //兜底直接返回表单默认card
        Long formId = objService.getFormId(user.getTenantKey(), objId);
        FormLayoutMultiple formLayoutMultiple
                = formLayoutMultipleAPIService.getDefaultByFormId(formId,terminalType,true, user);
        if (Util.isNotEmpty(formLayoutMultiple)) {
            return formLayoutMultiple.getId();
        }
        return null;
    }

    /**
     * Same caller-id shortcut, but it loads all of the object's records once and sorts them into
     * four slots by client type and by whether the type is the requested one or all. PC tries its
     * type slot, then its all slot. Mobile tries mobile type, mobile all, PC type, then PC all. A
     * mobile request for type X, with stored PC/X layout 5 and PC/all layout 9, returns 5.
     */
    @Override
    public Long getRealDefaultLayoutId(Long layoutId, Long objId, TerminalType terminalType, DefaultLayoutType layoutType, SimpleEmployee user) {
        //直接返回param上的layoutId
        if (Util.isNotEmpty(layoutId)) {
            return layoutId;
        }
        //寻找保存好的默认布局
        List<DefaultLayout> defaultLayouts =
                defaultLayoutDao.getDefaultLayout(objId,null,null,null,user.getTenantKey());
        DefaultLayout pcDefaultLayout=null,pcDefaultLayoutOnType=null,mobileDefaultLayout=null,mobileDefaultLayoutOnType=null;
        // Each slot keeps the last matching record in DAO order; when the requested type is all, a
        // client's type slot and all slot receive the same record.
        for (DefaultLayout defaultLayout : defaultLayouts) {
            if (Util.equals(TerminalType.PC,defaultLayout.getClientType())
                    && Util.equals(layoutType,defaultLayout.getLayoutType())) {
                pcDefaultLayoutOnType = defaultLayout;
            }
            if (Util.equals(TerminalType.MOBILE,defaultLayout.getClientType())
                    && Util.equals(layoutType,defaultLayout.getLayoutType())) {
                mobileDefaultLayoutOnType = defaultLayout;
            }
            if (Util.equals(TerminalType.PC,defaultLayout.getClientType())
                    && Util.equals(DefaultLayoutType.all,defaultLayout.getLayoutType())) {
                pcDefaultLayout = defaultLayout;
            }
            if (Util.equals(TerminalType.MOBILE,defaultLayout.getClientType())
                    && Util.equals(DefaultLayoutType.all,defaultLayout.getLayoutType())) {
                mobileDefaultLayout = defaultLayout;
            }
        }
        if (Util.equals(TerminalType.PC,terminalType)) {
            if (Util.isNotEmpty(pcDefaultLayoutOnType)) {
                return pcDefaultLayoutOnType.getLayoutId();
            }
            if (Util.isNotEmpty(pcDefaultLayout)) {
                return pcDefaultLayout.getLayoutId();
            }
        }
        if (Util.equals(TerminalType.MOBILE,terminalType)) {
            if (Util.isNotEmpty(mobileDefaultLayoutOnType)) {
                return mobileDefaultLayoutOnType.getLayoutId();
            }
            if (Util.isNotEmpty(mobileDefaultLayout)) {
                return mobileDefaultLayout.getLayoutId();
            }
            if (Util.isNotEmpty(pcDefaultLayoutOnType)) {
                return pcDefaultLayoutOnType.getLayoutId();
            }
            if (Util.isNotEmpty(pcDefaultLayout)) {
                return pcDefaultLayout.getLayoutId();
            }
        }
        //兜底直接返回表单默认card
        Long formId = objService.getFormId(user.getTenantKey(), objId);
        FormLayoutMultiple formLayoutMultiple
                = formLayoutMultipleAPIService.getDefaultByFormId(formId,terminalType,true, user);
        if (Util.isNotEmpty(formLayoutMultiple)) {
            return formLayoutMultiple.getId();
        }
        return null;
    }
}
