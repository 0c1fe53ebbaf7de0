// Stand-in for the platform form engine's FormDataDetailService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); a row's values are those its FormData holds, each with its field. A detail row deleted
// loses its values where FormDataAPIServiceStandIn keeps them (form_data_detail, formdata_detail with its formdata_option rows,
// the row's FormData).
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.detail.FormDataDetailService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class FormDataDetailServiceStandIn implements FormDataDetailService {
    private final FormEngineStore store;
    private final JdbcTemplate jdbcTemplate;

    public FormDataDetailServiceStandIn(FormEngineStore store, JdbcTemplate jdbcTemplate) {
        this.store = store;
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Removes the values of a detail row: those of the row's sub form whose row id is the one given, or, kept without a row id,
     * whose data index is (as the form service reads a detail row's id). The row's other values stay.
     */
    @Override
    public void deleteDataDetail(long formDataId, long subFormId, long rowId, Object arg3, SimpleEmployee simpleEmployee) {
        String detailRow = " AND sub_form_id = ? AND (row_id = ? OR row_id IS NULL AND data_index = ?)";
        jdbcTemplate.update("DELETE FROM formdata_option WHERE data_details IN (SELECT id FROM formdata_detail WHERE form_data = ?"
                + detailRow + ")", formDataId, subFormId, rowId, rowId);
        jdbcTemplate.update("DELETE FROM formdata_detail WHERE form_data = ?" + detailRow, formDataId, subFormId, rowId, rowId);
        jdbcTemplate.update("DELETE FROM form_data_detail WHERE form_data_id = ?" + detailRow, formDataId, subFormId, rowId, rowId);
        FormData row = store.get(FormData.class, formDataId);
        if (row != null && row.getDataDetails() != null) {
            row.setDataDetails(row.getDataDetails().stream().filter(d -> d.getSubForm() == null
                    || !Objects.equals(d.getSubForm().getId(), subFormId)
                    || !Objects.equals(d.getRowId() != null ? d.getRowId() : d.getDataIndex(), rowId)).collect(Collectors.toList()));
        }
    }

    @Override
    public List<FormDataDetail> getDataDetailsAndFieldByFormData(Long formDataId, Object arg1, SimpleEmployee employee) {
        FormData row = store.get(FormData.class, formDataId);
        return FormEngineQueries.detailsOfFields(row == null ? null : row.getDataDetails(), null);
    }
}
