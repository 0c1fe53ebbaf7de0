/*
 * Turns a formula string into a tree of CalcNode objects by recursive descent over a single
 * character cursor. expr handles +, - and the comparisons at one shared level, and term handles
 * multiplication and division. factor reads parentheses, numbers, names, function calls, {field}
 * references and quoted text. Operators at the same level group left to right.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker.calc;

import java.util.ArrayList;
import java.util.List;

class ExpressionParser {
    private final String expression;
    private int index;
    private char currentChar;

    public ExpressionParser(String expression) {
        // Every [ and ] is dropped, so "[a]+1" parses the same as "a+1".
        expression = expression.replace("[", "")
                .replace("]", "");
        this.expression = expression;
        this.index = 0;
        // An empty expression makes charAt throw StringIndexOutOfBoundsException here.
        this.currentChar = expression.charAt(index);
    }

    public CalcNode parser() {
        return expr();
    }

    /**
     * Comparisons share this level with + and -, so "a+1>b" builds ((a+1) > b) and "a>b+1" builds
     * ((a > b) + 1).
     */
    private CalcNode expr() {
        CalcNode result = term();
        // The loop ends at the end of the text or at any character it does not know, such as ','
        // or ')', leaving that character for the caller.
        while (true) {
            if (this.index >= this.expression.length()) {
                return result;
            }
            if (accept('+')) {
                result = new BinaryOpNode(result, term(), "+");
            } else if (accept('-')) {
                result = new BinaryOpNode(result, term(), "-");
            } else if (accept('>')) {
                if (accept('=')) {
                    result = new BinaryOpNode(result, term(), ">=");
                } else {
                    result = new BinaryOpNode(result, term(), ">");
                }
            } else if (accept('<')) {
                if (accept('=')) {
                    result = new BinaryOpNode(result, term(), "<=");
                } else {
                    result = new BinaryOpNode(result, term(), "<");
                }
            } else if (accept('=')) {
                result = new BinaryOpNode(result, term(), "=");
            } else if (accept('!')) {
                // 不等于
                if (accept('=')) {
                    result = new BinaryOpNode(result, term(), "!=");
                } else {
                    result = new BinaryOpNode(result, term(), "=");
                }
            } else {
                return result;
            }
        }
    }

    private CalcNode term() {
        CalcNode result = factor();
        while (true) {
            if (index >= expression.length()) {
                return result;
            }
            // Both × and * map to "*", and both ÷ and / map to "/".
            if (accept('×') || accept('*')) {
                result = new BinaryOpNode(result, factor(), "*");
            } else if (accept('÷') || accept('/')) {
                result = new BinaryOpNode(result, factor(), "/");
            } else {
                return result;
            }
        }
    }

    private CalcNode factor() {
        if (accept('(')) {
            CalcNode result = expr();
            expect(')');
            return result;
        } else if (Character.isDigit(currentChar) || currentChar == '-') {
            String value = readNumber();
            return new NumNode(value);
        } else if (Character.isLetter(currentChar)) {
            String content = readContent();
            // IF in any letter case becomes an IfNode. Any other name is a function call when '('
            // follows it, after skipped spaces, and otherwise a field name.
            if ("IF".equalsIgnoreCase(content)) {
                return parseIfFunction();
            }
            if (currentChar ==  '(') {
                return parseCommonFunction(content);
            }
            return new FieldNode(content);
        } else if (accept('{')) {
            // Braces allow dots in the name, so {a.b} is one field, which a bare name cannot hold.
            String variable = readVariableInBraces();
            expect('}');
            return new FieldNode(variable);
        } else if (accept('\'')) {
            String str = readToSingleQuote();
            expect('\'');
            return new StringNode(str);
        } else {
            throw new UnsupportedOperationException("Unsupported factor: " + currentChar);
        }
    }

    /**
     * Stops at the closing quote without consuming it, or at the end of the text, where the
     * caller's expect then fails.
     */
    private String readToSingleQuote() {
        StringBuilder sb = new StringBuilder();
        while (index < expression.length() && currentChar != '\'') {
            sb.append(currentChar);
            nextChar();
        }
        return sb.toString();
    }

    private String readVariableInBraces() {
        StringBuilder sb = new StringBuilder();
        while (index < expression.length() && (Character.isDigit(currentChar) || currentChar == '_' || Character.isLetter(currentChar) || currentChar == '.')) {
            sb.append(currentChar);
            nextChar();
        }
        return sb.toString();
    }

    /**
     * Each part is a full expr, so IF(a>1,a*2,0) yields the condition a>1 and the values a*2 and
     * 0.
     */
    private CalcNode parseIfFunction() {
        expect('(');
        CalcNode condition = expr();
        expect(',');
        CalcNode trueValue = expr();
        expect(',');
        CalcNode falseValue = expr();
        expect(')');
        return new IfNode(condition, trueValue, falseValue);
    }

    private CalcNode parseCommonFunction(String functionName) {
        expect('(');
        List<CalcNode> params = new ArrayList<>();
        // An empty argument list, such as TODAY(), is allowed.
        if (currentChar != ')') {
            params.add(expr());
            while (accept(',')) {
                params.add(expr());
            }
        }
        expect(')');
        return new CommonFunctionCallNode(functionName, params);
    }

    /**
     * Advances only on a match, so callers can try several characters in turn.
     */
    private boolean accept(char ch) {
        if (currentChar == ch) {
            nextChar();
            return true;
        }
        return false;
    }

    private void expect(char ch) {
        if (currentChar == ch) {
            nextChar();
        } else {
            throw new UnsupportedOperationException("Expected '" + ch + "' but found '" + currentChar + "'");
        }
    }

    private String readNumber() {
        StringBuilder sb = new StringBuilder();
        // E and e count as part of a number, so "2e3" is one token.
        while (index < expression.length() && (Character.isDigit(currentChar) || currentChar == '.' || currentChar == 'E' || currentChar == 'e')) {
            sb.append(currentChar);
            nextChar();
        }
        return sb.length() == 0 ? "0" : sb.toString();
    }

    private String readContent() {
        StringBuilder sb = new StringBuilder();
        while (index < expression.length() && (Character.isDigit(currentChar) || currentChar == '_' || Character.isLetter(currentChar))) {
            sb.append(currentChar);
            nextChar();
        }
        return sb.toString();
    }

    private void nextChar() {
        index++;
        // Past the end the cursor holds '\0', which matches no accept or expect target.
        currentChar = index < expression.length() ? expression.charAt(index) : '\0';
        // Spaces are skipped recursively, so a run of spaces is passed over in one step.
        if (currentChar == ' ' && index < expression.length()) {
            nextChar();
        }
    }
}
