/*
 * Evaluates a named function call. Every argument is evaluated first, in order, and then the
 * upper-cased name selects DATEDIFF, TODAY, NOW, CONCAT, LEN or REPT; any other name throws
 * UnsupportedOperationException.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker.calc;

import com.zalmevel.ebuilder.common.util.Util;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

class CommonFunctionCallNode implements CalcNode {
    private final String functionName;
    private final List<CalcNode> params;

    public CommonFunctionCallNode(String functionName, List<CalcNode> params) {
        this.functionName = functionName;
        this.params = params;
    }

    @Override
    public Object evaluate(CalcContext calcContext) {
        // Arguments are evaluated even for TODAY and NOW, which ignore them.
        List<Object> evaluatedParams = new ArrayList<>();
        for (CalcNode param : params) {
            evaluatedParams.add(param.evaluate(calcContext));
        }

        // Upper-casing makes names case-insensitive, so concat and CONCAT both match.
        switch (functionName.toUpperCase()) {
            case "DATEDIFF":
                return dateDiff(evaluatedParams);
            case "TODAY":
                // ISO_DATE on a LocalDate gives the year-month-day form with no time part.
                return LocalDate.now().format(DateTimeFormatter.ISO_DATE);
            case "NOW":
                return LocalDate.now().format(DateTimeFormatter.ISO_DATE) + " " +
                        (LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
            case "CONCAT":
                // a trailing "#...#" parameter is the delimiter
                String s = Util.null2String(evaluatedParams.get(evaluatedParams.size() - 1));
                String delimiter = "";
                // CONCAT('a','b','#-#') joins to "a-b"; without a #-wrapped last argument the
                // values are joined with nothing between them.
                if (s.startsWith("#") && s.endsWith("#")) {
                    delimiter = s.substring(1, s.length() - 1);
                    evaluatedParams.remove(evaluatedParams.size() - 1);
                }
                return evaluatedParams.stream().map(Util::null2String).collect(Collectors.joining(delimiter));
            case "LEN":
                // Returns an Integer, the character count of the first argument as text.
                return Util.null2String(evaluatedParams.get(0)).length();
            case "REPT":
                String str = Util.null2String(evaluatedParams.get(0));
                int times = Util.getIntValue(evaluatedParams.get(1));
                StringBuilder sb = new StringBuilder();
                // REPT('ab',3) gives "ababab"; a count of zero or below leaves the loop unrun and
                // returns an empty string.
                for (int i = 0; i < times; i++) {
                    sb.append(str);
                }
                return sb.toString();
            default:
                throw new UnsupportedOperationException("Unsupported function: " + functionName);
        }
    }

    private Object dateDiff(List<Object> evaluatedParams) {
        if (params.size() != 2) {
            throw new IllegalArgumentException("function(DATEDIFF) requires 2 parameters.");
        }

        // Only the text before the first space is parsed, so a date-time value such as NOW's
        // output counts by its date alone.
        LocalDate start = LocalDate.parse(Util.null2String(evaluatedParams.get(0)).split(" ")[0]);
        LocalDate end = LocalDate.parse(Util.null2String(evaluatedParams.get(1)).split(" ")[0]);

        // Whole days from the first date to the second; negative when the second is earlier.
        return ChronoUnit.DAYS.between(start, end);
    }
}
