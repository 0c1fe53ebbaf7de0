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
    public List<FormDataMultiLangSet> listFormDataMultiLangSetByLableIds(List<Long> arg0, boolean arg1, SimpleEmployee arg2) {
        if (arg0 == null) {
            return new ArrayList<>();
        }
        return store.all(FormDataMultiLangSet.class).stream().filter(s -> arg0.contains(s.getLabelId())).collect(Collectors.toList());
    }

    @Override
    public FormDataMultiLangSetDto getFormDataMultiLangSet(FormDataMultiLangSet arg0, SimpleEmployee arg1) {
        if (arg0 == null) {
            return null;
        }
        FormDataMultiLangSetDto dto = new FormDataMultiLangSetDto();
        dto.setFormId(arg0.getFormId());
        dto.setLabelId(arg0.getLabelId());
        List<FormDataMultiLangSet> sets = arg0.getLabelId() == null ? new ArrayList<>()
                : store.where(FormDataMultiLangSet.class, "labelId", arg0.getLabelId());
        if (sets.isEmpty()) {
            sets.add(arg0);
        }
        dto.setFormDataMultiLangSet(sets);
        return dto;
    }

    @Override
    public FormDataMultiLangSetDto saveFormDataMultiLangSet(FormDataMultiLangSetDto arg0, SimpleEmployee arg1) {
        if (arg0 == null) {
            return null;
        }
        if (arg0.getLabelId() == null) {
            arg0.setLabelId(IdGenerator.generate());
        }
        if (arg0.getFormDataMultiLangSet() != null) {
            for (FormDataMultiLangSet set : arg0.getFormDataMultiLangSet()) {
                set.setLabelId(arg0.getLabelId());
                store.put(set);
            }
        }
        return arg0;
    }
}
