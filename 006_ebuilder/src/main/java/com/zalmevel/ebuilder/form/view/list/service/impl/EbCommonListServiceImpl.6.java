package com.zalmevel.ebuilder.form.view.list.service.impl;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.multilingual.EBFormBatchMultilingual;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.ReconbineFilterService;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.action.BaseAction;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.list.ListFieldAction;
import com.zalmevel.ebuilder.form.common.entity.list.ListFormulaRange;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.ebform.field.EbFormListFieldUtil;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldStaticUtils;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFieldActionDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFieldDao;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonListFieldActionMul;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonListFieldMul;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonLittleCardUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ebuilderform_EbCommonListServiceImpl")
@AopClass
public class EbCommonListServiceImpl implements EbCommonListService, ReconbineFilterService, MultilangSetService {

    @Autowired
    private EbCommonListUtil ebCommonlistUtil;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private EbCommonListFieldDao ebCommonlistFieldDao;
    @Autowired
    private FieldService fieldService;
    @Autowired
    private EbCommonListFieldActionDao ebCommonlistFieldActionDao;
    @Autowired
    private EbdfEncryptHelper encryptHelper;
    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private MutilangSetUtil mutilangSetUtil;
    @Autowired
    private EbCommonLittleCardUtil ebCommonlittleCardUtil;
    @Autowired
    private FieldI18nUtils fieldI18nUtils;
    @Autowired
    private EbFormListFieldUtil ebFormListFieldUtil;
    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Override
    public EbCommonListFieldMul getListFieldById(Long id, SimpleEmployee user) {
        if (id != null && id > 0) {
            // 虚表 查询新获取的列表字段数据
            ListField listField = ebCommonlistFieldDao.getListFieldBeanById(id, user.getTenantKey());
            // The list's data source decides everything after this. A virtual-form list is rebuilt
            // from the vform definition, and the plain bean read above only provides its listId.
            boolean isVform = vformUtil.checkVformByListId(listField.getListId(), user.getTenantKey());
            if (isVform) {
                // For a virtual form the field is looked up by id among the rebuilt fields. When
                // none matches it becomes null and the method returns null below.
                listField = ebCommonlistUtil.getVformListField(listField.getListId(), user.getTenantKey()).stream()
                    .filter(e -> id.equals(e.getId())).findFirst().orElse(null);
            } else {
                listField = ebCommonlistFieldDao.getListFieldById(id, user.getTenantKey());
                listField.setCanNotLink(FieldStaticUtils.getEbdfMultiSelect(listField.getComponentKey(), ComponentKeyAndDesc.getType(listField.getComponentKey()), listField.isCanNotLink()));
            }

            if (Util.isEmpty(listField)) {
                return null;
            }
            String listId = Util.null2String(listField.getListId());
            if (Util.isNotEmpty(listId)) {
                Obj objVal = objDao.getObjInfoByListId(Util.getLongValue(listId), user.getTenantKey());
                if (Util.isNotEmpty(objVal)) {
                    // 获取数据对象的id
                    Long objId = Util.getLongValue(Util.null2String(objVal.getId()));
                    // 获取数据对象的名称
                    String objName = Util.null2String(objVal.getName());
                    listField.setObjName(objName);
                    listField.setObjId(objId);
                }
            }
            // 获取列表字段对应的表单字段
            String fieldId = Util.null2String(listField.getFieldId());
            IField field;
            if (isVform) {
                // For virtual forms the field is found by string id within its object. -1 is used
                // when the list has no object.
                Long objId = Util.emptyOr(listField.getObjId(), -1L);
                field = vformUtil.getVformFieldById(fieldId, objId, user.getTenantKey());
            } else {
                field = fieldPublicDao.getFieldById(Util.getLongValue(fieldId), user.getTenantKey());
            }
            // A missing width unit defaults to "px".
            listField.setWidthUnit(Util.emptyOr(listField.getWidthUnit(), "px"));
            String componentKey = listField.getComponentKey();
            if (Util.isEmpty(listField.getHiddenColumn())) {
                // An empty hiddenColumn is treated as 0.
                listField.setHiddenColumn(0);
            }
            if (Util.isNotEmpty(listField.getFormulaType()) && Util.isEmpty(listField.getFormulaRange())) {
                // A formula with no range applies to all pages.
                listField.setFormulaRange(ListFormulaRange.allPage.toString());
            }
            if (Util.null2String(listField.getComponentKey()).equals("TextArea")) {
                listField.setRichEditor(fieldService.richEditor(listField.getFieldId()));
            }
            // 当组合字段是select
            if (listField.getComplexId() != null && listField.getComplexId() > 0
                && ComponentKeyAndDesc.Select.getComponentKey().equals(componentKey)) {
                // For a combined select field, the show name is the combo field's name rather than
                // the list field's own name.
                listField.setShowName(ebCommonlistFieldDao.getComboSelectFieldNameById(listField.getComplexId()));
            }
            //字段不能设置动作时，将不能链接设置为true
            Boolean fieldIsCanSettingAction =
                ebFormListFieldUtil.checkFieldIsCanSettingAction(listField.getFieldId(), listField.getComponentKey(), listField.isRichEditor());
            // This overwrites the canNotLink value set in the non-vform branch. The action check
            // from ebFormListFieldUtil is what finally decides it.
            listField.setCanNotLink(!fieldIsCanSettingAction);
            //人员类系统字段没有组件类型时按人员组件处理
            if ((listField.getFieldId() == 2 || listField.getFieldId() == 102 || listField.getFieldId() == 6 || listField.getFieldId() == 106) && Util.isEmpty(componentKey)) {
                listField.setComponentKey(ComponentType.Employee.toString());
            }
            // 需要把动作信息带到前端
            List<ListFieldAction> listFieldActions = ebCommonlistFieldActionDao.getList(id, user.getTenantKey());
            // Actions are filtered against the list before use. An empty result becomes an empty
            // list, so the streams below never see null.
            listFieldActions = ebCommonlittleCardUtil.filterFieldActions(listField.getListId(), listFieldActions);
            if (Util.isEmpty(listFieldActions)) {
                listFieldActions = new ArrayList<>();
            }
            List<EbCommonListFieldActionMul> listFieldActionMuls = new ArrayList<>();
            // 批量查询多语言
            Map<Long, String> targetId2Name = listFieldActions.stream()
                    .filter(listFieldAction -> Util.isNotEmpty(listFieldAction.getActionNameLabelId()))
                    .collect(Collectors.toMap(ListFieldAction::getActionNameLabelId, BaseAction::getName));
            Map<Long, String> targetId2Desc = listFieldActions.stream()
                    .filter(listFieldAction -> Util.isNotEmpty(listFieldAction.getInterfaceDescLabelId()))
                    .collect(Collectors.toMap(ListFieldAction::getInterfaceDescLabelId, BaseAction::getDesc));
            // Both maps are resolved in a single batch call each, so the per-action loop below
            // does no lookups of its own.
            Map<Long, String> newTargetId2Name = getMultilingualForBatch(targetId2Name, "", user.getEmployeeId(), user.getTenantKey());
            Map<Long, String> newTargetId2Desc = getMultilingualForBatch(targetId2Desc, "", user.getEmployeeId(), user.getTenantKey());
            listFieldActions.forEach(listFieldAction -> {
                EbCommonListFieldActionMul listFieldActionMul = new EbCommonListFieldActionMul();
                BeanUtils.copyProperties(listFieldAction, listFieldActionMul);
                Map<String, Object> nameMap = packingMultilangsetMap(newTargetId2Name.get(listFieldAction.getActionNameLabelId()), listFieldAction.getActionNameLabelId());
                if (Util.isNotEmpty(nameMap)) {
                    listFieldActionMul.setName(nameMap);
                }
                Map<String, Object> descMap = packingMultilangsetMap(newTargetId2Desc.get(listFieldAction.getInterfaceDescLabelId()), listFieldAction.getInterfaceDescLabelId());
                if (Util.isNotEmpty(descMap)) {
                    // The description map is written through setName, so when both maps are
                    // non-empty the name map set above is replaced.
                    listFieldActionMul.setName(descMap);
                }
                listFieldActionMuls.add(listFieldActionMul);
            });
            // The plain action list is what gets copied into listFieldMul next. The multilingual
            // action list replaces it later through setListFieldActions.
            listField.setListFieldActions(listFieldActions);
            // 判断是否为加密字段，是则不允许配置公式
            List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), Arrays.asList(listField.getFieldId()));
            if (Util.isNotEmpty(encryptFieldIds) && encryptFieldIds.contains(listField.getFieldId())) {
                listField.setFormulaType("");
                listField.setFieldConfig(MapUtil.constructMap("isEncryptField", true));
            } else {
                listField.setFieldConfig(MapUtil.constructMap("isEncryptField", false));
            }
            // The wrap settings are applied to listField before the bean copy, so the copy carries
            // them.
            EbCommonListUtil.getListFieldWrap(listField);
            EbCommonListFieldMul listFieldMul = new EbCommonListFieldMul();
            // From here on, changes go to listFieldMul. Later edits to listField do not reach the
            // result.
            BeanUtils.copyProperties(listField, listFieldMul);
            // 查看数据详情设置
            Boolean viewDataDetail = EbCommonListUtil.getViewDataDetail(field, listField.getViewDataDetail());
            listFieldMul.setViewDataDetail(viewDataDetail ? 1 : 0);
            Boolean canSetViewDataDetail = EbCommonListUtil.checkCanSetViewDataDetail(field);
            listFieldMul.setCanSetViewDataDetail(canSetViewDataDetail);
            if (isVform && Util.isNotEmpty(field)) {
                // A RelateBrowser field in a virtual form can never have view-detail configured,
                // even when checkCanSetViewDataDetail allows it.
                if (ComponentKeyAndDesc.RelateBrowser.getComponentKey().equals(field.getComponentKey())) {
                    // 虚表相关联字段设置查看数据详情时设置 - canSetViewDataDetail为否
                    listFieldMul.setCanSetViewDataDetail(false);
                }
            }
            // 系统字段处理-多语言
            boolean isSystemField = SystemFieldEnum.checkSystemField(StringUtils.toString(listField.getFieldId()));
            SystemFieldEnum systemField = SystemFieldEnum.getFieldByIdOrName(StringUtils.toString(listField.getFieldId()));
            if (Util.isNotEmpty(systemField)) {
                // A system field keeps the i18n name only while its show name is empty or still
                // matches the enum name, ignoring case. A renamed system field keeps the user's
                // text.
                boolean isNotModified = Util.isEmpty(listField.getShowName()) || systemField.getShowName().equalsIgnoreCase(listField.getShowName());
                if (isSystemField && isNotModified) {
                    listFieldMul.setShowName(SystemFieldEnum.getI18Name(StringUtils.toString(listField.getFieldId())));
                }
            }
            // 设置多语言，根据label id批量获取多语言
            Map<String, Object> nameMap = packingMultilangsetMap(listField.getShowName(), listField.getShowNameLabelId(), user);
            if (Util.isNotEmpty(nameMap)) {
                listFieldMul.setShowName(nameMap);
            } else {
                List<Long> fieldIds = new ArrayList<>(Arrays.asList(listField.getFieldId()));
                Map<String, String> fieldIdToValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds, user);
                if (Util.isNotEmpty(fieldIdToValue)) {
                    listFieldMul.setShowName(fieldIdToValue.get(fieldId));
                }
            }
            // 列表字段备注多语言
            Map<Long, EBFormBatchMultilingual> remarkMap = mutilangSetUtil.getEBFormBatchMultilingualListMap(Collections.singletonList(listFieldMul.getId()), "ebdf_list_field.remark", user.getEmployeeId(), user.getTenantKey());
            EBFormBatchMultilingual remarkInfo = remarkMap.get(listFieldMul.getId());
            listFieldMul.setRemark(mutilangSetUtil.getMulLanguage(remarkInfo, listField.getRemark()));
            listFieldMul.setListFieldActions(listFieldActionMuls);
            // 查询objName多语言
            Obj obj = objDao.selectByPrimaryKey(listFieldMul.getObjId(), user.getTenantKey());
            listFieldMul.setObjName(replaceMultilangsetData(listFieldMul.getObjName(), "", user.getEmployeeId(), user.getTenantKey(), obj.getObjNameLabelId()));
            return listFieldMul;
        }
        return null;
    }

    /**
     * 获取字段列表
     */
    @Override
    public List<Map<String, Object>> getMainFieldsByObjId(Long objId, String type, SimpleEmployee user, boolean isVirtualForm, Long listId, String module, String isBatchSet) {
        // This overload passes 1 as the last argument to the eight-argument version.
        return getMainFieldsByObjId(objId, type, user, isVirtualForm, listId, module, isBatchSet, 1);
    }

}
