/*
 * Rewrites placeholder ids inside component configs for the docPointApp tag. handleConfig finds
 * the entity tagged docPointDetailForm, one page by name and five fields by column name. It builds
 * a map from fixed placeholder ids to these live ids, then replaces every placeholder in each
 * config. The four-argument overload supplies the current UserContext user as the employee id. The
 * constructor fills componentIds, which the base class exposes through getComponentIds.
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
public class DocPointApp extends TagAbstract {

	private static final Logger log = LoggerFactory.getLogger(DocPointApp.class);


	public DocPointApp(TagUtil tagUtil) {
		super(tagUtil);
		// Runs after super, so componentIds already exists; the list is filled once per instance.
		addComponentIds();
	}

	@Override
	public String getAppTag() {
		return "docPointApp";
	}

	@Override
	protected void addComponentIds() {
		componentIds.add("de82e2d71b0e44aaabe93d2504f4dd98");
		componentIds.add("e2e2650e1ecd465795df222a038f09b0");
		componentIds.add("b8b849321d5943858118e68530c29301");
		componentIds.add("ca510445a6914c14b3b1e500334a4062");
		componentIds.add("f55ea64bccb1472c89375e9ed1ea550d");
		componentIds.add("cce4f8278bf843098355598301b0390c");
		componentIds.add("b9619e98a359468f8bfdae61e68dd6bb");
		componentIds.add("ed726a23c0024d9f99bda3755ffa8327");
	}

	@Override
	public void handleConfig(Long appId, List<ComponentCustomBO> customBos, String tenantKey, String groupKey) {
		handleConfig(appId, customBos, UserContext.getUserId(), tenantKey, groupKey);
	}

	@Override
	public void handleConfig(Long appId, List<ComponentCustomBO> customBos, Long employeeId, String tenantKey, String groupKey) {
		// 1. 根据标签获取积分实体detail
		String objId = tagUtil.getObjsByTag(appId, "docPointDetailForm", tenantKey, groupKey);
		// If no entity carries the tag, the method returns and every config is left unchanged.
		if (Util.isEmpty(objId)) {
			return;
		}
		// 获取应用下所有页面
		List<Map<String, Object>> pages = tagUtil.getPages(appId, tenantKey, groupKey);
		if (log.isInfoEnabled()) {
			log.info("DocPointApp appId: {}, pages: {}", appId, JSONUtil.stringify(pages));
		}
		Map<String, String> replaceIdMap = new HashMap<>();
		replaceIdMap.put("949841771404271618", objId);

		for (Map<String, Object> page : pages) {
			String id = Util.null2String(page.get("id"));
			String name = Util.null2String(page.get("name"));
			if ("我的积分".equals(name)) {
				// If several pages share this name, the last one in the list wins.
				replaceIdMap.put("949841779976437764", id);
			}
		}

		// 4. 获取实体detail唯一标签字段信息
		List<Map<String, Object>> tables = tagUtil.getFields(objId, Util.null2String(appId), employeeId, tenantKey);
		// Returning here leaves the configs untouched, even though the entity and page ids were
		// already collected.
		if (tables == null || tables.size() == 0) {
			return;
		}
		// 5. 根据唯一标签字段信息处理配置项并把名称变动ID保存至映射Map中
		List<Map<String, Object>> fields = (List<Map<String, Object>>) tables.get(0).get("fields");
		for (Map<String, Object> field : fields) {
			// Fields whose config isn't a map are skipped; columnName matches ignore case, and
			// unmatched columns add nothing.
			if (field.get("config") instanceof Map) {
				Map<String, Object> config = (Map<String, Object>) field.get("config");
				String id = Util.null2String(field.get("id"));
				String columnName = Util.null2String(config.get("columnName"));
				if ("jfz".equalsIgnoreCase(columnName)) {
					// 处理积分值字段ID
					replaceIdMap.put("949841775908954124", id);

				} else if ("xm".equalsIgnoreCase(columnName)) {
					replaceIdMap.put("949841775908954116", id);

				} else if ("rqsj".equalsIgnoreCase(columnName)) {
					// 日期时间
					replaceIdMap.put("949841775908954122", id);

				} else if ("bm".equalsIgnoreCase(columnName)) {
					// 部门
					replaceIdMap.put("949841775908954126", id);

				} else if ("fb".equalsIgnoreCase(columnName)) {
					replaceIdMap.put("949841775908954125", id);
				}
			}
		}
		// 6. 遍历所有组件配置项，通过唯一ID进行字符串替换
		for (ComponentCustomBO customBo : customBos) {
			for (String key : replaceIdMap.keySet()) {
				// replaceAll treats the key as a regex, and these keys are plain digits, so each
				// occurrence is matched literally; placeholders whose target was never found stay
				// in the config as they were.
				customBo.setConfig(customBo.getConfig().replaceAll(key, replaceIdMap.get(key)));
			}
		}
	}
}
