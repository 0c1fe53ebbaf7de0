/*
 * Declares the Fs button operations: listing, toggling the opened state, deleting, reordering,
 * saving, copying and reading actions with permissions. getButtonByButtonKeys takes a
 * SimpleEmployee together with a form id and a key array, while every other method takes the
 * security User.
 */
package com.zalmevel.ebuilder.form.sdk.service.button;

import com.zalmevel.ebuilder.form.base.entity.button.ButtonMul;
import com.zalmevel.ebuilder.form.base.entity.button.EbuilderButtonListVoMul;
import com.zalmevel.ebuilder.form.base.entity.button.SaveOrUpdateParamMul;
import com.zalmevel.ebuilder.form.sdk.dto.GetFsButtonListDto;
import com.zalmevel.ebuilder.form.sdk.vo.ButtonFsInfoVo;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.List;

public interface ButtonFsService {
	EbuilderButtonListVoMul getButtonList(GetFsButtonListDto getFsButtonListDto, User user);

	void updateOpened(ButtonMul buttonMul, User user);

	void deleteButton(Long buttonId, User user);

	EbuilderButtonListVoMul updateOrder(GetFsButtonListDto dto, User user);

	ButtonMul saveOrUpdateButton(SaveOrUpdateParamMul buttonData, User user);

	ButtonFsInfoVo getActionAndPermission(Long buttonId, User user);

	/**
	 * extParams is typed as Object, so the implementation decides which shapes it accepts.
	 */
	ButtonMul copyButton(Long buttonId, Object extParams, User user);

	List<ButtonMul> getButtonByButtonKeys(Long formId, String[] buttonKeys, SimpleEmployee user);
}
