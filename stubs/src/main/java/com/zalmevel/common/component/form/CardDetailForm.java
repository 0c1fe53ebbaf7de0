// Stand-in for CardDetailForm of the platform UI component library (common.component) (not in this repository); members as the parts use them.
package com.zalmevel.common.component.form;

import com.zalmevel.common.component.form.group.WeaFormGroup;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/** A detail card: groups of form items, shown for PC or mobile. */
@Data
public class CardDetailForm {
    private boolean isMobile;
    private List<WeaFormGroup> groups = new ArrayList<>();

    public CardDetailForm() {
    }

    public CardDetailForm(boolean isMobile) {
        this.isMobile = isMobile;
    }

    public CardDetailForm(List<WeaFormGroup> groups) {
        this.groups = groups;
    }
}
