/*
 * Rewrites placeholder ids inside component configs for the knowledgeMap tag. handleConfig
 * collects live ids from four sources in order: the entity tagged knowledgeMaps, two pages matched
 * by name, six fields matched by column name from the entity's first table, and a form search
 * matched by name. It then substitutes each placeholder in every config. The form searches are
 * fetched only after the field step succeeds.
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
public class KnowledgeMap extends TagAbstract {

    private static final Logger log = LoggerFactory.getLogger(KnowledgeMap.class);

    public KnowledgeMap(TagUtil tagUtil) {
	super(tagUtil);
	// Runs after the base constructor, so the inherited list is ready to append to.
	addComponentIds();
    }

    @Override
    public String getAppTag() {
	return "knowledgeMap";
    }

    @Override
    protected void addComponentIds() {
	componentIds.add("e60dd9242a9c4fd78faa79593ee32222");
	componentIds.add("d2dcefd769aa41f6ac00ee3b9fcd399b");
    }

    @Override
    public void handleConfig(Long appId, List<ComponentCustomBO> customBos, String tenantKey, String groupKey) {
	// Delegates with the current UserContext user as employeeId.
	handleConfig(appId, customBos, UserContext.getUserId(), tenantKey, groupKey);
    }

    @Override
    public void handleConfig(Long appId, List<ComponentCustomBO> customBos, Long employeeId, String tenantKey,
	    String groupKey) {
	// 1. 根据标签获取知识地图实体
	String objId = tagUtil.getObjsByTag(appId, "knowledgeMaps", tenantKey, groupKey);
	// An empty entity id stops here, and no config changes.
	if (Util.isEmpty(objId)) {
	    return;
	}
	// 获取应用下所有页面
	List<Map<String, Object>> pages = tagUtil.getPages(appId, tenantKey, groupKey);
	if (log.isInfoEnabled()) {
	    log.info("KnowledgeMap appId: {}, pages: {}", appId, JSONUtil.stringify(pages));
	}
	Map<String, String> replaceIdMap = new HashMap<>();
	replaceIdMap.put("951414206279032832", objId);

	for (Map<String, Object> page : pages) {
	    String id = Util.null2String(page.get("id"));
	    String name = Util.null2String(page.get("name"));
	    // Exact name comparison; if either page is missing, its placeholder just stays in place.
	    if ("知识地图".equals(name)) {
		// 知识地图
		replaceIdMap.put("949841779976437764", id);
	    } else if ("我的回答".equals(name)) {
	    	// 我的回答
			replaceIdMap.put("954948242866233349", id);
		}
	}

	// 4. 获取实体detail唯一标签字段信息
	List<Map<String, Object>> tables = tagUtil.getFields(objId, Util.null2String(appId), employeeId, tenantKey);
	// No tables means returning before the form-search lookup and before any substitution.
	if (tables == null || tables.size() == 0) {
	    return;
	}
	// 5. 根据唯一标签字段信息处理配置项并把名称变动ID保存至映射Map中
	List<Map<String, Object>> fields = (List<Map<String, Object>>) tables.get(0).get("fields");
	for (Map<String, Object> field : fields) {
	    // columnName is compared ignoring case; for example, a column named GLBD still maps to the
	    // last branch.
	    if (field.get("config") instanceof Map) {
		Map<String, Object> config = (Map<String, Object>) field.get("config");
		String id = Util.null2String(field.get("id"));
		String columnName = Util.null2String(config.get("columnName"));
		if ("fm".equalsIgnoreCase(columnName)) {
		    replaceIdMap.put("951414206279032842", id);

		} else if ("dtmc".equalsIgnoreCase(columnName)) {
		    replaceIdMap.put("951414206279032839", id);

		} else if ("glwd_wws2cy".equalsIgnoreCase(columnName)) {
		    // 关联文档id
		    replaceIdMap.put("951414206279032845", id);

		} else if ("glebuilder_c780r9".equalsIgnoreCase(columnName)) {
		    replaceIdMap.put("951414206279032844", id);

		} else if ("dxwb_f3u1jd".equalsIgnoreCase(columnName)) {
		    replaceIdMap.put("951414206279032847", id);

		} else if ("glbd".equalsIgnoreCase(columnName)) {
		    replaceIdMap.put("951414206279032846", id);
		}
	    }
	}
	// Looked up against the same entity; this call takes appId as a string in the last position,
	// unlike getFields.
	List<Map<String, Object>> formSearches = tagUtil.getFormSearches(objId, tenantKey, groupKey, Util.null2String(appId));
	if (log.isInfoEnabled()) {
	    log.info("KnowledgeMap appId: {}, formSearches: {}", appId, JSONUtil.stringify(formSearches));
	}
	for (Map<String, Object> formSearch : formSearches) {
	    // If several searches share this name, the last one's id is kept.
	    if ("知识地图".equals(Util.null2String(formSearch.get("name")))) {
		// 获取知识地图查询ID
		replaceIdMap.put("951414206279032860", Util.null2String(formSearch.get("id")));
	    } 
	}
	// 6. 遍历所有组件配置项，通过唯一ID进行字符串替换
	for (ComponentCustomBO customBo : customBos) {
	    for (String key : replaceIdMap.keySet()) {
		// Every config gets every mapped key replaced wherever it appears.
		customBo.setConfig(customBo.getConfig().replaceAll(key, replaceIdMap.get(key)));
	    }
	}
    }
}
