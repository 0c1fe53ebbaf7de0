/*
 * Defines the three display positions for list statistics, each with a string id, a label id and
 * fallback text. The two-argument lookup scans values() for an exact id match and otherwise
 * returns the caller's default. The one-argument form passes null as that default, and the content
 * helper turns a failed lookup into an empty string. Jackson serializes each constant as an object
 * holding id and content.
 */
package com.zalmevel.ebuilder.form.common.entity.list.enums;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zalmevel.common.i18n.label.SystemEnv;

@JsonFormat(shape= JsonFormat.Shape.OBJECT)
public enum ListStatisticsPositionEnum {
	Top("top", 92721L, "顶部显示"),
	TopSimple("topSimple", 92722L, "顶部简约显示"),
	TopRight("topRight", 92723L, "右上角显示");
	
	private String id;
	private Long labelId;
	private String content;

	@JsonIgnore
	public Long getLabelId() {
		return labelId;
	}

	public void setLabelId(Long labelId) {
		this.labelId = labelId;
	}

	public String getId() {
		return id;
	}

	/**
	 * This mutates a shared constant, so the lookup below will then match the new id instead of
	 * the declared one.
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

	ListStatisticsPositionEnum(String id, Long labelId, String content) {
		this.id = id;
		this.labelId = labelId;
		this.content = content;
	}

	public static ListStatisticsPositionEnum getListStatisticsPositionEnum(String id,
			ListStatisticsPositionEnum defaultValue) {
		// Case-sensitive exact match: "topRight" returns TopRight, but "TopRight" or "" returns
		// defaultValue.
		if (id != null && !"".equals(id)) {
			ListStatisticsPositionEnum values[] = values();
			for (ListStatisticsPositionEnum entry : values) {
				if (entry.getId().equals(id)) {
					return entry;
				}
			}
		}
		return defaultValue;
	}

	public static ListStatisticsPositionEnum getListStatisticsPositionEnum(String id) {
		return getListStatisticsPositionEnum(id, null);
	}

	public static String getListStatisticsPositionContent(String id) {
		ListStatisticsPositionEnum entry = getListStatisticsPositionEnum(id);
		// A missing match becomes "", so callers never receive null from this method.
		if (entry == null) {
			return "";
		}
		return entry.getContent();
	}

}
