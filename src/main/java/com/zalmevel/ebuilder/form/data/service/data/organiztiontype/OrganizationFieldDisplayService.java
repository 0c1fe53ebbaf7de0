package com.zalmevel.ebuilder.form.data.service.data.organiztiontype;

import com.zalmevel.ebuilder.form.data.dto.OrganizationFieldDto;

import java.util.Map;

/**
 * @ClassName OrganizationFieldDisplayService
 * @Description 行政组织展示类型组件服务接口
 */
public interface OrganizationFieldDisplayService {

	/**
	* @Description 获取行政组织展示类型字段的返回值
	*/
	Map<Long, String> getOrganizationFieldContentMap(OrganizationFieldDto organizationFieldDto);

}
