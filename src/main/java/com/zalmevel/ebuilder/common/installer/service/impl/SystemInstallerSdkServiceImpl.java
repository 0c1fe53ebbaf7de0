/*
 * Installs a packaged data set. It downloads a zip by file id, unpacks it, and queues each
 * top-level entry under the calling thread's id. InstallerTaskRunner tasks, as many as the
 * context's concurrency, drain that queue in a shared pool; each unpacks the per-table zips it
 * finds and batch-inserts their JSON records after adding default columns. The runners share one
 * StringBuffer error log and one CountDownLatch. The caller waits on the latch, publishes a
 * success or fail record to a message queue, clears the queue, and deletes the download and
 * extraction directory recorded in a thread-local list.
 */
package com.zalmevel.ebuilder.common.installer.service.impl;

import cn.hutool.core.map.CaseInsensitiveMap;
import cn.hutool.core.util.ZipUtil;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.zalmevel.common.async.bean.AsyncBean;
import com.zalmevel.common.async.producer.client.AsyncClient;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.common.threadPool.ThreadPoolUtil;
import com.zalmevel.common.threadPool.constant.RunModeConstant;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerSystemRecord;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderPackingSystemConfig;
import com.zalmevel.ebuilder.common.installer.dao.ImportDatasMapper;
import com.zalmevel.ebuilder.common.installer.handle.context.SystemInstallerContext;
import com.zalmevel.ebuilder.common.installer.service.SystemInstallerSdkService;
import com.zalmevel.ebuilder.common.installer.utils.FileUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.common.installer.utils.QueueDispatchUtil;
import com.zalmevel.ebuilder.common.installer.utils.SystemInstallerUtil;
import com.zalmevel.eteams.file.client.file.FileData;
import com.zalmevel.eteams.file.client.remote.FileDownloadClient;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Deprecated
@Service
public class SystemInstallerSdkServiceImpl implements SystemInstallerSdkService {

    @RpcReference
    private FileDownloadClient fileDownloadClient;

    @Autowired
    protected ImportDatasMapper importDatasMapper;

    @Autowired
    private BaseCache baseCache;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private AsyncClient asyncClient;

    /**
     * 删除文件
     */
    private static ThreadLocal<List<String>> deleteFileLocal = ThreadLocal.withInitial(() -> new ArrayList<>());


    private final int CPU_SIZE = Runtime.getRuntime().availableProcessors();

    /**
     * The upper thread count is twice the processor count, so 8 processors give 8 and 16 as the
     * two sizes passed to the pool.
     */
    private final int MAX_THREAD_SIZE = CPU_SIZE << 1;

    /**
     * With CallerRunsPolicy, a runner that the pool rejects runs on the submitting thread, so it
     * still counts down the latch and is not dropped.
     */
    private ExecutorService poolExecutor = ThreadPoolUtil.getPool("SystemInstallerSdkPoolExecutor",
            CPU_SIZE, MAX_THREAD_SIZE, 60, 100, RunModeConstant.ABQUEUE, new ThreadPoolExecutor.CallerRunsPolicy());

    /**
     * Blocks until every runner has finished. Exceptions from prePlan or the wait, and each
     * runner's exception message, go into errorLog, and errorLog decides the published status.
     */
    @Override
    public void handleSystemInstaller(SystemInstallerContext context) {
        // 这里使用当前线程ID作为委托ID
        Long threadId = Thread.currentThread().getId();
        // StringBuffer is synchronized, so runners on several pool threads can append to it at the
        // same time.
        StringBuffer errorLog = new StringBuffer();
        try {

            // prePlan must run on this thread, because it fills deleteFileLocal and the finally
            // block reads that list from the same thread.
            List<String> fileAbpList = prePlan(context);
            // 初始化队列
            QueueDispatchUtil.initQueue(threadId, fileAbpList);
            // 多线程处理
            CountDownLatch countDownLatch = new CountDownLatch(context.getConcurrent());
            // tablename configMap
            Map<String, EbuilderPackingSystemConfig> configMap = context.getConfigList().stream()
                    .collect(Collectors.toMap(item -> item.getTableName(), item -> item, (k1, k2) -> k2));
            // The number of runners submitted equals the latch count. With a concurrency of 0 the
            // latch starts at zero, await returns at once and no entry is processed.
            for (int i = 0; i < context.getConcurrent(); i++) {
                // All runners share the same configMap; a table name that appears twice in the
                // config list keeps its last entry.
                poolExecutor.submit(new InstallerTaskRunner(threadId, context.getEmployeeId(), context.getTenantKey(),
                                                            context.getGroupServiceName(), errorLog, countDownLatch,configMap));
            }

            countDownLatch.await();

        } catch (Exception e) {
            // A null message appends the text null, which is not blank, so the record is still
            // marked fail.
            errorLog.append(e.getMessage()).append("\n");
        } finally {
            // This runs after a failure too, so every call sends one record; a blank errorLog
            // means success.
            sendRecordToMq(context, errorLog.toString());
            // 清除队列
            QueueDispatchUtil.clearQueue(threadId);
            // Deletes the paths prePlan recorded and skips any that no longer exist.
            deleteFileLocal.get().forEach(item -> {
                File file = new File(item);
                if (file.exists()) {
                    file.delete();
                }
            });

            // Removing the thread-local keeps a pooled request thread from carrying these paths
            // into its next call.
            deleteFileLocal.remove();
        }
    }

    /**
     * Copies matching properties from the context into the record, sets the status from failMsg,
     * and sends the record to the queue named from the context's publish kit group key.
     */
    private void sendRecordToMq(SystemInstallerContext context, String failMsg) {

        AsyncBean<EbuilderInstallerSystemRecord> asyncBean = new AsyncBean<>();
        EbuilderInstallerSystemRecord record = new EbuilderInstallerSystemRecord();
        BeanUtils.copyProperties(context, record);
        record.setFailMsg(failMsg);
        if (StringUtils.isNotBlank(failMsg)) {
            record.setTaskStatus("fail");
        } else {
            record.setTaskStatus("success");
        }

        asyncBean.setMessage(record);
        asyncBean.setQueue(SystemInstallerUtil.getSystemInstallerReceiveName(context.getPublishkitGroupKey()));

        asyncClient.send(asyncBean);
    }

    /**
     * Returns a case-insensitive map from column name to data type for a table. A cached JSON copy
     * is used when present; otherwise the columns are read through the mapper and cached for 30 *
     * 60 = 1800 seconds.
     */
    private Map<String, String> queryTableFieldMap(String tableName, String schema, String tenantKey) {
        if("eteams".equalsIgnoreCase(schema)){
                schema = "eteams";
        }
        Object cacheObj = baseCache.get("ebuilder-installer",
                "field-map-" + schema + tableName);
        if (Objects.nonNull(cacheObj)) {
            // The cache holds JSON text, so the value is parsed and rewrapped to restore
            // case-insensitive lookup.
            return new CaseInsensitiveMap<>(JSONObject.parseObject(String.valueOf(cacheObj), new TypeReference<Map<String, String>>() {
            }, new Feature[0]));
        }

        List<Map<String, String>> fields = importDatasMapper.getFieldsByTablename(schema, tableName);
        Map<String, String> fieldMap = new CaseInsensitiveMap<>();
        // Each row supplies its columnname and datatype; a repeated column name keeps the last
        // type.
        fields.forEach(x -> fieldMap.put(x.get("columnname"), x.get("datatype")));
        baseCache.set("ebuilder-installer",
                "field-map-" + schema + tableName, JSONObject.toJSONString(fieldMap),
                30 * 60);

        return fieldMap;
    }

    /**
     * Downloads the package, extracts it, and returns one path for each entry in the first folder
     * of the extraction; these paths become the queue items.
     */
    private List<String> prePlan(SystemInstallerContext context) throws IOException {
        String zipFileAbp = FileUtil.getZipFileAbp(context.getTaskId(), context.getGroupServiceName());
        FileData fileByte = fileDownloadClient.getFileByte(Long.valueOf(context.getFileId()));

        FileUtil.persistenceFile(zipFileAbp, fileByte.getInputStream());
        File downloadFile = new File(zipFileAbp);

        File unzip = ZipUtil.unzip(downloadFile);
        // 真正解压目录
        File realFile = unzip.listFiles()[0];
        String absolutePath = realFile.getAbsolutePath();
        // 压缩文件 记录下来删除
        deleteFileLocal.get().add(unzip.getAbsolutePath());
        deleteFileLocal.get().add(downloadFile.getAbsolutePath());

        List<String> fileAbpList = new ArrayList<>();
        // Paths are joined with a slash, so root /tmp/x and child a give /tmp/x/a.
        for (String subFile : realFile.list()) {
            fileAbpList.add(absolutePath + "/" + subFile);
        }

        return fileAbpList;
    }

    /**
     * Takes directory paths from the queue for its entrust id and imports the per-table zips under
     * each one. It shares configMap, errorLog and the latch with the other runners.
     */
    class InstallerTaskRunner implements Runnable {
        // 委托id 区分队列
        private Long entrustId;

        private Long employeeId;

        private String tenantKey;

        private String serviceName;

        private StringBuffer errorLog;

        private CountDownLatch countDownLatch;

        private Map<String, EbuilderPackingSystemConfig> configMap;

        public InstallerTaskRunner(Long entrustId, Long employeeId, String tenantKey, String serviceName,
                                   StringBuffer errorLog, CountDownLatch countDownLatch,Map<String, EbuilderPackingSystemConfig> configMap) {
            this.entrustId = entrustId;
            this.employeeId = employeeId;
            this.tenantKey = tenantKey;
            this.serviceName = serviceName;
            this.errorLog = errorLog;
            this.countDownLatch = countDownLatch;
            this.configMap = configMap;
        }

        @Override
        public void run() {
            try {
                String fileAbp = null;
                // The loop ends at the first blank path, so the runner stops as soon as the queue
                // for this id gives nothing back.
                while (StringUtils.isNotBlank(fileAbp = QueueDispatchUtil.getNextEntity(this.entrustId))) {

                    // Progress is written each time a path is taken, before its files are read.
                    setCacheProgress(this.serviceName, this.tenantKey, this.entrustId);

                    File subFile = new File(fileAbp);
                    for (String fileName : subFile.list()) {
                        String tempFileAbp = fileAbp + "/" + fileName;

                        // 单张表 数据包
                        File itemUnZip = ZipUtil.unzip(tempFileAbp).listFiles()[0];
                        String absolutePath = itemUnZip.getAbsolutePath();
                        //数据文件
                        for (String jsonFile : itemUnZip.list()) {
                            String dataJsonStr = new String(FileUtil.getFileByte(absolutePath + "/" + jsonFile), StandardCharsets.UTF_8);

                            // Blank file content is replaced before parsing, and an empty or null
                            // list is skipped before any table lookup.
                            List<Map<String, Object>> recordList = JSONObject.parseObject(StringUtils.isNotBlank(dataJsonStr) ? dataJsonStr : "{}",
                                    new TypeReference<List<Map<String, Object>>>() {
                                    }, new Feature[0]);

                            if(CollectionUtils.isEmpty(recordList)){
                                continue;
                            }

                            // The table name is the file name up to its first hyphen, so
                            // order_line-3.json gives order_line. With no hyphen, the whole file
                            // name, extension included, is used.
                            String tableName = jsonFile.split("-")[0];
                            // configMap must contain this table name; its schema name chooses
                            // which columns are looked up.
                            Map<String, String> fieldMap = queryTableFieldMap(tableName,configMap.get(tableName).getSchemaName(), tenantKey);
                            //添加默认字段
                            List<Map<String, Object>> newRecordList = recordList.stream().map(item -> {
                                // Each record gets default columns from the employee id, the
                                // tenant and the configured tenant-key column before the SQL is
                                // built.
                                return ImportUtils.specialTreatmentInsertColumn(employeeId,
                                        configMap.get(tableName).getTenantKeyColumn(),tenantKey, fieldMap,item);
                            }).collect(Collectors.toList());
                            // 批量插入
                            String[] tempArray = ImportUtils.generateBatchInsertSql(newRecordList, fieldMap);

                            String databaseId = DatabaseUtil.getDatabaseId();
                            // Element 0 is the column list and element 1 is the values part, which
                            // goes after VALUES.
                            String field = tempArray[0];
                            String batchValue = tempArray[1];

                            // For the database ids oracle and postgresql the statement runs
                            // through JdbcTemplate; any other id goes through the mapper's
                            // saveData.
                            if(StringUtils.equalsIgnoreCase(databaseId,"oracle") || StringUtils.equalsIgnoreCase(databaseId,"postgresql")){
                                String sql = "INSERT INTO " + tableName + " " + field + " VALUES " + batchValue;
                                jdbcTemplate.update(sql);
                            }else{
                                importDatasMapper.saveData(tableName, field, batchValue);
                            }

                        }

                    }
                }
            } catch (Exception ex) {
                // An exception stops the rest of this runner's work, while the other runners keep
                // taking entries.
                errorLog.append(ex.getMessage()).append("\n");
            } finally {
                // Counting down in finally stops the caller's await from hanging when this runner
                // throws.
                countDownLatch.countDown();
            }
        }
    }

    /**
     * Synchronized on the service, so runners write progress one at a time. The two counts from
     * the queue become a progress string stored under a key for each service and tenant.
     */
    private synchronized void setCacheProgress(String serviceName, String tenantKey, Long threadId) {
        Integer[] count = QueueDispatchUtil.getCount(threadId);

        String progress = SystemInstallerUtil.getProgress(Long.valueOf(count[0]), Long.valueOf(count[1]));
        String progressCacheKey = SystemInstallerUtil.getProgressCacheKey(serviceName, tenantKey);
        // 180s 失效
        baseCache.set("ebuilder-installer", progressCacheKey, progress, 180);
    }
}
