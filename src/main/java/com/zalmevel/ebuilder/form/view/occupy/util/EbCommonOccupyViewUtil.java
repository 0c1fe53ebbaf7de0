/*
 * Sets the "text" entry of each field map, in place, to a name in the user's language. System
 * fields, recognised from their id, take their name from SystemFieldEnum using the user's employee
 * id and tenant key. All other fields take a label from one batch lookup in FieldI18nUtils, keyed
 * by field id.
 */
package com.zalmevel.ebuilder.form.view.occupy.util;

import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 功能描述:公共调用常用方法
 *
 */
@Component
public class EbCommonOccupyViewUtil {
    private static final Logger log = LoggerFactory.getLogger(EbCommonOccupyViewUtil.class);
    @Autowired
    private FieldI18nUtils fieldI18nUtils;

    public void fieldInternationalized(List<Map<String, Object>> paramField, SimpleEmployee user) {

        if (Util.isNotEmpty(paramField)) {
            // Ids are gathered from every map, system fields included, so the label lookup runs
            // once for the whole list rather than once per field.
            List<Long> fieldIds = paramField.stream().map(e -> Util.null2String(e.get("id"))).map(Util::getLongValue)
                    .collect(Collectors.toList());
            Map<String, String> fieldId2LabelValue = this.fieldI18nUtils.getFieldId2LabelValue(fieldIds, user);
            for (Map<String, Object> field : paramField) {
                String fieldId = Util.null2String(field.get("id"));
                // A system field never reads the batch label map, even when that map holds an
                // entry for its id.
                boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
                if (isSystemField) {
                    // 系统字段名称国际化
                    field.put("text", SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey()));
                } else {
                    // A non-system field with no label in the map keeps its existing "text" value
                    // unchanged.
                    if (Util.isNotEmpty(fieldId2LabelValue) && fieldId2LabelValue.containsKey(fieldId)) {
                        field.put("text", fieldId2LabelValue.get(fieldId));
                    }
                }
            }
        }
    }

}
