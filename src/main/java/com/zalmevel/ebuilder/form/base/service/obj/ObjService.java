/*
 * Declares the operations that the service layer offers on form objects, on top of the generic
 * EbBaseService typed to ObjPO. They cover reading, adding, updating, deleting and copying objects
 * and their forms, and lookups by code, form id, app or tag. They also handle data names, default
 * lists, follow and share settings and union titles. The operator arrives as either a User or a
 * SimpleEmployee, and many methods take an extra TPSearchDto after their other arguments. Several
 * operations come as overloads that differ only in trailing parameters.
 */
package com.zalmevel.ebuilder.form.base.service.obj;

import com.zalmevel.common.form.component.base.Component;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.datasecurity.entity.WeaDSFormOption;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.base.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.base.dto.list.EditableListSimpleDto;
import com.zalmevel.ebuilder.form.base.entity.CompanySeclevelEntity;
import com.zalmevel.ebuilder.form.base.entity.PageQuery;
import com.zalmevel.ebuilder.form.base.entity.obj.GetHadDataObjsResp;
import com.zalmevel.ebuilder.form.base.entity.obj.ObjMultilingual;
import com.zalmevel.ebuilder.form.base.entity.obj.ObjTrans;
import com.zalmevel.ebuilder.form.base.entity.obj.ObjUnionTitleMultilingual;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.obj.ObjForm;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.List;
import java.util.Map;

/**
 * Inherited EbBaseService members are typed to ObjPO, while the members declared here work with
 * Obj, ObjMultilingual, ObjForm and ObjTrans.
 */
public interface ObjService extends EbBaseService<ObjPO> {

	/**
	 * Takes a User rather than the SimpleEmployee that update, add and delete take, and returns
	 * the same ObjMultilingual type that those writers accept.
	 */
	ObjMultilingual get(User operator,Long id);

	void update(SimpleEmployee operator,ObjMultilingual obj,TPSearchDto tpSearchDto);

	/**
	 * Accepts the multilingual form of an object but returns a plain Obj, so a caller that needs
	 * the translations again must call get.
	 */
	Obj add(SimpleEmployee operator, ObjMultilingual obj,TPSearchDto tpSearchDto);
	/**
	 * 兼容老代码
	 * @param operator
	 * @param obj
	 * @return
	 */
	@Deprecated
	Obj add(SimpleEmployee operator, ObjMultilingual obj);

	void delete(SimpleEmployee operator,Long id,TPSearchDto tpSearchDto);

	/**
	 * The second overload only adds a trailing copyObjId, and both return the resulting Obj.
	 */
	Obj copyForm(Long appId,String formId,String name, String code,	SimpleEmployee simpleEmployee,TPSearchDto tpSearchDto);

	Obj copyForm(Long appId,String formId,String name, String code,	SimpleEmployee simpleEmployee,TPSearchDto tpSearchDto,Long copyObjId);

	/**
	 * Results are paged through PageQuery and come back as ObjTrans rather than Obj.
	 */
	List<ObjTrans> getPrivateObjs(User user,Long appId, PageQuery pageQuery, String autoCo,TPSearchDto tpSearchDto);

	void orderForms(List<String> formIds);

	String getObjShowName(Long objId);

	List<Obj> getFormForApproval(User user, String appId, String preName, TPSearchDto tpSearchDto);

	/**
	 * Takes the same code and appId pair as getObjId, and both return a Long, so the two calls can
	 * only be told apart by name.
	 */
	Long getFormId(String code, Long appId);

	Long getObjId(String code, Long appId);

	/**
	 * Each overload appends parameters to the previous one: first groupId and the allowCreate
	 * flag, then a TerminalType.
	 */
	ObjForm getOrCreateForm(SimpleEmployee operator,Long appId,String name,String code,String preName);
	
	ObjForm getOrCreateForm(SimpleEmployee operator,Long appId,String name,String code,String preName,Long groupId,boolean allowCreate);
	
	ObjForm getOrCreateForm(SimpleEmployee operator,Long appId,String name,String code,String preName,Long groupId,boolean allowCreate,TerminalType terminalType);

	void saveDataName(Long objId, String dataName, String formDataId, User user, int voucher_status_file);
	
	/**
	 * App ids arrive as a single String rather than a list, and rows come back as untyped maps.
	 */
	List<Map<String, Object>> getObjsByappIds(String appIds, SimpleEmployee operator,TPSearchDto tpSearchDto);

	/**
	 * 获取有数据的对象
	 * @param appId
	 * @param operator
	 * @param objname
	 * @return
	 */
	List<GetHadDataObjsResp> getHadDataObjs(Long appId, SimpleEmployee operator,String objname);
	/**
	 * 重构对象数据名称
	 * @param objId
	 * @param operator
	 */
	Map<String, Object> refactorDataName(Long objId, SimpleEmployee operator);

	Map<String, Object> getRefactorDataNameProgress(String taskId);

	/**
	 * The return type is written fully qualified because java.util.List is imported and would
	 * otherwise shadow the list entity type.
	 */
	com.zalmevel.ebuilder.form.common.entity.list.List createDefaultList(Long objId, String term, User user,TPSearchDto tpSearchDto);

	/**
	 * 生成默认列表的方法。
	 * 从对象快速生成的时候使用,不同步主子表
	 * @param objId 对象Id
	 * @param term 封闭期
	 * @param user 当前用户
	 * @return
	 */
	@Deprecated
	com.zalmevel.ebuilder.form.common.entity.list.List createDefaultList(Long objId, String term, User user);

	/**
	 * Unlike the three-argument overload, which takes son fields, this one takes main fields plus
	 * tab attributes and form field attributes keyed by String. The boxed areaList flag may be
	 * null.
	 */
	void syncDefaultList(Long objId, SimpleEmployee ope, List<Field> syncMainFields, Map<String, Component> tabAttr,Map<String, FormField> formFieldAttr, Boolean areaList);

	/**
	 * 同步默认列表
	 * @param objId
	 * @param ope
	 */
	void syncDefaultList(Long objId, SimpleEmployee ope,List<Field> syncSonFields);

	/**
	 * A Long form data id goes in and the data id comes back as a String.
	 */
	String getDataIdByFormDataId(User user, Long formDataId);

	String getDataNameById(User user, Long dataId);
	/**
	 * 根据对象获取明文存储的标题id
	 * @param objId
	 * @param formDataId
	 * @return
	 */
	Map<String, Object> getDataName(Long objId, Long formDataId,
			SimpleEmployee employee, Boolean multi);

	CompanySeclevelEntity companySeclevelEntity(SimpleEmployee simpleEmployee);

	List<WeaDSFormOption> getWeaFormClassificationByUser(User currentUser);

	Map<String,Object> checkShowTableType(SimpleEmployee employee);

	List<Field> getTitleEncryptFields(String code, Long appId, String formId);

	/**
	 * filterSharding is a boxed Boolean, so callers may pass null as well as true or false.
	 */
	List<Obj> getListByAppId(User user, Long appId, Boolean filterSharding,String objName);

    boolean updateObjTag(Long objId, String tag, String tagValue);

    List<Obj> getObjsByTag(Long appId, String tag, String tagValue);

	List<String> getRightTableByTenantKey(String tenantKey);

    Obj getObjByFormId(Long appId, String formId);

	Obj selectByPrimaryKey(Long objId,String tag);

	List<Obj> getFollowObjByAppId(Long appId,SimpleEmployee operator,Integer hidden,TPSearchDto tpSearchDto);

	Long getDefaultListId(Long objId, User user);

	/**
	 * The ordering, hidden flag and info saving for follow settings are mirrored by orderShare,
	 * shareHidden and saveShareInfo further down.
	 */
	void orderFollow(List<Long> objIds, User user);

	void followHidden(Long objId, Integer hidden, User user);

	void saveFollowInfo(Long objId, String followinfo, User user);

	/**
	 * Writes the ObjUnionTitleMultilingual that getUnionInfo reads back for a given objId.
	 */
	void updateUnionTitle(SimpleEmployee operator, ObjUnionTitleMultilingual objUnionTitle);

	ObjUnionTitleMultilingual getUnionInfo(SimpleEmployee user, Long objId);

	List<Obj> getShareObjByAppId(Long appId, SimpleEmployee operator, Integer isAll,TPSearchDto tpSearchDto);

	void orderShare(List<Long> objIds, User user);

	void shareHidden(Long objId, Integer type, User user);

	/**
	 * The second String parameter keeps the name followinfo, the same name used by saveFollowInfo.
	 */
	void saveShareInfo(Long objId, String followinfo, User user);

	Obj getObjByid(Long objId, SimpleEmployee operator);

	List<Obj> getObjByVformFoloowinfo(String formName, SimpleEmployee user,TPSearchDto tpSearchDto);

	List<Field> getAuthorizationFields(Long objId, SimpleEmployee employee);

	/**
	 * 根据多语言返回对象名称
	 * @param objId
	 * @param language
	 * @return
	 */
	String getObjName(Long objId,String language);

	/**
	 * 根据应用获取对象和ESB
	 * @param appId
	 * @param operator
	 * @return
	 */
	List<Obj> getObjAndEsbByAppId(Long appId, SimpleEmployee operator);

	/**
	 * 根据对象Id获取可编辑明细
	 * @param objId
	 * @param employee
	 * @return
	 */
	List<EditableListSimpleDto> getEditableListByObj(Long objId, SimpleEmployee employee);
}
