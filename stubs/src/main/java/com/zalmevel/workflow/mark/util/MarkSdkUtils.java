// Stand-in for MarkSdkUtils of the workflow server (document numbers) (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.util;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.workflow.mark.entity.MarkDefEntity;
import com.zalmevel.workflow.mark.entity.MarkFieldEntity;
import com.zalmevel.workflow.mark.entity.MarkInfoEntity;
import com.zalmevel.workflow.mark.entity.MarkSdkFieldValueEntityDto;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Gives document numbers: the parts of the number definition joined, the sequence counting the numbers already given
 * under the definition (table wfp_mark_record, one row per number and record).
 */
@Component
public class MarkSdkUtils {
    private final JdbcTemplate jdbc;
    private final MarkFieldUtils markFieldUtils;

    public MarkSdkUtils(JdbcTemplate jdbc, MarkFieldUtils markFieldUtils) {
        this.jdbc = jdbc;
        this.markFieldUtils = markFieldUtils;
    }

    private String compose(MarkInfoEntity info, Map<String, MarkSdkFieldValueEntityDto> values, int sequence) {
        MarkDefEntity def = new MarkDefEntity();
        def.setId(info.getMarkDefId());
        List<MarkFieldEntity> fields = markFieldUtils.getMarkFieldEntityList(info.getMarkDefId(), null, info.getUser());
        def.setMarkFieldEntityList(fields);
        LocalDateTime time = info.getCreateDateTime() != null ? info.getCreateDateTime() : LocalDateTime.now();
        markFieldUtils.setMarkFieldShowValue(def, time, info, sequence, values);
        return fields.stream().map(MarkFieldEntity::getShowValue).filter(Objects::nonNull).collect(Collectors.joining());
    }

    private String tenantKey() {
        return UserContext.getCurrentUser().getTenantKey();
    }

    /** A new number for the record (info.markId) under the definition; the next sequence of the definition is used. */
    @Transactional
    public String generateMark(MarkInfoEntity info, Map<String, MarkSdkFieldValueEntityDto> values, Map<String, Object> params) {
        Integer given = jdbc.queryForObject("select count(*) from wfp_mark_record where mark_def_id = ? and tenant_key = ?",
                Integer.class, info.getMarkDefId(), tenantKey());
        int sequence = info.getFileSequenceId() != null ? info.getFileSequenceId() : (given == null ? 0 : given) + 1;
        String mark = compose(info, values, sequence);
        jdbc.update("insert into wfp_mark_record (id, request_id, mark_def_id, mark, tenant_key, create_time) values (?, ?, ?, ?, ?, ?)",
                IdGenerator.generate(), info.getMarkId(), info.getMarkDefId(), mark, tenantKey(), new Timestamp(System.currentTimeMillis()));
        return mark;
    }

    /** The record's number built again from the current values, keeping its sequence. */
    @Transactional
    public String replaceMark(MarkInfoEntity info, Map<String, MarkSdkFieldValueEntityDto> values, Map<String, Object> params) {
        List<Integer> position = jdbc.queryForList("select count(*) from wfp_mark_record r where r.mark_def_id = ? and r.tenant_key = ? "
                + "and r.create_time <= (select min(create_time) from wfp_mark_record where request_id = ? and mark_def_id = ?)",
                Integer.class, info.getMarkDefId(), tenantKey(), info.getMarkId(), info.getMarkDefId());
        if (position.isEmpty() || position.get(0) == null || position.get(0) == 0) {
            return generateMark(info, values, params);
        }
        String mark = compose(info, values, position.get(0));
        jdbc.update("update wfp_mark_record set mark = ? where request_id = ? and mark_def_id = ?", mark, info.getMarkId(), info.getMarkDefId());
        return mark;
    }

    /** replaceMark when the record has a number, else generateMark; answers {"mark": number}. */
    public Map<String, Object> generateOrRelaceMark(MarkInfoEntity info, Map<String, MarkSdkFieldValueEntityDto> values,
                                                    HashMap<Object, Object> extra, Map<String, Object> params) {
        Integer has = jdbc.queryForObject("select count(*) from wfp_mark_record where request_id = ? and mark_def_id = ?",
                Integer.class, info.getMarkId(), info.getMarkDefId());
        Map<String, Object> result = new HashMap<>();
        result.put("mark", has != null && has > 0 ? replaceMark(info, values, params) : generateMark(info, values, params));
        return result;
    }
}
