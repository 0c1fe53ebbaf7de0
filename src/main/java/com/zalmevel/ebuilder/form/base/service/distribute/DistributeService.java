package com.zalmevel.ebuilder.form.base.service.distribute;

import com.zalmevel.ebuilder.form.base.entity.distribute.WriteScopeVo;
import com.zalmevel.ebuilder.form.common.entity.distribute.Distribute;
import com.zalmevel.ebuilder.form.common.entity.distribute.DistributeMul;
import com.zalmevel.ebuilder.form.common.entity.distribute.DistributeSource;
import com.zalmevel.ebuilder.form.common.entity.distribute.DistributeSourceMul;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

/**
 * Distribution service. getById returns a Distribute, while getByIdV2 and the list methods return
 * DistributeMul for the same dtId.
 */
public interface DistributeService {

	/**
	 * 新增分发
	 * 
	 * @param distribute
	 * @param user
	 * @return
	 */
	Distribute addDistribute(Distribute distribute, SimpleEmployee user);

	/**
	 * 根据id 获取分发 
	 * 
	 * @param dtId
	 * @return
	 */
	Distribute getById(Long dtId);

	/**
	 * 根据id 获取分发 
	 * 
	 * @param dtId
	 * @return
	 */
	DistributeMul getByIdV2(Long dtId);

	/**
	 * 根据对象id获取分发列表
	 * 
	 * @param objId
	 * @return
	 */
	List<DistributeMul> getDistributesByObjId(Long objId, SimpleEmployee user);

	/**
	 * 根据对象id获取分发列表（分发场景）
	 *
	 * @param objId
	 * @return
	 */
	List<DistributeMul> getDistributesByObjId(Long objId, Integer asScene, SimpleEmployee user);

	/**
	 * 根据id删除分发
	 * 
	 * @param dtId
	 * @param user
	 */
	void delete(Long dtId, SimpleEmployee user);

	/**
	 * 修改分发
	 * 
	 * @param distribute
	 * @param user
	 */
	void updateDistribute(DistributeMul distribute, SimpleEmployee user);

	/**
	 * 更新二位配置文件
	 * 
	 * @param dtId
	 * @param secondConfig
	 */
	void updateDistributeSecondConfig(Long dtId, String secondConfig);

	/**
	 * 保存分发信息
	 * 
	 * @param writeScopeVo
	 * @param user
	 * @return
	 */
	Map<String, Object> saveWriteScope(WriteScopeVo writeScopeVo, SimpleEmployee user);

	/**
	 * 写入分发
	 * 
	 * @param entityId
	 * @param user
	 * @return
	 */
	Map<String, Object> getWriteScope(Long entityId, SimpleEmployee user);

	/**
	 * 是否是分发人
	 * 
	 * @param dtId
	 * @param user
	 * @return
	 */
	boolean isCurrentWriteCopeUser(Long dtId, SimpleEmployee user);

	/**
	 * 获取分发—来源列表
	 * 
	 * @param objType
	 * @param user
	 * @return
	 */
	List<DistributeSource> getSourceList(String objType, SimpleEmployee user);

	/**
	 * 新增/编辑分发-来源
	 * @param distributeSource
	 * @param user
	 */
	DistributeSourceMul addOrUpdateSource(DistributeSourceMul distributeSource, SimpleEmployee user);

	/**
	 * 删除分发来源
	 * @param sourceId
	 * @param user
	 */
	void deleteSource(Long sourceId, SimpleEmployee user);

	/**
	 * 获取默认数据源
	 * @param objType
	 * @return
	 */
	DistributeSourceMul getDefaultSource(String objType);
}
