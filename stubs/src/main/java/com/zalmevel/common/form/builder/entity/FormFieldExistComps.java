// Stand-in for FormFieldExistComps of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.builder.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

/** The components that exist in a form part: id 0 is the main form, else a sub-form's id. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FormFieldExistComps {
    private Long id;
    private List<Comp> comps = new ArrayList<>();

    /** One existing component: its key and its title. */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Comp {
        private String id;
        private String name;
    }
}
