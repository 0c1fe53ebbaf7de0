/*
 * Declares MyBatis mapper methods that read and write multilingual setting rows, keyed by target
 * id and language id, and multilingual mapping rows, keyed by table data id, table field and
 * lableid; every query except getAllMulConfig is scoped by tenantKey, and each @Param name is the
 * name the bound SQL statement uses for that argument.
 */
package com.zalmevel.ebuilder.form.base.dao.multilangset;

import com.zalmevel.ebuilder.form.base.entity.multilingual.EBFormBatchMultilingual;
import com.zalmevel.ebuilder.form.base.entity.multilingual.EBFormMultilingual;
import com.zalmevel.ebuilder.form.base.entity.multilingual.UpdateMultilingEntity;
import com.zalmevel.ebuilder.form.common.entity.multilangset.EBFormMultilangSet;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 多语言设置
 * 
 */
@Mapper
public interface MultilangSetDao {

	/**
	 * 获取多语言数据
	 */
	EBFormMultilangSet getEBFormMultilangSet(@Param("targetId") Long targetId, @Param("languageId") int languageId, @Param("tenantKey") String tenantKey, @Param("tableField") String tableField);

	/**
	 * 获取多语言数据
	 */
	List<EBFormMultilangSet> selectByTargetIds(@Param("targetIds") List<Long> targetIds, @Param("languageId") int languageId, @Param("tenantKey") String tenantKey );

	/**
	 * 获取多语言数据
	 */
	EBFormMultilangSet selectByTargetId(@Param("targetId") Long targetId, @Param("languageId") int languageId,  @Param("tenantKey") String tenantKey);


	/**
	 * 获取多语言映射数据
	 */
	EBFormMultilingual selectEBFormMultilingual(@Param("tableDataid") Long tableDataid, @Param("tableField") String tableField, @Param("lableid") Long lableid, @Param("tenantKey") String tenantKey);

	/***
	 * 根据tableDataid,tableField 查询lableid
	 */
	Long selectLableid(@Param("tableDataid") Long tableDataid, @Param("tableField") String tableField, @Param("tenantKey") String tenantKey);
	/**
	 * Batch form of selectLableid over several tableDataids, returning whole mapping rows instead
	 * of only the lableid.
	 */
	List<EBFormMultilingual> selectLableidList(@Param("tableDataids") List<Long> tableDataids, @Param("tableField") String tableField, @Param("tenantKey") String tenantKey);

	/**
	 * 添加多语言映射
	 * @param ebFormMultilingual
	 * @return
	 */
	int insertEBFormMultilingual(EBFormMultilingual ebFormMultilingual);

	int updateEBFormMultilingual(EBFormMultilingual ebFormMultilingual);

	/**
	 * Language is passed here as langid, not languageId as in the setting queries.
	 */
	List<EBFormBatchMultilingual> getMultilinguals(@Param("tableDataids") List<Long> tableDataids, @Param("tableField") String tableField, @Param("langid") int langid, @Param("tenantKey") String tenantKey);

	int updateEbdfMultilangsetStatus(@Param("tableDataid") Long tableDataid, @Param("tableField") String tableField, @Param("tenantKey") String tenantKey);

	/**
	 * 查询所有有多语言的配置
	 * @return
	 */
	List<EBFormMultilingual> getAllMulConfig();

	/**
	 * The list is bound as entityList and no row count is returned.
	 */
	void batchUpdateMulDataAndStatus(@Param("entityList") List<UpdateMultilingEntity> list);
}
