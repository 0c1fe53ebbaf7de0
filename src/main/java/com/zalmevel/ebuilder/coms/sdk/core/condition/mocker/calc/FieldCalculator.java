/*
 * Applies one formula to every row of a list. The expression is parsed once, then evaluated with
 * each row's map as its variables. The result goes back into that same map under resultFieldName,
 * and the changed list is returned.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker.calc;

import com.zalmevel.ebuilder.common.util.NumberUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldCalculator {
    private static final Logger log = LoggerFactory.getLogger(FieldCalculator.class);

    public static List<Map<String, Object>> parseAndCalc(String expression,
                                                         String resultFieldName,
                                                         int scale,
                                                         List<Map<String, Object>> list,
                                                         Object defaultIfException) {
        // Parse errors are not caught and end the call before any row is touched.
        ExpressionParser parser = new ExpressionParser(expression);
        CalcNode ast = parser.parser();
        for (Map<String, Object> contextMap : list) {
            CalcContext calcContext = new CalcContext();
            calcContext.setVariableMap(contextMap);
            try {
                Object result = ast.evaluate(calcContext);
                // A bare field or a function call keeps its raw value, untouched by scale
                // rounding.
                if (ast instanceof FieldNode) {
                    contextMap.put(resultFieldName, result);
                    continue;
                }
                if (ast instanceof CommonFunctionCallNode) {
                    contextMap.put(resultFieldName, result);
                    continue;
                }
                String res = result.toString();
                // Numeric text is rounded half up to scale and stored as a string: "2.345" with
                // scale 2 becomes "2.35", and a lone literal 5 becomes "5.00".
                if (NumberUtil.isNumber(res)) {
                    contextMap.put(resultFieldName,
                            new BigDecimal(res).setScale(scale, RoundingMode.HALF_UP)
                                    .toString());
                } else {
                    contextMap.put(resultFieldName, res);
                }
            } catch (Exception e) {
                contextMap.put(resultFieldName, defaultIfException);
            }
        }
        return list;
    }
}
