/*
 * Declares MyBatis statements that fetch lists of ids and batch-update rows by such a list, each
 * in a share and a physical variant, with the ids bound as dataIds.
 */
package com.zalmevel.ebuilder.form.view.list.dao.datarecycle;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbCommonDataRecycleDao {
	
	List<Long> getAllDeleteDataIdsForShare();
	
	List<Long> getAllDeleteDataIdsForPhysical();
	
	void batchUpdateRecycleDataForShare(@Param("dataIds")List<Long> dataIds);
	
	void batchUpdateRecycleDataForPhysical(@Param("dataIds")List<Long> dataIds);
}
