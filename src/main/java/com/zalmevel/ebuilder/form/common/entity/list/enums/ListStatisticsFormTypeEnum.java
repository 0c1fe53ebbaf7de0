/*
 * Defines the two form-type options for list statistics. Each option carries a string id, a label
 * id and fallback text. Lookups by id scan values() and return the caller's default, null, or an
 * empty string when nothing matches. getContent resolves display text through
 * SystemEnv.getHtmlLabelName, passing the label id together with the stored text.
 */
package com.zalmevel.ebuilder.form.common.entity.list.enums;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zalmevel.common.i18n.label.SystemEnv;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum ListStatisticsFormTypeEnum {
	Self("self", 92713L, "本表单"),
	Other("other", 92714L, "其他表单");
	
	private String id;
	
	private Long labelId;
	
	private String content;

	public String getId() {
		return id;
	}

	/**
	 * Enum constants are shared, so changing an id here changes what every later lookup matches.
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

	ListStatisticsFormTypeEnum(String id, Long labelId, String content) {
		this.id = id;
		this.labelId = labelId;
		this.content = content;
	}

	public static ListStatisticsFormTypeEnum getListStatisticsFormTypeEnum(String id,
			ListStatisticsFormTypeEnum defaultValue) {
		// A null or empty id skips the scan and returns defaultValue. Matching uses equals, so it
		// is case-sensitive: "self" finds Self, while "Self" falls back to defaultValue.
		if (id != null && !"".equals(id)) {
			ListStatisticsFormTypeEnum[] ids = values();
			for (ListStatisticsFormTypeEnum entry : ids) {
				if (entry.getId().equals(id)) {
					return entry;
				}
			}
		}
		return defaultValue;
	}

	public static ListStatisticsFormTypeEnum getListStatisticsFormTypeEnum(String id) {
		return getListStatisticsFormTypeEnum(id, null);
	}

	public static String getListStatisticsFormTypeContent(String id) {
		ListStatisticsFormTypeEnum entry = getListStatisticsFormTypeEnum(id);
		// An unknown, null or empty id yields "" rather than null.
		if (entry == null) {
			return "";
		}
		return entry.getContent();
	}

}
