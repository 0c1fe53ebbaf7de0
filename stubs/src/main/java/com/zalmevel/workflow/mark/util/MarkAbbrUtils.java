// Stand-in for MarkAbbrUtils of the workflow server (document numbers: abbreviations and codes) (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.util;

import com.zalmevel.common.hrm.remote.HrmDepartmentCodeRemoteService;
import com.zalmevel.common.hrm.standard.HrmDepartmentCode;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.mark.entity.MarkSdkFieldValueEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * The parts of a document number taken from chosen values: the abbreviation configured for a value of a field in a
 * number definition (table wfp_mark_abbr), or the code of a department or subcompany.
 */
@Component
public class MarkAbbrUtils {
    private final JdbcTemplate jdbc;
    private final HrmDepartmentCodeRemoteService departmentCodes;

    public MarkAbbrUtils(JdbcTemplate jdbc, HrmDepartmentCodeRemoteService departmentCodes) {
        this.jdbc = jdbc;
        this.departmentCodes = departmentCodes;
    }

    private static List<String> ids(String idValues) {
        if (idValues == null || idValues.trim().isEmpty()) {
            return new ArrayList<>();
        }
        return Arrays.stream(idValues.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    private String codes(String idValues) {
        List<Long> ids = ids(idValues).stream().filter(s -> s.matches("-?\\d+")).map(Long::valueOf).collect(Collectors.toList());
        if (ids.isEmpty()) {
            return "";
        }
        List<HrmDepartmentCode> list = departmentCodes.getDeptCodesByDeptIdList(UserContext.getCurrentUser().getTenantKey(), ids);
        return ids.stream().map(id -> list.stream().filter(c -> Objects.equals(c.getDepartmentId(), id)).findFirst()
                .map(HrmDepartmentCode::getDepartmentCodeName).orElse(null)).filter(Objects::nonNull).collect(Collectors.joining(","));
    }

    public String parseDeptCodeByIds(String idValues) {
        return codes(idValues);
    }

    public String parseSubCodeByIds(String idValues) {
        return codes(idValues);
    }

    /** The abbreviations configured for the chosen values of the field, joined by ","; empty when none is set. */
    private String abbreviations(Long markDefId, Long fieldId, MarkSdkFieldValueEntity value) {
        if (value == null) {
            return "";
        }
        List<String> result = new ArrayList<>();
        for (String v : ids(value.getIdValues() != null ? value.getIdValues() : value.getValue())) {
            List<String> abbr = jdbc.queryForList("select abbr from wfp_mark_abbr where mark_def_id = ? and field_id = ? and value = ?",
                    String.class, markDefId, fieldId, v);
            if (!abbr.isEmpty()) {
                result.add(abbr.get(0));
            }
        }
        return String.join(",", result);
    }

    public String parseMutiCheck(Long markDefId, Long fieldId, MarkSdkFieldValueEntity value, WeaUser user) {
        return abbreviations(markDefId, fieldId, value);
    }

    public String parseMutiDept(Long markDefId, Long fieldId, MarkSdkFieldValueEntity value, WeaUser user) {
        return abbreviations(markDefId, fieldId, value);
    }

    public String parseMutiSubCom(Long markDefId, int subComType, Long fieldId, MarkSdkFieldValueEntity value, WeaUser user) {
        return abbreviations(markDefId, fieldId, value);
    }
}
