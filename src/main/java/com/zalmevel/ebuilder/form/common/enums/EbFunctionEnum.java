package com.zalmevel.ebuilder.form.common.enums;

/**
 * Functions of the form service that an @EbFunction names (the upgrade and the list's n-list steps).
 */
public enum EbFunctionEnum {
    nListCompId2ListId, nListDataTop, nListButton2List, nListStatistic2List, nListTableFieldAndOrder, nListBatchDataOperation
}
