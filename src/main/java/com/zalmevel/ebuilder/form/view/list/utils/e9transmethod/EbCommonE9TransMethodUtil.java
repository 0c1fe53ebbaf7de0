/*
 * Fills field placeholders in HTML display templates for list views, evaluates DAYS(...)
 * expressions that hold two dates through TimeUtil, spells amounts in Chinese capital numerals,
 * and formats numbers with thousands separators. Every member is static, and the only shared state
 * is the logger and the public ChineseNum digit table. handlePercentage relies on replaceString
 * for literal replacement and on getDoubleValue for its sign test. DaysFuc pulls its dates through
 * getDatime, and NumToChinese spells each four-digit group with partConvert.
 */
package com.zalmevel.ebuilder.form.view.list.utils.e9transmethod;

import com.zalmevel.common.ln.util.TimeUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EbCommonE9TransMethodUtil {
    private static final Logger log = LoggerFactory.getLogger(EbCommonE9TransMethodUtil.class);

    // 处理百分比
    public static String handlePercentage(String fieldshowvalue,String fieldvalue,String fieldname){
        String retstr = fieldshowvalue;
        // The Percentage($name$) form treats the value as a fraction and scales it by 100; without
        // that form the value is inserted as it is.
        if(fieldshowvalue.indexOf("Percentage(")>-1){
            if("".equals(fieldvalue)){ //百分比字段值为空时，不渲染百分比进度条
                // For an empty value, a placeholder just before </span> is removed first.
                // Remaining placeholders become 0% in the cube-list-progress layout and vanish in
                // any other layout.
                retstr = fieldshowvalue.replace("Percentage($"+fieldname+"$)</span>","</span>");
                if(retstr.indexOf("cube-list-progress")!=-1){//进度条形式，值为空，显示0%
                    retstr = retstr.replace("Percentage($"+fieldname+"$)","0%");
                    retstr= retstr.replace("$"+fieldname+"$%","0%");
                }else{
                    retstr = retstr.replace("Percentage($"+fieldname+"$)","");
                    retstr= retstr.replace("$"+fieldname+"$%","");

                }
            }else{
                // Commas are stripped and an unparsable value is logged and kept as 0. Example:
                // "1,234.5" becomes 123450, and "0.125" becomes "12.5".
                fieldvalue = fieldvalue.replace(",","");
                BigDecimal bigDecimal = BigDecimal.ZERO;
                try {
                    bigDecimal = new BigDecimal(fieldvalue);
                } catch (Exception e) {
                    log.error("",e);
                }
                bigDecimal = bigDecimal.multiply(new BigDecimal(100));
                fieldvalue = bigDecimal.stripTrailingZeros().toPlainString();
                //当百分比值为负数时，给 ant-progress-bg 中的宽度一个默认值 0
                if(fieldshowvalue.indexOf("ant-progress-bg")>-1&&getDoubleValue(fieldvalue) < 0) {
                    // replaceFirst takes a regex, so only the first Percentage placeholder becomes
                    // 0%; any later ones still show the negative number.
                    fieldshowvalue = fieldshowvalue.replaceFirst("Percentage\\(\\$"+fieldname+"\\$\\)","0%");
                }
                retstr = replaceString(fieldshowvalue,"Percentage($"+fieldname+"$)", fieldvalue+"%");
                // Bare $name$ placeholders receive the scaled number without a % sign.
                retstr= replaceString(retstr,"$"+fieldname+"$",fieldvalue);
            }
        }
        else{
            //百分比字段值为空时，不渲染百分比进度条
            if("".equals(fieldvalue)&&fieldshowvalue.indexOf("cube-list-progress")!=-1){
                // An empty value in the progress layout drops the placeholder next to </span> and
                // shows 0% elsewhere.
                retstr = fieldshowvalue.replace("$"+fieldname+"$%</span>","</span>");
                retstr = retstr.replace("$"+fieldname+"$%","0%");
            }else{
                //当百分比值为负数时，给 ant-progress-bg 中的宽度一个默认值 0
                if(fieldshowvalue.indexOf("ant-progress-bg")>-1&&getDoubleValue(fieldvalue) < 0) {
                    // getDoubleValue returns -1 for input it cannot parse, so a non-numeric value
                    // also sends the first $name$ here to 0.
                    fieldshowvalue = fieldshowvalue.replaceFirst("\\$"+fieldname+"\\$","0");
                }
                retstr= replaceString(fieldshowvalue,"$"+fieldname+"$",fieldvalue);
            }
        }
        return retstr;
    }

    /**
     * Replaces each DAYS(...) that holds two dates with TimeUtil.dateInterval of those dates. If
     * no expression qualifies, it returns an empty string rather than the input.
     */
    public static String DaysFuc(String fieldshowvalue) {
        String result = "";

        // 使用正则表达式匹配 DAYS() 函数的实例
        String tempStr = "";
        List<String> stringList = new ArrayList<>();
        Pattern p = Pattern.compile("DAYS\\(.*?\\)");
        // The matcher keeps scanning the original text while fieldshowvalue is cut down. The two
        // stay in step because each match either consumes or skips exactly one DAYS(...).
        Matcher m = p.matcher(fieldshowvalue);
        boolean flag = false;
        int searchFrom = 0;
        // 循环遍历所有匹配结果并替换为计算结果
        while (m.find()) {
            String daysStr = m.group();
            List<String> dates = getDatime(daysStr);

            // 调用TimeUtil的dateInterval方法获取两个日期相差的天数
            // 执行替换操作，先取出DAYS()前面的文本，然后拼接替换过的文本，再拼接后面的文本
            // 获取实例的起始和结束位置
            int begin = fieldshowvalue.indexOf("DAYS(", searchFrom);
            // end is the first ')' after DAYS(, the same stop the lazy regex uses.
            int end = fieldshowvalue.indexOf(")",begin+1);
            //如果没有两个日期，不进行替换
            if(dates.size()>1){
                flag = true;
                String interval = Util.null2String(TimeUtil.dateInterval(dates.get(0), dates.get(1)));
                // The processed prefix plus the result is stored, and the working string restarts
                // after the ')', so searchFrom goes back to 0.
                tempStr = fieldshowvalue.substring(0, begin) + interval;
                fieldshowvalue = fieldshowvalue.substring(end + 1, fieldshowvalue.length());
                stringList.add(tempStr);
                searchFrom = 0;
            } else {
                // A DAYS(...) without two dates stays in the text, and the search resumes after
                // its ')'.
                searchFrom = end + 1;
            }
        }

        if(flag){
            // The text after the last replaced expression completes the pieces.
            stringList.add(fieldshowvalue);
            // 拼接所有子字符串
            tempStr =  stringList.stream().collect(Collectors.joining(""));
            return tempStr;
        }else {
            return result;
        }
    }

    /**
     * Returns the first two yyyy-M-d substrings of strs, or an empty list when fewer than two are
     * found; any later dates are ignored.
     */
    public static List<String> getDatime(String strs){
        List<String> dateStrList = new ArrayList<>();
        String dateStr = "";
        if(StringUtils.isNotEmpty(strs)){
            Pattern p = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");
            Matcher m = p.matcher(strs);
            while (m.find()) {
                dateStr = dateStr + m.group()+"end";
            }
        }
        if(StringUtils.isNotEmpty(dateStr)){
            String[] dates = dateStr.split("end");
            if(dates.length>1){
                if(StringUtils.isNotEmpty(dates[0])){
                    dateStrList.add(dates[0]);
                }
                if(StringUtils.isNotEmpty(dates[1])){
                    dateStrList.add(dates[1]);
                }
            }
        }

        return dateStrList;
    }
    // 方法一：金额转换为中文大写
    public static String NumToChinese(String value){
        double num = 0;
        try {
            // Unparsable input is logged and treated as 0, which ends as 零元整.
            num = Double.parseDouble(value);
        } catch (Exception e) {
            log.error("",e);
        }
        if ((num > 99999999999999.99) || (num < -99999999999999.99)) {
            throw new IllegalArgumentException("参数值超出允许范围 (-99999999999999.99 ～ 99999999999999.99)！");
        }
        boolean negative = false; //判断num是否为负数
        if (num < 0) {
            negative = true;
            num = num * (-1);
        }
        // 分离整数与小数都分，四舍五入保留两位小数即到分位
        long temp = Math.round(num * 100); //四舍五入整数
        int numFen = (int) (temp % 10); //数字的个位，此为分
        temp = temp / 10;
        int numJiao = (int) (temp % 10); //数字的十位，此为角
        temp = temp / 10;
        //temp存储的就是整数部分
        int[] parts = new int[20]; //分成4位一组，每组上限到达 9999
        int numParts = 0; //存储数组分成的组数
        for (int i = 0; ; i++) {
            if (temp == 0)
                break;
            int part = (int) (temp % 10000); //每次取出后四位数
            parts[i] = part;
            numParts++;
            temp = temp / 10000;
        }
        boolean beforeWanIsZero = true; //标志“万”下面一级是不是 0
        String chineseStr = "";
        // Groups run from lowest to highest, and each one is prepended. Tracing 10005: parts are
        // [5, 1]; j=0 gives 伍; at j=1 the lower group 5 is below 1000, so 零 is added, then 万 and
        // 壹, giving 壹万零伍.
        for (int j = 0; j < numParts; j++) {
            String partChinese = partConvert(parts[j]);
            // beforeWanIsZero is set only on even groups, so at an odd (万) group it tells whether
            // the group just below is empty.
            if (j % 2 == 0) {
                if ("".equals(partChinese)) {
                    beforeWanIsZero = true;
                } else
                    beforeWanIsZero = false;
            }
            if (j != 0) {
                if (j % 2 == 0) {
                    //每隔两组添加一个亿
                    if (parts[j - 1] < 1000 && parts[j - 1] > 0) {
                        chineseStr = "零" + chineseStr;
                    }
                    chineseStr = "亿" + chineseStr;
                } else {
                    // An empty 万 group above a non-empty lower group yields only 零. Otherwise 万 is
                    // written only when this group has digits.
                    if (!("".equals(partChinese)) || beforeWanIsZero) {
                        if (parts[j - 1] < 1000 && parts[j - 1] > 0) {
                            //如果百位前邻百分位上的数字为非0，则加零
                            chineseStr = "零" + chineseStr;
                        }
                        if (!("".equals(partChinese))) {
                            chineseStr = "万" + chineseStr;
                        }
                    } else
                        chineseStr = "零" + chineseStr;
                }
            }
            chineseStr = partChinese + chineseStr;
        }
        // When Util.isEmpty reports empty integer words for a negative amount, only 负 is prefixed
        // and 元 is not appended.
        if (negative && Util.isEmpty(chineseStr))
            chineseStr = "负" + chineseStr;
        else {
            // A zero integer part is written as 零 before 元.
            if ("".equals(chineseStr))
                chineseStr = ChineseNum[0];
            else if (negative)
                chineseStr = "负" + chineseStr;
            chineseStr += "元";
        }
        // A zero fen after a nonzero jiao is left out, and a zero jiao before a nonzero fen is
        // written as 零.
        if (numFen == 0 && numJiao == 0)
            chineseStr += "整";
        else if (numFen == 0)
            chineseStr = chineseStr + ChineseNum[numJiao] + "角";
        else if (numJiao == 0)
            chineseStr = chineseStr + "零" + ChineseNum[numFen] + "分";
        else
            chineseStr = chineseStr + ChineseNum[numJiao] + "角" + ChineseNum[numFen] + "分";

        return chineseStr;

    }
    //“拆分出”的子方法partConvert,
    // 将千位以下的数字转换成中文中国大小写
    public static String partConvert(int partNum) {
        if (partNum < 0 || partNum > 10000) {
            throw new IllegalArgumentException("参数必须是大于等于0或小于10000的整数");
        }
        String[] units = {"", "拾", "佰", "仟"};
        // lastIsZero starts true, so trailing zeros of the group emit nothing and a run of zeros
        // collapses into one 零. An input of 0 yields an empty string, which NumToChinese uses to
        // detect empty groups.
        boolean lastIsZero = true;
        String chineseStr = "";
        String partResult = Integer.toString(partNum);
        int partResultLength = partResult.length();
        // Digits are read from the units end. Example 1010: 0 is skipped, then 壹拾, then 零壹拾, then
        // 壹仟零壹拾.
        for (int i = 0, temp = partNum; i < partResultLength && temp != 0; temp = temp / 10, i++) { //从个位到千位遍历，逆序排列
            int digit = temp % 10; //取出最后一个数
            if (digit == 0) { //如果数字为 0
                if (!lastIsZero) {
                    chineseStr = "零" + chineseStr;
                }
                lastIsZero = true; //标志下一个数字
            } else {//如果数字不为 0
                chineseStr = ChineseNum[digit] + units[i] + chineseStr;
                lastIsZero = false; //标志下一个数字
            }
        }
        return chineseStr;
    }
    // “零壹贰叁肆伍陆柒捌玖”是大写汉字中国数字
    public static String[] ChineseNum = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};


    //	方法二：获取当前日期，yyyy-mm-dd格式
    public static String getCurrentDate() {
        Date newdate = new Date();
        long datetime = newdate.getTime();
        Timestamp timestamp = new Timestamp(datetime);

        // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.f in the default time zone, so these slices
        // rebuild the date part.
        String currentdate = timestamp.toString().substring(0, 4) + "-" +
                timestamp.toString().substring(5, 7) + "-" +
                timestamp.toString().substring(8, 10);
        return currentdate;
    }

    //	方法三：字符串替换
    public static String replaceString(String strSource, String strFrom, String strTo) {
        if (strSource == null) {
            return strSource;
        }
        int i = 0;
        // Performs a literal, non-regex replacement of every occurrence in one StringBuffer pass.
        // A null strTo or no match returns the source unchanged.
        if ((i = strSource.indexOf(strFrom, i)) >= 0) {
            if (strTo == null) {
                return strSource;
            }
            char[] cSrc = strSource.toCharArray();
            char[] cTo = strTo.toCharArray();
            int len = strFrom.length();
            StringBuffer buf = new StringBuffer(cSrc.length);
            buf.append(cSrc, 0, i).append(cTo);
            i += len;
            int j = i;

            // Later matches always lie past index 0, so > 0 suffices here. An empty strFrom
            // matches only at 0, so strTo is prepended once.
            while ((i = strSource.indexOf(strFrom, i)) > 0) {
                buf.append(cSrc, j, i - j).append(cTo);
                i += len;
                j = i;
            }

            // Copies the text after the last match.
            buf.append(cSrc, j, cSrc.length - j);
            return buf.toString();
        }
        return strSource;
    }

    //	方法四：将字符串转换为数字，转换错误则返回-1
    public static double getDoubleValue(String v) {
        try {
            // -1 is returned for null or unparsable input, so callers cannot tell it apart from a
            // real -1.
            return Double.parseDouble(v);
        } catch (Exception ex) {
            return -1;
        }
    }

    //方法五：将数字转换为千分位显示
    public static String changeToThousands(String value) {
        String fh = "";
        // The sign is removed before formatting and put back at the end.
        if (value.startsWith("-")) {
            value = value.substring(1);
            fh = "-";
        }
        String[] tempvalues = value.split("\\.");
        int precision = 0;
        if (tempvalues.length > 1)
            precision = tempvalues[1].length();
        BigDecimal b = null;
        try {
            // Unparsable input, such as a value with several dots, is formatted as 0.
            b = new BigDecimal(value);
        } catch (Exception e) {
            b = new BigDecimal(0);
        }
        if (value.indexOf(".") == -1) {
            String reg = "###,###";
            DecimalFormat d1 = new DecimalFormat(reg);
            value = d1.format(b);
        } else {
            if (tempvalues.length == 2)
                precision = tempvalues[1].length();
            // The pattern gets as many fraction zeros as the input had, so no digit is rounded
            // away. Example: -1234567.50 uses ###,###.00 and becomes -1,234,567.50; separators
            // follow the default locale.
            String reg = "###,###.";
            for (int i = 0; i < precision; i++) {
                reg += "0";
            }
            DecimalFormat d1 = new DecimalFormat(reg);
            value = d1.format(b);
        }
        String result = fh + value;
        // The # pattern requires no integer digit, so 0.5 formats as .5 and receives its leading 0
        // here.
        if (result.startsWith("."))
            result = "0" + result;
        return result;
    }
}
