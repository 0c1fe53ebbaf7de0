/*
 * Carries the two strings that one field check compares, the record's data value and the condition
 * value, plus a containAllValue flag. The builder creates a single instance up front, and each of
 * its calls writes straight into that instance.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker;

public class MockSqlConditionFragment {
    private String conditionValue;
    private String dataValue;
    /**
     * Stays false unless the builder or the setter changes it.
     */
    private boolean containAllValue = false;

    public static MockSqlConditionFragmentBuilder builder() {
        return new MockSqlConditionFragmentBuilder();
    }

    /**
     * build returns that same instance every time, so calls made on the builder after build still
     * change a fragment already handed out.
     */
    public static class MockSqlConditionFragmentBuilder {
        private final MockSqlConditionFragment mockSqlConditionFragment;

        public MockSqlConditionFragmentBuilder() {
            mockSqlConditionFragment = new MockSqlConditionFragment();
        }

        public MockSqlConditionFragmentBuilder conditionValue(String conditionValue) {
            mockSqlConditionFragment.setConditionValue(conditionValue);
            return this;
        }

        public MockSqlConditionFragmentBuilder dataValue(String dataValue) {
            mockSqlConditionFragment.setDataValue(dataValue);
            return this;
        }

        public MockSqlConditionFragmentBuilder containAllValue(boolean containAllValue) {
            mockSqlConditionFragment.setContainAllValue(containAllValue);
            return this;
        }

        public MockSqlConditionFragment build() {
            return mockSqlConditionFragment;
        }
    }

    public String getConditionValue() {
        return conditionValue;
    }

    public String getDataValue() {
        return dataValue;
    }

    public boolean isContainAllValue() {
        return containAllValue;
    }

    public void setConditionValue(final String conditionValue) {
        this.conditionValue = conditionValue;
    }

    public void setDataValue(final String dataValue) {
        this.dataValue = dataValue;
    }

    public void setContainAllValue(final boolean containAllValue) {
        this.containAllValue = containAllValue;
    }
}
