// Stand-in for the platform form engine's FormDataDetailService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.detail.FormDataDetailService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class FormDataDetailServiceStandIn implements FormDataDetailService {
    private final FormEngineStore store;

    public FormDataDetailServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public void deleteDataDetail(long arg0, long arg1, long arg2, Object arg3, SimpleEmployee simpleEmployee) {
        store.remove(FormDataDetail.class, arg0);
    }

    @Override
    public List<FormDataDetail> getDataDetailsAndFieldByFormData(Long formDataId, Object arg1, SimpleEmployee employee) {
        return store.where(FormDataDetail.class, "formId", formDataId);
    }
}
