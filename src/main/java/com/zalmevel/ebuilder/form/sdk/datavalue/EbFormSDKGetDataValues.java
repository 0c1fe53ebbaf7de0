package com.zalmevel.ebuilder.form.sdk.datavalue;

import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.ebuilder.form.bean.ebform.entity.IdName;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The form SDK's reading of field values: the shown names of option values of a field.
 */
@Service
public class EbFormSDKGetDataValues {

    @Autowired
    private FormAPIService formAPIService;

    /**
     * Id and name of the options of the field whose ids are given (deleted options included, so old
     * data still shows its names).
     */
    public List<IdName> getFieldDataValue(long formId, long fieldId, List<String> ids, SimpleEmployee user) {
        List<IdName> result = new ArrayList<>();
        // Null or empty ids return at once, without a call to the form platform.
        if (ids == null || ids.isEmpty()) {
            return result;
        }
        // A null answer counts as no options.
        List<FieldOption> options = Optional.ofNullable(formAPIService.listFieldOptionByFieldIdAndFormId(fieldId, formId, 1, user))
                .orElse(new ArrayList<>());
        for (FieldOption option : options) {
            // Ids are compared as decimal strings, so the caller's ids must use the same form. The
            // result follows the options' order, and an id given twice still yields one entry.
            String id = String.valueOf(option.getId());
            if (ids.contains(id)) {
                IdName idName = new IdName();
                idName.setId(id);
                idName.setName(option.getName());
                result.add(idName);
            }
        }
        return result;
    }
}
