package com.zalmevel.ebuilder.form.client.service.browser.vo;

import com.zalmevel.common.component.table.page.Page;
import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 浏览框查询对象
 *
 */
@Data
public class EbuilderBrowserSearchVo implements Serializable {


    /**
     * 查询结果
     */
    private Page<Map<String, Object>> pageData;

    /**
     * 查询返回的源数据
     */
    private List<Map<String, Object>> searchData;

    /**
     * 查询结果的条数
     */
    private Integer count;

}
