/*
 * Both table button queries ignore the ButtonQuery and return null, so callers receive neither a
 * button list nor a per-data button map.
 */
package com.zalmevel.ebuilder.form.client.service.button;

import java.util.List;
import java.util.Map;

/**
 * 表格中提交需要用到的按钮
 */
public class DefaultTableButtonService implements TableButtonService {

    @Override
    public List<TableButton> getSourceButtons(ButtonQuery buttonQuery) {
        return null;
    }

    @Override
    public Map<String, List<String>> dataShowButtons(ButtonQuery buttonQuery) {
        return null;
    }
}
