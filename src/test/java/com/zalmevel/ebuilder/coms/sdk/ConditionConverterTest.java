/*
 * Runs the Spring-built converter chain on filter parameters assembled from helper filter trees
 * and checks the condition trees it puts out. Each test fills FilterParamsDto with a dataset of
 * known fields plus a filter, group filter or page filter, and calls doFilter. The chain writes
 * the output trees and clears the inputs it converted from the params. The last two tests call
 * static helpers that put a searched value into a custom SQL condition's "{value}" placeholder,
 * doubling backslashes and single quotes on the way.
 */
package com.zalmevel.ebuilder.coms.sdk;

import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.ConverterChain;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.util.FilterListUtil;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterOutputDto;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterParamsDto;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.Condition;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterField;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterListFilter;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.PageFilter;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.SqlHttpCondition;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** The condition converters, run as the chain of the program's converter beans. */
@SpringBootTest
class ConditionConverterTest {

    @Autowired
    private ConverterChain converterChain;

    static Dataset dataset() {
        Dataset dataset = new Dataset();
        dataset.setId("100");
        dataset.setType(SourceType.FORM);
        dataset.setGroupId("g1");
        // the fields the filters name, held by the data set (else they are read from the form data set server)
        dataset.setFields(new ArrayList<>(Arrays.asList(field("name", "String"), field("age", "Number"))));
        return dataset;
    }

    static Map<String, Object> field(String name, String type) {
        Map<String, Object> field = new HashMap<>();
        field.put("id", name);
        field.put("name", name);
        field.put("type", type);
        return field;
    }

    /**
     * Each leaf's key is its field name plus "_k", so two leaves on different fields have
     * different keys.
     */
    static FilterTree leaf(String fieldName, String fieldType, String func, Object value) {
        FilterTree leaf = new FilterTree();
        leaf.setKey(fieldName + "_k");
        leaf.setIsParent(false);
        leaf.setFieldName(fieldName);
        leaf.setFieldType(fieldType);
        leaf.setType("condition");
        Condition condition = new Condition();
        condition.setFunc(func);
        condition.setValue(value);
        leaf.setConditions(condition);
        return leaf;
    }

    /**
     * Every group gets the key "root". The relationship string is passed through unchanged, as the
     * first test's "0" shows.
     */
    static FilterTree group(String relationship, FilterTree... children) {
        FilterTree parent = new FilterTree();
        parent.setKey("root");
        parent.setIsParent(true);
        parent.setRelationship(relationship);
        parent.setType("condition");
        parent.setDatas(new ArrayList<>(Arrays.asList(children)));
        return parent;
    }

    @Test
    void conditionFilterBecomesConditionTree() {
        FilterParamsDto params = new FilterParamsDto();
        params.setDataset(dataset());
        params.setFilterTree(group("0", leaf("name", "String", "eq", "abc"), leaf("age", "Number", "gt", "18")));

        FilterOutputDto out = converterChain.doFilter(params);

        ConditionTreeDto tree = out.getConditionTreeDto();
        assertNotNull(tree);
        assertTrue(tree.getIsParent());
        assertEquals("0", tree.getRelationship());
        assertEquals(2, tree.getConditionList().size());
        ConditionTreeDto name = tree.getConditionList().get(0);
        assertEquals("name", name.getFieldName());
        assertEquals("abc", name.getConditionValue());
        // After conversion doFilter sets the params' filter tree to null.
        assertNull(params.getFilterTree(), "the converted filter is not handed further");
    }

    @Test
    void sqlFilterAndGroupFilterAreMerged() {
        FilterParamsDto params = new FilterParamsDto();
        params.setDataset(dataset());
        // A "sql_where" tree carries its raw condition, which comes out unchanged as the tree's
        // condition string.
        FilterTree sql = new FilterTree();
        sql.setType("sql_where");
        SqlHttpCondition data = new SqlHttpCondition();
        data.setCondition("age > 18");
        sql.setData(data);
        params.setFilterTree(sql);
        // The group filter becomes a separate group condition tree and is also cleared from the
        // params.
        params.setGroupFilter(group("1", leaf("name", "String", "eq", "x")));

        FilterOutputDto out = converterChain.doFilter(params);

        assertEquals("age > 18", out.getConditionTreeDto().getConditionStr());
        ConditionTreeDto groupTree = out.getGroupConditionDto();
        assertEquals("x", groupTree.getConditionList().get(0).getConditionValue());
        assertNull(params.getGroupFilter());
    }

    @Test
    void pageFilterOverridesTheConfiguredFilter() {
        FilterParamsDto params = new FilterParamsDto();
        params.setDataset(dataset());
        params.setFilterTree(group("1", leaf("name", "String", "eq", "config")));
        PageFilter pageFilter = new PageFilter();
        pageFilter.setFilter(group("1", leaf("name", "String", "eq", "page")));
        // With override on, only the page filter's value "page" shows in the output, and the
        // configured "config" does not.
        pageFilter.setOverrideFilter(true);
        params.setPageFilter(pageFilter);

        FilterOutputDto out = converterChain.doFilter(params);

        String json = com.zalmevel.ebuilder.common.util.JSONUtil.stringify(out.getConditionTreeDto());
        assertTrue(json.contains("page"));
        assertFalse(json.contains("config"));
    }

    @Test
    void emptyFilterGivesNoCondition() {
        FilterParamsDto params = new FilterParamsDto();
        params.setDataset(dataset());
        // A group with no children gives neither a condition tree nor a group tree.
        params.setFilterTree(group("1"));

        FilterOutputDto out = converterChain.doFilter(params);

        assertNull(out.getConditionTreeDto());
        assertNull(out.getGroupConditionDto());
    }

    /**
     * A custom SQL filter on field p1 whose object value is the searched text.
     */
    static FilterListFilter sqlFilter(Object value) {
        FilterField field = new FilterField();
        field.setId("p1");
        FilterListFilter filter = new FilterListFilter();
        filter.setDataType("custom");
        filter.setConfigType("sql");
        filter.setConditionType("and");
        filter.setFilterFields(Collections.singletonList(field));
        filter.setObjValue(value);
        return filter;
    }

    @Test
    void aCustomSqlFilterTakesTheSearchedValueAsAValue() {
        FilterTree sql = new FilterTree();
        sql.setType("sql_where");
        SqlHttpCondition data = new SqlHttpCondition();
        data.setCondition("path = '{value}'");
        sql.setFieldType("String");
        sql.setData(data);
        Map<String, Map<String, FilterTree>> fromComps = new HashMap<>();
        // Trees are looked up by field id p1, then by key "0".
        fromComps.put("p1", Collections.singletonMap("0", sql));

        // The tree's condition is changed in place, so the assertion reads the same sql object.
        FilterListUtil.getFilterTreeFromFilterListCondition(null, dataset(), "100",
                new ArrayList<>(Collections.singletonList(sqlFilter("C:\\temp\\"))), fromComps, Collections.emptyList());

        // The searched value C:\temp\ becomes C:\\temp\\ in the condition, with each backslash
        // doubled.
        assertEquals("path = 'C:\\\\temp\\\\'", sql.getData().getCondition());
    }

    @Test
    void aConfiguredCustomSqlFilterTakesTheSearchedValueAsAValue() {
        // The template for p2 is "name = '{value}'". The single quote in O'Brien is doubled,
        // giving name = 'O''Brien'.
        Map<String, Object> filter = QueryFilterBiz.buildCustomSqlFilter("O'Brien", map("id", "p2"), map("p2", "name = '{value}'"));

        assertEquals("name = 'O''Brien'", ((Map<?, ?>) filter.get("data")).get("condition"));
    }

    /**
     * Delegates to ConditionParserTest's map helper, the same one the services test imports
     * statically.
     */
    static Map<String, Object> map(Object... kv) {
        return ConditionParserTest.map(kv);
    }
}
