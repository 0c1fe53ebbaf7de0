// Stand-in for CommonPageSettingsDao of the platform common library (common.component) (not in this repository); members as the parts use them.
package com.zalmevel.common.component.dao.page;

import com.zalmevel.common.component.entity.pageSetting.Page;

public interface CommonPageSettingsDao {
    int queryForPageUid(Page page);
    void changePageSettings(Page page);
    void addPageSettings(Page page);
}
