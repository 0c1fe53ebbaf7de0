// Stand-in for the platform form engine's FormService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.common.form.formmanage.entity.FormCopyEntity;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.FormService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.common.form.metadata.field.FormField;
import org.springframework.beans.BeanUtils;
import java.util.Comparator;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class FormServiceStandIn implements FormService {
    private final FormEngineStore store;

    public FormServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public Form getById(Long formId) {
        return store.get(Form.class, formId);
    }

    @Override
    public Boolean checkNewForm(Long formId, SimpleEmployee user) {
        return store.get(Form.class, formId) != null;
    }

    @Override
    public Form getById(Long id, SimpleEmployee user) {
        return store.get(Form.class, id);
    }

    @Override
    /** Every read here goes to the store, so no form is held in a cache and there is nothing to drop. */
    public void deleteFormCache(Long businessId, SimpleEmployee user) {
    }

    @Override
    /** No item permission is held in a cache here, so there is nothing to drop; the form stays. */
    public void deleteFormItemPermissionCache(long formId, SimpleEmployee user) {
    }

    @Override
    public void completelyDeleteFormIgnoreDeleteType(long formId, SimpleEmployee user) {
        store.remove(Form.class, formId);
    }

    @Override
    public void deleteForm(Form form, SimpleEmployee user) {
        store.remove(Form.class, form.getId());
    }

    @Override
    public Form copyFormByEntity(FormCopyEntity param, SimpleEmployee user) {
        Form source = param == null ? null : store.get(Form.class, param.getSourceFormId());
        if (source == null) {
            return null;
        }
        Form copy = new Form();
        BeanUtils.copyProperties(source, copy);
        if (param.getTargetForm() != null) {
            BeanUtils.copyProperties(param.getTargetForm(), copy);
        }
        copy.setId(null);
        if (param.getTargetFormName() != null) {
            copy.setName(param.getTargetFormName());
        }
        if (param.getTargetModule() != null) {
            copy.setModule(param.getTargetModule());
        }
        if (param.getTargetFormType() != null) {
            copy.setOwnership(param.getTargetFormType());
        }
        // the ids the copy is to name instead of the source's (the source's object id: the copy's object)
        String target = param.getReplaceIds() == null ? null : param.getReplaceIds().get(String.valueOf(copy.getTargetId()));
        if (target != null) {
            copy.setTargetId(Long.valueOf(target));
        }
        copy.setOperator(user);
        store.put(copy);
        List<FormField> fields = store.where(FormField.class, "formId", source.getId());
        fields.sort(Comparator.comparing((FormField f) -> f.getShowOrder() == null ? 0 : f.getShowOrder()).thenComparing(FormField::getId));
        for (FormField field : fields) {
            FormField fieldCopy = new FormField();
            BeanUtils.copyProperties(field, fieldCopy);
            fieldCopy.setId(null);
            fieldCopy.setFormId(copy.getId());
            fieldCopy.setForm(copy);
            store.put(fieldCopy);
        }
        return copy;
    }

    @Override
    public List<Form> queryFormByIds(List<Long> formIds) {
        return store.list(Form.class, formIds);
    }

    /** The tenant's form of the module made for the target (an e-builder object). */
    @Override
    public Form queryFormByModuleAndTargetId(ModuleSource module, Long targetId, String tenantKey) {
        return store.where(Form.class, "targetId", targetId).stream()
                .filter(f -> module == null || f.getModule() == null || module == f.getModule())
                .filter(f -> tenantKey == null || f.getTenantKey() == null || tenantKey.equals(f.getTenantKey()))
                .findFirst().orElse(null);
    }
}
