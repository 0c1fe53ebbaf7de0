/*
 * Builds the field choices for a form object as a map whose "fieldItems" entry is a list of
 * value/label maps. get reads field rows for a physical table and turns each field id into its
 * column name through a map from PhysicalTableUtil. getFormField loads Field objects, filters them
 * in several steps and uses each column name and show name directly. Both return an empty list for
 * an empty object id. Both also add a trailing "field_title" choice, but only when at least one
 * field was found.
 */
package com.zalmevel.ebuilder.form.message.cmd.physicaltable;

import cn.hutool.core.map.CaseInsensitiveMap;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.field.PublicFieldDto;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.message.dao.MessageFormDataDao;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PhysicalTableGetFormFieldCmd {


    @Autowired
    private MessageFormDataDao messageFormDataDao;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private EbdfEncryptHelper encryptHelper;

    /**
     * 获取表单字段
     *
     * @param user
     * @param objid
     * @return
     */
    public Map<String, Object> get(SimpleEmployee user, String objid) {
        String tenantKey = user.getTenantKey();
        Map<String, Object> result = new HashMap<>();
        List<Map<String, Object>> valueLable = new ArrayList<>();
        // A null or empty objid returns the empty list without any lookup; a non-numeric objid
        // instead fails with NumberFormatException in Long.valueOf below.
        if (StringUtils.isEmpty(objid)) {
            result.put("fieldItems", valueLable);
            return result;
        }
        // The form id is resolved first because the id-to-column-name map is keyed per form, while
        // the field rows are read by object id.
        Long formId = objDao.getFormIdById(Long.valueOf(objid), user.getTenantKey());
        Map<String, String> fieldColumnNamesMap = physicalTableUtil.getFieldsIdToNameMap(formId, user);
        List<CaseInsensitiveMap<String, Object>> dataList = messageFormDataDao.getFormFieldByObjIdPhysical(Long.parseLong(objid), tenantKey);

        if (CollectionUtils.isNotEmpty(dataList)) {
            for (Map<String, Object> obj : dataList) {
                Map<String, Object> data = new HashMap<>();
                // fieldId is turned into a string so it matches the map's String keys; a field id
                // missing from the map gives a null value, not an error.
                data.put("value", fieldColumnNamesMap.get(Util.null2String(obj.get("fieldId"))));
                data.put("label", Util.null2String(obj.get("fieldShowName")));
                valueLable.add(data);
            }
            // Added after the loop so the title choice always comes last, and only inside the
            // non-empty branch, so an object with no field rows gets no title entry.
            Map<String, Object> data = new HashMap<>();
            data.put("value", "field_title");
            data.put("label", SystemEnv.getHtmlLabelName(189990L, "标题"));
            valueLable.add(data);
        }

        result.put("fieldItems", valueLable);
        return result;
    }


    /**
     * 按第三方配置获取表单字段，不排除子表字段
     *
     * @param user
     * @param objId
     * @return
     */
    public Map<String, Object> getFormField(SimpleEmployee user, String objId) {
        // Uses the third-party search config and keeps sub-form fields.
        return getFormField(user, objId, TPSearchDto.thirdPartyConfig, false);
    }

    /**
     * 根据表单id获取表单中全部字段
     *
     * @param user             用户
     * @param objId            表单id
     * @param excludeSubField  是否需要排除子表
     * @return
     */
    public Map<String, Object> getFormField(SimpleEmployee user, String objId, TPSearchDto tpSearchDto, boolean excludeSubField) {
        Map<String, Object> result = new HashMap<>();
        List<Map<String, Object>> valueLable = new ArrayList<>();
        if (StringUtils.isEmpty(objId)) {
            result.put("fieldItems", valueLable);
            return result;
        }

        // The list goes through the filters in this order: load by object id, drop fields per the
        // given search config, optionally drop sub-form fields, then apply the privacy filter
        // keyed by each field's id.
        List<Field> fields = fieldPublicDao.getFieldsByObjId(Long.valueOf(objId), user, PublicFieldDto.excludeMultiPhysical());
        fields = fieldPublicDao.filterEBBackFields(fields, tpSearchDto, user);
        if (excludeSubField) {
            // Keeps only fields whose subFormId is empty, which are the main-table fields.
            fields = fields.stream().filter(e -> Util.isEmpty(e.getSubFormId())).collect(Collectors.toList());
        }
        fields = encryptHelper.filterPrivacyFields(fields, user, BaseEntity::getId);
        if (CollectionUtils.isNotEmpty(fields)) {
            for (Field field : fields) {
                // Multi-language component fields are skipped. The title choice below is still
                // added even if every field was skipped, because the check above looks at the
                // filtered list, not at what the loop added.
                if (Util.equals(field.getComponentKey(), ComponentType.MultiLanguage.name()))
                    continue;
                Map<String, Object> data = new HashMap<>();
                data.put("value", field.getColumnName());
                data.put("label", field.getShowName());
                valueLable.add(data);
            }
            Map<String, Object> data = new HashMap<>();
            data.put("value", "field_title");
            data.put("label", SystemEnv.getHtmlLabelName(189990L, "标题"));
            valueLable.add(data);
        }

        result.put("fieldItems", valueLable);
        return result;
    }
}
