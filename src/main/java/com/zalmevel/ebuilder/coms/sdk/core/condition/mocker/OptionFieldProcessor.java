package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker;

import org.springframework.stereotype.Component;

/** Select-like fields: equality and the interface's aggregate over the chosen option ids. */
@Component
public class OptionFieldProcessor implements MockSqlConditionFieldProcessor {

    @Override
    public MockFieldType[] supportType() {
        // The selected option ids are matched by the interface's equality and aggregate.
        return new MockFieldType[]{MockFieldType.Select, MockFieldType.SelectMultiple, MockFieldType.RadioBox, MockFieldType.CheckBox,
                MockFieldType.ImageRadioBox, MockFieldType.ImageCheckBox, MockFieldType.TreeSelect, MockFieldType.Switch};
    }
}
