/*
 * Manages the permission rows that decide who may see a list: saving them by comparing a request
 * with the stored rows, reading them back as display entities, checking one user's access,
 * converting to and from the "unite" format, and copying them to another list. Writes go through
 * EbCommonListPermissionDao, and each write path that can change rows deletes the cache key
 * "listPermissionDao:<listId>" and the listDao key for the list, except copyListPermission. Each
 * row's opened state is also kept in the third-party app config under FormViewPermission, keyed by
 * permission id. Reads take a TPSearchDto that filters which rows the DAO returns.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.dto.matrix.result.HrmMatrixListResult;
import com.zalmevel.ebuilder.form.base.entity.permission.SimpleBaseRight;
import com.zalmevel.ebuilder.form.base.utils.permission.EbuilderVirtualDimensionsUtils;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.list.permission.ListPermission;
import com.zalmevel.ebuilder.form.common.entity.list.permission.ListPermissionEntity;
import com.zalmevel.ebuilder.form.common.entity.list.permission.ListPermissionRequest;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.permission.UnitePermissionEntity;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.OpenEnum;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.ThirdPartyAppConfigType;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyAppConfigService;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListPermissionDao;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonListPermissionEntity;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonDeletePermissionRequest;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListPermissionService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Holds no state of its own beyond the injected collaborators, so all consistency between rows,
 * cache and third-party config comes from the call order inside each method.
 */
@Service("ebuilderform_EbCommonListPermissionServiceImpl")
public class EbCommonListPermissionServiceImpl implements EbCommonListPermissionService {

  /**
   * Row store for list permissions; every read is scoped by list id, tenant key and a TPSearchDto
   * filter, and deletes are scoped by tenant key.
   */
  @Autowired
  private EbCommonListPermissionDao ebCommonlistPermissionDao;

  /**
   * Keeps each permission's opened state under its permission id, written only by updates with
   * flag 1 and cleared by the public deleteByIds methods.
   */
  @Autowired
  protected ThirdPartyAppConfigService thirdPartyAppConfigService;

  /**
   * Resolves the display name of a permission's target and batches the matrix and ebuilder_form
   * lookups that those names need.
   */
  @Autowired
  private PermissionUtils permissionUtils;

  @Autowired
  private BaseRightUtil baseRightUtil;

  /**
   * Used only to turn a job level text, read as a department id, into a department name.
   */
  @Autowired
  private ComInfoCache comInfoCache;

  @Autowired
  private EbuilderVirtualDimensionsUtils ebuilderVirtualDimensionsUtils;

  /**
   * Shared cache whose two per-list keys are deleted after writes so later reads see the new rows.
   */
  @Autowired
  private EbCache cache;

  /**
   * Loads the list record whose object id is needed to check matrix and ebuilder_form permissions.
   */
  @Autowired
  private EbCommonListDao ebCommonlistDao;

  @Autowired
  private DataSqlUtil dataSqlUtil;

  @Override
  @Deprecated
  public List<ListPermissionEntity> saveListPermissions(ListPermissionRequest listPermissionRequest,
                                                        SimpleEmployee user) {
    // Kept for old callers; same as the three-argument form with the system-config search filter.
    return saveListPermissions(listPermissionRequest, user, TPSearchDto.systemConfig);
  }

  /**
   * Saves the list's permissions in full from the request. Any stored permission whose id is
   * missing from the request is deleted. Request entries without an id are inserted with new ids.
   * Entries that keep an id are written back in every scope.
   */
  public void savePermissions(ListPermissionRequest listPermissionRequest, SimpleEmployee user, TPSearchDto tpSearchDto) {
    // Must not be null, since it is streamed a few lines below; an empty list deletes every stored
    // row of the list.
    List<ListPermissionEntity> listPermissionEntities = listPermissionRequest.getListPermissions();
    // A missing list id becomes -1, which also skips the insert step below because it requires a
    // positive id.
    Long listId = Util.getLongValue(listPermissionRequest.getListId(), -1L);
    List<ListPermission> listPermissions = new ArrayList<>();
    // A null DAO result is treated as no stored rows, so nothing is deleted.
    List<ListPermission> oldListPermissions = Optional.ofNullable(ebCommonlistPermissionDao.getListPermissionByListId(listId, user.getTenantKey(), tpSearchDto)).orElse(new ArrayList<>());
    // Blank ids mark new entries, so only ids of rows the request keeps are collected.
    List<String> needOldPermissionIds = listPermissionEntities.stream().map(ListPermissionEntity::getId).filter(Util::isNotEmpty).collect(Collectors.toList());

    //未在更新的权限，就是需要删除的权限
    List<String> delPermissionIdList =
        oldListPermissions.stream().map(BaseEntity::getId).map(Util::null2String).filter(oldListPermissionId -> !needOldPermissionIds.contains(oldListPermissionId)).collect(Collectors.toList());
    //先删除无用权限
    if(!CollectionUtils.isEmpty(delPermissionIdList)){
      // Example: stored ids 11 and 12, request holds "12" and one entry with no id, so "11" is
      // deleted, the new entry is inserted and 12 is updated. Only rows are deleted here;
      // third-party config entries for the id are not touched.
      deletePermissionByIds(delPermissionIdList, user);
    }
    //更新时无id则为新增权限
    if (!CollectionUtils.isEmpty(listPermissionEntities) && listId > 0) {
      // Only entries without an id come back, each with a fresh generated id, creator, create time
      // and the caller's tenant.
      listPermissions = convertEntitie2ListPermission(listId, listPermissionEntities, user);
    }
    if (!CollectionUtils.isEmpty(listPermissions)) {
      // The caller's flag replaces whatever flag each new entry carried.
      listPermissions.forEach(p -> p.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag()));
      //批量添加权限
      batchAddListPermission(listPermissions, user);
    }
    // Existing rows are rewritten in every scope; the flag only decides, in batchUpdateListPermission,
    // whether their opened state also goes to the third-party app config.
    if (!CollectionUtils.isEmpty(listPermissionEntities)) {
      //更新已有id且未被删除的权限
      listPermissionEntities = listPermissionEntities.stream().filter(listPermissionEntity -> !delPermissionIdList.contains(listPermissionEntity.getId()) && !Util.isEmpty(listPermissionEntity.getId())).collect(Collectors.toList());

      // Entries whose id was just deleted are excluded above, so only rows still in storage are
      // rewritten.
      List<ListPermission> updatePermissions = new ArrayList<>(listPermissionEntities.size());
      listPermissionEntities.forEach(listPermissionEntity->{
        // The request's id is kept, so updateById targets the existing row; the tenant is then
        // forced to the caller's.
        ListPermission listPermission = this.getNewPermission(listId,listPermissionEntity);
        listPermission.setTenantKey(user.getTenantKey());
        updatePermissions.add(listPermission);
      });

      // Flag 1 also stores each row's opened state in the third-party app config.
      batchUpdateListPermission(updatePermissions, user, tpSearchDto.getThirdPartyFlag());

    }
    // Runs even when nothing changed, so a save always refreshes both cache entries.
    cache.del("listPermissionDao:" + listId);
    //清除列表缓存
    cache.del(CacheKeyPrefixEnum.listDao.getKey(listId));
  }

  /**
   * 添加权限
   */
  @Override
  public List<ListPermissionEntity> saveListPermissions(ListPermissionRequest listPermissionRequest, SimpleEmployee user, TPSearchDto tpSearchDto) {
    //获取列表id
    Long listId = Util.getLongValue(listPermissionRequest.getListId(), -1L);
    // The save and the reload use the same search filter, so the caller gets back what that filter
    // can see.
    savePermissions(listPermissionRequest, user,tpSearchDto);

    // Returns all rows of the list, not only those the caller matches.
    return getListPermissions(listId, user, false, tpSearchDto);
  }

  /**
   * 获取权限列表
   */
  @Deprecated
  @Override
  public List<ListPermissionEntity> getListPermissions(Long listId, SimpleEmployee user, boolean onlyCurrentUser) {
    // Same as the four-argument form with the system-config search filter.
    return getListPermissions(listId,user,onlyCurrentUser,TPSearchDto.systemConfig);
  }
  /**
   * 获取权限列表
   */
  @Override
  public List<ListPermissionEntity> getListPermissions(Long listId, SimpleEmployee user, boolean onlyCurrentUser, TPSearchDto tpSearchDto) {
    // A null or non-positive id returns an empty list without querying the DAO.
    if (Objects.nonNull(listId) && listId > 0) {
      List<ListPermission> listPermissions = Optional.ofNullable(ebCommonlistPermissionDao.getListPermissionByListId(listId, user.getTenantKey(), tpSearchDto)).orElse(new ArrayList<>());
      // The DAO result, or an empty list, is turned into display entities by the overload below.
      return getListPermissions(listPermissions, listId, user, onlyCurrentUser);
    }
    return new ArrayList<>();
  }

  /**
   * 获取权限列表
   */
  @Override
  public List<ListPermissionEntity> getListPermissions(Long listId, SimpleEmployee user, TPSearchDto tpSearchDto) {
    // Same as the four-argument form with onlyCurrentUser false.
    return getListPermissions(listId,user, false, tpSearchDto);
  }

  /**
   * 获取权限列表
   */
  @Deprecated
  @Override
  public List<ListPermissionEntity> getListPermissions(Long listId, SimpleEmployee user) {
    // Same as the four-argument form with onlyCurrentUser false and the system-config filter.
    return getListPermissions(listId, user,false, TPSearchDto.systemConfig);
  }

  /**
   * Builds display entities from rows already loaded; the list id only gates the work and must be
   * positive.
   */
  public List<ListPermissionEntity> getListPermissions(List<ListPermission> listPermissions, Long listId,
                                                       SimpleEmployee user, boolean onlyCurrentUser) {
    if (Objects.nonNull(listId) && listId > 0) {
      List<ListPermissionEntity> listPermissionEntities = new ArrayList<>(listPermissions.size());
      // Loaded once per call and reused for every row's virtual type name.
      List<Map<String, String>> virtualInfos = ebuilderVirtualDimensionsUtils.getVirtualContainsDefaultInfoList(user.getTenantKey(), false);

      // Matrix and ebuilder_form org ids are gathered first so their data is fetched in one batch
      // each instead of once per row.
      List<ListPermission> matrixPermissions = listPermissions.stream().filter(lp -> lp.getOrgType() == OrgType.matrix).collect(Collectors.toList());
      List<ListPermission> ebuilderFormPermissions = listPermissions.stream().filter(lp -> lp.getOrgType() == OrgType.ebuilder_form).collect(Collectors.toList());
      List<HrmMatrixListResult> hrmMatrixListResults = permissionUtils.getMatrixList(
          matrixPermissions.stream().map(ListPermission::getOrgId).collect(Collectors.toList()), user);

      Map<Long, String> ebuilderFormPermissionTableName = permissionUtils.getEbuilderFormPermissionTableName(
          ebuilderFormPermissions.stream().map(ListPermission::getOrgId).collect(Collectors.toList()), user);



      // With onlyCurrentUser, a row is kept only if the base-right check passes for the user;
      // matrix and ebuilder_form rows go through that same check here, unlike in the public
      // checkListRight.
      listPermissions.stream().filter(p->!onlyCurrentUser || checkListRight(p, user)).forEach(p -> {
        OrgType orgType = p.getOrgType();
        Long orgId = p.getOrgId();
        // The name is looked up from the two batch results gathered above, and the org type is
        // turned back into the request string by orgType2String.
        ListPermissionEntity listPermissionEntity = new ListPermissionEntity(Util.null2String(p.getId()), Util.null2String(orgId),
            permissionUtils.transName(orgType, orgId, user.getTenantKey(), hrmMatrixListResults, ebuilderFormPermissionTableName),
            orgType2String(orgType), Util.null2String(p.getRelation()), Util.null2String(p.getContainExtra()));
        // Uses the same keys that getNewPermission reads, so an entity can be saved back
        // unchanged.
        Map<String, Object> levelScope = new HashMap<>();
        levelScope.put("minShowlevel", Util.null2String(p.getMinShowlevel()));
        levelScope.put("maxShowlevel", Util.null2String(p.getMaxShowlevel()));
        listPermissionEntity.setLevelScope(levelScope);
        // A null job level shows as "0", the same default getNewPermission applies when saving.
        listPermissionEntity.setJobLevel(Objects.isNull(p.getJobLevel()) ? "0" : Util.null2String(p.getJobLevel()));
        //jobLevelText
        listPermissionEntity.setJobLevelTextSpan(getJobLevelTextSpan(p.getJobLevelText()));
        //VirtualType
        listPermissionEntity.setOrgVirtualType(Util.null2String(p.getOrgVirtualType()));
        String orgVirtualTypeName = ebuilderVirtualDimensionsUtils.getVirtualTypeName(p.getOrgVirtualType(), user.getTenantKey(), virtualInfos);
        listPermissionEntity.setOrgVirtualTypeSpan(orgVirtualTypeName);
        // A null role level shows as "3", matching the default of 3 used when saving.
        listPermissionEntity.setRoleLevel(Objects.isNull(p.getRoleLevel()) ? "3" : Util.null2String(p.getRoleLevel()));
        listPermissionEntity.setOpened(p.getOpened());
        listPermissionEntity.setThirdPartyFlag(p.getThirdPartyFlag());

        listPermissionEntity.setMatrixConditionData(p.getMatrixConditionData());
        listPermissionEntity.setMatrixValueRelation(p.getMatrixValueRelation());
        listPermissionEntity.setAuthorizationTempId(p.getAuthorizationTempId());

        listPermissionEntities.add(listPermissionEntity);
      });
      return listPermissionEntities;
    }
    return new ArrayList<>();
  }

  /**
   * Reads the text as a department id and returns that department's name; empty text or a cache
   * miss gives "".
   */
  private String getJobLevelTextSpan(String jobLevelText) {
    if (Util.isEmpty(jobLevelText)) {
      return "";
    }
    HrmDepartmentComInfo hrmDepartmentComInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, Util.getLongValue(jobLevelText));
    if (Objects.nonNull(hrmDepartmentComInfo)) {
      return hrmDepartmentComInfo.getName();
    }
    return "";
  }

  /**
   * 删除权限
   */
  @Override
  public List<ListPermissionEntity> deleteByIds(EbCommonDeletePermissionRequest deletePermissionRequest, SimpleEmployee user, TPSearchDto tpSearchDto) {
    // Deletes the given ids, then returns the remaining rows of the list.
    Long listId = deletePermissionRequest.getListId();
    List<String> ids = deletePermissionRequest.getIds();
    if (!CollectionUtils.isEmpty(ids)) {
      deletePermissionByIds(ids, user);
      // The cache is cleared only when ids were given.
      cache.del("listPermissionDao:" + listId);
      //清除列表缓存
      cache.del(CacheKeyPrefixEnum.listDao.getKey(listId));
    }
    if (!CollectionUtils.isEmpty(ids)) {
      // Ids are parsed to Long because the config entries are keyed by numeric permission id; for
      // example "101" becomes 101.
      List<Long> idList = ids.stream().map(Util::getLongValue).collect(Collectors.toList());
      thirdPartyAppConfigService.deleteByBelongIds(idList, ThirdPartyAppConfigType.FormViewPermission, user.getTenantKey());
    }
    // Runs even with no ids, so the caller always gets the current list.
    return getListPermissions(listId, user, false, tpSearchDto);
  }

  @Override
  public void deleteByIds(List<String> ids, SimpleEmployee user) {
    // Config entries go first; unlike the request-based form, this does not clear the list caches.
    if (!CollectionUtils.isEmpty(ids)) {
      List<Long> idList = ids.stream().map(Util::getLongValue).collect(Collectors.toList());
      thirdPartyAppConfigService.deleteByBelongIds(idList, ThirdPartyAppConfigType.FormViewPermission, user.getTenantKey());
    }
    // Safe to reach with null or empty ids, since the helper skips them.
    deletePermissionByIds(ids, user);
  }

  @Override
  public boolean checkListRight(Long listId, SimpleEmployee user) {
    // Only rows matching the OPEN search filter take part in the check.
    List<ListPermission> listPermissions = Optional.ofNullable(ebCommonlistPermissionDao.getListPermissionByListId(listId,
        user.getTenantKey(), new TPSearchDto(OpenEnum.OPEN))).orElse(new ArrayList<>());
    // Matrix and ebuilder_form rows cannot be checked one by one and are split off to be checked
    // together below.
    List<ListPermission> listMatrixPermissions = listPermissions.stream().filter(lp -> lp.getOrgType() == OrgType.ebuilder_form || lp.getOrgType() == OrgType.matrix).collect(
        Collectors.toList());
    listPermissions = listPermissions.stream().filter(lp -> lp.getOrgType() != OrgType.ebuilder_form && lp.getOrgType() != OrgType.matrix).collect(Collectors.toList());
    // Any single ordinary row that matches the user grants access at once.
    if (!CollectionUtils.isEmpty(listPermissions)) {
      for (ListPermission listPermission : listPermissions) {
        if (this.checkListRight(listPermission, user)) {
          return true;
        }
      }
    }

    if (!CollectionUtils.isEmpty(listMatrixPermissions)) {
      // The list record is loaded only when matrix or form rows exist; a missing list denies
      // access.
      com.zalmevel.ebuilder.form.common.entity.list.List listInfo = ebCommonlistDao.selectByPrimaryKey(listId);
      if(listInfo == null) {
        return false;
      }
      List<Permission> matrixPermissions = new ArrayList<>(listMatrixPermissions.size());
      listMatrixPermissions.forEach(lp -> {
        Permission permission = new Permission();
        // Same-named properties are copied, then the belong id is set to the list's object id.
        BeanUtils.copyProperties(lp, permission);
        permission.setBelongId(listInfo.getObjId());
        matrixPermissions.add(permission);
      });

      // The result of this combined check is the answer; with no matrix or form rows, access is
      // denied.
      return dataSqlUtil.checkMatrixRight(listInfo.getObjId(), null, matrixPermissions, user);
    }
    return false;
  }


  /**
   * Builds a base-right request from one row's target, relation, level range, job level, virtual
   * type and role level, and lets BaseRightUtil decide.
   */
  private boolean checkListRight(ListPermission listPermission, SimpleEmployee user) {
    SimpleBaseRight simpleBaseRight = new SimpleBaseRight(listPermission.getRelation(),
        listPermission.getOrgType(),
        listPermission.getOrgId(), user, listPermission.getContainExtra(), -1L,
        listPermission.getMaxShowlevel(), listPermission.getMinShowlevel(), listPermission.getJobLevel(), listPermission.getJobLevelText(),
        listPermission.getOrgVirtualType(), listPermission.getOrgVirtualTypeSpan(), listPermission.getRoleLevel());
    return baseRightUtil.checkSimpleBaseRight(simpleBaseRight);
  }


  /**
   * Turns a request entity into a row. Missing numbers get defaults: org id 0, relation 0, contain
   * extra 0, job level 0, role level 3. Example: selectedType "dept", dataid "42", levelScope
   * {"minShowlevel":"5"} gives department 42 with a minimum level of 5 and no maximum set.
   */
  @Override
  public ListPermission getNewPermission(Long listId, ListPermissionEntity listPermissionEntity) {
    OrgType orgType = transOrgType(listPermissionEntity.getSelectedType());
    Long orgId = Util.getLongValue(listPermissionEntity.getDataid(), 0L);
    ListPermission listPermission = new ListPermission(listId, orgType, orgId, Util.getIntValue(listPermissionEntity.getRelation(), 0), Util.getIntValue(listPermissionEntity.getContainExtra(), 0));
    // A missing level scope leaves both level bounds unset.
    Map<String, Object> levelScope = Optional.ofNullable(listPermissionEntity.getLevelScope()).orElse(new HashMap<>());
    if (!Util.isEmpty(Util.null2String(levelScope.get("minShowlevel")))) {
      listPermission.setMinShowlevel(Util.getIntValue(Util.null2String(levelScope.get("minShowlevel"))));
    }
    if (!Util.isEmpty(Util.null2String(levelScope.get("maxShowlevel")))) {
      listPermission.setMaxShowlevel(Util.getIntValue(Util.null2String(levelScope.get("maxShowlevel"))));
    }

    listPermission.setMatrixConditionData(listPermissionEntity.getMatrixConditionData());
    listPermission.setMatrixValueRelation(listPermissionEntity.getMatrixValueRelation());

    // The request's id is copied; callers that insert replace it with a generated one.
    listPermission.setId(Util.getLongValue(listPermissionEntity.getId()));
    listPermission.setTenantKey(listPermissionEntity.getTenantKey());
    listPermission.setJobLevel(Util.getIntValue(listPermissionEntity.getJobLevel(), 0));
    listPermission.setJobLevelText(Util.null2String(listPermissionEntity.getJobLevelText()));
    listPermission.setOrgVirtualType(Util.null2String(listPermissionEntity.getOrgVirtualType()));
    listPermission.setOrgVirtualTypeSpan(Util.null2String(listPermissionEntity.getOrgVirtualTypeSpan()));
    listPermission.setRoleLevel(Util.getIntValue(listPermissionEntity.getRoleLevel(), 3));
    listPermission.setOpened(listPermissionEntity.getOpened());
    listPermission.setThirdPartyFlag(listPermissionEntity.getThirdPartyFlag());
    return listPermission;
  }

  @Override
  public ListPermission getNewPermission(Long listId, EbCommonListPermissionEntity listPermissionEntity) {
    return null;
  }

  /**
   * Drops entries that already have an id and keeps the input order for the rest.
   */
  @Override
  public List<ListPermission> convertEntitie2ListPermission(Long listId, List<ListPermissionEntity> listPermissionEntities, SimpleEmployee user) {
    List<ListPermission> listPermissions = new ArrayList<>();

    listPermissionEntities = listPermissionEntities.stream().filter(listPermissionEntity ->  Util.isEmpty(listPermissionEntity.getId())).collect(Collectors.toList());

    listPermissionEntities.forEach(listPermissionEntity -> {
      ListPermission listPermission = getNewPermission(listId, listPermissionEntity);
      // Each new row gets its own generated id, so duplicate request entries become separate rows.
      Long newId = IdGenerator.generate();
      listPermission.setId(newId);
      listPermission.setCreateTime(DateUtils.getCurrentTimestamp());
      listPermission.setCreator(user.getId());
      listPermission.setTenantKey(user.getTenantKey());
      listPermissions.add(listPermission);
    });
    return listPermissions;
  }

  /**
   * 批量添加权限
   */
  @Override
  public void batchAddListPermission(List<ListPermission> listPermissions, SimpleEmployee user) {
    // Cache keys come from the first row, so all rows in one call must belong to the same list.
    if (Util.isNotEmpty(listPermissions)) {
      cache.del("listPermissionDao:" + listPermissions.get(0).getListId());
      //清除列表缓存
      cache.del(CacheKeyPrefixEnum.listDao.getKey(listPermissions.get(0).getListId()));
      ebCommonlistPermissionDao.batchAddListPermission(listPermissions);
    }
  }

  /**
   * 批量更新权限
   *
   * @param listPermissions 权限
   */
  @Deprecated
  @Override
  public void batchUpdateListPermission(List<ListPermission> listPermissions, SimpleEmployee user) {
    // Passes flag 0, so no config entries are written.
    batchUpdateListPermission(listPermissions, user,0);
  }

  /**
   * 批量更新权限
   *
   * @param listPermissions 权限
   */
  @Override
  public void batchUpdateListPermission(List<ListPermission> listPermissions, SimpleEmployee user, Integer thirdPartyFlag) {

    // One update per row; with flag 1 each row's opened state is also saved to the third-party
    // config under the row's id.
    for (ListPermission listPermission : listPermissions) {
      ebCommonlistPermissionDao.updateById(listPermission);
      if (Util.equals(1, thirdPartyFlag)) {
        thirdPartyAppConfigService.saveOrUpdate(listPermission.getId(), listPermission.getOpened(), ThirdPartyAppConfigType.FormViewPermission, user);
      }
    }
    if (Util.isNotEmpty(listPermissions)) {
      // As in batchAddListPermission, the cache keys are taken from the first row.
      cache.del("listPermissionDao:" + listPermissions.get(0).getListId());
      //清除列表缓存
      cache.del(CacheKeyPrefixEnum.listDao.getKey(listPermissions.get(0).getListId()));
    }
  }


  /**
   * Maps the request's selection string to an org type by exact, case-sensitive match; null or any
   * unknown string gives all.
   */
  public static OrgType transOrgType(String selectedType) {
    if ("all".equals(selectedType)) {
      return OrgType.all;
    }
    if ("group".equals(selectedType)) {
      return OrgType.group;
    }

    if ("dept".equals(selectedType)) {
      return OrgType.department;
    }

    if ("company".equals(selectedType)) {
      return OrgType.company;
    }

    if ("user".equals(selectedType)) {
      return OrgType.employee;
    }

    if ("post".equals(selectedType)) {
      return OrgType.post;
    }

    if ("partTime".equals(selectedType)) {
      return OrgType.partTime;
    }

    if ("grade".equals(selectedType)) {
      return OrgType.grade;
    }
    if ("role".equals(selectedType)) {
      return OrgType.role;
    }
    if ("external".equals(selectedType)) {
      return OrgType.external;
    }
    if ("externalAll".equals(selectedType)) {
      return OrgType.externalAll;
    }
    if ("matrix".equals(selectedType)) {
      return OrgType.matrix;
    }
    if ("ebuilder_form".equals(selectedType)) {
      return OrgType.ebuilder_form;
    }
    return OrgType.all;
  }

  /**
   * Inverse of transOrgType for all 13 types it returns, so transOrgType(orgType2String(t)) gives
   * t back; other types give "" and a null type throws NullPointerException in the switch.
   */
  public static String orgType2String(OrgType orgType) {
    String selectedType = "";
    switch (orgType) {
      case employee:
        selectedType = "user";
        break;
      case department:
        selectedType = "dept";
        break;
      case company:
        selectedType = "company";
        break;
      case group:
        selectedType = "group";
        break;
      case all:
        selectedType = "all";
        break;
      case post:
        selectedType = "post";
        break;
      case partTime:
        selectedType = "partTime";
        break;
      case grade:
        selectedType = "grade";
        break;
      case role:
        selectedType = "role";
        break;
      case external:
        selectedType = "external";
        break;
      case externalAll:
        selectedType = "externalAll";
        break;
      case matrix:
        selectedType = "matrix";
        break;
      case ebuilder_form:
        selectedType = "ebuilder_form";
        break;
      default:
        break;
    }
    return selectedType;
  }

  /**
   * Copies each display entity into the unite form field by field, in input order.
   */
  @Override
  public List<UnitePermissionEntity> convertListPermissnion2Unite(List<ListPermissionEntity> listPermissions,
                                                                  SimpleEmployee user) {
    ArrayList<UnitePermissionEntity> unitePermissionEntitys = new ArrayList<>();
    for (ListPermissionEntity p : listPermissions) {
      UnitePermissionEntity unitePermission = new UnitePermissionEntity(p.getId(), p.getDataid(), p.getName(),
          p.getSelectedType(), p.getRelation(), p.getContainExtra(), p.getLevelScope(),
          p.getJobLevel(), p.getJobLevelText(), p.getJobLevelTextSpan());
      unitePermission.setOrgVirtualType(Util.null2String(p.getOrgVirtualType()));
      unitePermission.setOrgVirtualTypeSpan(Util.null2String(p.getOrgVirtualTypeSpan()));
      unitePermission.setOpened(p.getOpened());
      unitePermission.setThirdPartyFlag(p.getThirdPartyFlag());

      unitePermission.setMatrixConditionData(p.getMatrixConditionData());
      unitePermission.setMatrixValueRelation(p.getMatrixValueRelation());
      unitePermission.setRoleLevel(p.getRoleLevel());
      unitePermission.setAuthorizationTempId(p.getAuthorizationTempId());
      unitePermissionEntitys.add(unitePermission);
    }
    return unitePermissionEntitys;
  }


  @Override
  public void saveUniteListRightList(List<UnitePermissionEntity> listUnitePermissions, SimpleEmployee user, Integer thirdPartyFlag) {
    // Change status 1 means add, 2 delete and 3 update; entries with any other status are ignored.
    List<ListPermission> addListPermissions = convertUnite2ListPermissnion(
        listUnitePermissions.stream().filter(r -> r.getChangeStatus() == 1).collect(Collectors.toList()), user);
    //先删除
    List<String> ids = listUnitePermissions.stream().filter(r -> r.getChangeStatus() == 2).map(UnitePermissionEntity::getId)
        .collect(Collectors.toList());

    if (Util.isNotEmpty(ids)) {
      List<ListPermission> listPermissions = convertUnite2ListPermissnion(
          listUnitePermissions.stream().filter(r -> r.getChangeStatus() == 2).collect(Collectors.toList()), user);
      // The list id for cache eviction comes from the first deleted entry's target id.
      Long listId = listPermissions.get(0).getListId();
      cache.del("listPermissionDao:" + listId);
      //删除列表缓存
      cache.del(CacheKeyPrefixEnum.listDao.getKey(listId));

      // Only the rows are deleted here; no third-party config entries are removed.
      deletePermissionByIds(ids, user);
    }
    //再添加
    addListPermissions.stream().forEach(listPermission -> {
      // New rows get generated ids, the caller as creator, the current time and the caller's
      // tenant.
      Long newId = IdGenerator.generate();
      listPermission.setId(newId);
      listPermission.setCreateTime(DateUtils.getCurrentTimestamp());
      listPermission.setCreator(user.getId());
      listPermission.setTenantKey(user.getTenantKey());
    });

    if (Util.isNotEmpty(addListPermissions)) {
      // Rows are inserted in the reverse of the request order, as copyListPermission also does.
      Collections.reverse(addListPermissions);
      batchAddListPermission(addListPermissions,user);
    }
    //最后更新
    List<ListPermission> updateListPermissions = convertUnite2ListPermissnion(
        listUnitePermissions.stream().filter(r -> r.getChangeStatus() == 3).collect(Collectors.toList()), user);
    // Updates run last, after deletes and inserts, and pass the caller's flag on to the config
    // write.
    batchUpdateListPermission(updateListPermissions, user, thirdPartyFlag);
  }

  /**
   * 转换
   */
  private List<ListPermission> convertUnite2ListPermissnion(List<UnitePermissionEntity> listUnitePermissions,
                                                            SimpleEmployee user) {
    ArrayList<ListPermission> listPermissions = new ArrayList<>();
    for (UnitePermissionEntity lp : listUnitePermissions) {
      // The entry's target id is the list id the row belongs to.
      Long listId = Util.getLongValue(Util.null2String(lp.getTargetId()));
      ListPermissionEntity listPermissionEntity = convertUnite2ListPermissnionEntity(lp);
      ListPermission newPermission = this.getNewPermission(listId, listPermissionEntity);
      // The tenant always comes from the caller, not from the entry.
      newPermission.setTenantKey(user.getTenantKey());
      listPermissions.add(newPermission);
    }
    return listPermissions;
  }


  /**
   * Field-by-field copy into a request entity; the target id is not carried, so callers pass it to
   * getNewPermission separately.
   */
  public ListPermissionEntity convertUnite2ListPermissnionEntity(UnitePermissionEntity lp) {
    ListPermissionEntity listPermissionEntity = new ListPermissionEntity();
    listPermissionEntity.setId(lp.getId());
    listPermissionEntity.setDataid(lp.getDataid());
    listPermissionEntity.setName(lp.getName());
    listPermissionEntity.setSelectedType(lp.getSelectedType());
    listPermissionEntity.setRelation(lp.getRelation());
    listPermissionEntity.setContainExtra(lp.getContainExtra());
    listPermissionEntity.setLevelScope(lp.getLevelScope());
    listPermissionEntity.setJobLevel(lp.getJobLevel());
    listPermissionEntity.setJobLevelText(lp.getJobLevelText());
    listPermissionEntity.setJobLevelTextSpan(lp.getJobLevelTextSpan());
    listPermissionEntity.setOrgVirtualType(lp.getOrgVirtualType());
    listPermissionEntity.setOrgVirtualTypeSpan(lp.getOrgVirtualTypeSpan());
    listPermissionEntity.setRoleLevel(lp.getRoleLevel());
    listPermissionEntity.setOpened(lp.getOpened());
    listPermissionEntity.setThirdPartyFlag(lp.getThirdPartyFlag());

    listPermissionEntity.setMatrixValueRelation(lp.getMatrixValueRelation());
    listPermissionEntity.setMatrixConditionData(lp.getMatrixConditionData());
    return listPermissionEntity;
  }

  /**
   * 批量删除
   *
   * @param ids 权限id
   */
  private void deletePermissionByIds(List<String> ids, SimpleEmployee user) {
    // Null or empty ids skip the DAO; deletion is limited to the caller's tenant.
    if (!CollectionUtils.isEmpty(ids)) {
      ebCommonlistPermissionDao.deleteByIds(ids, user.getTenantKey());
    }
  }

  @Override
  public void copyListPermission(Long listId, Long newlistId, TPSearchDto tPSearchDto, SimpleEmployee user) {
    // Reads the source rows with the given search filter.
    List<ListPermission> oldPermissions = ebCommonlistPermissionDao.getListPermissionByListId(listId,user.getTenantKey(), tPSearchDto);
    if (!CollectionUtils.isEmpty(oldPermissions)) {
      // The loaded rows are reused in place: new id, creator, time and target list, while tenant,
      // opened state and other fields stay as in the source.
      oldPermissions.forEach(permission -> {
        permission.setId(IdGenerator.generate());
        permission.setCreator(user.getId());
        permission.setCreateTime(DateUtils.getCurrentTimestamp());
        permission.setListId(newlistId);
      });
      // Inserted in reverse order straight through the DAO, so no cache keys are cleared and no
      // third-party config entries are made for the new ids.
      Collections.reverse(oldPermissions);
      ebCommonlistPermissionDao.batchAddListPermission(oldPermissions);
    }
  }
}
