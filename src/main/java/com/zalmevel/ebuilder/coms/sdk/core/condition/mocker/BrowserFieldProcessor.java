package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker;

import org.springframework.stereotype.Component;

/**
 * Browser fields (employees, departments, documents, related data ...): equality and the interface's aggregate over the
 * chosen ids; a condition that holds every id (containAllValue, an authority range of all) takes every value.
 */
@Component
public class BrowserFieldProcessor implements MockSqlConditionFieldProcessor {

    @Override
    public boolean aggregate(MockSqlConditionFragment fragment) {
        // A condition that holds every id matches any row without looking at the row's ids.
        // Otherwise the interface's own aggregate decides.
        return fragment.isContainAllValue() || MockSqlConditionFieldProcessor.super.aggregate(fragment);
    }

    @Override
    public MockFieldType[] supportType() {
        // Every browser-like type is listed here, and a type left out is not handled by this
        // processor.
        return new MockFieldType[]{MockFieldType.Employee, MockFieldType.Department, MockFieldType.Subcompany, MockFieldType.EmployeeScope,
                MockFieldType.EmployeeShare, MockFieldType.ODocReceiveComponent, MockFieldType.Mainline, MockFieldType.Task,
                MockFieldType.Document, MockFieldType.Workflow, MockFieldType.RelateBrowser, MockFieldType.Ebuilder,
                MockFieldType.FileComponent, MockFieldType.ImageComponent};
    }
}
