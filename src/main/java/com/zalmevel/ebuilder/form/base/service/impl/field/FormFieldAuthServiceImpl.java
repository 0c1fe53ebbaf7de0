/*
 * Reads and writes per-target field permissions for a form and applies them to field lists.
 * listAllFormFieldByFormId supplies the field list for both reading paths: the form's fields plus
 * the configured system fields, optionally narrowed to those placed on a PC and/or mobile layout.
 * getFormFieldAuth returns those fields with the stored FormFieldAuth records and the default
 * layout. saveOrUpdateFieldAuth replaces a target's records. setFormFieldAuth turns the records
 * into read/write flags and a hidden-field list, written into collections the caller passes in.
 */
package com.zalmevel.ebuilder.form.base.service.impl.field;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.formapi.FormLayoutMultipleAPIService;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.base.dao.distribute.DistributeDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.field.FormFieldAuthDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.enums.SysFormFieldCompEnum;
import com.zalmevel.ebuilder.form.base.service.field.FormFieldAuthService;
import com.zalmevel.ebuilder.form.base.service.obj.formlayout.DefaultLayoutService;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.layout.menu.DefaultLayoutType;
import com.zalmevel.ebuilder.form.common.entity.field.FormFieldAuth;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FormFieldAuthServiceImpl implements FormFieldAuthService {
    @Autowired
    private DistributeDao distributeDao;

    @Autowired
    private ObjDao objDao;
    @Autowired
    private FormFieldAuthDao formFieldAuthDao;
    @Autowired
    private FormAPIService formAPIService;

    @Autowired
    private FormLayoutMultipleAPIService formLayoutMultipleAPIService;
    @Autowired
    private DefaultLayoutService defaultLayoutService;

    @Autowired
    private PhysicalTableUtil  physicalTableUtil;

    @Autowired
    private FieldConfigUtils fieldConfigUtils;

    @Autowired
    private FieldPublicDao fieldPublicDao;
    public List<FormField> listAllFormFieldByFormId(Long formId, Long layoutId, Long mobileLayoutId, boolean useLayout, SimpleEmployee employee) {
    	// 普通字段
        List<FormField> fields = Optional.ofNullable(formAPIService.listAllFormFieldByFormId(formId, 0, employee)).orElse(new ArrayList<>());
        // 添加默认字段
        fields.addAll(fieldConfigUtils.getSysFormField());
        // With useLayout false every form and system field is returned unfiltered.
        if (!useLayout) {
            return fields;
        }
        // 如果不指定布局，取默认布局
        if (isEmptyLayoutId(layoutId) && isEmptyLayoutId(mobileLayoutId)) {
            // Only when neither layout is given is the form's default layout used, and then only
            // as the PC layout; if no default exists, both checks below fail and the result is
            // empty.
            FormLayoutMultiple defaultLayout = formLayoutMultipleAPIService.getDefaultByFormId(formId, employee);
            if (Util.isNotEmpty(defaultLayout)) {
                layoutId = defaultLayout.getId();
            }
        }
        List<FormField> result = new ArrayList<>(fields.size());
        // PC and mobile filtering each run on the same full list and are merged. distinct() then
        // drops fields present in both, using FormField equality and keeping first-seen order.
        if (!isEmptyLayoutId(layoutId)) {
            // 基于布局，过滤字段
            List<FormField> pcFields = Optional.ofNullable(formAPIService.listFormFieldFilterByLayoutMultiple(formId, layoutId, fields, employee)).orElse(new ArrayList<>());
            result.addAll(pcFields);
        }
        if (!isEmptyLayoutId(mobileLayoutId)) {
            // 基于布局，过滤字段
            List<FormField> mobileFields = Optional.ofNullable(formAPIService.listFormFieldFilterByLayoutMultiple(formId, mobileLayoutId, fields, employee)).orElse(new ArrayList<>());
            result.addAll(mobileFields);
        }
        return result.stream().distinct().collect(Collectors.toList());
    }

    private boolean isEmptyLayoutId(Long layoutId) {
        // Null and -1 both mean no layout was chosen.
        return Util.isEmpty(layoutId) || Util.equals(-1L, layoutId);
    }

    @Override
    public Map<String, Object> getFormFieldAuth(Long objId, Long layoutId, Long mobileLayoutId, boolean useLayout, Long targetId, String targetType, TPSearchDto tpSearchDto, SimpleEmployee user) {
        Map<String, Object> result = new HashMap<>(2);
        Long formId = objDao.getFormIdById(objId, user.getTenantKey());
        // 获取默认布局
        layoutId = defaultLayoutService.getRealDefaultLayoutId(null, objId, TerminalType.PC, DefaultLayoutType.add, user);
        FormLayoutMultiple defaultLayout = formLayoutMultipleAPIService.getById(layoutId);
        // 获取所有字段
        List<FormField> fields = listAllFormFieldByFormId(formId, layoutId, layoutId, true, user);
        fields.addAll(fieldConfigUtils.getSysFormField());
        // Only objects stored on a physical table have their fields narrowed by the write-back
        // filter with the given search settings.
        boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        if(isPhysicalTable) {
            fields = fieldPublicDao.filterEBBackFormFields(fields,tpSearchDto,user);
        }
        result.put("fields", fields);
        // 获取已配置的字段权限
        List<FormFieldAuth> formFieldAuths = formFieldAuthDao.getByTargetIdAndType(targetId, targetType);
        result.put("formFieldAuths", formFieldAuths);
        result.put("defaultLayout", defaultLayout);
        return result;
    }

    @Override
    public void saveOrUpdateFieldAuth(Long targetId, List<FormFieldAuth> formFieldAuths, SimpleEmployee user) {
        //删除所有权限
        FormFieldAuth deleteFf = new FormFieldAuth();
        // Every record of the target is soft-deleted first with deleteType 3. Any record not in
        // formFieldAuths stays deleted, so an empty list clears the target; records sent back are
        // revived below.
        deleteFf.setDeleteType(3);
        deleteFf.setUpdateTime(DateUtils.getCurrentTimestamp());
        deleteFf.setTargetId(targetId);
        formFieldAuthDao.updateByTargetId(deleteFf);

        List<FormFieldAuth> addList = new ArrayList<>();
        List<FormFieldAuth> updateList = new ArrayList<>();

        for (FormFieldAuth formFieldAuth : formFieldAuths){
            // id大于0说明不是新数据，进行更新操作
            // 新建时id为null
            if (formFieldAuth.getId()!=null && formFieldAuth.getId()>0){
                formFieldAuth.setUpdateTime(DateUtils.getCurrentTimestamp());
                formFieldAuth.setDeleteType(0);
                updateList.add(formFieldAuth);
            }else{
                formFieldAuth.setId(IdGenerator.generate());
                formFieldAuth.setTenantKey(user.getTenantKey());
                formFieldAuth.setCreateTime(DateUtils.getCurrentTimestamp());
                formFieldAuth.setUpdateTime(DateUtils.getCurrentTimestamp());
                formFieldAuth.setCreator(user.getUserId());
                addList.add(formFieldAuth);
            }
        }
        // Inserts run one record at a time, all before the updates.
        if(addList.size()>0){
            for (FormFieldAuth formFieldAuth : addList) {
                formFieldAuthDao.add(formFieldAuth);
            }
        }

        for (FormFieldAuth formFieldAuth : updateList) {
            formFieldAuthDao.updateById(formFieldAuth);
        }

    }

    @Override
    public void setFormFieldAuth(Long formId, Long layoutId, Long layoutMobileId, boolean useLayout, boolean ignoreSet
            ,String targetId, String targetType, SimpleEmployee user, Map<Long, Boolean> fieldReadMap, Map<Long, Boolean> fieldWriteMap, List<String> noDisplayFields) {
        // 是否忽略授权直接显示所有字段
        if (ignoreSet)
            return;

        // 获取字段，查看权限校验
        List<FormField> fields = listAllFormFieldByFormId(formId, layoutId, layoutMobileId, useLayout, user);
// 获取用户的字段权限配置
        List<FormFieldAuth> fieldAuths = formFieldAuthDao.getByTargetIdAndType(Util.getLongValue(targetId),targetType);
        // Classification is taken out of the system field list below, so it keeps whatever write
        // right is configured, like an ordinary field.
        List<Long> sysFormFieldIds = fieldConfigUtils.getSysFormFieldIds();
        // 除分类字段，其余系统字段不开放写权限
        sysFormFieldIds = sysFormFieldIds.stream().filter(id->!Util.equals(SysFormFieldCompEnum.classification.getFieldId(),id)).collect(Collectors.toList());
        // With no stored records for the target nothing is written, so the caller's maps and list
        // keep their earlier contents.
        if (Util.isNotEmpty(fieldAuths)) {
            // 根据权限信息设置可读
            Map<Long, FormFieldAuth> formFieldAuthMap = fieldAuths.stream().collect(Collectors.toMap(FormFieldAuth::getFieldId, f -> f));

            for (FormField field : fields) {
                FormFieldAuth formFieldAuth = formFieldAuthMap.get(field.getId());
                // A field with no stored record gets neither right.
                boolean haveReadRight = false;
                boolean haveWriteRight = false;
                if(Util.isNotEmpty(formFieldAuth)){
                    // A right is on only when its stored value is exactly the string "1"; any
                    // other value, including null, is off.
                    haveReadRight = "1".equals(formFieldAuth.getFieldRead());
                    haveWriteRight = "1".equals(formFieldAuth.getFieldWrite());
                }
                // Among system fields, only the name field keeps its configured write right, and
                // the others lose it. For example, a system field stored with read "0" and write
                // "1" ends with write false. With read also false, it is then added to
                // noDisplayFields.
                if (sysFormFieldIds.contains(field.getId())) {
                    // 标题不受全局可写权限影响,标题的权限需根据权限配置中设置的可写权限设置
                    if (!Util.equals(SysFormFieldCompEnum.name.getFieldId(), field.getId()))
                        haveWriteRight = false;
                }
                // Each map is filled only when non-null, so a caller can ask for just the read
                // flags, just the write flags or just the hidden fields.
                if(null != fieldReadMap){
                    fieldReadMap.put(field.getId(), haveReadRight);
                }

                if(null != fieldWriteMap){
                    fieldWriteMap.put(field.getId(), haveWriteRight);
                }
                // A field with neither right is hidden, but only when the caller passed a
                // list to add to.
                if(null != noDisplayFields && !haveWriteRight && !haveReadRight)
                    noDisplayFields.add(String.valueOf(field.getId()));
            }
        }
    }
}
