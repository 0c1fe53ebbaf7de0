/*
 * Tests the condition parser factory inside a Spring Boot context. The static builders (map,
 * field, item, dataset, fields) assemble the dataset, field list and filter items that the parser
 * DTOs carry. Each test then calls one factory method and checks its output. Passed values come in
 * keyed by field name, and the results are keyed by field id. For parseToFilterFields, the items
 * sit in a layout component's config map under the filters name that the DTO gives. The last test
 * checks the path range analysis on its own, through its static method.
 */
package com.zalmevel.ebuilder.coms.sdk;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.coms.dev.base.dto.PathParameterDto;
import com.zalmevel.ebuilder.coms.dev.base.service.impl.PathParameterAnalysisServiceImpl;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.ConditionParserFactory;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.dto.ConditionParserDto;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.dto.ParseToFilterFieldsDto;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.impl.DateParser;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.impl.DefaultParser;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.impl.NumberParser;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.impl.SelectParser;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterListFilter;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** The filter form items parsed into their default / passed values (ConditionParserFactory and its parsers). */
@SpringBootTest
class ConditionParserTest {

    @Autowired
    private ConditionParserFactory factory;

    /**
     * Builds a mutable map from alternating key and value arguments, so map("min", "3") gives
     * {min=3}. Keys must be strings. An odd count of arguments throws
     * ArrayIndexOutOfBoundsException at kv[i + 1]. With no arguments the map is empty, which the
     * tests pass as "no defaults".
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> field(String id, String name, String type) {
        // The field's name is stored under both "name" and "text".
        return map("id", id, "name", name, "type", type, "text", name);
    }

    /**
     * A filter item as the form config holds it; its defaults go under "listFilterDefaultSets".
     */
    static Map<String, Object> item(String fieldId, String type, String componentKey, Map<String, Object> defaults) {
        return map("fieldId", fieldId, "type", type, "componentKey", componentKey, "listFilterDefaultSets", defaults);
    }

    static Dataset dataset(List<Map<String, Object>> fields) {
        Dataset dataset = new Dataset();
        dataset.setId("100");
        dataset.setType(SourceType.FORM);
        dataset.setGroupId("g1");
        dataset.setFields(fields);
        return dataset;
    }

    /**
     * Returns a new list on each call, so the dataset and allFields never share one list instance:
     * f1 age Number, f2 color Select, f3 title String.
     */
    static List<Map<String, Object>> fields() {
        return new ArrayList<>(Arrays.asList(field("f1", "age", "Number"), field("f2", "color", "Select"),
                field("f3", "title", "String")));
    }

    @Test
    void passedValuesAreParsedByFieldType() {
        // Values are keyed by field name ("age", "color"), while the expected results below are
        // keyed by field id.
        Map<String, String> passed = new HashMap<>();
        passed.put("age", "3");
        passed.put("color", "red,blue");
        ConditionParserDto dto = ConditionParserDto.builder().dataset(dataset(fields())).allFields(fields())
                .commonFilters(Arrays.asList(item("f1", "Number", "NumberComponent", map()),
                        item("f2", "Select", "Select", map()),
                        item("-1", "", "GroupCustom", map("listGroupSets", Arrays.asList(map("id", "7", "isChecked", "true"),
                                map("id", "8", "isChecked", "false"))))))
                .fieldFilter(passed).build();

        Map<String, Object> result = factory.parse(dto);

        // "3" for the Number field yields only a min bound, and "red,blue" for the Select field is
        // split at the comma into a list. The GroupCustom item "-1" keeps only the entry whose
        // isChecked is "true", so id 7 stays and 8 is dropped.
        assertEquals(map("min", "3"), result.get("f1"));
        assertEquals(Arrays.asList("red", "blue"), result.get("f2"));
        assertArrayEquals(new String[]{"7"}, (String[]) result.get("-1"));
    }

    @Test
    void plainDefaultThatIsNoVariableIsDropped() {
        // The only item has a fixed default "abc" and no passed value, and the factory is expected
        // to leave it out of the result.
        ConditionParserDto dto = ConditionParserDto.builder().dataset(dataset(fields())).allFields(fields())
                .commonFilters(Arrays.asList(item("f3", "String", "Text", map("startValue", "abc"))))
                .fieldFilter(new HashMap<>()).build();

        assertTrue(factory.parse(dto).isEmpty());
    }

    @Test
    void configuredItemsBecomeFilterFields() {
        LayoutComponentEntity comp = new LayoutComponentEntity();
        comp.setId("c1");
        // Items are nested under searchConditions, then commonFilters; the filters name set below
        // must match the outer key.
        comp.setConfigMap(map("searchConditions", map("commonFilters", Arrays.asList(
                item("f1", "Number", "NumberComponent", map("startValue", "2,5")),
                item("f9", "String", "Text", map())))));
        ParseToFilterFieldsDto dto = new ParseToFilterFieldsDto();
        dto.setLayoutComponentEntity(comp);
        dto.setFiltersName("searchConditions");
        dto.setDataset(dataset(fields()));

        List<FilterListFilter> filters = factory.parseToFilterFields(dto);

        // f9 is not among the dataset's fields, so only the f1 item becomes a filter.
        assertEquals(1, filters.size(), "the item of an unknown field is skipped");
        FilterListFilter filter = filters.get(0);
        assertEquals("age", filter.getFilterFields().get(0).getFieldName());
        // The condition component id is the component id "c1" with a fixed suffix, and the start
        // value "2,5" is kept as the raw object value.
        assertEquals("c1_filter_EXCLUDECACHE", filter.getConditionComId());
        assertEquals("2,5", filter.getObjValue());
    }

    @Test
    void parsersAreChosenByFieldType() {
        // Each pair of field type and component key must select its parser class, and a String
        // field falls back to DefaultParser.
        assertTrue(factory.getParser("Number", "NumberComponent") instanceof NumberParser);
        assertTrue(factory.getParser("Select", "Select") instanceof SelectParser);
        assertTrue(factory.getParser("Date", "DateComponent") instanceof DateParser);
        assertTrue(factory.getParser("String", "Text") instanceof DefaultParser);
    }

    @Test
    void aPathRangeWithAnOpenEndKeepsItsStart() {
        // In "[5,]" the end is open, so param1 takes "5" and param2 stays an empty string.
        PathParameterDto dto = PathParameterAnalysisServiceImpl.paramRangeValueAnalysis("[5,]", "", false);
        assertEquals("5", dto.getParam1());
        assertEquals("", dto.getParam2());
    }
}
