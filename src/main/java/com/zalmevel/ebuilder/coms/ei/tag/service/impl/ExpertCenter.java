/*
 * Rewrites placeholder ids inside component configs for the expertCenter tag. handleConfig
 * resolves the entity tagged uf_expertinfo, one page by name and three fields by column name into
 * a map from placeholder to live id. It then substitutes each placeholder in every config. The
 * four-argument overload uses the current UserContext user as the employee id.
 */
package com.zalmevel.ebuilder.coms.ei.tag.service.impl;

import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.ei.tag.TagUtil;
import com.zalmevel.ebuilder.coms.ei.tag.bo.ComponentCustomBO;
import com.zalmevel.ebuilder.coms.ei.tag.service.TagAbstract;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ExpertCenter extends TagAbstract {

	private static final Logger log = LoggerFactory.getLogger(ExpertCenter.class);

	public ExpertCenter(TagUtil tagUtil) {
		super(tagUtil);
		// Fills componentIds once at construction with the two ids below.
		addComponentIds();
	}

	@Override
	public String getAppTag() {
		return "expertCenter";
	}

	@Override
	public void addComponentIds() {
		// 专家信息
		componentIds.add("df4f576ac62c4361a1e5e664af130b76");
		// 选择专家
		componentIds.add("e96561b86fa14892a4e740c1466e4280");
	}

	@Override
	public void handleConfig(Long appId, List<ComponentCustomBO> customBos, String tenantKey,
							 String groupKey) {
		// Delegates with the current UserContext user as employeeId.
		handleConfig(appId, customBos, UserContext.getUserId(), tenantKey, groupKey);
	}

	@Override
	public void handleConfig(Long appId, List<ComponentCustomBO> customBos, Long employeeId,
			String tenantKey, String groupKey) {
		// 1. 根据标签获取专家实体
		String objId = tagUtil.getObjsByTag(appId, "uf_expertinfo", tenantKey, groupKey);
		// Without the tagged entity nothing is replaced.
		if (Util.isEmpty(objId)) {
			return;
		}
		// 获取应用下所有页面
		List<Map<String, Object>> pages = tagUtil.getPages(appId, tenantKey, groupKey);
		if (log.isInfoEnabled()) {
			log.info("ExpertCenter appId: {}, pages: {}", appId, JSONUtil.stringify(pages));
		}
		Map<String, String> replaceIdMap = new HashMap<>();
		// The entity id replaces its placeholder whatever pages or fields are found later.
		replaceIdMap.put("951634044060475396", objId);
		for (Map<String, Object> page : pages) {
			String id = Util.null2String(page.get("id"));
			String name = Util.null2String(page.get("name"));
			// Exact, case-sensitive name match; if names are duplicated, the last page wins.
			if ("专家展示页面".equals(name)) {
				// 专家中心
				replaceIdMap.put("951634031243001861", id);
			}
		}

		// 4. 获取实体detail唯一标签字段信息
		List<Map<String, Object>> tables = tagUtil.getFields(objId, Util.null2String(appId), employeeId, tenantKey);
		// Missing field info returns before any substitution, so the page id collected above is
		// not applied either.
		if (tables == null || tables.size() == 0) {
			return;
		}
		// 5. 根据唯一标签字段信息处理配置项并把名称变动ID保存至映射Map中
		List<Map<String, Object>> fields = (List<Map<String, Object>>) tables.get(0).get("fields");
		for (Map<String, Object> field : fields) {
			// Only fields with a map config and a matching columnName (case ignored) contribute
			// ids.
			if (field.get("config") instanceof Map) {
				Map<String, Object> config = (Map<String, Object>) field.get("config");
				String id = Util.null2String(field.get("id"));
				String columnName = Util.null2String(config.get("columnName"));
				if ("zjmc".equalsIgnoreCase(columnName)) {
					// 处理专家名称字段ID
					replaceIdMap.put("951634044060475412", id);

				} else if ("zjfl".equalsIgnoreCase(columnName)) {
					// 专家分类
					replaceIdMap.put("951634044060475413", id);
				} else if ("zjjj".equalsIgnoreCase(columnName)) {
					// 专家简介
					replaceIdMap.put("951634044060475417", id);
				}
			}
		}
		// 6. 遍历所有组件配置项，通过唯一ID进行字符串替换
		for (ComponentCustomBO customBo : customBos) {
			for (String key : replaceIdMap.keySet()) {
				// Each config is rewritten once per key; a key absent from the config leaves it
				// unchanged.
				customBo.setConfig(customBo.getConfig().replaceAll(key, replaceIdMap.get(key)));
			}
		}
	}
}
