/*
 * Declares the mark-setting service built on EbBaseService<EbuilderMarkSet>; most methods take the
 * acting User first, while updateOrder and copyMarkInfo take it last, so argument order must be
 * checked per method.
 */
package com.zalmevel.ebuilder.form.mark.service;

import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderMarkSet;
import com.zalmevel.ebuilder.form.mark.entity.MarkSourceType;
import com.zalmevel.ebuilder.form.mark.request.EbuilderMarkCopyRequest;
import com.zalmevel.ebuilder.form.mark.request.EbuilderMarkOrderRequest;
import com.zalmevel.ebuilder.form.mark.request.EbuilderMarkSetRequest;
import com.zalmevel.ebuilder.form.mark.vo.EbuilderMarkSetVO;
import com.zalmevel.teams.security.user.User;

import java.util.List;

public interface EbuilderMarkSetService extends EbBaseService<EbuilderMarkSet> {

    EbuilderMarkSet saveOrUpdate(User user, EbuilderMarkSet ebuilderMarkSet);

    EbuilderMarkSet getEbMarkSetInfo(User user,Long markDefId);

    List<Field> getEbMarkFields(Long cId,String type,String keyword);

    String getEbMarkTargetId();

    List<EbuilderMarkSetVO> getEbMarkSetList(User user, Long objId);

    /**
     * Takes and returns the wrapper type, so the result's settings are read through
     * getEbuilderMarkSetList.
     */
    EbuilderMarkSetRequest saveEbMarkSetList(User user, EbuilderMarkSetRequest ebuilderMarkSetRequest);

    Boolean updateEbMarkStatus(User user, Long markDefId, Integer status);

    /**
     * The ids arrive as one String rather than a list, so the implementation decides how several
     * ids are separated.
     */
    Boolean updateEbMarkDeleteType(User user, String ids, String type);

    List<EbuilderMarkSetVO> getEbMarkSetListBySourceType(User user, Long cId, MarkSourceType sourceType);

    void updateOrder(EbuilderMarkOrderRequest ebuilderMarkOrderRequest, User user);

    Boolean copyMarkInfo(EbuilderMarkCopyRequest ebuilderMarkCopyRequest, User user);
}
