/*
 * Removes "smallCard" actions when the list record loaded by id does not allow the little-card
 * view. There are two identical checks, one for field actions and one for line actions.
 */
package com.zalmevel.ebuilder.form.view.list.utils;

import com.zalmevel.ebuilder.form.common.entity.list.ListAction;
import com.zalmevel.ebuilder.form.common.entity.list.ListFieldAction;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbCommonLittleCardUtil {

    @Autowired
    private EbCommonListDao ebCommonlistDao;



    public List<ListFieldAction> filterFieldActions(Long listId, List<ListFieldAction> actionList) {
        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = ebCommonlistDao.selectByPrimaryKey(listId);
        // An empty list mode type counts as "1". The default is set only on the loaded object and
        // is not saved.
        if(Util.isEmpty(listInfo.getListModeType())) {
            listInfo.setListModeType("1");
        }
        // Small cards are dropped in three cases: a mode other than "1", an open child list on a
        // list that is not the sub-form main one, or grouping enabled. Example: mode "1",
        // subFormMain 1, openChildList 1, enableGroup 0 keeps them.
        if (!"1".equals(listInfo.getListModeType()) ||
                (listInfo.getSubFormMain() != 1 && listInfo.getOpenChildList() == 1)
                || listInfo.getEnableGroup() ==1) {
            // Filtering builds a new list. When nothing is filtered, the caller's list is returned
            // unchanged.
            actionList = actionList.stream().filter(action -> !"smallCard".equals(action.getActionType())).collect(Collectors.toList());
        }

        return actionList;
    }
    /**
     * Applies the same rule as filterFieldActions, to ListAction entries.
     */
    public List<ListAction> filterLineActions(Long listId, List<ListAction> actionList) {
        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = ebCommonlistDao.selectByPrimaryKey(listId);
        if(Util.isEmpty(listInfo.getListModeType())) {
            listInfo.setListModeType("1");
        }
        if (!"1".equals(listInfo.getListModeType()) ||
                (listInfo.getSubFormMain() != 1 && listInfo.getOpenChildList() == 1)
        || listInfo.getEnableGroup() ==1) {
            actionList = actionList.stream().filter(action -> !"smallCard".equals(action.getActionType())).collect(Collectors.toList());
        }

        return actionList;
    }

}
