package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker;

import cn.hutool.core.date.DateUtil;
import org.springframework.stereotype.Component;

/**
 * In-memory comparisons of date fields by time. The condition converters give a greater-than bound as "value~*" and a
 * less-than bound as "*~value"; a value that is no date matches no comparison.
 */
@Component
public class DateFieldProcessor extends OrderedFieldProcessor {

    @Override
    protected Integer compare(MockSqlConditionFragment fragment) {
        // Removes the open side of a one-sided bound, so "value~*" and "*~value" both become
        // "value".
        String bound = fragment.getConditionValue().replace("~*", "").replace("*~", "").trim();
        try {
            return DateUtil.parse(fragment.getDataValue().trim()).compareTo(DateUtil.parse(bound));
        } catch (RuntimeException e) {
            // A side that DateUtil cannot parse gives null, so every ordered comparison fails.
            return null;
        }
    }

    @Override
    public MockFieldType[] supportType() {
        return new MockFieldType[]{MockFieldType.Date};
    }
}
