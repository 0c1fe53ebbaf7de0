// Stand-in for MarkFieldUtils of the workflow server (document numbers: their parts) (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.util;

import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.mark.entity.MarkDefEntity;
import com.zalmevel.workflow.mark.entity.MarkFieldEntity;
import com.zalmevel.workflow.mark.entity.MarkInfoEntity;
import com.zalmevel.workflow.mark.entity.MarkSdkFieldValueEntity;
import com.zalmevel.workflow.mark.entity.MarkSdkFieldValueEntityDto;
import com.zalmevel.workflow.mark.type.MarkFieldTypeEnum;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/** The parts of a number definition (table wfp_mark_field) and the text each part shows for one number. */
@Component
public class MarkFieldUtils {
    private final JdbcTemplate jdbc;

    public MarkFieldUtils(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    /** A value that is moved to the top level (its shown text is its value when none is set). */
    public MarkSdkFieldValueEntity dealMarkFieldToTop(MarkSdkFieldValueEntity value) {
        if (value != null && (value.getShowValue() == null || value.getShowValue().isEmpty())) {
            value.setShowValue(value.getValue());
        }
        return value;
    }

    /** The parts of the number definition, in their order. */
    public List<MarkFieldEntity> getMarkFieldEntityList(Long markDefId, Long workflowId, WeaUser user) {
        return jdbc.query("select id, field_type, field_value from wfp_mark_field where mark_def_id = ? order by show_order, id", (rs, i) -> {
            MarkFieldEntity f = new MarkFieldEntity();
            f.setId(rs.getLong("id"));
            String type = rs.getString("field_type");
            f.setMarkFieldType(type == null ? MarkFieldTypeEnum.FIX_CONTENT : MarkFieldTypeEnum.valueOf(type));
            if (f.getMarkFieldType() == MarkFieldTypeEnum.FORM_FIELD) {
                f.setRelateObjValue(rs.getString("field_value"));
            } else {
                f.setShowValue(rs.getString("field_value"));
            }
            return f;
        }, markDefId);
    }

    /**
     * Sets the text of each part for one number: fixed text as it is, the year/month/day of the given time, the value
     * of the form field (by field id), the sequence number.
     */
    public void setMarkFieldShowValue(MarkDefEntity def, LocalDateTime time, MarkInfoEntity info, int sequence,
                                      Map<String, MarkSdkFieldValueEntityDto> values) {
        if (def == null || def.getMarkFieldEntityList() == null) {
            return;
        }
        LocalDateTime t = time != null ? time : LocalDateTime.now();
        for (MarkFieldEntity f : def.getMarkFieldEntityList()) {
            MarkFieldTypeEnum type = f.getMarkFieldType() == null ? MarkFieldTypeEnum.FIX_CONTENT : f.getMarkFieldType();
            switch (type) {
                case DATE_YEAR:
                    f.setShowValue(String.valueOf(t.getYear()));
                    break;
                case DATE_MONTH:
                    f.setShowValue(String.format("%02d", t.getMonthValue()));
                    break;
                case DATE_DAY:
                    f.setShowValue(String.format("%02d", t.getDayOfMonth()));
                    break;
                case FORM_FIELD:
                    MarkSdkFieldValueEntityDto v = values == null ? null : values.get(f.getRelateObjValue());
                    f.setShowValue(v == null ? "" : v.getValue());
                    break;
                case SEQUENCE:
                    f.setShowValue(String.valueOf(sequence));
                    break;
                default:
                    break;
            }
        }
    }
}
