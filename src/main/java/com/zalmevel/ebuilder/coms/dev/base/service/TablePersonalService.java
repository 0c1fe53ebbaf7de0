/*
 * Declares how per-user table personalization is read, edited, reset to default, and applied to a
 * dataset's columns and sort order.
 */
package com.zalmevel.ebuilder.coms.dev.base.service;

import com.zalmevel.ebuilder.common.module.designer.vo.TablePersonalizationVO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

/**
 * 功能描述: 表格个人化配置service
 */
public interface TablePersonalService {
    /**
     * 功能描述:获取个人化配置
     */
    TablePersonalizationVO getTablePersonalization(Long datasetId, String tableKey, String clientId, SimpleEmployee user);

    /**
     * Takes the whole personalization object with the user and returns a TablePersonalizationVO.
     */
    TablePersonalizationVO editUserSettingAll(TablePersonalizationVO tablePersonalVo, SimpleEmployee user);

    /**
     * Takes clientId as a Long, while getTablePersonalization takes it as a String.
     */
    TablePersonalizationVO restoreDefaultUserSetting(Long clientId, String mainId, String tableKey, String borderType, SimpleEmployee user);

    /**
     * 功能描述:过滤个人化配置的列
     */
    List<Map<String, Object>> filterPersonalColumn(Long datasetId, String tableKey, SimpleEmployee user);

    /**
     * Uses the same dataset, table key and user inputs as filterPersonalColumn, but is meant for
     * the personal sort settings.
     */
    List<Map<String, Object>> getTablePersonalSorted(Long datasetId, String tableKey, SimpleEmployee user);
}
