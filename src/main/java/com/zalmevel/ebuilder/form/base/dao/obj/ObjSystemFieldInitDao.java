package com.zalmevel.ebuilder.form.base.dao.obj;

import com.zalmevel.ebuilder.form.base.ebform.blc.tableindex.TableIndexEntity;
import com.zalmevel.ebuilder.form.base.entity.ColumnIndexEntity;
import com.zalmevel.ebuilder.form.common.entity.field.systemfield.SystemFieldInitializeEnum;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 应用初始化系统字段
 *
 */
@Mapper
public interface ObjSystemFieldInitDao {

	/**
	 * 根据表名查询已存在的系统字段
	 * @param tableName
	 * @param systemFields
	 */
	List<String> queryExistSystemFields(@Param("tableName") String tableName, @Param("systemFields") List<String> systemFields);

	/**
	 * 向表中添加系统字段列
	 * @param tableName
	 * @param systemFields
	 */
	void addColumns(@Param("tableName") String tableName, @Param("systemFields") List<SystemFieldInitializeEnum> systemFields);
	/**
	 * 向表中添加字段列
	 * @param tableName
	 * @param fieldName
	 * @param dbType
	 */
	void addColumn(@Param("tableName") String tableName, @Param("fieldName") String fieldName, @Param("dbType") String dbType);

	/**
	 * 向表中添加系统字段索引
	 * @param tableName
	 * @param tableIndexEntities
	 */
	void addIndexsWithEntity(@Param("tableName") String tableName, @Param("tableIndexEntities") List<TableIndexEntity> tableIndexEntities);

	/**
	 * 向表中添加系统字段索引
	 * @param tableName
	 * @param systemFields
	 */
	void addIndexs(@Param("tableName") String tableName, @Param("systemFields") List<String> systemFields);

	/**
	 * 向表中添加索引
	 * @param indexName
	 * @param tableName
	 * @param columnName
	 */
	void addIndex(@Param("indexName") String indexName, @Param("tableName") String tableName, @Param("columnName") String columnName);

	/**
	 * 新的系统字段添加后，原有数据需要处理，用于同步其他系统字段的值（比如原有的单独的字段值，同步到系统字段的字段值）
	 * @param tableName
	 * @param tenantKey
	 * @param systemFields
	 */
	void syncSystemFieldDatas2Table(@Param("tableName") String tableName, @Param("tenantKey") String tenantKey, @Param("systemFields") List<SystemFieldInitializeEnum> systemFields);

	/**
	 * 根据表名称模糊和列名称，查询有相关列表
	 * @param tableName
	 * @param columnName
	 * @return
	 */
	List<String> queryTableName(@Param("tableNamePrefix") String tableName, @Param("columnName") String columnName);

	/**
	 * 根据表名称模糊，查询表信息
	 * @param tableName
	 * @return
	 */
	List<String> getTableNameByPrefix(@Param("tableNamePrefix") String tableName);

	/**
	 * 根据表名称查询对应存储需要的索引名称
	 * @param tableName
	 * @return
	 */
	@Deprecated
	List<String> getFilterTableIndex(@Param("tableName") String tableName);

	/**
	 * 根据表名称查询对应存储需要的索引名称
	 * @param tableName
	 * @return
	 */
	List<ColumnIndexEntity> getTableIndexForFilter(@Param("tableName") String tableName);

	/**
	 * Drops the named index from tableName. The argument is an index name, not a column name.
	 */
	void deleteIndex(@Param("tableName") String tableName, @Param("index") String index);

	/**
	 * 根据表名和id创建索引名
	 * @param tableName
	 * @param colName
	 */
	@Deprecated
	void createIndex (@Param("tableName") String tableName, @Param("colName") String colName);


	/**
	 * 根据表名和id创建索引名
	 * @param tableName
	 * @param fieldId
	 * @param colName
	 */
	@Deprecated
	void createIndexWithFieldId (@Param("tableName") String tableName, @Param("fieldId") String fieldId, @Param("colName") String colName);

	/**
	 * 根据表名和id创建索引名
	 * @param tableName
	 * @param fieldId
	 * @param colName
	 * @param indexPreKey
	 */
	void createIndexWithFieldIdAndPreKey (@Param("tableName") String tableName, @Param("fieldId") String fieldId, @Param("colName") String colName, @Param("indexPreKey") String indexPreKey);


	/**
	 * Matches indexes by name prefix within one table. Pair it with deleteIndex to clear indexes
	 * that share a prefix.
	 */
	List<ColumnIndexEntity> getIndexLikeIndexName(@Param("indexNamePrefix") String indexNamePrefix, @Param("tableName") String tableName);
}
