package com.zalmevel.ebuilder.form.sdk.field;

import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.common.form.metadata.subform.SubFormService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The form SDK's reading of the sub forms (detail tables) of a form.
 */
@Service
public class EbFormSDKGetSubForms {

    @Autowired
    private SubFormService subFormService;

    /**
     * Ids of the sub forms of the form that are not deleted.
     */
    public List<Long> getSubFormIds(Long formId) {
        // A null answer becomes an empty list. A null formId is passed to the service as is.
        List<SubForm> subForms = Optional.ofNullable(subFormService.getSubFormListbyFormId(formId, 0)).orElse(new ArrayList<>());
        return subForms.stream().map(SubForm::getId).collect(Collectors.toList());
    }
}
