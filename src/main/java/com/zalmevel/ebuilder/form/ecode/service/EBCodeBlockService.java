package com.zalmevel.ebuilder.form.ecode.service;

import com.zalmevel.ecode.api.dto.CodeDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * Keeps the code blocks used by eb apps in step with their ecode counterparts.
 */
public interface EBCodeBlockService {
	/**
	 * 修改eb使用ecode代码块的应用id
	 * @param appId
	 * @param tenantKey
	 * @param oldCode
	 * @param newCodeDto
	 * @param operator
	 */
	void updateEcode(Long appId, String tenantKey, CodeDto oldCode, CodeDto newCodeDto, SimpleEmployee operator);

	/**
	 * 移动代码块
	 * @param oldCodeIds
	 * @param targetFolderId
	 * @param appId
	 * @param operator
	 * @return
	 */
	Boolean moveAppEcode(List<Long> oldCodeIds, Long targetFolderId, Long appId, SimpleEmployee operator);

	/**
	 * 删除不用的模块，对应ecode也要删除
	 * @param codeBlockIds
	 * @param loginUser
	 */
	void removeCodeBlock(List<Long> codeBlockIds, SimpleEmployee loginUser);
}
