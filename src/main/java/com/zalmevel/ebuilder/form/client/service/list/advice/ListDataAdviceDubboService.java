/*
 * Remote contract for list data hooks. Callers pass a request naming the hook bean and get back
 * that request with its sql or data updated, or, for beforeQuery, the bare SQL string.
 */
package com.zalmevel.ebuilder.form.client.service.list.advice;

import com.zalmevel.ebuilder.form.client.service.list.advice.dto.AfterListDataAdviceDto;
import com.zalmevel.ebuilder.form.client.service.list.advice.dto.BeforeListDataAdviceDto;

/**
 * 列表数据处理扩展 DubboService
 */
public interface ListDataAdviceDubboService {

    /**
     * 在列表取数where前，修改where子句
     * @param req
     * @return
     */
    BeforeListDataAdviceDto beforeWhere(BeforeListDataAdviceDto req);

    /**
     * 在列表取数前，直接覆盖或新增取数sql
     * @param req
     * @return
     */
    BeforeListDataAdviceDto beforeQueryMul(BeforeListDataAdviceDto req);

    /**
     * Same hook as beforeQueryMul, but it returns only the SQL string.
     */
    String beforeQuery(BeforeListDataAdviceDto req);


    /**
     * 在列表取数后进行处理
     * @param req
     * @return
     */
    AfterListDataAdviceDto afterQuery(AfterListDataAdviceDto req);

}
