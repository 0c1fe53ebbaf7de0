/*
 * Contract for permission sources that supply staff, department and scope data for card
 * permissions. An implementation builds an ExtraBaseInfoDto from an employee, the HRM extra-info
 * results and an app id. It then reads permission entries from that DTO, in a basic form or an
 * extended form.
 */
package com.zalmevel.ebuilder.form.factory;

import com.zalmevel.common.hrm.dto.result.extra.QueryExtraBaseInfoResult;
import com.zalmevel.ebuilder.form.base.dto.ExtraBaseInfoDto;
import com.zalmevel.ebuilder.form.base.entity.permission.OtherPermissionInfo;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * buildDefaultInfo gives fallback entries for a user when no other data is available.
 */
public interface OtherCardPermissionService {
	
	/**
	 * 第三方获取人员，部门，经济范围等
	 * @param userInfo
	 * @return
	 */
	public List<? extends OtherPermissionInfo> getOtherCardPermissions(ExtraBaseInfoDto userInfo);
	
	/**
	 * 第三方获取人员，部门，经济范围等(拓展版)
	 * @param userInfo
	 * @return
	 */
	public List<? extends OtherPermissionInfo> getFirstOtherCardPermissions(ExtraBaseInfoDto userInfo);
	
	/**
	 * 拼装userInfo.extraBaseInfo
	 * @param user
	 * @param infos
	 * @return
	 */
	public ExtraBaseInfoDto buildExtraBaseInfo(SimpleEmployee user, List<QueryExtraBaseInfoResult> infos, Long appId);
	
	/**
	 * 兜底校验数据
	 * @param user
	 * @return
	 */
	public List<OtherPermissionInfo> buildDefaultInfo(SimpleEmployee user);
	

}
