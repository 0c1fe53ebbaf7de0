// Stand-in for the platform form engine's FormDataAPIService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.common.form.dto.data.FormDataDtoParam;
import com.zalmevel.common.form.formapi.FormDataAPIService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class FormDataAPIServiceStandIn implements FormDataAPIService {
    private final FormEngineStore store;

    public FormDataAPIServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public FormDataDto createFormData(FormDataDto formDataDto, SimpleEmployee employee) {
        return store.put(formDataDto);
    }

    @Override
    public FormDataDto saveFormData(FormDataDto formDataDto, SimpleEmployee employee) {
        return store.put(formDataDto);
    }

    @Override
    public FormDataDto saveFieldData(FormDataDto formDataDto, SimpleEmployee employee) {
        return store.put(formDataDto);
    }

    @Override
    public FormDataDto saveSubFormData(FormDataDto formDataDto, Long subFormId, SimpleEmployee employee) {
        return store.put(formDataDto);
    }

    @Override
    public List<FormDataDto> saveFormDatas(FormDataDtoParam formDataDtoParam, SimpleEmployee employee) {
        return store.all(FormDataDto.class);
    }

    @Override
    public List<FormDataDto> saveFieldDatas(FormDataDtoParam formDataDtoParam, SimpleEmployee employee) {
        return store.all(FormDataDto.class);
    }

    @Override
    public List<FormDataDto> saveFormDatasByCondition(FormDataDtoParam formDataDtoParam, SimpleEmployee employee) {
        return store.all(FormDataDto.class);
    }

    @Override
    public void convertPhysicalDataId(Long formId, Map<Long,Long> dataIdMap, SimpleEmployee user) {
        // nothing is kept for this in memory
    }

    @Override
    public Map<Long,Long> listDataIdByRowIdAndFormId(List<Long> dataIds, Long formId, Long subFormId, SimpleEmployee user) {
        return new HashMap<>();
    }
}
