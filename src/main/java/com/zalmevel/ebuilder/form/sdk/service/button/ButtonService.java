/*
 * Declares the form button contract: listing, ordering, saving and deleting buttons; resolving
 * their actions and permissions; computing visibility; building create default values; generating
 * and repairing system buttons; and writing button logs. Many operations come as overload chains,
 * where each longer signature adds inputs such as a name filter, a TPSearchDto, data rows with
 * field maps, or custom params. Methods are split between the security User and the SimpleEmployee
 * domain type, so callers must pass whichever type the chosen overload names. Several older
 * overloads are deprecated in favour of ones that take a TPSearchDto or a request object.
 */
package com.zalmevel.ebuilder.form.sdk.service.button;

import com.zalmevel.ebuilder.form.base.entity.button.ButtonBatchSetting;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonCheckFilterVo;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonListDto;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonMul;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonWithAction;
import com.zalmevel.ebuilder.form.base.entity.button.EbuilderButtonListVoMul;
import com.zalmevel.ebuilder.form.base.entity.button.SaveOrUpdateParam;
import com.zalmevel.ebuilder.form.base.entity.button.SaveOrUpdateParamMul;
import com.zalmevel.ebuilder.form.base.request.button.ButtonBaseRequest;
import com.zalmevel.ebuilder.form.base.request.button.ButtonLogRequest;
import com.zalmevel.ebuilder.form.base.request.button.ButtonRequest;
import com.zalmevel.ebuilder.form.base.request.button.FileAddressRequestMul;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.ebuilder.form.common.entity.button.EbuilderButtonListVo;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonKeyEnum;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.entity.data.CreateDefaultValueRequest;
import com.zalmevel.ebuilder.form.sdk.dto.GetButtonDto;
import com.zalmevel.ebuilder.form.sdk.vo.ButtonHideVo;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.List;
import java.util.Map;

public interface ButtonService {
    /**
     * Widest listing overload, adding onlySystem to the name-filtered variant below. The three
     * listing overloads differ only in their trailing filters and in whether they return the Mul
     * result or the plain EbuilderButtonListVo.
     */
    EbuilderButtonListVoMul getButtonList(Long formId, String mobileApp, User user, Integer showNumber, Integer tagId, String name, Boolean onlySystem);

    EbuilderButtonListVoMul getButtonList(Long formId, String mobileApp, User user, Integer showNumber, Integer tagId, String name);

    /**
     * The only listing overload that returns the non-Mul view object, so callers needing the Mul
     * result must use one of the two above.
     */
    EbuilderButtonListVo getButtonList(Long formId, String mobileApp, User user, Integer showNumber, Integer tagId);

    Integer getTotal(Long formId, String mobileApp, User user);

    void updateById(Button button);

    /**
     * Takes three Long ids (parseLong, id and targetId), then the same mobileApp, showNumber,
     * tagId and name filters as getButtonList, and returns the same Mul list type.
     */
    EbuilderButtonListVoMul updateOrder(Long parseLong, Long id, User user, Long targetId, String mobileApp, Integer showNumber, Integer tagId, String name);

    /**
     * The two saveOrUpdate overloads pair their types: the Mul parameter yields a ButtonMul, and
     * the plain SaveOrUpdateParam yields a Button.
     */
    ButtonMul saveOrUpdate(SaveOrUpdateParamMul buttonData, User user);

    Button saveOrUpdate(SaveOrUpdateParam buttonData, User user);

    void delete(Long buttonId, User user);

    /**
     * The flag is a boxed Boolean, so a caller can pass null; the two-argument overload omits it
     * entirely.
     */
    void delete(Long buttonId, User user, Boolean isDeleteFormActionSource);

    void deleteButtonPerm(ButtonRequest buttonRequest, User user);

    Map<String, Object> getViewDatas(Long buttonId, String mobileApp, String clientType, User user);

    /**
     * Adds an int from to the four-argument form; because it is primitive, it cannot be null here.
     */
    Map<String, Object> getViewDatas(Long buttonId, String mobileApp, String clientType, User user, int from);

    Map<String, Object> getActionAndPermission(Long buttonId, User user);

    List<ButtonWithAction> getButtonWithActions(ButtonType[] buttonTypes, Long formId, String language, String mobileApp, SimpleEmployee user);

    /**
     * Differs from the five-argument overload only by the trailing GetButtonDto.
     */
    List<ButtonWithAction> getButtonWithActions(ButtonType[] buttonTypes, Long formId, String language, String mobileApp, SimpleEmployee user, GetButtonDto getButtonDto);

    List<ButtonWithAction> getButtonsForOperateColumn(Long formId, String viewType, Long datacenterId, SimpleEmployee buttonUsers);

    List<ButtonWithAction> getButtonsDropDown(ButtonType[] buttonTypes, Long formId, String language, String mobileApp, SimpleEmployee user, String from);

    List<FileAddressRequestMul> checkfileAddress(List<FileAddressRequestMul> addressInfos, SimpleEmployee user);

    Map<String, Object> getAssociationParams(String fileAddress, String reqUrlPrefix, Map<String, Object> params, SimpleEmployee buttonUsers, Long formId, boolean isPublish);

    /**
     * Adds a customParams map to the six-argument form; isPublish is primitive in both, so it must
     * always be given.
     */
    Map<String, Object> getAssociationParams(String fileAddress, String reqUrlPrefix, Map<String, Object> params, SimpleEmployee buttonUsers, Long formId, boolean isPublish, Map<String, Object> customParams);

	/**
	 * 根据按钮id获取最终应该使用的这个按钮的按钮动作列表
	 *
	 * @param buttonId    buttonId
	 * @param viewType    viewType
	 * @param buttonUsers buttonUsers
	 * @return List<ButtonAction>
	 */
	List<ButtonAction> getButtonAction(Long buttonId, String viewType, SimpleEmployee buttonUsers);

    /**
     * Head of the handlerListParams chain, taking only the button list. The six-argument form adds
     * row datas and a fieldMap typed with ? extends IField, so a map of any IField subtype is
     * accepted. The eight-argument form adds orgShow and orgIds.
     */
    List<ButtonWithAction> handlerListParams(Long formId, List<ButtonWithAction> list, String key, int type);

    List<ButtonWithAction> handlerListParams(Long formId, List<ButtonWithAction> buttons, String key, int type, List<Map<String, Object>> datas, Map<String, ? extends IField> fieldMap);

    List<ButtonWithAction> handlerListParams(Long formId, List<ButtonWithAction> buttons, String key, int type, List<Map<String, Object>> datas, Map<String, ? extends IField> fieldMap, boolean orgShow, Map<String, String> orgIds);

    /**
     * Returns a raw Map, so callers get no compile-time key or value types.
     */
    Map getActionParamsByActionId(String actionId, Long dataId, String viewType, SimpleEmployee user, Long contextId);

    /**
     * Returns a two-level Long to Long to Boolean map. The next overloads add datacenteIdMap, and
     * then buttonShowInfos, which uses the same Long to Long nesting with ButtonHideVo values.
     */
    Map<Long, Map<Long, Boolean>> isShowButton(Long[] formIds, List<ButtonWithAction> buttons, SimpleEmployee user, Obj o);

    Map<Long, Map<Long, Boolean>> isShowButton(Long[] formIds, List<ButtonWithAction> buttons, SimpleEmployee user, Obj o, Map<String, Map<String, Object>> datacenteIdMap);

    Map<Long, Map<Long, Boolean>> isShowButton(Long[] formIds, List<ButtonWithAction> applyBtns, SimpleEmployee user, Obj obj, Map<String, Map<String, Object>> datacenteIdMap, Map<Long, Map<Long, ButtonHideVo>> buttonShowInfos);


    /**
     * @Deprecated 推荐使用{@link #getCreateDefaultValue(CreateDefaultValueRequest, String, String, SimpleEmployee, String)}
     * @param params
     * @param viewType
     * @param actionId
     * @param user
     * @return
     */
    @Deprecated
    List<Map> getCreateDefaultValue(Map<String, Object> params, String viewType, String actionId, SimpleEmployee user);

    /**
     * @Deprecated 推荐使用{@link #getCreateDefaultValue(CreateDefaultValueRequest, String, String, SimpleEmployee, String)}
     * @param params
     * @param viewType
     * @param actionId
     * @param user
     * @param userType
     * @return
     */
    @Deprecated
    List<Map> getCreateDefaultValue(Map<String, Object> params, String viewType, String actionId, SimpleEmployee user, String userType);

    /**
     * 获取默认值
     * @param createDefaultValueRequest
     * @param viewType
     * @param actionId
     * @param user
     * @param userType
     * @return
     */
    List<Map> getCreateDefaultValue(CreateDefaultValueRequest createDefaultValueRequest, String viewType, String actionId, SimpleEmployee user, String userType);

    /**
     * 生成系统默认按钮，以及系统默认可用动作
     * @param formId
     * @param user
     * @param searchDto 第三方类型id-配置表单id
     */
    void generateSystemButton(Long formId, User user, TPSearchDto searchDto);


    /**
     * 生成系统默认按钮，以及系统默认可用动作
     * @param formId
     * @param user
     */
    @Deprecated
    void generateSystemButton(Long formId, User user);

    /**
     * Adds mobileApp to the TPSearchDto form of generateSystemButton.
     */
    void generateSystemButton(Long id, User user, String mobileApp, TPSearchDto searchDto);
    
    /**
     * Takes viewType plus a TPSearchDto; the deprecated overload below takes only a type string.
     */
    void dealWithBtn(Button button, String viewType, TPSearchDto searchDto);

	@Deprecated
	void dealWithBtn(Button button, String type);


	String getShowPosition(Button button, String clientType);

    /**
     * Takes the action id as a Long, whereas getActionParamsByActionId and
     * getActionParamsByActionIdAndDataIds take it as a String.
     */
    String getActionUrlByActionId(Long actionId, Long formId, SimpleEmployee user);

    Map<String, Object> getActionParamsByActionIdAndDataIds(String actionId, Long formId, String type, SimpleEmployee user, Long contextId);

    /**
     * 获取按钮使用权列表
     * @param id                 buttonId
     * @param user               user
     * @param thirdPartyConfigId 第三方类型id-配置表单id
     * @return
     */
    List<ButtonPermission> getButtonPermissionList(Long id, User user, TPSearchDto thirdPartyConfigId);

	/**
	 * 获取按钮使用权列表
	 *
	 * @param id   buttonId
	 * @param user user
	 * @return
	 */
	@Deprecated
	List<ButtonPermission> getButtonPermissionList(Long id, User user);

    List<ButtonPermission> handleButtonPermission(List<ButtonPermission> oldList, User user);

    List<Button> setOtherProperties(Obj obj, User employee, List<Button> buttons);

    void setButtonNameMul(List<Button> buttonList, List<ButtonMul> systemButtonList, User user);

    Map<String, Object> getListIdToNameMap(Long formId, User user);

    /**
     * First getFormButtons overload; its second parameter is named isEbListList, while the later
     * overloads name the same position isformDesignPage.
     */
    List<Map<String, Object>> getFormButtons(Long formId, boolean isEbListList, SimpleEmployee user);

    /**
     * Takes the same parameters as doBatchSaveAction below but returns a single Map instead of a
     * List of Maps.
     */
    Map<String, Object> doBatchSaveAction1(Long id, String type, List<String> dataIds, List<String> fieldIds, SimpleEmployee user);

    List<Map<String, Object>> doBatchSaveAction(Long id, String type, List<String> dataIds, List<String> fieldIds, SimpleEmployee user);

    /**
     * 获取视图按钮
     *
     * @param buttonUsers
     * @param formId
     * @param mobileApp
     * @param isAll
     * @return
     */
    List<ButtonWithAction> getVformButtons(Long formId, String mobileApp, GetButtonDto isAll, SimpleEmployee buttonUsers);

    /**
     * 根据按钮ID获取按钮信息
     * @param id
     * @param employee
     * @return
     */
    Map<String,Object> getButtonInfoByButtonId(Long id, User employee);

    /**
     * 获取视图按钮
     * <p>
     * 请谨慎调用，推荐使用 getVformButtons(Long,String,GetButtonDto,SimpleEmployee)
     *
     * @param formId
     * @param mobileApp
     * @param buttonUsers
     */
    List<ButtonWithAction> getVformButtons(Long formId, String mobileApp, SimpleEmployee buttonUsers);

    /**
     * Adds onlyGetDropDown; the next overload also adds a GetButtonDto.
     */
    List<Map<String, Object>> getFormButtons(Long formId, boolean isformDesignPage, SimpleEmployee user, boolean onlyGetDropDown);

    List<Map<String, Object>> getFormButtons(Long formId, boolean isformDesignPage, SimpleEmployee user, boolean onlyGetDropDown, GetButtonDto getButtonDto);

    void flushButtonCache(Long id, String viewType);

    /**
     * Takes both a Button list and a separate list of button id strings, along with the form id
     * and the TPSearchDto that the system-button generators also take.
     */
    void addListButton(List<Button> buttonlist, List<String> buttonIds, Long formId, User employee, TPSearchDto searchDto);

    /**
     * Unlike getButtonByButtonKeys in ButtonFsService, takes a type string and no user.
     */
    List<Button> getButtonsByButtonKey(Long formId,String[] buttonKeys,String type);

    /**
     * Builds from a ButtonKeyEnum alone, without a form id or user.
     */
    Button buildButton(ButtonKeyEnum buttonKeyEnum);

    /**
     * 写入按钮日志
     * @param buttonLogRequest
     * @param user
     * @return
     */
    boolean writeLog(ButtonLogRequest buttonLogRequest, User user);

    Map<String, Object> getButtonAddMultiName(Long buttonId, SimpleEmployee user);

    void initButtonsBase(Long formId, User user, String mobileApp, TPSearchDto searchDto);

    /**
     * 校验按钮过滤条件
     * @param buttonBaseRequest
     * @param employee
     * @return
     */
    ButtonCheckFilterVo checkButtonFilter(ButtonBaseRequest buttonBaseRequest, SimpleEmployee employee);

    /**
     * Batch counterpart of checkButtonFilter, with the same parameter and return types.
     */
    ButtonCheckFilterVo checkBatchButtonFilter(ButtonBaseRequest buttonBaseRequest, SimpleEmployee employee);

    /**
     * 用于解析企业微信的按钮
     * @param action
     * @param userType
     * @param formId
     * @param user
     * @return
     */
    String analysisWeComAction(String action, String userType, Long formId, SimpleEmployee user);

    /**
     * Replaces the single userType of the overload above with a recordType and key pair.
     */
    String analysisWeComAction(String action, String recordType, String key, Long formId, SimpleEmployee user);

    /**
     * Takes the source as an Object, as ButtonFsService.copyButton does with extParams, but with a
     * SimpleEmployee rather than a User.
     */
    ButtonMul copyButton(Long buttonId, Object source, SimpleEmployee employee);

    /**
     * 检查系统按钮是否缺失，缺失就进行修复
     * @param formId
     * @param user
     * @return
     */
    boolean handleMissButton(Long formId, SimpleEmployee user);

    /**
     * The only listing method driven by one ButtonListDto, with no separate user argument.
     */
    EbuilderButtonListVoMul getSystemButtonList(ButtonListDto buttonListDto);

    /**
     * Takes the settings and the button ids as two separate lists, plus the SimpleEmployee.
     */
    void batchUpdateButtons(List<ButtonBatchSetting> buttonBatchSettingList,List<Long> buttonList,SimpleEmployee employee);

}
