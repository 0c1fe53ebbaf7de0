package com.zalmevel.ebuilder.form.base.dao.share;

import com.zalmevel.ebuilder.form.common.entity.share.ShareData;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * The rows of forms shared with a member (ebdf_share_data), as a transfer of the member's rights reads and moves them.
 * An empty dataIds list means all the form's rows.
 */
@Mapper
public interface ShareDataTransferDao {

    /**
     * Of objIds, those in which the org holds shared rows.
     */
    List<Long> getObjIdsByOrg(@Param("orgType") OrgType orgType, @Param("orgId") Long orgId, @Param("objIds") List<Long> objIds,
                              @Param("tenantKey") String tenantKey);

    /**
     * Reads the org's shared rows of one object; an empty dataIds means all of them.
     */
    List<ShareData> getShareDatasByOrg(@Param("orgType") OrgType orgType, @Param("orgId") Long orgId, @Param("objId") Long objId,
                                       @Param("dataIds") List<Long> dataIds, @Param("tenantKey") String tenantKey);

    /**
     * Removes the org's shared rows of one object, all rows when dataIds is empty.
     */
    int deleteByOrg(@Param("orgType") OrgType orgType, @Param("orgId") Long orgId, @Param("objId") Long objId,
                    @Param("dataIds") List<Long> dataIds, @Param("tenantKey") String tenantKey);

    /**
     * Moves the matching rows from orgId to targetOrgId in place. An empty dataIds moves every row
     * of the object.
     */
    int updateOrgId(@Param("orgType") OrgType orgType, @Param("orgId") Long orgId, @Param("targetOrgId") Long targetOrgId,
                    @Param("objId") Long objId, @Param("dataIds") List<Long> dataIds, @Param("tenantKey") String tenantKey);

    int insert(ShareData shareData);
}
