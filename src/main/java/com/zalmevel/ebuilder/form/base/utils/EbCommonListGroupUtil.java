/*
 * Builds one SQL WHERE fragment for each requested list search group (followed, shared to me,
 * shared by me, commented, praised) for the given user and form. The form is loaded from tableId.
 * If the id belongs to a sub-form, the parent form is used instead, and the compared key becomes
 * form_data_id. Physical-table forms take a different default alias. getSearchGroupCustomSetSql
 * wraps the list version for a single group, and each fragment matches the aliased key column
 * against a subquery or an EXISTS clause.
 */
package com.zalmevel.ebuilder.form.base.utils;

import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableRightSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.bean.filter.ListSearchGroupCustomSetEnum;
import com.zalmevel.ebuilder.form.bean.filter.ListSearchGroupCustomSetSqlDto;
import com.zalmevel.ebuilder.form.client.entity.obj.EBSubFormInfo;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbCommonListGroupUtil {
    private static final Logger log = LoggerFactory.getLogger(EbCommonListGroupUtil.class);
    @Autowired
    private RightSqlUtil rightSqlUtil;
    @Autowired
    private PhysicalTableRightSqlUtil physicalTableRightSqlUtil;
    @Autowired
    private DataSqlUtil dataSqlUtil;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;


    /**
     * Returns results in the same order as groupSets. An empty tableId or group list gives an
     * empty list before any lookup, while an id matching neither a form nor a sub-form throws
     * NoSuchFormOrListException.
     */
    public List<ListSearchGroupCustomSetSqlDto> getSearchGroupCustomSetSqlList(List<ListSearchGroupCustomSetEnum> groupSets, SimpleEmployee user, String tableId, String tableAlias) {
        List<ListSearchGroupCustomSetSqlDto> results = new ArrayList<>();
        if (Util.isEmpty(tableId) || Util.isEmpty(groupSets)) {
            return results;
        }
        Long objId = Util.getLongValue(tableId);
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        boolean subFormMain = false;
        if (obj == null) {
            // The id is not a top-level form, so it is tried as a sub-form, whose objId names the
            // owning form used by every later subquery.
            EBSubFormInfo ebSubFormInfo = objDao.getEBSubFormInfo(objId, user.getTenantKey());
            if (ebSubFormInfo != null) {
                subFormMain = true;
                obj = objDao.selectByPrimaryKey(ebSubFormInfo.getObjId(), user.getTenantKey());
                objId = ebSubFormInfo.getObjId();
            }
        }
        if (obj == null) {
            throw new NoSuchFormOrListException();
        }
        boolean isPhysical = PhysicalTableUtil.checkIsPhysicalTableByObj(obj);

        for (ListSearchGroupCustomSetEnum groupSet : groupSets) {
            ListSearchGroupCustomSetSqlDto result = new ListSearchGroupCustomSetSqlDto();
            result.setGroupSet(groupSet);
            // Fallback that matches no rows; shareToMe keeps it when no share SQL is returned.
            String sql = "1=2";
            // The alias is normalised on the first pass and then reused by later groups; for
            // example "t." becomes "t", giving "t.id in (...)".
            if (Util.isEmpty(tableAlias)) {
                if (isPhysical) {
                    tableAlias = "form_table_data";
                } else {
                    tableAlias = "ebdf_data";
                }
            } else if (tableAlias.endsWith(".")) {
                tableAlias = tableAlias.substring(0, tableAlias.length() - 1);
            }
            // Sub-form rows are matched through form_data_id instead of id.
            String primaryKey = subFormMain ? SystemFieldEnum.form_data_id.getFieldName() : SystemFieldEnum.id.getFieldName();
            switch (groupSet) {
                case myFollow:
                    sql = tableAlias + "." + primaryKey + " in (select ef.source_id from ebdf_follow ef where ef.obj_id=" + objId + " and ef.user_id=" + user.getEmployeeId() + " and ef.delete_type=0)";
                    break;
                case shareToMe:
                    String shareSql = rightSqlUtil.getShareSql(objId, user, DataPermissionTypeEnum.data_read.name());

                    if (Util.isNotEmpty(shareSql)) {
                        sql = tableAlias + "." + primaryKey + " in (" + shareSql + ")";
                        // When the form is tied to a workflow, the workflow share condition is
                        // appended straight after the IN clause.
                        boolean associatedFlow = physicalTableRightSqlUtil.associatedFlow(obj.getId(), user);
                        if (associatedFlow) {
                            sql += dataSqlUtil.getShareWorkflowIdSqlCondition(obj, tableAlias, user);
                        }
                    }
                    break;
                case shareToOther:
                    sql = tableAlias + "." + primaryKey + " in (" + dataSqlUtil.shareToOtherSql(objId, true, user) + ")";
                    break;
                case myComment:
                    // On Oracle the table is referenced as the quoted upper-case name COMMENT;
                    // other databases use plain comment.
                    String commentTable = ebuilderDBUtil.isOracle() ? "\"COMMENT\"" : "comment";
                    sql = "EXISTS (SELECT 1 FROM " + commentTable + " cmt WHERE cmt.target_id = " + tableAlias + "." + primaryKey + " and (cmt.delete_type = 0 or cmt.delete_type is null) and cmt.COMMENTOR=" + user.getEmployeeId() + " and cmt.tenant_key='" + user.getTenantKey() + "')";
                    break;
                case myPraise:
                    sql = tableAlias + "." + primaryKey + " in (select data_id from ebdf_like_info where obj_id = " + objId + " and  creator = " + user.getEmployeeId() + " and like_info = 1 and delete_type = 0)";
                    break;
                // Any other enum value gives an empty fragment rather than the 1=2 fallback, so it
                // adds no restriction.
                default:
                    sql = "";
                    break;
            }
            result.setSql(sql);
            results.add(result);
        }
        return results;
    }

    public ListSearchGroupCustomSetSqlDto getSearchGroupCustomSetSql(ListSearchGroupCustomSetEnum groupSets, SimpleEmployee user, String tableId, String tableAlias) {
        List<ListSearchGroupCustomSetSqlDto> searchGroupCustomSetSqlList = getSearchGroupCustomSetSqlList(Collections.singletonList(groupSets), user, tableId, tableAlias);

        // tableId must be non-empty; otherwise the list is empty and get(0) throws
        // IndexOutOfBoundsException.
        return searchGroupCustomSetSqlList.get(0);
    }
}
