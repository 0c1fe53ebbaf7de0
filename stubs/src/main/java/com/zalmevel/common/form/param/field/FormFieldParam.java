// Stand-in for FormFieldParam of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.param.field;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

/** Fields (as JSON) of a module's form to save, with the ids of fields to delete. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FormFieldParam {
    private String module;
    private List<String> fieldJsons;
    private List<Long> deleteFieldIds;
    private Map<String, Object> customParam;
}
