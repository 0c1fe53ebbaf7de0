/*
 * Decides whether a form field may carry a list action and, when a form gets its first field,
 * creates a default open-card action on the form object's default list. The check overloads reject
 * some component keys, two fixed field ids and rich-editor fields. filterFieldCanSettingAction
 * applies the check to the first fields by display order, and addActionForListAfterFormFieldChange
 * uses its answer to choose between a field-level and a row-level action.
 */
package com.zalmevel.ebuilder.form.ebform.field;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.service.list.base.EbdfListFieldBaseService;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
import com.zalmevel.ebuilder.form.sdk.threadlocal.SaveFieldEntity;
import com.zalmevel.ebuilder.form.view.list.service.ListFieldActionService;
import com.zalmevel.ebuilder.form.view.list.service.ListLineActionService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbFormListFieldUtil {

    private static Logger logger = LoggerFactory.getLogger(EbFormListFieldUtil.class);

    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private ListFieldActionService listFieldActionService;
    @Autowired
    private ListLineActionService listLineActionService;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private ListBaseService listBaseService;
    @Autowired
    private EbdfListFieldBaseService ebdfListFieldBaseService;

    /**
     * Refuses rich-editor and multi-select fields as well as the listed keys and ids; unlike the
     * three-argument version, it does not exclude EinvoiceComponent.
     */
    public Boolean checkFieldIsCanSettingAction(Long fieldId, String componentKey, Boolean isRichEditor, Boolean multiSelect) {
        if ("Monitor".equals(componentKey) || "Raty".equals(componentKey) || "PositionComponent".equals(componentKey)
                || "ProgressBar".equals(componentKey) || "Switch".equals(componentKey) || fieldId == 15L || fieldId == 13L) {
            return false;
        }
        if (isRichEditor != null && isRichEditor) {
            return false;
        }
        return !multiSelect;
    }

    /**
     * Same exclusions plus EinvoiceComponent, with no multi-select check; a null isRichEditor
     * counts as not rich.
     */
    public Boolean checkFieldIsCanSettingAction(Long fieldId, String componentKey, Boolean isRichEditor) {
        if ("EinvoiceComponent".equals(componentKey) || "Monitor".equals(componentKey) || "Raty".equals(componentKey) || "PositionComponent".equals(componentKey)
                || "ProgressBar".equals(componentKey) || "Switch".equals(componentKey) || fieldId == 15L || fieldId == 13L) {
            return false;
        }
        if (isRichEditor != null && isRichEditor) {
            return false;
        }
        return true;
    }

    /**
     * The rich-editor flag comes from the richEditor key of the otherProperties JSON. Empty
     * properties, a missing key or unparsable JSON all leave the field not rich, and a parse
     * failure is only logged.
     */
    public Boolean checkFieldIsCanSettingAction(Field field) {
        String componentKey = field.getComponentKey();
        Boolean richEditor = false;
        if (Util.isNotEmpty(field.getOtherProperties())) {
            try {
                JSONObject otherProperties = JSONObject.parseObject(field.getOtherProperties());
                richEditor = otherProperties.getBoolean("richEditor");
            } catch (Exception e) {
                logger.error("otherProperties转换失败", e);
            }
        }
        return checkFieldIsCanSettingAction(field.getId(), componentKey, richEditor);
    }

    /**
     * Returns the id of the first field, by ascending showOrder, that passes the check, looking at
     * the first three only; otherwise it returns null. Example: with show orders 1, 2, 3 and 4
     * where the first three fail, the result is null even if the fourth would pass.
     */
    public Long filterFieldCanSettingAction(List<Long> fieldIds, SimpleEmployee user) {
        List<Field> fields = fieldPublicDao.getFieldInfoByIds(null, fieldIds, user);
        // 根据字段显示顺序升序排序
        fields.sort(new Comparator<Field>() {
            @Override
            public int compare(Field o1, Field o2) {
                return Double.compare(o1.getShowOrder(), o2.getShowOrder());
            }
        });
        for (int i = 0; i < fields.size(); i++) {
            if (i < 3) {
                if (checkFieldIsCanSettingAction(fields.get(i))) {
                    return fields.get(i).getId();
                }
            } else {
                return null;
            }
        }
        return null;
    }

    public void addActionForListAfterFormFieldChange(SaveFieldEntity entity, SimpleEmployee user) {
        // Acts only when the change monitor flagged this save as adding the form's first field.
        if (entity.getFirstAddField()) {
            Obj obj = objDao.getObjByFormId(entity.getFormId(), user.getTenantKey());
            // The candidate comes only from main-form fields added in this save, never from
            // sub-form additions.
            Long fieldId = filterFieldCanSettingAction(entity.getCurrentAddedFieldIds(), user);
            com.zalmevel.ebuilder.form.common.entity.list.List listInfo = listBaseService.getDefaultList(obj.getId(), user);
            // Nothing is created unless a default list with a positive id exists.
            if (listInfo != null && listInfo.getId() > 0L) {
                Long listId = listInfo.getId();
                // With a qualifying field, the action goes on the first list field bound to it; if
                // the list has none, nothing is created.
                if (fieldId != null) {
                    List<ListField> listFields = ebdfListFieldBaseService.getListFieldsByFieldId(listId, fieldId, user);
                    if (listFields != null && listFields.size() > 0) {
                        listFieldActionService.saveGenerateDefaultOpenCardAction(
                                Arrays.asList(listFields.get(0).getId()), obj, user);
                    }
                } else {
                    // With no qualifying field, a row-level default open-card action is generated
                    // for the whole list instead.
                    listLineActionService.saveGenerateDefaultOpenCardAction(listId, obj, user);
                }
            }
        }
    }
}
