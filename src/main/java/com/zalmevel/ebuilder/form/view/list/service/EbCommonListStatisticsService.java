/*
 * Declares operations on list statistics: listing them per object and type; reading, saving and
 * deleting them; and changing their position, order, status and manual loading. Statistics are
 * addressed by a Long id, except getOptionsForAdd, which takes the object id as a String. Several
 * operations have a second overload that adds sFieldIndex.
 */
package com.zalmevel.ebuilder.form.view.list.service;

import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsInfoEntity;
import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsInfoEntityMul;
import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsListEntity;
import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsOptionsForAddEntity;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface EbCommonListStatisticsService {

    public ListStatisticsListEntity getStatisticsList(Long objId, String type);

    public boolean saveOrUpdateStatistics(ListStatisticsInfoEntityMul statisticsInfoEntity);

    /**
     * objId is a String here, unlike the Long ids elsewhere in this interface.
     */
    public ListStatisticsOptionsForAddEntity getOptionsForAdd(String objId, Boolean isMain);

    public ListStatisticsOptionsForAddEntity getOptionsForAdd(String objId, Boolean isMain, TPSearchDto searchParams);

    public ListStatisticsInfoEntityMul getStatisticsInfo(Long id);

    public boolean deleteStatistics(Long id);

    public boolean deleteStatistics(Long id, Integer sFieldIndex);

    public boolean updateStatisticsPosition(Long id, String position, SimpleEmployee employee);

    public boolean updateStatisticsPosition(Long id, String position, SimpleEmployee employee, Integer sFieldIndex);

    public boolean updateOrder(Long id, Long addOrder);

    /**
     * Takes a whole entity rather than an id, unlike the other update methods.
     */
    public boolean updateStatus(ListStatisticsInfoEntity statisticsInfoEntity, SimpleEmployee employee);

    public boolean updateStatisticsManualLoad(Long id, Boolean manualLoad, SimpleEmployee employee);

    /**
     * The parameter named id is typed as ListStatisticsInfoEntity, not Long.
     */
    void saveHandleListStatisticsInfo(ListStatisticsInfoEntityMul statisticsInfoEntity, ListStatisticsInfoEntity id, SimpleEmployee loginUser);

    void handleListStatisticsInfo(ListStatisticsInfoEntityMul statisticsInfoEntity, ListStatisticsInfoEntity id, SimpleEmployee loginUser);
}
