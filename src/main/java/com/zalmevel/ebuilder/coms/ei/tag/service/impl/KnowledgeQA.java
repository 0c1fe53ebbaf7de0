/*
 * Rewrites placeholder ids inside component configs for the knowledgeQA tag. handleConfig needs
 * two tagged entities, uf_wenda_wenti and uf_wenda_guanzhu. It maps placeholders to both entity
 * ids, the app id, two pages found by name and fields found by column name in each entity, then
 * substitutes all of them in every config. Field info for the first entity is required, while
 * missing field info for the second only skips that entity's two fields.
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
public class KnowledgeQA extends TagAbstract {

	private static final Logger log = LoggerFactory.getLogger(KnowledgeQA.class);


	@Override
	public String getAppTag() {
		return "knowledgeQA";
	}

	public KnowledgeQA(TagUtil tagUtil) {
		super(tagUtil);
		// Called from the constructor after super, so the list exists and holds these four ids for
		// the instance's life.
		addComponentIds();
	}

	@Override
	public void addComponentIds() {
		// 问题首页
		componentIds.add("e50e4501d6ec4f7f904dd113c28320df");
		// 问题详情
		componentIds.add("db7abbec6c7542c7b0a5547420cf31c3");
		// 问题详情回帖
		componentIds.add("a5f02ce35bdb49469ce8e5c94eb4dba3");
		// 问答库
		componentIds.add("c25cf07d4cda43d0805eba61d831189d");
	}

	@Override
	public void handleConfig(Long appId, List<ComponentCustomBO> customBos, String tenantKey, String groupKey) {
		// Delegates with the current UserContext user as employeeId.
		handleConfig(appId, customBos, UserContext.getUserId(), tenantKey, groupKey);
	}

	@Override
	public void handleConfig(Long appId, List<ComponentCustomBO> customBos, Long employeeId, String tenantKey,
							 String groupKey) {
		// 1. 根据标签获取问题实体和关注实体
		String objId1 = tagUtil.getObjsByTag(appId, "uf_wenda_wenti", tenantKey, groupKey);
		String objId2 = tagUtil.getObjsByTag(appId, "uf_wenda_guanzhu", tenantKey, groupKey);
		// Both entities must resolve; if either id is empty, no config is changed.
		if (Util.isEmpty(objId1) || Util.isEmpty(objId2)) {
			return;
		}
		// 获取应用下所有页面
		List<Map<String, Object>> pages = tagUtil.getPages(appId, tenantKey, groupKey);
		if (log.isInfoEnabled()) {
			log.info("KnowledgeQA appId: {}, pages: {}", appId, JSONUtil.stringify(pages));
		}
		Map<String, String> replaceIdMap = new HashMap<>();
		replaceIdMap.put("954948260040286209", objId1);
		replaceIdMap.put("954948260040286212", objId2);
		// The app id itself is substituted, converted to text by null2String.
		replaceIdMap.put("954948234296238083", Util.null2String(appId));

		for (Map<String, Object> page : pages) {
			String id = Util.null2String(page.get("id"));
			String name = Util.null2String(page.get("name"));
			// Exact name matches; for duplicate names, the last page id wins.
			if ("问答首页".equals(name)) {
				// 问答中心
				replaceIdMap.put("954948242866233348", id);
			} else if ("我的问答".equals(name)) {
				// 我的问答
				replaceIdMap.put("954948242866233349", id);
			}
		}

		// 4. 获取问题实体的字段信息
		List<Map<String, Object>> tables1 = tagUtil.getFields(objId1, Util.null2String(appId), employeeId, tenantKey);
		// Without fields for the first entity the method returns, so even the entity, app and page
		// ids above go unapplied.
		if (tables1 == null || tables1.size() == 0) {
			return;
		}
		// 5. 根据字段信息处理配置项并把名称变动ID保存至映射Map中
		List<Map<String, Object>> fields1 = (List<Map<String, Object>>) tables1.get(0).get("fields");
		for (Map<String, Object> field : fields1) {
			if (field.get("config") instanceof Map) {
				Map<String, Object> config = (Map<String, Object>) field.get("config");
				String id = Util.null2String(field.get("id"));
				String columnName = Util.null2String(config.get("columnName"));
				if ("twr".equalsIgnoreCase(columnName)) {
					// 提问人字段ID
					replaceIdMap.put("954948260040286230", id);

				} else if ("wtms".equalsIgnoreCase(columnName)) {
					// 问题描述字段ID
					replaceIdMap.put("954948260040286220", id);
				}
			}
		}
		// 9. 获取关注实体的字段信息
		List<Map<String, Object>> tables2 = tagUtil.getFields(objId2, Util.null2String(appId), employeeId, tenantKey);

		// Unlike the first entity, missing field info here is tolerated: its two placeholders just
		// stay unreplaced.
		if (tables2 != null && tables2.size() > 0) {
			// 10. 根据字段信息处理配置项并把名称变动ID保存至映射Map中
			List<Map<String, Object>> fields2 = (List<Map<String, Object>>) tables2.get(0).get("fields");
			for (Map<String, Object> field : fields2) {
				if (field.get("config") instanceof Map) {
					Map<String, Object> config = (Map<String, Object>) field.get("config");
					String id = Util.null2String(field.get("id"));
					String columnName = Util.null2String(config.get("columnName"));
					// Column names match ignoring case; other columns are ignored.
					if ("yh".equalsIgnoreCase(columnName)) {
						// 用户
						replaceIdMap.put("954948260040286260", id);

					} else if ("wd".equalsIgnoreCase(columnName)) {
						// 问答id
						replaceIdMap.put("954948260040286261", id);
					}
				}
			}
		}

		// 6. 遍历所有组件配置项，通过唯一ID进行字符串替换
		for (ComponentCustomBO customBo : customBos) {
			for (String key : replaceIdMap.keySet()) {
				// Keys are digit-only, so replaceAll's regex matches them literally and replaces
				// every occurrence.
				customBo.setConfig(customBo.getConfig().replaceAll(key, replaceIdMap.get(key)));
			}
		}
	}
}
