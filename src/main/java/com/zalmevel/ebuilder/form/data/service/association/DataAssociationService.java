/*
 * Declares the main data association operations over DataAssociationPO. It covers listing
 * associations per object or per data entry; reading, saving, opening, ordering and deleting
 * single associations; reading an object's or list's field entities; building association
 * parameters; default associations, base configuration and history checks; and converting between
 * permission forms. Most methods take the acting user and a TPSearchDto search context. Three
 * deprecated methods have default bodies that throw DeprecationException, so any call to them
 * fails at runtime unless an implementing class overrides them.
 */
package com.zalmevel.ebuilder.form.data.service.association;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.base.entity.association.DataAssociationVo;
import com.zalmevel.ebuilder.form.base.entity.field.FieldEntity;
import com.zalmevel.ebuilder.form.base.request.association.AssociationPermissionRequest;
import com.zalmevel.ebuilder.form.base.request.association.DataAssociationRequest;
import com.zalmevel.ebuilder.form.base.request.association.DataAssociationRequestMul;
import com.zalmevel.ebuilder.form.common.entity.association.AssociationPermission;
import com.zalmevel.ebuilder.form.common.entity.association.DataAssociation;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.data.controller.vo.AssociationUpdateOrderDTO;
import com.zalmevel.ebuilder.form.data.controller.vo.DataAssociationInfo;
import com.zalmevel.ebuilder.form.data.dao.association.po.DataAssociationPO;
import com.zalmevel.ebuilder.form.data.dto.AssociationBaseConfigDTO;
import com.zalmevel.ebuilder.form.data.entity.AssociationActionRequest;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import groovy.lang.DeprecationException;

import java.util.List;
import java.util.Map;

public interface DataAssociationService
  extends EbBaseService<DataAssociationPO>
{
  List<DataAssociationRequest> getListByObjId(Long objId, SimpleEmployee user, String module, TPSearchDto searchDto);
  
  List<DataAssociationRequest> getListByDataId(Long objId, Long dataId, SimpleEmployee user, String module, Long layoutId, TerminalType terminalType, TPSearchDto searchDto);
  
  DataAssociationRequestMul getDataAssociationById(Long id, SimpleEmployee user, TPSearchDto searchDto);
  
  DataAssociationRequestMul saveOrUpdate(DataAssociationRequestMul request, SimpleEmployee user, TPSearchDto searchDto);
  
  Map<String, Object> updateIsOpenById(boolean isOpen, Long id, SimpleEmployee user, TPSearchDto searchDto);
  
  /**
   * updateOrder and updateOrderV2 take a User rather than the SimpleEmployee used elsewhere in
   * this interface. The first works from a pair of ids; the second takes one order DTO.
   */
  void updateOrder(Long fromId, Long toId, User user, TPSearchDto searchDto);
  
  void updateOrderV2(AssociationUpdateOrderDTO orderDto, User user, TPSearchDto searchDto);
  
  Map<String, Object> deleteById(Long id, SimpleEmployee user, TPSearchDto searchDto);
  
  /**
   * There are four field-entity variants: by object id with or without a type and search context,
   * and by list id with or without a search context.
   */
  List<FieldEntity> getObjFieldEntitys(Long objId, SimpleEmployee user);
  
  List<FieldEntity> getObjFieldEntitys(Long objId, SimpleEmployee user, Integer type, TPSearchDto searchDto);
  
  List<FieldEntity> getObjFieldEntitysByListId(Long listId, SimpleEmployee user, TPSearchDto searchDto);
  
  List<FieldEntity> getObjFieldEntitysByListId(Long listId, SimpleEmployee user);
  
  /**
   * These overloads differ in dataId type: String here, Long in the deprecated one further down. A
   * five-argument call passing an untyped null as dataId is ambiguous and does not compile, so
   * cast it, e.g. (String) null.
   */
  List<DataAssociationRequest> getOpenedListByObjId(Long objId, String dataId, Integer type, SimpleEmployee user, TPSearchDto searchDto);
  
  List<DataAssociationRequest> getOpenedListByObjId(Long objId, String dataId, Integer type, SimpleEmployee user, TPSearchDto searchDto, Long layoutId, TerminalType terminalType);
  
  DataAssociationInfo getDataAssociationInfo(AssociationActionRequest request, SimpleEmployee user);
  
  /**
   * Overloaded on String versus Long dataId like getOpenedListByObjId, so a null dataId needs the
   * same cast here.
   */
  List<DataAssociationRequest> getAssociationActionByIds(List<Long> ids, String dataId, SimpleEmployee user, Long objId);
  
  @Deprecated
  List<DataAssociationRequest> getOpenedListByObjId(Long objId, Long dataId, Integer type, SimpleEmployee user, TPSearchDto searchDto);
  
  @Deprecated
  List<DataAssociationRequest> getAssociationActionByIds(List<Long> ids, Long dataId, SimpleEmployee user, Long objId);
  
  void createDefaultAssociatio(Long objId, SimpleEmployee user, TPSearchDto searchDto);
  
  void deleteDefaultAssociation(Long objId, SimpleEmployee user, Long targetObjId);
  
  List<DataAssociation> getAllListByObjId(Long objId, SimpleEmployee user, TPSearchDto searchDto);
  
  @Deprecated
  default Map<String, Object> getAssociationParams(Long dataId, Long associationId, Map<String, Object> result, SimpleEmployee user, Long objId, Virtualform virtualform, boolean isAdvancedView)
  {
    throw new DeprecationException("该方法已废弃，请勿调用；后续会删除");
  }
  
  /**
   * This overload adds an otherParams map; the seven-argument form without it always throws unless
   * overridden.
   */
  Map<String, Object> getAssociationParams(Long dataId, Long associationId, Map<String, Object> result, SimpleEmployee user, Long objId, Virtualform virtualform, boolean isAdvancedView, Map<String, Object> otherParams);
  
  @Deprecated
  default Map<String, Object> getAssociationParamsForAdvancedView(Long dataId, Long associationId, Map<String, Object> result, SimpleEmployee user, Long objId, Virtualform virtualform)
  {
    throw new DeprecationException("该方法已废弃，请勿调用；后续会删除");
  }
  
  Boolean checkRight(Long objId, SimpleEmployee user);
  
  /**
   * getDefaultValueByDefaultAssociation below takes the same parameters but is abstract, so
   * implementations must provide it, while this default throws.
   */
  @Deprecated
  default List<Map> getCreateDefaultValue(String sourceId, String targetId, SimpleEmployee user)
  {
    throw new DeprecationException("该方法已废弃，请勿调用；后续会删除");
  }
  
  List<DataAssociationVo> verifyExistAssociation(Long objId, TPSearchDto searchDto);
  
  List<Map> getDefaultValueByDefaultAssociation(String sourceId, String targetId, SimpleEmployee user);
  
  Map<String, String> getVirtualFormInfo(Long objId, SimpleEmployee user);
  
  Map<String, Object> handerDataSource2Reauest(DataAssociation association, SimpleEmployee user);
  
  void checkHistoryData(Long objId, SimpleEmployee user);
  
  AssociationBaseConfigDTO saveOrUpdateAssociationBaseConfig(AssociationBaseConfigDTO config, SimpleEmployee user);
  
  AssociationBaseConfigDTO getBaseConfig(Long objId, SimpleEmployee user);
  
  void reqPermission2Permission(AssociationPermissionRequest permissionRequest, AssociationPermission permission);
  
  List<AssociationPermissionRequest> permission2ReqPermission(List<AssociationPermission> permissions, SimpleEmployee user);
  
  /**
   * Returns a primitive boolean, unlike checkRight, whose Boolean result throws
   * NullPointerException if it is null when unboxed.
   */
  boolean checkDataAssPermision(Long dataId, SimpleEmployee user, Long objId, List<AssociationPermission> permissions);
}
