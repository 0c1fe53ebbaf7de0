/*
 * Consumes the five packing queues that EbuilderPackingQueueImpl registers. Packing-task messages
 * go to PackingService.handlePackingTask with per-task report settings wrapped around the call.
 * Final-result messages go to PackingService.packingFinalResultCallback behind a cache flag that
 * drops repeats. The three monitor queues only write short-lived BaseCache entries keyed by task
 * and service: a timestamp, fixed check flags, a fixed version string, or the outcome of a file
 * upload/download round trip. These entries can then be read back from the cache as proof that the
 * service is alive and its queue works.
 */
package com.zalmevel.ebuilder.common.packing.async;

import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.async.bean.AsyncBean;
import com.zalmevel.common.async.consumer.anno.method.AsyncListener;
import com.zalmevel.common.async.consumer.bean.listener.AsyncListenerResultBean;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.ebuilder.common.packing.common.consts.EbuilderPackingConst;
import com.zalmevel.ebuilder.common.packing.common.enums.EbPackingErrorEnum;
import com.zalmevel.ebuilder.common.packing.common.exception.EbPackingException;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;
import com.zalmevel.ebuilder.common.packing.dto.PackingFinalResultContext;
import com.zalmevel.ebuilder.common.packing.service.PackingService;
import com.zalmevel.ebuilder.common.packing.utils.EPReportUtil;
import com.zalmevel.ebuilder.common.packing.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.packing.utils.PackingUtil;
import com.zalmevel.ebuilder.common.packing.utils.Util;
import com.zalmevel.eteams.file.client.file.FileData;
import com.zalmevel.file.ud.api.FileDownloadService;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class EbuilderPackingTaskPublicListener {
	
	private static final Logger logger = LoggerFactory.getLogger(EbuilderPackingTaskPublicListener.class);
	
	@Resource
	private PackingService packingService;
	
	@Resource
	private BaseCache baseCache;

	@Resource
	FileDownloadService fileDownloadService;

	/**
	 * The placeholders resolve as in EbuilderPackingQueueImpl, including the default group "0", so
	 * this listens on the queue registered there.
	 */
	@AsyncListener(queues = {"Public-${spring.application.name}-EbuildPackingQueue${weaver.publishkit.group:0}"})
	public AsyncListenerResultBean receive(AsyncBean<EbuilderPackingContext> asyncBean) {
		EbuilderPackingContext packingContext = asyncBean.getMessage();
		try {
			logger.info("导出任务执行：{} 服务收到新的打包任务=========== , {}", packingContext.getServiceName(), JSON.toJSONString(packingContext));
			// The service key and the report flag are set on EPReportUtil before the task is
			// handled, and the finally block closes the log by packing task id.
			EPReportUtil.setServiceUniqueKey(packingContext);
			EPReportUtil.setPackingReportThreadLocal(packingContext.isWriteReport());
			packingService.handlePackingTask(packingContext);
		} finally {
			// Runs even when handlePackingTask throws; the exception still propagates, so the
			// success result below is only built after normal handling.
			EPReportUtil.endLog(packingContext.getPackingTaskId().toString());
		}
		AsyncListenerResultBean asyncListenerResultBean = new AsyncListenerResultBean();
		asyncListenerResultBean.setStatus(true);
		return asyncListenerResultBean;
	}

	@AsyncListener(queues = {"Public-${spring.application.name}-Ebuilder-health-monitor${weaver.publishkit.group:0}"})
	public AsyncListenerResultBean receiveHealthMonitor(AsyncBean<String> asyncBean) {
		AsyncListenerResultBean asyncListenerResultBean = new AsyncListenerResultBean();
		asyncListenerResultBean.setStatus(true);
		// The message is JSON carrying taskId and serviceName. For taskId 42 and service "form",
		// the key becomes "service-monitor:42:form" in the "ebuilder" cache and holds the receipt
		// time in milliseconds for the FIVE_MIN period.
		JSONObject map = JSON.parseObject(asyncBean.getMessage());
		//保存健康数据
		baseCache.set("ebuilder", "service-monitor:" + map.get("taskId") + ":" + map.get("serviceName"),
				System.currentTimeMillis(), GeneralUtil.getConstantValue(ConstantEnum.FIVE_MIN.getName()));
		logger.info("mq校验消息成功接收");
		// Both check flags are set to true unconditionally and stored as JSON under the health key
		// plus ":otherCheckMap", with the same five-minute expiry.
		HashMap<String, Boolean> otherCheckMap = new HashMap<>();
		otherCheckMap.put("packing_server_data_id",true);
		otherCheckMap.put("packing_server_common_table",true);
		String key = "service-monitor:" + map.get("taskId") + ":" + map.get("serviceName") + ":otherCheckMap";
		baseCache.set("ebuilder", key,JSON.toJSONString(otherCheckMap),GeneralUtil.getConstantValue(ConstantEnum.FIVE_MIN.getName()));
		logger.info("taskId:{} key:{} otherCheckMap:{}",map.get("taskId"),key,otherCheckMap);
		return asyncListenerResultBean;
	}
	@AsyncListener(queues = {"Public-${spring.application.name}-packing-version-monitor${weaver.publishkit.group:0}"})
	public AsyncListenerResultBean receiveVersionMonitor(AsyncBean<String> asyncBean) {
		AsyncListenerResultBean asyncListenerResultBean = new AsyncListenerResultBean();
		asyncListenerResultBean.setStatus(true);
		JSONObject map = JSON.parseObject(asyncBean.getMessage());
		// Unlike the health monitor, this uses the "ebuilder-packing" cache and stores the fixed
		// value "1.0.0" for the task and service.
		baseCache.set("ebuilder-packing", "version-monitor:" + map.get("taskId") + ":" + map.get("serviceName"),
				"1.0.0", GeneralUtil.getConstantValue(ConstantEnum.FIVE_MIN.getName()));
		return asyncListenerResultBean;
	}
	@AsyncListener(queues = {"Public-${spring.application.name}-packingFinalResultQueue${weaver.publishkit.group:0}"})
	public AsyncListenerResultBean receivePackingResult(AsyncBean<PackingFinalResultContext> asyncBean) {
		AsyncListenerResultBean asyncListenerResultBean = new AsyncListenerResultBean();
		asyncListenerResultBean.setStatus(true);
		// 杜绝由于MQ重复导致的问题
		PackingFinalResultContext finalResultContext = asyncBean.getMessage();
		// The dedup key combines task, export and service, for example
		// "PackingFinalResult:42:7:form", so only an identical repeat is dropped.
		String cacheKey = "PackingFinalResult:" + finalResultContext.getTaskId() + ":" + finalResultContext.getExportId()
				+ ":" + finalResultContext.getServiceName();
		String taskHandleFlag = Util.null2String(baseCache.get("ebuilder-packing", cacheKey));
		// A missing entry never equals "1", so the first delivery always passes this check.
		if ("1".equals(taskHandleFlag)) {
			return asyncListenerResultBean;
		}
		// The flag is written before the callback runs, so a repeat arriving within HALF_HOUR is
		// skipped even while the first delivery is still being processed or if it failed.
		baseCache.set("ebuilder-packing", cacheKey, "1",
				GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
		logger.info("{}服务收到导出最终结果信息:{}", finalResultContext.getServiceName(), JSON.toJSONString(finalResultContext));
		packingService.packingFinalResultCallback(finalResultContext);
		return asyncListenerResultBean;
	}

	@AsyncListener(queues = {"Public-${spring.application.name}-packing-file-monitor${weaver.publishkit.group:0}"})
	public AsyncListenerResultBean receiveFileHealthMonitor(AsyncBean<String> asyncBean) {
		logger.info("文件上传和下载检测队列，接收到参数：{}", asyncBean.getMessage());
		JSONObject map = JSON.parseObject(asyncBean.getMessage());
		String employeeId = map.getString("employeeId");
		String tenantKey = map.getString("tenantKey");
		// The employee and tenant from the message are set on TenantRpcContext so the upload and
		// download calls below run under them; the finally block removes both.
		TenantRpcContext.setTargetEmployeeId(employeeId);
		TenantRpcContext.setTargetTenantKey(tenantKey);
		String serviceName = map.getString("serviceName");

		AsyncListenerResultBean asyncListenerResultBean = new AsyncListenerResultBean();
		asyncListenerResultBean.setStatus(true);
		// A fixed text is uploaded and read back, and status stays "fail" unless the round trip
		// returns exactly this text.
		String data = "upload or download";
		String status = "fail";
		try {
			// The generated id names both the uploaded file "{id}.json" and the temp subdirectory,
			// giving each check its own location.
			long importTaskId = IdGenerator.generate();
			long st = System.currentTimeMillis();
			Long fileId = packingService.uploadJsonData(data, importTaskId + ".json", Util.getLongValue(employeeId));
			FileData fileData = this.fileDownloadService.downloadFile(fileId);

			String dir = EbuilderPackingConst.TEMP_DIR + File.separator + importTaskId;
			byte[] byteArr = fileData.getData();
			String fileName = fileData.getFileObj().getName();
			File file = PackingUtil.newFile(dir, fileName);

			FileUtils.writeByteArrayToFile(file, byteArr);

			// The downloaded bytes are written to disk and re-read with the platform default
			// charset before they are compared.
			String fileStr = FileUtil.readString(file, Charset.defaultCharset());
			if (data.equals(fileStr)) {
				status = "success";
			} else {
				logger.info("迁入校验文件服务上传数据和下载数据不一致：上传值：{},下载值：{}", data, fileStr);
				throw new EbPackingException(EbPackingErrorEnum.INSTALLER_FILE_UPLOAD_DOWNLOAD_EXCEPTION);
			}
			long et = System.currentTimeMillis();
			long time = et - st;
			logger.info("迁入校验文件服务 ,总耗时：{}", time);
		} catch (Exception e) {
			logger.error("上传或者下载文件失败：{}", e.getMessage(), e);
		} finally {
			TenantRpcContext.removeTargetTenantKey();
			TenantRpcContext.removeTargetEmployeeId();
		}

		// The outcome is written under "file-monitor:{serviceName}" for HALF_HOUR whether the
		// check passed or failed.
		baseCache.set("ebuilder-packing", "file-monitor:" + serviceName, status,
				GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));

		return asyncListenerResultBean;
	}

}
