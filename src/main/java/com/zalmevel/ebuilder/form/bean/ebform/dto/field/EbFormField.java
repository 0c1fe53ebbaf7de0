package com.zalmevel.ebuilder.form.bean.ebform.dto.field;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * A field of a form as the form designer handles it: its id, title, component, data key, the
 * options of a select field and the extra business settings it was saved with.
 */
@Data
public class EbFormField {
    private Long id;

    private String title;

    private String componentKey;

    private String dataKey;

    private List<EbFormFieldOption> fieldOptions;

    /**
     * Raw map: its keys and values are untyped, so readers must cast them.
     */
    private Map otherInfoMap;
}
