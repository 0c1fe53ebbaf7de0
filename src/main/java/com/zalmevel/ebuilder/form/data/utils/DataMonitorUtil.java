/*
 * Records slow data-collection runs as DataMonitorPO rows. buildParam turns a batch DTO, its
 * result rows, the form parameter and an elapsed time into a PO. writeMonitorLog saves that PO
 * only when the time reaches the configured limit, and writeMonitorLogAsync runs it on a shared
 * pool. monitor instead wraps a Callable: it stamps create and update times, the elapsed
 * milliseconds and the returned data ids onto a PO the caller supplies, without saving it.
 * monitorAsync runs monitor on the same pool and drops the result.
 */
package com.zalmevel.ebuilder.form.data.utils;

import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.data.po.DataMonitorPO;
import com.zalmevel.ebuilder.form.core.service.data.DataMonitorBaseService;
import com.zalmevel.ebuilder.form.data.dto.FormDataBatchDealDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 数据采集组件监控 日志记录
 */
@Component
public class DataMonitorUtil {

    @Autowired
    private DataMonitorBaseService dataMonitorBaseService;

    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;

    /**
     * One pool is shared by every instance and by the static methods, and it is created when the
     * class loads.
     */
    private static final Executor EXECUTOR = EbuilderFormThreadPoolConfig.getThreadPool(
            "dataMonitorExecutor", 50, 100, 100);

    private static final Logger logger = LoggerFactory.getLogger(DataMonitorUtil.class);


    /**
     * 构建数据采集组件监控日志数据
     */
    public static DataMonitorPO buildParam(FormDataBatchDealDto formDataBatchDealDto,
                                           List<FormDataDto> formDataDtos,
                                           String formParam,
                                           Long costTime,
                                           User user) {
        // Each null or empty argument is replaced with a default so the getters below cannot hit
        // null: an empty DTO, a user for the current tenant, or an empty list.
        formDataBatchDealDto = Util.emptyOr(formDataBatchDealDto, new FormDataBatchDealDto());
        user = Util.emptyOr(user, new SimpleEmployee(UserUtils.getCurrentTenantKey()));
        formDataDtos = Util.emptyOr(formDataDtos, Collections.emptyList());
        DataMonitorPO dataMonitorPO = new DataMonitorPO();
        // 公共字段
        BaseEntityUtil.initBaseAttr(dataMonitorPO, user);
        // This is set after initBaseAttr, so it overrides any value that call gave the field.
        dataMonitorPO.setDeleteType(3);

        dataMonitorPO.setMonitorId(formDataBatchDealDto.getMonitorId());
        dataMonitorPO.setAccessId(formDataBatchDealDto.getAccessId());
        dataMonitorPO.setObjId(formDataBatchDealDto.getObjId());
        dataMonitorPO.setReqParam(formDataBatchDealDto.getReqParam());
        dataMonitorPO.setCostTime(costTime);
        dataMonitorPO.setFormParam(formParam);

        // Ids are joined with commas in list order; for example, rows with ids 11 and 12 give
        // "11,12", and an empty list gives an empty string.
        String dataIds = formDataDtos.stream()
                .map(e -> Util.null2String(e.getDataId()))
                .collect(Collectors.joining(","));
        dataMonitorPO.setDataIds(dataIds);
        return dataMonitorPO;
    }

    /**
     * 并发写入日志, 避免影响处理速度
     */
    public void writeMonitorLogAsync(FormDataBatchDealDto formDataBatchDealDto,
                                     List<FormDataDto> formDataDtos,
                                     String formParam,
                                     Long costTime,
                                     User user) {
        // The task captures the same DTO and list references, so the caller should not change them
        // after this call; errors show up only in the log.
        EXECUTOR.execute(() -> writeMonitorLog(formDataBatchDealDto, formDataDtos, formParam, costTime, user));
    }

    /**
     * 写入日志
     */
    public void writeMonitorLog(FormDataBatchDealDto formDataBatchDealDto,
                                List<FormDataDto> formDataDtos,
                                String formParam,
                                Long costTime,
                                User user) {

        try {
            // 只有时间大于指定阀值, 才进行记录
            int dataExecuteTime = ebuilderConfiguration.getDataConfig().getDataExecTimeLimit();
            // A null time is always recorded; otherwise a run is saved only when it meets the
            // limit. For example, with a limit of 500, a cost of 300 is skipped and a cost of 500
            // is saved.
            if (costTime == null || costTime >= dataExecuteTime) {
                DataMonitorPO dataMonitorPO = buildParam(formDataBatchDealDto, formDataDtos, formParam, costTime, user);
                dataMonitorBaseService.save(dataMonitorPO);
            }
        } catch (Exception e) {
            // Any failure, including the config lookup or the save, is logged and swallowed, so
            // the caller is never interrupted.
            logger.error("writeMonitorLog param:{}. err", formDataBatchDealDto, e);
        }
    }

    /**
     * 异步监控方法, 避免影响业务代码处理速度
     */
    public static <T> void monitorAsync(DataMonitorPO dataMonitorPO, Callable<T> callable) {
        // The callable's result is thrown away; the PO is filled on a pool thread and nothing here
        // saves it.
        EXECUTOR.execute(() -> monitor(dataMonitorPO, callable));
    }

    /**
     * 监控方法
     * 记录执行耗时及返回的数据id,
     * 所有异常不会抛出
     */
    public static <T> T monitor(DataMonitorPO dataMonitorPO, Callable<T> callable) {

        LocalDateTime startTime = LocalDateTime.now();
        // dataMonitorPO must be non-null; the start time is written before the call so it is set
        // even if the call fails.
        dataMonitorPO.setCreateTime(Timestamp.valueOf(startTime));
        T result = null;

        try {
            result = callable.call();
        } catch (Exception e) {
            // Only Exception subclasses are caught; in that case result stays null, so the dataIds
            // step below is skipped.
            logger.error("writeMonitorLog monitor:{} err:", dataMonitorPO, e);
        } finally {
            LocalDateTime endTime = LocalDateTime.now();
            dataMonitorPO.setUpdateTime(Timestamp.valueOf(endTime));
            // Elapsed milliseconds are measured with LocalDateTime, so a wall-clock change during
            // the call alters the value.
            long millis = Duration.between(startTime, endTime).toMillis();
            dataMonitorPO.setCostTime(millis);
            // Only a List result replaces dataIds; elements that are not FormDataDto are skipped,
            // so a list of other types yields an empty string.
            if (result instanceof List) {
                StringJoiner dataIds = new StringJoiner(",");
                List<?> dataList = (List<?>) result;
                for (Object data : dataList) {
                    if (!(data instanceof FormDataDto)) {
                        continue;
                    }
                    FormDataDto formDataDto = (FormDataDto) data;
                    dataIds.add(StringUtils.toString(formDataDto.getDataId()));
                }
                dataMonitorPO.setDataIds(dataIds.toString());
            }
        }
        // Returns null when the callable failed or returned null; the PO is only filled here, and
        // the caller must save it.
        return result;
    }

}
