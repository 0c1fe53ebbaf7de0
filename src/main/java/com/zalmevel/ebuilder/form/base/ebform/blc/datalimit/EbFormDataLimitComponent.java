/*
 * Enforces a yearly cap on how much data each tenant may create. Each tenant's current-year record
 * counts are summed across every RPC group of the form service. The count and limit are stored in
 * a per-tenant record, and a StatusMsg built from them is cached. The bulk refresh pages through
 * all tenant keys on a worker thread and runs the per-tenant refresh for each one, while
 * refreshAll first asks every group to refresh its own runtime count. checkAddDataLimitStatus
 * serves the cached status and rebuilds it from the stored record on a miss, and building a status
 * may set or clear the record's reminder flag.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.datalimit;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.bean.ebform.entity.StatusMsg;
import com.zalmevel.ebuilder.form.client.ebform.data.EbFormDataDubboService;
import com.zalmevel.ebuilder.form.client.ebform.data.entity.AddDataLimitRuntimeDTO;
import com.zalmevel.ebuilder.form.common.base.data.datalimit.AddDataLimitService;
import com.zalmevel.ebuilder.form.common.base.data.datalimit.AddDataLimitUtil;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.po.AddDataLimitPO;
import com.zalmevel.ebuilder.form.core.ebform.service.datalimit.AddDataLimitBaseService;
import com.zalmevel.publishkit.PublishkitBaseConfigService;
import com.zalmevel.publishkit.api.util.PublishKitRuntimeUtil;
import com.zalmevel.publishkit.functional.BusinessLogicWithoutResult;
import com.zalmevel.publishkit.util.RuntimeHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shardingsphere.core.route.type.standard.RouteDSThreadLocal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbFormDataLimitComponent implements AddDataLimitService {

	private static final Logger log = LoggerFactory.getLogger(EbFormDataLimitComponent.class);

	@Autowired
	private ObjDao objDao;

	@Autowired
	private AddDataLimitBaseService addDataLimitBaseService;

	@Autowired
	private BaseCache baseCache;

	@Autowired
	private RuntimeHelper runtimeHelper;

	@Autowired
	private PublishKitRuntimeUtil publishKitRuntimeUtil;

	@Autowired
	private PublishkitBaseConfigService publishkitBaseConfigService;

	/**
	 * Lifetime passed with every cached status: 16*24*60*60 = 1,382,400, the number of seconds in
	 * sixteen days.
	 */
	private Integer outTime = 16 * 24 * 60 * 60;



	/**
	 * 同步各个租户数据量
	 */
	@Override
	public void refreshDataCountByTenant() {
		// The group list is fetched once, on the calling thread, and shared by every tenant
		// refresh inside the submitted task.
		List<String> allRpcGroup = publishKitRuntimeUtil.getAllRpcGroup("ebuilderform");
		EbuilderFormThreadPoolConfig.getThreadPool("refreshDataCountByTenant").execute(new Runnable() {
			@Override
			public void run() {
				// The "allDS" route makes the tenant count and key queries span all data sources.
				// It is removed in the finally block so the pooled thread does not keep it.
				RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
				try {
				Integer totalNum = objDao.getObjAllTenantKeyCount();
				int totalPage = 1;
				int pageSize = 1000;
				if (totalNum > 0) {
					// Ceiling division over 1-based pages: 2500 keys give (2499)/1000+1 = 3 pages.
					totalPage = (totalNum - 1) / pageSize + 1;
					for (int k = 1; k <= totalPage; k++) {
						Page<PhysicalData> page = new Page<>(k, pageSize);
						// The route is set again before each page query so it holds for that query
						// after the previous page's tenant refreshes have run on this thread.
						RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
						List<String> tenantKeys = objDao.getObjAllTenantKey(page);
						for (String tenantKey : tenantKeys) {
							// A null limit keeps whatever limit is already stored for the tenant.
							refreshDataCountByTenant(allRpcGroup, tenantKey, null);
						}
					}
				}
				} finally {
					RouteDSThreadLocal.getRouteThreadLocal().remove();
				}
			}
		});
	}

	@Override
	public void refreshDataCountByTenant(String tenantKey, Long limitCount) {
		List<String> allRpcGroup = publishKitRuntimeUtil.getAllRpcGroup("ebuilderform");
		refreshDataCountByTenant(allRpcGroup, tenantKey, limitCount);
	}

	@Override
	public void refreshDataCountByTenant(List<String> allRpcGroup, String tenantKey, Long limitCount) {
		// Only a null list is refetched. An empty list makes the summing loop add nothing, so the
		// saved count is 0.
		if (allRpcGroup == null) {
			allRpcGroup = publishKitRuntimeUtil.getAllRpcGroup("ebuilderform");
		}
		List<String> finalallRpcGroup = allRpcGroup;
		runtimeHelper.performWithBatchSync(publishkitBaseConfigService.getPublishkitBaseConfig().getPublishRuntimeAppIds(), (BusinessLogicWithoutResult) () -> {
			Long totalCount = 0L;
			AddDataLimitPO addDataLimitPO = addDataLimitBaseService.getByTenantKey(tenantKey);
			// A tenant is counted only if it has a positive stored limit or receives a positive
			// new one. For example, a stored limit of -1 with a null limitCount saves and caches
			// nothing.
			if ((addDataLimitPO != null && addDataLimitPO.getLimitCount()!=null && addDataLimitPO.getLimitCount() > 0) || (limitCount != null && limitCount > 0)) {
				//汇总各个业务组的本年度数据量
				try {
					// Groups that return a null DTO or a null count contribute 0 to the sum.
					for (String groupKey : finalallRpcGroup) {
						EbFormDataDubboService ebFormDataDubboService = publishKitRuntimeUtil.buildRpcService(EbFormDataDubboService.class, groupKey);
						AddDataLimitRuntimeDTO addDataLimitRuntimeDTO = ebFormDataDubboService.queryAddDataLimitRuntime(tenantKey);
						if(addDataLimitRuntimeDTO!=null && addDataLimitRuntimeDTO.getCurrentYearCount() !=null){
							totalCount += addDataLimitRuntimeDTO.getCurrentYearCount();
						}
					}
				}catch (Exception e){
					// An exception from any group throws away the partial sum and replaces it with
					// the locally computed current-year count.
					log.error("处理独立部署能力失败:",e);
					//失败时改用本地统计的本年度数据量
					totalCount = addDataLimitBaseService.getCurrentYearDataCountByTenantKey(tenantKey, null);
				}
				Long currentCount = totalCount;
				// A record is created only when none exists. With a null limitCount its limit
				// stays unset, and constractStatusMsg then treats it as -1.
				if (addDataLimitPO == null) {
					addDataLimitPO = new AddDataLimitPO();
					addDataLimitPO.setId(IdGenerator.generate());
					addDataLimitPO.setCreateTime(DateUtil.getTimestamp());
					addDataLimitPO.setTenantKey(tenantKey);
					addDataLimitPO.setUpdateTime(DateUtil.getTimestamp());
					addDataLimitPO.setCurrentCount(currentCount);
					if (limitCount != null) {
						addDataLimitPO.setLimitCount(limitCount);
					}
					addDataLimitBaseService.save(addDataLimitPO);
				} else {
					addDataLimitPO.setUpdateTime(DateUtil.getTimestamp());
					addDataLimitPO.setCurrentCount(currentCount);
					if (limitCount != null) {
						addDataLimitPO.setLimitCount(limitCount);
					}
					addDataLimitBaseService.updateById(addDataLimitPO);
				}

				// The cached status is overwritten from the just-saved record, so later checks see
				// the new count without reading the database.
				baseCache.set("EBUILDER_FORM", AddDataLimitUtil.getCacheKey(tenantKey), constractStatusMsg(addDataLimitPO), outTime);
			}
		});

	}



	/**
	 * 全方面同步缓存
	 */
	@Override
	public void refreshAll(String tenantKey, Long limitCount) {
		//调用rpc层更新各配置服务
		String defaultRpcGroup = "ebuilderform";
		List<String> allRpcGroup = publishKitRuntimeUtil.getAllRpcGroup(defaultRpcGroup);
		// Each group refreshes its own runtime count first. The per-tenant refresh below then sums
		// those counts.
		for (String groupKey : allRpcGroup) {
			EbFormDataDubboService ebFormDataDubboService = publishKitRuntimeUtil.buildRpcService(EbFormDataDubboService.class, groupKey);
			ebFormDataDubboService.refreshRuntimeDataCountByTenant(tenantKey, limitCount);
		}
		//同步更新每个租户对应的业务系统的当前数据量
		refreshDataCountByTenant(allRpcGroup, tenantKey, limitCount);
	}

	@Override
	public StatusMsg constractStatusMsg(AddDataLimitPO addDataLimitPO) {
		// A tenant with no record is allowed without limit.
		if (addDataLimitPO == null) {
			return new StatusMsg(true);
		}

		// The missing-value defaults (limit -1, count 0) are written into the passed record but
		// are not saved here.
		if (Util.isEmpty(addDataLimitPO.getLimitCount())) {
			addDataLimitPO.setLimitCount(-1L);
		}

		if (Util.isEmpty(addDataLimitPO.getCurrentCount())) {
			addDataLimitPO.setCurrentCount(0L);
		}


		// A negative limit means unlimited; a reminder flag left at "1" is cleared.
		if (addDataLimitPO.getLimitCount() < 0) {
			if (Util.null2String(addDataLimitPO.getNeedRemind()).equals("1")) {
				//重置
				addDataLimitBaseService.setNeedRemind(addDataLimitPO.getId(), 0, addDataLimitPO.getTenantKey());
			}
			return new StatusMsg(true);
		} else {

			Map<Object, Object> data = new HashMap<>();
			data.put("currentCount", addDataLimitPO.getCurrentCount());
			data.put("limitCount", addDataLimitPO.getLimitCount());

			// Reaching the limit blocks creation: a count of 1000 against a limit of 1000 returns
			// false. The reminder is set only when the flag is still null or 0.
			if (addDataLimitPO.getCurrentCount() >= addDataLimitPO.getLimitCount()) {
				if (addDataLimitPO.getNeedRemind() == null || addDataLimitPO.getNeedRemind() == 0) {
					//首次超过最大创建数量时设置提醒
					addDataLimitBaseService.setNeedRemind(addDataLimitPO.getId(), 1,addDataLimitPO.getTenantKey());
				}
				return new StatusMsg(false, SystemEnv.getHtmlLabelName(272672, "当前租户可创建数据总量已达到最大数量，最大数量为") + addDataLimitPO.getLimitCount() + SystemEnv.getHtmlLabelName(272673, "条/年") + "!", data);
			} else {
				String msg = "";
				// 850/1000 = 0.85 exceeds 0.8, giving "85%" and setting the reminder on every
				// call. 800/1000 = 0.8 is not greater, so no warning is given.
				float occupyPercent = ((float) addDataLimitPO.getCurrentCount()) / addDataLimitPO.getLimitCount();
				if (occupyPercent > 0.8 ) {
					msg = "当前租户本年度数据可创建量已达到" + Math.round(occupyPercent * 100) + "%,请及时处理！";
					addDataLimitBaseService.setNeedRemind(addDataLimitPO.getId(), 1,addDataLimitPO.getTenantKey());
				}else if(Util.null2String(addDataLimitPO.getNeedRemind()).equals("1")){
						//重置
						addDataLimitBaseService.setNeedRemind(addDataLimitPO.getId(), 0,addDataLimitPO.getTenantKey());
					}
				return new StatusMsg(true, msg, data);
			}


		}

	}

	@Override
	public StatusMsg checkAddDataLimitStatus(String tenantKey) {
		StatusMsg statusMsg = null;
		try {
			// A cache read failure is logged and treated as a miss.
			if (baseCache.containsKey("EBUILDER_FORM", AddDataLimitUtil.getCacheKey(tenantKey))) {
				statusMsg = (StatusMsg) baseCache.get("EBUILDER_FORM", AddDataLimitUtil.getCacheKey(tenantKey));
			}
		}catch (Exception e){
			log.error("获取缓存报错:",e);
		}

		if (statusMsg == null) {
			AddDataLimitPO addDataLimitPO = addDataLimitBaseService.getByTenantKey(tenantKey);
			statusMsg = constractStatusMsg(addDataLimitPO);
			baseCache.set("EBUILDER_FORM", AddDataLimitUtil.getCacheKey(tenantKey), statusMsg, outTime);
		}
		// Blocked statuses get their message rebuilt from the limitCount in their data map, so the
		// text comes from the current label lookup. Statuses for tenants without a record carry no
		// data and are left as they are.
		if (!statusMsg.getStatus() && statusMsg.getData() != null) {
			statusMsg.setMsg(SystemEnv.getHtmlLabelName(272672, "当前租户可创建数据总量已达到最大数量，最大数量为") + statusMsg.getData().get("limitCount") + SystemEnv.getHtmlLabelName(272673, "条/年") + "!");
		}
		return statusMsg;

	}



}
