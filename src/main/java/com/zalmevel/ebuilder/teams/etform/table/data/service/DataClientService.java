/*
 * Declares reads and writes of business data records, each keyed by a table type string except the
 * SimpleBrowserParam query; four of the six calls also take a tid.
 */
package com.zalmevel.ebuilder.teams.etform.table.data.service;

import com.zalmevel.common.form.data.FormData;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleBrowserParam;
import com.zalmevel.ebuilder.teams.etform.table.data.bean.SimpleData;

import java.util.List;
import java.util.Map;

//业务数据 接口
public interface DataClientService {
	List<SimpleData> getSimpleDatasByIds(String tableType, Long tid, Long userId, List<Long> ids);
    SimpleData getSimpleData(String tableType, Long tid, Long dataId);
	Long getFormDataId(String tableType, Long dataId);
	void updateData(String tableType, Long tid, Long dataId, Map<String, String> datas);
	/**
	 * Creation takes both a SimpleData and a FormData, returns a Long, and declares a checked
	 * Exception that callers must catch or rethrow.
	 */
	Long createData(String tableType, Long tid, SimpleData simpleData, FormData formData) throws Exception;
	List<SimpleData> getSimpleDatas(SimpleBrowserParam param);
}
