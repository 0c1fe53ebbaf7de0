// Stand-in for the platform form engine's FormTableDataService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import java.util.ArrayList;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.physical.service.FormTableDataService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class FormTableDataServiceStandIn implements FormTableDataService {
    private final FormEngineStore store;

    public FormTableDataServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public void deleteDatasByRowIds(List<Long> canDelDtIds, long arg1, List<Long> canDelIds, SimpleEmployee user, boolean arg4) {
        // nothing is kept for this in memory
    }

    /** The rows with only the values of the fields asked for (all values when none are named). */
    @Override
    public List<FormData> findAllFormDataList(List<Long> formDataIds, SimpleEmployee user, List<Long> fieldIds) {
        List<FormData> result = new ArrayList<>();
        for (FormData data : store.list(FormData.class, formDataIds)) {
            if (fieldIds == null || fieldIds.isEmpty() || data.getDataDetails() == null) {
                result.add(data);
                continue;
            }
            FormData copy = new FormData();
            BeanUtils.copyProperties(data, copy);
            copy.setDataDetails(data.getDataDetails().stream()
                    .filter(d -> d.getFormField() != null && fieldIds.contains(d.getFormField().getId()))
                    .collect(Collectors.toList()));
            result.add(copy);
        }
        return result;
    }
}
