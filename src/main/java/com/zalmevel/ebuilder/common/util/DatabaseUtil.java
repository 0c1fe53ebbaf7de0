/*
 * Adapts SQL work to per-database limits read from WeaDatabaseIdProvider.databaseId. It reports
 * how many values an IN list may hold, splits lists into batches for a caller-supplied consumer,
 * and turns long strings into concatenated to_clob literals for Oracle. The batching helpers share
 * one pattern: guard against empty input, cut the list with Guava Lists.partition, and call the
 * consumer once per batch, in order.
 */
package com.zalmevel.ebuilder.common.util;

import com.google.common.collect.Lists;
import com.zalmevel.common.mybatis.baseConfig.WeaDatabaseIdProvider;

import java.util.List;
import java.util.function.Consumer;

/**
 * @Description: 数据库一些特殊处理
 */
public class DatabaseUtil {
    /**
     * 获取in语句中的元素的最大数量。
     * 目前oracle 最大1000，sqlserver最大2100，达梦最大32767，星通最大 1048576(行)，postgreSQL最大65535(参数)
     * @param offset 预留偏移量，用于避免执行sql时出现超出最大限制的情况
     * @return
     */
    public static int getMaxInParameterCount(int offset){
        // Example: oracle with offset 3 gives 997, and sqlserver with offset 3 gives 2097. An
        // unrecognized or null database id gets Integer.MAX_VALUE with no offset subtracted, so
        // callers see no limit.
        String databaseId = WeaDatabaseIdProvider.databaseId;
        if("oracle".equalsIgnoreCase(databaseId)){
            return 1000 - offset;
        }else if("sqlserver".equalsIgnoreCase(databaseId)){
            return 2100 - offset;
        }else if ("dm".equalsIgnoreCase(databaseId)){
            return 32767 - offset;
        }else if("st".equalsIgnoreCase(databaseId)){
            return 1048576 - offset;
        }else if("postgresql".equalsIgnoreCase(databaseId)){
            return 65535 - offset;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * 格式化SQL语句
     * @param sql 执行的SQL语句
     * @return 返回转换后的SQL语句
     */
    public static String formatSql4Oracle(String sql) {
        final int splitLength = 2000;
        final int length = sql.length();
        // Strings under 2000 characters come back as one quoted literal. The text is inserted as
        // given, so quotes inside it are not escaped here.
        if (length < splitLength) {
            return "'" + sql + "'";
        }

        int beginIndex = 0;
        StringBuilder values = new StringBuilder();
        while (beginIndex < length) {
            // 获取子字符串
            int splitLIndex = beginIndex + splitLength;
            if (splitLIndex > length) {
                splitLIndex = length;
            }
            String paragraph = sql.substring(beginIndex, splitLIndex);

            // 末尾连续的单引号或反斜线为奇数个时，将最后一个留到下一段，避免截断转义
            int endIndex = paragraph.length() - 1;
            char[] array = paragraph.toCharArray();
            if ('\'' == array[endIndex] || '\\' == array[endIndex]) {
                char single = array[endIndex];

                // c counts the run of identical trailing quote or backslash characters. Example: a
                // chunk ending in x'' has c = 2 and is kept as is. A chunk ending in x' has c = 1,
                // so the cut moves back one character and that quote starts the next chunk. The
                // final chunk is never shortened.
                int c = 1;
                endIndex--;
                while (endIndex >= 0 && single == array[endIndex]) {
                    endIndex--;
                    c++;
                }
                if (c % 2 != 0 && splitLIndex < length) {
                    splitLIndex--;
                    paragraph = sql.substring(beginIndex, splitLIndex);
                }
            }
            // Chunks continue until the whole string is consumed, so moved-back characters are
            // emitted in a following chunk.
            if (splitLIndex == length) {
                // Example: 4500 characters with no odd trailing runs become three to_clob literals
                // of 2000, 2000 and 500 characters, joined by ||.
                values.append("to_clob('").append(paragraph).append("')");
            } else {
                values.append("to_clob('").append(paragraph).append("') || ");
            }
            beginIndex = splitLIndex;
        }
        return values.toString();
    }

    public static <T> void partitionQuery(List<T> paramsRawList, Consumer<List<T>> partitionConsumer) {
        // Uses the database's IN limit minus 3 as the batch size. For an unrecognized database
        // that is Integer.MAX_VALUE, so the whole list becomes one batch.
        partitionQuery(paramsRawList, getMaxInParameterCount(3), partitionConsumer);
    }

    /**
     * 对sql的in子句中的列表结果集进行切割执行
     * @param paramsRawList 需要分批执行的原列表
     * @param maxPartitionSize 分割时每组的个数
     * @param partitionConsumer 分批执行的逻辑
     * @param <T>
     */
    public static <T> void partitionQuery(List<T> paramsRawList, int maxPartitionSize, Consumer<List<T>> partitionConsumer){
        if (paramsRawList == null || paramsRawList.size() == 0 || partitionConsumer == null){
            return;
        }

        // Batches are consecutive views of the original list, and the last one may be smaller.
        // Example: 2500 ids on sqlserver with size 2097 give batches of 2097 and 403. A size below
        // 1 makes Lists.partition throw IllegalArgumentException.
        List<List<T>> partitions = Lists.partition(paramsRawList, maxPartitionSize);
        for (List<T> partition : partitions){
            partitionConsumer.accept(partition);
        }
    }

    /**
     * 分区处理，针对某些数据库可能的大数据量的切分执行
     * @param data 需要分批执行的源列表
     * @param partitionMaxSize 单批次最大需要处理的个数
     * @param partitionConsumer 分批执行的逻辑
     * @param <T>
     */
    public static <T> void partitionExec(List<T> data, Consumer<List<T>> partitionConsumer, int partitionMaxSize){
        // Unlike partitionQuery, a batch size below 1 returns quietly without calling the
        // consumer.
        if (Util.isEmpty(data) || partitionConsumer == null || partitionMaxSize < 1) return;
        List<List<T>> partition = Lists.partition(data, partitionMaxSize);
        for (List<T> partArray : partition) {
            partitionConsumer.accept(partArray);
        }
    }

    /**
     * 分区处理，针对某些数据库可能的大数据量的切分执行，默认按照200条数据执行一次
     * @param data 需要分批执行的源列表
     * @param partitionConsumer 分批执行的逻辑
     * @param <T>
     */
    public static <T> void partitionExec(List<T> data, Consumer<List<T>> partitionConsumer){
        partitionExec(data, partitionConsumer, 200);
    }

    /**
     * 针对源数据条件中，可能有多种数据需要标记后整合成一条sql语句更新的场景，根据不同数据库设置智能切分去批处理
     * @param data 源数据，每个对象中存在多个数据
     * @param singleParamsCount 一条源数据中有几个参数值，一般的为对象内部数组或者列表的长度
     * @param partitionConsumer 分批处理的逻辑
     */
    public static <T> void autoPartitionExec(List<T> data, int singleParamsCount, Consumer<List<T>> partitionConsumer){
        if("sqlserver".equalsIgnoreCase(WeaDatabaseIdProvider.databaseId)){
            // Only SQL Server sizes batches by parameter count: each item uses singleParamsCount
            // values, so 2097 divided by that count keeps a batch under the limit. Example: 4
            // parameters per item gives 524 items, which is 2096 parameters. A count above 2097
            // yields a batch size of 0, so nothing is executed. Other databases use 200 items per
            // batch.
            int batchSize = getMaxInParameterCount(3) / singleParamsCount;
            partitionExec(data, partitionConsumer, batchSize);
        }else {
            partitionExec(data, partitionConsumer, 200);
        }
    }
}
