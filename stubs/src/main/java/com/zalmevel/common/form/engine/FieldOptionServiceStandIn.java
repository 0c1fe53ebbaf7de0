// Stand-in for the platform form engine's FieldOptionService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.dto.field.option.FieldOptionDto;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.form.metadata.option.FieldOptionService;
import com.zalmevel.common.form.metadata.option.entity.FieldOptionSearchParam;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

/**
 * Answers every option query from the in-memory FormEngineStore by field id alone. The value keys,
 * option ids, state, flags and employee passed in are ignored, so list calls give all of a field's
 * stored options, and single lookups return the record whose own id equals the field id.
 */
@Service
public class FieldOptionServiceStandIn implements FieldOptionService {
    private final FormEngineStore store;

    public FieldOptionServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public List<FieldOption> getByFieldId(Long fieldId, SimpleEmployee user) {
        return store.where(FieldOption.class, "fieldId", fieldId);
    }

    @Override
    public List<FieldOption> listByFieldIdAndValueKeys(Long fieldId, List<String> values, int arg2, SimpleEmployee employee) {
        return store.where(FieldOption.class, "fieldId", fieldId);
    }

    @Override
    public List<FieldOptionDto> listFieldOptionDto(Long fieldId, SimpleEmployee employee) {
        return store.where(FieldOptionDto.class, "fieldId", fieldId);
    }

    @Override
    public FieldOption getByFieldIdAndOptionId(Long fieldId, String valueKey, SimpleEmployee employee) {
        return store.get(FieldOption.class, fieldId);
    }

    @Override
    public List<FieldOption> getByFieldIdByState(Long fieldId, Integer state, SimpleEmployee employee) {
        return store.where(FieldOption.class, "fieldId", fieldId);
    }

    @Override
    public List<FieldOption> listByIds(List<Long> ids, SimpleEmployee user) {
        return store.list(FieldOption.class, ids);
    }

    @Override
    public Map<Long, List<FieldOption>> listFieldOptionByFieldIdAndParam(List<FieldOptionSearchParam> params, boolean arg1, SimpleEmployee employee) {
        // each asked field's options (an empty list for a field without any)
        Map<Long, List<FieldOption>> options = new HashMap<>();
        for (FieldOptionSearchParam param : params) {
            options.put(param.getFieldId(), store.where(FieldOption.class, "fieldId", param.getFieldId()));
        }
        return options;
    }

    @Override
    public List<FieldOption> listFieldOptionByFieldId(Long fieldId, Integer state, boolean arg2, SimpleEmployee employee) {
        return store.where(FieldOption.class, "fieldId", fieldId);
    }

    @Override
    public FieldOption getByFieldIdAndValueKey(Long fieldId, String fieldOptionId, SimpleEmployee employee) {
        return store.get(FieldOption.class, fieldId);
    }

    @Override
    public List<FieldOption> getByFieldId(Long fieldId, Object arg1, SimpleEmployee user) {
        return store.where(FieldOption.class, "fieldId", fieldId);
    }
}
