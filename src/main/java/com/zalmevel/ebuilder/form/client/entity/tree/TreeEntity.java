/*
 * Carries the request parameters for a tree query. These are the component id, the tree control
 * configuration, search text, parent node id, HR tree type, extension and custom HR common
 * parameters, page id and per-key condition trees. It extends BaseEntity and is serialized by
 * Jackson with null fields left out, so parameters that were never set do not appear in the JSON
 * output.
 */
package com.zalmevel.ebuilder.form.client.entity.tree;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;

import java.io.Serializable;
import java.util.Map;

/**
 * 树形查询实体
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TreeEntity extends BaseEntity implements Serializable {
	/**
	 * 组件id
	 */
	private String compId;

	/**
	 * 树形控件配置
	 */
	private Map<String, Object> treeConfig;

	/**
	 * 搜索内容
	 */
	private String search;

	/**
	 * 节点id，查询下一级数据可添加此参数
	 */
	private String pid;

	/**
	 * 人力树类型（根据语言）
	 */
	private String hrmNodeType;

	/**
	 * 扩展参数
	 */
	private String extParam;

	/**
	 * 人力树自定义公共参数
	 */
	private String customHrmCommonParam;
	/**
	 * 页面ID
	 */
	private String pageId;

	/**
	 * Maps a key to a ConditionTreeDto filter. It is null by default and then omitted from the
	 * JSON under the NON_NULL rule.
	 */
	private Map<String,ConditionTreeDto> filterConditionInfo;

	/**
	 * Returns the stored map itself, so changes made through it change this entity.
	 */
	public Map<String,ConditionTreeDto> getFilterConditionInfo() {
		return filterConditionInfo;
	}

	public void setFilterConditionInfo(Map<String,ConditionTreeDto> filterConditionInfo) {
		this.filterConditionInfo = filterConditionInfo;
	}

	public String getCompId() {
		return compId;
	}

	public void setCompId(String compId) {
		this.compId = compId;
	}

	/**
	 * Returns the stored configuration map reference rather than a copy, so edits through it
	 * affect this entity.
	 */
	public Map<String, Object> getTreeConfig() {
		return treeConfig;
	}

	public void setTreeConfig(Map<String, Object> treeConfig) {
		this.treeConfig = treeConfig;
	}

	public String getSearch() {
		return search;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getHrmNodeType() {
		return hrmNodeType;
	}

	public void setHrmNodeType(String hrmNodeType) {
		this.hrmNodeType = hrmNodeType;
	}

	public String getCustomHrmCommonParam() {
		return customHrmCommonParam;
	}

	public void setCustomHrmCommonParam(String customHrmCommonParam) {
		this.customHrmCommonParam = customHrmCommonParam;
	}

	public String getExtParam() {
		return extParam;
	}

	public void setExtParam(String extParam) {
		this.extParam = extParam;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}
}
