package com.zalmevel.ebuilder.form.client.service.list;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.batch.entity.BatchDocumentMessage;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Collections;
import java.util.List;

public interface ListDubboService {

    /**
     * Takes list ids and a user and returns a list of ids. The default implementation returns
     * null.
     */
    List<Long> batchCheckListRight(List<Long> listIds, SimpleEmployee user);

    /**
     * Superseded by the NeedMergeHead overload, which also carries the existing header and the
     * user.
     */
    @Deprecated
    boolean needMergeHead(BatchDocumentMessage batchDocumentMessage);


    boolean needMergeHead(NeedMergeHead needMergeHead);


    /**
     * 获取绑定在表单上的列表
     * @param user
     * @return
     */
    default List<ListDto> getTableListByAppId(Long appId,SimpleEmployee user){
        // Collections.EMPTY_LIST is immutable and raw, so adding to the returned list throws
        // UnsupportedOperationException.
        return Collections.EMPTY_LIST;
    }

    /**
     * current and pageSize are boxed and may be null. This default ignores them.
     */
    default List<ListDto> pageTableListByAppId(Long appId,Integer current,Integer pageSize,SimpleEmployee user){
        return Collections.EMPTY_LIST;
    }
	
	 /** 通过listId获取appId
	 * @param listId
	 * @param user
	 * @return
	 */
	default Long getAppIdByListId(Long listId, SimpleEmployee user){
        // The default returns null, so callers must handle a null app id.
        return null;
    }

    /**
     * 向list中添加字段
     * @param listId
     * @param fieldIds
     * @param user
     */
    WeaResult<Boolean> addFieldToDefaultList(Long listId, List<Long> fieldIds,SimpleEmployee user);

    /**
     * 修改list的条件
     * @param listId
     * @param conditionData
     * @param user
     */
    WeaResult<Boolean> updateListConditionData(Long listId, String conditionData,SimpleEmployee user);

    /**
     * 复制条件，列表到列表
     * @param sourceListId
     * @param targetListId
     * @param user
     */
    WeaResult<Boolean> syncConditionData(Long sourceListId, Long targetListId,SimpleEmployee user);

}
