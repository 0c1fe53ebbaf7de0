/*
 * Table column for browser lists that adds a componentKey string to the inherited column, with a
 * no-argument constructor and one taking title and dataIndex.
 */
package com.zalmevel.ebuilder.form.browser.utils;

import com.zalmevel.common.component.table.column.WeaTableColumn;

public class BrowserColumn extends WeaTableColumn {
    
    private String componentKey;
    
    public BrowserColumn() {
        
    }
    
    public BrowserColumn(String title, String dataIndex) {
        super(title, dataIndex);
    }
    
    public String getComponentKey() {
        return componentKey;
    }
    
    public void setComponentKey(String componentKey) {
        this.componentKey = componentKey;
    }
}
