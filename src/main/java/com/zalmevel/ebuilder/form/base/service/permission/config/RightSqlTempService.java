package com.zalmevel.ebuilder.form.base.service.permission.config;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.base.dto.permission.RightSqlTempDto;
import com.zalmevel.ebuilder.form.base.dto.permission.RightSqlTempUsedTableVO;
import com.zalmevel.ebuilder.form.base.dto.permission.RightSqlTempUsedVO;
import com.zalmevel.ebuilder.form.core.dao.permission.po.RightSqlTempPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

/**
 * Data permission SQL templates. They are stored per object, can be paged with a keyword filter,
 * and can be copied across tenants when a form is copied.
 */
public interface RightSqlTempService {

	/**
	 * 保存
	 * 
	 * @param dto
	 * @param employee
	 * @return
	 */
	RightSqlTempDto saveOrUpdate(RightSqlTempDto dto, SimpleEmployee employee);

	/**
	 * 通过id获取数据权限sql模板
	 * 
	 * @param objId
	 * @param id
	 * @param employee
	 * @return
	 */
	RightSqlTempDto getById(Long objId, Long id, SimpleEmployee employee);

	/**
	 * 删除数据权限sql模板
	 * 
	 * @param id
	 * @param employee
	 * @return
	 */
	boolean deleteById(Long id, SimpleEmployee employee);

	/**
	 * 校验数据权限是否打开
	 * 
	 * @param objId
	 * @return
	 */
	boolean checkSqlRightOpen(Long objId);

	/**
	 * 通过id获取对象集合
	 * 
	 * @param ids 集合
	 * @param userInfo
	 * @return
	 */
	List<RightSqlTempPO> getListByIds(List<Long> ids, SimpleEmployee userInfo);

	/**
	 * 通过id获取Map<id,name(key:id,value:name)>
	 * 
	 * @param ids 集合
	 * @param userInfo
	 * @return
	 */
	Map<Long, String> getSqlNameMap(List<Long> ids, SimpleEmployee userInfo);

	/**
	 * 通过objId查询集合
	 * 
	 * @param page   页面
	 * @param objId  对象
	 * @param keyWord 关键字
	 * @param userInfo
	 * @return
	 */
	List<RightSqlTempPO> getPageList(Page<RightSqlTempPO> page, Long objId, String keyWord, SimpleEmployee userInfo);

	/**
	 * 通过objId查询数量
	 * 
	 * @param objId  对象
	 * @param keyWord 模糊查询
	 * @param userInfo
	 * @return
	 */
	int getCount(Long objId, String keyWord, SimpleEmployee userInfo);

	/**
	 * 查询权限中使用的sql
	 * 
	 * @param objId  对象
	 * @param id  可空,不空查某个id详情
	 * @param dataId
	 * @param userInfo
	 * @return
	 */
	@Deprecated
	List<RightSqlTempUsedVO> getSqlUsedList(Long objId, Long id, Long dataId, SimpleEmployee userInfo);
	/**
	 * 查询权限中使用的sql
	 * 
	 * @param objId  对象
	 * @param id  可空,不空查某个id详情
	 * @param dataId
	 * @param userInfo
	 * @return
	 */
	RightSqlTempUsedTableVO getSqlUsedTable(Long objId, Long id, Long dataId, SimpleEmployee userInfo);

	/**
	 * 设计中心复制表单时使用
	 * 
	 * @param sourceObjId
	 * @param targetObjId
	 * @param targetTenantId
	 * @param employee
	 */
	void moveObjCopySqlTemp(Long sourceObjId, Long targetObjId, Long targetTenantId, SimpleEmployee employee);
}
