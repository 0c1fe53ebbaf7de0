/*
 * Decides which buttons a user may see and use on a form record or list, by combining each
 * button's own display condition with its permission rows and layout restrictions.
 * filterButtonByCondition and filterButtonByPermission are the entry points. For virtual-form
 * objects they build a ConditionTreeDto query and run it through the vform data service. For other
 * objects, getConditionSql turns a stored condition id or JSON condition data into an SQL where
 * fragment, which is tested against the record id(s): through ebBaseSelectService on physical
 * tables and through ButtonDao otherwise. Around each SQL check, request parameters are placed in
 * RequestParamsHolder and cleared in a finally block. Static helpers map between permission-type
 * codes and OrgType, and drop buttons whose actions open or share into a wxwork session when the
 * request's browser parameter is not wxwork.
 */
package com.zalmevel.ebuilder.form.sdk.utils.button;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.common.component.table.AbstractWeaTable;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.util.RequestParamsHolder;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.virtualform.VirtualFormDao;
import com.zalmevel.ebuilder.form.base.dao.plugin.condition.ConditionEditorDao;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonWithAction;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.entity.permission.SimpleBaseRight;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.obj.IVformConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.VirtualFormUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionCondParamsUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.base.utils.right.ConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyDataEnum;
import com.zalmevel.ebuilder.form.common.entity.advancedview.calendarresource.CalendarResource;
import com.zalmevel.ebuilder.form.common.entity.advancedview.gantt.Gantt;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.ebuilder.form.common.entity.button.enums.ButtonActionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.OpenEnum;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonKeyEnum;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonPermissionType;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.common.utils.service.ApplicationContextHelper;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonPermissionDao;
import com.zalmevel.ebuilder.form.sdk.dto.GetButtonDto;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.base.utils.EbCommonVformConditionUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * Every collaborator is looked up from the application context in field initializers, so each new
 * instance, including the one created inside filterButtonByCondition, repeats those lookups.
 */
public class ButtonUtils {
	private ButtonDao buttonDao = I18nContextUtil.getBean(ButtonDao.class);
	private ButtonActionDao buttonActionDao = I18nContextUtil.getBean(ButtonActionDao.class);
	private ButtonPermissionDao buttonPermissionDao = I18nContextUtil.getBean(ButtonPermissionDao.class);
	@Autowired
	private ConditionEditorDao conditionEditorDao = I18nContextUtil.getBean(ConditionEditorDao.class);
	private ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);
	private BaseRightUtil baseRightUtil = I18nContextUtil.getBean(BaseRightUtil.class);

	private ConditionUtil conditionUtil = I18nContextUtil.getBean(ConditionUtil.class);

	private VirtualFormUtil virtualFormUtil = I18nContextUtil.getBean(VirtualFormUtil.class);
	private VirtualFormDao virtualFormDao = I18nContextUtil.getBean(VirtualFormDao.class);

	private PhysicalTableUtil physicalTableUtil = I18nContextUtil.getBean(PhysicalTableUtil.class);
	private PhysicalTableConditionUtil physicalTableConditionUtil = I18nContextUtil
			.getBean(PhysicalTableConditionUtil.class);

	/**
	 * The condition utility is fetched by bean name as well as by interface, so the bean
	 * registered under that exact name is the one that builds vform condition trees.
	 */
	private IVformConditionUtil vformConditionUtil = ApplicationContextHelper
			.popBean("ebuilderform_EbCommonVformConditionUtil", IVformConditionUtil.class);
	private VformUtil vformUtil = ApplicationContextHelper.popBean(VformUtil.class);

	private DataSqlUtil dataSqlUtil = ApplicationContextHelper.popBean(DataSqlUtil.class);
	private EbRuntimeHelper ebRuntimeHelper = ApplicationContextHelper.popBean(EbRuntimeHelper.class);

	private EbBaseSelectService ebBaseSelectService = ApplicationContextHelper.popBean(EbBaseSelectService.class);

	private static final Logger log = LoggerFactory.getLogger(ButtonUtils.class);

	private List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = null;

	private List<CalendarResource> calendars = null;

	private List<Gantt> gantts = null;

	/**
	 * Keys recognised by isFollowButton; matching is exact and case-sensitive.
	 */
	private static final Set<String> FOLLOW_BUTTON_KEYS = Sets.newHashSet("follow", "unfollow",
			"batchFollow", "batchUnfollow", "myFollows");

	public ButtonUtils() {
	}

	/**
	 * A button is kept outright unless its condition is active; active means conditionEnable is
	 * "1" and either conditionId is positive or conditionData is non-empty. An active button is
	 * kept only when its condition, checked against dataId, returns at least one row. For example,
	 * conditionEnable "1" with a null conditionId and empty conditionData counts as no condition,
	 * so the button is kept.
	 */
	public List<Button> filterButtonByCondition(List<Button> buttons, SimpleEmployee emp, String dataId, Obj obj) {
		List<Button> resultList = new ArrayList();
		boolean isVform = VformUtil.checkVformByObj(obj);
		// The field map is only needed by the vform path; Collectors.toMap throws
		// IllegalStateException if two fields share an id.
		Map<Long, VformField> fieldMap = isVform
				? (Map) this.vformUtil.getVformFields(obj).stream()
						.collect(Collectors.toMap(VformField::getId, (field) -> {
							return field;
						}))
				: Collections.emptyMap();

		for (Button button : buttons) {
			boolean buttonCondition = Util.null2String(button.getConditionEnable()).equals("1")
					&& (button.getConditionId() != null && button.getConditionId() > 0L
							|| !Util.isEmpty(button.getConditionData()));
			if (!buttonCondition) {
				resultList.add(button);
			} else {
				List<Map<String, Object>> maps = new ArrayList();
				if (isVform) {
					// The vform check receives the button's condition id and data directly, plus
					// the field map so that condition fields can be resolved.
					maps = (new ButtonUtils()).selectVformPageButtonIsShowCheck(button.getConditionId(),
							button.getConditionData(), obj.getId(), dataId, emp, obj, fieldMap);
				} else {
					try {
						// The wrapper parameters must be in place before the condition SQL is
						// built, and they are removed in the finally block so they do not stay set
						// for later code.
						Map<String, String> paramWrapperMap = PermissionCondParamsUtils.getParamWrapperMap();
						RequestParamsHolder.setRequestParams(paramWrapperMap);
						String sqlWhere = this.getButtonConditionSql(button, obj.getId(), emp);
						if ("physical".equals(obj.getTableType())) {
							maps = this.selectPhysicalTablePermissionConditionCheck(obj, dataId, sqlWhere,
									obj.getTableName(), emp);
						} else {
							maps = this.buttonDao.SelectPermissionConditionCheck(dataId, sqlWhere);
						}
					} catch (Exception e) {
						// A failure here leaves maps empty, so the button is dropped rather than
						// shown.
						log.error("按钮数据过滤filterButtonByCondition>>>>>>>error:", e);
					} finally {
						RequestParamsHolder.clearRequestParams();
					}
				}

				if (!CollectionUtils.isEmpty(maps)) {
					resultList.add(button);
				}
			}
		}

		return resultList;
	}

	/**
	 * Builds "select 1 from <table> form_table_data where delete_type=0 and id=? <sqlWhere>",
	 * binding only dataId; sqlWhere is appended as text, so it must be empty or begin with its own
	 * connector, which getConditionSql supplies as " and ".
	 */
	private List<Map<String, Object>> selectPhysicalTablePermissionConditionCheck(Obj obj, String dataId,
			String sqlWhere, String tableName, SimpleEmployee user) {
		StringBuilder sql = new StringBuilder("select 1  from ").append(tableName)
				.append(" form_table_data where form_table_data.delete_type=0 and form_table_data.id=? ")
				.append(sqlWhere);
		List<Map<String, Object>> data = this.ebBaseSelectService.executeSelectSql(sql.toString(),
				Collections.singletonList(dataId), obj, user);
		return data;
	}

	/**
	 * Accepts a comma-separated id list and binds one placeholder per trimmed id. For example, "5,
	 * 7" becomes ids ["5","7"] and "in (?,?)". An empty string still yields one placeholder, bound
	 * to the empty string.
	 */
	public List<Map<String, Object>> selectPhysicalTablePageButtonIsShowCheck(Obj obj, String dataId, String sqlWhere,
			String tableName, SimpleEmployee user) {
		String[] ids = Util.null2String(dataId).split(",");
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ids[i].trim();
		}
		StringBuilder sql = new StringBuilder("select form_table_data.id  from ").append(tableName)
				.append(" form_table_data where form_table_data.delete_type=0 and form_table_data.id in (")
				.append(String.join(",", Collections.nCopies(ids.length, "?"))).append(") ").append(sqlWhere);
		List<Map<String, Object>> data = this.ebBaseSelectService.executeSelectSql(sql.toString(),
				new ArrayList<>(Arrays.asList(ids)), obj, user);
		return data;
	}

	/**
	 * Overload used when the caller has no preference: onlyFilterPermission is false and no layout
	 * filter is applied.
	 */
	public List<Button> filterButtonByPermission(List<Button> buttons, SimpleEmployee emp, String showKey,
			String dataId, Obj obj) {
		return this.filterButtonByPermission(buttons, emp, showKey, dataId, obj, false);
	}

	public List<Button> filterButtonByPermission(List<Button> buttons, SimpleEmployee emp, String showKey,
			String dataId, Obj obj, boolean onlyFilterPermission) {
		// Passing a null GetButtonDto skips the layout filtering step.
		return filterButtonByPermission(buttons, emp, showKey, dataId, obj, onlyFilterPermission, null);
	}

	/**
	 * 过滤按钮 权限
	 *
	 * @param buttons
	 * @param emp
	 * @param showKey
	 * @param dataId
	 * @param obj
	 * @param onlyFilterPermission
	 *            仅过滤权限
	 * @return
	 */
	public List<Button> filterButtonByPermission(List<Button> buttons, SimpleEmployee emp, String showKey,
			String dataId, Obj obj, boolean onlyFilterPermission, GetButtonDto getButtonDto) {
		// Works in two passes. The first pass gathers the ids of buttons that can carry
		// permissions, loads their permission rows once, narrows them to the requested layout and
		// groups them by button id. The second pass decides each button against those grouped
		// rows.
		List<Button> resultList = new ArrayList();

		// 缓存所有按钮权限
		List<Long> idList = new ArrayList();

		// Only custom buttons, or buttons whose ButtonKeyEnum allows permissions, need permission
		// rows; other buttons are kept later without a lookup.
		for (Button button : buttons) {
			String buttonKey = button.getButtonKey();
			ButtonKeyEnum buttonKeyEnum = ButtonKeyEnum.getValue(buttonKey);
			boolean canSetPermission = false;
			if (Util.isNotEmpty(buttonKeyEnum)) {
				canSetPermission = buttonKeyEnum.getCanSetPermission();
			}
			if (!button.getButtonType().equals(ButtonType.CUSTOM.toString()) && !canSetPermission) {
				continue;
			}
			idList.add(button.getId());
		}
		// 获取某一个具体布局中的按钮权限
		List<ButtonPermission> permissionList = idList.size() > 0
				? this.buttonPermissionDao.getListByButtonIds(idList, emp.getTenantKey(),
						new TPSearchDto(OpenEnum.OPEN))
				: new ArrayList();
		// A row applies to every layout when its PC or mobile layout list, chosen by terminal
		// type, is empty; otherwise the list must contain the requested layout id. For example,
		// "3,8" keeps the row for layout 8 and drops it for layout 5. Any terminal type other than
		// PC reads the mobile list.
		if (getButtonDto != null && getButtonDto.getLayoutId() != null) {
			permissionList = permissionList.stream().filter(p -> {
				String pLayoutIds = getButtonDto.getTerminalType() == TerminalType.PC ? p.getPcLayoutId()
						: p.getMobileLayoutId();
				if (Util.isEmpty(pLayoutIds)) {
					return true;
				} else {
					List<Long> longLayoutIds = Arrays.stream(pLayoutIds.split(",")).map(Util::getLongValue)
							.collect(Collectors.toList());
					return longLayoutIds.contains(getButtonDto.getLayoutId());
				}
			}).collect(Collectors.toList());
		}
		// Groups the surviving rows so that each button's rows are fetched with a single map
		// lookup in the second pass.
		Map<Long, List<ButtonPermission>> buttonPermissionMap = new HashMap();

		for (ButtonPermission buttonPermission : permissionList) {
			if (buttonPermissionMap.containsKey(buttonPermission.getButtonId())) {
				((List) buttonPermissionMap.get(buttonPermission.getButtonId())).add(buttonPermission);
			} else {
				List<ButtonPermission> pl = new ArrayList();
				pl.add(buttonPermission);
				buttonPermissionMap.put(buttonPermission.getButtonId(), pl);
			}
		}
		boolean isVform = VformUtil.checkVformByObj(obj);
		Map<Long, VformField> fieldMap = new HashMap<>();
		if (isVform) {
			fieldMap.putAll(
					this.vformUtil.getVformFields(obj).stream().collect(Collectors.toMap(VformField::getId, (field) -> {
						return field;
					})));
		}

		// An exception stops the loop, so the result holds only the buttons decided before it. The
		// finally block clears the right cache that checkSimpleBaseRightWithCache fills during
		// this call.
		try {
			for (Button button : buttons) {
				// A missing control flag means 0 (off), except for exportPDF, which is treated as
				// controlled (1) when unset.
				Integer openPermissionControl = Util.emptyOr(button.getOpenPermissionControl(), 0);
				if (Util.isEmpty(button.getOpenPermissionControl())
						&& ButtonKeyEnum.exportPDF.name().equals(button.getButtonKey())) {
					openPermissionControl = 1;
				}

				String buttonKey = button.getButtonKey();
				ButtonKeyEnum buttonKeyEnum = ButtonKeyEnum.getValue(buttonKey);
				boolean canSetPermission = false;
				if (Util.isNotEmpty(buttonKeyEnum)) {
					canSetPermission = buttonKeyEnum.getCanSetPermission();
				}

				// There are three outcomes: a non-custom button without settable permission is
				// kept (363); a settable button with control off is kept (360); a custom or
				// controlled button must have permission rows, and with none it is dropped at 289.
				if (button.getButtonType().equals(ButtonType.CUSTOM.toString()) || canSetPermission) {
					if (button.getButtonType().equals(ButtonType.CUSTOM.toString())
							|| openPermissionControl.intValue() != 0) {
						if (!buttonPermissionMap.containsKey(button.getId())) {
							continue;
						}
						List<ButtonPermission> pList = (List) buttonPermissionMap.get(button.getId());
						List<ButtonPermission> buttonMatrixPermissions = new ArrayList();

						// Matrix and ebuilder_form rows are set aside for the combined matrix
						// check below. Every other row is tested as an org membership right, with
						// the row content parsed as an org id that defaults to -1.
						for (ButtonPermission bp : pList) {
							OrgType orgType = getOrgTypeByPermissionType(bp.getPermissionType());
							if (orgType == OrgType.matrix || orgType == OrgType.ebuilder_form) {
								buttonMatrixPermissions.add(bp);
							} else {
								SimpleBaseRight simpleBaseRight = new SimpleBaseRight(bp.getRelation(), orgType,
										Long.valueOf(Util.getLongValue(bp.getContent(), -1L)), emp,
										bp.getContainExtra(), Util.getLongValue(dataId), bp.getMaxShowlevel(),
										bp.getMinShowlevel(), bp.getJobLevel(), bp.getJobLevelText(),
										bp.getOrgVirtualType(), bp.getOrgVirtualTypeSpan(), bp.getRoleLevel());
								boolean checkRight = this.baseRightUtil.checkSimpleBaseRightWithCache(simpleBaseRight);
								// A row with a condition needs the right plus a context check.
								// When onlyFilterPermission is set, the record condition is tested
								// only if dataId is non-empty. Otherwise, a showKey containing
								// "_table" or "add_form" needs only the right; "show_form" or
								// "edit_form" also needs the record condition; any other showKey
								// adds nothing from this row. showKey must be non-null unless
								// onlyFilterPermission is set.
								if (bp.getConditionId() != null && bp.getConditionId() != 0L
										|| !Util.isEmpty(bp.getConditionData())) {
									boolean addButton = false;

									if (onlyFilterPermission) {
										addButton = checkRight && (!Util.isNotEmpty(dataId)
												|| this.isButtonPermissionConditionCheck(bp, obj.getId(), dataId, emp,
														obj));
									} else if (!showKey.contains("_table") && !showKey.contains("add_form")) {
										if (showKey.contains("show_form") || showKey.contains("edit_form")) {
											// For vforms the condition holds when the query
											// returns at least one row, and a null result counts
											// as none; other objects use the SQL row check.
											Boolean flag = isVform
													? ((List) Util.emptyOr(
															pageButtonIsShowCheck(bp, obj.getId(), dataId, emp, obj,
																	fieldMap),
															Collections.emptyList())).size() > 0
													: isButtonPermissionConditionCheck(bp, obj.getId(), dataId, emp,
															obj);
											addButton = flag && checkRight;
										}
									} else {
										addButton = checkRight;
									}

									if (addButton && !resultList.contains(button)) {
										resultList.add(button);
									}
								} else if (checkRight) {
									if (!resultList.contains(button)) {
										resultList.add(button);
									}
									break;
								}
							}
						}

						// Matrix rows are evaluated only for non-vform objects, only when the
						// button has not already been granted, and only if such rows exist. They
						// are converted to Permission objects and checked together against the
						// record id.
						if (!(isVform || resultList.contains(button)
								|| CollectionUtils.isEmpty(buttonMatrixPermissions))) {
							List<Permission> matrixPermissions = new ArrayList(buttonMatrixPermissions.size());
							buttonMatrixPermissions.forEach((matrixBp) -> {
								Permission permission = new Permission();
								permission.setId(matrixBp.getId());
								permission.setOrgType(getOrgTypeByPermissionType(matrixBp.getPermissionType()));
								permission.setOrgId(Util.getLongValue(matrixBp.getContent(), -1L));
								permission.setConditionData(matrixBp.getConditionData());
								permission.setMatrixConditionData(matrixBp.getMatrixConditionData());
								permission.setMatrixValueRelation(matrixBp.getMatrixValueRelation());
								permission.setBelongId(obj.getId());
								matrixPermissions.add(permission);
							});
							if (this.dataSqlUtil.checkMatrixRight(obj.getId(), Util.getLongValue(dataId),
									matrixPermissions, emp)) {
								resultList.add(button);
							}
						}
					} else {
						resultList.add(button);
					}
				} else {
					resultList.add(button);
				}
			}
		} catch (Exception e) {
			log.error("filterButtonByPermission报错", e);
		} finally {
			this.baseRightUtil.clearBaseRightCache();
		}

		return resultList;
	}

	/**
	 * Translates a stored permission-type code into the OrgType used by right checks; "company"
	 * and "inheritUpdate" are matched as literal codes, and any code matching none of the branches
	 * maps to OrgType.all. getPermissionTypeByOrgType is the reverse mapping.
	 */
	public static OrgType getOrgTypeByPermissionType(String permissionType) {
		if (ButtonPermissionType.RESOURCE.getCode().equals(permissionType)) {
			return OrgType.employee;
		} else if (ButtonPermissionType.DEPARTMENT.getCode().equals(permissionType)) {
			return OrgType.department;
		} else if ("company".equals(permissionType)) {
			return OrgType.company;
		} else if (ButtonPermissionType.CHANNEL.getCode().equals(permissionType)) {
			return OrgType.group;
		} else if (ButtonPermissionType.ALL.getCode().equals(permissionType)) {
			return OrgType.all;
		} else if (ButtonPermissionType.POST.getCode().equals(permissionType)) {
			return OrgType.post;
		} else if (ButtonPermissionType.PARTTIME.getCode().equals(permissionType)) {
			return OrgType.partTime;
		} else if (ButtonPermissionType.GRADE.getCode().equals(permissionType)) {
			return OrgType.grade;
		} else if (ButtonPermissionType.Role.getCode().equals(permissionType)) {
			return OrgType.role;
		} else if (ButtonPermissionType.EXTERNAL.getCode().equals(permissionType)) {
			return OrgType.external;
		} else if (ButtonPermissionType.EXTERNALALL.getCode().equals(permissionType)) {
			return OrgType.externalAll;
		} else if ("inheritUpdate".equals(permissionType)) {
			return OrgType.data_update_permission;
		} else if (ButtonPermissionType.ASSOCIATE_MODULE_FIELD.getCode().equals(permissionType)) {
			return OrgType.associateModuleField;
		} else if (ButtonPermissionType.MATRIX.getCode().equals(permissionType)) {
			return OrgType.matrix;
		} else {
			return ButtonPermissionType.EBUILDER_FORM.getCode().equals(permissionType) ? OrgType.ebuilder_form
					: OrgType.all;
		}
	}

	/**
	 * Returns true when the permission row's condition SQL matches the single record dataId. Any
	 * failure while building or running the query is logged and yields false.
	 */
	public boolean isButtonPermissionConditionCheck(ButtonPermission buttonPermission, Long objId, String dataId,
			SimpleEmployee emp, Obj obj) {
		List<Map<String, Object>> maps = new ArrayList();

		try {
			Map<String, String> paramWrapperMap = PermissionCondParamsUtils.getParamWrapperMap();
			RequestParamsHolder.setRequestParams(paramWrapperMap);
			String sqlWhere = this.getPermissionConditionSql(buttonPermission, objId, emp);
			if ("physical".equals(obj.getTableType())) {
				maps = this.selectPhysicalTablePermissionConditionCheck(obj, dataId, sqlWhere, obj.getTableName(), emp);
			} else {
				maps = this.buttonDao.SelectPermissionConditionCheck(dataId, sqlWhere);
			}
		} catch (Exception e) {
			log.error("按钮权限条件isButtonPermissionConditionCheck>>>>>>>error:", e);
		} finally {
			RequestParamsHolder.clearRequestParams();
		}

		return maps.size() != 0;
	}

	/**
	 * Returns the rows among the comma-separated dataIds that satisfy the permission row's
	 * condition. Non-vform queries that fail are logged and return an empty list.
	 */
	public List<Map<String, Object>> pageButtonIsShowCheck(ButtonPermission buttonPermission, Long objId,
			String dataIds, SimpleEmployee emp, Obj obj, Map<Long, VformField> fieldMap) {
		List<Map<String, Object>> trueMaps = new ArrayList();
		boolean isVform = VformUtil.checkVformByObj(obj);
		if (isVform) {
			trueMaps = this.selectVformPageButtonIsShowCheck(buttonPermission, objId, dataIds, emp, obj, fieldMap);
		} else {
			try {
				Map<String, String> paramWrapperMap = PermissionCondParamsUtils.getParamWrapperMap();
				RequestParamsHolder.setRequestParams(paramWrapperMap);
				String sqlWhere = this.getPermissionConditionSql(buttonPermission, objId, emp);
				if (!"physical".equals(obj.getTableType())) {
					trueMaps = this.buttonDao.SelectPageButtonIsShowCheck(dataIds, sqlWhere);
				} else {
					trueMaps = this.selectPhysicalTablePageButtonIsShowCheck(obj, dataIds, sqlWhere, obj.getTableName(),
							emp);
				}
			} catch (Exception e) {
				log.error("按钮权限条件pageButtonIsShowCheck>>>>>>>error:", e);
			} finally {
				RequestParamsHolder.clearRequestParams();
			}
		}

		return trueMaps;
	}

	/**
	 * Adapter that passes the permission row's condition id and data to the general vform check.
	 */
	private List<Map<String, Object>> selectVformPageButtonIsShowCheck(ButtonPermission buttonPermission, Long objId,
			String dataIds, SimpleEmployee emp, Obj obj, Map<Long, VformField> fieldMap) {
		return selectVformPageButtonIsShowCheck(buttonPermission.getConditionId(), buttonPermission.getConditionData(),
				objId, dataIds, emp, obj, fieldMap);
	}

	/**
	 * Builds a root condition tree holding the optional condition editor tree and an id-in filter
	 * over dataIds, then queries the vform data set for the matching ids.
	 */
	public List<Map<String, Object>> selectVformPageButtonIsShowCheck(Long conditionId, String conditionData,
			Long objId, String dataIds, SimpleEmployee emp, Obj obj, Map<Long, VformField> fieldMap) {
		List<QueryFieldDto> queryFields = new ArrayList();
		queryFields.add(new QueryFieldDto(StringUtils.toString(objId), "id"));
		ConditionTreeDto condition = new ConditionTreeDto();
		condition.setConditionList(new ArrayList());
		condition.setIsParent(true);
		condition.setRelationship("1");
		ConditionTreeDto conditionEditorForSearch = null;
		// A positive conditionId takes precedence; conditionData is only used when no stored
		// condition id is set.
		if (Util.getLongValue(conditionId, 0L) > 0L) {
			conditionEditorForSearch = this.vformConditionUtil.getConditionEditorForSearch(conditionId, emp, fieldMap,
					Collections.emptyMap());
		} else if (!Util.isEmpty(conditionData)) {
			conditionEditorForSearch = this.vformConditionUtil.getConditionEditorForSearchNew(conditionData, condition);
		}

		// A tree is added only if it exists and is either explicitly non-parent (a null isParent
		// counts as parent), or has a condition string, or has child conditions. This keeps an
		// empty parent node out of the query.
		if (!Util.isEmpty(conditionEditorForSearch) && (!Util.isNotEmpty(conditionEditorForSearch)
				|| !Util.emptyOr(conditionEditorForSearch.getIsParent(), true)
				|| !Util.isEmpty(conditionEditorForSearch.getConditionStr())
				|| !Util.isEmpty(conditionEditorForSearch.getConditionList()))) {
			condition.getConditionList().add(conditionEditorForSearch);
		}

		// The id filter is always added, so results are restricted to the requested records even
		// when no condition applies.
		ConditionTreeDto idCondition = this.vformConditionUtil.getCondition(StringUtils.toString(objId),
				FilterConditionTypeEnum.in, new VformField("id", "id", "String"), dataIds, emp.getTenantKey());
		condition.getConditionList().add(idCondition);
		QueryDto queryDto = new QueryDto();
		queryDto.setQueryFields(queryFields);
		if (Util.isEmpty(condition)) {
			condition = new ConditionTreeDto();
		}

		queryDto.setConditionTrees(condition);
		queryDto.setConditions(Collections.emptyList());
		// One page of up to 9999 rows is requested, so larger id lists are cut off at that size.
		queryDto.setPageNo(1);
		queryDto.setPageSize(9999);
		queryDto.setDataList();
		queryDto.setGroupId(obj.getVformGroupId());
		queryDto.setTableId(obj.getVformSourceId());
		queryDto.setAppId(this.ebRuntimeHelper.handleDataSetAppId(obj.getEbAppId()));
		VformUtil.checkDetailTableField(queryDto);
		Map<String, Object> ebuilderDataConfig = new HashMap();
		Map<String, Object> dataSetup = new HashMap();
		ebuilderDataConfig.put("dataSetup", dataSetup);
		ebuilderDataConfig.put("type", obj.getVformSourceType());
		// The object's data permission setting goes both into the data setup map and onto the
		// query itself.
		dataSetup.put("dataPermission", obj.getVformDataPermission());
		queryDto.setPermissionType(obj.getVformDataPermission());
		queryDto.setEbuilderDataConfig(ebuilderDataConfig);
		queryDto.setCompName(CacheKeyDataEnum.objId.name());
		queryDto.setCompId(StringUtils.toString(objId));
		Map<String, Object> originDatas = new HashMap();

		try {
			// A failed query is logged and treated as returning no rows, which hides the button.
			originDatas = this.vformUtil.getListDatas(obj, queryDto);
		} catch (Exception e) {
			log.error("selectVformPageButtonIsShowCheck>>>error", e);
			originDatas.put("list", Collections.emptyList());
		}

		List<Map<String, Object>> listDatas = (List) originDatas.get("list");
		return listDatas;
	}

	/**
	 * A null conditionId becomes -1 so that getConditionSql skips the stored editor and falls back
	 * to conditionData.
	 */
	public String getButtonConditionSql(Button button, Long objId, SimpleEmployee user) {
		Long conditionId = Util.getLongValue(button.getConditionId(), -1L);
		return this.getConditionSql(conditionId, button.getConditionData(), objId, user);
	}

	public String getPermissionConditionSql(ButtonPermission buttonPermission, Long objId, SimpleEmployee user) {
		Long conditionId = Util.getLongValue(buttonPermission.getConditionId(), -1L);
		return this.getConditionSql(conditionId, buttonPermission.getConditionData(), objId, user);
	}

	/**
	 * Shortcut for a stored condition id only; with no conditionData or objId, a non-positive id
	 * yields "".
	 */
	public String getConditionSql(Long conditionId, SimpleEmployee user) {
		return this.getConditionSql(conditionId, (String) null, (Long) null, user);
	}

	/**
	 * conditionId must not be null, because it is unboxed in the first comparison. A positive id
	 * loads the stored editor: a missing editor or blank SQL gives "", otherwise the SQL with its
	 * $...$ variables substituted, prefixed by " and ". Without an id, JSON conditionData is
	 * parsed with Gson and converted by the physical-table or regular condition utility.
	 */
	public String getConditionSql(Long conditionId, String conditionData, Long objId, SimpleEmployee user) {
		if (conditionId > 0L) {
			ConditionEditor conditionalEditor = this.conditionEditorDao.getById(conditionId, user.getTenantKey());
			if (conditionalEditor == null) {
				return "";
			} else if (!StringUtils.isEmpty(conditionalEditor.getConditionsql())) {
				String conditionSql = this.handleDefaultSql(conditionalEditor.getConditionsql(), user);
				return " and " + conditionSql;
			} else {
				return "";
			}
		} else if (!Util.isEmpty(conditionData)) {
			if (this.physicalTableUtil.checkIsPhysicalTableByObjId(objId)) {
				return this.physicalTableConditionUtil.getConditionSqlWithTempData(Util.null2String(objId),
						(Map) (new Gson())
								.fromJson(conditionData,
										(new TypeToken<Map<String, Object>>() {
										}).getType()),
						user, new HashMap());
			} else {
				Virtualform virtualform = null;
				if (this.virtualFormUtil.checkIsVirtualFormByObjId(objId)) {
					virtualform = this.virtualFormDao.getById(user.getTenantKey(), objId);
				}

				// Regular forms qualify columns with "ebdf_data."; virtual forms use "t1." when
				// the join type is "left" and "t2." for any other join type.
				String vPreFix = "ebdf_data.";
				if (virtualform != null) {
					vPreFix = "left".equals(virtualform.getJoinType()) ? "t1" : "t2";
					vPreFix = vPreFix + ".";
				}

				return this.conditionUtil.getConditionSqlWithTempData(Util.null2String(objId),
						(Map) (new Gson()).fromJson(conditionData, (new TypeToken<Map<String, Object>>() {
						}).getType()),
						user.getTenantKey(), vPreFix, new HashMap());
			}
		} else {
			return "";
		}
	}

	/**
	 * Same conversion of JSON conditionData as getConditionSql, but the caller chooses the table
	 * prefix and stored condition ids are not consulted; empty data gives "".
	 */
	public String getConditionSqlAndTablePrefix(String conditionData, Long objId, String tablePrefix,
			SimpleEmployee user) {
		if (Util.isNotEmpty(conditionData)) {
			if (this.physicalTableUtil.checkIsPhysicalTableByObjId(objId)) {
				return this.physicalTableConditionUtil.getConditionSqlWithTempData(Util.null2String(objId),
						(Map) (new Gson())
								.fromJson(conditionData,
										(new TypeToken<Map<String, Object>>() {
										}).getType()),
						user, new HashMap(), tablePrefix);
			} else {
				return this.conditionUtil.getConditionSqlWithTempData(Util.null2String(objId),
						(Map) (new Gson()).fromJson(conditionData, (new TypeToken<Map<String, Object>>() {
						}).getType()),
						user.getTenantKey(), tablePrefix, new HashMap());
			}
		} else {
			return "";
		}
	}

	// 替换条件SQL中的 $UserId$、$DepartmentId$、$date$ 等变量
	public String handleDefaultSql(String defaultsql, SimpleEmployee user) {
		String userid = String.valueOf(user.getEmployeeId());
		String userdepartmentid = Util.isEmpty(user.getDepartment()) ? ""
				: String.valueOf(user.getDepartment().getId());
		String subDepIds = userdepartmentid;
		String currentdate = DateUtils.getCurrentDateString();
		String currenttime = DateUtils.getCurrentTimeString();
		// After each replacement, nextIndex (token length minus value length) shifts the next
		// search start. For example, in "a=$UserId$ and b" with user id 12345, begin is 2 and end
		// is 9; the text becomes "a=12345 and b", nextIndex is 1, and the search resumes at index
		// 7.
		if (defaultsql.indexOf("$") > -1) {
			int beginIndex = defaultsql.indexOf("$");
			while (beginIndex > -1) {
				int endIndex = defaultsql.indexOf("$", beginIndex + 1);
				int nextIndex = 0;
				if (endIndex <= -1) {
					break;
				}

				String substring = defaultsql.substring(beginIndex + 1, endIndex);
				boolean isreplaced = true;
				if (substring.equalsIgnoreCase("UserId")) {
					defaultsql = defaultsql.replace("$" + substring + "$", userid);
					nextIndex = "UserId".length() - userid.length();
				} else if (substring.equalsIgnoreCase("DepartmentId")) {
					defaultsql = defaultsql.replace("$" + substring + "$", userdepartmentid);
					nextIndex = "DepartmentId".length() - userdepartmentid.length();
				} else if (substring.equalsIgnoreCase("AllDepartmentId")) {
					// Expands to the user's department followed by all descendants. For example,
					// department 10 with children 11 (whose child is 13) and 12 gives
					// "10,11,13,12"; with no children it is just "10".
					subDepIds = this.getDepartmentTreeStr(subDepIds, user.getTenantKey());
					if (subDepIds.equals("")) {
						subDepIds = userdepartmentid;
					} else {
						if (subDepIds.endsWith(",")) {
							subDepIds = subDepIds.substring(0, subDepIds.length() - 1);
						}

						subDepIds = userdepartmentid + "," + subDepIds;
					}

					defaultsql = defaultsql.replace("$" + substring + "$", subDepIds);
					nextIndex = "AllDepartmentId".length() - subDepIds.length();
				} else if (substring.equalsIgnoreCase("date")) {
					defaultsql = defaultsql.replace("$" + substring + "$", currentdate);
					nextIndex = "date".length() - currentdate.length();
				} else if (substring.equalsIgnoreCase("time")) {
					defaultsql = defaultsql.replace("$" + substring + "$", currenttime);
					nextIndex = "time".length() - currenttime.length();
				} else if (substring.equalsIgnoreCase("DateTime")) {
					String datetime = currentdate + " " + currenttime;
					defaultsql = defaultsql.replace("$" + substring + "$", datetime);
					nextIndex = "DateTime".length() - datetime.length();
				} else if (substring.equalsIgnoreCase("WorkCode")) {
					String workcode = "workcode";
					defaultsql = defaultsql.replace("$" + substring + "$", workcode);
					nextIndex = "WorkCode".length() - workcode.length();
				} else {
					isreplaced = false;
				}

				// Equal-length values resume the search just before the old closing $. An unknown
				// token resumes after its closing $ so that it is not matched again.
				if (nextIndex == 0) {
					if (isreplaced) {
						beginIndex = defaultsql.indexOf("$", endIndex - 2);
					} else {
						beginIndex = defaultsql.indexOf("$", endIndex + 1);
					}
				} else {
					beginIndex = defaultsql.indexOf("$", endIndex - nextIndex - 1);
				}
			}
		}

		return defaultsql;
	}

	/**
	 * Depth-first walk of the department tree. Each child id is followed by a comma and then by
	 * its own descendants, so the result ends with a comma, which the caller strips. Recursion
	 * depth equals the depth of the tree.
	 */
	public String getDepartmentTreeStr(String departmentId, String tenantKey) {
		String str = "";
		List<Map<String, Object>> list = this.conditionEditorDao.executeHrmDeptSql(tenantKey, departmentId);

		for (Map<String, Object> map : list) {
			String id = StringUtils.toString(map.get("id"));
			str = str + id + ",";
			str = str + this.getDepartmentTreeStr(id, tenantKey);
		}

		return str;
	}

	/**
	 * A null key is simply not contained, so it returns false.
	 */
	public static boolean isFollowButton(String buttonKey) {
		return FOLLOW_BUTTON_KEYS.contains(buttonKey);
	}

	/**
	 * 非企业微信环境（browser 不为 wxwork）下，去掉没有 buttonKey 且动作为打开或分享到企业微信会话的按钮
	 *
	 * @param buttons
	 * @param params
	 * @return
	 */
	public static List<ButtonWithAction> handleWeComActionButton(List<ButtonWithAction> buttons,
			Map<String, Object> params) {

		// The params map must be non-null. Returns the input unchanged when browser is "wxwork"
		// (any case) or the list is empty. Otherwise it returns a new list, leaving the input list
		// unmodified.
		String browser = StringUtils.toString(params.get("browser"));
		boolean isWeCom = "wxwork".equalsIgnoreCase(browser);
		if (isWeCom) {
			return buttons;
		}
		// 取消企业微信会话相关的按钮动作
		if (Util.isEmpty(buttons)) {
			return buttons;
		}
		List<ButtonWithAction> handleButtons = new ArrayList<>();
		for (ButtonWithAction button : buttons) {
			String buttonKey = button.getButtonKey();
			// Buttons with a key are always kept. A keyless button is dropped only if at least one
			// action's type equals, ignoring case, the description of OpenWeComSession or
			// ShareToWeComSession.
			if (Util.isNotEmpty(buttonKey)) {
				handleButtons.add(button);
			} else {
				List<ButtonAction> actions = button.getActions();
				if (Util.isEmpty(actions)) {
					handleButtons.add(button);
				} else {
					boolean isWeComAction = false;
					for (ButtonAction action : actions) {
						String actionType = action.getActionType();
						if (ButtonActionTypeEnum.OpenWeComSession.getDesc().equalsIgnoreCase(actionType)
								|| ButtonActionTypeEnum.ShareToWeComSession.getDesc()
								.equalsIgnoreCase(actionType)) {
							isWeComAction = true;
							break;
						}
					}
					if (!isWeComAction) {
						handleButtons.add(button);
					}
				}
			}
		}
		return handleButtons;
	}

	/**
	 * Applies the same filter to the "LineEndDropDownButtons" and "buttons" entries and writes the
	 * results back into the same map.
	 */
	public static void handleWeComActionButtonByButtonsMap(Map<String, Object> buttonsMap, Map<String, Object> params) {
		List<ButtonWithAction> LineEndDropDownButtons = (List<ButtonWithAction>) buttonsMap.get("LineEndDropDownButtons");
		LineEndDropDownButtons = handleWeComActionButton(LineEndDropDownButtons, params);
		buttonsMap.put("LineEndDropDownButtons", LineEndDropDownButtons);
		List<ButtonWithAction> buttons = (List<ButtonWithAction>) buttonsMap.get("buttons");
		buttons = handleWeComActionButton(buttons, params);
		buttonsMap.put("buttons", buttons);
	}


	/**
	 * Applies the same rule to each display row's operateSpan JSON. Only WeaTable instances are
	 * touched, each row's operateSpan is rewritten in place, and rows whose operateSpan parses to
	 * null are left unchanged. The same table object is returned.
	 */
	public static AbstractWeaTable handleWeComActionButtonByData(AbstractWeaTable weaTable, Map<String, Object> params) {
		String browser = StringUtils.toString(params.get("browser"));
		boolean isWeCom = "wxwork".equalsIgnoreCase(browser);
		if (isWeCom) {
			return weaTable;
		}

		if (weaTable instanceof WeaTable) {
			WeaTable data = (WeaTable) weaTable;
			List<Map<String, Object>> list = data.getDisplayData();
			for (Map<String, Object> dataMap : list) {
				String operateSpan = StringUtils.toString(dataMap.get("operateSpan"));
				JSONArray buttons = JSONArray.parseArray(operateSpan);
				if (buttons == null) {
					continue;
				}
				JSONArray handleButtons = new JSONArray();
				for (Object button : buttons) {
					// Each element is cast to JSONObject and its actions to JSONArray, so
					// operateSpan must be an array of objects whose actions, if present, form an
					// array.
					JSONObject buttonJsonObject = (JSONObject) button;
					JSONArray actions = (JSONArray) buttonJsonObject.get("actions");
					String buttonKey = StringUtils.toString(buttonJsonObject.get("buttonKey"));
					if (Util.isNotEmpty(buttonKey)) {
						handleButtons.add(button);
					} else {
						if (Util.isEmpty(actions)) {
							handleButtons.add(button);
						} else {
							boolean isWeComAction = false;
							for (Object action : actions) {
								JSONObject actionJsonObject = (JSONObject) action;
								String actionType = StringUtils.toString(actionJsonObject.get("actionType"));
								if (ButtonActionTypeEnum.OpenWeComSession.getDesc()
										.equalsIgnoreCase(actionType)
										|| ButtonActionTypeEnum.ShareToWeComSession.getDesc()
										.equalsIgnoreCase(actionType)) {
									isWeComAction = true;
									break;
								}
							}
							if (!isWeComAction) {
								handleButtons.add(button);
							}
						}
					}
				}
				dataMap.put("operateSpan", handleButtons.toJSONString());
			}
		}
		return weaTable;
	}

	/**
	 * Reverse of getOrgTypeByPermissionType; OrgType values without a branch fall back to the ALL
	 * code, and company and data_update_permission map back to their literal codes.
	 */
	public static String getPermissionTypeByOrgType(OrgType orgType) {
		if (OrgType.employee == orgType) {
			return ButtonPermissionType.RESOURCE.getCode();
		} else if (OrgType.department == orgType) {
			return ButtonPermissionType.DEPARTMENT.getCode();
		} else if (OrgType.company == orgType) {
			return "company";
		} else if (OrgType.group == orgType) {
			return ButtonPermissionType.CHANNEL.getCode();
		} else if (OrgType.all == orgType) {
			return ButtonPermissionType.ALL.getCode();
		} else if (OrgType.post == orgType) {
			return ButtonPermissionType.POST.getCode();
		} else if (OrgType.partTime == orgType) {
			return ButtonPermissionType.PARTTIME.getCode();
		} else if (OrgType.grade == orgType) {
			return ButtonPermissionType.GRADE.getCode();
		} else if (OrgType.role == orgType) {
			return ButtonPermissionType.Role.getCode();
		} else if (OrgType.external == orgType) {
			return ButtonPermissionType.EXTERNAL.getCode();
		} else if (OrgType.externalAll == orgType) {
			return ButtonPermissionType.EXTERNALALL.getCode();
		} else if (OrgType.data_update_permission == orgType) {
			return "inheritUpdate";
		} else if (OrgType.associateModuleField == orgType) {
			return ButtonPermissionType.ASSOCIATE_MODULE_FIELD.getCode();
		} else if (OrgType.matrix == orgType) {
			return ButtonPermissionType.MATRIX.getCode();
		} else {
			return OrgType.ebuilder_form == orgType ? ButtonPermissionType.EBUILDER_FORM.getCode()
					: ButtonPermissionType.ALL.getCode();
		}
	}

	/**
	 * Like selectVformPageButtonIsShowCheck, but it can combine the list view's condition, the
	 * button's condition and the id filter in one tree. The params are passed to stored-condition
	 * lookups, and the tree key is set to the list id when a list is given.
	 */
	public List<Map<String, Object>> selectVformByButtonAndListCondition(Button button,
			com.zalmevel.ebuilder.form.common.entity.list.List listInfo, Obj obj, String dataIds, SimpleEmployee emp,
			Map<String, Object> params) {
		List<Map<String, Object>> listDatas = new ArrayList();
		ConditionTreeDto condition = new ConditionTreeDto();
		condition.setConditionList(new ArrayList());
		ConditionTreeDto conditionEditorForSearch = null;
		Map<Long, VformField> fieldMap = (Map) this.vformUtil.getVformFields(obj).stream()
				.collect(Collectors.toMap(VformField::getId, (field) -> {
					return field;
				}));
		if (Util.isNotEmpty(listInfo)) {
			if (Util.getLongValue(listInfo.getConditionId(), 0L) > 0L) {
				conditionEditorForSearch = this.vformConditionUtil.getConditionEditorForSearch(listInfo.getConditionId(),
						emp, fieldMap, params);
			} else if (!Util.isEmpty(listInfo.getConditionData())) {
				conditionEditorForSearch = this.vformConditionUtil
						.getConditionEditorForSearchNew(listInfo.getConditionData(), condition);
			}

			if (EbCommonVformConditionUtil.isNotEmptyCondition(conditionEditorForSearch)) {
				condition.getConditionList().add(conditionEditorForSearch);
			}
		}

		if (Objects.nonNull(button)) {
			ConditionTreeDto buttonCondition = new ConditionTreeDto();
			// buttonCondition starts as an empty tree, so a button with neither a condition id nor
			// condition data adds nothing once isNotEmptyCondition rejects it.
			if (Util.getLongValue(button.getConditionId(), 0L) > 0L) {
				buttonCondition = this.vformConditionUtil.getConditionEditorForSearch(button.getConditionId(), emp,
						fieldMap, params);
			} else if (!Util.isEmpty(button.getConditionData())) {
				buttonCondition = this.vformConditionUtil.getConditionEditorForSearchNew(button.getConditionData(),
						condition);
			}

			if (EbCommonVformConditionUtil.isNotEmptyCondition(buttonCondition)) {
				condition.getConditionList().add(buttonCondition);
			}
		}

		ConditionTreeDto idCondition = this.vformConditionUtil.getCondition(StringUtils.toString(obj.getId()),
				FilterConditionTypeEnum.in, new VformField("id", "id", "String"), dataIds, emp.getTenantKey());
		condition.getConditionList().add(idCondition);
		if (Util.isNotEmpty(listInfo)) {
			condition.setKey(listInfo.getId().toString());
		}
		condition.setIsParent(true);
		condition.setRelationship("1");
		List<QueryFieldDto> queryFields = new ArrayList();
		queryFields.add(new QueryFieldDto(StringUtils.toString(obj.getId()), "id"));
		QueryDto queryDto = new QueryDto();
		queryDto.setQueryFields(queryFields);
		if (Util.isEmpty(condition)) {
			condition = new ConditionTreeDto();
		}

		queryDto.setConditionTrees(condition);
		queryDto.setConditions(Collections.emptyList());
		queryDto.setPageNo(1);
		queryDto.setPageSize(9999);
		queryDto.setDataList();
		queryDto.setGroupId(obj.getVformGroupId());
		queryDto.setTableId(obj.getVformSourceId());
		queryDto.setAppId(this.ebRuntimeHelper.handleDataSetAppId(obj.getEbAppId()));
		VformUtil.checkDetailTableField(queryDto);
		Map<String, Object> ebuilderDataConfig = new HashMap();
		Map<String, Object> dataSetup = new HashMap();
		ebuilderDataConfig.put("dataSetup", dataSetup);
		ebuilderDataConfig.put("type", obj.getVformSourceType());
		dataSetup.put("dataPermission", obj.getVformDataPermission());
		queryDto.setPermissionType(obj.getVformDataPermission());
		queryDto.setEbuilderDataConfig(ebuilderDataConfig);
		queryDto.setCompName(CacheKeyDataEnum.objId.name());
		queryDto.setCompId(StringUtils.toString(obj.getId()));
		Map<String, Object> originDatas = new HashMap();

		// As in the single-button check, a failed query yields an empty list, so no record passes.
		try {
			originDatas = this.vformUtil.getListDatas(obj, queryDto);
		} catch (Exception e) {
			log.error("selectVformByButtonAndListCondition>>>error", e);
			originDatas.put("list", Collections.emptyList());
		}

		listDatas = (List) originDatas.get("list");
		return listDatas;
	}

	/**
	 * Returns the ids, from the given list, of records matching both the list view condition and
	 * the button condition. Only the SQL path is used here, with physical tables going through the
	 * select service and every other object through ButtonDao.
	 */
	public List<String> checkBatchButtonCondition(Button button,
			com.zalmevel.ebuilder.form.common.entity.list.List listInfo, Obj obj, List<String> dataIds,
			SimpleEmployee user) {
		String sqlWhere = "";
		Map<String, String> paramWrapperMap = PermissionCondParamsUtils.getParamWrapperMap();
		RequestParamsHolder.setRequestParams(paramWrapperMap);
		List<Map<String, Object>> dataMaps = new ArrayList();
		try {
			if (Util.isNotEmpty(listInfo)) {
				Long conditionId = Util.getLongValue(listInfo.getConditionId(), 0L);
				String conditionData = listInfo.getConditionData();
				// Each fragment from getConditionSql is either empty or starts with " and ", so
				// appending the list and button fragments yields a valid AND chain.
				String conditionSql = this.getConditionSql(conditionId, conditionData, obj.getId(), user);
				sqlWhere = sqlWhere + conditionSql;
			}

			if (Util.isNotEmpty(button)) {
				String conditionSql = this.getConditionSql(Long.valueOf(Util.getLongValue(button.getConditionId(), 0L)),
						button.getConditionData(), obj.getId(), user);
				sqlWhere = sqlWhere + " " + conditionSql;
			}

			// The inner catch turns a failed query into an empty result while the outer finally
			// still clears the request parameters.
			try {
				if ("physical".equals(obj.getTableType())) {
					dataMaps = this.selectPhysicalTablePageButtonIsShowCheck(obj,
							StringUtils.strip(dataIds, ","), sqlWhere, obj.getTableName(), user);
				} else {
					dataMaps = this.buttonDao.SelectPageButtonIsShowCheck(StringUtils.strip(dataIds, ","), sqlWhere);
				}
			} catch (Exception e) {
				log.error("按钮条件checkBatchButtonCondition>>>>>>>error:", e);
			}
		} finally {
			RequestParamsHolder.clearRequestParams();
		}

		List<String> result = new ArrayList();
		if (Util.isNotEmpty(dataMaps)) {
			// Each row's id value is converted to a string; an empty or failed query gives an
			// empty list.
			result = (List) dataMaps.stream().map((row) -> {
				return Util.null2String(row.get("id"));
			}).collect(Collectors.toList());
		}

		return result;
	}
}
