/*
 * Updates recycle records for already-deleted data in two independent passes, one for share data
 * and one for physical data. run builds a CompletableFutureUtil over the thread pool named
 * dataRecycleBatchUpdateThreadPool. It registers updateShare and updatePhysical as two runnable
 * tasks, triggers them with doAll, and logs a timestamp before and after. Each pass loads all
 * matching ids from EbCommonDataRecycleDao up front and then updates them in slices of PAGESIZE.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.view.list.dao.datarecycle.EbCommonDataRecycleDao;

import java.util.List;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  批量更新已删除数据的回收记录
 */
public class Run202306290001 implements UpgradeRun {

    private static final Logger logger = LoggerFactory.getLogger(Run202306290001.class);

    /**
     * Number of ids sent to the DAO per batch update call in both passes.
     */
    private static final int PAGESIZE = 500;

    private static final String POOLNAME = "dataRecycleBatchUpdateThreadPool";

    private EbCommonDataRecycleDao ebCommondataRecycleDao = I18nContextUtil.getBean(EbCommonDataRecycleDao.class);

    @Override
    public void run() {
        logger.info("UPDATE DATARECYCLE RUN ========= Start , currentTime:{} ",  DateUtils.getCurrentTimestamp());
        CompletableFutureUtil completableFutureUtil = buildCompletableFuture();
        completableFutureUtil.addRunnableFuture(() -> updateShare());
        completableFutureUtil.addRunnableFuture(() -> updatePhysical());
        completableFutureUtil.doAll();
        logger.info("UPDATE DATARECYCLE RUN ========= End , currentTime:{} ",  DateUtils.getCurrentTimestamp());
    }

    /**
     * Looks the executor up by POOLNAME, so the tasks run on that named pool rather than the
     * default one returned by getThreadPool().
     */
    private CompletableFutureUtil<Void> buildCompletableFuture() {
        Executor executor = EbuilderFormThreadPoolConfig.getThreadPool(POOLNAME);
        CompletableFutureUtil<Void> completableFutureUtil = new CompletableFutureUtil(executor);
        return completableFutureUtil;
    }

    public void updateShare(){
        List<Long> dataIdList = ebCommondataRecycleDao.getAllDeleteDataIdsForShare();
        int count = dataIdList.size();
        logger.info("updateShare count:{} ",  count);
        // The loop runs pageCount + 1 times. For 1200 ids it covers 0-500, 500-1000 and 1000-1200.
        // For exactly 1000 ids the last pass is the empty slice 1000-1000, and an empty id list
        // gives one call with an empty slice.
        int pageCount = count / PAGESIZE;
        List<Long> batchData ;
        for (int i = 0; i <= pageCount; i++) {
            int index = i * PAGESIZE;
            int toIndex = index + PAGESIZE;
            // Clamps the end of the final slice to count so subList never runs past the list.
            if (toIndex >= count) {
                toIndex = count;
            }
            // subList gives a view over dataIdList, and every id of each batch is written to the
            // info log.
            batchData = dataIdList.subList(index, toIndex);
            ebCommondataRecycleDao.batchUpdateRecycleDataForShare(batchData);
            logger.info("updateShare batchData:{} ", batchData);
        }
    }

    public void updatePhysical(){
        List<Long> dataIdList = ebCommondataRecycleDao.getAllDeleteDataIdsForPhysical();
        int count = dataIdList.size();
        logger.info("updatePhysical count:{} ",  count);
        // Uses the same paging as updateShare, applied to the ids from the physical-data query.
        int pageCount = count / PAGESIZE;
        List<Long> batchData ;
        for (int i = 0; i <= pageCount; i++) {
            int index = i * PAGESIZE;
            int toIndex = index + PAGESIZE;
            if (toIndex >= count) {
                toIndex = count;
            }
            batchData = dataIdList.subList(index, toIndex);
            ebCommondataRecycleDao.batchUpdateRecycleDataForPhysical(batchData);
            logger.info("updatePhysical batchData:{} ", batchData);
        }
    }
}
