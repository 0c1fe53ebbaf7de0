/*
 * Carries a request to update an external share setting and turns it into an EbExternalShare
 * entity through getExternalShare. Callers fill the fields from the request body, then call the
 * converter to get the entity to store. The converter is marked to be skipped by both fastjson and
 * Jackson, so it does not show up as an extra property in JSON output.
 */
package com.zalmevel.ebuilder.form.externalShare.dto;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zalmevel.ebuilder.form.common.entity.externalShare.EbExternalShare;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.externalShare.MulLanguage;
import com.zalmevel.framework.util.JsonUtil;

import java.sql.Timestamp;
import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
* 修改外联信息
* <p>Title: UpdateExternalShareDTO</p>
*/
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class UpdateExternalShareDTO {


	@NotNull
	private Long id;

	@NotNull
	private Boolean enableExternalShare;

	/**
	 * Jackson reads and writes the due time as a string such as "2024-05-01 18:00:00", not as an
	 * epoch number.
	 */
	@JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy-MM-dd HH:mm:ss")
	private Timestamp dueTime;

	private List<Long> externalIds;

	private String privatePassword;

	private MulLanguage wechatTitle;

	private MulLanguage wechatDescribe;

	private String wechatIcon;

	@JSONField(serialize=false)
	@JsonIgnore
	public EbExternalShare getExternalShare() {
		EbExternalShare config = new EbExternalShare();
		config.setId(id);
		if (Util.isNotEmpty(enableExternalShare)) {
			// The flag becomes a numeric type code on the entity: true gives 1 and false gives 0.
			config.setEnableExternalShareType(enableExternalShare ? 1 : 0);
		}
		config.setDueTime(dueTime);
		// A null list leaves the entity field unset, but an empty list is still written as JSON
		// text.
		if (externalIds != null) {
			config.setExternalIds(JsonUtil.toJsonString(externalIds));
		}
		config.setPrivatePassword(privatePassword);
		if (Util.isNotEmpty(wechatTitle)) {
			// Only the alias of the multi-language title is kept on the entity.
			config.setWechatTitle(wechatTitle.getNameAlias());
		}
		if (Util.isNotEmpty(wechatDescribe)) {
			config.setWechatDescribe(wechatDescribe.getNameAlias());
		}
		config.setWechatIcon(wechatIcon);
		return config;
	}



}
