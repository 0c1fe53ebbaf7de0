// Stand-in for the UI component library's page-settings DAO (not in this repository): each user's page size of a
// list page, over the table common_page_settings.
package com.zalmevel.common.component.dao.page.impl;

import com.zalmevel.common.component.dao.page.CommonPageSettingsDao;
import com.zalmevel.common.component.entity.pageSetting.Page;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import java.sql.Timestamp;

@Repository
public class CommonPageSettingsDaoImpl implements CommonPageSettingsDao {
    private final JdbcTemplate jdbc;

    public CommonPageSettingsDaoImpl(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    @Override
    public int queryForPageUid(Page page) {
        Integer n = jdbc.queryForObject("select count(*) from common_page_settings where page_uid = ? and creator = ? and tenant_key = ?",
                Integer.class, page.getPageUid(), page.getCreator(), page.getTenantKey());
        return n == null ? 0 : n;
    }

    @Override
    public void changePageSettings(Page page) {
        jdbc.update("update common_page_settings set size = ?, update_time = ? where page_uid = ? and creator = ? and tenant_key = ?",
                page.getSize(), new Timestamp(System.currentTimeMillis()), page.getPageUid(), page.getCreator(), page.getTenantKey());
    }

    @Override
    public void addPageSettings(Page page) {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        jdbc.update("insert into common_page_settings (id, page_uid, size, creator, tenant_key, create_time, update_time, delete_type) "
                        + "values (?, ?, ?, ?, ?, ?, ?, 0)",
                page.getId(), page.getPageUid(), page.getSize(), page.getCreator(), page.getTenantKey(), now, now);
    }
}
