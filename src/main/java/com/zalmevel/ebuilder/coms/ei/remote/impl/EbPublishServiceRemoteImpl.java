/*
 * Fills a component refresh context for one application and tenant with two queries over
 * non-deleted rows. The dataset ids come from the datasets on the application's pages. The link
 * ids are the application's page ids. A null context, or one without an app id, is returned
 * unchanged.
 */
package com.zalmevel.ebuilder.coms.ei.remote.impl;

import com.zalmevel.ebuilder.coms.ei.context.EBFlushComponentContext;
import com.zalmevel.ebuilder.coms.ei.remote.EbPublishServiceRemote;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * Ids of an application for a component refresh, read from the designer tables: the datasets of
 * the application's pages. Links are the pages of the application.
 */
@Service
public class EbPublishServiceRemoteImpl implements EbPublishServiceRemote {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public EBFlushComponentContext fillIds(EBFlushComponentContext context) {
        if (context == null || context.getAppId() == null) {
            return context;
        }
        // The join keeps only datasets on pages of this app whose extend row is not deleted;
        // distinct drops repeats when a page has several extend rows.
        List<String> datasetIds = jdbcTemplate.queryForList(
                "select distinct d.id from ebdd_page_dataset d join ebdd_page_extend e on e.page_id = d.page_id"
                        + " where e.app_id = ? and d.tenant_key = ? and d.delete_type = 0 and e.delete_type = 0",
                String.class, context.getAppId(), context.getTenantKey());
        List<String> linkIds = jdbcTemplate.queryForList(
                "select distinct page_id from ebdd_page_extend where app_id = ? and tenant_key = ? and delete_type = 0",
                String.class, context.getAppId(), context.getTenantKey());
        // Both lists replace whatever ids the context held before, and each is copied into a new
        // list that the context holds.
        context.setDatasetIds(new ArrayList<>(datasetIds));
        context.setLinkIds(new ArrayList<>(linkIds));
        return context;
    }
}
