package com.zalmevel.ebuilder.form.client.service.list.advice;

import com.zalmevel.ebuilder.form.client.service.list.advice.dto.AfterListDataAdviceDto;
import com.zalmevel.ebuilder.form.client.service.list.advice.dto.BeforeListDataAdviceDto;

/**
 * 列表数据处理扩展
 */
public interface ListDataAdvice {

    /**
     * 在列表取数where前，修改where子句
     * @param req
     * @return
     */
    default String beforeWhere(BeforeListDataAdviceDto req) {return null;}

    /**
     * 在列表取数前，直接覆盖或新增取数sql（where子句）
     * @param req
     * @return
     */
    default String beforeQuery(BeforeListDataAdviceDto req) {return null;}


    /**
     * 在列表取数后进行处理
     * @param req
     */
    default void afterQuery(AfterListDataAdviceDto req) {}

}
