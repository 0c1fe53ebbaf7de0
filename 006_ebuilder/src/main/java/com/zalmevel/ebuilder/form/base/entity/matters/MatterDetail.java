package com.zalmevel.ebuilder.form.base.entity.matters;

import com.zalmevel.common.component.form.CardDetailForm;
import com.zalmevel.common.component.form.group.WeaFormGroup;

import java.util.List;

/**
 * 待办事宜表单通用
 */
public class MatterDetail extends CardDetailForm {

    public MatterDetail() {
    }
    /**
     * The flag is passed straight to the CardDetailForm constructor; this class adds no state of
     * its own.
     */
    public MatterDetail(boolean isMobile) {
        super(isMobile);
    }
    public MatterDetail(List<WeaFormGroup> groups) {
        super(groups);
    }
}
