package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker;

import org.springframework.stereotype.Component;

/** In-memory comparisons of text fields: contains (like), starts and ends with, contained in the condition value. */
@Component
public class TextFieldProcessor implements MockSqlConditionFieldProcessor {

    @Override
    public boolean like(MockSqlConditionFragment fragment) {
        // This is a case-sensitive substring test, and an empty condition value matches every data
        // value.
        return fragment.getDataValue().contains(fragment.getConditionValue());
    }

    @Override
    public boolean startWith(MockSqlConditionFragment fragment) {
        // An empty condition value matches every data value.
        return fragment.getDataValue().startsWith(fragment.getConditionValue());
    }

    @Override
    public boolean endWith(MockSqlConditionFragment fragment) {
        return fragment.getDataValue().endsWith(fragment.getConditionValue());
    }

    /** The field's value is part of the condition value (an empty value is not), as the SQL's like concat('%', field, '%'). */
    @Override
    public boolean containedWith(MockSqlConditionFragment fragment) {
        return !fragment.getDataValue().isEmpty() && fragment.getConditionValue().contains(fragment.getDataValue());
    }

    @Override
    public MockFieldType[] supportType() {
        return new MockFieldType[]{MockFieldType.String};
    }
}
