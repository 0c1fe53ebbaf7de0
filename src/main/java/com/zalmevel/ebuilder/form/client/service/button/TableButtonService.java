package com.zalmevel.ebuilder.form.client.service.button;

import java.util.List;
import java.util.Map;

/**
 * 表格中提交需要用到的按钮
 */
public interface TableButtonService {

    /**
     * 获取源数据的所有按钮
     *
     * @param buttonQuery
     */
    List<TableButton> getSourceButtons(ButtonQuery buttonQuery);


    /**
     * 获取数据的按钮
     *
     * @param buttonQuery data : 表格中的数据
     */
    Map<String, List<String>> dataShowButtons(ButtonQuery buttonQuery);

}
