/*
 * Enumerates the five aggregate kinds offered for list statistics: sum, count, avg, max and min.
 * Each kind has a string id, a label id and fallback text. Lookups scan values() for an exact id,
 * returning a caller default, null, or an empty content string on a miss. JSON output is an object
 * of id and content.
 */
package com.zalmevel.ebuilder.form.common.entity.list.enums;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zalmevel.common.i18n.label.SystemEnv;

/**
 * @Description: 列表统计类型
 */
@JsonFormat(shape= JsonFormat.Shape.OBJECT)
public enum ListStatisticsTypeEnum {
	sum("sum", 92729L, "求和(sum)"),
	count("count", 102064L, "总数(count)"),
	avg("avg", 92731L, "平均数(avg)"),
	max("max", 92732L, "最大值(max)"),
	min("min", 92733L, "最小值(min)"),
	/**
	 * The lone semicolon after the trailing comma ends the constant list before the fields.
	 */
	;

	private String id;

	private Long labelId;

	private String content;

	ListStatisticsTypeEnum(String id, Long labelId, String content) {
		this.id = id;
		this.labelId = labelId;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	/**
	 * Renaming an id here changes which string the lookups below will match.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {   
		return SystemEnv.getHtmlLabelName((labelId), content);
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	@JsonIgnore
	public Long getLabelId() {
		return labelId;
	}

	public void setLabelId(Long labelId) {
		this.labelId = labelId;
	}

	public static ListStatisticsTypeEnum getListStatisticsTypeEnum(String id,
			ListStatisticsTypeEnum defaultValue) {
		// For example, "avg" returns avg, while "AVG", null or "" returns defaultValue, because
		// the comparison is exact and case-sensitive.
		if (id != null && !"".equals(id)) {
			ListStatisticsTypeEnum[] values = values();
			for (ListStatisticsTypeEnum entry : values) {
				if (entry.getId().equals(id)) {
					return entry;
				}
			}
		}
		return defaultValue;
	}

	public static ListStatisticsTypeEnum getListStatisticsTypeEnum(String id) {
		return getListStatisticsTypeEnum(id, null);
	}

	public static String getListStatisticsTypeContent(String id) {
		ListStatisticsTypeEnum entry = getListStatisticsTypeEnum(id);
		// An unmatched id gives "" instead of propagating null.
		if (entry == null) {
			return "";
		}
		return entry.getContent();
	}

}
