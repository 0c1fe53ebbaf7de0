package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker;

import cn.hutool.core.date.DateUtil;
import org.springframework.stereotype.Component;

/**
 * In-memory comparisons of date fields by time. The condition converters give a greater-than bound as "value~*" and a
 * less-than bound as "*~value"; a value that is no date matches no comparison.
 */
@Component
public class DateFieldProcessor implements MockSqlConditionFieldProcessor {

    @Override
    public boolean gt(MockSqlConditionFragment fragment) {
        Integer order = compare(fragment);
        return order != null && order > 0;
    }

    @Override
    public boolean gtAndEq(MockSqlConditionFragment fragment) {
        Integer order = compare(fragment);
        return order != null && order >= 0;
    }

    @Override
    public boolean lt(MockSqlConditionFragment fragment) {
        Integer order = compare(fragment);
        return order != null && order < 0;
    }

    @Override
    public boolean ltAndEq(MockSqlConditionFragment fragment) {
        Integer order = compare(fragment);
        return order != null && order <= 0;
    }

    private static Integer compare(MockSqlConditionFragment fragment) {
        String bound = fragment.getConditionValue().replace("~*", "").replace("*~", "").trim();
        try {
            return DateUtil.parse(fragment.getDataValue().trim()).compareTo(DateUtil.parse(bound));
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public MockFieldType[] supportType() {
        return new MockFieldType[]{MockFieldType.Date};
    }
}
