/*
 * Holds the WeChat share title, description and icon to update for the record with the given id.
 */
package com.zalmevel.ebuilder.form.externalShare.dto;

import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
* 修改微信小程序分享
* <p>Title: UpdateWechatShareDTO</p>
*/
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class UpdateWechatShareDTO {


	@NotNull
	private Long id;

	@NotNull
	private String wechatTitle;

	@NotNull
	private String wechatDescribe;

	@NotNull
	private String wechatIcon;

}
