package com.zalmevel.ebuilder.form.common.entity.message.bean;

import com.zalmevel.ebuilder.form.common.entity.message.TriggerRule;
import java.util.List;
import lombok.Data;

/**
 * What a trigger's answer (TriggerBaseMul, copied from the TriggerBase that getTriggerData reads) carries beyond its
 * record: its form's name, whether it has a panel, and its rules with their receivers named.
 */
@Data
public class TriggerBaseBean {
    /**
     * Named and typed as in TriggerBase, so copying properties by name fills them.
     */
    private String formName;

    private Boolean hasPanel;

    private List<TriggerRule> rules;
}
