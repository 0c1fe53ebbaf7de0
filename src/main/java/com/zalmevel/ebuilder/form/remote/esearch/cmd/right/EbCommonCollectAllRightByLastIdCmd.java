/*
 * Returns one page of all the tenant's full-search-enabled objects as info maps, with no time
 * bounds. The page number is normalized by the inherited getCorrectPageNo, and the page size goes
 * through getIntegerValue with 1000 for both of its other arguments. The paged query uses
 * getEnableFullSearchObj, and buildObjInfoList turns the object ids into maps; both the request
 * and the result are logged.
 */
package com.zalmevel.ebuilder.form.remote.esearch.cmd.right;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.remote.esearch.cmd.common.EbCommonEB4ESCommonRightCmd;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 分页获取所有对象信息
 *
 */
@Component
public class EbCommonCollectAllRightByLastIdCmd extends EbCommonEB4ESCommonRightCmd {

    public List<Map<String, Object>> exec(String tenantKey, Integer pageNum, Integer pageSize, Object... obj) {

        Integer finalPageNum = getCorrectPageNo(pageNum);
        Integer finalPageSize = getIntegerValue(pageSize, 1000, 1000);

        writeLog(() -> "ESreuqest=collectAllRightByLastId=tenantKey:" + tenantKey + ",pageNum" + pageNum + ",finalPageNum:" + finalPageNum + "" +
                ",pageSize:" + pageSize + ",finalPageSize:" + finalPageSize);

        // 全量查询: 获取所有已开启全文检索的数据源
        QueryWrapper<String> qw = getAllObjQueryWrapper(tenantKey, null, null);
        // The MyBatis-Plus Page takes the current page number and the page size.
        Page<String> queryPage = new Page<>(finalPageNum, finalPageSize);
        Page<String> enableFullSearchObj = getEnableFullSearchObj(qw, queryPage);
        // Only the records of the page are used; the total count is discarded, so callers page
        // until they receive a short or empty list.
        List<String> allEnableFullSearchObj = enableFullSearchObj.getRecords();
        List<Map<String, Object>> objInfoList = buildObjInfoList(allEnableFullSearchObj, tenantKey);
        writeLog(() -> "ESreturn=collectAllRightByLastId=allEnableFullSearchObj:" + JSONUtil.stringify(allEnableFullSearchObj) + "," +
                "objInfoList:" + JSONUtil.stringify(objInfoList));
        return objInfoList;
    }


}
