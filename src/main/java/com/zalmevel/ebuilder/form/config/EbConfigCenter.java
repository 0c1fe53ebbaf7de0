/*
 * Decides per tenant whether the search-result button is shown, using tenant keys injected from
 * configuration, where an unset property yields an empty list.
 */
package com.zalmevel.ebuilder.form.config;

import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class EbConfigCenter {

    @Value("${ebuilderform.button.showsearchresult.tenantkey:}")
    private List<String> showSearchResult;

    private static final String allTeams = "allteams";

    /**
     * 是否显示查询结果按钮
     */
    public boolean isShowSearchResult(SimpleEmployee user) {
        String tenantKey = user.getTenantKey();
        // The tenant key must not be null, or toLowerCase throws.
        String key = tenantKey.toLowerCase();
        if (Util.isNotEmpty(showSearchResult)) {
            List<String> configKeys = showSearchResult.stream().map(String::toLowerCase).collect(Collectors.toList());
            // Tenant keys match case-insensitively, so a configured "TenantA" matches "tenanta",
            // but the allteams wildcard is checked against the raw list and only works when
            // written in lowercase.
            return configKeys.contains(key) || showSearchResult.contains(allTeams);
        }
        // An empty list shows the button to no tenant.
        return false;
    }
}
