/*
 * Exercises FieldCalculator and DatabaseMocker, which both work on rows already held in memory as
 * lists of maps. FieldCalculator writes a computed value into each row under a given key, putting
 * a default where a row's value can't be computed. DatabaseMocker is set up by chaining options,
 * from, leftJoin, joinKeys, on, select and where, and get then returns the resulting rows. Rows
 * are built from ConditionParserTest.map, and data sets and filter trees from
 * ConditionConverterTest helpers.
 */
package com.zalmevel.ebuilder.coms.sdk;

import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.coms.sdk.core.condition.mocker.DatabaseMocker;
import com.zalmevel.ebuilder.coms.sdk.core.condition.mocker.calc.FieldCalculator;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;
import com.zalmevel.ebuilder.coms.sdk.core.util.filter.options.Options;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.zalmevel.ebuilder.coms.sdk.ConditionParserTest.map;
import static org.junit.jupiter.api.Assertions.*;

/** In-memory data sets (condition/mocker): calculated fields and joins of rows already read. */
@SpringBootTest
class MockerTest {

    /**
     * Copies each given map into a new HashMap, so the calculator and the joins can put keys into
     * the rows whatever kind of map was passed in.
     */
    static List<Map<String, Object>> rows(Map<String, Object>... rows) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            list.add(new HashMap<>(row));
        }
        return list;
    }

    @Test
    void calculatedFieldIsComputedForEveryRow() {
        List<Map<String, Object>> rows = rows(map("price", "2.5", "qty", "3"), map("price", "4", "qty", "1"));

        // The third argument sets the decimals. The first row gives 2.5*3+1 = 8.5, written as the
        // string "8.50"; the second gives 4*1+1 = 5, written as "5.00".
        FieldCalculator.parseAndCalc("{price}*{qty}+1", "total", 2, rows, "0");

        assertEquals("8.50", rows.get(0).get("total"));
        assertEquals("5.00", rows.get(1).get("total"));
    }

    @Test
    void functionsAndConditionsOfTheCalculation() {
        List<Map<String, Object>> rows = rows(map("qty", "3", "a", "x", "b", "y"), map("qty", "1", "a", "p", "b", "q"));

        // Without decimals, qty 3 is over 2, so the first row gets big; qty 1 gives small.
        FieldCalculator.parseAndCalc("IF({qty}>2,'big','small')", "size", 0, rows, "-");
        // With '#-#' as the last argument, x and y come out joined by a dash, as "x-y".
        FieldCalculator.parseAndCalc("CONCAT({a},{b},'#-#')", "ab", 0, rows, "-");

        assertEquals("big", rows.get(0).get("size"));
        assertEquals("small", rows.get(1).get("size"));
        assertEquals("x-y", rows.get(0).get("ab"));
    }

    @Test
    void aRowThatCannotBeComputedGetsTheDefault_aBadExpressionFails() {
        List<Map<String, Object>> rows = rows(map("d", "2024-01-01"), map("d", "not a date"));

        // The first row's day lies two days before the fixed day, which gives the Long 2. The text
        // "not a date" can't be read as a date, so that row gets the default "?", and the call
        // still completes for both rows.
        FieldCalculator.parseAndCalc("DATEDIFF({d},'2024-01-03')", "days", 0, rows, "?");

        assertEquals(2L, rows.get(0).get("days"));
        assertEquals("?", rows.get(1).get("days"));
        // An expression the calculator can't parse throws UnsupportedOperationException instead of
        // falling back to the default.
        assertThrows(UnsupportedOperationException.class,
                () -> FieldCalculator.parseAndCalc("$x", "r", 0, rows, "?"));
    }

    @Test
    void joinedRowsMergeIntoTheMainRows() {
        List<Map<String, Object>> main = rows(map("id", "1", "name", "a"), map("id", "2", "name", "b"));
        List<Map<String, Object>> tags = rows(map("mid", "1", "tag", "x"), map("mid", "1", "tag", "y"), map("mid", "3", "tag", "z"));

        // With JOIN_FIELD_DATA_MERGE and joinKeys("tag"), each main row stays a single row. Id 1
        // matches two tag rows, and their tags merge into the list [x, y]. Id 2 matches none and
        // gets no tag key at all. The tag row with mid 3 has no main row and is dropped.
        List<Map<String, Object>> merged = new DatabaseMocker().options(Options.JOIN_FIELD_DATA_MERGE).from(main, null)
                .leftJoin(tags).joinKeys("tag").on(Collections.singletonList(Pair.of("id", "mid"))).get();

        assertEquals(2, merged.size());
        assertEquals(Arrays.asList("x", "y"), merged.get(0).get("tag"));
        assertFalse(merged.get(1).containsKey("tag"));

        // Without the merge option, a left join gives one row per match: id 1 twice, plus id 2
        // kept though unmatched, for 3 rows.
        List<Map<String, Object>> joined = new DatabaseMocker().from(rows(map("id", "1"), map("id", "2")), null)
                .leftJoin(tags).on(Collections.singletonList(Pair.of("id", "mid"))).get();
        assertEquals(3, joined.size(), "one row per match, unmatched rows kept");
    }

    /**
     * Builds the leaf through ConditionConverterTest.leaf, then sets its id to the field name.
     */
    static FilterTree leaf(String field, String type, String func, Object value) {
        FilterTree leaf = ConditionConverterTest.leaf(field, type, func, value);
        leaf.setId(field);
        return leaf;
    }

    /** A list's rows with a join field merged in (as AbstractQueryExecutor joins them), filtered in memory. */
    @Test
    void joinedRowsAreFilteredByTextNumberAndSelect() {
        // The data set declares amount, status and tag with the same types Number, Select and
        // String that the leaves below use.
        Dataset dataset = ConditionConverterTest.dataset();
        dataset.setFields(new ArrayList<>(Arrays.asList(ConditionConverterTest.field("amount", "Number"),
                ConditionConverterTest.field("status", "Select"), ConditionConverterTest.field("tag", "String"))));
        List<Map<String, Object>> main = rows(map("id", "1", "amount", "30", "status", "1"), map("id", "2", "amount", "5", "status", "1"),
                map("id", "3", "amount", "40", "status", "2"), map("id", "4", "amount", "50", "status", "1"));
        List<Map<String, Object>> tags = rows(map("mid", "1", "tag", "urgent"), map("mid", "2", "tag", "urgent"),
                map("mid", "3", "tag", "urgent"), map("mid", "4", "tag", "later"));
        // Traced row by row: row 1 has urgent (which contains gen), 30 > 10 and status 1, so it
        // stays. Row 2 fails on amount 5, row 3 on status 2 and row 4 on tag later. Only row 1
        // remaining shows that every leaf of this group must hold.
        FilterTree filter = ConditionConverterTest.group("1", leaf("tag", "String", "contains", "gen"),
                leaf("amount", "Number", "gt", "10"), leaf("status", "Select", "eq", "1"));

        // The tags are merged in before where runs, so the filter tests each joined tag alongside
        // the main row's own fields.
        List<Map<String, Object>> rows = new DatabaseMocker().options(Options.JOIN_FIELD_DATA_MERGE).from(main, dataset)
                .leftJoin(tags).joinKeys("tag").on(Collections.singletonList(Pair.of("id", "mid"))).select("*").where(filter).get();

        assertEquals(Collections.singletonList("1"), rows.stream().map(r -> r.get("id")).collect(Collectors.toList()));
    }

    @Test
    void emptyFilterKeepsEveryRow_aFieldTypeWithoutComparerIsRefused() {
        List<Map<String, Object>> data = rows(map("id", "1", "name", "a"), map("id", "2", "name", "b"));
        FilterTree none = ConditionConverterTest.group("1");

        // A group with no leaves filters nothing, so both rows come back.
        assertEquals(2, new DatabaseMocker().select("*").from(data, ConditionConverterTest.dataset()).where(none).get().size());

        FilterTree byName = ConditionConverterTest.group("1", leaf("name", "varchar", "eq", "a"));
        // The refusal is thrown by where itself, with no call to get. The leaf's type varchar gets
        // this message, whose brackets show null.
        BusinessException refused = assertThrows(BusinessException.class,
                () -> new DatabaseMocker().select("*").from(data, ConditionConverterTest.dataset()).where(byName));
        assertEquals("暂不支持该字段类型的筛选[null]", refused.getMessage());
    }
}
