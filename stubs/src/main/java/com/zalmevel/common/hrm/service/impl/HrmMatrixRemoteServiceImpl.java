// Stand-in for the HRM server's organisation matrices (not in this repository), over the tables hrm_matrix
// (id, tenant_key, name), hrm_matrix_config (a column: id, matrix_id, kind 'condition' or 'value', name, type,
// single_type) and hrm_matrix_cell (one value of a line: matrix_id, line_id, config_id, relate_id, relate_name).
package com.zalmevel.common.hrm.service.impl;

import com.zalmevel.common.hrm.dto.matrix.HrmMatrixConditionByValConditionLineDto;
import com.zalmevel.common.hrm.dto.matrix.HrmMatrixConditionByValConditionLineRelateDto;
import com.zalmevel.common.hrm.dto.matrix.HrmMatrixConditionByValConditionLineSplitDto;
import com.zalmevel.common.hrm.dto.matrix.HrmMatrixConditionByValValueLineSplitDto;
import com.zalmevel.common.hrm.dto.matrix.HrmMatrixConditionConfigDto;
import com.zalmevel.common.hrm.dto.matrix.HrmMatrixValueConfigDto;
import com.zalmevel.common.hrm.dto.matrix.param.HrmMatrixConditionConfigListParam;
import com.zalmevel.common.hrm.dto.matrix.param.HrmMatrixListParam;
import com.zalmevel.common.hrm.dto.matrix.param.HrmMatrixRemoteConditionByValLineSplitParam;
import com.zalmevel.common.hrm.dto.matrix.param.HrmMatrixValueConfigListParam;
import com.zalmevel.common.hrm.dto.matrix.result.HrmMatrixListResult;
import com.zalmevel.common.hrm.dto.matrix.result.HrmMatrixRemoteConditionByValLineSplitResult;
import com.zalmevel.common.hrm.remote.matrix.HrmMatrixRemoteService;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Service
public class HrmMatrixRemoteServiceImpl implements HrmMatrixRemoteService {
    private final NamedParameterJdbcTemplate jdbc;

    public HrmMatrixRemoteServiceImpl(NamedParameterJdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    @Override
    public List<HrmMatrixListResult> getMatrixList(String tenantKey, HrmMatrixListParam param) {
        MapSqlParameterSource params = new MapSqlParameterSource("tenantKey", tenantKey);
        String where = "tenant_key = :tenantKey";
        if (param != null && param.getIdList() != null && !param.getIdList().isEmpty()) {
            where += " and id in (:ids)";
            params.addValue("ids", param.getIdList());
        }
        return jdbc.query("select id, name from hrm_matrix where " + where + " order by id", params, (rs, i) -> {
            HrmMatrixListResult r = new HrmMatrixListResult();
            r.setId(rs.getLong("id"));
            r.setName(rs.getString("name"));
            return r;
        });
    }

    private List<Map<String, Object>> configs(String tenantKey, Long matrixId, String kind, String name) {
        MapSqlParameterSource params = new MapSqlParameterSource("tenantKey", tenantKey).addValue("matrixId", matrixId).addValue("kind", kind);
        String where = "tenant_key = :tenantKey and matrix_id = :matrixId and kind = :kind";
        if (name != null && !name.isEmpty()) {
            where += " and name like :name";
            params.addValue("name", "%" + name + "%");
        }
        return jdbc.queryForList("select id, matrix_id, name, type, single_type from hrm_matrix_config where " + where + " order by id", params);
    }

    @Override
    public List<HrmMatrixConditionConfigDto> getMatrixConditionConfigList(String tenantKey, Long matrixId, HrmMatrixConditionConfigListParam param) {
        List<HrmMatrixConditionConfigDto> list = new ArrayList<>();
        for (Map<String, Object> row : configs(tenantKey, matrixId, "condition", param == null ? null : param.getName())) {
            HrmMatrixConditionConfigDto dto = new HrmMatrixConditionConfigDto();
            dto.setId(((Number) row.get("id")).longValue());
            dto.setMatrixId(matrixId);
            dto.setName((String) row.get("name"));
            dto.setType((String) row.get("type"));
            dto.setSingleType(row.get("single_type") == null ? null : ((Number) row.get("single_type")).intValue());
            list.add(dto);
        }
        return list;
    }

    @Override
    public List<HrmMatrixValueConfigDto> getMatrixValueConfigList(String tenantKey, Long employeeId, Long matrixId, HrmMatrixValueConfigListParam param) {
        List<HrmMatrixValueConfigDto> list = new ArrayList<>();
        for (Map<String, Object> row : configs(tenantKey, matrixId, "value", param == null ? null : param.getName())) {
            HrmMatrixValueConfigDto dto = new HrmMatrixValueConfigDto();
            dto.setId(((Number) row.get("id")).longValue());
            dto.setMatrixId(matrixId);
            dto.setName((String) row.get("name"));
            dto.setType((String) row.get("type"));
            list.add(dto);
        }
        return list;
    }

    /**
     * For each asked matrix and each value split (a value column and the values looked for): the lines of the matrix
     * whose cell in that value column holds one of the values, and for each of them the cells of the asked condition
     * columns.
     */
    @Override
    public List<HrmMatrixRemoteConditionByValLineSplitResult> getConditionValByValueLineSplitBatch(String tenantKey, Long employeeId,
                                                                                                List<HrmMatrixRemoteConditionByValLineSplitParam> params) {
        List<HrmMatrixRemoteConditionByValLineSplitResult> results = new ArrayList<>();
        if (params == null) {
            return results;
        }
        for (HrmMatrixRemoteConditionByValLineSplitParam param : params) {
            HrmMatrixRemoteConditionByValLineSplitResult result = new HrmMatrixRemoteConditionByValLineSplitResult();
            result.setMatrixId(param.getMatrixId());
            List<HrmMatrixConditionByValConditionLineSplitDto> splits = new ArrayList<>();
            for (HrmMatrixConditionByValValueLineSplitDto value : param.getValueDtoList() == null
                    ? new ArrayList<HrmMatrixConditionByValValueLineSplitDto>() : param.getValueDtoList()) {
                HrmMatrixConditionByValConditionLineSplitDto split = new HrmMatrixConditionByValConditionLineSplitDto();
                split.setSplitId(value.getSplitId());
                split.setConditionLineDtoList(conditionLines(tenantKey, param, value));
                splits.add(split);
            }
            result.setSplitDtoList(splits);
            results.add(result);
        }
        return results;
    }

    private List<HrmMatrixConditionByValConditionLineDto> conditionLines(String tenantKey, HrmMatrixRemoteConditionByValLineSplitParam param,
                                                                        HrmMatrixConditionByValValueLineSplitDto value) {
        List<HrmMatrixConditionByValConditionLineDto> lines = new ArrayList<>();
        if (value.getRelateIdList() == null || value.getRelateIdList().isEmpty()) {
            return lines;
        }
        MapSqlParameterSource p = new MapSqlParameterSource("tenantKey", tenantKey).addValue("matrixId", param.getMatrixId())
                .addValue("valueConfigId", value.getValueConfigId()).addValue("relateIds", value.getRelateIdList());
        String sql = "select c.line_id, c.config_id, c.relate_id, c.relate_name from hrm_matrix_cell c "
                + "join hrm_matrix_config k on k.id = c.config_id and k.kind = 'condition' "
                + "where c.tenant_key = :tenantKey and c.matrix_id = :matrixId and c.line_id in ("
                + "select v.line_id from hrm_matrix_cell v where v.tenant_key = :tenantKey and v.matrix_id = :matrixId "
                + "and v.config_id = :valueConfigId and v.relate_id in (:relateIds))";
        if (param.getConditionConfigIdList() != null && !param.getConditionConfigIdList().isEmpty()) {
            sql += " and c.config_id in (:conditionIds)";
            p.addValue("conditionIds", param.getConditionConfigIdList());
        }
        Map<Long, List<HrmMatrixConditionByValConditionLineRelateDto>> byLine = new LinkedHashMap<>();
        boolean withName = param.getBuildName() == null || param.getBuildName();
        jdbc.query(sql + " order by c.line_id, c.config_id", p, rs -> {
            HrmMatrixConditionByValConditionLineRelateDto cell = new HrmMatrixConditionByValConditionLineRelateDto();
            cell.setConditionConfigId(rs.getLong("config_id"));
            cell.setNewRelateId(rs.getString("relate_id"));
            cell.setRelateName(withName ? rs.getString("relate_name") : null);
            byLine.computeIfAbsent(rs.getLong("line_id"), k -> new ArrayList<>()).add(cell);
        });
        for (List<HrmMatrixConditionByValConditionLineRelateDto> cells : byLine.values()) {
            HrmMatrixConditionByValConditionLineDto line = new HrmMatrixConditionByValConditionLineDto();
            line.setRelateDtoList(cells);
            lines.add(line);
        }
        return lines;
    }
}
