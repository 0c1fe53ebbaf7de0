/*
 * Holds one menu entry of a mini-program home page. It keeps the snapshot alias, icon, search id
 * and type, page id and name, content, creator, creation time, delete mark and open mode. It is a
 * plain serializable bean, filled through the full constructor or the setters, with no checks or
 * derived values.
 */
package com.zalmevel.ebuilder.form.client.entity.snapEntity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 小程序首页
 *
 */
public class SettingMenuEntity implements Serializable {
	/**
	 * Fixed serial id, so serialized instances keep matching this class as long as the id is left
	 * unchanged.
	 */
	private static final long serialVersionUID = 6123368816213400325L;

	/**
	 * 快照url地址
	 */
	private String alias;

	/**
	 * 图标类型
	 */
	private String appIcon;

	/**
	 * 查询ID
	 */
	private String searchId;

	/**
	 * Plain int, so it reads 0 when never set. The full constructor does not take it, so only
	 * setSearchType assigns it.
	 */
	private int searchType;

	public int getSearchType() {
		return searchType;
	}

	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	public String getSearchId() {
		return searchId;
	}

	public void setSearchId(String searchId) {
		this.searchId = searchId;
	}

	/**
	 * Returns the pageId field, which is declared further down the class.
	 */
	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	/**
	 * 数据
	 */
	private String content;

	/**
	 * 创建时间
	 */
	private Timestamp createTime;

	/**
	 * 创建人
	 */
	private Long creator;

	/**
	 * 是否标记删除
	 */
	private int deleteType;

	/**
	 * 名称
	 */
	private String nameAlias;

	/**
	 * 打开方式
	 */
	private int openMode;

	/**
	 * 应用名称
	 */
	private String pageName;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public Long getCreator() {
		return creator;
	}

	public void setCreator(Long creator) {
		this.creator = creator;
	}

	public int getDeleteType() {
		return deleteType;
	}

	public void setDeleteType(int deleteType) {
		this.deleteType = deleteType;
	}

	public String getNameAlias() {
		return nameAlias;
	}

	public void setNameAlias(String nameAlias) {
		this.nameAlias = nameAlias;
	}

	public int getOpenMode() {
		return openMode;
	}

	public void setOpenMode(int openMode) {
		this.openMode = openMode;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	/**
	 * 页面ID
	 */
	private String pageId;

	/**
	 * Leaves every field at its Java default: null for object fields and 0 for the int fields.
	 */
	public SettingMenuEntity() {
	}

	/**
	 * Takes every field except searchType, which stays 0. The argument order differs from the
	 * field order, and pageId comes just before searchId at the end.
	 */
	public SettingMenuEntity(String alias, String appIcon, String content, Timestamp createTime, Long creator,
			int deleteType, String nameAlias, int openMode, String pageName, String pageId, String searchId) {
		this.alias = alias;
		this.appIcon = appIcon;
		this.content = content;
		this.createTime = createTime;
		this.creator = creator;
		this.deleteType = deleteType;
		this.nameAlias = nameAlias;
		this.openMode = openMode;
		this.pageName = pageName;
		this.pageId = pageId;
		this.searchId = searchId;
	}
}
