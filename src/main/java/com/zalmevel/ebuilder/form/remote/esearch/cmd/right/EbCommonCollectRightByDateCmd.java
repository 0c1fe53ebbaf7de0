/*
 * Returns one page of the tenant's full-search-enabled objects that fall within a date window, as
 * info maps. It follows the same steps as the last-id command: normalize the page number and size,
 * build the filter with getAllObjQueryWrapper, run the paged getEnableFullSearchObj query, and map
 * the ids with buildObjInfoList. The only difference is that startTime and endTime are passed into
 * the filter.
 */
package com.zalmevel.ebuilder.form.remote.esearch.cmd.right;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.remote.esearch.cmd.common.EbCommonEB4ESCommonRightCmd;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 基于日期收集所有对象信息
 *
 */
@Component
public class EbCommonCollectRightByDateCmd extends EbCommonEB4ESCommonRightCmd {

    public List<Map<String, Object>> exec(String tenantKey, Date startTime, Date endTime, Integer pageNum, Integer pageSize, Object... obj) {

        Integer finalPageNum = getCorrectPageNo(pageNum);
        Integer finalPageSize = getIntegerValue(pageSize, 1000, 1000);

        // The request and result log lines use the collectAllRightByLastId tag, the same text as
        // the last-id command.
        writeLog(() -> "ESreuqest=collectAllRightByLastId=tenantKey:" + tenantKey + ",pageNum" + pageNum + ",finalPageNum:" + finalPageNum + "" +
                ",pageSize:" + pageSize + ",finalPageSize:" + finalPageSize);

        // 全量增量查询: 获取所有已开启全文检索的数据源
        QueryWrapper<String> qw = getAllObjQueryWrapper(tenantKey, startTime, endTime);
        Page<String> queryPage = new Page<>(finalPageNum, finalPageSize);
        Page<String> enableFullSearchObj = getEnableFullSearchObj(qw, queryPage);
        // Only the page records are kept; the page's total count is not returned.
        List<String> allEnableFullSearchObj = enableFullSearchObj.getRecords();
        List<Map<String, Object>> objInfoList = buildObjInfoList(allEnableFullSearchObj, tenantKey);
        writeLog(() -> "ESreturn=collectAllRightByLastId=allEnableFullSearchObj:" + JSONUtil.stringify(allEnableFullSearchObj) + "," +
                "objInfoList:" + JSONUtil.stringify(objInfoList));
        return objInfoList;
    }


}
