// Stand-in for the platform form engine's FormDataMultiLangSetService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.data.FormDataMultiLangSet;
import com.zalmevel.common.form.data.FormDataMultiLangSetService;
import com.zalmevel.common.form.dto.data.FormDataMultiLangSetDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import com.zalmevel.common.distribution.genid.IdGenerator;
import org.springframework.stereotype.Service;

@Service
public class FormDataMultiLangSetServiceStandIn implements FormDataMultiLangSetService {
    private final FormEngineStore store;

    public FormDataMultiLangSetServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public List<FormDataMultiLangSet> listFormDataMultiLangSetByLableIds(List<Long> labelIds, boolean arg1, SimpleEmployee user) {
        if (labelIds == null) {
            return new ArrayList<>();
        }
        return store.all(FormDataMultiLangSet.class).stream().filter(s -> labelIds.contains(s.getLabelId())).collect(Collectors.toList());
    }

    @Override
    public FormDataMultiLangSetDto getFormDataMultiLangSet(FormDataMultiLangSet multiLangSet, SimpleEmployee user) {
        if (multiLangSet == null) {
            return null;
        }
        FormDataMultiLangSetDto dto = new FormDataMultiLangSetDto();
        dto.setFormId(multiLangSet.getFormId());
        dto.setLabelId(multiLangSet.getLabelId());
        List<FormDataMultiLangSet> sets = multiLangSet.getLabelId() == null ? new ArrayList<>()
                : store.where(FormDataMultiLangSet.class, "labelId", multiLangSet.getLabelId());
        if (sets.isEmpty()) {
            sets.add(multiLangSet);
        }
        dto.setFormDataMultiLangSet(sets);
        return dto;
    }

    @Override
    public FormDataMultiLangSetDto saveFormDataMultiLangSet(FormDataMultiLangSetDto multiLangSetDto, SimpleEmployee user) {
        if (multiLangSetDto == null) {
            return null;
        }
        if (multiLangSetDto.getLabelId() == null) {
            multiLangSetDto.setLabelId(IdGenerator.generate());
        }
        if (multiLangSetDto.getFormDataMultiLangSet() != null) {
            for (FormDataMultiLangSet set : multiLangSetDto.getFormDataMultiLangSet()) {
                set.setLabelId(multiLangSetDto.getLabelId());
                store.put(set);
            }
        }
        return multiLangSetDto;
    }
}
