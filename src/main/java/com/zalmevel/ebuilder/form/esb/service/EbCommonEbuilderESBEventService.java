/*
 * Declares the service contract for object trigger event rules on top of the generic EbBaseService
 * for the event entity. It exposes those rules to callers as EbuilderESBEventDto objects.
 */
package com.zalmevel.ebuilder.form.esb.service;

import com.zalmevel.ebuilder.form.client.entity.esb.EbuilderESBEventDto;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.esb.dao.po.EbCommonEbuilderESBEvent;
import com.zalmevel.ebuilder.teams.etform.org.bean.EBSimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.List;

/**
 * <p>
 * 建模对象触发事件
 * </P>
 *
 */
public interface EbCommonEbuilderESBEventService extends EbBaseService<EbCommonEbuilderESBEvent> {
    List<EbuilderESBEventDto> getObjESBAction(Long applicationId, User user);
    List<EbuilderESBEventDto> getObjESBActionByAppId(Long applicationId, String appId);
    EbuilderESBEventDto saveOrUpdateESBAction(EbuilderESBEventDto ebuilderESBEventDto);
    boolean deleteESBAction(EbuilderESBEventDto ebuilderESBEventDto);
    /**
     * Lookup by id takes an EBSimpleEmployee, while listing by applicationId takes a User.
     */
    EbuilderESBEventDto getESBAction(Long id, EBSimpleEmployee user);
}
