/*
 * Copies label ids from the multilingual configuration into the matching <field>_label_id column
 * of each referenced table. run loads every config row through MultilangSetDao. buildUpdateEntity
 * then turns each usable row into an UpdateMultilingEntity carrying table, column, label id as a
 * string, target row id, the config's own id and a timestamp. updateDataAndStatus sends these back
 * to the DAO in batches of PAGESIZE, one batch after another on the calling thread.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.dao.multilangset.MultilangSetDao;
import com.zalmevel.ebuilder.form.base.entity.multilingual.EBFormMultilingual;
import com.zalmevel.ebuilder.form.base.entity.multilingual.UpdateMultilingEntity;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
*   将多语言配置的标签id批量更新到对应表的label_id字段
 */
public class Run202307060009 implements UpgradeRun {

    private static final Logger logger = LoggerFactory.getLogger(Run202307060009.class);

    private static final String POOLNAME = "mulBatchUpdateThreadPool";

    private static final int PAGESIZE = 500;

    private MultilangSetDao multilangSetDao = I18nContextUtil.getBean(MultilangSetDao.class);

    /**
     * A one-element list holding ebdf_list_action, built by splitting a comma-separated string;
     * any table named here gets no update entity.
     */
    private List<String> unUpdateTableList = Arrays.asList("ebdf_list_action".split(","));

    @Override
    public void run() {
        logger.info("UPDATE MulConfig RUN ========= Start , currentTime:{} ",  DateUtils.getCurrentTimestamp());
        List<EBFormMultilingual> ebFormMultilingualList = multilangSetDao.getAllMulConfig();

        List<UpdateMultilingEntity> entities = buildUpdateEntity(ebFormMultilingualList);
        updateDataAndStatus(entities);
        logger.info("UPDATE MulConfig RUN ========= End , currentTime:{} ",  DateUtils.getCurrentTimestamp());
    }

    /**
     * Returns an empty list for empty input. A row is skipped when its tableField is empty,
     * contains ebdf_list_action anywhere, or has no dot.
     */
    public List<UpdateMultilingEntity> buildUpdateEntity(List<EBFormMultilingual> ebFormMultilingualList){
        List<UpdateMultilingEntity> entities = new ArrayList(ebFormMultilingualList.size());
        if(Util.isNotEmpty(ebFormMultilingualList)){
            for(EBFormMultilingual ebFormMultilingual : ebFormMultilingualList){
                String tableField = ebFormMultilingual.getTableField();
                if(Util.isEmpty(tableField) || tableField.contains("ebdf_list_action")){
                    continue;
                }
                // tableField is read as table.field, so orders.title targets table orders, column
                // title_label_id; any parts after a second dot are ignored.
                String[] tableArray = tableField.split("\\.");
                if(tableArray.length < 2){
                    continue;
                }
                String tableName = tableArray[0];
                String fieldName = tableArray[1];
                String labelFieldName = fieldName + "_label_id";
                Long tableDataId = ebFormMultilingual.getTableDataid();
                Long labelId = ebFormMultilingual.getLableid();
                // The table name, label id and target row id must all be present, and the table
                // must not be in unUpdateTableList. Otherwise the row is dropped without logging.
                if(!Util.isEmpty(tableName) && !Util.isEmpty(labelFieldName)  && !Util.isEmpty(labelId) && !Util.isEmpty(tableDataId)
                    && !unUpdateTableList.contains(tableName)){
                    // The timestamp is taken for each entity separately, so entities built in one
                    // run can carry slightly different times.
                    Timestamp updateTime = DateUtils.getCurrentTimestamp();
                    entities.add(new UpdateMultilingEntity(tableName, labelFieldName, Util.null2String(labelId), tableDataId,ebFormMultilingual.getId(),updateTime));
                }
            }
        }
        return entities;
    }

    private CompletableFutureUtil<Void> buildCompletableFuture() {
        Executor executor = EbuilderFormThreadPoolConfig.getThreadPool(POOLNAME);
        CompletableFutureUtil<Void> completableFutureUtil = new CompletableFutureUtil(executor);
        return completableFutureUtil;
    }

    public void updateDataAndStatus(List<UpdateMultilingEntity> entityList) {
        List<UpdateMultilingEntity> batchEntities;
        int totalEntities = entityList.size();
        // Walks the list in windows of 500, so 1200 entities give batches 0-500, 500-1000 and
        // 1000-1200. An empty list makes no DAO call.
        for (int processedEntities = 0; processedEntities < totalEntities; processedEntities += PAGESIZE) {
            batchEntities = entityList.subList(processedEntities, Math.min(processedEntities + PAGESIZE, totalEntities));
            try {
                // A failing batch is logged and skipped without retry, so the later batches still
                // run.
                multilangSetDao.batchUpdateMulDataAndStatus(batchEntities);
            }catch (Exception e){
                logger.error("UPDATE MulConfig Exception:{}", e);
            }
        }
    }
}
