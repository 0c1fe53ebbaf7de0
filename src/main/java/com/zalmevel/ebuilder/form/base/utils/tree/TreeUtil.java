package com.zalmevel.ebuilder.form.base.utils.tree;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.physical.dao.FormTableFieldDao;
import com.zalmevel.common.form.stat.filter.FilterFormDataService;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentPlusService;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.service.HrmCommonLeftTreeService;
import com.zalmevel.common.hrm.service.virtual.HrmCommonEmployeeVirtualPlusService;
import com.zalmevel.common.hrm.transformation.HrmDepartmentTransProcessor;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.multiphysical.EbFormMultiPhysicalDataComponent;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderConditionBuilder;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableFieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableObjUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.service.entity.EbTreeRuntimeContext;
import com.zalmevel.ebuilder.form.client.service.entity.RefreshTreeDTO;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.ebrowser.EbuilderCommonUtil;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.form.EBFormBrowserApiService;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.ebuilder.form.rpc.FormPageLayoutRestRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.DbType;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import com.zalmevel.ebuilder.form.base.contants.treeenum.TreeTypeEnum;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeActionDTO;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import java.util.Arrays;
import java.util.stream.Collectors;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.form.dto.datasource.FormDataTemplateDetailDto;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import java.util.Collection;
import java.util.Collections;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.EbuilderConditionUtil;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.Condition;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.commons.lang3.StringUtils;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.entity.datasource.ViewDataSource;
import com.zalmevel.ebuilder.teams.etform.base.query.ModuleField;
import com.zalmevel.ebuilder.teams.etform.base.query.OrderField;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.common.form.physical.util.PhysicalTableDataUtils;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import java.io.Serializable;
import org.apache.commons.lang.SerializationUtils;
import com.zalmevel.common.hrm.domain.organization.HrmConditionResultType;
import com.zalmevel.common.hrm.domain.organization.HrmOrgEmpCondition;
import com.zalmevel.teams.api.user.UserStatus;
import com.alibaba.druid.util.Utils;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import java.util.Objects;
import org.apache.commons.lang.exception.ExceptionUtils;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.domain.organization.HrmCommonOrder;
import com.zalmevel.common.hrm.domain.organization.HrmCommonOrderDescType;
import com.zalmevel.common.hrm.domain.organization.HrmOrgCondition;
import com.zalmevel.common.hrm.entity.HrmAvatarInfos;
import com.zalmevel.common.hrm.util.HrmCommonIconUtil;
import com.zalmevel.teams.domain.user.Avatar;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Comparator;
import com.zalmevel.teams.domain.department.SimpleDepartment;
import com.google.common.collect.Lists;
import com.zalmevel.common.hrm.domain.virtual.HrmEmployeeVirtualCondition;
import com.zalmevel.common.hrm.entity.employee.HrmEmployeeVirtual;
import com.zalmevel.teams.security.context.TenantContext;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import com.google.common.base.Joiner;
import com.zalmevel.common.form.browser.BrowserFieldTypeConfig;
import com.zalmevel.common.form.browser.FdBrowserDataDto;
import com.zalmevel.common.form.browser.data.FormBrowserEntityDto;
import com.zalmevel.common.form.browser.util.FormBrowserUtil;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.data.utils.DataTransUtils;
import com.zalmevel.ebuilder.form.fieldinterface.FieldManager;
import com.zalmevel.ebuilder.form.fieldinterface.impl.CascaderFieldServiceImpl;
import com.zalmevel.ebuilder.form.fieldinterface.impl.PositionComponentFieldServiceImpl;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsHrmComboSelectFieldService;
import java.util.function.Function;
import com.alibaba.fastjson.parser.Feature;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import java.lang.reflect.Type;
import java.time.format.DateTimeFormatter;
import com.zalmevel.common.form.stat.column.FieldColumn;
import com.zalmevel.common.form.stat.domain.search.FilterFormDataSearchParam;
import com.zalmevel.common.mybatis.permission.impl.BaseDataPermissionServicePerformance;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.NotImplementedException;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.data.text.FormDataText;
import com.zalmevel.ebuilder.form.base.parser.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.common.form.data.entity.FormDataRedundancy;
import com.zalmevel.common.hrm.dto.department.HrmOrganizationExtendDto;

/**
 * Prototype scope gives each injection point its own instance, because the fields below hold
 * per-request tree state. The static currentPageSize is still shared by every instance.
 */
@Component
@Scope("prototype")
public class TreeUtil implements MultilangSetService {

	private final static Logger log = LoggerFactory.getLogger(TreeUtil.class);

	/**
	 * Maps operator keys in the tree config to condition operator names, e.g. "gte" becomes
	 * "gtAndEq" and "contains" becomes "like". Keys not listed here have no mapping.
	 */
	public static Map<String, String> conditionMap = new HashMap<String, String>();
	public static Map<String, String> fieldTypeMap = new HashMap<String, String>();
	public static final String Separator = "_";
	static {
		conditionMap.put("gte", "gtAndEq");
		conditionMap.put("lte", "ltAndEq");
		conditionMap.put("eq", "eq");
		conditionMap.put("neq", "neq");
		conditionMap.put("gt", "gt");
		conditionMap.put("lt", "lt");
		conditionMap.put("contains", "like");
		conditionMap.put("uncontains", "notLike");
		conditionMap.put("in", "in");
		conditionMap.put("startWith", "startWith");
		conditionMap.put("endWith", "endWith");

		fieldTypeMap.put("DATE", "Date");
		fieldTypeMap.put("NUMBER", "Number");
	}

	private String isinit = "";        //是否是第一次请求

	/**节点配置属性**/
	private Map<String, Object> treeConfig;
	private List<Map<String, Object>> nodes;
	/*租户信息*/
	private String tenantKey;

	private String compId;

	private String pageId;

	/**页面动态参数**/
	private String extParam;

	/**用户Id**/
	private Long employeeId;
	/**默认一页显示数据条数，配置化可页面上传**/
	private static int currentPageSize = 200;
	/**是否分页**/
	private boolean pagination;
	/**pageinfo Map**/
	private Map<String, Object> pageInfoMap;

	/**当前第几页**/
	private int pageNum;
	/**节点数据权限map**/
	private Map<String, Object> nodeRightMap;
	/**存一下有优先级的orderby 字段**/
	private List<String> orderFieldList = new ArrayList<>();


	/**
	 * Holds the refresh filter for the current thread only. getTreeData passes it on explicitly,
	 * because it is a field, not a bean property, so BeanUtils.copyProperties would not copy it.
	 */
	public ThreadLocal<Map<String, RefreshTreeDTO>>
			refreshFilter = new ThreadLocal<>();

	public Map<String, Object> getTreeConfig() {
		return treeConfig;
	}

	/**
	 * The tree config must be set before any tree method runs. The node list is taken from its
	 * "nodes" entry, and the loops and lookups over nodes assume that entry is present.
	 */
	public void setTreeConfig(Map<String, Object> treeConfig) {
		this.treeConfig = treeConfig;
		//获取节点集合信息
		List<Map<String, Object>> nodes = (List<Map<String, Object>>) treeConfig.get("nodes");
		this.nodes = nodes;
	}

	public String getTenantKey() {
		return tenantKey;
	}

	public void setTenantKey(String tenantKey) {
		this.tenantKey = tenantKey;
	}

	public void setCompId(String compId) {
		this.compId = compId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getExtParam() {
		return extParam;
	}

	public void setExtParam(String extParam) {
		this.extParam = extParam;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public boolean getPagination() {
		return pagination;
	}

	public void setPagination(boolean page) {
		this.pagination = page;
	}

	public Map<String, Object> getPageInfoMap() {
		return pageInfoMap;
	}

	public void setPageInfoMap(Map<String, Object> pageInfoMap) {
		this.pageInfoMap = pageInfoMap;
	}

	public static int getCurrentPageSize() {
		return currentPageSize;
	}

	public static void setCurrentPageSize(int currentPageSize) {
		TreeUtil.currentPageSize = currentPageSize;
	}

	@Autowired
	private FieldDao fieldDao;
	@Autowired
	private FormUtil formUtil;

	@Autowired
	private FormPageLayoutRestRPCService formPageLayoutRestRPCService;
	@Autowired
	private HrmCommonLeftTreeService hrmCommonLeftTreeService;
	@Autowired
	private HrmCommonDepartmentPlusService hrmCommonDepartmentPlusService;
	@Autowired
	private HrmCommonEmployeeService hrmCommonEmployeeService;
	@Autowired
	private HrmCommonDepartmentService hrmCommonDepartmentService;
	@Autowired
	private com.zalmevel.common.cache.tablecache.impl.ComInfoCache comInfoCache;

	@Autowired
	private EbuilderDBUtil ebuilderDBUtil;

	@Autowired
	private EbdfEncryptHelper encryptHelper;

	@Autowired
	private PhysicalTableUtil physicalTableUtil;
	@Autowired
	private ClassficationHelper classficationHelper;
	@Autowired
	private PhysicalTableDataDao physicalTableDataDao;
	@Autowired
	private EbFormRuntimeRPCService ebFormRuntimeService;

	@Autowired
	private FilterFormDataService filterFormDataService;

	@Autowired
	private PhysicalTableFieldsUtil physicalTableFieldsUtil;
	@Autowired
	private FieldConfigUtils fieldConfigUtils;

	@Autowired
	EBFormBrowserApiService ebFormBrowserApiService;

	@Autowired
	private FormAPIService formAPIService;
	@Autowired
	private EbuilderCommonUtil ebuilderCommonUtil;
	@Autowired
	private FieldPublicDao fieldPublicDao;
	@Autowired
	private RightSqlUtil rightSqlUtil;
	@Autowired
	private EbRuntimeHelper ebRuntimeHelper;
	@Autowired
	private com.zalmevel.common.hrm.service.virtual.HrmCommonEmployeeVirtualPlusService hrmCommonEmployeeVirtualPlusService;
	@Autowired
	private RemoteQueryForTreeUtil remoteQueryUtil;
	@Autowired
	private EbuilderConditionBuilder ebuilderConditionBuilder;
	@Autowired
	private com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.EbuilderConditionBuilder phyEbuilderConditionBuilder;
	@Autowired
	private HrmDepartmentTransProcessor hrmDepartmentTransProcessor;
	@Autowired
	private FormTableFieldDao formTableFieldDao;
	@Autowired
	ObjDao objDao;
	@Autowired
	private EbBaseSelectService ebBaseSelectService;

	@Autowired
	private PermissionUtils permissionUtils;

	@Autowired
	private PhysicalTableObjUtil physicalTableObjUtil;

	@Autowired
	private ObjUtil objUtil;

	@Autowired
	private FieldsUtil fieldsUtil;

	@Autowired
	private TreeCommonUtils treeCommonUtils;

	@Autowired
	private TreeDataSourceUtil treeDataSourceUtil;

	@Autowired
	private VformUtil vformUtil;

	@Autowired
	private DataSetService dataSetService;

	@Autowired
	private FormDataService formDataService;

	@Autowired
	private EbFormMultiPhysicalDataComponent ebFormMultiPhysicalDataComponent;

	/**
	 * 获取节点数据
	 *
	 * @param pid  逻辑父节点
	 */
	public List<WeaTreeNode> getTreeData(String init, String pid) {
		List<WeaTreeNode> tlist = new ArrayList<WeaTreeNode>();
		// A blank pid or "0" becomes the root id "0_0", the same id getRootNode assigns. The pid
		// format is detailId_supId with an optional third part "selectField". Any other pid must
		// contain at least one separator, because pids[1] is read unconditionally.
		if (pid.equals("") || pid.equals("0")) pid = "0" + Separator + "0";
		this.isinit = init;
		String pids[] = pid.split(Separator);
		String customdetailid = pids[0];
		String supid = pids[1];
		boolean isSelectField=false;
		// An explicit third segment decides the selectField flag. A two-part id whose first part
		// is "0" (the root) is treated as a select-field request too.
		if(pids.length>2){
			if("selectField".equals(pids[2])){
				isSelectField=true;
			}
		}else{
			if("0".equals(customdetailid)){
				isSelectField=true;
			}
		}
		// When init is "true", only the root node is returned and the pid is ignored. init must be
		// non-null.
		if (init.equals("true")) {
			tlist = this.getRootNodeData();
		} else if ("".equals(customdetailid) || "0".equals(customdetailid) || "-1".equals(customdetailid)) {
			tlist = this.getCurrentNodeData(customdetailid, supid, isSelectField);
		} else {
			// Only the first config node with a matching id is used. If no node matches, an empty
			// list is returned.
			Optional<Map<String, Object>> optionalNode = nodes.stream()
					.filter(n -> Util.null2String(n.get("id")).equals(customdetailid))
					.findFirst();
			if (optionalNode.isPresent()) {
				Map<String, Object> dataset = (Map<String, Object>) optionalNode.get().get("dataset");
				String objId = Util.null2String(dataset.get("id"));
				Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(optionalNode.get());

				EbTreeRuntimeContext context = new EbTreeRuntimeContext();
				// Spring copies only properties that have a getter here and a setter on the
				// context, such as treeConfig, tenantKey, extParam, pageNum, pagination and
				// pageInfoMap. Fields without getters, such as compId, pageId and employeeId, are
				// not carried over by this call.
				BeanUtils.copyProperties(this, context);
				context.setRefreshFilter(refreshFilter.get());

				tlist = ebFormRuntimeService.getCurrentNodeData(context,
						customdetailid, supid, objId, appId, isSelectField);

			}
		}
		return tlist;
	}

	/**
	 * 获取节点默认数据
	 */
	public List<WeaTreeNode> getRootNodeData() {
		List<WeaTreeNode> tlist = new ArrayList<>();
		WeaTreeNode rootNode = this.getRootNode();
		tlist.add(rootNode);
		return tlist;
	}

	/**
	 * 获取默认根节点
	 */
	public WeaTreeNode getRootNode() {
		WeaTreeNode rootNode = new WeaTreeNode();
		rootNode.setId("0" + Separator + "0");
		// The root id "0_0" is chosen so that clicking the root makes getTreeData take the
		// customdetailid "0" branch.
		rootNode.setContent(Util.null2String(this.treeConfig.get("rootName")));
		//树标题补充
		String title = "";
		// The title may be configured either as a map carrying "value" or as a plain string. Any
		// other form leaves the title empty.
		if (treeConfig.get("title") instanceof Map) {
			Map<String, Object> titleMap = (Map<String, Object>) treeConfig.get("title");
			title = Util.null2String(titleMap.get("value"));
		} else if (treeConfig.get("title") instanceof String) {
			title = Util.null2String(treeConfig.get("title"));
		}
		rootNode.setTitle(title);
		// The result means "has no children", so it is used directly as the leaf flag.
		rootNode.setIsLeaf(this.checkHaveChildrenForRoot());
		return rootNode;
	}

	/**
	 * 是否存在孩子节点[根节点]
	 */
	public boolean checkHaveChildrenForRoot() {
		// Starts as true, meaning no children. It turns false as soon as any top-level node either
		// is not a data node or returns at least one row.
		boolean isExists = true;
		for (Map<String, Object> node : this.nodes) {
			String parentNode = Util.null2String(node.get("parentNode"));
			// Only nodes without a parentNode sit directly under the root.
			if (!"".equals(parentNode)) continue;
			//判断是否是人节点拼接成对应数据
			String TreeNodeType = Util.null2String(node.get("TreeNodeType"));
			// Node types other than "1" or empty are assumed to have children without querying.
			// The loop keeps scanning in case a later node needs a query.
			if (!TreeNodeType.equals("1") && !TreeNodeType.equals("")) {
				isExists = false;
				continue;
			}
			SimpleEmployee user = new SimpleEmployee();
			user.setTenantKey(this.tenantKey);
			user.setId(this.employeeId);

			Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(node);
			Map<String, Object> primaryKeyObject = ebFormRuntimeService
					.getFieldById(
							Util.getLongValue(
									Util.null2String(node.get("primaryKey"))),
					appId,
					this.tenantKey);
			Map<String, Object> showField = ebFormRuntimeService
					.getFieldById(
							Util.getLongValue(
									Util.null2String(node.get("showField"))),
					appId,
					this.tenantKey);

			DataSource dataSource = this.treeDataSourceUtil.getDataSource(node);
			QueryDto queryDto = this.treeDataSourceUtil.getQueryDto(dataSource.getEbAppId(), dataSource.getDsGroupId(),
					dataSource.getDsTableId(), user, "ALL");

			queryDto.setAppId(this.ebRuntimeHelper.handleDataSetAppId(dataSource.getEbAppId()));
			VformField primaryFid = getVformField(primaryKeyObject, dataSource);
			VformField showFid = getVformField(showField, dataSource);
			String preFieldId = Util.null2String(node.get("prevPointer"));
			VformField preField = this.vformUtil.getVformFieldById(preFieldId, dataSource);
			List<QueryFieldDto> queryFieldDtoList = new ArrayList<QueryFieldDto>();
			queryDto.setQueryFields(queryFieldDtoList);
			QueryFieldDto primaryDto = this.treeDataSourceUtil.getQueryFieldDto(primaryFid);
			QueryFieldDto showDto = this.treeDataSourceUtil.getQueryFieldDto(showFid);
			queryFieldDtoList.add(primaryDto);
			queryFieldDtoList.add(showDto);
			// Only existence matters, so the first page is enough. The size of 100 does not affect
			// the answer.
			queryDto.setPageNo(1);
			queryDto.setPageSize(100);
			ConditionTreeDto condition = this.treeDataSourceUtil.getCondition(node, null, preField, null, null, null, dataSource,
					primaryFid, false, null, null);
			// An empty condition list is replaced by a blank condition tree, so the query runs
			// unfiltered instead of carrying an empty condition.
			if (Util.isNotEmpty(condition.getConditionList())) {
				queryDto.setConditionTrees(condition);
			} else {
				queryDto.setConditionTrees(new ConditionTreeDto());
			}
			Map<String, Object> ebuilderDataConfig = new HashMap<String, Object>();
			Map<String, Object> dataSetup = new HashMap<String, Object>();
			// Data source and permission are fixed for this existence check, whatever the node
			// config says.
			dataSetup.put("dataSource", "APPROVAL");//树默认只能选择流程数据
			dataSetup.put("dataPermission", "ALL");//树默认只能选择全部权限
			ebuilderDataConfig.put("dataSetup", dataSetup);
			queryDto.setEbuilderDataConfig(ebuilderDataConfig);
			// A null result or a missing "list" entry both count as no rows.
			Map<String, Object> currentData = Optional.ofNullable(dataSetService.getListDatas(SourceType
					.valueOf(dataSource.getDsSourceType()), queryDto))
					.orElse(new HashMap<>());

			List<Map<String, Object>> subDatas = Optional.ofNullable(((List<Map<String, Object>>) currentData.get("list")))
					.orElse(new ArrayList<>());

			// One non-empty top-level node is enough to decide the root has children, so the scan
			// stops here.
			if (Util.isNotEmpty(subDatas)) {
				isExists = false;
				break;
			}

		}
		return isExists;
	}

	/**
	 * 获取当前父节点的下的数据
	 *
	 * @param detailid 父节点对应的明细表关联关系ID
	 * @param supid    父节点
	 */
	public List<WeaTreeNode> getCurrentNodeData(String detailid, String supid, boolean isSelectField) {
		// Delegates with a null third argument; detailid and supid are the two halves of the split
		// pid.
		return this.getCurrentNodeData(detailid, supid, null, isSelectField);
	}


    /**
     * Builds the tree nodes shown under node config detailid. "0" (or "-1" when isSelectField)
     * means root: only configs with an empty parentNode become the next level. For a data node,
     * rows of the node's object are queried under supid and turned into WeaTreeNode entries, then
     * the next-level configs are placed before or after them by showOrder.
     */
    public List<WeaTreeNode> getCurrentNodeData(String detailid, String supid, String primaryKeyId, boolean isSelectField) {

        List<WeaTreeNode> tlist = new ArrayList<WeaTreeNode>();
        // Sized from tlist while it is still empty, so this is just an empty list that receives
        // the final ordered result.
        List<WeaTreeNode> newtlist = new ArrayList<WeaTreeNode>(tlist.size());
        Map<String, Object> currentNode = new HashMap<>();
        //获取当前节点的树节点信息
        for (Map<String, Object> node : nodes) {
            // Copies the matching config, so currentNode stays empty when detailid matches
            // nothing; every later lookup on it then yields empty strings.
            if (detailid.equals(node.get("id"))) {
                currentNode.putAll(node);
                break;
            }
        }
        String objId = "";
        Map<String, Object> primaryKey = null;
        List<Map<String, Object>> nextLevelNodes = new ArrayList<>();
        for (Map<String, Object> node : nodes) {
            // Root requests collect top-level configs; other requests collect configs whose
            // parentNode is detailid. Each is copied so later changes do not touch the shared
            // nodes list.
            if ("0".equals(detailid) || ("-1".equals(detailid) && isSelectField)) {
                if ("".equals(node.get("parentNode"))) {
                    Map<String, Object> nextLevelNode = new HashMap<>();
                    nextLevelNode.putAll(node);
                    nextLevelNodes.add(nextLevelNode);
                }
            } else if (detailid.equals(node.get("parentNode"))) {
                Map<String, Object> nextLevelNode = new HashMap<>();
                nextLevelNode.putAll(node);
                nextLevelNodes.add(nextLevelNode);
            }
        }
        //排除卡片模式没有设置显示字段id,却设置了显示字段
        String showFieldId = Util.null2String(currentNode.get("showField"));
        String isCardMode = Util.null2String(currentNode.get("isCardMode"));
        // In card mode with card fields set but no showField, a placeholder id "1" lets the data
        // query below run; card content comes from showFieldCard later, not from this id.
        if ("true".equals(isCardMode) && Util.isNotEmpty(currentNode.get("showFieldCard")) && Util.isEmpty(showFieldId)) {
            Map<String , Object> showFieldCard = (Map<String, Object>) currentNode.get("showFieldCard");
            List<Map<String, Object>> fieldInfoList = (List<Map<String, Object>>) showFieldCard.get("field");
            if (Util.isNotEmpty(fieldInfoList)) {
                showFieldId = "1";
            }
        }
        // Data is queried only for a real node with a display field. Root and empty ids skip
        // straight to the next-level handling, leaving objId empty and primaryKey null.
        if (!"".equals(detailid) && !"0".equals(detailid) && !"-1".equals(detailid) && Util.isNotEmpty(showFieldId)) {
            // nodeRightMap carries per-node row counts between calls on this prototype-scoped
            // instance, so it is created lazily and never reset here.
            if (nodeRightMap == null) {
                nodeRightMap = new HashMap<>();
            }
            JSONObject params = getBaseParams(currentNode);
            objId = Util.null2String(params.getString("mainId"));
            //id字段
            primaryKey = fieldPublicDao.getFieldByIdMap(Util.getLongValue(Util.null2String(currentNode.get("primaryKey"))), tenantKey);
            //显示字段
            Map<String, Object> showfield = fieldPublicDao.getFieldByIdMap(Util.getLongValue(showFieldId), tenantKey);
            //选项清单字段
            Map<String, Object> selectFieldMap = new HashMap<>();
            String enableSelectGroup = Util.null2String(currentNode.get("enableSelectGroup"));
            String optionId = "";
            // Grouping by option list: supid actually carries the chosen option id, moved to
            // optionId. The parent filter then sees supid "0", and no next-level configs are shown
            // under option groups.
            if ("true".equals(enableSelectGroup) && isSelectField) {
                String selectFieldId = "";
                if (Util.isNotEmpty(currentNode.get("selectField"))) {
                    Map<String, Object> selectField = (Map<String, Object>) currentNode.get("selectField");
                    selectFieldId = Util.null2String(selectField.get("fieldId"));
                }
                selectFieldMap = fieldPublicDao.getFieldByIdMap(Util.getLongValue(selectFieldId), tenantKey);
                optionId = supid;
                supid = "0";
                nextLevelNodes.clear();
            }
            List<Map<String, Object>> orders = (List<Map<String, Object>>) currentNode.get("orderFields");
            //图标
            Map<String, Object> icon = (Map<String, Object>) currentNode.get("icon");
            String iconPath = "";
            String iconFieldId = "";
            String iconComponentKey = "";
            boolean iconPathFlag = true;
            Map<String, Object> iconStyle = new HashMap<>();
            if (!Util.isEmpty(icon)) {
                iconPath = Util.null2String(icon.get("path"));
                iconFieldId = Util.null2String(icon.get("iconField"));
                if (Util.isNotEmpty(iconFieldId)) {
                    Map<String, Object> iconFieldMap = Optional.ofNullable(fieldPublicDao.getFieldByIdMap(Util.getLongValue(iconFieldId), tenantKey)).orElse(new HashMap<>());
                    iconComponentKey = Util.null2String(iconFieldMap.get("componentKey"));
                }
                // Icon taken from a field only when iconPathFlag is explicitly false; a missing
                // flag keeps the static path.
                if (Util.isNotEmpty(icon.get("iconPathFlag"))) {
                    iconPathFlag = com.zalmevel.ebuilder.form.common.utils.Util.getBooleanValue(Util.null2String(icon.get("iconPathFlag")));
                }
                if(Util.isNotEmpty(icon.get("style"))){
                    iconStyle = (Map)icon.get("style");
                }
            }
            //添加加密字段-显示字段(待完成)
            Long fieldId = Util.getLongValue(Util.null2String(showfield.get("fieldId")));
            // Maps the display field to the "content" alias so the encryption helper can tell
            // whether that column is encrypted.
            Map<Long, String> dataIndexMap = new HashMap<>();
            dataIndexMap.put(fieldId, "content");
            List<EncryptFieldConfig> encryptFieldConfigs = encryptHelper.getEncryptFieldConfigs(tenantKey, Arrays.asList(fieldId));
            Map<String, Map<String, String>> encryptDataIndexMap = encryptHelper.getEncryptDataIndexMap(tenantKey, Arrays.asList(fieldId), dataIndexMap, encryptFieldConfigs);
            String selectSql = "";
            String rightSql = "";
            Obj obj = objDao.selectByPrimaryKey(Util.getLongValue(objId), tenantKey);
            boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(objId));
            String sqlFrom = "";
            Map<String, Object> dataSet = (Map<String, Object>) currentNode.get("dataset");
            boolean noRightLimit = isNoRightLimit(dataSet);
            // Physical tables select from their own table; otherwise rows live in the shared
            // ebdf_data store, and rightSql is built for the later permission check.
            if (isPhysical) {
                String backFields = getPhysicalSelectSql(obj, primaryKey, showfield, new HashMap<>(), new HashMap<>(), selectFieldMap);
                sqlFrom = getPhysicalSqlFrom(obj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
                selectSql = backFields;
                rightSql = backFields + sqlFrom;
            } else {
                selectSql = getSelectSql(objId, primaryKey, showfield, selectFieldMap);
                sqlFrom = getSharedSqlFrom(obj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
                rightSql = "select id,form_data_id as formDataId from ebdf_data where tenant_key = '" + tenantKey +
                        "' and delete_type = 0 and obj_id = " + objId;
            }
            //树节点配置-数据集节点过滤条件
            RefreshTreeDTO filterDTO = null;
            // Per-request filters from a tree refresh are keyed by node config id and held in a
            // ThreadLocal set by the caller.
            if (Util.isNotEmpty(refreshFilter.get())) {
                Map<String, RefreshTreeDTO> refreshTreeDTOMap = refreshFilter.get();
                filterDTO = refreshTreeDTOMap.get(Util.null2String(currentNode.get("id")));
            }
            //拼接查询条件
            String sqlWhere = "";
            //前端传入的查询条件
            sqlWhere += getSqlWhere(objId, currentNode, filterDTO);

            //拼接排序字段
            StringBuilder orderBy = getOrderBy(Util.getLongValue(objId), orders);
            // Order columns are appended to the select list so that the order by built above can
            // refer to them.
            if (Util.isNotEmpty(orderFieldList)) {
                selectSql += "," + String.join(",", orderFieldList);
            }

            Map<String, Object> prevPointer = fieldPublicDao.getFieldByIdMap(Util.getLongValue(Util.null2String(currentNode.get("prevPointer"))), tenantKey);
            String tableSup = "";
            String tableSupType = "";
            if (prevPointer != null) {
                tableSup = Util.null2String(prevPointer.get("fieldId"));
                tableSupType = Util.null2String(prevPointer.get("componentKey"));
            }
            //设置了上级指针字段时，按上级数据过滤
            if (prevPointer != null && prevPointer.size() > 0){
                String fieldName = "";
                if (isPhysical) {
                    fieldName = getPhysicalFieldName(obj, tableSup, tableSupType);
                }else{
                    fieldName = getFieldName(objId, tableSup, tableSupType);
                }
                if ("true".equals(enableSelectGroup) && isSelectField) {
                    if (DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())){
                        sqlWhere += "  and ("+fieldName+" is null or " + fieldName + "::text = '') ";
                    } else {
                        sqlWhere += "  and ("+fieldName+" is null or " + fieldName + " = '') ";
                    }
                }  else if((supid.equals("") || supid.equals("0")) && isinit.equals("true")){
                    sqlWhere += " and ("+fieldName+" = '0' or "+fieldName+" is null or "+fieldName+" = '') ";
                }else{
                    sqlWhere += " and ("+fieldName+" = '"+ SecurityUtil.ecodeForSql(supid) +"') ";
                }
            }else{
                // Without a parent pointer, data rows appear only at the initial top level; at
                // deeper levels "1=2" returns nothing unless isSelectField is set.
                if(!(supid.equals("") || supid.equals("0")) || !isinit.equals("true") ){
                    if (!isSelectField) {//查0节点或-1节点时 不走此判断
                        sqlWhere += " and 1=2 ";//上级指针字段是单行文本--无子节点
                    }
                }
            }
            boolean tableType = isPhysical;
            sqlWhere += appendClassificationSqlWhere(Util.getLongValue(objId),tableType);
            selectSql += " " + sqlFrom + " " + sqlWhere;
            // Option filtering wraps the whole query so select_field can be tested as an output
            // column. Physical tables match by substring, which allows multi-value storage. "-1"
            // selects rows with no option.
            if ("true".equals(enableSelectGroup) && isSelectField  && Util.isNotEmpty(optionId)) {
                String selectFieldWhere = "";
                if (isPhysical) {
                    selectFieldWhere += " and select_field like '%" + SecurityUtil.ecodeForSql(optionId) + "%'";
                }else{
                    selectFieldWhere += " and select_field = '" + SecurityUtil.ecodeForSql(optionId) + "'";
                }
                if ("-1".equals(optionId)) {
                    selectFieldWhere = " and (select_field is null or select_field = '')";
                }
                selectSql = "select * from ("+selectSql+") t where 1=1 "+selectFieldWhere;
            }
            selectSql += " " + orderBy.toString();
            List<Map<String, Object>> datas = new ArrayList<>();
            //每个子节点所有数据超过最大限制（1000）时，不走具体的数据查询，包含权限判断，动作的获取
            int totalCount = Util.getIntValue(Util.null2String(nodeRightMap.get(Util.null2String(currentNode.get("id")) + "_nodeDataCount")), 0);
            int nodeNums = 1000 - totalCount;
            if (nodeNums > 0) {
                //走查询接口
                Page<Map<String, Object>> page = new Page(1L, nodeNums);
                List<Object> paramsList = new ArrayList<>();
                ebBaseSelectService.executePageSelectSql(page, selectSql, paramsList, obj, employeeId, tenantKey);
                if (Util.isNotEmpty(page.getRecords())) {
                    List<Map<String, Object>> currentData = page.getRecords();
                    datas.addAll(currentData);
                    // Later code reads columns such as formDataId and primary_id, so keys are made
                    // case-insensitive across databases.
                    datas = EbuilderDBUtil.getCaseInsensitiveMapList(datas);
                    nodeRightMap.put(Util.null2String(currentNode.get("id")) + "_nodeDataCount", currentData.size() + totalCount);
                }
            }
            //若有加密字段-显示字段时，当前节点下就不显示数据，避免明文出现，待完成
            if (Util.isNotEmpty(encryptDataIndexMap)) {
                return new ArrayList<>();
            }
            String nodeId = Util.null2String(currentNode.get("id"));
            List<Map<String, Object>> dataList = getCurrentDatas(
                    obj, datas, employeeId, tenantKey, currentNode
            );
            // Rows are indexed by id; on duplicate ids the first row wins.
            Map<String, Map<String, Object>> dataListMap = dataList.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("id")), e -> e, (v1, v2) -> v1));
            DataSource dataSource = treeDataSourceUtil.getDataSource(currentNode);
            VformField vPrimaryField = getVformField(primaryKey, dataSource);
            SimpleEmployee user = new SimpleEmployee();
            user.setId(employeeId);
            user.setTenantKey(tenantKey);
            // newSortActions reads this node's rows from the ThreadLocal, so it must be set just
            // before the call and removed right after, so no rows leak to later work on the pooled
            // thread.
            treeDataSourceUtil.threadNodeData.set(dataList);
            TreeActionDTO treeActionDTO = new TreeActionDTO(currentNode.get("action"), vPrimaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList(), new ArrayList(), null, dataSource, null,true, user);
            Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
            treeDataSourceUtil.threadNodeData.remove();
            List<Long> formDataIdList = datas.stream().map(item -> Util.getLongValue(Util.null2String(item.get("formDataId")))).collect(Collectors.toList());
            Map<String, Map<String, Object>> currentNodeRightInfo = null;
            Map<String, List<Map<String, Object>>> currentNodeShowNumber = null;
            List<Map<String, Object>> optionSetList = null;
            if (Util.isNotEmpty(currentNode.get("nodeOperateSet"))) {
                Map<String, Object> nodeOperateSet = (Map<String, Object>) currentNode.get("nodeOperateSet");
                String enableRightSet = Util.null2String(nodeOperateSet.get("enableRightSet"));
                String currentNodeId = Util.null2String(currentNode.get("id"));
                // Permission info per formDataId is built only when enableRightSet is "true", in
                // any letter case; the parent pointer's field rights are added only if rows and a
                // pointer exist.
                if (enableRightSet.equalsIgnoreCase("true")) {
                    Map<String, Object> preFieldRight = new HashMap<>();
                    if (Util.isNotEmpty(datas) && Util.isNotEmpty(prevPointer)) {
                        preFieldRight = getFieldRightMap(obj, datas, prevPointer);
                    }
                    currentNodeRightInfo = checkTreeRight(obj, rightSql, datas, preFieldRight, currentNodeId, nextLevelNodes, nodeOperateSet);
                }
                //显示数值
                if (Util.isNotEmpty(nodeOperateSet.get("showNumber"))) {
                    List<Map<String, Object>> showNumber = (List<Map<String, Object>>) nodeOperateSet.get("showNumber");
                    currentNodeShowNumber = handleShowNumber(showNumber, dataList, objId, currentNodeId, primaryKey, compId, pageId, tenantKey, dataSource);
                }
                //动作按钮
                if (Util.isNotEmpty(nodeOperateSet.get("optionSet"))) {
                    List<Map<String, Object>> optionSet = (List<Map<String, Object>>) nodeOperateSet.get("optionSet");
                    optionSetList = treeDataSourceUtil.handleOptionSet(optionSet, dataList, currentNodeId, vPrimaryField, compId, pageId, dataSource, user);
                }
            }
            Map<String, Map<String, String>> showFieldMap = new HashMap<>();
            if ("true".equals(isCardMode) && Util.isNotEmpty(datas)) {
                Map<String, Object> showFieldCard = (Map<String, Object>) currentNode.get("showFieldCard");
                Map<String, Object> extParam = new HashMap<>();
                extParam.put("nodeId", Util.null2String(currentNode.get("id")));
                showFieldMap = getShowFieldCardInfo(showFieldCard, obj, formDataIdList, datas, null, extParam);
            }
            TreeActionDTO showNumActionDTO = new TreeActionDTO(null, vPrimaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList(), new ArrayList(), null, dataSource, null, false, user);
            TreeActionDTO optionSetActionDTO = new TreeActionDTO(null, vPrimaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList(), new ArrayList(), null, dataSource, null, false, user);
            for (Map<String, Object> data : datas) {
                Map<String, Object> customParameters = new HashMap<>();
                // A map of actions is resolved per row with that row's data; a list of actions
                // only has placeholder values replaced from the row.
                if (newActions.get("actions") instanceof Map) {
                    treeActionDTO.setActions(newActions.get("actions"));
                    treeActionDTO.setDataMap(data);
                    treeActionDTO.setSearchUsedFields(false);
                    Map<String, Object> actionParameter = treeDataSourceUtil.newSortActions(treeActionDTO);
                    customParameters.putAll(actionParameter);
                    //自定义参数取conditionFieldNames没有任何意义，这里删除
                    customParameters.remove("conditionFieldNames");

                    // 解析联动字段参数值, 赋值给自定义属性conditionFieldValueMap
                    Map<String, Object> conditionFieldValueMap = treeDataSourceUtil.getConditionFieldValueMap(newActions, dataListMap, Util.null2String(data.get("primary_id")), null);
                    if (Util.isNotEmpty(conditionFieldValueMap)) {
                        customParameters.put("conditionFieldValueMap", conditionFieldValueMap);
                    }
                } else if (newActions.get("actions") instanceof List) {
                    List<Map<String, Object>> actions = (List<Map<String, Object>>) newActions.get("actions");
                    customParameters = relaceParamsValue(customParameters, actions, data);
                }
                WeaTreeNode weaTreeNode = new WeaTreeNode();
                // Tree-style rows expose primaryKey; table-style rows have primary_id, with
                // primaryKey_id preferred when present. The node id joins detailid and this value,
                // for example "12_345".
                String primary_id = Util.null2String(data.get("primaryKey")); //树型
                if (data.containsKey("primary_id")) {
                    primary_id = Util.null2String(data.get("primaryKey_id"));
                    if (Util.isEmpty(primary_id)) {
                        primary_id = Util.null2String(data.get("primary_id")); //表格
                    }
                }
                weaTreeNode.setId(detailid + "_" + primary_id);
                String formDataId = Util.null2String(data.get("formDataId"));
                String dataId = Util.null2String(data.get("id"));
                Map<String, Object> valueMap = Optional.ofNullable(dataListMap.get(dataId)).orElse(new HashMap<>());
                // Tells the front end whether content is card JSON or plain text.
                String contentJson = "false";
                String title = "";
                if (Util.isNotEmpty(showFieldMap)) {
                    Map<String, String> showCardMap = Optional.ofNullable(showFieldMap.get(formDataId)).orElse(new HashMap<>());
                    weaTreeNode.setContent(JSONObject.toJSONString(showCardMap));
                    contentJson = "true";
                    title = getTitle(currentNode, showCardMap);
                } else {
                    String content = getShowContent(valueMap, showfield, Util.null2String(data.get("content")), isPhysical);
                    String componentKey = Util.null2String(showfield.get("componentKey"));
                    // Number and money values from physical tables are reformatted to the field's
                    // number format.
                    if ((ComponentKeyAndDesc.NumberComponent.getComponentKey().equalsIgnoreCase(componentKey) || ComponentKeyAndDesc.Money.getComponentKey().equalsIgnoreCase(componentKey))
                            && isPhysical && Util.isNotEmpty(content)) {
                        content = getNumberContent(content, showfield);
                    }
                    weaTreeNode.setContent(content);
                    title = content;
                }
                customParameters.put("contentJson", contentJson);
                weaTreeNode.setTitle(title);
                weaTreeNode.setIsLeaf(checkHaveChildrenForCurrentNode(detailid, primary_id));
                //如果图标从字段取值，则取字段的值
                String iconFidVal = iconPath;
                if (!iconPathFlag) {
                    VformField vformField = new VformField();
                    vformField.setName(iconFieldId);
                    String imgUrl = treeDataSourceUtil.getIconIdOrName(iconComponentKey);
                    iconFidVal = treeDataSourceUtil.getFieldVal(valueMap, vformField, Util.isNotEmpty(imgUrl));
                    // The component key inside the icon template is replaced with the row's field
                    // value to form the image reference.
                    if (Util.isNotEmpty(imgUrl) && Util.isNotEmpty(iconFidVal)) {
                        iconFidVal = imgUrl.replace(iconComponentKey, iconFidVal);
                    }
                }
                iconFidVal = treeDataSourceUtil.getIconJson(iconPathFlag, iconFidVal,iconStyle);
                weaTreeNode.setIcon(iconFidVal);
                if (Util.isNotEmpty(currentNodeRightInfo)) {
                    Map<String, Object> checkRightInfo = currentNodeRightInfo.get(formDataId);
                    customParameters.put("checkRightInfo", checkRightInfo);
                }
                if (Util.isNotEmpty(currentNodeShowNumber)) {
                    // Optional.of fails if the row has no entry in the show-number map, so every
                    // row id must appear in handleShowNumber's result.
                    List<Map<String, Object>> showNumList = Optional.of(currentNodeShowNumber.get(Util.null2String(data.get("id")))).orElse(new ArrayList<>());
                    showNumActionDTO.setDataMap(data);
                    handleShowNumData(showNumList, showNumActionDTO, dataListMap);
                    customParameters.put("showNum", showNumList);
                }
                optionSetActionDTO.setDataMap(data);
                customParameters.put("optionSet", treeDataSourceUtil.replaceOptionSet(optionSetList, optionSetActionDTO, dataId, dataListMap, null));
                weaTreeNode.setCustomParameters(customParameters);
                tlist.add(weaTreeNode);
            }
        }
        //以下处理下一级节点，按显示顺序决定与当前数据的先后
        double currOrder = Util.getDoubleValue(Util.null2String(currentNode.get("showOrder")));
        double subOrder = 0;
        // Ordering uses a next-level showOrder only when there is exactly one next-level config;
        // otherwise subOrder is 0, and the next-level configs come first only when the current
        // node's showOrder is above 0.
        if (nextLevelNodes.size() == 1) {
            subOrder = Util.getDoubleValue(Util.null2String(nextLevelNodes.get(0).get("showOrder")));
        }
        String supPrimaryKey = "";
        String supPrimaryKeyType = "";
        if (primaryKey != null && primaryKey.containsKey("fieldId")) {
            supPrimaryKey = Util.null2String(primaryKey.get("fieldId"));
            supPrimaryKeyType = Util.null2String(primaryKey.get("componentKey"));
        }
        DataSource dataSource = treeDataSourceUtil.getDataSource(currentNode);
        // Next-level configs with a lower showOrder go before this node's data rows; otherwise
        // they follow them.
        if (subOrder < currOrder) {
            newtlist = getNextLevelData(newtlist, nextLevelNodes, detailid, supid, supPrimaryKey, supPrimaryKeyType, objId, isSelectField, dataSource);
            newtlist.addAll(tlist);
        } else {
            tlist = getNextLevelData(tlist, nextLevelNodes, detailid, supid, supPrimaryKey, supPrimaryKeyType, objId, isSelectField, dataSource);
            newtlist.addAll(tlist);

        }
        return newtlist;
    }

	public List<WeaTreeNode> getNextLevelData(List<WeaTreeNode> tlist, List<Map<String,Object>> nextLevelNodes,String detailid,String supid,String supPrimaryKey, String supPrimaryKeyType, String supObjId,boolean isSelectField,DataSource subDataSource) {
		// Copy this bean's properties into a runtime context handed to the RPC service
		EbTreeRuntimeContext context = new EbTreeRuntimeContext();
		BeanUtils.copyProperties(this,context);
		context.setRefreshFilter(refreshFilter.get());
		List<WeaTreeNode>  childrenTreeNodes = new ArrayList<>();
		Map<String, Object> selectFieldActions=new HashMap<>();
		String iconPath = "";
		int index = 0;
		String selectNid = "";
		// Each call gets the list returned by the previous call, so every next-level node config
		// builds on the accumulated tree list rather than a fresh one.
		for (Map<String,Object> nextLevelNode:nextLevelNodes) {
			tlist = ebFormRuntimeService.getNextLevelTreeNode(context,tlist,nextLevelNode,detailid,supid,supPrimaryKey,supPrimaryKeyType,supObjId,isSelectField,subDataSource);
			String enableSelectGroup = Util.null2String(nextLevelNode.get("enableSelectGroup"));
			if (isSelectField&& Util.isNotEmpty(tlist)){
				if ("true".equals(enableSelectGroup) && !"-1".equals(detailid)&& !"-1".equals(supid)){
					for (int i=0;i<tlist.size();i++){
						String[] ids = tlist.get(i).getId().split("_");
						Map<String, Object> customParams = tlist.get(i).getCustomParameters();
						// A node whose second id segment is "-1" is treated as the ungrouped
						// bucket: its children are pulled out and the node itself is removed so
						// they can be merged into one group.
						if ("-1".equals(ids[1])){
							childrenTreeNodes.addAll(tlist.get(i).getChildren());
							iconPath = Util.null2String(tlist.get(i).getIcon());
							index++;
							selectFieldActions = (Map<String, Object>)Optional.ofNullable(customParams.get("actions")).orElse(new HashMap<>());
							// Removing at i then breaking right away keeps the loop from skipping
							// the element that shifts into slot i.
							tlist.remove(i);
							// After the first bucket, selectNid is already set, so a second bucket
							// turns the merged id into the generic "-1_-1_selectField" instead of
							// one prefixed by a source id.
							if (Util.isNotEmpty(selectNid)){
								selectNid = "-1_-1_selectField";
								break;
							}
							 selectNid = ids[0]+"_-1_selectField";
							break;
						}
					}
				}
			}

		}
		// The merged "ungrouped" node is added only when buckets yielded children and other nodes
		// remain in the list.
		if (Util.isNotEmpty(childrenTreeNodes)&&Util.isNotEmpty(tlist)){
			WeaTreeNode weaTreeNode = new WeaTreeNode();
			weaTreeNode.setId(selectNid);
			weaTreeNode.setTitle(SystemEnv.getHtmlLabelName(92003L,"未分组"));
			weaTreeNode.setContent(SystemEnv.getHtmlLabelName(92003L,"未分组"));
			Map<String, Object> customParameters = new HashMap<>();
			// Actions are carried over only when exactly one bucket was merged; with several,
			// their actions would conflict, so none are set.
			if (index ==1){
				customParameters.put("actions",selectFieldActions);
			}
			weaTreeNode.setCustomParameters(customParameters);
			weaTreeNode.setIsLeaf(false);
			weaTreeNode.setIcon(iconPath);
			weaTreeNode.setChildren(childrenTreeNodes);
			tlist.add(weaTreeNode);
		}
		return tlist;
	}

	// Not implemented here; always returns null.
	public List<WeaTreeNode> getNextLevelTreeNode(List<WeaTreeNode> tlist, Map<String,Object> nextLevelNode,String detailid,String supid,String supPrimaryKey, String supPrimaryKeyType, String supObjId,boolean isSelectField) {
		return null;
	}

    public List<WeaTreeNode> getNextLevelTreeNode(List<WeaTreeNode> tlist, Map<String, Object> nextLevelNode, String detailid, String supid, String supPrimaryKey, String supPrimaryKeyType, String supObjId, boolean isSelectField, DataSource subDataSource) {
        JSONObject params = getBaseParams(nextLevelNode);
        String nodeId = Util.null2String(nextLevelNode.get("id"));
        String objId = Util.null2String(params.getString("mainId"));
        //主键字段
        Map<String, Object> primaryKey = fieldPublicDao.getFieldByIdMap(Util.getLongValue(Util.null2String(nextLevelNode.get("primaryKey"))), tenantKey);
        String showFid = Util.null2String(nextLevelNode.get("showField"));
        //源表单的树节点如果配置为卡片类型，则展示字段，先不展示本身的字段，默认展示为第一个节点的值
        String isCardMode = Util.null2String(nextLevelNode.get("isCardMode"));//节点是否为卡片模式

        // A card-mode node with card fields but no showField gets the placeholder id "1", so that
        // the later showfield lookup and the non-empty checks still let rows be loaded.
        if (Util.isNotEmpty(nextLevelNode.get("showFieldCard")) && "true".equals(isCardMode) && Util.isEmpty(showFid)) {
            Map<String, Object> showFieldCard = (Map<String, Object>) nextLevelNode.get("showFieldCard");
            List<Map<String, Object>> fieldInfoList = (List<Map<String, Object>>) showFieldCard.get("field");
            if (Util.isNotEmpty(fieldInfoList)) {
                showFid = "1";
            }
        }

        if(nodeRightMap==null){
            nodeRightMap = new HashMap<>();
        }

        DataSource dataSource = treeDataSourceUtil.getDataSource(nextLevelNode);

        SimpleEmployee user = new SimpleEmployee();
        user.setId(employeeId);
        user.setTenantKey(tenantKey);

        //显示的字段
        Map<String, Object> showfield = fieldPublicDao.getFieldByIdMap(Util.getLongValue(showFid), tenantKey);
        Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(nextLevelNode);
        //关联源表单字段
        Map<String, Object> parentField = ebFormRuntimeService.getFieldById(Util.getLongValue(Util.null2String(nextLevelNode.get("parentField"))),appId,tenantKey);

        //选择字段信息
        Map<String, Object> selectFieldMap = new HashMap<>();
        String enableSelectGroup = Util.null2String(nextLevelNode.get("enableSelectGroup"));//是否选择子节点的分组条件
        if ("true".equals(enableSelectGroup) && Util.isNotEmpty(nextLevelNode.get("selectField"))) {
            Map<String, Object> selectField = (Map<String, Object>) nextLevelNode.get("selectField");
            String selectFieldId = Util.null2String(selectField.get("fieldId"));
            selectFieldMap = fieldPublicDao.getFieldByIdMap(Util.getLongValue(selectFieldId), tenantKey);
        }

        //如果配置显示字段为被加密字段，则不显示值直接返回原list
        if (encryptHelper.isEbuilderEncrypt(tenantKey) && Util.isNotEmpty(showfield)) {
            Long showFieldId = Util.getLongValue(Util.null2String(showfield.get("fieldId")));
            List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(tenantKey, Collections.singletonList(showFieldId));
            if (Util.isNotEmpty(encryptFieldIds)) {
                return tlist;
            }
        }

        //关联的上级节点字段
        String supNodeField = "";
        String supNodeFieldType = "";
        if (parentField != null) {
            supNodeField = Util.null2String(parentField.get("fieldId"));
            supNodeFieldType = Util.null2String(parentField.get("componentKey"));
        }
        //关联的下级节点字段
        Map<String, Object> associatedField = fieldPublicDao.getFieldByIdMap(Util.getLongValue(Util.null2String(nextLevelNode.get("associatedField"))), tenantKey);

        String nodeField = "";
        String nodeFieldType = "";
        if (associatedField != null) {
            nodeField = Util.null2String(associatedField.get("fieldId"));
            nodeFieldType = Util.null2String(associatedField.get("componentKey"));
        }
        boolean issame = true;
        // issame decides how children are matched. When true, the child link field is compared
        // directly with supid. When false, the parent's link field values are looked up first. The
        // comparison ignores case, and supPrimaryKey must not be null.
        if (!supPrimaryKey.equalsIgnoreCase(supNodeField)) {//节点的关联字段和上级节点的主键字段不同
            issame = false;
        }
        List<Map<String, Object>> orders = (List<Map<String, Object>>) nextLevelNode.get("orderFields");//排序字段
        //分组的时候，分组的选项
        List<Map<String, Object>> fieldOptions = new ArrayList<>();

        //分组的时候，获取分组选项与选项下数据对应
        Map<String, Map<String, Object>> fieldOptionMap = new HashMap<>();
        Map<String, List<WeaTreeNode>> optionToDataIdMap = new HashMap<>();

        boolean selectFieldFlag = false;
        //未开启分组，且detailid与supid都为-1时，不显示
        if (enableSelectGroup.equalsIgnoreCase("false") && "-1".equals(detailid) && "-1".equals(supid)) {
            List<WeaTreeNode> weaTreeNodes = new ArrayList<>();
            return weaTreeNodes;
        }
        // Grouping needs three things: a selection field config, the isSelectField flag and
        // enableSelectGroup set to "true". Options are only loaded below a real node (ids not
        // "-1"); the top level gets only the "ungrouped" option with id "-1".
        if (Util.isNotEmpty(selectFieldMap) && isSelectField && enableSelectGroup.equalsIgnoreCase("true")) {//需要分组
            String selectFieldId = Util.null2String(selectFieldMap.get("fieldId"));//选择字段fieldId
            if (!"-1".equals(detailid) && !"-1".equals(supid)) {//获取选项内容
                String otherProperties = Util.null2String(MapUtil.getObjectIgnoreCase(selectFieldMap, "otherProperties"));
                boolean hasTemplate = false;
                Long templateId = 0L;//模板id
                if (Util.isNotEmpty(otherProperties)) {
                    JSONObject otherPropertiesJson = JSONObject.parseObject(otherProperties);
                    hasTemplate = com.zalmevel.ebuilder.form.common.utils.Util.getBooleanValue(com.zalmevel.ebuilder.form.common.utils.Util.null2String(otherPropertiesJson.get("hasTemplate")))
                            || com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(otherPropertiesJson.get("templateId"));
                    templateId = Util.getLongValue(Util.null2String(otherPropertiesJson.get("templateId")));
                }
                // A template on the selection field takes priority over the field's own options,
                // and is used when either hasTemplate is set or a templateId is present.
                if (hasTemplate) {//应用了模板
                    List<FormDataTemplateDetailDto> templateValues = fieldConfigUtils.getSelectTemplateValuesByTemplateId(templateId, tenantKey);
                    if (templateValues != null && templateValues.size() > 0) {
                        for (FormDataTemplateDetailDto templateDetailDto : templateValues) {
                            fieldOptions.add(MapUtil.constructMap("id", templateDetailDto.getValueKey(), "optionName", templateDetailDto.getName()));
                        }
                    }
                } else {
                    fieldOptions.addAll((Collection) Optional.ofNullable(fieldDao.getOptionByFieldId(selectFieldId, tenantKey)).orElse(new ArrayList<>()));
                }
            }
            Map<String, Object> notSelected = new HashMap<>();
            notSelected.put("id", "-1");
            notSelected.put("optionName", SystemEnv.getHtmlLabelName(92003L, "未分组"));
            fieldOptions.add(notSelected);
            // Option ids must be unique: toMap has no merge function and throws on a duplicate id,
            // including a real option with id "-1".
            fieldOptionMap.putAll(fieldOptions.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("id")), e -> e)));
            selectFieldFlag = true;
        }

        String selectSql = "";
        String rightSql = "";
        Obj obj = objDao.selectByPrimaryKey(Util.getLongValue(objId), tenantKey);
        //展示的图标信息
        Map<String, Object> icon = (Map<String, Object>) nextLevelNode.get("icon");
        String iconPath = "";
        String iconFieldId = "";
        String iconComponentKey = "";
        boolean iconPathFlag = true;//图标是否为路径，false时取字段值
        Map<String, Object> iconStyle = new HashMap<>();//图标样式
        if (!Util.isEmpty(icon)) {
            iconPath = Util.null2String(icon.get("path"));
            iconFieldId = Util.null2String(icon.get("iconField"));
            if (Util.isNotEmpty(iconFieldId)) {
                Map<String, Object> iconFieldMap = Optional.ofNullable(fieldPublicDao.getFieldByIdMap(Util.getLongValue(iconFieldId), tenantKey)).orElse(new HashMap<>());
                iconComponentKey = Util.null2String(iconFieldMap.get("componentKey"));
            }
            if (Util.isNotEmpty(icon.get("iconPathFlag"))) {
                iconPathFlag = com.zalmevel.ebuilder.form.common.utils.Util.getBooleanValue(Util.null2String(icon.get("iconPathFlag")));
            }
            if (Util.isNotEmpty(icon.get("style"))) {
                iconStyle = (Map<String, Object>) icon.get("style");
            }
        }

        List<WeaTreeNode> newtList = new ArrayList<>();

        if (Util.isNotEmpty(showfield)) {

            boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(objId));

            //取值方式，selectSql,sqlFrom,sqlWhere,orderBy
            String sqlFrom = "";

            Map<String, Object> dataSet = (Map<String, Object>) nextLevelNode.get("dataset");
            boolean noRightLimit = isNoRightLimit(dataSet);

            String backFields;
            if (isPhysical) {
                backFields = getPhysicalSelectSql(obj, primaryKey, showfield, new HashMap<>(), new HashMap<>(), selectFieldMap);//专属表单通过主键做关联，查询的时候关联查询
                // The trailing " where 1=1 " lets every later condition be added as " and ...".
                sqlFrom = getPhysicalSqlFrom(obj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
                selectSql = backFields;
                rightSql = backFields + sqlFrom;
            } else {
                backFields = getSelectSql(objId, primaryKey, showfield, selectFieldMap);
                sqlFrom = getSharedSqlFrom(obj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
                selectSql = backFields;
                // For shared-table forms, the rights query reads ebdf_data for this tenant and
                // object, limited to rows that are not deleted (delete_type = 0).
                rightSql = "select id,form_data_id as formDataId from ebdf_data where tenant_key = '" + tenantKey + "' and delete_type = 0 and obj_id = " + objId;
            }

            RefreshTreeDTO filterDTO = null;
            // A per-thread refresh filter, keyed by node id, is passed into the where clause when
            // one is present.
            if (Util.isNotEmpty(refreshFilter.get())) {
                Map<String, RefreshTreeDTO> refreshTreeDTOMap = refreshFilter.get();
                filterDTO = refreshTreeDTOMap.get(nodeId);
            }
            String sqlWhere = "";
            sqlWhere += getSqlWhere(objId, nextLevelNode, filterDTO);//3.获取sql中的where子句（包含数据范围）
            StringBuilder orderBy = getOrderBy(Util.getLongValue(objId), orders);//4.排序内容
            // Any order-by columns that getOrderBy registered in orderFieldList are also selected,
            // so the ordered values are in the result rows.
            if (Util.isNotEmpty(orderFieldList)) {
                selectSql = selectSql + ","+ String.join(",", orderFieldList);
            }
            Map<String, Object> prevPointer = fieldPublicDao.getFieldByIdMap(Util.getLongValue(Util.null2String(nextLevelNode.get("prevPointer"))), tenantKey);

            String tableSup = "";
            String tableSupType = "";
            if (prevPointer != null) {
                tableSup = Util.null2String(prevPointer.get("fieldId"));
                tableSupType = Util.null2String(prevPointer.get("componentKey"));
            }
            String fieldName = "";

            if (isPhysical) {
                fieldName = getPhysicalFieldName(obj, tableSup, tableSupType);
            } else {
                fieldName = getFieldName(objId, tableSup, tableSupType);
            }

            // 源表单的父节点，数据的关联节点字段
            List<String> parentFidValList = new ArrayList<>();
            // When the node's link field is not the parent's primary key, the parent row is read
            // from the parent data source by its primary key (supid), and the value of the link
            // field is collected instead. Those values become the filter for child rows below.
            if(!issame){
                // 源表单父节点字段值，节点字段是点击节点的主键，非同一个字段
                VformField subParentFid = getVformField(parentField, subDataSource);
                // 源表单父节点的主键字段
                VformField subPrimaryFid = vformUtil.getVformFieldById(supPrimaryKey, subDataSource);
                List<String> subValList = new ArrayList<String>();
                subValList.add(supid);
                QueryDto supQueryDto = getQueryDto(subDataSource,subParentFid,subPrimaryFid,subValList);

                String sourceType = subDataSource.getDsSourceType();
                Map<String, Object> currentData = Optional.ofNullable(dataSetService.getListDatas(SourceType.valueOf(sourceType), supQueryDto)).orElse(new HashMap<>());

                List<Map<String, Object>> subDatas = Optional.ofNullable((List<Map<String, Object>>) currentData.get("list")).orElse(new ArrayList<>());
                if(Util.isNotEmpty(subDatas)) {
                    subDatas = EbuilderDBUtil.getCaseInsensitiveMapList(subDatas);
                }

                for (Map<String, Object> subData : subDatas) {
                    String fieldVal = treeDataSourceUtil.getFieldVal(subData, subParentFid, true);
                    treeDataSourceUtil.getFieldVal(subData, subPrimaryFid, true);
                    parentFidValList.add(fieldVal);
                }
            }

            if (prevPointer != null && prevPointer.size() > 0) {//有上级指针字段时，只取顶级数据，并根据父节点的关联字段值查询子节点
                // The parent-pointer condition keeps only top-level rows: those whose pointer is
                // '0', null or empty. It is always added, including when children are filtered by
                // the parent link.
                if (("0".equals(detailid) && "0".equals(supid)) || (selectFieldFlag && "-1".equals(detailid) && "-1".equals(supid))) {//获取父级节点
                    sqlWhere += " and (" + fieldName + " = '0' or " + fieldName + " is null or " + fieldName + " = '') ";
                } else {//需要关联父节点的字段
                    if (nodeField == null) {
                        sqlWhere += " and (" + fieldName + " = '0' or " + fieldName + " is null or " + fieldName + " = '') ";
                    } else {
                        String nodeFieldName = "";
                        String supNodeFieldName = "";
                        String supPrimaryKeyName = "";
                        if (isPhysical) {
                            nodeFieldName = getPhysicalFieldName(obj, nodeField, nodeFieldType);
                            supNodeFieldName = getPhysicalFieldName(obj, supNodeField, supNodeFieldType);
                            supPrimaryKeyName = getPhysicalFieldName(obj, supPrimaryKey, supPrimaryKeyType);
                        } else {
                            nodeFieldName = getFieldName(objId, nodeField, nodeFieldType);
                            supNodeFieldName = getFieldName(objId, supNodeField, supNodeFieldType);
                            supPrimaryKeyName = getFieldName(objId, supPrimaryKey, supPrimaryKeyType);
                        }
                        sqlWhere += " and (" + fieldName + " = '0' or " + fieldName + " is null or " + fieldName + " = '') ";
                        if(issame){
                            sqlWhere += " and (" + nodeFieldName + " = '" + SecurityUtil.ecodeForSql(supid) + "' )";
                        }else{
                            if(Util.isNotEmpty(parentFidValList)){
                                // Several parent values are joined with commas and compared as one
                                // string, so the filter matches only a child whose field holds
                                // exactly that joined text. When no parent value was found, "1=2"
                                // makes the query return no rows.
                                String parentFidVal = String.join(",", parentFidValList);
                                sqlWhere += " and (" + nodeFieldName + " = '" + SecurityUtil.ecodeForSql(parentFidVal) + "') ";
                            } else {
                                sqlWhere += " and 1=2 ";
                            }
                        }
                    }
                }
            } else {
                // At the root (detailid and supid both "0"), no parent filter is applied.
                if ("0".equals(detailid) && "0".equals(supid)) {//如果是根节点，则不管数据是否有父节点，都获取顶级节点
                } else if ("-1".equals(detailid)) {//分组显示，此时父级节点id与选项对应

                } else if (parentField != null) {//获取子节点,上级节点
                    String nodeFieldName = "";
                    String supNodeFieldName = "";
                    String supPrimaryKeyName = "";
                    boolean supIsPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(supObjId));
                    objDao.selectByPrimaryKey(Util.getLongValue(supObjId), tenantKey);//父级节点

                    if (isPhysical) {
                        nodeFieldName = getPhysicalFieldName(obj, nodeField, nodeFieldType);
                    } else {
                        nodeFieldName = getFieldName(objId, nodeField, nodeFieldType);
                    }
                    if (supIsPhysical) {
                        supNodeFieldName = getPhysicalFieldName(obj, supNodeField, supNodeFieldType);
                        supPrimaryKeyName = getPhysicalFieldName(obj, supPrimaryKey, supPrimaryKeyType);
                    } else {
                        supNodeFieldName = getFieldName(objId, supNodeField, supNodeFieldType);
                        supPrimaryKeyName = getFieldName(objId, supPrimaryKey, supPrimaryKeyType);
                    }
                    if (issame) {
                        sqlWhere += " and (" + nodeFieldName + " = '" + SecurityUtil.ecodeForSql(supid) + "' )";
                    } else {
                        if(Util.isNotEmpty(parentFidValList)){
                            String parentFidVal = String.join(",", parentFidValList);
                            sqlWhere += " and (" + nodeFieldName + " = '" + SecurityUtil.ecodeForSql(parentFidVal) + "') ";
                        } else {
                            sqlWhere += " and 1=2 ";
                        }
                    }
                }
            }

            String rootNodeValues = Util.null2String(nextLevelNode.get("rootNodeValues"));

            List<Object> rootNodeParams = new ArrayList<>();
            // Root node values go through system variable parsing first, then are split on commas.
            // Blank entries are dropped, so ", ," yields no placeholders and the branch below adds
            // "1=2" to return nothing rather than an empty IN list.
            if(!"".equals(rootNodeValues)){
                rootNodeValues = SystemVariableParser.parse(rootNodeValues);
                List<String> rootNodeHolders = new ArrayList<>();
                for (String rootNodeValue : Util.null2String(rootNodeValues).split(",")) {
                    String value = rootNodeValue.trim();
                    if (!value.isEmpty()) {
                        rootNodeHolders.add("?");
                        rootNodeParams.add(toRootNodeParam(value));
                    }
                }
                if (rootNodeHolders.isEmpty()) {
                    sqlWhere += " and 1=2 ";
                } else {
                    sqlWhere += " and id in ("+ String.join(",", rootNodeHolders) +") ";
                }
            }

            selectSql = selectSql + " " + sqlFrom + " " + sqlWhere;
            if ("true".equals(enableSelectGroup) && "-1".equals(detailid)) {//分组
                // In grouping mode at the top level (detailid "-1"), only rows whose select_field
                // is empty are kept; they belong to the "ungrouped" bucket. The wrapper relies on
                // getSelectSql/getPhysicalSelectSql exposing the selection field as select_field.
                selectSql = "select * from (" + selectSql + ") t where (select_field is null or select_field = '')";
            }
            // ORDER BY is appended after the grouping wrapper so that it applies to the outer
            // query.
            selectSql = selectSql + " " + orderBy;

            List<Map<String, Object>> datas = new ArrayList<>();
            int totalCount = Util.getIntValue(Util.null2String(nodeRightMap.get(nodeId + "_nodeDataCount")), 0);
            // At most 1000 rows are loaded per node across calls: the running total is kept in
            // nodeRightMap under "<nodeId>_nodeDataCount". Example: with 940 already loaded the
            // page size is 60, and at 1000 or more no query runs and the node gets no rows.
            int nodeNums = 1000 - totalCount;
            if (nodeNums > 0) {
                Page<Map<String, Object>> page = new Page<>(1L, nodeNums);
                // The parameter list is built from rootNodeParams so that its order matches the
                // "?" placeholders added to sqlWhere for the root node values; nothing else in
                // selectSql is bound.
                List<Object> paramsList = new ArrayList<>(rootNodeParams);
                ebBaseSelectService.executePageSelectSql(page, selectSql, paramsList, obj, employeeId, tenantKey);
                if (Util.isNotEmpty(page.getRecords())) {
                    List<Map<String, Object>> currentData = page.getRecords();
                    datas.addAll(currentData);
                    datas = EbuilderDBUtil.getCaseInsensitiveMapList(datas);
                    // The count grows only when the page returned rows, so an empty result leaves
                    // the budget unchanged for later calls.
                    nodeRightMap.put(nodeId + "_nodeDataCount", (currentData.size() + totalCount));
                }
            }

            List<Map<String, Object>> dataList = getCurrentDatas(obj, datas, employeeId, tenantKey, nextLevelNode);
            // Rows are indexed by id. On a duplicate id the first row is kept, so toMap cannot
            // fail here.
            Map<String, Map<String, Object>> dataListMap = dataList.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("id")), e -> e, (v1, v2) -> v1));

            VformField vPrimaryField = getVformField(primaryKey, dataSource);
            // The node's rows are published on a thread-local only while the actions are sorted,
            // then removed right away. This keeps them from leaking to later requests on a pooled
            // thread.
            this.treeDataSourceUtil.threadNodeData.set(dataList);
            TreeActionDTO treeActionDTO = new TreeActionDTO(nextLevelNode.get("action"), vPrimaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, true, user);
            Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);//每个节点行内事件中同一字段涉及的类型次数
            this.treeDataSourceUtil.threadNodeData.remove();
            List<Long> formDataIdList = datas.stream().map(item -> Util.getLongValue(Util.null2String(item.get("formDataId")))).collect(Collectors.toList());

            Map<String,Object> preFieldRight = new HashMap<>();//关联源表单相关权限配置
            if (Util.isNotEmpty(datas) && Util.isNotEmpty(prevPointer)) {
                preFieldRight = getFieldRightMap(obj, datas, prevPointer);
            }

            /**下个级别节点权限对象,节点权限配置新接口所需要*/
            List<Map<String, Object>> nextNodes = new ArrayList<>();
            for (Map<String, Object> node : nodes) {
                String parentNode = Util.null2String(node.get("parentNode"));
                if (nodeId.equals(parentNode)) {
                    Map<String, Object> nextLevelNodeInfo = new HashMap<>();
                    nextLevelNodeInfo.putAll(node);
                    nextNodes.add(node);
                }
            }

            Map<String, Map<String, Object>> currentNodeRightInfo = null;
            Map<String, List<Map<String, Object>>> currentNodeShowNumber = null;
            List<Map<String, Object>> optionSetList = null;
            if (Util.isNotEmpty(nextLevelNode.get("nodeOperateSet"))) {//节点权限配置
                Map<String, Object> nodeOperateSet = (Map<String, Object>) nextLevelNode.get("nodeOperateSet");
                String enableRightSet = Util.null2String(nodeOperateSet.get("enableRightSet"));
                String currentNodeId = Util.null2String(nextLevelNode.get("id"));
                if (enableRightSet.equalsIgnoreCase("true")) {
                    //1.获取关联字段的权限
                    if (Util.isNotEmpty(datas) && Util.isNotEmpty(prevPointer)) {
                        preFieldRight = getFieldRightMap(obj, datas, prevPointer);
                    }
                    //2.获取该节点的所有子节点实例，用来配置节点权限
                    List<Map<String, Object>> nextLevelNodeList = new ArrayList<>();
                    for (Map<String, Object> node : nodes) {
                        // For a root request (detailid "0"), the child nodes are the nodes with an
                        // empty parentNode; otherwise they are the nodes whose parentNode is this
                        // node's id.
                        if ("0".equals(detailid)) {
                            if ("".equals(node.get("parentNode"))) {
                                Map<String, Object> nextNode = new HashMap<>();
                                nextNode.putAll(node);
                                nextLevelNodeList.add(nextNode);
                            }
                        } else {
                            if (nodeId.equals(node.get("parentNode"))) {
                                Map<String, Object> nextNode = new HashMap<>();
                                nextNode.putAll(node);
                                nextLevelNodeList.add(nextNode);
                            }
                        }
                    }

                    currentNodeRightInfo = checkTreeRight(obj, rightSql, datas, preFieldRight, currentNodeId, nextLevelNodeList, nodeOperateSet);
                }

                //展示条目数
                if (Util.isNotEmpty(nodeOperateSet.get("showNumber"))) {
                    List<Map<String, Object>> showNumber = (List<Map<String, Object>>) nodeOperateSet.get("showNumber");
                    currentNodeShowNumber = handleShowNumber(showNumber, dataList, objId, currentNodeId, primaryKey, compId, pageId, tenantKey,dataSource);
                }

                // 选项集合
                if (Util.isNotEmpty(nodeOperateSet.get("optionSet"))) {
                    List<Map<String, Object>> optionSet = (List<Map<String, Object>>) nodeOperateSet.get("optionSet");
                    optionSetList = this.treeDataSourceUtil.handleOptionSet(optionSet, dataList, currentNodeId, vPrimaryField, compId, pageId, dataSource, user);
                }
            }

            //判断是否是卡片模式
            Map<String, Map<String, String>> showFieldMap = new HashMap<>();
            if ("true".equals(isCardMode) && Util.isNotEmpty(datas)) {
                Map<String, Object> showFieldCard = (Map<String, Object>) nextLevelNode.get("showFieldCard");
                Map<String, Object> extParam = new HashMap<>();
                extParam.put("nodeId",nodeId);
                showFieldMap = getShowFieldCardInfo(showFieldCard, obj, formDataIdList, datas,null, extParam);
            }

            TreeActionDTO showNumActionDTO = new TreeActionDTO(null, vPrimaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, false, user);
            TreeActionDTO optSetActionDTO = new TreeActionDTO(null, vPrimaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, false, user);
            for (Map<String, Object> data : datas) {

                Map<String, Object> customParameters = new HashMap<>();
                if (newActions.get("actions") instanceof Map) {
                    treeActionDTO.setActions(newActions.get("actions"));
                    treeActionDTO.setDataMap(data);
                    treeActionDTO.setSearchUsedFields(false);

                    Map<String, Object> actionParameter = treeDataSourceUtil.newSortActions(treeActionDTO);
                    customParameters.putAll(actionParameter);
                    customParameters.remove("conditionFieldNames");

                    Map<String, Object> conditionFieldValueMap = treeDataSourceUtil.getConditionFieldValueMap(newActions, dataListMap, Util.null2String(data.get("primary_id")), null);
                    if (Util.isNotEmpty(conditionFieldValueMap))
                        customParameters.put("conditionFieldValueMap", conditionFieldValueMap);
                } else if (newActions.get("actions") instanceof List) {
                    List<Map<String, Object>> actions = (List<Map<String, Object>>) newActions.get("actions");
                    customParameters = relaceParamsValue(customParameters, actions, data);
                }

                WeaTreeNode weaTreeNode = new WeaTreeNode();
                String treeDataId = "";
                if (isPhysical) {
                    // Physical tables key tree nodes by primary_id. Shared-table forms use
                    // primaryKey, or primaryKey_id when present, because of a column name clash in
                    // the exclusive form.
                    treeDataId = Util.null2String(data.get("primary_id"));
                } else {
                    treeDataId = Util.null2String(data.get("primaryKey"));
                    if(data.containsKey("primaryKey_id")){//专属表单存有重名的情况
                        treeDataId = Util.null2String(data.get("primaryKey_id"));
                    }
                }
                // A tree node id is "<nodeId>_<dataId>". For example, node "n3" with data 42 gives
                // "n3_42".
                weaTreeNode.setId(nodeId + "_" + treeDataId);
                String formDataId = Util.null2String(data.get("formDataId"));
                String dataId = Util.null2String(data.get("id"));
                Map<String, Object> valueMap = Optional.ofNullable(dataListMap.get(dataId)).orElse(new HashMap<>());

                String contentJson = "false";
                String title = "";
                if (Util.isNotEmpty(showFieldMap)) {
                    Map<String, String> showCardMap = Optional.ofNullable(showFieldMap.get(formDataId)).orElse(new HashMap<>());
                    weaTreeNode.setContent(JSONObject.toJSONString(showCardMap));
                    contentJson = "true";
                    title = getTitle(nextLevelNode, showCardMap);
                } else {
                    String content = getShowContent(valueMap, showfield, Util.null2String(data.get("content")), isPhysical);
                    //处理金额使用千分位时，显示内容
                    String componentKey = Util.null2String(showfield.get("componentKey"));
                    // Thousand separators are applied only to number and money fields of physical
                    // tables, and only when the content is not empty.
                    if ((ComponentKeyAndDesc.NumberComponent.getComponentKey().equalsIgnoreCase(componentKey) ||
                            ComponentKeyAndDesc.Money.getComponentKey().equalsIgnoreCase(componentKey))
                            && isPhysical && Util.isNotEmpty(content)) {
                        content = getNumberContent(content, showfield);
                    }
                    weaTreeNode.setContent(content);
                    title = content;
                }

                customParameters.put("contentJson", contentJson);
                weaTreeNode.setTitle(title);
                weaTreeNode.setIsLeaf(checkHaveChildrenForCurrentNode(nodeId, treeDataId));//检测该节点是否有子节点
                String iconFidVal = iconPath;
                // When the icon comes from a field, the field value is put into the image URL
                // template by replacing the component key with the value. This happens only when
                // both the template and the value are non-empty.
                if (!iconPathFlag) {
                    VformField vformField = new VformField();
                    vformField.setName(iconFieldId);
                    String imgUrl = treeDataSourceUtil.getIconIdOrName(iconComponentKey);
                    iconFidVal = treeDataSourceUtil.getFieldVal(valueMap, vformField, Util.isNotEmpty(imgUrl));
                    if (Util.isNotEmpty(imgUrl) && Util.isNotEmpty(iconFidVal)) {
                        iconFidVal = imgUrl.replace(iconComponentKey, iconFidVal);
                    }
                }
                iconFidVal = treeDataSourceUtil.getIconJson(iconPathFlag, iconFidVal, iconStyle);
                weaTreeNode.setIcon(iconFidVal);

                //展示条目数
                if (Util.isNotEmpty(currentNodeShowNumber)) {
                    List<Map<String, Object>> showNumList = Optional.ofNullable(currentNodeShowNumber.get(Util.null2String(data.get("id")))).orElse(new ArrayList<>());

                    showNumActionDTO.setDataMap(data);
                    handleShowNumData(showNumList, showNumActionDTO, dataListMap);
                    customParameters.put("showNum", showNumList);
                }

                optSetActionDTO.setDataMap(data);
                customParameters.put("optionSet", treeDataSourceUtil.replaceOptionSet(optionSetList, optSetActionDTO, dataId, dataListMap, null));

                if (Util.isNotEmpty(currentNodeRightInfo)) {//权限配置相关-节点权限配置，可编辑，可查看，可删除
                    Map<String, Object> checkRightInfo = currentNodeRightInfo.get(formDataId);
                    customParameters.put("checkRightInfo", checkRightInfo);
                }

                weaTreeNode.setCustomParameters(customParameters);

                // A multi-select value like "2,5" puts the same node under each option, and an
                // empty value goes under "-1" (ungrouped).
                if (selectFieldFlag) {//一条数据可对应多个选项，故可在多个选项中显示
                    String selectFieldVal = Util.null2String(data.get("select_field"));
                    if (Util.isEmpty(selectFieldVal)) {//未分组，-1
                        selectFieldVal = "-1";
                    }
                    String[] selectOptions = selectFieldVal.split(",");
                    for (String optionId : selectOptions) {
                        List<WeaTreeNode> selectedDataIds = Optional.ofNullable(optionToDataIdMap.get(optionId)).orElse(new ArrayList<>());
                        selectedDataIds.add(weaTreeNode);
                        optionToDataIdMap.put(optionId, selectedDataIds);
                    }
                }
                newtList.add(weaTreeNode);
            }
        }

        // Option group nodes are built around the collected children only below the top level;
        // top-level grouped requests return the plain rows.
        if (selectFieldFlag && !"-1".equals(detailid) && !"-1".equals(supid)) {//分组显示,且不是顶层节点

            Map<String, Object> selectFieldInfo = (Map<String, Object>) nextLevelNode.get("selectField");
            TreeActionDTO selectActionDTO = new TreeActionDTO(selectFieldInfo.get("actions"), null, pageId, compId, nodeId, TreeTypeEnum.SELECT, null, null, null, dataSource, fieldOptions, true, user);
            Map<String, Object> selectFieldActions = treeDataSourceUtil.newSortActions(selectActionDTO);
            VformField selectField = getVformField(selectFieldMap, dataSource);

            treeDataSourceUtil.executeSelectFieldData(newtList, selectField, nodeId, selectFieldActions, fieldOptions, optionToDataIdMap, iconPath, null, Util.isEmpty(showfield), 10, compId, pageId, iconStyle, user);
        }

        // The new nodes are appended to the caller's list, and that same list is returned.
        tlist.addAll(newtList);

        return tlist;
    }

    /**
     * Root node ids are bound as Long when every character parses as one, so numeric id columns
     * compare numerically; anything else, for example "a1" or a value past the long range, is
     * bound as the trimmed string.
     */
    private static Object toRootNodeParam(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * 按下拉字段的选项生成树节点，替换 tlist 中原有的节点
     */
	private void executeSelectFieldData(List<WeaTreeNode> tlist,Map<String,Object> selectFieldMap,Obj obj,String nodeId,List<Map<String,Object>> actions,List<Map<String,Object>> fieldOptions,Map<String,List<WeaTreeNode>> optionToDataIdMap,String iconPath,Map<String,Object> pageInfo, boolean isShowMapEmpty,int defaultExpandedLevel,Map<String,Object> iconStyle,Map<String,List<List<Map<String,Object>>>> selectEventGroup,List<String> selectClickActionIds){
		// The caller's list is emptied first; from here on it holds only option nodes, so any
		// nodes passed in are dropped.
		tlist.clear();
		// The "id" and "optionName" lookups below rely on the option maps coming back from this
		// case-insensitive conversion.
		fieldOptions=EbuilderDBUtil.getCaseInsensitiveMapList(fieldOptions);
		String selectCompId=Util.isNotEmpty(selectFieldMap.get("compId"))?Util.null2String(selectFieldMap.get("compId")):compId;
		String eventGroupJson=JSONObject.toJSONString(selectEventGroup);
		
		for (Map<String, Object> optionMap : fieldOptions) {
			String optionId=Util.null2String(optionMap.get("id"));
			String optionName=Util.null2String(optionMap.get("optionName"));
			List<WeaTreeNode> tempChildrenList=optionToDataIdMap.get(optionId);
			// Options with no mapped data are skipped unless empty options are to be shown.
			if( !Util.isNotEmpty(tempChildrenList) && !isShowMapEmpty){
				continue;
			}
			// When empty options are shown, option "-1" is still left out.
			if(isShowMapEmpty && "-1".equals(optionId)){
				continue;
			}
			
			WeaTreeNode weaTreeNode = new WeaTreeNode();
			// Node ids stay unique per option, e.g. nodeId "n1" and option "5" give
			// "n1_5_selectField".
			weaTreeNode.setId(nodeId+"_"+optionId+"_selectField");
		
			//处理图标
			iconPath= treeDataSourceUtil.getIconJson(true,iconPath,iconStyle);
			weaTreeNode.setIcon(iconPath);
			weaTreeNode.setTitle(optionName);
			weaTreeNode.setContent(optionName);
			Map<String,Object> customParameters = new HashMap<>();
			
			// Each option parses the event group from the same JSON text, so every node gets its
			// own map instance and a change made for one option cannot reach another option's
			// parameters.
			Map<String, List<List<Map<String, Object>>>> newEventGroupMap = (Map<String, List<List<Map<String, Object>>>>) JSONObject.parse(eventGroupJson);
			customParameters.put("selectCompId", selectCompId);
			customParameters=relaceSelectFieldParamsValue(customParameters, actions, optionMap, newEventGroupMap, selectClickActionIds);
			if(Util.isNotEmpty(pageInfo)){
				customParameters.put("childPageInfo", pageInfo);
			}
			weaTreeNode.setCustomParameters(customParameters);
			if(Util.isNotEmpty(tempChildrenList)){
				// Children are attached only when at least one level is expanded by default. The
				// node is still marked non-leaf so it can be expanded later.
				if(defaultExpandedLevel>0) {
					weaTreeNode.setChildren(tempChildrenList);
				} 
				weaTreeNode.setIsLeaf(false);
			}else{
				weaTreeNode.setIsLeaf(true);
			}

			
			tlist.add(weaTreeNode);
		}
		
	}

	/**
	 * 获取数据源配置的基础参数
	 * @param field
	 * @return
	 */
	public JSONObject getBaseParams(Map<String, Object> field) {
		// The field must carry a "dataset" map, otherwise the id lookup below fails on null.
		JSONObject baseParams = new JSONObject();
		Map<String, Object> dataset=(Map<String, Object>) field.get("dataset");
		String mainId = Util.null2String(dataset.get("id"));
		String nodeId = Util.null2String(field.get("id"));
		baseParams.put("mainId", mainId);
		baseParams.put("nodeId", nodeId);
		return baseParams;
	}

	public String formatDate(String date, String key) {
		if (Util.isEmpty(date))
			return "";
		// Only numeric strings of 13 or more digits are taken as epoch milliseconds, e.g.
		// "1700000000000". Shorter numbers and formatted dates are returned unchanged.
		if (NumberUtil.isNumber(date) && date.length() >= 13) {
			return DateUtil.formatDate(Long.valueOf(date), key);
		}
		return date;
	}

	/**
	 * 获取子级sql
	 * @param objId
	 * @param primary
	 * @param showField
	 * @param selectFieldMap
	 * @return
	 */
	public String getSelectSql(String objId,Map<String,Object> primary, Map<String,Object> showField,Map<String,Object> selectFieldMap) {
		// These columns are always selected. The primary and show field columns are appended after
		// them under the aliases primaryKey and content.
		String selectSql="select form_data_id as formDataId,creator,updater,name,create_time,update_time,id,is_flow,flow_status";
		String primaryType=Util.null2String(primary.get("componentKey"));
		String primaryId=Util.null2String(primary.get("fieldId"));
		// Multi-select values live in formdata_option, so they are aggregated by subquery, once as
		// text and once as option ids.
		if(ComponentKeyUtil.isDoMultiSelect(primaryType)) {
			selectSql+=",(select "+ebuilderDBUtil.Group_Concat("CONTENT", "formdata_option", "CONTENT", primaryId,false)+" ) primaryKey,(select "+ebuilderDBUtil.Group_Concat("OPTION_ID", "formdata_option", "OPTION_ID", primaryId,false)+" ) primaryKey_id";
		}else {
			String fieldName=getFieldName(objId, primaryId, primaryType)+" primaryKey";
			selectSql+=","+fieldName;
		}
		String showFieldType=Util.null2String(showField.get("componentKey"));
		String showFieldId=Util.null2String(showField.get("fieldId"));
		if(ComponentKeyUtil.isDoMultiSelect(showFieldType)) {
			selectSql+=",(select "+ebuilderDBUtil.Group_Concat("CONTENT", "formdata_option", "CONTENT", showFieldId,false)+" ) content";
		}else {
			String fieldName="";
			// On PostgreSQL the alias is quoted so the result column is named exactly "content".
			if(DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())) {
				fieldName=getFieldName(objId, showFieldId, showFieldType)+" \"content\"";
			}else {
				fieldName=getFieldName(objId, showFieldId, showFieldType)+" content";
			}
			selectSql+=","+fieldName;
		}

		//查询点击节点选中的字段
		if(Util.isNotEmpty(selectFieldMap)){
			String selectComponentKey=Util.null2String(selectFieldMap.get("componentKey"));
			String selectFieldId=Util.null2String(selectFieldMap.get("fieldId"));
			if(ComponentKeyUtil.isDoMultiSelect(selectComponentKey)) {
				selectSql+=",(select "+ebuilderDBUtil.Group_Concat("OPTION_ID", "formdata_option", "OPTION_ID", selectFieldId,false)+" ) select_field";
			}

		}

		return selectSql;
	}

	/**
	 * 获取查询条件sql
	 * @param objId
	 * @param configMap
	 * @param refreshTreeDTO
	 * @return
	 */
	public String getSqlWhere(String objId,Map<String,Object> configMap,RefreshTreeDTO refreshTreeDTO) {
		StringBuffer conditionsSql = new StringBuffer();
		// When the refresh request overrides the filter, the configured filter below is skipped
		// and only the refresh conditions apply.
		boolean isOverrideFilter=false;
		if(Util.isNotEmpty(refreshTreeDTO)) {
			isOverrideFilter=refreshTreeDTO.getIsOverrideFilter();
			//单树高级筛选
			if(Util.isNotEmpty(refreshTreeDTO.getConditionMap())) {
				String refreshSql=getConditionSqlNew(objId, refreshTreeDTO.getConditionMap(),null);
				conditionsSql.append(refreshSql);
			}
		}
		//配置的高级筛选
		if(!isOverrideFilter && configMap.containsKey("filter")) {
			Object filter = configMap.get("filter");
			// A Map filter is the new condition format. Any other value is read as the old list
			// format.
			if(filter instanceof Map) {
				Map<String,Object> extParamMap = new HashMap<>();
    			if(StringUtils.isNotBlank(extParam)){
    				extParamMap = JSONUtil.parse(extParam, Map.class);
    			}
    			Map<String,Object> condition = Util.isEmpty(configMap.get("filter")) ? new HashMap<>() : (Map<String,Object>)configMap.get("filter");
			    String sql = getConditionSqlNew(objId, condition,extParamMap);
				conditionsSql.append(sql);
			}else {
		        String sql = getConditionSqlOld(objId, configMap);
				conditionsSql.append(sql);
			}
		}
		return conditionsSql.toString();
	}

	/**
	 * 获取高级筛选sql
	 * @param objId
	 * @param condition
	 * @param params
	 * @return
	 */
	public String getConditionSqlNew(String objId,Map<String,Object> condition,Map<String,Object> params) {
		// Unless an exception is thrown, this default is replaced by a data_status clause. If
		// building fails, the exception is logged and whatever was built so far is returned.
		String conditionsSql = "  ";
		Map<String,String> paramsStrMap = new HashMap<>();
		if(params != null){
			for(Map.Entry<String,Object> entry : params.entrySet()){
				// Null and empty parameter values are left out before the condition tree is built.
				String valueStr = entry.getValue() != null ? entry.getValue().toString() : null;
				if(Util.isNotEmpty(valueStr)){
					paramsStrMap.put(entry.getKey(), valueStr);
				}
			}
		}
		com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto conditionDto = EbuilderConditionUtil.analysisCondtionCfg2ConditionTreeDto(condition, paramsStrMap);
		String tempSql = "";
		String tableName = "";
		try {
			//判断是否是物理表
			if(physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(objId))) {
				Obj obj = objDao.selectByPrimaryKey(Util.getLongValue(objId),tenantKey);
				tableName = obj.getTableName();
				SimpleEmployee user = new SimpleEmployee();
				user.setUserId(employeeId);
	        	user.setTenantKey(tenantKey);
	        	// Physical tables filter on form_table_data, other objects on EBDF_DATA. Only rows
	        	// with data_status 1 are kept.
	        	conditionsSql=" and form_table_data.data_status =1 ";
				ConcurrentHashMap<String,String> fieldDbNameMap = new ConcurrentHashMap<>();
				fieldDbNameMap.putAll(physicalTableUtil.getFieldsIdToNameMap(com.zalmevel.ebuilder.form.common.utils.Util.getLongValue(obj.getFormId()),user));
				tempSql = phyEbuilderConditionBuilder.getConditionSql(user, com.zalmevel.ebuilder.form.common.utils.Util.getLongValue(objId), conditionDto);
			}else {
				conditionsSql=" and EBDF_DATA.data_status =1 ";
				Map<String, Object> objInfosMap = remoteQueryUtil.getObjInfosMap(tenantKey, "obj_data", Long.parseLong(objId));
				tempSql = ebuilderConditionBuilder.getConditionSql(tenantKey, null, "", com.zalmevel.ebuilder.form.common.utils.Util.getLongValue(objId), objInfosMap, conditionDto);
			}
			if(!Util.isEmpty(tempSql)){
			    if(params != null){
			    	Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator(); 
			    	while (iterator.hasNext()) {  
			    		Map.Entry<String, Object> entry = iterator.next();  
			    		String key = entry.getKey();
			    		// Placeholders "{key}" in the built condition are replaced with escaped
			    		// parameter values. For example, key "name" with value O'Neil becomes
			    		// 'O''Neil' inside a quoted literal.
			    		if(tempSql.indexOf("{"+key+"}") > -1){
			    			tempSql = tempSql.replace("{"+key+"}", escapeSqlValue(Util.null2String(entry.getValue())));
			    		}
			    	}  
			    }
			    conditionsSql += " and " + tempSql;
		    }
		}catch(Exception e) {
			log.error("error",e);
		}
		
		return conditionsSql;
	}

	/**
	 * 转义写入条件文本中的参数值
	 * @param value
	 * @return
	 */
	private String escapeSqlValue(String value) {
		String escaped = value;
		// MySQL treats backslash as an escape in string literals by default, so it is doubled
		// before quotes are doubled.
		if (DbType.MYSQL.getDb().equals(DatabaseUtil.getDatabaseId())) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped.replace("'", "''");
	}

	/**
	 * 获取高级筛选sql（老方式）
	 * @param objId
	 * @param configMap
	 * @return
	 */
	public String getConditionSqlOld(String objId,Map<String,Object> configMap) {
		List<Map<String, Object>> filter = (List<Map<String, Object>>) configMap.get("filter");
		String conditionsSql = "";
		//判断是否是物理表
		if(physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(objId))) {
			// For physical tables the old-format filter adds only the data_status clause.
			conditionsSql=" and form_table_data.data_status =1 ";
		}else {
			conditionsSql=" and EBDF_DATA.data_status =1 ";
			if (filter != null && filter.size() > 0) {
				// The employee id is read from the RPC context, not from the employeeId field.
				Long employeeId =Util.getLongValue(TenantRpcContext.getEmployeeId());
				List<Map<String, Object>> filterFields = new ArrayList<>();
				filterFields.addAll(getConfigFilterFields(filter));
				Map<String, Object> objInfosMap =  remoteQueryUtil.getObjInfosMap(tenantKey,"obj_data",Util.getLongValue(objId));
				List<Condition> conditions = conditions(JSONArray.parseArray(JSON.toJSONString(filterFields)));
				conditionsSql += remoteQueryUtil.generateConditionsSql(tenantKey,employeeId,"obj_data", Util.getLongValue(objId), objInfosMap, null, conditions, false);
			}
	    }
		
		return conditionsSql;
	}

	/**
	 * 配置 -- 筛选条件
	 * 
	 * @param filterList
	 * @return
	 */
	public static List<Map<String, Object>> getConfigFilterFields(List<Map<String, Object>> filterList) {
		List<Map<String, Object>> result = new ArrayList<>();
		if(filterList == null) {
			return result;
		}
		for (Map<String, Object> filtersMap : filterList) {
			try {
    			String fieldType = Util.null2String(filtersMap.get("fieldType"));
    			String objId = Util.null2String(filtersMap.get("objId"));
    			String fieldName = Util.null2String(filtersMap.get("fieldName"));
    			String compType = Util.null2String(filtersMap.get("compType"));
    			String formatType = Util.null2String(filtersMap.get("formatType"));
    			// Employee, Department and Ebuilder-component fields carry a list of {id} objects
    			// as their value. Select and business-data fields carry option ids.
    			boolean isBrowser = "Employee".equalsIgnoreCase(fieldType) || "Department".equalsIgnoreCase(fieldType) || "Ebuilder".equalsIgnoreCase(compType);
    			boolean isSelect = EtFieldType.SELECT.value().equalsIgnoreCase(fieldType) || EtFieldType.BUSINESSDATA.value().equalsIgnoreCase(fieldType);
    			// "conditions" may be a single map or a list of maps. Any other value adds
    			// nothing.
    			if (filtersMap.get("conditions") instanceof Map) {
    				setCondition(result, fieldType, objId, fieldName, formatType, isBrowser, isSelect, (Map<String, Object>) filtersMap.get("conditions"));
    			} else if (filtersMap.get("conditions") instanceof List) {
    				List<Map<String, Object>> conditions = (List<Map<String, Object>>) filtersMap.get("conditions");
    				for (Map<String, Object> condition : conditions) {
    					setCondition(result, fieldType, objId, fieldName, formatType, isBrowser, isSelect, condition);
    				}
    			}
			}catch(Exception e) {
				log.error("error",e);
			}
		}
		return result;
	}

	private static void setCondition(List<Map<String, Object>> result, String fieldType, String objId, String fieldName, String formatType,
			boolean isBrowser, boolean isSelect, Map<String, Object> condition) {

		String funcName = Util.null2String(condition.get("func"));
		String groupId = Util.null2String(condition.get("groupId"));

		String type = Util.null2String(condition.get("type"));
		String value = handleValue(condition, VariableParserBiz.parse(Util.null2String(condition.get("value")), funcName), fieldType, isBrowser, formatType, funcName);

		// 当没值，自定义搜索， 浏览按钮，下拉框的，改为传空值
		if ( Util.isEmpty(value)  && ("custombyhander".equalsIgnoreCase(type) && isBrowser || "custom".equalsIgnoreCase(type) && isSelect)) {
			funcName = FuncType.EMPTY.value();
		}
		
		if (FuncType.EMPTY.value().equalsIgnoreCase(funcName) || FuncType.NEMPTY.value().equalsIgnoreCase(funcName)) {
			result.add(convertFieldNullCondition(objId, fieldName, fieldType, funcName, groupId));
		} else {
			// 对日期不等于的处理，取区间之外
			if (EtFieldType.DATE.value().equalsIgnoreCase(fieldType) && FuncType.NEQ.value().equalsIgnoreCase(funcName)) {
                // A date "not equal" expects a range "a,b" and becomes <= a and >= b under one
                // group. A single value throws here, and the entry is dropped by the caller's
                // catch.
                String[] valueArr = value.split(",");
                if (Util.isEmpty(groupId)) {
                    // A time-based group id makes the split conditions share one group.
                    groupId = System.currentTimeMillis() + "";
                }
				// 设置为小于等于前者、大于等于后者
				result.add(convertFieldValueCondition(objId, fieldName, fieldType, FuncType.LTE.value(), valueArr[0], groupId));
				result.add(convertFieldValueCondition(objId, fieldName, fieldType, FuncType.GTE.value(), valueArr[1], groupId));
			} else if ((isSelect || isBrowser) && (FuncType.AGGREGATE.value().equalsIgnoreCase(funcName) || FuncType.UNAGGREGATE.value().equalsIgnoreCase(funcName))) {
                // 浏览框或下拉框的多选，需要多个条件去构建
                String[] valueArr = value.split(",");
                // AGGREGATE adds one EQ condition per value in a shared group. UNAGGREGATE adds
                // one NEQ per value under the incoming groupId.
                if(FuncType.AGGREGATE.value().equalsIgnoreCase(funcName)) {
                    if (Util.isEmpty(groupId)) {
                        groupId = System.currentTimeMillis() + "";
                    }
                    for (String arrItem : valueArr) {
                        result.add(convertFieldValueCondition(objId, fieldName, fieldType, FuncType.EQ.value(), arrItem, groupId));
                    }
                }else{
                    for (String arrItem : valueArr) {
                        result.add(convertFieldValueCondition(objId, fieldName, fieldType, FuncType.NEQ.value(), arrItem, groupId));
                    }
                }
                    
            }else {
                result.add(convertFieldValueCondition(objId, fieldName, fieldType, funcName, value, groupId));
            }
		}
	}

	/**
	 * 
	 * 变量转换
	 * 
	 * @param condition
	 * @param value
	 * @param fieldType
	 * @param isBrowser
	 * @param formatType
	 * @param funcName
	 * @return
	 * 
	 */
	private static String handleValue(Map<String, Object> condition, String value, String fieldType, boolean isBrowser, String formatType, String funcName) {
		String conditionType = Util.null2String(condition.get("type"));
		String selectId = Util.null2String(condition.get("selectId"));
		if (isBrowser) {
            try {
                // If the value is not a list, the ClassCastException leaves the parsed string
                // value in place. Otherwise the ids are joined with commas, e.g. [{id:1},{id:2}]
                // gives "1,2".
                List<Map<String, Object>> array = (List<Map<String, Object>>) condition.get("value");
    			value = "";
    			for (Map<String, Object> item : array) {
    				value += Util.null2String(item.get("id")) + ",";
                }
    			if(value.length() > 0) {
    			    value = value.substring(0, value.length() - 1);
    			}
            }catch (ClassCastException e){
            }
		}

		if ((EtFieldType.SELECT.value().equalsIgnoreCase(fieldType)
				|| EtFieldType.BUSINESSDATA.value().equalsIgnoreCase(fieldType)) 
				&& "custom".equalsIgnoreCase(conditionType)) {
			// For custom select conditions a non-empty selectId replaces the value, and a
			// non-numeric value becomes "-1".
			if (Util.isNotEmpty(selectId)) {
				value = selectId;
			}
			if (Util.isNotEmpty(value)) {
				if(!NumberUtil.isNumber(value)) {
					//非数字的值改为-1
					value="-1";
				}
			}

		}
		
		// 日期按格式类型截取到年或年月
		if ("Date".equalsIgnoreCase(fieldType) && Util.isNotEmpty(value)
				&& ("eq".equalsIgnoreCase(funcName) || "neq".equalsIgnoreCase(funcName))) {
			
			value = handleDateValue(value, fieldType, formatType);
		}
		return value;

	}

	/**
	 * formatType "1" keeps the year and "2" keeps year and month, e.g. "2024-05-01" gives "2024"
	 * or "2024-05". A range "a,b" is cut on both sides. Values shorter than 4 or 7 characters
	 * throw.
	 */
	private static String handleDateValue(String value, String fieldType, String formatType) {
		if ("Date".equalsIgnoreCase(fieldType) && Util.isNotEmpty(value)) {
			String[] dates = value.split(",");
			if (dates.length == 1) {
				if ("1".equals(formatType)) {
					value = dates[0].substring(0, 4);
				} else if ("2".equals(formatType)) {
					value = dates[0].substring(0, 7);
				}
			} else if (dates.length == 2) {
				if ("1".equals(formatType)) {
					value = dates[0].substring(0, 4) + "," + dates[1].substring(0, 4);
				} else if ("2".equals(formatType)) {
					value = dates[0].substring(0, 7) + "," + dates[1].substring(0, 7);
				}
			}
		}
		return value;
	}

	/**
	 * 
	 * 转成高级搜索一样的结构
	 * 
	 * @param objId     模块ID
	 * @param fieldName 字段名称
	 * @param fieldType 字段类型
	 * @param funcType  搜索类型，如eq
	 * @param value     条件值
	 * @param groupId   同一组块
	 * @return
	 */
	private static Map<String, Object> convertFieldValueCondition(String objId, String fieldName, String fieldType, String funcType, String value, String groupId) {
		Map<String, Object> convertedItem = new HashMap<>();
		List<Map<String, String>> conditions = new ArrayList<>();
		// A date EQ with a range "a,b" becomes >= a and <= b. Other comparisons pass the value
		// through. Operators that are not comparisons treat the field as a string.
		if (EtFieldType.DATE.value().equalsIgnoreCase(fieldType)) {
			if (FuncType.EQ.value().equalsIgnoreCase(funcType) || FuncType.NEQ.value().equalsIgnoreCase(funcType) || FuncType.GT.value().equalsIgnoreCase(funcType) || FuncType.GTE.value().equalsIgnoreCase(funcType) || FuncType.LT.value().equalsIgnoreCase(funcType) || FuncType.LTE.value().equalsIgnoreCase(funcType)) {
				// 取等且为区间时，改为大于等于前者，小于等于后者
				String[] valueArr = value.split(",");
				if (valueArr.length > 1) {
					if (FuncType.EQ.value().equalsIgnoreCase(funcType)) {
						conditions.add(getCondition(FuncType.GTE.value(), valueArr[0]));
						conditions.add(getCondition(FuncType.LTE.value(), valueArr[1]));
					} else {
						conditions.add(getCondition(funcType, value));
					}
				} else {
					conditions.add(getCondition(funcType, value));
				}
			} else {
				fieldType = EtFieldType.STRING.value();
				conditions.add(getCondition(funcType, value));
			}

		} else if (EtFieldType.NUMBER.value().equalsIgnoreCase(fieldType)) {
			// A numeric EQ range becomes >= a and <= b. A NEQ range becomes < a or > b under a new
			// time-based group. Other operators on a range add no condition.
			String[] valueArr = value.split(",");
			if (valueArr.length > 1) {
				if (FuncType.EQ.value().equalsIgnoreCase(funcType)) {
					conditions.add(getCondition(FuncType.GTE.value(), valueArr[0]));
					conditions.add(getCondition(FuncType.LTE.value(), valueArr[1]));
				} else if (FuncType.NEQ.value().equalsIgnoreCase(funcType)) {
                    groupId = System.currentTimeMillis() + "";
					conditions.add(getCondition(FuncType.LT.value(), valueArr[0]));
					conditions.add(getCondition(FuncType.GT.value(), valueArr[1]));
				}
			} else {
				conditions.add(getCondition(funcType, value));
			}

		} else if (EtFieldType.SELECT.value().equalsIgnoreCase(fieldType)) {
			// Select fields keep their type only for EQ and NEQ. Any other operator is matched as
			// a string.
			if (!FuncType.EQ.value().equalsIgnoreCase(funcType) && !FuncType.NEQ.value().equalsIgnoreCase(funcType)) {
				fieldType = EtFieldType.STRING.value();
			}
			conditions.add(getCondition(funcType, value));
		} else {
			conditions.add(getCondition(funcType, value));
		}
		// objId and groupId are added only when non-empty, so consumers must allow them to be
		// absent.
		if (Util.isNotEmpty(objId)) {
			convertedItem.put("objId", objId);
		}
		if (Util.isNotEmpty(groupId)) {
			convertedItem.put("groupId", groupId);
		}
		convertedItem.put("fieldName", fieldName);
		convertedItem.put("fieldType", fieldType);
		convertedItem.put("type", "condition");
		convertedItem.put("conditions", conditions);
		return convertedItem;
	}

    /**
     * 把匹配符转换为对应的sql匹配条件
     * @param funcName
     * @param value
     * @return
     */
    private static Map<String,String> getCondition(String funcName, String value){
        // Wraps a function name and a value into a map with the keys "func" and "value".
        Map<String,String> condition = new HashMap<String, String>();
        condition.put("func", funcName);
        condition.put("value", value);
        return condition;
    }

    /**
     * 转换isnull和isnotnull
     * @param objId
     * @param fieldName
     * @param funcType
     * @param groupId
     * @return
     */
    private static Map<String,Object> convertFieldNullCondition(String objId, String fieldName, String fieldType, String funcType, String groupId){
        // Builds a null-check item of type "null". isNull is the string "true" only when funcType
        // equals FuncType.EMPTY ignoring case, otherwise "false". objId and groupId are added only
        // when they are non-empty.
        Map<String,Object> convertedItem = new HashMap<String, Object>();
        if(Util.isNotEmpty(objId)){
            convertedItem.put("objId", objId);
        }
        convertedItem.put("fieldName", fieldName);
        convertedItem.put("fieldType", fieldType);
        convertedItem.put("type", "null");
        convertedItem.put("isNull", String.valueOf(FuncType.EMPTY.value().equalsIgnoreCase(funcType)));
        if(Util.isNotEmpty(groupId)){
            convertedItem.put("groupId", groupId);
        }
        return convertedItem;
    }

    /**
     * 登记sql高级筛选
     * @param conditionJo
     * @return
     */
    public static List<Condition> conditions(JSONArray conditionJo){
        // Builds query conditions from the filter JSON. Entries of type "condition" become value
        // comparisons, and entries of type "null" become isNull or isNotNull checks. A null or
        // empty array gives an empty list, and null items in the array are skipped.
        List<Condition> conditions = new ArrayList<Condition>();
        if(conditionJo!=null && conditionJo.size()>0){
            int size = conditionJo.size();
            for (int i=0;i<size;i++){
                JSONObject jo = conditionJo.getJSONObject(i);
                if(jo!=null){
                    String type = jo.getString("type");
                    String fieldName = jo.getString("fieldName");
                    String fieldtype = jo.getString("fieldType");
                    String objId = jo.getString("objId");
                    String groupId = jo.getString("groupId");

                    boolean isDate = "Date".equalsIgnoreCase(fieldtype);
                    if("condition".equalsIgnoreCase(type)){
                        JSONArray conditionArray = jo.getJSONArray("conditions");
                        int conditionSize = conditionArray.size();
                        if(conditionSize>0){
                            //日期特殊处理，两个值的情况就转换为range参数
                            if(isDate){
                                Condition condition = new Condition();
                                condition.setObjId(Util.getLongValue(objId));
                                if(StringUtils.isNotEmpty(Util.null2String(groupId))){
                                    condition.setGroupId(Util.getLongValue(groupId));
                                }
                                condition.setConditionId(fieldName);
                                condition.setConditionType(Util.null2String(fieldTypeMap.get(fieldtype),fieldtype));
                                // With two or more date values the condition becomes a "range"
                                // built from the first two values only. Any further entries are
                                // not read.
                                if(conditionSize>1){
                                    condition.setCompareType("range");
                                    condition.setConditionValue(getRangeValue(conditionArray));

                                }else{
                                    JSONObject obj = conditionArray.getJSONObject(0);
                                    String func = Util.null2String(obj.getString("func"));
                                    String value = Util.null2String(obj.getString("value"));
                                    // A single date bound becomes an open range: a "lt" function
                                    // with value x gives "*~x", and a "gt" function gives "x~*".
                                    // Any other function keeps the value as it is and maps it
                                    // through conditionMap.
                                    value = func.contains("lt") ? "*~" + value : (func.contains("gt") ? value + "~*" : value);
                                    condition.setCompareType(Util.null2String(conditionMap.get(func),func));
                                    condition.setConditionValue(value);
                                }
                                conditions.add(condition);
                                continue;
                            }
                            //如果字段名称和匹配符都相同，那么是多选的情况，合并到同一个条件中
                            for (int j=0;j<conditionSize;j++){
                                JSONObject cj = conditionArray.getJSONObject(j);
                                if(cj!=null){
                                    String func = Util.null2String(cj.getString("func"));
                                    String value = Util.null2String(cj.getString("value"));

                                    String compareType = Util.null2String(conditionMap.get(func),func);
                                    boolean exist = false;

                                    //针对has这种情况，需要把多个has整合到一个has中
                                    if("101".equals(objId) && EtFieldType.SELECT.value().equalsIgnoreCase(fieldtype)){ //多选
                                        for(Condition condit:conditions){
                                            // The search runs over every condition collected so
                                            // far in this call. Matching compares the compare type
                                            // and field id case-insensitively.
                                            if(condit.getCompareType().equalsIgnoreCase(compareType) && condit.getConditionId().equalsIgnoreCase(fieldName)){
                                                condit.setConditionValue(condit.getConditionValue() + "," + value);
                                                exist = true;
                                                break;
                                            }
                                        }
                                    }
                                    // Date fields never reach this point because of the continue
                                    // above. Every non-merged entry produces its own Condition.
                                    if(!exist){
                                        Condition condition = new Condition();
                                        condition.setObjId(Util.getLongValue(objId));
                                        condition.setConditionId(fieldName);
                                        condition.setConditionType(Util.null2String(fieldTypeMap.get(fieldtype),fieldtype));
                                        condition.setCompareType(compareType);
                                        condition.setConditionValue(value);
                                        if(StringUtils.isNotEmpty(Util.null2String(groupId))){
                                            condition.setGroupId(Util.getLongValue(groupId));
                                        }
                                        conditions.add(condition);
                                    }
                                }

                            }


                        }

                    }else if("null".equals(type)){
                        boolean isNull = jo.getBoolean("isNull");
                        Condition condition = new Condition();
                        condition.setObjId(Util.getLongValue(objId));
                        condition.setConditionId(fieldName);
                        condition.setConditionType(Util.null2String(fieldTypeMap.get(fieldtype),fieldtype));
                        condition.setCompareType(isNull ? "isNull" : "isNotNull");
                        condition.setConditionValue("");
                        if(StringUtils.isNotEmpty(Util.null2String(groupId))){
                            condition.setGroupId(Util.getLongValue(groupId));
                        }
                        conditions.add(condition);
                    }

                }

            }
        }
        return conditions;
    }

    /**
     * 获取范围参数的sql参数
     * @param array
     * @return
     */
    public static String getRangeValue(JSONArray array){
        // Joins the first two entries' values as "a~b". The array must hold at least two entries.
        // A null entry contributes an empty side, so a missing first value gives "~b".
        String value1 = "";
        String value2 = "";
        JSONObject obj = array.getJSONObject(0);
        if(obj!=null){
            value1 = Util.null2String(obj.getString("value"));
        }
        obj = array.getJSONObject(1);
        if(obj!=null){
            value2 = Util.null2String(obj.getString("value"));
        }
        return value1 + "~" + value2;
    }

    /**
     * Builds the ORDER BY clause for the object mainId. It also refills orderFieldList with the
     * columns of the non-system sort fields, which the caller appends to its select list. The
     * field metadata comes from the physical table when there is one, otherwise from the shared
     * obj_data store.
     */
    public StringBuilder getOrderBy(Long mainId, List<Map<String, Object>> orders){
    	
    	Map<String, Object> objInfosMap=new HashMap<String, Object>();
    	
    	// orderFieldList is instance state, so it must be cleared on each call. Otherwise columns
    	// from an earlier node would leak into this node's select list.
    	orderFieldList.clear();
		if (physicalTableUtil.checkIsPhysicalTableByObjId(mainId)) {
			SimpleEmployee user=new SimpleEmployee();
			user.setTenantKey(tenantKey);
			user.setId(employeeId);
			ConcurrentHashMap<String, String> fieldDbNameMap =new ConcurrentHashMap<String, String>();
			Obj obj=objDao.selectByPrimaryKey(mainId, tenantKey);
			fieldDbNameMap.putAll(physicalTableUtil.getFieldsIdToNameMap(com.zalmevel.ebuilder.form.common.utils.Util.getLongValue(obj.getFormId()),user));
			objInfosMap=remoteQueryUtil.getPhysicalInfosMap(user, obj, fieldDbNameMap);
		}else{
			objInfosMap=remoteQueryUtil.getObjInfosMap(tenantKey, "obj_data",mainId);
		}


       List<Map<String, String>> orderFields = new ArrayList<Map<String, String>>();
       List<String> removeSysFid=new ArrayList<>();
        if(orders!=null && orders.size()>0){
        	//过滤掉排序加密字段
        	List<Long> ordrFieldIds = orders.stream().map(n-> Util.getLongValue(Util.null2String(n.get("id")))).collect(Collectors.toList());
        	List<Long> encryptOrderFieldIds = encryptHelper.getEncryptFieldIds(tenantKey, ordrFieldIds);
        	if(Util.isNotEmpty(encryptOrderFieldIds)){
        		orders = orders.stream().filter(n-> !encryptOrderFieldIds.contains(Util.getLongValue(Util.null2String(n.get("id"))))).collect(Collectors.toList());
        	}
            for (Map<String, Object> order : orders) {
                Map<String, String> orderField = new HashMap<String, String>();
                orderField.put("objId", Util.null2String(order.get("objId")));
                orderField.put("fieldName", Util.null2String(order.get("name")));
                orderField.put("orderType", Util.null2String(order.get("orderType")));
                orderFields.add(orderField);
                
                String fid=Util.null2String(order.get("id"));
                // Non-system fields are remembered here. Their columns must later be added to the
                // select list so they can appear in ORDER BY.
                if(!ListComponentKeyUtil.isSysField(fid)){
                	removeSysFid.add(fid);
                }

            }
        }
        List<OrderField> orderBy =new ArrayList<>();
        orderField(JSONArray.parseArray(JSON.toJSONString(orderFields)),orderBy);

        StringBuilder sql = new StringBuilder();
        List<String> oFields = new ArrayList();
        List<String> oTypes = new ArrayList();
        if(orderBy!=null){
        	for(OrderField orderField : orderBy){
        		String orderFieldId = orderField.getFieldId();
        		if(orderFieldId==null || orderFieldId.trim().isEmpty()) continue;
    
        		Long objId = orderField.getObjId();
        		// A sort field with no objId is looked up on the main object.
        		if(objId==null) objId = mainId;//默认为主对象
        		Map<Long, Map<String, ModuleField>> objIdFieldIdFieldMap = (Map<Long, Map<String, ModuleField>>)objInfosMap.get("objIdFieldIdFieldMap");
        		ModuleField moduleField = objIdFieldIdFieldMap.get(objId).get(orderFieldId);
        		String oField = moduleField.getFieldColumn();
        		if(removeSysFid.contains(orderFieldId)){
        			orderFieldList.add(oField);
        		}
        		// Number fields get "+0" to force numeric ordering. For example, 10 then sorts
        		// after 9 rather than before 2. PostgreSQL and SQL Server are excluded and keep
        		// the bare column.
        		if("Number".equals(moduleField.getFieldType()) && !ebuilderDBUtil.isPostgre() && !ebuilderDBUtil.isSqlserver()){
        			oField = oField + "+0";//转换成数字类型排序
        		}
        		oFields.add(oField);
        		// A null isAsc, which comes from an orderType other than ASC or DESC, sorts
        		// descending.
        		if(orderField.getIsAsc()!=null && orderField.getIsAsc()){
        			oTypes.add(" ASC");
        		}else{
        			oTypes.add(" DESC");
        		}
      
        	}
        }

        // When no usable sort field remains, the order falls back to newest first, with ID as the
        // tie-breaker.
        if (oFields.size()<=0){
        	oFields.add("CREATE_TIME");
        	oTypes.add(" DESC");
        	
        	oFields.add("ID");
        	oTypes.add(" DESC");
        }
        // 拼接排序语句
        if (oFields.size()>0 && oFields.size() == oTypes.size()){
            sql.append(" ORDER BY ");
            for (int i = 0; i<oFields.size(); i++){
                if(i != 0) sql.append(",");
                sql.append(oFields.get(i));
                sql.append(oTypes.get(i));
            }

        }
        return sql;
    }

    /**
     * Turns JSON order entries into OrderField objects. Entries without fieldName or orderType are
     * skipped.
     */
    private static void orderField(JSONArray orderJo, List<OrderField> orderBy){
        if(orderJo!=null && !orderJo.isEmpty()){
            for(int i=0;i<orderJo.size();i++){
                JSONObject jo = orderJo.getJSONObject(i);
                if(jo!=null && jo.containsKey("fieldName")){
                    String objId = jo.getString("objId");
                    String fieldName = jo.getString("fieldName");
                    String orderType = jo.getString("orderType");
                    if(orderType!=null){
                        OrderField orderField = new OrderField();
                        orderField.setFieldId(objId);
                        orderField.setFieldId(fieldName);
                        if("ASC".equalsIgnoreCase(orderType)){
                            orderField.setIsAsc(true);
                        }else if("DESC".equalsIgnoreCase(orderType)){
                            orderField.setIsAsc(false);
                        }
                        orderBy.add(orderField);
                    }
                }
            }
        }
    }

    /**
     * 主要是为了处理多选的组合字段的显示
     * @param objId
     * @param fieldId
     * @param fieldType
     * @return
     */
    public String getFieldName(String objId,String fieldId, String fieldType){
        String fieldName="";
        if("".equals(objId) || "".equals(fieldId)){
            return fieldName;
        }
        if (ComponentKeyUtil.isDoMultiSelect(fieldType)) {
            fieldName = "(select " + ebuilderDBUtil.Group_Concat("OPTION_ID", "formdata_option", "OPTION_ID", fieldId, false) + " )";
        }else{
            fieldName = getSystemKey(fieldId);
            if(Util.isEmpty(fieldName)){
               Map<String,Object> keyField = fieldPublicDao.getFieldByIdMap(Util.getLongValue(fieldId),tenantKey);
                fieldName = "field_"+keyField.get("number");
            }
        }
        return fieldName;
    }

    /**
     * A system key is used directly. Otherwise the column name is read from the physical form
     * table definition of the field.
     */
    public String getPhysicalFieldName(Obj obj,String fieldId, String fieldType){
        String fieldName="";
        obj.getTableName();
        if(Util.isEmpty(obj.getId()) || Util.isEmpty(fieldId)){
            return fieldName;
        }

        fieldName = getSystemKey(fieldId);
        if(Util.isEmpty(fieldName)){//用组件key取固定的字段名称；否则就要组件id取实际的字段名称
        	FormTableField searchField = new FormTableField();
        	FormField formField=new FormField();
        	formField.setId(Util.getLongValue(fieldId));
        	searchField.setFormField(formField);
        	searchField.setTenantKey(tenantKey);
        	FormTableField keyField=formTableFieldDao.getByFieldId(searchField);
            fieldName = keyField.getColumnName();
        }
        
        return fieldName;
    }

    /**
     * Returns true when no data row or child node is found under the node, meaning the node is a
     * leaf.
     */
    public boolean checkHaveChildrenForCurrentNode(String detailid, String supid) {
        boolean isLeaf = true;
        List<WeaTreeNode> tlist = new ArrayList<WeaTreeNode>();
        tlist = checkCurrentNodeDataHaveChildren(detailid, supid);
        if (tlist.size()>0){
            isLeaf = false;
        }
        return isLeaf;
    }

    /**
     * 查找当前节点下的数据，并且判断子节点是否会有数据，
     * 如果下一层节点有数据则继续向下查找，
     * 否则说明当前节点是叶子节点
     *
     * @param detailid    当前层级节点
     * @param supid       上结点id值
     * @return
     */
    public List<WeaTreeNode> checkCurrentNodeDataHaveChildren(String detailid, String supid) {
        List<WeaTreeNode> tlist = new ArrayList<WeaTreeNode>();
        //需要在内存中搜索到上级节点
        Map<String, Object> currentNode = new HashMap<String, Object>();
        for (Map<String, Object> node : nodes) {
            if (detailid.equals(node.get("id"))) {
            	currentNode.putAll(node);
                break;
            }
        }

        String objId = "";
        Map<String, Object> primaryKey = null;
        
        // The root ids "" and "0" have no data of their own, so the query is skipped and only the
        // child configs below are checked.
        if(!"".equals(detailid) && !"0".equals(detailid)) {
        	JSONObject params = getBaseParams(currentNode);
        	objId = Util.null2String(params.getString("mainId"));
        	
        	primaryKey = fieldPublicDao.getFieldByIdMap(Util.getLongValue(Util.null2String(currentNode.get("primaryKey"))), tenantKey);
			 Map<String,Object> showfield = fieldPublicDao.getFieldByIdMap(Util.getLongValue(Util.null2String(currentNode.get("showField"))),tenantKey);
			 List<Map<String, Object>> orders = (List<Map<String, Object>>)currentNode.get("orderFields");
			 Map<String, Object> icon = (Map<String, Object>)currentNode.get("icon");
			 String iconPath = "";
			 if(!Util.isEmpty(icon)){
				 iconPath = Util.null2String(icon.get("path")); 
			 }
			 
			 
            String selectSql = "";
            Obj obj=objDao.selectByPrimaryKey(Util.getLongValue(objId), tenantKey);
            boolean isPhysical=physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(objId));
            String sqlFrom = "";
            //查询是否走权限配置
            Map<String, Object> dataSet =  (Map<String, Object>)currentNode.get("dataset");//数据集
            // The dataset decides whether the FROM clause applies the user's data permissions.
            boolean noRightLimit = isNoRightLimit(dataSet);
            if(isPhysical){
            	String backFields=getPhysicalSelectSql(obj, primaryKey, showfield, new HashMap<String, Object>(), new HashMap<String, Object>(), null);
            	sqlFrom=getPhysicalSqlFrom(obj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
                
                selectSql = backFields;
            }else{
            	selectSql = getSelectSql(objId, primaryKey, showfield, null);
            	sqlFrom = getSharedSqlFrom(obj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
            }
 
            
			 
			RefreshTreeDTO filterDTO = null;
			//刷新树
			if(Util.isNotEmpty(refreshFilter.get())){
				Map<String,RefreshTreeDTO> refreshTreeDTOMap = refreshFilter.get();
				filterDTO = refreshTreeDTOMap.get(Util.null2String(currentNode.get("id")));
			}
            String sqlWhere ="";
    		sqlWhere += getSqlWhere(objId, currentNode,filterDTO);
            StringBuilder orderBy = getOrderBy(Util.getLongValue(objId), orders);
            //按字段排序要追加额外字段
            if(Util.isNotEmpty(orderFieldList)){
            	selectSql=(selectSql + "," + String.join(",", orderFieldList));
            }

            // 上依指针
            Map<String,Object> prevPointer = fieldPublicDao.getFieldByIdMap(Util.getLongValue(Util.null2String(currentNode.get("prevPointer"))),tenantKey);
            String tableSup = "";
            String tableSupType = "";
            if(prevPointer!=null){
            	tableSup = Util.null2String(prevPointer.get("fieldId"));
            	tableSupType = Util.null2String(prevPointer.get("componentKey"));
			 }
            
			if(prevPointer!=null && prevPointer.size()>0) { // 上级指针
				String fieldName = "";
				if(isPhysical){
					fieldName = getPhysicalFieldName(obj, tableSup, tableSupType);
				}else{
					fieldName = getFieldName(objId, tableSup, tableSupType);
				}
				
				// && binds before ||. The parent filter applies whenever supid is a real id, or
				// whenever the tree is not in init mode. Otherwise only top-level rows are taken,
				// whose parent pointer is '0', null or empty.
				if (!supid.equals("") && !supid.equals("0") || !isinit.equals("true")) {
					// supid is escaped before it is placed inside the quoted literal.
					sqlWhere = sqlWhere + " and (" + fieldName + " = '" + SecurityUtil.ecodeForSql(supid) + "') ";
				}
				else
					sqlWhere = sqlWhere + " and ("+ fieldName +" = '0' or "+fieldName+" is null or "+fieldName+" = '') ";
			}else{
				// Without a parent pointer, no rows can belong under a specific parent. "1=2"
				// returns nothing, except for the initial root load.
				if (!supid.equals("") && !supid.equals("0") || !isinit.equals("true"))
					sqlWhere = sqlWhere + " and 1=2 ";
			}
			
			selectSql = selectSql + " " + sqlFrom + "  " + sqlWhere + " " + orderBy;
            List<Map<String, Object>> datas = fieldDao.executeSelectSql(selectSql);
            for (Map<String, Object> data : datas) {
                Map<String, Object> customParameters = new HashMap<String, Object>();
                WeaTreeNode weaTreeNode = new WeaTreeNode();
                String primary_id = Util.null2String(data.get("primaryKey"));
                if(data.containsKey("primary_id")){
                	primary_id = Util.null2String(data.get("primaryKey_id"));
                }
                // Child ids are prefixed with the node config id, as in "nodeA_123", so ids stay
                // distinct across node levels.
                weaTreeNode.setId(detailid + "_" + primary_id);
                weaTreeNode.setContent(Util.null2String(data.get("content")));
                weaTreeNode.setTitle(Util.null2String(data.get("content")));
                weaTreeNode.setIcon(iconPath);
                weaTreeNode.setCustomParameters(customParameters);
                tlist.add(weaTreeNode);
                // One row is enough to know that the node has children.
                break;//只需要查到一条数据就可以了
            }
            

        }
        
        // When the node's own data yields nothing, the next level of node configs is checked. For
        // the root "0", the next level is the configs whose parentNode is "".
        if(tlist.size() == 0){
            List<Map<String, Object>> nextLevelNodes = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> node : nodes) {
                if("0".equals(detailid)){
                    if("".equals(node.get("parentNode"))){
                    	Map<String, Object> nextLevelNode = new HashMap<String, Object>();
                    	nextLevelNode.putAll(node);
                    	nextLevelNodes.add(nextLevelNode);
                    }
                }else{
                    if(detailid.equals(node.get("parentNode"))){
                    	Map<String, Object> nextLevelNode = new HashMap<String, Object>();
                    	nextLevelNode.putAll(node);
                    	nextLevelNodes.add(nextLevelNode);
                    }
                }

            }
            String supPrimaryKey = "";
            String supPrimaryKeyType = "";
            if (primaryKey != null && primaryKey.containsKey("fieldId")){
            	supPrimaryKey = Util.null2String(primaryKey.get("fieldId"));
            	supPrimaryKeyType = Util.null2String(primaryKey.get("componentKey"));
            }
            //解析数据集合
			Map<String, Object> dataSet = Optional.ofNullable((Map<String, Object>)currentNode.get("dataset")).orElse(new HashMap<String, Object>());
			String tableId = Util.null2String(dataSet.get("id"));
			String groupId = Util.null2String(dataSet.get("groupId"));
			String sourceType = Util.null2String(dataSet.get("type"));
			Long appId = EbRuntimeHelper.extractAppIdFromDataSet(dataSet);
            DataSource dataSource = new ViewDataSource(sourceType, groupId, tableId, Util.null2String(appId));
            tlist = checkNextLevelDataHaveChildren(tlist,nextLevelNodes,detailid,supid,supPrimaryKey,supPrimaryKeyType,objId, dataSource);
        }
 
        return tlist;
    }

    /**
     * 检查下一层节点中是否存在父节点对应的数据,找到即停止
     */
    public List<WeaTreeNode> checkNextLevelDataHaveChildren(List<WeaTreeNode> tlist, List<Map<String, Object>> nextLevelNodes, String detailid, String supid, String supPrimaryKey, String supPrimaryKeyType, String supObjId, DataSource dataSource) {
        EbTreeRuntimeContext context = new EbTreeRuntimeContext();
        // Copies this instance's bean properties into the context so the RPC side sees the same
        // tenant, employee and tree settings; the thread-local refresh filter is not a bean
        // property and is set separately.
        BeanUtils.copyProperties(this, context);
        context.setRefreshFilter(refreshFilter.get());
        for (Map<String, Object> nextLevelNode : nextLevelNodes) {
            // The RPC returns the list to keep using; tlist is reassigned each time instead of
            // relying on in-place mutation.
            tlist = ebFormRuntimeService.checkNextLevelTreeNodeHaveChildren(context, tlist, nextLevelNode, detailid, supid, supPrimaryKey, supPrimaryKeyType, supObjId, dataSource);
            // Stops at the first next-level node that produced a row: one child is enough to know
            // the parent has children, so later nodes are never queried.
            if (tlist.size() > 0) {
                break;
            }
        }
        return tlist;
    }

    public List<WeaTreeNode> checkNextLevelTreeNodeHaveChildren(List<WeaTreeNode> tlist, Map<String, Object> nextLevelNode, String detailid, String supid, String supPrimaryKey, String supPrimaryKeyType, String supObjId) {
        return null;
    }

    /**
     * 查询下一层节点中父节点对应的第一条数据,存在则加入tlist
     */
    public List<WeaTreeNode> checkNextLevelTreeNodeHaveChildren(List<WeaTreeNode> tlist, Map<String, Object> nextLevelNode, String detailid, String supid, String supPrimaryKey, String supPrimaryKeyType, String supObjId, DataSource subDataSource) {

        JSONObject params = getBaseParams(nextLevelNode);
        String nodeId = Util.null2String(params.getString("nodeId"));  // 节点id
        String objId = Util.null2String(params.getString("mainId"));   // 主对象id

        Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(nextLevelNode);

        Map<String, Object> primaryKey = fieldPublicDao.getFieldByIdMap(Util.getLongValue(Util.null2String(nextLevelNode.get("primaryKey"))), tenantKey);// 关联主字段

        Map<String, Object> showfield = fieldPublicDao.getFieldByIdMap(Util.getLongValue(Util.null2String(nextLevelNode.get("showField"))), tenantKey);

        Map<String, Object> parentField = ebFormRuntimeService.getFieldById(Util.getLongValue(Util.null2String(nextLevelNode.get("parentField"))), appId, tenantKey);     // 所属上级节点字段
        String supNodeField = "";
        String supNodeFieldType = "";
        if (parentField != null) {
            supNodeField = Util.null2String(parentField.get("fieldId"));
            supNodeFieldType = Util.null2String(parentField.get("componentKey"));
        }

        Map<String, Object> associatedField = fieldPublicDao.getFieldByIdMap(Util.getLongValue(Util.null2String(nextLevelNode.get("associatedField"))), tenantKey);      // 关联下级节点字段
        String nodeField = "";
        String nodeFieldType = "";
        if (associatedField != null) {
            nodeField = Util.null2String(associatedField.get("fieldId"));
            nodeFieldType = Util.null2String(associatedField.get("componentKey"));
        }

        boolean issame = true;// 父节点关联字段和父节点主键是否为同一个字段
        if (!supPrimaryKey.equalsIgnoreCase(supNodeField)) {
            issame = false;
        }

        List<Map<String, Object>> orders = (List<Map<String, Object>>) nextLevelNode.get("orderFields"); // 排序字段

        String selectSql = "";

        Obj obj = objDao.selectByPrimaryKey(Util.getLongValue(objId), tenantKey);
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(objId));      // 判断是否是物理表
        String sqlFrom = "";

        Map<String, Object> dataSet = (Map<String, Object>) nextLevelNode.get("dataset"); // 数据权限
        // Decides whether the FROM part applies the current employee's data rights, based on the
        // node's dataset setting.
        boolean noRightLimit = isNoRightLimit(dataSet);

        if (isPhysical) {
            String backFields = getPhysicalSelectSql(obj, primaryKey, showfield, new HashMap<String, Object>(), associatedField, null);
            // The " where 1=1 " suffix lets every later condition be appended uniformly with "
            // and".
            sqlFrom = getPhysicalSqlFrom(obj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
            selectSql = backFields;
        } else {
            selectSql = getSelectSql(objId, primaryKey, showfield, null);
            sqlFrom = getSharedSqlFrom(obj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
        }


        RefreshTreeDTO filterDTO = null;
        // Refresh filters are per thread and keyed by node id; only the filter for this node
        // narrows the query.
        if (Util.isNotEmpty(refreshFilter.get())) {
            Map<String, RefreshTreeDTO> refreshTreeDTOMap = refreshFilter.get();
            filterDTO = refreshTreeDTOMap.get(nodeId);
        }

        String sqlWhere = "";
        sqlWhere += getSqlWhere(objId, nextLevelNode, filterDTO);

        StringBuilder orderBy = getOrderBy(Util.getLongValue(objId), orders);

        // Order columns are appended to the select list, presumably so the ORDER BY columns appear
        // in the result; orderFieldList is instance state, so entries from earlier calls on this
        // instance are included too.
        if (Util.isNotEmpty(orderFieldList)) {
            selectSql += "," + String.join(",", orderFieldList);
        }
        // 树节点图标
        Map<String, Object> icon = (Map<String, Object>) nextLevelNode.get("icon");
        String iconPath = "";
        if (!Util.isEmpty(icon)) {
            iconPath = Util.null2String(icon.get("path"));
        }

        // 标识字段
        Map<String, Object> prevPointer = fieldPublicDao.getFieldByIdMap(Util.getLongValue(Util.null2String(nextLevelNode.get("prevPointer"))), tenantKey);
        String tableSup = "";
        String tableSupType = "";
        if (prevPointer != null) {
            tableSup = Util.null2String(prevPointer.get("fieldId"));
            tableSupType = Util.null2String(prevPointer.get("componentKey"));
        }

        String fieldName = "";
        Obj supObj = Optional.ofNullable(objDao.selectByPrimaryKey(Util.getLongValue(supObjId), tenantKey)).orElse(new Obj());
        List<String> parentFidValList= new ArrayList<>();

        // When the parent's linking field differs from its primary key, the parent row is read
        // through the data source to get the value children point at, instead of matching children
        // directly on supid.
        if(!issame){
            VformField subParentFid = getVformField(parentField, subDataSource);
            VformField subPrimaryFid = vformUtil.getVformFieldById(supPrimaryKey, subDataSource);
            List<String> subValList = new ArrayList<>();
            subValList.add(supid);
            QueryDto supQueryDto = getQueryDto(subDataSource,subParentFid,subPrimaryFid, subValList);
            String sourceType = subDataSource.getDsSourceType();
            Map<String, Object> currentData = Optional.ofNullable(dataSetService.getListDatas(SourceType.valueOf(sourceType), supQueryDto)).orElse(new HashMap<>());
            List<Map<String, Object>> subDatas = Optional.ofNullable((List<Map<String, Object>>) currentData.get("list")).orElse(new ArrayList<>());
            if(Util.isNotEmpty(subDatas)){
                subDatas = EbuilderDBUtil.getCaseInsensitiveMapList(subDatas);
            }
            for (Map<String, Object> subData : subDatas) {
                // The value of the parent's linking field is what child rows store, so it is the
                // value collected for the filter.
                String fieldVal =  treeDataSourceUtil.getFieldVal(subData,subParentFid,true);
                // The return value of this call is discarded.
                treeDataSourceUtil.getFieldVal(subData,subPrimaryFid,true);
                parentFidValList.add(fieldVal);
            }
        }

        // 判断标识字段是否存在
        if (prevPointer != null && prevPointer.size() > 0) {
            if (isPhysical) {
                fieldName = getPhysicalFieldName(obj, tableSup, tableSupType);
            } else {
                fieldName = getFieldName(objId, tableSup, tableSupType);
            }
            // detailid and supid both "0" means a root-level request; only rows whose marker field
            // is '0', null or empty are taken.
            if ("0".equals(detailid) && "0".equals(supid)) {// 处理空父节点的情况
                sqlWhere += " and (" + fieldName + " = '0' or " + fieldName + " is null or " + fieldName + " = '') ";
            } else {
                if (nodeField == null) { // 关联表根据标识字段匹配数据
                    sqlWhere += " and (" + fieldName + " = '0' or " + fieldName + " is null or " + fieldName + " = '') ";
                } else {
                    String nodeFieldName = "";
                    String supNodeFieldName = "";
                    String supPrimaryKeyName = "";
                    if (isPhysical) {
                        nodeFieldName = getPhysicalFieldName(obj, nodeField, nodeFieldType);
                    } else {
                        nodeFieldName = getFieldName(objId, nodeField, nodeFieldType);
                    }

                    // The parent object may be physical or shared independently of the child
                    // object, so its column names are resolved by its own table type.
                    if ("physical".equals(Util.null2String(supObj.getTableType()))) {
                        supNodeFieldName = getPhysicalFieldName(supObj, supNodeField, supNodeFieldType);
                        supPrimaryKeyName = getPhysicalFieldName(supObj, supPrimaryKey, supPrimaryKeyType);
                    } else {
                        supNodeFieldName = getFieldName(supObjId, supNodeField, supNodeFieldType);
                        supPrimaryKeyName = getFieldName(supObjId, supPrimaryKey, supPrimaryKeyType);
                    }

                    // This marker-field condition is always added before the parent-value match,
                    // so a child row must also have an empty marker to count.
                    sqlWhere += " and (" + fieldName + " = '0' or " + fieldName + " is null or " + fieldName + " = '') ";
                    if (issame) {// 同表,上级父结点数据就只能根据上级节点值去筛选子节点
                        // Same-field case: children are matched on the parent's id itself; supid
                        // is escaped before being placed in the quoted literal.
                        sqlWhere += " and (" + nodeFieldName + " = '" + SecurityUtil.ecodeForSql(supid) + "' )";
                    } else if(Util.isNotEmpty(parentFidValList)){
                        // Values are joined with commas into one quoted literal and compared with
                        // '=', not IN; with two parent rows "a" and "b" the condition becomes =
                        // 'a,b'.
                        String parentFidVal = String.join(",",parentFidValList);
                        sqlWhere += " and (" + nodeFieldName + " = '" + SecurityUtil.ecodeForSql(parentFidVal) + "') ";
                    }else {
                        // With no parent value found, "1=2" forces an empty result so no unrelated
                        // rows are reported as children.
                        sqlWhere += " and 1=2 ";
                    }
                }
            }
        } else {
            // Without a marker field, a root request adds no parent condition at all, so any row
            // of the object counts.
            if (!("0".equals(detailid) && "0".equals(supid))) {
                if (parentField != null) {
                    String nodeFieldName = "";
                    String supNodeFieldName = "";
                    String supPrimaryKeyName = "";
                    if (isPhysical) {
                        nodeFieldName = getPhysicalFieldName(obj, nodeField, nodeFieldType);
                    } else {
                        nodeFieldName = getFieldName(objId, nodeField, nodeFieldType);
                    }


                    if ("physical".equals(Util.null2String(supObj.getTableType()))) {
                        supNodeFieldName = getPhysicalFieldName(supObj, supNodeField, supNodeFieldType);
                        supPrimaryKeyName = getPhysicalFieldName(supObj, supPrimaryKey, supPrimaryKeyType);
                    } else {
                        supNodeFieldName = getFieldName(supObjId, supNodeField, supNodeFieldType);
                        supPrimaryKeyName = getFieldName(supObjId, supPrimaryKey, supPrimaryKeyType);
                    }

                    if (issame) {// 同表,上级父结点数据就只能根据上级节点值去筛选子节点
                        sqlWhere += " and (" + nodeFieldName + " = '" + SecurityUtil.ecodeForSql(supid) + "' )";
                    }else if(Util.isNotEmpty(parentFidValList)){
                        String parentFidVal = String.join(",",parentFidValList);
                        sqlWhere += " and (" + nodeFieldName + " = '" + SecurityUtil.ecodeForSql(parentFidVal) + "') ";
                    } else {
                        sqlWhere += " and 1=2 ";
                    }
                }
            }
        }

        // Parts are joined in fixed order: select columns, FROM with the " where 1=1 " base, then
        // the "and ..." conditions, then ORDER BY; every condition above relies on starting with "
        // and".
        selectSql += " " + sqlFrom + "  " + sqlWhere + " " + orderBy;
        List<Map<String, Object>> datas = fieldDao.executeSelectSql(selectSql);

        // 取第一条
        for (Map<String, Object> data : datas) {
            Map<String, Object> customParameters = new HashMap<>();
            WeaTreeNode weaTreeNode = new WeaTreeNode();
            String treeDataId = Util.null2String(data.get("primaryKey"));
            // A "primaryKey_id" column, when present, takes precedence over "primaryKey" as the
            // row id.
            if (data.containsKey("primaryKey_id")) {
                treeDataId = Util.null2String(data.get("primaryKey_id"));
            }
            // Node ids are "<nodeId>_<rowId>", e.g. node "n1" with row 42 gives "n1_42", keeping
            // ids unique across levels.
            weaTreeNode.setId(nodeId + "_" + treeDataId);
            weaTreeNode.setContent(Util.null2String(data.get("content")));
            weaTreeNode.setTitle(Util.null2String(data.get("content")));
            weaTreeNode.setIcon(iconPath);
            weaTreeNode.setCustomParameters(customParameters);
            tlist.add(weaTreeNode);
            // Only the first row is turned into a node; this checks for children and does not load
            // them all.
            break;
        }
        return tlist;
    }

    // 节点排序
    public Map<String, Object> sortTreeConfig(Map<String, Object> treeConfig) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(); //最终结果
        // Nodes arrive as a flat list linked by "parentNode" ids; this rebuilds the tree while
        // keeping the flat order as showOrder (0, 1, 2, ...).
        List<Map<String, Object>> nodes = (List<Map<String, Object>>) treeConfig.get("nodes");
        int i = 0;
        for (Map<String, Object> node : nodes) {
            node.put("showOrder", i);
            i++;
            String parentNode = Util.null2String(node.get("parentNode")); //取当前节点的parentNode
            if (!"".equals(parentNode)) { //如果当前节点的parentNode不为空
                // Scans every node for each child, so cost grows with the square of the node
                // count; a parentNode id that matches no node leaves that node out of the tree
                // entirely.
                for (Map<String, Object> node1 : nodes) {
                    String id = Util.null2String(node1.get("id")); //取得当前遍历的节点id
                    if (id.equals(parentNode)) { //找到父节点,将当前节点放入父节点的nodes中
                        if (node1.containsKey("nodes")) {//已存在nodes属性，直接插入
                            List<Map<String, Object>> _nodes = (List<Map<String, Object>>) node1.get("nodes");
                            // Appends to an existing "nodes" list, so calling this twice on the
                            // same config adds each child again.
                            _nodes.add(node);
                        } else {//不存在，则新建并插入该节点
                            List<Map<String, Object>> _nodes = new ArrayList<Map<String, Object>>();
                            _nodes.add(node);
                            node1.put("nodes", _nodes);
                        }
                    }
                }
            }
        }

        //取出第一层级
        for (Map<String, Object> node : nodes) {
            String parentNode = Util.null2String(node.get("parentNode"));
            if ("".equals(parentNode)) {
                list.add(node);
            }
        }

        // Only top-level nodes stay in the result; deeper ones are reachable only through their
        // parents' "nodes" lists.
        treeConfig.put("nodes", list);
        return treeConfig;
    }

    public List<Map<String, Object>> checkNodes(List<Map<String, Object>> nodes) {
        // Encrypted-node filtering runs first, so nodes it removes are never checked or recursed
        // into.
        nodes = encryptHelper.filterEncryptTreeNodes(tenantKey, nodes);
        for (int i = 0; i < nodes.size(); i++) {
            Map<String, Object> node = nodes.get(i);
            String primaryKey = Util.null2String(node.get("primaryKey"));                            //节点关联主字段
            String TreeNodeType = Util.null2String(node.get("TreeNodeType"));            //节点类型
            String showField = Util.null2String(node.get("showField"));                             //节点展示文本字段
            String isCardMode = Util.null2String(node.get("isCardMode"));                            //是否卡片展示
            Map<String, Object> dataSet = (Map<String, Object>) node.get("dataset");  //数据权限
            String selectFieldId = "";
            boolean fieldFlag = true;
            String enableSelectGroup = Util.null2String(node.get("enableSelectGroup"));                             //是否启用选择项分组
            if ("true".equalsIgnoreCase(enableSelectGroup) && Util.isNotEmpty(node.get("selectField"))) {
                Map<String, Object> selectField = (Map<String, Object>) node.get("selectField");
                selectFieldId = Util.null2String(selectField.get("fieldId"));
            }
            // A node with a select-group field needs no show field; otherwise it needs a show
            // field unless it is shown in card mode.
            if (Util.isEmpty(selectFieldId)) {
                if (Util.isEmpty(showField) && !"true".equals(isCardMode)) {
                    fieldFlag = false;
                }
            }
            // Only data nodes (type "1" or empty) are validated; one missing its primary key,
            // display field or data range is dropped along with its subtree.
            if ((Util.isEmpty(primaryKey) || !fieldFlag || Util.isEmpty(dataSet)) && (TreeNodeType.equals("1") || TreeNodeType.equals(""))) { //主键、展示字段、数据范围有缺失的节点不展示，不需加载其下级
                nodes.remove(i);
                // Steps the index back after removal so the element shifted into slot i is not
                // skipped.
                i--;
            } else if (!Util.isEmpty(primaryKey) && fieldFlag && !Util.isEmpty(dataSet) && (TreeNodeType.equals("1") || TreeNodeType.equals(""))) {//如果主键、展示字段、数据范围都不为空
                List<Map<String, Object>> nextNode = (List<Map<String, Object>>) node.get("nodes");
                if (!Util.isEmpty(nextNode)) {
                    checkNodes(nextNode);
                }
            } else if (!TreeNodeType.equals("1")) {
                List<Map<String, Object>> nextNode = (List<Map<String, Object>>) node.get("nodes");
                if (!Util.isEmpty(nextNode)) {
                    checkNodes(nextNode);
                }
            }
        }
        return nodes;
    }

    public List<WeaTreeNode> nextNodeData(List<Map<String, Object>> nextNodes, String tenantKey, int defaultLevel, List<String> preIdList, List<WeaTreeNode> childrenNode, Map<String, Object> supNodePrimaryField, String supObjId, String compId) {
        return null;
    }

    /**
     * 根据下一级节点配置查询数据，生成树节点，并递归加载更深层级的子节点
     */
    public List<WeaTreeNode> nextNodeData(List<Map<String, Object>> nextNodes, String tenantKey, int defaultLevel, List<String> preIdList, List<WeaTreeNode> childrenNode, Map<String, Object> supNodePrimaryField, String supObjId, String compId, DataSource subDataSource) {
        for (Map<String, Object> nextNode : nextNodes){
            String nextNodeSql = "";
            String nextNodeId = Util.null2String(nextNode.get("id"));
            String parentField = (String)nextNode.get("parentField");
            String associatedField = (String)nextNode.get("associatedField");
            String showField = Util.null2String(nextNode.get("showField"));
            String prevPointer = Util.null2String(nextNode.get("prevPointer"));
            String primaryKey = Util.null2String(nextNode.get("primaryKey"));
            Map<String, Object> dataSet = (Map<String, Object>)nextNode.get("dataset");
            String nextObjId = (String) dataSet.get("id");
            List<Map<String, Object>> nextLevelNode = (List<Map<String, Object>>)nextNode.get("nodes");
            List<Map<String, Object>> orders = (List<Map<String, Object>>)nextNode.get("orderFields");
            Map<String, Object> icon = (Map<String, Object>)nextNode.get("icon");
            String rootNodeValues = Util.null2String(nextNode.get("rootNodeValues"));
            // 定位节点值
            List<String> primaryIdList = new ArrayList<>();
            if(!"".equals(rootNodeValues)) {
                rootNodeValues = SystemVariableParser.parse(rootNodeValues);
                primaryIdList = Arrays.asList(rootNodeValues.split(","));
            }
            if (nodeRightMap == null) {
                nodeRightMap = new HashMap<>();
            }
            // 图标
            String iconPath = "";
            String iconFieldId = "";
            String iconComponentKey = "";
            boolean iconPathFlag = true;
            Map<String, Object> iconStyle = new HashMap<>();
            if (!Util.isEmpty(icon)) {
                iconPath = Util.null2String(icon.get("path"));
                iconFieldId = Util.null2String(icon.get("iconField"));
                if(Util.isNotEmpty(iconFieldId)) {
                    Map<String,Object> iconFieldMap = Optional.ofNullable(fieldPublicDao.getFieldByIdMap(Util.getLongValue(iconFieldId), tenantKey)).orElse(new HashMap<>());
                    iconComponentKey = Util.null2String(iconFieldMap.get("componentKey"));
                }
                if(Util.isNotEmpty(icon.get("iconPathFlag"))) {
                    iconPathFlag = com.zalmevel.ebuilder.form.common.utils.Util.getBooleanValue(Util.null2String(icon.get("iconPathFlag")));
                }
                if(Util.isNotEmpty(icon.get("style"))) {
                    iconStyle = (Map<String,Object>) icon.get("style");
                }
            }
            List<WeaTreeNode> chiNode = new ArrayList<>();
            Map<String, Object> parentFieldMap = new HashMap<>();
            if(!Util.isEmpty(parentField) && !parentField.equals("hrmId") && !parentField.equals("deptId")) {
                Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(nextNode);
                parentFieldMap = ebFormRuntimeService.getFieldById(Util.getLongValue(parentField), appId, tenantKey);
            }
            Map<String, Object> associatedFieldMap = new HashMap<>();
            if (!Util.isEmpty(associatedField)) {
                associatedFieldMap = fieldPublicDao.getFieldByIdMap(Util.getLongValue(associatedField), tenantKey);
            }
            Map<String,Object> nextShowMap = new HashMap<>();
            nextShowMap = fieldPublicDao.getFieldByIdMap(Util.getLongValue(showField), tenantKey);
            Map<String,Object> nextPreMap = new HashMap<>();
            if(!Util.isEmpty(prevPointer)) {
                nextPreMap = fieldPublicDao.getFieldByIdMap(Util.getLongValue(prevPointer), tenantKey);
            }
            Map<String,Object> nextPrimaryMap = new HashMap<>();
            nextPrimaryMap = fieldPublicDao.getFieldByIdMap(Util.getLongValue(primaryKey), tenantKey);
            Map<String,Object> subFieldMapVal = new HashMap<>();

            String parentFieldId = "";
            String parentFieldType = "";
            String parentFieldObjId = "";
            String supPrimaryFieldId = "";
            String supPrimaryFieldType = "";
            String supPrimaryFieldObjId = "";

            if(!Util.isEmpty(parentField) && !parentField.equals("hrmId") && !parentField.equals("deptId")) {
                parentFieldId = Util.null2String(parentFieldMap.get("fieldId"));
                parentFieldType = Util.null2String(parentFieldMap.get("componentKey"));
                parentFieldObjId = Util.null2String(parentFieldMap.get("objId"));
                supPrimaryFieldId = Util.null2String(supNodePrimaryField.get("fieldId"));
                supPrimaryFieldType = Util.null2String(supNodePrimaryField.get("componentKey"));
                supPrimaryFieldObjId = Util.null2String(supNodePrimaryField.get("objId"));
            }
            Obj obj = objDao.selectByPrimaryKey(Util.getLongValue(nextObjId), tenantKey);
            boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(nextObjId));
            String rightSql = "";
            String sqlFrom = "";
            boolean noRightLimit = isNoRightLimit(dataSet);
            if(isPhysicalTable) {
                nextNodeSql = getPhysicalSelectSql(obj, nextPrimaryMap, nextShowMap, nextPreMap, associatedFieldMap, null);
                sqlFrom = getPhysicalSqlFrom(obj, tenantKey, this.employeeId, noRightLimit) + " where 1=1 ";
                rightSql = nextNodeSql + sqlFrom;
            } else {
                rightSql = "select id,form_data_id as formDataId from ebdf_data where tenant_key = '" + tenantKey + "' and delete_type = 0 and obj_id = " + nextObjId;
                nextNodeSql = getNextNodeSelectSql(nextObjId, nextPrimaryMap, nextShowMap, nextPreMap, associatedFieldMap, tenantKey);
                sqlFrom = getSharedSqlFrom(obj, tenantKey, this.employeeId, noRightLimit) + " where 1=1 ";
            }

            RefreshTreeDTO filterDTO = null;
            if (Util.isNotEmpty(refreshFilter.get())) {
                Map<String, RefreshTreeDTO> refreshTreeDTOMap = refreshFilter.get();
                //获取当前树的过滤条件并拼接
                filterDTO = refreshTreeDTOMap.get(nextNodeId);
            }
            String sqlwhere = "";
            sqlwhere+= getSqlWhere(nextObjId, nextNode, filterDTO);
            //查询分类过滤条件
            sqlwhere += appendClassificationSqlWhere(obj.getId(), isPhysicalTable);

            StringBuilder orderBy = getOrderBy(Util.getLongValue(nextObjId), orders);
            if (Util.isNotEmpty(orderFieldList)) {
                nextNodeSql += "," + String.join(",", orderFieldList);
            }
            nextNodeSql += sqlFrom + sqlwhere;

            nextNodeSql = "select * from (" + nextNodeSql + ") t ";

            String parentFieldSql = "";
            String supPrimaryFieldSql = "";
            List<Object> paramsList = new ArrayList<>();
            boolean subFieldFlag = false;
            if(!Util.isEmpty(parentField) && !parentField.equals("hrmId") && !parentField.equals("deptId")) {
                if(supPrimaryFieldId.equals(parentFieldId)) {
                    String preIds = appendInParams(preIdList, paramsList);
                    if (DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())) {
                        nextNodeSql += " where  associated_id in(" + preIds + ")  and (pre_id is null or pre_id::text ='')";
                    } else {
                        nextNodeSql += " where  associated_id in(" + preIds + ")  and (pre_id is null or pre_id ='')";
                    }
                    subFieldFlag = true;
                } else {
                    UserUtils.getCurrentEmp();
                    VformField supField = getVformField(parentFieldMap, subDataSource);
                    VformField supPriField = getVformField(supNodePrimaryField, subDataSource);
                    QueryDto subQueryDto = getQueryDto(subDataSource, supField, supPriField, preIdList);
                    String sourceType = subDataSource.getDsSourceType();
                    Map<String, Object> currentData = Optional.ofNullable(dataSetService.getListDatas(SourceType.valueOf(sourceType), subQueryDto)).orElse(new HashMap<>());
                    List<Map<String, Object>> subDatas = Optional.ofNullable((List<Map<String, Object>>) currentData.get("list")).orElse(new ArrayList<>());
                    // 转为键名不区分大小写的数据
                    List<String> parentFidValList = new ArrayList<>();
                    if (Util.isNotEmpty(subDatas)) {
                        subDatas = EbuilderDBUtil.getCaseInsensitiveMapList(subDatas);
                    }
                    for (Map<String, Object> subData : subDatas){
                        String fieldVal = treeDataSourceUtil.getFieldVal(subData, supField, true);
                        String dataId = treeDataSourceUtil.getFieldVal(subData, supPriField, true);
                        parentFidValList.add(fieldVal);
                        subFieldMapVal.put(fieldVal, dataId);
                    }
                    if(Util.isNotEmpty(parentFidValList)) {
                        String parentIds = appendInParams(parentFidValList, paramsList);
                        if (DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())) {
                            nextNodeSql += " where  associated_id in (" + parentIds + ") and (pre_id is null or pre_id::text ='')";
                        } else {
                            nextNodeSql += " where  associated_id in (" + parentIds + ") and (pre_id is null or pre_id  ='')";
                        }
                    } else {
                        nextNodeSql += " where 1=2 ";
                    }
                }
            } else {
                String preIds = appendInParams(preIdList, paramsList);
                if (DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())) {
                    nextNodeSql += " where  associated_id in(" + preIds + ")  and (pre_id is null or pre_id::text ='')";
                } else {
                    nextNodeSql += " where  associated_id in(" + preIds + ")  and (pre_id is null or pre_id ='')";
                }
            }
            if(primaryIdList!=null && primaryIdList.size()>0) {
                String primaryIds = appendInParams(primaryIdList, paramsList);
                nextNodeSql += "  and  primary_id in(" + primaryIds + ") ";
            }
            nextNodeSql += " " + orderBy;
            log.info("nextNodeData#nextNodeSql execute sql : {}", nextNodeSql);
            String isCardMode = Util.null2String(nextNode.get("isCardMode"));

            Map<String,Map<String,String>> showFieldMap = new HashMap<>();
            List<Map<String, Object>> nextNodeDatas = new ArrayList<>();

            int totalCount = Util.getIntValue(Util.null2String(nodeRightMap.containsKey(nextNodeId + "_nodeDataCount")), 0);
            int nodeNums = 1000 - totalCount;
            if (nodeNums > 0) {
                Page<Map<String, Object>> page = new Page<>(1L, nodeNums);
                ebBaseSelectService.executePageSelectSql(page, nextNodeSql, paramsList, obj, this.employeeId, tenantKey);
                if(Util.isNotEmpty(page.getRecords())) {
                    List<Map<String, Object>> currentData = page.getRecords();
                    nextNodeDatas.addAll(currentData);
                    nextNodeDatas = EbuilderDBUtil.getCaseInsensitiveMapList(nextNodeDatas);
                    nodeRightMap.put(nextNodeId + "_nodeDataCount", currentData.size() + totalCount);
                }
            }
            List<Map<String, Object>> dataList = getCurrentDatas(obj, nextNodeDatas, this.employeeId, tenantKey, nextNode);
            Map<String, Map<String, Object>> dataListMap = dataList.stream()
                    .collect(Collectors.toMap(e -> Util.null2String(e.get("id")), e -> e, (v1, v2) -> v1));

            DataSource dataSource = treeDataSourceUtil.getDataSource(nextNode);

            SimpleEmployee user = new SimpleEmployee();
            user.setId(this.employeeId);
            user.setTenantKey(tenantKey);

            VformField vPrimaryField = getVformField(nextPrimaryMap, dataSource);
            treeDataSourceUtil.threadNodeData.set(dataList);
            TreeActionDTO treeActionDTO = new TreeActionDTO(nextNode.get("action"), vPrimaryField, pageId, compId, nextNodeId,
                    TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, true, user);
            Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
            treeDataSourceUtil.threadNodeData.remove();
            List<Long> formDataIdList = nextNodeDatas.stream().map(item -> Util.getLongValue(Util.null2String(item.get("formDataId")))).collect(Collectors.toList());
            if("true".equals(isCardMode) && Util.isNotEmpty(nextNodeDatas)) {
                Map<String,Object> showFieldCard = (Map<String,Object>) nextNode.get("showFieldCard");
                Map<String, Object>  extParam = new HashMap<>();
                extParam.put("nodeId",nextNodeId);
                showFieldMap = getShowFieldCardInfo(showFieldCard, obj, formDataIdList, nextNodeDatas, null, extParam);
            }
            // 查看权限
            Map<String, Map<String,Object>> currentNodeRightInfo = null;
            // 节点右侧显示数据
            Map<String, List<Map<String, Object>>> currentNodeShowNumber = null;
            // 节点选项集设置
            List<Map<String, Object>> optionSetList = null;
            if (Util.isNotEmpty(nextNode.get("nodeOperateSet"))) {
                Map<String, Object> nodeOperateSet = (Map<String, Object>) nextNode.get("nodeOperateSet");
                String enableRightSet = Util.null2String(nodeOperateSet.get("enableRightSet"));
                if (enableRightSet.equalsIgnoreCase("true")) {
                    // 如果开启了查看权限，同时配置的树形节点为子节点的父节点, 需要判断父节点字段是否有查看权限
                    Map<String, Object> preFieldRight = new HashMap<>();
                    if (Util.isNotEmpty(nextNodeDatas) && Util.isNotEmpty(nextPreMap)) {
                        preFieldRight = getFieldRightMap(obj, nextNodeDatas, nextPreMap);
                    }
                    currentNodeRightInfo = checkTreeRight(obj, rightSql, nextNodeDatas, preFieldRight, nextNodeId, nextLevelNode, nodeOperateSet);
                }
                if (Util.isNotEmpty(nodeOperateSet.get("showNumber"))) {
                    List<Map<String, Object>> showNumber = (List<Map<String, Object>>) nodeOperateSet.get("showNumber");
                    currentNodeShowNumber = handleShowNumber(showNumber, dataList, nextObjId, nextNodeId, nextPrimaryMap, compId, pageId, tenantKey, dataSource);
                }
                if (Util.isNotEmpty(nodeOperateSet.get("optionSet"))) {
                    List<Map<String, Object>> optionSet = (List<Map<String, Object>>) nodeOperateSet.get("optionSet");
                    optionSetList = treeDataSourceUtil.handleOptionSet(optionSet, dataList, nextNodeId, vPrimaryField, compId, pageId, dataSource, user);
                }
            }
            TreeActionDTO showNumActionDTO = new TreeActionDTO(null, vPrimaryField, pageId, compId, nextNodeId,
                    TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, false, user);
            TreeActionDTO optSetActionDTO = new TreeActionDTO(null, vPrimaryField, pageId, compId, nextNodeId,
                    TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, false, user);
            List<String> nextNoderPimaryIds = new ArrayList<>();
            for(Map<String,Object> nextNodeData : nextNodeDatas){
                if (defaultLevel >= 0) {
                    // 解析操作的具体参数值
                    Map<String,Object> customParameters = new HashMap<>();
                    if (newActions.get("actions") instanceof Map) {
                        treeActionDTO.setDataMap(nextNodeData);
                        treeActionDTO.setActions(newActions.get("actions"));
                        treeActionDTO.setSearchUsedFields(false);
                        Map<String, Object> actionParameter = treeDataSourceUtil.newSortActions(treeActionDTO);
                        customParameters.putAll(actionParameter);
                        customParameters.remove("conditionFieldNames");
                        // conditionFieldValueMap [{字段id: 字段值}]
                        Map<String, Object> conditionFieldValueMap = treeDataSourceUtil.getConditionFieldValueMap(newActions, dataListMap, Util.null2String(nextNodeData.get("primary_id")), null);
                        if (Util.isNotEmpty(conditionFieldValueMap)) {
                            customParameters.put("conditionFieldValueMap", conditionFieldValueMap);
                        }
                    } else if (newActions.get("actions") instanceof List) {
                        List<Map<String, Object>> actions = (List<Map<String, Object>>) newActions.get("actions");
                        customParameters = relaceParamsValue(customParameters, actions, nextNodeData);
                    }
                    WeaTreeNode nextTreeNode = new WeaTreeNode();
                    nextTreeNode.setId(nextNodeId + "_" + nextNodeData.get("primary_id"));
                    String formDataId = Util.null2String(nextNodeData.get("formDataId"));
                    Map<String, Object> valueMap = Optional.ofNullable(dataListMap.get(formDataId)).orElse(new HashMap<>());
                    // 只有存在查看权限的配置，才能设置此属性
                    if (Util.isNotEmpty(currentNodeRightInfo)) {
                        Map<String, Object> checkRightInfo = currentNodeRightInfo.get(formDataId);
                        customParameters.put("checkRightInfo", checkRightInfo);
                    }
                    String contentJson = "false";
                    String title = "";
                    if(Util.isNotEmpty(showFieldMap)) {
                        Map<String,String> showCardMap = Optional.ofNullable(showFieldMap.get(formDataId)).orElse(new HashMap<>());
                        nextTreeNode.setContent(JSONObject.toJSONString(showCardMap));
                        contentJson = "true";
                        title = getTitle(nextNode, showCardMap);
                    } else {
                        String content = getShowContent(valueMap, nextShowMap, Util.null2String(nextNodeData.get("content")), isPhysicalTable);
                        String componentKey = Util.null2String(nextShowMap.get("componentKey"));
                        if ((ComponentKeyAndDesc.NumberComponent.getComponentKey().equalsIgnoreCase(componentKey)
                                || ComponentKeyAndDesc.Money.getComponentKey().equalsIgnoreCase(componentKey))
                                && isPhysicalTable && Util.isNotEmpty(content)) {
                            content = getNumberContent(content, nextShowMap);
                        }
                        nextTreeNode.setContent(content);
                        title = content;
                    }
                    customParameters.put("contentJson", contentJson);
                    nextTreeNode.setTitle(title);
                    /**
                     * 节点图标处理
                     * iconPathFlag为false时取图标字段的值，否则使用配置的图标路径
                     * 默认是true
                     */
                    String iconFidVal = iconPath;
                    if(!iconPathFlag) {
                        VformField vformField = new VformField();
                        vformField.setName(iconFieldId);
                        String imgUrl = treeDataSourceUtil.getIconIdOrName(iconComponentKey);
                        iconFidVal = treeDataSourceUtil.getFieldVal(valueMap, vformField, Util.isNotEmpty(imgUrl));
                        if(Util.isNotEmpty(imgUrl) && Util.isNotEmpty(iconFidVal)) {
                            iconFidVal = imgUrl.replace(iconComponentKey, iconFidVal);
                        }
                    }
                    iconFidVal = treeDataSourceUtil.getIconJson(iconPathFlag, iconFidVal, iconStyle);
                    nextTreeNode.setIcon(iconFidVal);
                    // 设置右侧显示数据
                    if (Util.isNotEmpty(currentNodeShowNumber)) {
                        List<Map<String, Object>> showNumList = Optional
                                .ofNullable(currentNodeShowNumber.get(Util.null2String(nextNodeData.get("id")))).orElse(new ArrayList<>());
                        showNumActionDTO.setDataMap(nextNodeData);
                        handleShowNumData(showNumList, showNumActionDTO, dataListMap);
                        customParameters.put("showNum", showNumList);
                    }
                    // 设置节点选项集
                    optSetActionDTO.setDataMap(nextNodeData);
                    customParameters.put("optionSet", treeDataSourceUtil.replaceOptionSet(optionSetList, optSetActionDTO,
                            Util.null2String(nextNodeData.get("id")), dataListMap, null));
                    nextTreeNode.setCustomParameters(customParameters);
                    // 节点父ID
                    nextTreeNode.setParentId(Util.null2String(nextNodeData.get("associated_id")));
                    if(Util.isNotEmpty(subFieldMapVal)) {
                        String assoVal = Util.null2String(nextNodeData.get("associated_id"));
                        nextTreeNode.setParentId(Util.null2String(subFieldMapVal.get(assoVal)));
                    }
                    chiNode.add(nextTreeNode);
                    nextNoderPimaryIds.add(Util.null2String(nextNodeData.get("primary_id")));
                }
            }
            List<WeaTreeNode> nextChildrenNode = new ArrayList<>();
            if (defaultLevel >= 0 && Util.isNotEmpty(nextNoderPimaryIds)) {
                if (!Util.isEmpty(nextPreMap)) {
                    nextChildrenNode= findChildrenNode(nextPrimaryMap, nextShowMap, nextPreMap, defaultLevel-1, nextNoderPimaryIds, nextLevelNode, nextNode, tenantKey, compId, new ArrayList<>(), null);
                }
                /**
                 * 通过运行时服务加载下一级配置节点的数据
                 */
                if (!Util.isEmpty(nextLevelNode)) {
                    EbTreeRuntimeContext context = new EbTreeRuntimeContext();
                    BeanUtils.copyProperties(this, context);
                    context.setRefreshFilter(refreshFilter.get());
                    for(Map<String,Object> node : nextLevelNode) {
                        nextChildrenNode= ebFormRuntimeService.nextNodeData(context, Collections.singletonList(node),tenantKey, defaultLevel-1, nextNoderPimaryIds, nextChildrenNode, nextPrimaryMap, nextObjId, compId, dataSource);
                    }
                }
            }
            for (WeaTreeNode t: chiNode) {
                if (defaultLevel >= 0) {
                    List<WeaTreeNode> children = new ArrayList<>();
                    children.addAll(t.getChildren());
                    String primaryId = t.getId().split("_")[1];
                    String nodeId = t.getId().split("_")[0];
                    for(WeaTreeNode child : nextChildrenNode) {
                        String childPreId = child.getParentId();
                        // 此处应该根据id匹配
                        if(primaryId.equals(childPreId)) {
                            children.add(child);
                        }
                    }
                    if (defaultLevel == 1 && children.size() == 0) {
                        t.setIsLeaf(true);
                    } else if (defaultLevel == 1 && children.size() > 0) {
                        // 只展开到当前层级，子级不随本次返回
                        children.clear();
                    } else if (defaultLevel > 1 && children.size() == 0) {
                        t.setIsLeaf(true);
                    }
                    t.setChildren(children);
                }
            }
            childrenNode.addAll(chiNode);
        }
        return childrenNode;
    }

    private String appendInParams(List<String> values, List<Object> params) {
        List<String> marks = new ArrayList<>();
        for (String value : values) {
            marks.add("?");
            params.add(Util.null2String(value));
        }
        if (marks.isEmpty()) {
            marks.add("?");
            params.add("");
        }
        return String.join(",", marks);
    }

    /**
     * Builds a tree-node select list whose aliases are fixed: primary_id, content, pre_id and, for
     * multi-select, primaryContent and select_field. objId is not read here; each field map
     * carries its own objId, used for the field lookup.
     */
    public  String getSelectSql(String objId, Map<String,Object> primary, Map<String,Object> showField, Map<String, Object> preField, String tenantKey, Map<String,Object> selectFieldMap){
        // The result of this call is discarded, so the line changes nothing in the SQL.
        Util.null2String(DatabaseUtil.getDatabaseId());
        String selectSql = "select form_data_id as formDataId,creator,updater,name,create_time,update_time,id,is_flow,flow_status";
        //主值
        String primaryType = Util.null2String(primary.get("componentKey"));
        String primaryId = Util.null2String(primary.get("fieldId"));
        String primaryObjId = Util.null2String(primary.get("objId"));
        if(ComponentKeyUtil.isDoMultiSelect(primaryType)){
            // A multi-select field yields two correlated subqueries over formdata_option: one
            // aggregating the option CONTENT as primaryContent and one aggregating OPTION_ID as
            // primary_id, so callers get both the labels and the ids.
            selectSql += ","+"(select "+ ebuilderDBUtil.Group_Concat("CONTENT", "formdata_option", "CONTENT", primaryId,false)+" )"+" primaryContent"+","+"(select "+ ebuilderDBUtil.Group_Concat("OPTION_ID", "formdata_option", "OPTION_ID", primaryId,false)+" )"+" primary_id";
        }else {
            String fieldName = "";
            // Field id "5" maps straight to the row's own id column, so no field lookup is made;
            // every other id resolves to a numbered column, e.g. number 12 gives "field_12
            // primary_id".
            if(primaryId.equals("5")){
                fieldName = "id primary_id";
            }else{
                // Assumes getObjFields returns at least one row for this field id; an empty list
                // throws IndexOutOfBoundsException, so an unknown field id fails the whole query
                // build.
                Map<String, Object> field = fieldDao.getObjFields(primaryObjId,tenantKey,primaryId).get(0);
                fieldName = "field_" + field.get("number") + " primary_id";
            }

            selectSql += "," + fieldName;
        }
        //中间节点内容
        String showFieldType = Util.null2String(showField.get("componentKey"));
        String showFieldId = Util.null2String(showField.get("fieldId"));
        String showObjId = Util.null2String(showField.get("objId"));
        if(ComponentKeyUtil.isDoMultiSelect(showFieldType)){
            selectSql += ","+"(select "+ ebuilderDBUtil.Group_Concat("CONTENT", "formdata_option", "CONTENT", showFieldId,false)+" ) " + "content ";
        }else {
            String fieldName = "";
            // Field id "1" is mapped to the fixed name column instead of a numbered field column.
            if(showFieldId.equals("1")){
                // On PostgreSQL the alias is double-quoted; otherwise it is left bare. Later
                // readers of the result look up the column as "content", so both branches must
                // keep that exact name.
                if(DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())){
                    fieldName = "name \"content\"";
                }else{
                    fieldName = "name content";
                }
            }else{
                Map<String, Object> field = fieldDao.getObjFields(showObjId,tenantKey,showFieldId).get(0);
                if(DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())){
                    fieldName = "field_" + field.get("number") + " \"content\"";
                }else{
                    fieldName = "field_" + field.get("number") + " content";
                }
            }

            selectSql += "," + fieldName;
        }
        // When preField is empty a literal null pre_id is still selected, so the result always has
        // a pre_id column and downstream mapping need not check for it.
        if(!Util.isEmpty(preField)){
            String preFieldType = Util.null2String(preField.get("componentKey"));
            String preFieldId = Util.null2String(preField.get("fieldId"));
            String preObjId = Util.null2String(preField.get("objId"));
            if(ComponentKeyUtil.isDoMultiSelect(preFieldType)){
                selectSql += ","+"(select "+ ebuilderDBUtil.Group_Concat("OPTION_ID", "formdata_option", "OPTION_ID", preFieldId,false)+" )" + " pre_id";
            }else {
                //获取字段名称
                String fieldName = "";
                if(preFieldId.equals("5")){
                    fieldName = "id pre_id";
                }else{
                    Map<String, Object> field = fieldDao.getObjFields(preObjId,tenantKey,preFieldId).get(0);
                    fieldName = "field_" + field.get("number") + " pre_id";
                }

                selectSql += "," + fieldName;
            }
        }else {
            selectSql += ", null pre_id";
        }

        //选型字段
        if(Util.isNotEmpty(selectFieldMap)){
            String selectComponentKey = Util.null2String(selectFieldMap.get("componentKey"));
            String selectFieldId = Util.null2String(selectFieldMap.get("fieldId"));
            if(ComponentKeyUtil.isDoMultiSelect(selectComponentKey)){
                selectSql += ","+"(select "+ ebuilderDBUtil.Group_Concat("OPTION_ID", "formdata_option", "OPTION_ID", selectFieldId,false)+" )" + " select_field";
            }
        }
        // Returns only the select list, starting with "select"; the caller appends the FROM and
        // WHERE parts, and the correlated subqueries depend on that outer table.
        return selectSql;
    }

    /**
     * Same layout as getSelectSql plus an associated_id column. The pre field may also resolve to
     * a system field name, and there is no select_field column.
     */
    public  String getNextNodeSelectSql(String objId, Map<String,Object> primary, Map<String,Object> showField, Map<String, Object> preField, Map<String,Object> associatedField, String tenantKey){
        Util.null2String(DatabaseUtil.getDatabaseId());
        String selectSql = "select form_data_id as formDataId,creator,updater,name,create_time,update_time,id,is_flow,flow_status";
        //主值
        String primaryType = Util.null2String(primary.get("componentKey"));
        String primaryId = Util.null2String(primary.get("fieldId"));
        String primaryObjId = Util.null2String(primary.get("objId"));
        if(ComponentKeyUtil.isDoMultiSelect(primaryType)){
            selectSql += ","+"(select "+ ebuilderDBUtil.Group_Concat("CONTENT", "formdata_option", "CONTENT", primaryId,false)+" )"+" primaryContent"+","+"(select "+ ebuilderDBUtil.Group_Concat("OPTION_ID", "formdata_option", "OPTION_ID", primaryId,false)+" )"+" primary_id";
        }else {
            //获取字段名称
            String fieldName = "";
            if(primaryId.equals("5")){
                fieldName = "id primary_id";
            }else{
                Map<String, Object> field = fieldDao.getObjFields(primaryObjId,tenantKey,primaryId).get(0);
                fieldName = "field_" + field.get("number") + " primary_id";
            }

            selectSql += "," + fieldName;
        }
        //中间节点内容
        String showFieldType = Util.null2String(showField.get("componentKey"));
        String showFieldId = Util.null2String(showField.get("fieldId"));
        String showObjId = Util.null2String(showField.get("objId"));
        if(ComponentKeyUtil.isDoMultiSelect(showFieldType)){
            selectSql += ","+"(select "+ ebuilderDBUtil.Group_Concat("CONTENT", "formdata_option", "CONTENT", showFieldId,false)+" )" + " content";
        }else {
            String fieldName = "";
            if(showFieldId.equals("1")){
                if(DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())){
                    fieldName = "name \"content\"";
                }else{
                    fieldName = "name content";
                }
            }else{
                Map<String, Object> field = fieldDao.getObjFields(showObjId,tenantKey,showFieldId).get(0);
                if(DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())){
                    fieldName = "field_" + field.get("number") + " \"content\"";
                }else{
                    fieldName = "field_" + field.get("number") + " content";
                }
            }

            selectSql += "," + fieldName;
        }
        if(!Util.isEmpty(preField)){
            String preFieldType = Util.null2String(preField.get("componentKey"));
            String preFieldId = Util.null2String(preField.get("fieldId"));
            String preObjId = Util.null2String(preField.get("objId"));
            if(ComponentKeyUtil.isDoMultiSelect(preFieldType)){
                // Unlike getSelectSql, the multi-select pre_id here passes "CONTENT" as the third
                // Group_Concat argument while the first is "OPTION_ID"; keep this order of
                // arguments unless the helper's meaning of each argument is known.
                selectSql += ","+"(select "+ ebuilderDBUtil.Group_Concat("OPTION_ID", "formdata_option", "CONTENT", preFieldId,false)+" )" + " pre_id ";
            }else {
                //获取字段名称
                String fieldName = "";
                if(preFieldId.equals("5")){
                    fieldName = "id pre_id";
                }else{
                    Map<String, Object> field = fieldDao.getObjFields(preObjId,tenantKey,preFieldId).get(0);
                    String fieldId = Util.null2String(field.get("id"));
                    // If the resolved field record's id is a system field, its fixed column name
                    // is used in place of field_<number>.
                    if(ListComponentKeyUtil.isSysField(fieldId)){
                        fieldName = ListComponentKeyUtil.getSysFieldNameByFieldId(fieldId) + " pre_id";
                    }else{
                        fieldName = "field_" + field.get("number") + " pre_id";
                    }
                }
                selectSql += "," + fieldName;
            }
        }else {
            selectSql += ", null pre_id";
        }

        if(!Util.isEmpty(associatedField)){
            String associatedFieldType = Util.null2String(associatedField.get("componentKey"));
            String associatedFieldId = Util.null2String(associatedField.get("fieldId"));
            String associatedFieldObjId = Util.null2String(associatedField.get("objId"));
            if(ComponentKeyUtil.isDoMultiSelect(associatedFieldType)){
                selectSql += ","+"(select "+ ebuilderDBUtil.Group_Concat("OPTION_ID", "formdata_option", "CONTENT", associatedFieldId,false)+" )" + " associated_id ";
            }else {
                //获取字段名称
                String fieldName = "";
                // Ids "5", "2" and "6" map straight to the id, creator and updater columns without
                // a lookup; any other id needs a matching row from getObjFields.
                if(associatedFieldId.equals("5")){
                    fieldName = "id associated_id";
                }else if(associatedFieldId.equals("2")){
                    fieldName = "creator associated_id";
                }else if(associatedFieldId.equals("6")){
                    fieldName = "updater associated_id";
                }else {
                    Map<String, Object> field = fieldDao.getObjFields(associatedFieldObjId,tenantKey,associatedFieldId).get(0);
                    fieldName = "field_" + field.get("number") + " associated_id";
                }

                selectSql += "," + fieldName;
            }
        }else {
            // A literal null keeps the associated_id column present even when no associated field
            // is configured.
            selectSql += ", null associated_id";
        }
        return selectSql;
    }

    /**
     * 递归初始化树节点
     */
    public List<WeaTreeNode> findChildrenNode(Map<String, Object> primaryMap,
                                              Map<String, Object> showMap,
                                              Map<String, Object> preMap,
                                              int defaultExpandedLevel,
                                              List<String> preIdList,
                                              List<Map<String, Object>> nextNode,
                                              Map<String, Object> currentNode,
                                              String tenantKey, String compId, List<String> primaryIdList, Map<String, Object> selectFieldMap) {
        List<WeaTreeNode> treeData = new ArrayList<>();
        String currentNodeSql = "";
        String nodeId = Util.null2String(currentNode.get("id"));
        Map<String, Object> dataSet = (Map<String, Object>) currentNode.get("dataset");
        DataSource dataSource = treeDataSourceUtil.getDataSource(currentNode);
        SimpleEmployee user = new SimpleEmployee();
        user.setId(employeeId);
        user.setTenantKey(tenantKey);
        List<Map<String, Object>> orders = (List<Map<String, Object>>) currentNode.get("orderFields");
        String includeSub = Util.null2String(currentNode.get("includeSub"));
        String selectTreeSub = Util.null2String(currentNode.get("selectTreeSub"));
        Map<String, Object> icon = (Map<String, Object>) currentNode.get("icon");
        String iconPath = "";
        String iconFieldId = "";
        String iconComponentKey = "";
        boolean iconPathFlag = true;
        Map<String, Object> iconStyle = new HashMap<>();
        if (!Util.isEmpty(icon)) {
            iconPath = Util.null2String(icon.get("path"));
            iconFieldId = Util.null2String(icon.get("iconField"));
            if (Util.isNotEmpty(iconFieldId)) {
                Map<String, Object> iconFieldMap = Optional.ofNullable(fieldPublicDao.getFieldByIdMap(Util.getLongValue(iconFieldId), tenantKey)).orElse(new HashMap<>());
                iconComponentKey = Util.null2String(iconFieldMap.get("componentKey"));
            }
            if (Util.isNotEmpty(icon.get("iconPathFlag"))) {
                iconPathFlag = com.zalmevel.ebuilder.form.common.utils.Util.getBooleanValue(Util.null2String(icon.get("iconPathFlag")));
            }
            if (Util.isNotEmpty(icon.get("style"))) {
                iconStyle = (Map<String, Object>) icon.get("style");
            }
        }
        List<Map<String, Object>> TnodeDatas = new ArrayList<>();
        String currentObjId = (String) dataSet.get("id");
        StringBuilder orderBy = getOrderBy(Util.getLongValue(currentObjId), orders);
        String nodeDataSql = "";
        boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(currentObjId));
        Obj obj = objDao.selectByPrimaryKey(Util.getLongValue(currentObjId), tenantKey);
        List<Map<String, Object>> fieldOptions = new ArrayList<>();
        Map<String, Map<String, Object>> fieldOptionMap = new HashMap<>();
        Map<String, List<WeaTreeNode>> optionToDataIdMap = new HashMap<>();
        boolean selectFieldFlag = false;
        String enableSelectGroup = Util.null2String(currentNode.get("enableSelectGroup"));
        int optionChildPageNum = 0;
        int optionCurrent = 0;
        boolean optionHasMore = false;
        // 按选择框字段的选项分组
        if (Util.isNotEmpty(selectFieldMap) && Util.isEmpty(preIdList) && enableSelectGroup.equalsIgnoreCase("true")) {
            String otherProperties = Util.null2String(MapUtil.getObjectIgnoreCase(selectFieldMap, "otherProperties"));
            boolean hasTemplate = false;
            Long templateId = 0L;
            if (Util.isNotEmpty(otherProperties)) {
                JSONObject otherPropertiesJson = JSONObject.parseObject(otherProperties);
                hasTemplate = com.zalmevel.ebuilder.form.common.utils.Util.getBooleanValue(com.zalmevel.ebuilder.form.common.utils.Util.null2String(otherPropertiesJson.get("hasTemplate")))
                        || com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(otherPropertiesJson.get("templateId"));
                templateId = Util.getLongValue(Util.null2String(otherPropertiesJson.get("templateId")));
            }
            String selectFieldId = Util.null2String(selectFieldMap.get("fieldId"));
            // Lists the options of the grouping select field. The "order" column is a reserved
            // word, so each database below quotes it in its own way. For database types not named
            // here, no ordering clause is added.
            String optionSql = "select value_key as id,name as optionName from field_option where field_id = ? and tenant_key = ? and is_delete = 0 ";
            if (DatabaseUtil.getDatabaseId().equals(DbType.MYSQL.getDb())) {
                optionSql = optionSql + " order by `order` asc ";
            } else if (!DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())
                    && !DatabaseUtil.getDatabaseId().equals(DbType.SQL_SERVER.getDb())) {
                if (DatabaseUtil.getDatabaseId().equals(DbType.DM.getDb())
                        || DatabaseUtil.getDatabaseId().equals(DbType.ORACLE.getDb())
                        || DatabaseUtil.getDatabaseId().equals(DbType.OSCAR.getDb())) {
                    optionSql = optionSql + " order by \"ORDER\" asc ";
                }
            } else {
                optionSql = optionSql + " order by \"order\" asc ";
            }
            List<Object> paramsList = new ArrayList<>();
            paramsList.add(selectFieldId);
            paramsList.add(tenantKey);
            if (Util.isNotEmpty(pagination) && pagination) {
                if (hasTemplate) {
                    List<FormDataTemplateDetailDto> templateValues = fieldConfigUtils.getSelectTemplateValuesByTemplateId(templateId, tenantKey);
                    if (templateValues != null && templateValues.size() > 0) {
                        int current = 0;
                        int childPageNum = 0;
                        if (Util.isNotEmpty(pageInfoMap)) {
                            current = Util.getIntValue(Util.null2String(pageInfoMap.get("current")), 0);
                            childPageNum = Util.getIntValue(Util.null2String(pageInfoMap.get("childPageNum")), 0);
                        }
                        // This is the offset into the template values. With current=0,
                        // childPageNum=2 and a page size of 200, the slice starts at 400 and ends
                        // at 600, capped at the list size.
                        int count = current + childPageNum * currentPageSize;
                        int realCount = count + currentPageSize;
                        // When the slice reaches the end, there is nothing more to load, so the
                        // page cursor resets to zero. Otherwise optionCurrent is set to the total
                        // number of template values.
                        if (realCount >= templateValues.size()) {
                            realCount = templateValues.size();
                            optionHasMore = false;
                            optionCurrent = 0;
                        } else {
                            optionCurrent = templateValues.size();
                        }
                        // subList throws if count is past the end of the list. That happens when
                        // current plus childPageNum times 200 exceeds the size of templateValues.
                        templateValues = templateValues.subList(count, realCount);
                        // Post-increment: optionChildPageNum takes the value childPageNum had
                        // before the increment, and the increment to the local is then discarded.
                        optionChildPageNum = childPageNum++;
                        for (FormDataTemplateDetailDto templateDetailDto : templateValues) {
                            fieldOptions.add(MapUtil.constructMap(new Object[]{"id", templateDetailDto.getValueKey(),
                                    "optionName", templateDetailDto.getName()}));
                        }
                    }
                } else {
                    Map<String, Object> optionPageDatas = getPageDatas(optionChildPageNum, optionSql, fieldOptions, paramsList, obj);
                    optionChildPageNum = Util.getIntValue(Util.null2String(optionPageDatas.get("childPageNum")));
                    optionHasMore = Boolean.valueOf(Util.null2String(optionPageDatas.get("hasMore")));
                    optionCurrent = Util.getIntValue(Util.null2String(optionPageDatas.get("current")));
                }
            } else if (hasTemplate) {
                List<FormDataTemplateDetailDto> templateValues = fieldConfigUtils.getSelectTemplateValuesByTemplateId(templateId, tenantKey);
                if (templateValues != null && templateValues.size() > 0) {
                    for (FormDataTemplateDetailDto templateDetailDto : templateValues) {
                        fieldOptions.add(MapUtil.constructMap(new Object[]{"id", templateDetailDto.getValueKey(),
                                "optionName", templateDetailDto.getName()}));
                    }
                }
            } else {
                fieldOptions.addAll((Collection) Optional.ofNullable(fieldDao.getOptionByFieldId(selectFieldId, tenantKey)).orElse(new ArrayList<>()));
            }
            // The synthetic option "-1" collects rows whose select field is empty, so every row
            // lands in some group.
            Map<String, Object> notSelected = new HashMap<>();
            notSelected.put("id", "-1");
            notSelected.put("optionName", SystemEnv.getHtmlLabelName(92003L, "\u672a\u5206\u7ec4"));
            fieldOptions.add(notSelected);
            // toMap throws on a duplicate key. This happens if two options share the same id, or
            // if a real option uses the id "-1".
            fieldOptionMap.putAll(fieldOptions.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("id")), e -> e)));
            selectFieldFlag = true;
            //默认展开层数-1
            if (defaultExpandedLevel > 0) {
                defaultExpandedLevel--;
            }
        }
        boolean hasMore = false;
        int current = 0;
        int childPageNum = 0;
        if (Util.isNotEmpty(showMap)) {
            String rightSql = "";
            String sqlFrom = "";
            String sqlWhere = " ";
            RefreshTreeDTO filterDTO = null;
            if (Util.isNotEmpty(refreshFilter.get())) {
                Map<String, RefreshTreeDTO> refreshTreeDTOMap = refreshFilter.get();
                filterDTO = refreshTreeDTOMap.get(nodeId);
            }
            boolean noRightLimit = isNoRightLimit(dataSet);
            if (isPhysicalTable) {
                String backFields = getPhysicalSelectSql(obj, primaryMap, showMap, preMap, new HashMap<>(), selectFieldMap);
                sqlFrom = getPhysicalSqlFrom(obj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
                rightSql = backFields + sqlFrom;
                sqlWhere = sqlWhere + getSqlWhere(currentObjId, currentNode, filterDTO);
                sqlWhere = sqlWhere + appendClassificationSqlWhere(Util.getLongValue(currentObjId), isPhysicalTable);
                String physicalSql = backFields + sqlFrom + " where 1=1 " + sqlWhere;
                nodeDataSql = backFields;
            } else {
                nodeDataSql = getSelectSql(currentObjId, primaryMap, showMap, preMap, tenantKey, selectFieldMap);
                sqlFrom = getSharedSqlFrom(obj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
                sqlWhere = sqlWhere + getSqlWhere(currentObjId, currentNode, filterDTO);
                sqlWhere = sqlWhere + appendClassificationSqlWhere(Util.getLongValue(currentObjId), isPhysicalTable);
                rightSql = "select id,form_data_id as formDataId from ebdf_data where tenant_key = '" + tenantKey
                        + "' and delete_type = 0 and obj_id = " + currentObjId;
            }
            if (Util.isNotEmpty(orderFieldList)) {
                nodeDataSql = nodeDataSql + "," + String.join(",", orderFieldList);
            }
            // Wraps the query so the outer clauses can refer to the aliases pre_id, primary_id and
            // content.
            nodeDataSql = "select * from (" + nodeDataSql + " " + sqlFrom + " " + sqlWhere + ") t";
            List<Object> nodeParamsList = new ArrayList<>();
            String preIds = com.zalmevel.ebuilder.form.common.utils.Util.converString(StringUtils.join(preIdList, ","));
            // Root level: a null preIdList with no primary ids selects the top nodes, meaning rows
            // with a null or empty pre_id. PostgreSQL needs the cast to text before comparing with
            // ''.
            if (preIdList == null && (primaryIdList == null || primaryIdList.size() == 0)) {
                if (DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())) {
                    currentNodeSql = nodeDataSql + "  where (pre_id is null or pre_id::text = '') ";
                } else {
                    currentNodeSql = nodeDataSql + "  where (pre_id is null or pre_id = '') ";
                }
            } else if (Util.isNotEmpty(preIds)) {
                currentNodeSql = nodeDataSql + "  where pre_id in(" + appendInParams(preIdList, nodeParamsList) + ") ";
            } else if (preIdList == null && primaryIdList != null && primaryIdList.size() > 0) {
                currentNodeSql = nodeDataSql + " where 1=1 ";
            }
            if (primaryIdList != null && primaryIdList.size() > 0) {
                currentNodeSql = currentNodeSql + "  and  primary_id in(" + appendInParams(primaryIdList, nodeParamsList) + ") ";
            }
            currentNodeSql = currentNodeSql + orderBy.toString();
            log.info("findChildrenNode execute sql : {}", currentNodeSql);
            if (nodeRightMap == null) {
                nodeRightMap = new HashMap<>();
            }
            // Paging is used only for top-level loads with paging on and option grouping off.
            // Grouped trees page the options instead of the rows.
            if (Util.isEmpty(preIdList) && Util.isNotEmpty(pagination) && pagination
                    && !enableSelectGroup.equalsIgnoreCase("true")) {
                List<Object> paramsList = new ArrayList<>(nodeParamsList);
                Map<String, Object> pageDatas = getPageDatas(childPageNum, currentNodeSql, TnodeDatas, paramsList, obj);
                childPageNum = Util.getIntValue(Util.null2String(pageDatas.get("childPageNum")));
                hasMore = Boolean.valueOf(Util.null2String(pageDatas.get("hasMore")));
                current = Util.getIntValue(Util.null2String(pageDatas.get("current")));
            } else {
                // 每个节点最多加载1000条数据
                int totalCount = Util.getIntValue(Util.null2String(nodeRightMap.get(nodeId + "_nodeDataCount")), 0);
                // Each node id can load at most 1000 rows in total across calls. The running count
                // lives in nodeRightMap under "<nodeId>_nodeDataCount". For example, if 800 rows
                // are already counted, only 200 more are fetched. Once the count reaches 1000,
                // nothing further is queried for that node.
                int nodeNums = 1000 - totalCount;
                if (nodeNums > 0) {
                    Page<Map<String, Object>> page = new Page(1L, nodeNums);
                    List<Object> paramsList = new ArrayList<>(nodeParamsList);
                    ebBaseSelectService.executePageSelectSql(page, currentNodeSql, paramsList, obj, employeeId, tenantKey);
                    if (Util.isNotEmpty(page.getRecords())) {
                        TnodeDatas = page.getRecords();
                        nodeRightMap.put(nodeId + "_nodeDataCount", TnodeDatas.size() + totalCount);
                    }
                }
            }
            if (Util.isNotEmpty(TnodeDatas)) {
                // Database drivers differ in the case of column labels. Switching to
                // case-insensitive maps lets the lookups below, such as "primary_id", work on
                // every database.
                TnodeDatas = EbuilderDBUtil.getCaseInsensitiveMapList(TnodeDatas);
            }
            List<Map<String, Object>> dataList = getCurrentDatas(obj, TnodeDatas, employeeId, tenantKey, currentNode);
            String isCardMode = Util.null2String(currentNode.get("isCardMode"));
            Map<String, Map<String, String>> showFieldMap = new HashMap<>();
            List<Long> formDataIdList = TnodeDatas.stream().map(item -> Util.getLongValue(Util.null2String(item.get("formDataId")))).collect(Collectors.toList());
            if ("true".equals(isCardMode)) {
                // 获取当前节点卡片显示
                Map<String, Object> showFieldCard = (Map<String, Object>) currentNode.get("showFieldCard");
                Map<String, Object> extParam = new HashMap<>();
                extParam.put("nodeId", nodeId);
                showFieldMap = getShowFieldCardInfo(showFieldCard, obj, formDataIdList, TnodeDatas, null, extParam);
            }

            /**
             * 获取当前节点的右侧操作按钮
             * */
            treeDataSourceUtil.threadNodeData.set(dataList);
            VformField vPrimaryField = getVformField(primaryMap, dataSource);
            TreeActionDTO treeActionDTO = new TreeActionDTO(currentNode.get("action"), vPrimaryField, this.pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, true, user);
            Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
            treeDataSourceUtil.threadNodeData.remove();

            //封装节点数据信息
            Map<String, Map<String, Object>> dataListMap = dataList.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("id")), e -> e, (k1, k2) -> k1));
            //判断是否开启节点权限，开启则封装返回
            Map<String, Map<String, Object>> currentNodeRightInfo = null;
            //判断是否开启显示数据，开启则封装返回
            Map<String, List<Map<String, Object>>> currentNodeShowNumber = null;
            //判断是否开启选项集，开启则封装返回
            List<Map<String, Object>> optionSetList = null;
            if (Util.isNotEmpty(currentNode.get("nodeOperateSet"))) {
                Map<String, Object> nodeOperateSet = (Map<String, Object>) currentNode.get("nodeOperateSet");
                String enableRightSet = Util.null2String(nodeOperateSet.get("enableRightSet"));
                if (enableRightSet.equalsIgnoreCase("true")) {
                    Map<String, Object> preFieldRight = new HashMap<>();
                    if (Util.isNotEmpty(TnodeDatas) && Util.isNotEmpty(preMap)) {
                        preFieldRight = getFieldRightMap(obj, TnodeDatas, preMap);
                    }
                    currentNodeRightInfo = checkTreeRight(obj, rightSql, TnodeDatas, preFieldRight, nodeId, nextNode, nodeOperateSet);
                }

                if (Util.isNotEmpty(nodeOperateSet.get("showNumber"))) {
                    List<Map<String, Object>> showNumber = (List<Map<String, Object>>) nodeOperateSet.get("showNumber");
                    currentNodeShowNumber = handleShowNumber(showNumber, dataList, currentObjId, nodeId, primaryMap, compId, pageId, tenantKey, dataSource);
                }

                if (Util.isNotEmpty(nodeOperateSet.get("optionSet"))) {
                    List<Map<String, Object>> optionSet = (List<Map<String, Object>>) nodeOperateSet.get("optionSet");
                    optionSetList = treeDataSourceUtil.handleOptionSet(optionSet, dataList, nodeId, vPrimaryField, compId, pageId, dataSource, user);
                }
            }

            Long fieldId = Util.getLongValue(Util.null2String(showMap.get("fieldId")));
            Map<Long, String> dataIndexMap = new HashMap<>();
            dataIndexMap.put(fieldId, "content");
            List<EncryptFieldConfig> encryptFieldConfigs = encryptHelper.getEncryptFieldConfigs(tenantKey, Arrays.asList(fieldId));
            Map<String, Map<String, String>> encryptDataIndexMap = encryptHelper.getEncryptDataIndexMap(tenantKey, Arrays.asList(fieldId), dataIndexMap, encryptFieldConfigs);
            // If the display field has any encryption mapping, this level returns no nodes at all.
            if (Util.isNotEmpty(encryptDataIndexMap)) {
                return new ArrayList<>();
            }

            List<Map<String, Object>> nodeDatas = new ArrayList<>();
            if (Util.isNotEmpty(TnodeDatas)) {
                List<Long> primary_idList = new ArrayList<>();
                //只保留父节点不在本批数据中的节点
                for (Map<String, Object> nodeData : TnodeDatas) {
                    primary_idList.add(Util.getLongValue(nodeData.get("primary_id")));
                }
                nodeDatas.addAll(TnodeDatas);
                for (Map<String, Object> nodeData : TnodeDatas) {
                    for (Long primary_id : primary_idList) {
                        if (Util.getLongValue(nodeData.get("pre_id")).equals(primary_id)) {
                            // Remove works on the copy nodeDatas, not on the list being iterated,
                            // so the nested loops do not throw a ConcurrentModificationException.
                            nodeDatas.remove(nodeData);
                        }
                    }
                }
            }

            TreeActionDTO showNumActionDTO = new TreeActionDTO(null, vPrimaryField, this.pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, false, user);
            TreeActionDTO optSetActionDTO = new TreeActionDTO(null, vPrimaryField, this.pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, false, user);

            List<String> primaryIds = new ArrayList<>();
            for (Map<String, Object> nodeData : nodeDatas) {
                // Once the remaining expansion depth drops below zero, no nodes are built. That is
                // the limit that ends the recursion.
                if (defaultExpandedLevel >= 0) {
                    Map<String, Object> customParameters = new HashMap<>();
                    //设置初始化数据自定义参数
                    if (newActions.get("actions") instanceof Map) {
                        treeActionDTO.setActions(newActions.get("actions"));
                        treeActionDTO.setDataMap(nodeData);
                        treeActionDTO.setSearchUsedFields(false);
                        Map<String, Object> actionParameter = treeDataSourceUtil.newSortActions(treeActionDTO);

                        customParameters.putAll(actionParameter);
                        customParameters.remove("conditionFieldNames");

                        Map<String, Object> conditionFieldValueMap = treeDataSourceUtil.getConditionFieldValueMap(newActions, dataListMap, Util.null2String(nodeData.get("primary_id")), null);
                        if (Util.isNotEmpty(conditionFieldValueMap)) {
                            customParameters.put("conditionFieldValueMap", conditionFieldValueMap);
                        }
                    } else if (newActions.get("actions") instanceof List) {
                        List<Map<String, Object>> actions = (List<Map<String, Object>>) newActions.get("actions");
                        customParameters = relaceParamsValue(customParameters, actions, nodeData);
                    }

                    String formDataId = Util.null2String(nodeData.get("formDataId"));
                    String dataId = Util.null2String(nodeData.get("id"));
                    Map<String, Object> valueMap = Optional.ofNullable(dataListMap.get(dataId)).orElse(new HashMap<>());
                    if (Util.isNotEmpty(currentNodeRightInfo)) {
                        Map<String, Object> checkRightInfo = currentNodeRightInfo.get(formDataId);
                        customParameters.put("checkRightInfo", checkRightInfo);
                    }

                    // Paging info is attached to each top-level node so the client can ask for the
                    // next page with the same childPageNum and current values.
                    if (pagination && Util.isEmpty(preIdList)) {
                        Map<String, Object> pageInfo = new HashMap<>();
                        pageInfo.put("hasMoreChild", hasMore);
                        pageInfo.put("childCurrent", current);
                        pageInfo.put("childPageNum", childPageNum);
                        customParameters.put("childPageInfo", pageInfo);
                    }

                    WeaTreeNode weaTreeNode = new WeaTreeNode();
                    // The node id is "<nodeId>_<primary_id>". Further down, the primary id is read
                    // back with split("_")[1]. If nodeId itself contains an underscore, that split
                    // would return the wrong piece.
                    weaTreeNode.setId(nodeId + "_" + nodeData.get("primary_id"));
                    String contentJson = "false";
                    String title = "";
                    if (Util.isNotEmpty(showFieldMap)) {
                        Map<String, String> showCardMap = Optional.ofNullable(showFieldMap.get(formDataId)).orElse(new HashMap<>());
                        weaTreeNode.setContent(JSONObject.toJSONString(showCardMap));
                        contentJson = "true";
                        title = getTitle(currentNode, showCardMap);
                    } else {
                        String content = getShowContent(valueMap, showMap, Util.null2String(nodeData.get("content")), isPhysicalTable);
                        String componentKey = Util.null2String(showMap.get("componentKey"));
                        if ((ComponentKeyAndDesc.NumberComponent.getComponentKey().equalsIgnoreCase(componentKey) || ComponentKeyAndDesc.Money.getComponentKey().equalsIgnoreCase(componentKey)) && isPhysicalTable) {
                            if (Util.isNotEmpty(content)) {
                                content = getNumberContent(content, showMap);
                            }
                        }
                        weaTreeNode.setContent(content);
                        title = content;
                    }

                    //增加标题
                    weaTreeNode.setTitle(title);
                    customParameters.put("contentJson", contentJson);

                    //设置icon
                    String iconFidVal = iconPath;
                    if (!iconPathFlag) {
                        VformField vformField = new VformField();
                        vformField.setName(iconFieldId);
                        String imgUrl = treeDataSourceUtil.getIconIdOrName(iconComponentKey);
                        iconFidVal = treeDataSourceUtil.getFieldVal(valueMap, vformField, Util.isNotEmpty(imgUrl));
                        if (Util.isNotEmpty(imgUrl) && Util.isNotEmpty(iconFidVal)) {
                            iconFidVal = imgUrl.replace(iconComponentKey, iconFidVal);
                        }
                    }
                    iconFidVal = treeDataSourceUtil.getIconJson(iconPathFlag, iconFidVal, iconStyle);

                    weaTreeNode.setIcon(iconFidVal);
                    if (Util.isNotEmpty(currentNodeShowNumber)) {
                        List<Map<String, Object>> showNumList = Optional.ofNullable(currentNodeShowNumber.get(Util.null2String(nodeData.get("id")))).orElse(new ArrayList<>());
                        showNumActionDTO.setDataMap(nodeData);
                        handleShowNumData(showNumList, showNumActionDTO, dataListMap);
                        customParameters.put("showNum", showNumList);
                    }
                    optSetActionDTO.setDataMap(nodeData);
                    customParameters.put("optionSet", treeDataSourceUtil.replaceOptionSet(optionSetList, optSetActionDTO, Util.null2String(nodeData.get("primary_id")), dataListMap, null));
                    weaTreeNode.setCustomParameters(customParameters);

                    weaTreeNode.setParentId(Util.null2String(nodeData.get("pre_id")));
                    if (selectFieldFlag) {
                        String selectFieldVal = Util.null2String(nodeData.get("select_field"));
                        if (Util.isEmpty(selectFieldVal)) {
                            selectFieldVal = "-1";
                        }
                        // A multi-select value such as "2,5" puts the same tree node under both
                        // option 2 and option 5.
                        String[] selectOptions = selectFieldVal.split(",");
                        for (String optionId : selectOptions) {
                            List<WeaTreeNode> selectedDataIds = Optional.ofNullable(optionToDataIdMap.get(optionId)).orElse(new ArrayList<>());
                            selectedDataIds.add(weaTreeNode);
                            optionToDataIdMap.put(optionId, selectedDataIds);
                        }
                    }

                    treeData.add(weaTreeNode);
                    //保存父节点id
                    primaryIds.add(Util.null2String(nodeData.get("primary_id")));
                }
            }

            List<WeaTreeNode> childrenNode = new ArrayList<>();
            if (defaultExpandedLevel >= 0 && Util.isNotEmpty(primaryIds)) {
                //递归组装树节点
                if (!Util.isEmpty(preMap)) {
                    // Same-object hierarchy: this recurses one level deeper, using this level's
                    // primary ids as the parent ids. Passing a null selectFieldMap stops option
                    // grouping below the top.
                    childrenNode = findChildrenNode(primaryMap, showMap, preMap, defaultExpandedLevel - 1, primaryIds, nextNode, currentNode, tenantKey, compId, new ArrayList<>(), null);
                }
                if (!Util.isEmpty(nextNode)) {
                    EbTreeRuntimeContext ebTreeRuntimeContext = new EbTreeRuntimeContext();
                    // Copies this bean's properties into the context for the remote call. The
                    // thread-local filter map is set explicitly, because a ThreadLocal's value
                    // cannot cross the call.
                    BeanUtils.copyProperties(this, ebTreeRuntimeContext);
                    ebTreeRuntimeContext.setRefreshFilter(this.refreshFilter.get());

                    for (Map<String, Object> node : nextNode) {
                        // Each call receives the childrenNode gathered so far and returns the new
                        // list. The order of nextNode therefore decides how children from all
                        // linked nodes build up.
                        childrenNode = ebFormRuntimeService.nextNodeData(ebTreeRuntimeContext, Collections.singletonList(node), tenantKey, defaultExpandedLevel - 1, primaryIds, childrenNode, primaryMap, currentObjId, compId, dataSource);
                    }
                }
            }

            //递归插入根节点
            for (WeaTreeNode t : treeData) {
                if (defaultExpandedLevel >= 0) {
                    List<WeaTreeNode> children = new ArrayList<>();
                    String pramaryId = t.getId().split("_")[1];


                    List<String> allSubIds = new ArrayList<>();
                    for (WeaTreeNode child : childrenNode) {
                        String childPreId = child.getParentId();
                        // A child is attached when its parentId equals this node's primary id.
                        if (pramaryId.equals(childPreId)) {
                            children.add(child);

                            Map<String, Object> customParms = child.getCustomParameters();
                            if (Util.isNotEmpty(customParms.get("childSubIds"))) {
                                List<String> childSubIds = (List<String>) customParms.get("childSubIds");
                                allSubIds.addAll(childSubIds);

                                customParms.remove("childSubIds");
                            }
                        }
                    }

                    // A node with no children is marked as a leaf. At depth 1, found children are
                    // cleared so that the node shows as expandable but is not expanded.
                    if ((defaultExpandedLevel == 1 && children.size() == 0) || (defaultExpandedLevel > 1 && children.size() == 0)) {
                        t.setIsLeaf(true);
                    } else if (defaultExpandedLevel == 1 && children.size() > 0) {
                        children.clear();
                    }

                    t.setChildren(children);

                    // childSubIds carries the ids of the whole subtree. Each child's list is
                    // merged into its parent and then removed from the child, so only the topmost
                    // node ends up with the full list.
                    if (Util.isNotEmpty(selectTreeSub) || (includeSub.equalsIgnoreCase("true") && Util.isNotEmpty(preIdList))) {
                        allSubIds.add(pramaryId);

                        Map<String, Object> customParms = t.getCustomParameters();
                        customParms.put("childSubIds", allSubIds);
                    }
                }

            }
        }


        if (selectFieldFlag) {
            Map<String, Object> pageInfo = new HashMap<>();
            Map<String, Object> selectField = (Map<String, Object>) currentNode.get("selectField");

            TreeActionDTO selectActionDTO = new TreeActionDTO(selectField.get("actions"), null, this.pageId, compId, nodeId, TreeTypeEnum.SELECT, null, null, null, dataSource, fieldOptions, true, user);

            Map<String, Object> selectFieldActions = treeDataSourceUtil.newSortActions(selectActionDTO);
            if (pagination) {
                pageInfo.put("hasMoreChild", optionHasMore);
                pageInfo.put("childCurrent", optionCurrent);
                pageInfo.put("childPageNum", optionChildPageNum);
            }
            // This changes the caller's selectFieldMap in place by adding compId.
            selectFieldMap.put("compId", compId);
            VformField selFid = getVformField(selectFieldMap, dataSource);
            // Builds the option-group nodes around treeData. The rows are placed under each option
            // through optionToDataIdMap.
            treeDataSourceUtil.executeSelectFieldData(treeData, selFid, nodeId, selectFieldActions, fieldOptions, optionToDataIdMap, iconPath, pageInfo, Util.isEmpty(showMap), defaultExpandedLevel, compId, pageId, iconStyle, user);
        }

        return treeData;
    }

    /**
     * An empty dataSet gives false. A missing ebuilderDataConfig or dataSetup gives true.
     */
    private boolean isNoRightLimit(Map<String, Object> dataSet){
        boolean noRightLimit = false;
        if(Util.isNotEmpty(dataSet)){
            Map<String, Object> ebuilderDataConfig = (Map<String, Object>)dataSet.get("ebuilderDataConfig");
            if(Util.isEmpty(ebuilderDataConfig)){
                return true;
            }
            Map<String, Object> dataSetup= (Map<String, Object>)ebuilderDataConfig.get("dataSetup");
            if(Util.isEmpty(dataSetup)){
                return true;
            }
            String dataPermission = com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(dataSetup.get("dataPermission"));
            if("ALL".equalsIgnoreCase(dataPermission)){
                noRightLimit = true;
            }
            String newDataPermission = com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(dataSetup.get("newDataPermission"));
            // An empty newDataPermission also gives true, whatever dataPermission holds.
            if(Util.isEmpty(newDataPermission)){
                noRightLimit = true;
            }
        }
        return noRightLimit;
    }

    private String getNumberContent(String content, Map<String, Object> showMap) {
        String configStr = Util.null2String(showMap.get("config"));
        String numberType = "";
        String pointSize = "";
        String componentKey = Util.null2String(showMap.get("componentKey"));
        if(Util.isNotEmpty(configStr)){
            JSONObject config = JSONObject.parseObject(configStr);
            numberType = config.containsKey("numberType")?config.getString("numberType"):"";
            pointSize = config.containsKey("pointSize")?config.getString("pointSize"):"";
        }
        // An empty pointSize or "sel" means no decimal setting, and keepDigits stays null.
        boolean noneConfig = (Util.isEmpty(pointSize) || "sel".equals(pointSize));

        Integer keepDigits = (noneConfig ? null : Integer.valueOf(Util.getIntValue(pointSize)));
        if (noneConfig) {
            if (ComponentKeyAndDesc.NumberComponent.getComponentKey().equalsIgnoreCase(componentKey)) {
                // Number components drop trailing zeros, e.g. "1.500" becomes "1.5". Other
                // components always round to 2 places.
                content = PhysicalTableDataUtils.cleanTailZero(
                        new BigDecimal(content).stripTrailingZeros().toPlainString(), keepDigits);
            } else {
                // content must parse as a BigDecimal, or this throws NumberFormatException.
                content = com.zalmevel.ebuilder.form.common.utils.NumberUtil.getFormatValues(new BigDecimal(content), 2, true, "none");
            }
        } else {
            content = com.zalmevel.ebuilder.form.common.utils.NumberUtil.getFormatValues(new BigDecimal(content), keepDigits, true, "none");
        }
        //符号设置
        if ("percentage".equals(numberType)) {
            content = content + "%";
        } else if ("permil".equals(numberType)) {
            content = content + "‰";
        }
        return content;
    }

    public void initTreeRelation(List<Map<String, Object>> nodes, String tenantKey, String search,
                                                      Map<String, Map<String, Object>> map, Set<String> set, Map<String, Map<String, Object>> rightMap){

    }

    public void initTreeRelation(List<Map<String, Object>> nodes, String tenantKey, String search,
                                 Map<String, Map<String, Object>> map, Set<String> set, Map<String, Map<String, Object>> rightMap,
                                 Map<String, Object> levelLimitMap){
        // This passes an empty dimensionData and a fresh extParm to the full overload.
        initTreeRelation(nodes, tenantKey, search, map, set, rightMap, levelLimitMap, "", new HashMap<>());
    }

    public void initTreeRelation(List<Map<String, Object>> nodes, String tenantKey, String search,
                                 Map<String, Map<String, Object>> map, Set<String> set, Map<String, Map<String, Object>> rightMap,
                                 Map<String, Object> levelLimitMap, String dimensionData){

    }

    public void initTreeRelation(List<Map<String, Object>> nodes, String tenantKey, String search,
                                 Map<String, Map<String, Object>> map, Set<String> set, Map<String, Map<String, Object>> rightMap,
                                 Map<String, Object> levelLimitMap, String dimensionData, Map<String, Object> extParm){
        // One round climbs one level: it loads the parents of the ids in set and returns the ids
        // to look up in the next round.
        Set<String> parentSet = getParent(nodes, tenantKey, search, map, set, rightMap, levelLimitMap, extParm);
        boolean isDimensionRrootNode = treeCommonUtils.checkDimensionRootNode(map, dimensionData);
        // The recursion stops when a round finds no new parents or when map already holds the
        // dimension root node.
        if(parentSet.size() > 0 && !isDimensionRrootNode) {
            initTreeRelation(nodes, tenantKey, search, map, parentSet, rightMap, levelLimitMap, dimensionData, extParm);
        }
    }

    public Set<String> getParent(List<Map<String, Object>> nodes, String tenantKey, String search,
                                 Map<String, Map<String, Object>> map, Set<String> set, Map<String, Map<String, Object>> rightMap,
                                 Map<String, Object> levelLimitMap, Map<String, Object> extParm){
        Set<String> newSet = new HashSet<>();
        Map<String, Object> result;
        if(set.size() == 0){
            // With an empty set this is the first query. Every pid it finds starts at depth 1.
            result = getData(nodes, tenantKey, null, search, map, set, null, null, null, rightMap, null);
            if(Util.isNotEmpty(result.get("map"))){
                Map<String, Map<String, Object>> allSelectDataMap = (Map<String, Map<String, Object>>) result.get("map");
                for(String key : allSelectDataMap.keySet()){
                    Map<String, Object> selectData = allSelectDataMap.get(key);
                    String pid = Util.null2String(selectData.get("pid"));
                    levelLimitMap.put(pid, 1);
                }
            }
        }else{
            result = MapUtil.constructMap("map", map, "set", newSet);
            for(String s : set){
                // Parent lookups run without the search text, so ancestors of matched nodes are
                // loaded even when they do not match.
                search = "";
                Map<String, Map<String, Object>> nodeMap = (Map<String, Map<String, Object>>) result.get("map");
                Set<String> nodeSet = (Set<String>) result.get("set");
                int levelLimit = Util.getIntValue(Util.null2String(levelLimitMap.get(s)), 1);
                // Each parent id carries its depth in levelLimitMap, and the climb stops after 10
                // levels.
                if(levelLimit <= 10){
                    result = getData(nodes, tenantKey, s, search, nodeMap, nodeSet, null, null, null, rightMap, null);
                }else{
                    // level limit exceeded: cut the chain by pointing the children's pid to "<prefix>_null"
                    for(String key : map.keySet()){
                        Map<String, Object> mapData = map.get(key);
                        String pid = Util.null2String(mapData.get("pid"));
                        if(Util.isNotEmpty(pid) && pid.equalsIgnoreCase(s)){
                            String[] pidArr = pid.split("_");
                            pid = pidArr[0] + "_" + "null";
                            mapData.put("pid", pid);
                        }
                    }
                }
                // The entry for s is removed whichever branch ran, so every id is depth-checked
                // only once.
                levelLimitMap.remove(s);
                if(Util.isNotEmpty(result.get("set"))){
                    Set<String> supSet = (Set<String>)result.get("set");
                    String[] setString = supSet.toArray(new String[]{});
                    // Only the first id of the returned set gets the next depth, and HashSet order
                    // decides which one that is.
                    String pid = setString[0];
                    // The new depth is one more than the depth of s, e.g. 3 for s becomes 4 for
                    // its parent.
                    levelLimit++;
                    levelLimitMap.put(pid, levelLimit);
                }
            }
        }
        newSet = (Set<String>)result.get("set");
        // When no further parents are found, the ids of this round are stored as the top-level
        // pids.
        if(Util.isEmpty(newSet)){
            extParm.put("topDataPid", set);
        }
        if(Util.isNotEmpty(result.get("map"))){
            // The JSON round trip copies the result into new plain maps. Clearing and refilling
            // keeps the caller's map object in place.
            String mapJson = JSONObject.toJSONString(result.get("map"));
            Map<String, Map<String, Object>> newMap = (Map<String, Map<String, Object>>)JSONObject.parseObject(mapJson, Map.class);
            map.clear();
            map.putAll(newMap);
        }
        if(Util.isNotEmpty(result.get("rightMap"))){
            String mapJson = JSONObject.toJSONString(result.get("rightMap"));
            Map<String, Map<String, Object>> newMap = (Map<String, Map<String, Object>>)JSONObject.parseObject(mapJson, Map.class);
            rightMap.clear();
            rightMap.putAll(newMap);
        }
        return newSet;
    }

    public Map<String, Object> getData(List<Map<String, Object>> nodes, String tenantKey, String preId, String search,
                                       Map<String, Map<String, Object>> map, Set<String> set, Map<String,Object> supNodePrimaryField,
                                       String supObjId, String supNodeId, Map<String, Map<String, Object>> rightMap, DataSource supDataSource){
        Map<String, Object> result = new HashMap<>();
        result.put("map", map);
        result.put("set", set);
        result.put("rightMap", rightMap);
        // The nodes are queried in order. Each call gets the map and set returned by the one
        // before, so the results build up across nodes.
        for (Map<String, Object> node: nodes) {
            Map<String, Map<String, Object>> nodeMap = (Map<String, Map<String, Object>>)result.get("map");
            Set<String> nodeSet = (Set<String>)result.get("set");
            EbTreeRuntimeContext context = new EbTreeRuntimeContext();
            // The context takes this bean's properties and the calling thread's refresh filter.
            // That filter is only present if it was set on the same thread.
            BeanUtils.copyProperties(this, context);
            context.setRefreshFilter(refreshFilter.get());
            result = ebFormRuntimeService.searchTreeNodeData(context, node, tenantKey, preId, search, nodeMap, nodeSet, supNodePrimaryField, supObjId, supNodeId, rightMap, supDataSource);
        }
        return result;
    }

    public Map<String, Object> searchTreeNodeData(Map<String, Object> node, String tenantKey, String preId, String search,
                                                  Map<String, Map<String, Object>> map, Set<String> set, Map<String,Object> supNodePrimaryField,
                                                  String supObjId, String supNodeId, Map<String, Map<String, Object>> rightMap) {
        return null;
    }

	/**
	 * 	模糊查询
	 * @param node 节点信息
	 * @param tenantKey	租户标识
	 * @param preId 上级节点id
	 * @param search 搜索关键词
	 * @param map 查询返回树结构
	 * @param set 查询是否有子节点
	 * @param supNodePrimaryField 上级节点第一主键字段
	 * @param supObjId 上一个数据表单对象ID
	 * @param supNodeId 上一个节点ID
	 * @param rightMap 节点权限信息
	 * @param subDataSource 关联其他数据表单字段的数据源
	 */
	public Map<String, Object> searchTreeNodeData(final Map<String, Object> node, final String tenantKey, final String preId,final String search,final Map<String, Map<String, Object>> map, final Set<String> set, final Map<String, Object> supNodePrimaryField, final String supObjId, final String supNodeId, final Map<String, Map<String, Object>> rightMap, DataSource subDataSource) {

		List<Map<String,Object>> nodeDatas = new ArrayList<>();//用来存放节点下数据

		String nodeId = Util.null2String(node.get("id"));//树节点id
		String prevPointer =  Util.null2String(node.get("prevPointer"));//上指针
		String primaryKey =  Util.null2String(node.get("primaryKey"));//第一主键
		String showField =  Util.null2String(node.get("showField"));//显示内容字段
		// 如果是卡片模式,获取显示内容字段
		String isCardMode =  Util.null2String(node.get("isCardMode"));//是否启用卡片显示字段
		// In card mode with no display field set, "1" is put in place only so the empty check
		// below passes; the real card fields come from showFieldCard.
		if(Util.isNotEmpty(node.get("showFieldCard")) && "true".equals(isCardMode) && Util.isEmpty(showField)){//卡片模式下未设置显示字段时，以卡片字段作为显示内容
			Map<String, Object> showFieldCard = (Map<String, Object>)node.get("showFieldCard");
			List<Map<String,Object>> fieldInfoList = (List<Map<String,Object>>)showFieldCard.get("field");
			if(Util.isNotEmpty(fieldInfoList)){
				showField = "1";
			}
		}
		// A node with no display field adds nothing and does not recurse into its children.
		if (Util.isEmpty(showField))
			return MapUtil.constructMap("map", map, "set", set,"rightMap",rightMap);

		String parentField =  Util.null2String(node.get("parentField"));//父节点数据关联
		String associatedField =  Util.null2String(node.get("associatedField"));//子节点关联字段
		Map<String,Object> dataSet = (Map<String,Object>) node.get("dataset");

		final String currentObjId = (String) dataSet.get("id");//当前节点数据表单Id

		if(nodeRightMap == null){
			nodeRightMap = new HashMap<>();
		}

		List<Map<String,Object>> orders = (List<Map<String,Object>>) node.get("orderFields");//排序字段

		List<Map<String,Object>> nextNodes = (List<Map<String,Object>>) node.get("nodes");
		Map<String, Object> parentFieldMap = new HashMap<String, Object>();
		if (!Util.isEmpty(parentField)) {

			Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(node);
			parentFieldMap = ebFormRuntimeService.getFieldById(Util.getLongValue(parentField), appId,tenantKey);
		}

		Map<String, Object> associatedFieldMap = new HashMap<String, Object>();
		if (!Util.isEmpty(associatedField)) {
			associatedFieldMap = fieldPublicDao.getFieldByIdMap(Util.getLongValue(associatedField), tenantKey);
		}
		Map<String, Object> preMap = new HashMap<String, Object>();
		if (!Util.isEmpty(prevPointer)) {
			preMap = fieldPublicDao.getFieldByIdMap(Util.getLongValue(prevPointer), tenantKey);
		}
		Map<String, Object> showMap = new HashMap<String, Object>();
		showMap = fieldPublicDao.getFieldByIdMap(Util.getLongValue(showField), tenantKey);

		Map<String, Object> primaryMap = new HashMap<String, Object>();
		primaryMap = fieldPublicDao.getFieldByIdMap(Util.getLongValue(primaryKey), tenantKey);

		Map<String,Object> selectFieldMap = new HashMap<>();
		String enableSelectGroup = Util.null2String(node.get("enableSelectGroup"));
		if("true".equals(enableSelectGroup)){
			Map<String,Object> selectField = (Map<String,Object>)node.get("selectField");
			String selectFieldId = Util.null2String(selectField.get("fieldId"));
			selectFieldMap = Optional.ofNullable(fieldPublicDao.getFieldByIdMap(Util.getLongValue(selectFieldId), tenantKey)).orElse(new HashMap<>());
		}
		// 获取上一个节点数据  的主键字段和父节点关联字段
		String parentFieldId = "";
		String parentFieldType = "";
		String parentFieldObjId = "";
		String supPrimaryFieldId = "";
		String supPrimaryFieldType = "";
		String supPrimaryFieldObjId = "";
		if(!Util.isEmpty(supNodePrimaryField)){
			parentFieldId = Util.null2String(parentFieldMap.get("fieldId"));
			parentFieldType = Util.null2String(parentFieldMap.get("componentKey"));
			parentFieldObjId = Util.null2String(parentFieldMap.get("objId"));
			supPrimaryFieldId = Util.null2String(supNodePrimaryField.get("fieldId"));
			supPrimaryFieldType = Util.null2String(supNodePrimaryField.get("componentKey"));
			supPrimaryFieldObjId = Util.null2String(supNodePrimaryField.get("objId"));
		}

		RefreshTreeDTO filterDTO = null;
		if (Util.isNotEmpty(refreshFilter.get())) {
			Map<String, RefreshTreeDTO> refreshTreeDTOMap = refreshFilter.get();
			filterDTO = refreshTreeDTOMap.get(nodeId);
		}

		String currentNodeSearchSql = ""; //查询当前节点数据sql，用来判断遍历的子节点是否有数据
		String nodeDataSql = ""; //获取当前节点返回的字段sql
		String sqlwhere = "";
		//拼接sql
		sqlwhere += getSqlWhere(currentObjId, node, filterDTO);
		//判断数据表是否是物理表
		Obj currentObj = objDao.selectByPrimaryKey(Util.getLongValue(currentObjId), this.tenantKey);
		boolean isPhysicalTable = "physical".equalsIgnoreCase(Util.null2String(currentObj.getTableType()));


		List<com.zalmevel.ebuilder.form.client.entity.field.ModuleField> fields = null;
		Map<String,String> fieldNameMap = new HashMap<>();
		List<String> fieldIds = new ArrayList<>();
		// 如果是卡片模式,获取字段信息
		Map<String,Object> showFieldCard = (Map<String,Object>)node.get("showFieldCard");
		Map<String,Object> queryFieldsInfo = new HashMap<>();
		if("true".equals(isCardMode)){
			SimpleEmployee user = new SimpleEmployee();
			user.setTenantKey(tenantKey);
			String queryFieldsStr = nodeId+"_queryFieldsInfo";
			// Card query field info is cached per node in nodeRightMap, so on later calls on this
			// instance the stored entry is used, together with the search word that was stored in
			// it.
			if(Util.isNotEmpty(nodeRightMap.get(queryFieldsStr))){
				queryFieldsInfo = (Map<String,Object>)nodeRightMap.get(queryFieldsStr);
			}else{
				List<Map<String,Object>> fieldInfoList = (List<Map<String,Object>>)showFieldCard.get("field");
				if(isPhysicalTable){
					fieldNameMap = physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(currentObj.getFormId()),user);
				}else{
					List<Long> ids = fieldInfoList.stream().map(e -> Util.getLongValue(Util.null2String(e.get("id")))).collect(Collectors.toList());
					List<Map<String,Object>> infoList = Optional.ofNullable(fieldDao.getFieldsByIds(ids,tenantKey)).orElse(new ArrayList<>());
					for(Map<String,Object> info: infoList){
						String fid = Util.null2String(info.get("fieldId"));
						String fName = Util.null2String(info.get("fieldName"));
						String number = Util.null2String(info.get("number"));
						if(FieldsUtil.isSystemField(Util.getLongValue(fid))){
							fieldNameMap.put(fid,fName);
						}else{
							fieldNameMap.put(fid,"field_"+number);
						}
					}
				}

				// The search word and physical-table flag travel to getQueryField inside
				// fieldNameMap alongside the id-to-column entries.
				fieldNameMap.put("search",search);
				fieldNameMap.put("isPhysical",Util.null2String(isPhysicalTable));
				queryFieldsInfo = getQueryField(fieldInfoList,fieldNameMap,new ArrayList<>(),new ArrayList<>(),new HashMap<>());
				nodeRightMap.put(queryFieldsStr,queryFieldsInfo);
			}
			List<Long> fieldIdList = (List<Long>)queryFieldsInfo.get("fieldIdList");
			fieldIds = fieldIdList.stream().map(item -> Util.null2String(item)).collect(Collectors.toList());
			fields = fieldDao.getFields(user.getTenantKey(), Util.null2String(currentObj.getId()), fieldIds, false);
		}
		String moreFieldSqlWhere = "";
		String sysFieldSql = ""; //是物理表才有的系统字段
		// 共享表sql部分
		String currentTableName = "ebdf_data";
		if(isPhysicalTable){
			currentTableName = Util.null2String(currentObj.getTableName());
		}
		String sqlFrom = "";
		boolean noRightLimit = isNoRightLimit(dataSet);//是否无需添加权限

		if (isPhysicalTable) {//判断是物理表还是共享表
			// 物理表sql部分
			String backFields = getPhysicalSelectSql(currentObj, primaryMap,
					showMap, preMap, new HashMap<>(), selectFieldMap);
			sqlFrom = getPhysicalSqlFrom(currentObj, tenantKey, employeeId, noRightLimit)
					+ " where 1=1 ";
			nodeDataSql = backFields;
			sysFieldSql = Util.null2String(queryFieldsInfo.get("sysFieldSql"));
			// 根据标题字段多选文档(冗余表)
			moreFieldSqlWhere = " or id in (select form_table_id from form_table_data_redundancy t2 where t2.field_id in ("+String.join(",",fieldIds)+") and content like '%"+ SecurityUtil.ecodeForSql(search) +"%') ";
		} else {//共享表
			nodeDataSql = getSelectSql(currentObjId, primaryMap, showMap,
					preMap, tenantKey, selectFieldMap);
			sqlFrom = getSharedSqlFrom(currentObj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
			moreFieldSqlWhere = " or EXISTS (select content from formdata_option where data_details in (select id from formdata_detail where field_id in ("+String.join(",",fieldIds)+") and form_data = t.formDataId) and content like '%"+SecurityUtil.ecodeForSql(search)+"%')";
		}
		// 支持自主查询相关字段显示的 内容模糊搜索
		if(Util.isNotEmpty(queryFieldsInfo.get("notMultiSelectFieldNames"))){
			List<String> notMultiSelectFieldNames = (List<String>)queryFieldsInfo.get("notMultiSelectFieldNames");
			StringBuffer nameSql = new StringBuffer();
			nameSql.append("select id from ").append(currentTableName).append(" where ");
			for(int i = 0;i<notMultiSelectFieldNames.size();i++){
				String searchName = ebuilderDBUtil.castFunction(notMultiSelectFieldNames.get(i),"4000");
				if(i == 0){
					nameSql.append(searchName).append(" like '%").append(SecurityUtil.ecodeForSql(search)).append("%'");
				}else{
					nameSql.append(" or ").append(searchName).append(" like '%").append(SecurityUtil.ecodeForSql(search)).append("%'");
				}
			}
			if (!isPhysicalTable) {// 共享表
				nameSql.append(" and obj_id = ").append(Util.getLongValue(currentObjId));
			}
			moreFieldSqlWhere = moreFieldSqlWhere + " or id in ("+nameSql.toString()+") ";
		}
		// 没有多选字段时，不影响之前系统默认标题查询
		if (!"true".equals(isCardMode) && Util.isEmpty(fieldIds)) {
			moreFieldSqlWhere = "";
		}

		// 排序
		StringBuilder orderBy = getOrderBy(Util.getLongValue(currentObjId), orders);

		String backFieldsStr = ""; //展示字段
		if(isPhysicalTable){
			List<String> physicalBackFields = new ArrayList<>();
			// On physical tables the order columns and the multi-select card columns are selected
			// so that ORDER BY and card assembly can see them, with duplicates removed.
			physicalBackFields.addAll(orderFieldList);
			if(Util.isNotEmpty(queryFieldsInfo.get("multiSelectField"))){
				List<Long> multiSelectField = (List<Long>)queryFieldsInfo.get("multiSelectField");
				for(Long fid : multiSelectField){
					String showCardName = Util.null2String(fieldNameMap.get(Util.null2String(fid)));
					if(Util.isNotEmpty(showCardName)){
						physicalBackFields.add(showCardName);
					}
				}
			}
			backFieldsStr = removeDuplicateSearchFields(physicalBackFields);
		}else{
			if(Util.isNotEmpty(orderFieldList)){
				backFieldsStr = ","+String.join(",",orderFieldList);
			}
		}
		nodeDataSql += backFieldsStr;
		// The query is wrapped so that the outer WHERE and ORDER BY can use the aliases content,
		// primary_id and pre_id, and every row carries its tree node id as a literal.
		nodeDataSql = "select t.*,'"+SecurityUtil.ecodeForSql(nodeId)+"' nodeId from (" + nodeDataSql + " " + sqlFrom + " " + sqlwhere + ") t ";

		String searchPreNodeId = "";
		String searchPreId = "";
		if (Util.isEmpty(preId)) { // 当前节点加载
			String sqlWhere = " content like'%" + SecurityUtil.ecodeForSql(search) + "%' ";
			if (isPhysicalTable) { // 物理表
				SimpleEmployee user = new SimpleEmployee();
				user.setId(employeeId);
				user.setTenantKey(tenantKey);
				// 更多字段搜索sql拼接
				moreFieldSqlWhere += handlePhysicalTreeSearch(showMap, queryFieldsInfo, fieldNameMap, search, user);
				// On physical tables the OR alternatives are wrapped in parentheses so that
				// sysFieldSql appended after them applies to all of them. On shared tables
				// moreFieldSqlWhere is appended without parentheses.
				sqlWhere = " ("+ sqlWhere + " " + moreFieldSqlWhere+ ") ";
			} else { // 共享表
				sqlWhere = sqlWhere + moreFieldSqlWhere;
			}
			currentNodeSearchSql = nodeDataSql + " where " + sqlWhere;
			if (Util.isNotEmpty(sysFieldSql)) {
				currentNodeSearchSql += " " + sysFieldSql;
			}
		} else {  // 子级节点加载
			// preId has the form treeNodeId_dataId. Without an underscore searchPreId stays empty,
			// so the query becomes primary_id = ''.
			String[] preIdArray = preId.split("_");
			searchPreNodeId = preIdArray[0]; // 树结构 上一级基础节点id
			if (preIdArray.length >= 2){
				searchPreId = preIdArray[1]; // 此层父树数据id
			}

			// Rows are only loaded when the id prefix names this very node; otherwise
			// currentNodeSearchSql stays empty and the startsWith("select") guard below skips the
			// query.
			if (searchPreNodeId.equals(nodeId)) { // 当获取的是同级时,获取父树数据Id，获取本级树结构
				String prevPointerSql = ""; //prevPointer字段查询SQL
				String primaryFieldSql = ""; //主键字段查询SQL
				// 当前节点数据查询
				currentNodeSearchSql = nodeDataSql + " where primary_id = '" + SecurityUtil.ecodeForSql(searchPreId) + "'";
				// The literal text "null" in the id part means a parent row without a primary
				// value, which needs IS NULL because = 'null' would never match.
				if("null".equals(searchPreId)){
					currentNodeSearchSql = nodeDataSql + " where primary_id is null";
				}
			}
		}
		if (!Util.isEmpty(associatedField)) {
			// PostgreSQL will not compare a non-text pre_id with '' directly, so the column is
			// cast to text first; other databases compare it as is.
			if (DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())) {
				currentNodeSearchSql += " and (pre_id is not null and pre_id::text != '')";
			} else {
				currentNodeSearchSql += " and (pre_id is not null and pre_id != '')";
			}
		}

		// An empty currentNodeSearchSql means the request targets another node, so no data is
		// fetched for this one.
		if (!Util.isEmpty(currentNodeSearchSql) && currentNodeSearchSql.startsWith("select")) {
			currentNodeSearchSql += " " + orderBy;
			// 获取当前节点返回的子节点数据
			// 树节点最多显示数据判断
			int totalCount = Util.getIntValue(Util.null2String(nodeRightMap.get(nodeId+"_nodeDataCount")), 0);
			// The node-wide limit is 1000 rows. The count stored under nodeId_nodeDataCount
			// persists in nodeRightMap across calls on this instance, so each query only fetches
			// what is left, e.g. 700 already loaded leaves a page size of 300, and at 1000 or more
			// the query is skipped.
			int nodeNums = 1000 - totalCount; // 树节点最多显示1000条,减去之前节点查询获取，可返回的子节点数据
			if(nodeNums > 0 ){

				Page<Map<String, Object>> page = new Page<>(1L, nodeNums);
				List<Object> paramsList = new ArrayList<>();
				ebBaseSelectService.executePageSelectSql(page, currentNodeSearchSql, paramsList, currentObj, employeeId, tenantKey);
				if (Util.isNotEmpty(page.getRecords())) {
					List<Map<String,Object>> currentData = page.getRecords(); //当前节点数据
					nodeDatas.addAll(currentData);
					// 处理数据库大小写问题
					nodeDatas = EbuilderDBUtil.getCaseInsensitiveMapList(nodeDatas);
					// Stores the running total, not this page's size, so the next query on the
					// same node subtracts everything loaded so far.
					nodeRightMap.put(nodeId+"_nodeDataCount",currentData.size() + totalCount);
				}
			}
		}

		if (!Util.isEmpty(associatedField)) {
			if (isPhysicalTable) {
				nodeDataSql = getPhysicalSelectSql(currentObj, primaryMap,
						showMap, associatedFieldMap, preMap, null);
				sqlFrom = getPhysicalSqlFrom(currentObj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
			} else {
				nodeDataSql = getNextNodeSelectSql(currentObjId, primaryMap, showMap, associatedFieldMap, preMap, tenantKey);
				sqlFrom = getSharedSqlFrom(currentObj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
			}
			nodeDataSql += backFieldsStr;
			nodeDataSql += sqlFrom + sqlwhere;
			// Associated rows are tagged with supNodeId instead of this node's id, so their pid
			// below points into the previous node's data.
			nodeDataSql = "select t.*,'" + SecurityUtil.ecodeForSql(supNodeId) + "' nodeId from (" + nodeDataSql + ") t ";
			if (Util.isEmpty(preId)) {
				if (DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())) {
					// Associated rows must have a parent link and no associated link of their own,
					// so they are attached under the parent tree node rather than nested.
					currentNodeSearchSql = nodeDataSql + " where  (pre_id is not null and pre_id::text != '') and (associated_id is null or associated_id::text = '')";
				} else {
					currentNodeSearchSql = nodeDataSql + " where  (pre_id is not null and pre_id != '') and (associated_id is null or associated_id = '')";
				}

				String associatedSqlWhere = " and (content like'%" + SecurityUtil.ecodeForSql(search) + "%'  "+moreFieldSqlWhere+")";
				currentNodeSearchSql += associatedSqlWhere;
				if (Util.isNotEmpty(sysFieldSql)) {
					currentNodeSearchSql += " " + sysFieldSql;
				}
			} else {
				String[] preIdArray = preId.split("_");
				searchPreNodeId = preIdArray[0]; // 树结构 父树node
				// Unlike the branch above, this indexes the second part without a length check, so
				// a preId without "_" throws here when an associated field is set.
				searchPreId = preIdArray[1]; // 父树node 下id

				if (searchPreNodeId.equals(nodeId)) { // 当获取的是父树node时,获取上级树数据Id，获取此层树结构

					String associatedFieldSql = "";
					String primaryFieldSql = "";

					if (DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())) {
						currentNodeSearchSql = nodeDataSql + " where  primary_id = '" + SecurityUtil.ecodeForSql(searchPreId) + "' and (pre_id is not null and pre_id::text != '') and (associated_id is null or associated_id::text = '')";
					} else {
						currentNodeSearchSql = nodeDataSql + " where  primary_id = '" + SecurityUtil.ecodeForSql(searchPreId) + "' and (pre_id is not null and pre_id != '') and (associated_id is null or associated_id = '')";
					}
				}
			}

			if (!Util.isEmpty(currentNodeSearchSql) && currentNodeSearchSql.startsWith("select")) {

				// 拼接排序字段
				currentNodeSearchSql += " " + orderBy.toString();

				// 获取关联字段返回的数据
				int totalCount = Util.getIntValue(Util.null2String(nodeRightMap.get(nodeId+"_nodeDataCount")), 0);
				int nodeNums = 1000 - totalCount;
				if(nodeNums > 0){
					Page<Map<String, Object>> page = new Page<>(1L, nodeNums);
					List<Object> paramsList = new ArrayList<>();
					ebBaseSelectService.executePageSelectSql(page, currentNodeSearchSql, paramsList, currentObj, employeeId, tenantKey);
					if (Util.isNotEmpty(page.getRecords())) {
						List<Map<String,Object>> currentData = page.getRecords();
						nodeDatas.addAll(currentData);
						// 处理数据库大小写问题
						nodeDatas = EbuilderDBUtil.getCaseInsensitiveMapList(nodeDatas);
						nodeRightMap.put(nodeId+"_nodeDataCount",currentData.size() + totalCount);
					}
				}

			}

			// 上级主键字段与父节点关联字段不同时，通过数据源将pre_id转换为上级主键值
			// 树节点外部数据 添加数据源配置
			if(!supPrimaryFieldId.equals(parentFieldId)){
				if(Util.isEmpty(subDataSource)){
					subDataSource = new ViewDataSource();
				}
				VformField parentFid = getVformField(parentFieldMap, subDataSource);
				VformField subPriFid = getVformField(supNodePrimaryField, subDataSource);
				List<String> preIdList = nodeDatas.stream().map(e -> Util.null2String(e.get("pre_id"))).collect(Collectors.toList());
				QueryDto subQueryDto = getQueryDto(subDataSource, subPriFid, parentFid,preIdList);
				String sourceType = subDataSource.getDsSourceType();
				Map<String,Object> currentData = Optional.ofNullable(dataSetService.getListDatas(SourceType.valueOf(sourceType), subQueryDto)).orElse(new HashMap<>()); //当前节点数据
				List<Map<String,Object>> subDatas =  Optional.ofNullable((List<Map<String,Object>>)currentData.get("list")).orElse(new ArrayList<>());
				if(Util.isNotEmpty(subDatas)){
					// 处理数据库大小写问题
					subDatas = EbuilderDBUtil.getCaseInsensitiveMapList(subDatas);
					Map<String,Object> subDataMap = new HashMap<>();
					for(Map<String,Object> subdata : subDatas){
						String parentVal = treeDataSourceUtil.getFieldVal(subdata,parentFid,true);
						String subPriFidVal = treeDataSourceUtil.getFieldVal(subdata,subPriFid,true);
						// When several sub rows share one parent value, the last one wins.
						subDataMap.put(parentVal,subPriFidVal);
					}
					for(Map<String,Object> nodeData : nodeDatas){
						String preIdStr = Util.null2String(nodeData.get("pre_id"));
						// pre_id values with no match in the data source are left unchanged.
						if(Util.isNotEmpty(subDataMap.get(preIdStr))){
							nodeData.put("pre_id",Util.null2String(subDataMap.get(preIdStr)));
						}
					}
				}
			}
		}

		// 如果是卡片模式,组合卡片显示字段数据
		Map<String,Object> physicalComplexShowFieldData = new HashMap<>();
		Map<String, Map<String, String>> showFieldMap = new HashMap<>();
		if("true".equals(isCardMode)){
			List<Long> formDataIdList = nodeDatas.stream().map(item -> Util.getLongValue(Util.null2String(item.get("formDataId")))).collect(Collectors.toList());
			Map<String,Object> extParam = new HashMap<>();
			extParam.put("nodeId",nodeId);
			showFieldMap = getShowFieldCardInfo(showFieldCard,currentObj,formDataIdList,nodeDatas,queryFieldsInfo,extParam);
		}else if(isPhysicalTable && ComponentKeyUtil.isDoMultiSelect(Util.null2String(showMap.get("componentKey")))){ // 如果是物理表且为多选文档时,获取标题
			SimpleEmployee user = new SimpleEmployee();
			user.setId(employeeId);
			user.setTenantKey(tenantKey);
			List<Long> formTableIds = nodeDatas.stream().map(e -> Util.getLongValue(Util.null2String(e.get("id")))).collect(Collectors.toList());
			physicalComplexShowFieldData = getDataIdToContentMap(Util.getLongValue(showField),Util.getLongValue(currentObj.getFormId()),formTableIds, user);
		}

		Map<String, Map<String, Object>> currentNodeRightInfo = null;
		if (Util.isNotEmpty(node.get("nodeOperateSet"))) {
			final Map<String, Object> nodeOperateSet = (Map<String, Object>) node.get("nodeOperateSet");
			// 判断是否开启此节点权限设置
			final String enableRightSet = Util.null2String(nodeOperateSet.get("enableRightSet"));
			if (enableRightSet.equalsIgnoreCase("true")) {// 校验更多权限
				Map<String, Object> preFieldRight = new HashMap<>();
				// 获取权限当前节点的上一个节点数据id字段的MAP
				if(Util.isNotEmpty(nodeDatas) && Util.isNotEmpty(preMap)){
					preFieldRight = getFieldRightMap(currentObj, nodeDatas, preMap);
				}

				String checkRightSql = ""; //权限sql
				if(isPhysicalTable){
					checkRightSql = "select id,form_data_id as formDataId from form_table_data where 1=1 " ;
				}else{
					checkRightSql = "select id,form_data_id as formDataId from ebdf_data where 1=1 " ;
				}
				//此树节点权限的map
				 currentNodeRightInfo = checkTreeRight(currentObj, checkRightSql, nodeDatas, preFieldRight,nodeId,nextNodes,nodeOperateSet);

			}
		}
		for (Map<String, Object> nodeData : nodeDatas) {
			Map<String, Object> nodeInfo = new HashMap<String, Object>();
			// pid is treeNodeId_preId, matching the key form used by map and by preId, which links
			// each row to its parent entry.
			nodeInfo.put("pid", nodeData.get("nodeId") + "_" + nodeData.get("pre_id"));
			nodeInfo.put("nodeId", nodeId);
			// 组装展示内容Map
			String formDataId = Util.null2String(nodeData.get("formDataId"));
			Map<String,Object> sysDataMap = new HashMap<>();
			List<String> sysNameList = Arrays.asList("creator","id","name","formDataId","updater","create_time","update_time","is_flow","flow_status");
			for(String sysName : sysNameList){
				String sysVal = Util.null2String(nodeData.get(sysName));
				sysDataMap.put(sysName,sysVal);
			}
			nodeInfo.put("sysDataMap",sysDataMap);
			// 展示字段map
			String title = "";
			// A card-mode node stores its fields as JSON in name and flags this with contentJson,
			// so the client knows to parse it.
			if(Util.isNotEmpty(showFieldMap)){
				Map<String,String> showCardMap = Optional.ofNullable(showFieldMap.get(formDataId)).orElse(new HashMap<>());
				nodeInfo.put("name", JSONObject.toJSONString(showCardMap));
				nodeInfo.put("contentJson", "true");
				title = getTitle(node, showCardMap);
			}else{
				// 展示内容
				String content = Util.null2String(nodeData.get("content"));
				// Multi-select document, address and multilingual display fields give no plain
				// content on physical tables, so the title text comes from the id-to-content map
				// built earlier.
				if(isPhysicalTable && Util.isEmpty(content)){//物理表、多选文档、多选地址、多语言内容为空时，获取标题内容
					String dataId = Util.null2String(nodeData.get("id"));
					content = Util.null2String(physicalComplexShowFieldData.get(dataId));
				}
				// 物理表、数字、金额、标题数字取值
				String componentKey = Util.null2String(showMap.get("componentKey"));
				if ((ComponentKeyAndDesc.NumberComponent.getComponentKey().equalsIgnoreCase(componentKey) || ComponentKeyAndDesc.Money.getComponentKey().equalsIgnoreCase(componentKey)) && isPhysicalTable && Util.isNotEmpty(content)) {
					content = getNumberContent(content,showMap);
				}
				nodeInfo.put("name", content);
				nodeInfo.put("contentJson", "false");
				title = content;
			}
			nodeInfo.put("title",title);
			if("true".equals(enableSelectGroup)){
				String optionId = Util.null2String(nodeData.get("select_field"));
				nodeInfo.put("optionId",optionId);
				nodeInfo.put("enableSelectGroup",enableSelectGroup);
			}
			// The key is this node's id plus the row's primary_id. A repeated primary value
			// overwrites the earlier entry.
			map.put(nodeId + "_" + nodeData.get("primary_id"), nodeInfo);
			// set records which parent keys have children, so a parent can tell it is not a leaf.
			set.add(nodeData.get("nodeId") + "_" + nodeData.get("pre_id"));
			if(Util.isNotEmpty(currentNodeRightInfo)){
				// Rights are looked up by formDataId; a row with no entry stores null in rightMap.
				Map<String,Object> checkRightInfo = currentNodeRightInfo.get(formDataId);
				rightMap.put(nodeId + "_" + nodeData.get("primary_id"), checkRightInfo);
			}
		}

		Map<String, Object> result = new HashMap<String, Object>();
		// Child nodes are loaded through getData with this node's primary field and ids, so their
		// parent links resolve against this level. The same map, set and rightMap collect rows
		// across the whole tree.
		if (!Util.isEmpty(nextNodes)) { // 递归获取所有子节点信息
			DataSource dataSource = treeDataSourceUtil.getDataSource(node);
			result = getData(nextNodes, tenantKey, preId,search, map, set, primaryMap, currentObjId, nodeId,rightMap,dataSource);
		} else {
			result = MapUtil.constructMap("map", map, "set", set,"rightMap",rightMap);
		}

		return result;
	}

    public List<WeaTreeNode> parseTo(List<Map<String, String>> tree, String pid, Map<String, Map<String, Object>> IconAcmap,
        Map<String, Map<String, Object>> rightMap, Map<String, List<WeaTreeNode>> optionToDataIdMap) {
        return null;
    }

    public List<WeaTreeNode> parseTo(List<Map<String, String>> tree, String pid, Map<String, Map<String, Object>> IconAcmap,
        Map<String, Map<String, Object>> rightMap, Map<String, List<WeaTreeNode>> optionToDataIdMap, Map<String, Object> nodeIdTopDataPidMap) {
        List<WeaTreeNode> treeList = new ArrayList<>();
        TreeActionDTO treeActionDTO = new TreeActionDTO();
        for (Map<String, String> t : tree) {
            String p_id = t.get("pid");
            // Tree ids must have the form "<nodeId>_<dataId>"; an id without an underscore makes
            // index [1] throw ArrayIndexOutOfBoundsException, and only the first two segments are
            // used.
            String nodeId = t.get("id").split("_")[0];
            String id = t.get("id").split("_")[1];
            // When a top-data parent is mapped for this node, it replaces the caller's pid for
            // this row and every later row in the loop, since pid is not restored.
            if (Util.isNotEmpty(nodeIdTopDataPidMap) && Util.isNotEmpty(nodeIdTopDataPidMap.get(nodeId))) {
                pid = Util.null2String(nodeIdTopDataPidMap.get(nodeId));
            }

            // This is a substring match, not equality, so a pid such as "1_2" also matches rows
            // whose pid is "11_23"; a row whose "pid" is missing throws NullPointerException here.
            if (p_id.contains(pid)) {
                WeaTreeNode weaTreeNode = new WeaTreeNode();
                weaTreeNode.setId(t.get("id"));
                weaTreeNode.setContent(t.get("name"));
                weaTreeNode.setTitle(t.get("title"));
                List<WeaTreeNode> children = new ArrayList<>();

                // A data id of the literal text "null" marks a row with no data, so no children
                // are searched for it.
                if (!id.equals("null")) {
                    // Recursion passes null for optionToDataIdMap and for the parent map, so
                    // option grouping and top-data parent overrides apply only to the first level.
                    children = this.parseTo(tree, t.get("id"), IconAcmap, rightMap, null,null);
                }
                weaTreeNode.setChildren(children);
                // IconAcmap must hold an entry for every nodeId that appears in the tree, or the
                // next line throws NullPointerException.
                Map<String, Object> map = IconAcmap.get(nodeId);
                Map<String, Object> customParameters = (Map<String, Object>)map.get("customParameters");
                // The shared customParameters of a node type are deep-copied so the removals and
                // puts below affect only this tree node; the value must be Serializable or the
                // clone fails.
                Map<String, Object> newCustomParameters = (Map<String, Object>)SerializationUtils.clone((Serializable)customParameters);
                Map<String, Object> iconValMap = (Map<String, Object>)map.get("iconValMap");

                // The actions entry must be present, since it is dereferenced below without a null
                // check.
                Map<String, Object> newActions = (Map<String, Object>)newCustomParameters.get("actions");

                String pageId = Util.null2String(newCustomParameters.get("pageId"));
                String compId = Util.null2String(newCustomParameters.get("compId"));
                VformField primaryField = (VformField)Optional.ofNullable(newCustomParameters.get("primaryField")).orElse(new VformField());
                DataSource dataSource = (ViewDataSource)Optional.ofNullable(newCustomParameters.get("dataSource")).orElse(new ViewDataSource());
                SimpleEmployee user = (SimpleEmployee)Optional.ofNullable(newCustomParameters.get("user")).orElse(new SimpleEmployee());
                Map<String, Map<String, Object>> dataListMap = (Map<String, Map<String, Object>>)Optional.ofNullable(newCustomParameters.get("dataListMap")).orElse(new HashMap());
                Map<String, Object> dataMap = new HashMap();
                dataMap.put("primaryKey", id);
                // The working objects read above are removed so that only per-node display
                // parameters are kept on the node.
                newCustomParameters.remove("pageId");
                newCustomParameters.remove("compId");
                newCustomParameters.remove("primaryField");
                newCustomParameters.remove("dataSource");
                newCustomParameters.remove("user");
                newCustomParameters.remove("dataListMap");

                // Actions are either a single Map configuration or a List of search entries; any
                // other shape leaves the parameters unchanged.
                if (newActions.get("actions") instanceof Map) {
                    treeActionDTO.initActionDTO(newActions.get("actions"), primaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE,
                        new ArrayList<>(), new ArrayList<>(), dataMap, dataSource, null, false, user);
                    //替换搜索条件中的选项
                    Map<String, Object> actionParameter = treeDataSourceUtil.newSortActions(treeActionDTO);
                    newCustomParameters.putAll(actionParameter);
                    // conditionFieldNames is dropped after newSortActions has merged its results.
                    newCustomParameters.remove("conditionFieldNames");
                    //重新设置组件项名称和值信息
                    Map<String, Object> conditionFieldValueMap = treeDataSourceUtil.getConditionFieldValueMap(newActions, dataListMap, id, null);
                    if (Util.isNotEmpty(conditionFieldValueMap)) {
                        newCustomParameters.put("conditionFieldValueMap", conditionFieldValueMap);
                    }
                } else if (newActions.get("actions") instanceof List) {
                    List<Map<String, Object>> actions = (List<Map<String, Object>>)newActions.get("actions");
                    treeDataSourceUtil.handleSearchParm(actions, newCustomParameters, new ArrayList<>(), id);
                }

                if (Util.isNotEmpty(map.get("currentNodeShowNumber"))) {
                    // Despite the ArrayList fallback, this value is read as a map from data id to
                    // its show-number list; a list here would fail with ClassCastException.
                    Map<String, List<Map<String, Object>>> currentNodeShowNumber = (Map<String, List<Map<String, Object>>>) Optional.ofNullable(map.get("currentNodeShowNumber")).orElse(new ArrayList<>());
                    List<Map<String, Object>> showNumList = Optional.ofNullable(currentNodeShowNumber.get(id)).orElse(new ArrayList<>());
                    Map<String, Object> nodeMap = new HashMap();
                    nodeMap.put("id", Util.null2String(t.get("id")));
                    //重新替换二开业务的占位符信息
                    treeActionDTO.initActionDTO(null, primaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE,
                        new ArrayList<>(), new ArrayList<>(), dataMap, dataSource, null, false, user);
                    handleShowNumData(showNumList, treeActionDTO, dataListMap);
                    newCustomParameters.put("showNum", showNumList);
                }

                //计算optionSet
                if (Util.isNotEmpty(map.get("optionSetList"))) {
                    List<Map<String, Object>> optionSetList = (List<Map<String, Object>>)map.get("optionSetList");
                    //重新替换二开业务的占位符信息
                    treeActionDTO.initActionDTO(null, primaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE,
                        new ArrayList<>(), new ArrayList<>(), dataMap, dataSource, null, false, user);
                    newCustomParameters.put("optionSet", treeDataSourceUtil.replaceOptionSet(optionSetList, treeActionDTO, id, dataListMap, null));
                }

                if (Util.isNotEmpty(rightMap.get(Util.null2String(t.get("id"))))) {
                    Map<String, Object> checkRightInfo = rightMap.get(Util.null2String(t.get("id")));
                    newCustomParameters.put("checkRightInfo", checkRightInfo);
                }
                String contentJson = Util.null2String(t.get("contentJson"));

                // Any value other than the text "true" is stored as "false", so contentJson is
                // always one of these two.
                if ("true".equals(contentJson)) {
                    newCustomParameters.put("contentJson", contentJson);
                } else {
                    newCustomParameters.put("contentJson", "false");
                }

                String iconPath = Util.null2String(map.get("icon"));

                // A per-row icon map, when present, replaces the node-level icon path even if the
                // row has no entry, which gives an empty path.
                if (Util.isNotEmpty(iconValMap)) {
                    iconPath = Util.null2String(iconValMap.get(id));
                }

                Map<String, Object> iconStyle = (Map<String, Object>)Optional.ofNullable(map.get("iconStyle")).orElse(new HashMap());
                boolean iconPathFlag = com.zalmevel.ebuilder.form.common.utils.Util.getBooleanValue(Util.null2String(map.get("iconPathFlag")));
                iconPath = treeDataSourceUtil.getIconJson(iconPathFlag, iconPath, iconStyle);
                weaTreeNode.setIcon(iconPath);
                weaTreeNode.setCustomParameters(newCustomParameters);

                // Leaf state is only ever set to true; nodes with children keep the WeaTreeNode
                // default.
                if (children.size() == 0) {
                    weaTreeNode.setIsLeaf(true);
                }

                String enableSelectGroup = Util.null2String(t.get("enableSelectGroup"));

                // Each option id becomes a key "<nodeId>_<option>" listing the tree nodes in that
                // group; a row with no option goes under "-1", so with nodeId 5 it is stored under
                // "5_-1".
                if ("true".equals(enableSelectGroup) && optionToDataIdMap != null) {
                    String optionId = Util.null2String(t.get("optionId"));
                    if (Util.isEmpty(optionId)) {
                        optionId = "-1";
                    }
                    String[] selectOptions = optionId.split(",");
                    for (String option : selectOptions) {
                        List<WeaTreeNode> selectedDataIds =
                            Optional.ofNullable(optionToDataIdMap.get(nodeId + "_" + option)).orElse(new ArrayList<>());
                        selectedDataIds.add(weaTreeNode);
                        optionToDataIdMap.put(nodeId + "_" + option, selectedDataIds);
                    }
                }
                treeList.add(weaTreeNode);
            }
        }
        return treeList;
    }

    /**
     * 梳理节点图标和操作配置信息
     */
    public Map<String, Object> sortIconAndActionData(Map<String, Object> node) {
        return null;
    }

    /**
     * Builds the icon, action and parameter settings for one node configuration, keyed by node id,
     * and adds the settings of all nested node levels to the same map.
     */
    public Map<String, Map<String, Object>> newSortIconAndActionData(Map<String, Object> node) {
        String nodeId = Util.null2String(node.get("id"));
        Map<String, Object> icon = (Map<String, Object>)node.get("icon");
        String iconPath = "";
        String iconFieldId = "";
        String iconComponentKey = "";
        boolean iconPathFlag = true;
        Map<String, Object> iconStyle = new HashMap<>();

        // Without an icon configuration the defaults hold: an empty path, a fixed-path flag of
        // true and no style.
        if (!Util.isEmpty(icon)) {
            iconPath = Util.null2String(icon.get("path"));
            iconFieldId = Util.null2String(icon.get("iconField"));

            // The component key of the icon field is used below to turn stored field values into
            // image addresses.
            if (Util.isNotEmpty(iconFieldId)) {
                Map<String, Object> iconFieldMap =
                    (Map<String, Object>)Optional.ofNullable(fieldPublicDao.getFieldByIdMap(Util.getLongValue(iconFieldId), tenantKey)).orElse(new HashMap());
                iconComponentKey = Util.null2String(iconFieldMap.get("componentKey"));
            }

            if (Util.isNotEmpty(icon.get("iconPathFlag"))) {
                iconPathFlag = com.zalmevel.ebuilder.form.common.utils.Util.getBooleanValue(Util.null2String(icon.get("iconPathFlag")));
            }

            if (Util.isNotEmpty(icon.get("style"))) {
                iconStyle = (Map<String, Object>)icon.get("style");
            }
        }
        String primaryKey = Util.null2String(node.get("primaryKey"));
        Map<String, Object> primaryMap = new HashMap<>();
        primaryMap = fieldPublicDao.getFieldByIdMap(Util.getLongValue(primaryKey), tenantKey);
        Map<String, Object> dataSet = (Map<String, Object>)node.get("dataset");
        // The node configuration must contain a dataset with an id, or this line throws.
        String currentObjId = (String)dataSet.get("id");
        Obj obj = Optional.ofNullable(objDao.selectByPrimaryKey(Util.getLongValue(currentObjId), tenantKey)).orElse(new Obj());
        Map<String, Object> customParameters = new HashMap<>();
        Map<String, List<Map<String, Object>>> nodeDataListMap =
            (Map<String, List<Map<String, Object>>>)Optional.ofNullable(node.get("nodeDataListMap")).orElse(new HashMap<>());
        List<Map<String, Object>> nodeSysDatas = Optional.ofNullable(nodeDataListMap.get(nodeId)).orElse(new ArrayList<>());
        // The shared data map is taken off the node so it is not passed on with it; it is given
        // back to the nested levels through sortIconAndAction.
        node.remove("nodeDataListMap");
        List<Map<String, Object>> dataList = this.getCurrentDatas(obj, nodeSysDatas, employeeId, tenantKey, node);
        Map<String, Map<String, Object>> dataListMap =
            dataList.stream().collect(Collectors.toMap((e) -> Util.null2String(e.get("id")), (e) -> e, (v1, v2) -> v1));
        DataSource dataSource = treeDataSourceUtil.getDataSource(node);
        VformField vPrimaryField = getVformField(primaryMap, dataSource);
        SimpleEmployee user = new SimpleEmployee();
        user.setId(employeeId);
        user.setTenantKey(tenantKey);
        // The node's rows are made visible to newSortActions through a thread-local and cleared
        // right after, so no data is left on a pooled thread.
        treeDataSourceUtil.threadNodeData.set(dataList);
        TreeActionDTO treeActionDTO =
            new TreeActionDTO(node.get("action"), vPrimaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList(), new ArrayList(), null, dataSource, null, true, user);
        Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
        treeDataSourceUtil.threadNodeData.remove();
        customParameters.put("actions", newActions);
        customParameters.put("pageId", pageId);
        customParameters.put("compId", compId);
        customParameters.put("primaryField", vPrimaryField);
        customParameters.put("dataSource", dataSource);
        customParameters.put("user", user);
        customParameters.put("dataListMap", dataListMap);
        Map<String, Map<String, Object>> result = new HashMap<>();
        Map<String, Object> iconAndActionMap = new HashMap<>();
        // When the icon is not a fixed path, each row's icon comes from the icon field's value; if
        // an image address template exists, the component key inside it is replaced by that value.
        if (!iconPathFlag) {
            Map<String, Object> iconValMap = new HashMap<>();
            for (Map<String, Object> data : dataList) {
                VformField vformField = new VformField();
                vformField.setName(iconFieldId);
                String imgUrl = treeDataSourceUtil.getIconIdOrName(iconComponentKey);
                String iconFidVal = treeDataSourceUtil.getFieldVal(data, vformField, Util.isNotEmpty(imgUrl));

                if (Util.isNotEmpty(imgUrl) && Util.isNotEmpty(iconFidVal)) {
                    iconFidVal = imgUrl.replace(iconComponentKey, iconFidVal);
                }
                String dataId = Util.null2String(data.get("id"));
                iconValMap.put(dataId, iconFidVal);
            }
            iconAndActionMap.put("iconValMap", iconValMap);
        }
        Map<String, List<Map<String, Object>>> currentNodeShowNumber = null;
        List<Map<String, Object>> optionSetList = null;

        if (Util.isNotEmpty(node.get("nodeOperateSet"))) {
            Map<String, Object> nodeOperateSet = (Map<String, Object>)node.get("nodeOperateSet");

            if (Util.isNotEmpty(nodeOperateSet.get("showNumber"))) {
                List<Map<String, Object>> showNumber = (List<Map<String, Object>>)nodeOperateSet.get("showNumber");
                currentNodeShowNumber = handleShowNumber(showNumber, dataList, currentObjId, nodeId, primaryMap, compId, pageId, tenantKey, dataSource);
            }

            if (Util.isNotEmpty(nodeOperateSet.get("optionSet"))) {
                List<Map<String, Object>> optionSet = (List<Map<String, Object>>)nodeOperateSet.get("optionSet");
                optionSetList = treeDataSourceUtil.handleOptionSet(optionSet, dataList, nodeId, vPrimaryField, compId, pageId, dataSource, user);
            }
        }
        iconAndActionMap.put("iconPathFlag", iconPathFlag);
        iconAndActionMap.put("icon", iconPath);
        iconAndActionMap.put("iconStyle", iconStyle);
        iconAndActionMap.put("customParameters", customParameters);

        if (Util.isNotEmpty(currentNodeShowNumber)) {
            iconAndActionMap.put("currentNodeShowNumber", currentNodeShowNumber);
        }

        if (Util.isNotEmpty(optionSetList)) {
            iconAndActionMap.put("optionSetList", optionSetList);
        }
        result.put(nodeId, iconAndActionMap);
        List<Map<String, Object>> nextLevelNodes = (List<Map<String, Object>>)node.get("nodes");
        // Nested node levels are handled through the runtime RPC service and their results share
        // this map, so equal node ids at different levels overwrite one another.
        if (Util.isNotEmpty(nextLevelNodes)) {
            Map<String, Map<String, Object>> nextLevelMap = this.sortIconAndAction(nextLevelNodes, nodeDataListMap);
            if (Util.isNotEmpty(nextLevelMap)) {
                result.putAll(nextLevelMap);
            }
        }
        return result;
    }

    /**
     * 梳理节点图标和操作配置信息
     */
    public Map<String, Map<String, Object>> sortIconAndAction(List<Map<String, Object>> nodes) {
        return null;
    }

    /**
     * Each node is sent to the runtime service together with a context copied from this bean,
     * because the remote side builds the settings and does not share this instance.
     */
    public Map<String, Map<String, Object>> sortIconAndAction(List<Map<String, Object>> nodes,
        Map<String, List<Map<String, Object>>> nodeDataListMap) {
        Map<String, Map<String, Object>> map = new HashMap<>();
        EbTreeRuntimeContext context = new EbTreeRuntimeContext();
        // Copies matching bean properties such as tenant, page, component and employee into the
        // context; the thread-local refresh filter is set separately just below.
        BeanUtils.copyProperties(this, context);
        context.setRefreshFilter(refreshFilter.get());
        for (Map<String, Object> node : nodes) {
            Util.null2String(node.get("id"));
            // The same data map is attached to every node in the list, so all nodes at one level
            // read from one shared set of rows.
            if (Util.isNotEmpty(nodeDataListMap)) {
                node.put("nodeDataListMap", nodeDataListMap);
            }
            Map<String, Map<String, Object>> iconAndActionMap = this.ebFormRuntimeService.newSortIconAndActionData(context, node);
            map.putAll(iconAndActionMap);
        }
        return map;
    }

    public List<Map<String, Object>> sortActions(List<Map<String, Object>> actions, Map<String, Object> primaryMap, String objId, String pageId,
        String compId, String nodeId, String TreeNodeType, List<HrmEmployee> hrmEmployeeList, List<HrmDepartment> hrmDepartmentList) {
        return null;
    }

    /**
     * 动作参数赋值
     *
     * @param actions   动作
     */
    public List<Map<String, Object>> sortActions(List<Map<String, Object>> actions, Map<String, Object> primaryMap, String objId,
                                                 String pageId, String compId, String nodeId, String TreeNodeType, List<HrmEmployee> hrmEmployeeList, List<HrmDepartment> hrmDepartmentList, List<Map<String, Object>> dataList) {
        if (Util.isNotEmpty(actions)) {
            SimpleEmployee user = new SimpleEmployee();
            user.setTenantKey(tenantKey);
            user.setId(employeeId);
            // A null dataList is replaced by an empty list, so the per-row loops below run zero
            // times instead of failing.
            if (Util.isEmpty(dataList)) {
                dataList = new ArrayList<>();
            }
            //当前节点数据在处理动作期间放入线程变量
            treeDataSourceUtil.threadNodeData.set(dataList);
            for (Map<String, Object> action : actions) {
                String eventType = Util.null2String(action.get("type"));
                // Refresh actions do not go through parameter filling. Each one gets its own new
                // empty set, so no state is carried from one refresh action to the next.
                if (eventType.equalsIgnoreCase("RefreshComp")) {
                    treeDataSourceUtil.handleRefreshAction(action, null, dataList, new HashSet<>());
                } else {
                    String actionId = Util.null2String(action.get("id"));
                    Map<String, Object> record = (Map<String, Object>) action.get("record");
                    if (Util.isNotEmpty(record)) {
                        List<Map<String, Object>> params = (List<Map<String, Object>>) record.get("params");
                        Map<String, Object> page = (Map<String, Object>) record.get("page");
                        String urlType = Util.null2String(record.get("urlLinkType"));
                        String urlFieldId = Util.null2String(record.get("urlFieldId"));
                        // The link type and URL field are taken from the record only when both are
                        // present there. Otherwise both are read from page, so page must be
                        // non-null in that case.
                        if (Util.isEmpty(urlType) || Util.isEmpty(urlFieldId)) {
                            urlType = Util.null2String(page.get("urlType"));
                            urlFieldId = Util.null2String(page.get("urlFieldId"));
                        }
                        // A type of "0" or empty means parameter passing. Any other type is
                        // treated as a URL action, but only when a URL field id exists; if not,
                        // the record is left as it is.
                        if ("0".equals(urlType) || Util.isEmpty(urlType)) {//动作名称中的参数传递赋值
                            if (Util.isNotEmpty(params)) {
                                for (Map<String, Object> param : params) {
                                    // Params without a "type" key are skipped entirely and keep
                                    // their name and value.
                                    if (param.containsKey("type")) {
                                        // Builds a key unique to page, component, node and action.
                                        // For example, "p1", "c2", "n3" and "a4" give
                                        // "p1_c2_n3_a4".
                                        param.put("targetConditionId", pageId + "_" + compId + "_" + nodeId + "_" + actionId);
                                        if (param.get("name") instanceof Map) {//左字段不能为空
                                            param.put("openSource", "tree");
                                            Map<String, Object> leftFieldInfo = (Map<String, Object>) param.get("name");
                                            String leftFieldId = Util.null2String(leftFieldInfo.get("id"));
                                            String leftFieldCompKey = Util.null2String(leftFieldInfo.get("compType"));
                                            // System fields take their component key from the
                                            // field id rather than from compType. Ids "11" and
                                            // "12" are the exception and keep the compType sent by
                                            // the client.
                                            if (FieldsUtil.isSystemField(Util.getLongValue(leftFieldId)) && !(leftFieldId.equals("11") || leftFieldId.equals("12"))) {
                                                leftFieldCompKey = ListComponentKeyUtil.getSysFieldComponentKeyByFieldId(leftFieldId);
                                            }
                                            param.put("leftFieldId", leftFieldId);
                                            String type = Util.null2String(param.get("type"));
                                            // One entry is produced per data row, keyed by the row
                                            // id under both primaryKey and treeDataId.
                                            if ("1".equals(TreeNodeType) || "".equals(TreeNodeType)) {
                                                List<Map<String, Object>> actionValues = new ArrayList<>();
                                                for (Map<String, Object> data : dataList) {
                                                    Map<String, Object> actionVal = new HashMap<>();
                                                    String id = Util.null2String(data.get("id"));
                                                    actionVal.put("primaryKey", id);
                                                    actionVal.put("treeDataId", id);
                                                    if (type.equalsIgnoreCase("fixed")) {//判断右边的类型是否是普通参数
                                                        String rightParser = Util.null2String(param.get("value"));
                                                        String rightVal = SystemVariableParser.parse(rightParser);
                                                        // Multi-select targets need a list of options, so
                                                        // the parsed value is expanded into option maps.
                                                        // Other targets take the parsed string as it is.
                                                        if (ComponentKeyUtil.isDoMultiSelect(leftFieldCompKey)) {
                                                            List<Map<String, Object>> rightValList = treeDataSourceUtil.getSysParserData(rightVal, rightParser, user);
                                                            actionVal.put("value", rightValList);
                                                        } else {
                                                            actionVal.put("value", rightVal);
                                                        }
                                                    } else {//右字段必需为当前form的字段
                                                        Map<String, Object> rightFieldInfo = (Map<String, Object>) param.get("value");
                                                        String rightFieldId = Util.null2String(rightFieldInfo.get("id"));
                                                        rightFieldId = FieldsUtil.getSystemKeyById(rightFieldId);
                                                        if (ComponentKeyUtil.isDoMultiSelect(leftFieldCompKey)) {
                                                            List<Map<String, Object>> values = new ArrayList<>();
                                                            // A list value is copied as-is. A scalar is wrapped
                                                            // into a single {id, name} option with the same text
                                                            // in both keys. An empty scalar leaves "value"
                                                            // absent for that row.
                                                            if (data.get(rightFieldId) instanceof List) {
                                                                List<Map<String, Object>> list = (List<Map<String, Object>>) data.get(rightFieldId);
                                                                values.addAll(list);
                                                                actionVal.put("value", values);
                                                            } else {
                                                                Map<String, Object> value = new HashMap<>();
                                                                String val = Util.null2String(data.get(rightFieldId));
                                                                if (Util.isNotEmpty(val)) {
                                                                    value.put("id", Util.null2String(val));
                                                                    value.put("name", val);
                                                                    values.add(value);
                                                                    actionVal.put("value", values);
                                                                }
                                                            }
                                                        } else {
                                                            VformField rightField = new VformField();
                                                            rightField.setId(Util.getLongValue(rightFieldId));
                                                            rightFieldId = FieldsUtil.getSystemKeyById(rightFieldId);
                                                            rightField.setName(rightFieldId);
                                                            String val = treeDataSourceUtil.getFieldVal(data, rightField, true);
                                                            actionVal.put("value", val);
                                                        }
                                                    }
                                                    actionValues.add(actionVal);
                                                }
                                                param.put("openSourceId", actionValues);
                                            } else {
                                                // When the right side is neither fixed nor
                                                // FORMFIELDS, the HRM property defaults to "id".
                                                String valueId = "id";
                                                String rightParser = "";
                                                if (type.equalsIgnoreCase("fixed")) {//判断右边的类型是否是普通参数
                                                    rightParser = Util.null2String(param.get("value"));
                                                    valueId = SystemVariableParser.parse(rightParser);
                                                } else if (type.equalsIgnoreCase("FORMFIELDS")) {
                                                    if ((param.get("value") instanceof Map)) {
                                                        Map<String, Object> name = (Map<String, Object>) param.get("value");
                                                        valueId = Util.null2String(name.get("id"));
                                                    }
                                                }
                                                if ("2".equals(TreeNodeType)) {//全部
                                                    List<Map<String, Object>> hrmDepartmentMapList = treeDataSourceUtil.DeptToMap(hrmDepartmentList, valueId, type, leftFieldCompKey, rightParser, user);
                                                    List<Map<String, Object>> hrmEmployeeMapList = treeDataSourceUtil.HrmToMap(hrmEmployeeList, valueId, true, user, type, leftFieldCompKey, rightParser);
                                                    // Departments come first in the combined list, then
                                                    // employees.
                                                    hrmDepartmentMapList.addAll(hrmEmployeeMapList);
                                                    param.put("openSourceId", hrmDepartmentMapList);
                                                } else if ("3".equals(TreeNodeType)) {//部门
                                                    List<Map<String, Object>> hrmDepartmentMapList = treeDataSourceUtil.DeptToMap(hrmDepartmentList, valueId, type, leftFieldCompKey, rightParser, user);
                                                    param.put("openSourceId", hrmDepartmentMapList);
                                                } else if ("4".equals(TreeNodeType) || "5".equals(TreeNodeType)) {//人员
                                                    List<Map<String, Object>> hrmEmployeeMapList = treeDataSourceUtil.HrmToMap(hrmEmployeeList, valueId, true, user, type, leftFieldCompKey, rightParser);
                                                    param.put("openSourceId", hrmEmployeeMapList);
                                                }
                                            }
                                            // The raw name and value are dropped once their
                                            // resolved form has been stored under leftFieldId and
                                            // openSourceId.
                                            param.remove("name");
                                            param.remove("value");
                                        } else {//左边不为Map可能是个固定值
                                            String type = Util.null2String(param.get("type"));
                                            if ("1".equals(TreeNodeType) || "".equals(TreeNodeType)) {
                                                List<Map<String, Object>> actionValues = new ArrayList<>();
                                                for (Map<String, Object> data : dataList) {
                                                    Map<String, Object> actionVal = new HashMap<>();
                                                    String id = Util.null2String(data.get("id"));
                                                    actionVal.put("treeDataId", id);
                                                    actionVal.put("primaryKey", id);
                                                    // A map on the right side is resolved only for
                                                    // FORMFIELDS (the row's field value) or DataList
                                                    // (the map copied through). Any other type leaves
                                                    // "value" unset for that row.
                                                    if (param.get("value") instanceof Map) {//判断右边的类型是否是普通参数
                                                        Map<String, Object> rightFieldInfo = (Map<String, Object>) param.get("value");
                                                        if ("FORMFIELDS".equalsIgnoreCase(type)) {
                                                            String rightFieldId = Util.null2String(rightFieldInfo.get("id"));
                                                            VformField rightField = new VformField();
                                                            rightField.setId(Util.getLongValue(rightFieldId));
                                                            rightFieldId = FieldsUtil.getSystemKeyById(rightFieldId);
                                                            rightField.setName(rightFieldId);
                                                            actionVal.put("value", treeDataSourceUtil.getFieldVal(data, rightField, true));
                                                        } else if ("DataList".equalsIgnoreCase(type)) {//数据列表
                                                            actionVal.put("value", rightFieldInfo);
                                                        }
                                                    } else {
                                                        String rightVal = Util.null2String(param.get("value"));
                                                        rightVal = SystemVariableParser.parse(rightVal);
                                                        actionVal.put("value", rightVal);
                                                    }
                                                    actionValues.add(actionVal);
                                                }
                                                // Here the resolved rows replace "value" itself,
                                                // unlike the Map branch above, which writes
                                                // openSourceId.
                                                param.put("value", actionValues);
                                            } else if (param.get("value") instanceof Map) {
                                                if (("2".equals(TreeNodeType))) {//全部
                                                    Map<String, Object> value = (Map<String, Object>) param.get("value");
                                                    String valueId = Util.null2String(value.get("id"));
                                                    List<Map<String, Object>> hrmDepartmentMapList = treeDataSourceUtil.DeptToMap(hrmDepartmentList, valueId, type, "", "", user);
                                                    List<Map<String, Object>> hrmEmployeeMapList = treeDataSourceUtil.HrmToMap(hrmEmployeeList, valueId, true, user, type, "", "");
                                                    hrmDepartmentMapList.addAll(hrmEmployeeMapList);
                                                    param.put("value", hrmDepartmentMapList);
                                                } else if (("3".equals(TreeNodeType))) {//部门
                                                    Map<String, Object> value = (Map<String, Object>) param.get("value");
                                                    String valueId = Util.null2String(value.get("id"));
                                                    List<Map<String, Object>> hrmDepartmentMapList = treeDataSourceUtil.DeptToMap(hrmDepartmentList, valueId, type, "", "", user);
                                                    param.put("value", hrmDepartmentMapList);
                                                } else if ("4".equals(TreeNodeType) || "5".equals(TreeNodeType)) {//人员
                                                    Map<String, Object> value = (Map<String, Object>) param.get("value");
                                                    String valueId = Util.null2String(value.get("id"));
                                                    List<Map<String, Object>> hrmEmployeeMapList = treeDataSourceUtil.HrmToMap(hrmEmployeeList, valueId, true, user, type, "", "");
                                                    param.put("value", hrmEmployeeMapList);
                                                }
                                            }
                                        }
                                        // Runs for every typed param, including those whose value
                                        // was left untouched.
                                        param.remove("type");
                                    }
                                }
                                record.put("params", params);
                            }
                        } else if (Util.isNotEmpty(urlFieldId)) {//URL地址动作
                            List<Map<String, Object>> actionValues = new ArrayList<>();
                            // In the URL branch, each row is reduced to its id and the raw text of
                            // the URL field.
                            if (TreeNodeType.equals("1") || TreeNodeType.equals("")) {
                                urlFieldId = FieldsUtil.getSystemKeyById(urlFieldId);
                                for (Map<String, Object> data : dataList) {
                                    String dataId = Util.null2String(data.get("id"));
                                    String fieldVal = Util.null2String(data.get(urlFieldId));
                                    Map<String, Object> actionVal = new HashMap<>();
                                    actionVal.put("id", dataId);
                                    actionVal.put("urlField", fieldVal);
                                    actionValues.add(actionVal);
                                }
                            } else if ("2".equals(TreeNodeType)) {//全部
                                List<Map<String, Object>> hrmDepartmentMapList = treeDataSourceUtil.DeptToMap(hrmDepartmentList, urlFieldId, "", "", "", user);
                                List<Map<String, Object>> hrmEmployeeMapList = treeDataSourceUtil.HrmToMap(hrmEmployeeList, urlFieldId, true, user, "", "", "");
                                hrmDepartmentMapList.addAll(hrmEmployeeMapList);
                                actionValues.addAll(hrmDepartmentMapList);
                            } else if ("3".equals(TreeNodeType)) {//部门
                                List<Map<String, Object>> hrmDepartmentMapList = treeDataSourceUtil.DeptToMap(hrmDepartmentList, urlFieldId, "", "", "", user);
                                actionValues.addAll(hrmDepartmentMapList);
                            } else if ("4".equals(TreeNodeType) || "5".equals(TreeNodeType)) {//人员
                                List<Map<String, Object>> hrmEmployeeMapList = treeDataSourceUtil.HrmToMap(hrmEmployeeList, urlFieldId, true, user, "", "", "");
                                actionValues.addAll(hrmEmployeeMapList);
                            }
                            // Writes onto page, so page must be non-null on this path.
                            page.put("urlFieldValues", actionValues);
                            if (Util.isNotEmpty(params)) {
                                for (Map<String, Object> param : params) {
                                    if (param.get("value") instanceof Map) {
                                        Map<String, Object> valueMap = (Map<String, Object>) param.get("value");
                                        String rightFieldId = Util.null2String(valueMap.get("id"));
                                        String rightFieldName = Util.null2String(valueMap.get("name"));
                                        // Type "" always builds the list, while type "1" builds it
                                        // only when some URL values were collected. Each entry
                                        // reads the key "field_" plus the right field id; for
                                        // example, id 5 reads "field_5".
                                        if (TreeNodeType.equals("") || (TreeNodeType.equals("1") && Util.isNotEmpty(actionValues))) {
                                            VformField vformField = new VformField();
                                            vformField.setId(Util.getLongValue(rightFieldId));
                                            vformField.setName(rightFieldName);
                                            List<Map<String, Object>> paramValueList = new ArrayList<>();
                                            for (Map<String, Object> data : actionValues) {
                                                Map<String, Object> actionVal = new HashMap<>();
                                                actionVal.put("id", Util.null2String(data.get("id")));
                                                actionVal.put("value", Util.null2String(data.get("field_" + rightFieldId)));
                                                paramValueList.add(actionVal);
                                            }
                                            param.put("value", paramValueList);
                                        } else if ("2".equals(TreeNodeType)) {//全部
                                            List<Map<String, Object>> hrmDepartmentMapList = treeDataSourceUtil.DeptToMap(hrmDepartmentList, rightFieldId, "", "", "", user);
                                            List<Map<String, Object>> hrmEmployeeMapList = treeDataSourceUtil.HrmToMap(hrmEmployeeList, rightFieldId, true, user, "", "", "");
                                            hrmDepartmentMapList.addAll(hrmEmployeeMapList);
                                            param.put("value", hrmDepartmentMapList);
                                        } else if ("3".equals(TreeNodeType)) {//部门
                                            List<Map<String, Object>> hrmDepartmentMapList = treeDataSourceUtil.DeptToMap(hrmDepartmentList, rightFieldId, "", "", "", user);
                                            param.put("value", hrmDepartmentMapList);
                                        } else if ("4".equals(TreeNodeType) || "5".equals(TreeNodeType)) {//人员
                                            List<Map<String, Object>> hrmEmployeeMapList = treeDataSourceUtil.HrmToMap(hrmEmployeeList, rightFieldId, true, user, "", "", "");
                                            param.put("value", hrmEmployeeMapList);
                                        }
                                    } else {
                                        // Non-map values are treated as text containing system
                                        // variables and are replaced by the parsed result.
                                        param.put("value", SystemVariableParser.parse(Util.null2String(param.get("value"))));
                                    }
                                    // URL parameters are always marked fixed and lose their type,
                                    // whatever branch produced the value.
                                    param.put("nameType", "fixed");
                                    param.remove("type");
                                }
                            }
                        }
                    }
                    // The record is written back even when it was null or empty.
                    action.put("record", record);
                }
            }
            treeDataSourceUtil.threadNodeData.remove();
        }
        return actions;
    }

    /**
     * 赋值员工
     *
     * @param hrmEmployeeList
     * @param valueId
     * @param isSelf
     * @return
     */
    public List<Map<String, Object>> HrmToMap(List<HrmEmployee> hrmEmployeeList, String valueId, Boolean isSelf) {
        List<HrmEmployee> AllHrmEmployeeList = new ArrayList<>();
        // The current RPC user is placed ahead of the given employees, but only if that user is
        // found with normal status. Otherwise nothing is added for them.
        if (isSelf) {
            Long userId = TenantRpcContext.getEmployeeIdLong();
            List<Long> userIdList = new ArrayList<>();
            userIdList.add(userId);
            List<UserStatus> userStatusList = new ArrayList<>();
            userStatusList.add(UserStatus.normal);
            // The query is restricted to the single current user id, within this instance's
            // tenant.
            List<HrmEmployee> MyList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setIds(userIdList).setTenantKey(tenantKey).setUserStatusList(userStatusList), HrmConditionResultType.BEAN.name());
            AllHrmEmployeeList.addAll(MyList);
        }
        // Given employees are appended as-is, so the current user can appear twice if they are
        // also in the list.
        for (HrmEmployee hrmEmployee : hrmEmployeeList) {
            AllHrmEmployeeList.add(hrmEmployee);
        }
        List<Map<String, Object>> hrmEmployeeMapList = new ArrayList<>();
        for (HrmEmployee hrmEmployee : AllHrmEmployeeList) {
            Map<String, Object> hrmEmployeeMap = new HashMap<>();
            hrmEmployeeMap.put("id", hrmEmployee.getId());
            if ("id".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getId());
            }
            if ("username".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getUsername());
            }
            // The key is matched exactly as "pingyin", while the value is read from getPinyin.
            if ("pingyin".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getPinyin());
            }
            if ("email".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getEmail());

            }
            if ("mobile".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getMobile());

            }
            if ("telephone".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getTelephone());

            }
            if ("sex".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getSex());

            }
            if ("status".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getStatus());

            }
            if ("department".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getDepartment());

            }
            if ("superior".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getSuperior());

            }
            if ("position".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getPosition());

            }
            if ("grade".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getGrade());

            }
            if ("job_num".equals(valueId)) {
                hrmEmployeeMap.put("value", hrmEmployee.getJobNum());
            }
            hrmEmployeeMapList.add(hrmEmployeeMap);
        }
        return hrmEmployeeMapList;
    }

    /**
     * 赋值部门
     *
     * @param hrmDepartmentList
     * @param valueId
     * @return
     */
    public List<Map<String, Object>> DeptToMap(List<HrmDepartment> hrmDepartmentList, String valueId) {
        List<Map<String, Object>> hrmDepartmentMapList = new ArrayList<>();
        for (HrmDepartment hrmDepartment : hrmDepartmentList) {
            Map<String, Object> hrmDepartmentMap = new HashMap<>();
            hrmDepartmentMap.put("id", hrmDepartment.getId());
            if ("id".equals(valueId)) {
                hrmDepartmentMap.put("value", hrmDepartment.getId());
            }
            if ("code".equals(valueId)) {
                hrmDepartmentMap.put("value", hrmDepartment.getCode());
            }
            if ("name".equals(valueId)) {
                hrmDepartmentMap.put("value", hrmDepartment.getName());
            }
            if ("description".equals(valueId)) {
                hrmDepartmentMap.put("value", hrmDepartment.getDescription());

            }
            if ("disporder".equals(valueId)) {
                hrmDepartmentMap.put("value", hrmDepartment.getDisporder());

            }
            if ("parent".equals(valueId)) {
                hrmDepartmentMap.put("value", hrmDepartment.getParent());
            }
            if ("type".equals(valueId)) {
                hrmDepartmentMap.put("value", hrmDepartment.getType());

            }
            hrmDepartmentMapList.add(hrmDepartmentMap);

        }
        return hrmDepartmentMapList;
    }

    /**
     * 参数替换数据，对数据
     *
     * @param customParameters 参数映射
     * @param actions          按钮动作
     * @param data             数据
     * @return Map<String , Object>   返回替换的动作参数和数据
     */
    public Map<String, Object> relaceParamsValue(Map<String, Object> customParameters, List<Map<String, Object>> actions, Map<String, Object> data) {
        return relaceParamsValue(customParameters, actions, data, new HashMap(), new ArrayList());
    }

    /**
     * 替换动作参数变量的值
     */
    public  Map<String,Object> relaceParamsValue(Map<String,Object> customParameters,
                                                 List<Map<String, Object>> actions,
                                                 Map<String, Object> data,
                                                 Map<String, List<List<Map<String, Object>>>> eventGroupMap,
                                                 List<String> clickActionIdList
                                                 ){
        if(Util.isNotEmpty(actions)){
            // Each action is deep-copied through a JSON round trip so replacing params does not
            // alter the caller's action list.
            List<Map<String, Object>> newActions = new ArrayList<>(actions.size());
            for (Map<String, Object> map : actions) {
                String json = JSONObject.toJSONString(map);
                JSONObject jsonObject = JSONObject.parseObject(json);
                newActions.add(jsonObject);
            }
            for (Map<String, Object> action : newActions) {
                String eventType = Util.null2String(action.get("type"));
                // Refresh actions take only the row id and skip all param replacement, so they get
                // no "fields" entry.
                if(eventType.equalsIgnoreCase("RefreshComp")){//刷新组件
                    String primary_id = Util.null2String(data.get("id"));
                    treeDataSourceUtil.handleRefreshAction(action,primary_id,null,new HashSet<>());
                    continue;
                }
                Map<String, Object> record = (Map) action.get("record");
                Map<String, Object> fields = new HashMap<>();
                if(Util.isNotEmpty(record)){
                    List<Map<String, Object>> paramsMap = (List<Map<String, Object>>) record.get("params");
                    Map<String, Object> page = (Map) record.get("page");
                    List<Map<String, Object>> newParamsMap = new ArrayList<>();
                    String openSourceId = "";
                    String targetConditionId = "";
                    List<Map<String, Object>> openSourceDatas =  new ArrayList<>();
                    Map<String,Object> openSourceMap =  new HashMap<>();
                    openSourceMap.put("openSourceDatas",openSourceDatas);
                    String urlType = Util.null2String(record.get("urlLinkType"));
                    String urlFieldId = Util.null2String(record.get("urlFieldId"));
                    // The record-level link type and field id win only when both are set;
                    // otherwise both are taken from the page, which must then be non-null.
                    if(Util.isEmpty(urlType) || Util.isEmpty(urlFieldId)){
                        urlType = Util.null2String(page.get("urlType"));
                        urlFieldId = Util.null2String(page.get("urlFieldId"));
                    }
                    // Type "0" or empty means a normal page open, whose params are resolved per
                    // row; any other type opens a URL taken from a field.
                    if("0".equals(urlType) || Util.isEmpty(urlType)){
                        if(Util.isNotEmpty(paramsMap)){
                            for (Map<String,Object> param:paramsMap) {
                                if(param.containsKey("value")){
                                    if(param.get("value") instanceof List){
                                        List<Map<String,Object>> values = (List<Map<String,Object>>) param.get("value");
                                        for (Map<String,Object> value:values) {
                                            // Row id precedence: primaryKey, overridden by
                                            // primary_id, then by hrmId or deptId when present, so
                                            // person and department nodes match by their own ids.
                                            String primary_id = Util.null2String(data.get("primaryKey"));
                                            if(data.containsKey("primary_id")){
                                                primary_id = Util.null2String(data.get("primary_id"));
                                            }
                                            String hrmOrDept = "";
                                            if(!"".equals(Util.null2String(data.get("hrmId")))){
                                                primary_id = Util.null2String(data.get("hrmId"));
                                                hrmOrDept = "hrm";
                                            }else if(!"".equals(Util.null2String(data.get("deptId")))){
                                                primary_id = Util.null2String(data.get("deptId"));
                                                hrmOrDept = "dept";
                                            }
                                            String primaryKey = Util.null2String(value.get("primaryKey"));
                                            String valueId = Util.null2String(value.get("id"));
                                            // Within a value list only the first entry matching
                                            // this row is used; with no match the param keeps the
                                            // whole list as its value.
                                            if(primaryKey.equals(primary_id) || valueId.equals(primary_id)){
                                                if(Util.isEmpty(hrmOrDept)){
                                                    // Custom nodes expose treeDataId as the open source
                                                    // id, while person and department nodes use the
                                                    // entry id itself.
                                                    openSourceId = Util.null2String(value.get("treeDataId"));
                                                }else{
                                                    openSourceId = Util.null2String(value.get("id"));
                                                }
                                                param.put("value",value.get("value"));
                                                break;
                                            }
                                        }
                                        newParamsMap.add(param);
                                        // The last list-valued param processed decides
                                        // targetConditionId for the whole action.
                                        targetConditionId = Util.null2String(param.get("targetConditionId"));
                                        param.remove("targetConditionId");
                                    }
                                }else{
                                    if(param.get("openSourceId") instanceof List){
                                        List<Map<String,Object>> values = (List<Map<String,Object>>) param.get("openSourceId");
                                        for (Map<String,Object> value:values) {
                                            String hrmOrDept = "";
                                            // Precedence differs from the "value" branch:
                                            // primary_id here overrides hrmId and deptId, since it
                                            // is applied last.
                                            String primary_id = Util.null2String(data.get("primaryKey"));
                                            if(!"".equals(Util.null2String(data.get("hrmId")))){
                                                primary_id = Util.null2String(data.get("hrmId"));
                                                hrmOrDept = "hrm";
                                            }else if(!"".equals(Util.null2String(data.get("deptId")))){
                                                primary_id = Util.null2String(data.get("deptId"));
                                                hrmOrDept = "dept";
                                            }
                                            if(data.containsKey("primary_id")){
                                                primary_id = Util.null2String(data.get("primary_id"));
                                            }
                                            String primaryKey = Util.null2String(value.get("primaryKey"));
                                            if(Util.isEmpty(primaryKey)){
                                                primaryKey = Util.null2String(value.get("id"));
                                            }
                                            // Unlike the "value" branch, every matching entry is
                                            // collected, so one row can add several form data
                                            // mappings.
                                            if(primaryKey.equals(primary_id)){
                                                if(Util.isEmpty(hrmOrDept)){
                                                    openSourceId = Util.null2String(value.get("treeDataId"));
                                                    param.put("openSourceId",openSourceId);
                                                }else if("hrm".equals(hrmOrDept)){
                                                    openSourceId = Util.null2String(value.get("id"));
                                                    param.put("openSourceId",openSourceId);
                                                }else if("dept".equals(hrmOrDept)){
                                                    openSourceId = Util.null2String(value.get("id"));
                                                    param.put("openSourceId",openSourceId);
                                                }
                                                //输入映射表单数据集值
                                                Map<String, Object> valMap = new HashMap<>();
                                                String leftFieldId = Util.null2String(param.get("leftFieldId"));
                                                Object rightVal = Util.isNotEmpty(value.get("value")) ? value.get("value") : "";

                                                valMap.put("targetFieldId", leftFieldId);
                                                valMap.put("nameType", Util.null2String(param.get("nameType")));
                                                valMap.put("fieldValue", rightVal);

                                                openSourceDatas.add(valMap);
                                            }
                                        }
                                    }
                                    // Non-value params are not copied into newParamsMap; they
                                    // contribute only openSourceId, openSourceDatas and
                                    // targetConditionId.
                                    targetConditionId = Util.null2String(param.get("targetConditionId"));
                                }
                            }
                        }
                    }else{
                        if(Util.isNotEmpty(urlFieldId)){
                            List<Map<String,Object>> urlFieldValues = (List<Map<String, Object>>) page.get("urlFieldValues");
                            String primary_id = Util.null2String(data.get("primaryKey"));
                            if(data.containsKey("primary_id")){
                                primary_id = Util.null2String(data.get("primary_id"));
                            }
                            String hrmOrDept = "";
                            if(!"".equals(Util.null2String(data.get("hrmId")))){
                                primary_id = Util.null2String(data.get("hrmId"));
                                hrmOrDept = "hrm";
                            }else if(!"".equals(Util.null2String(data.get("deptId")))){
                                primary_id = Util.null2String(data.get("deptId"));
                                hrmOrDept = "dept";
                            }
                            // urlFieldValues must be present when urlFieldId is set, or iteration
                            // throws; the first entry whose id equals the row id sets the link
                            // page.
                            for (Map<String,Object> urlFieldValue:urlFieldValues) {
                                String id = Util.null2String(urlFieldValue.get("id"));
                                String urlField = "";
                                if(Util.isNotEmpty(hrmOrDept)){
                                    urlField = Util.null2String(urlFieldValue.get("value"));
                                }else{
                                    urlField = Util.null2String(urlFieldValue.get("urlField"));
                                }
                                if(id.equals(primary_id)){
                                    page.put("pageId",urlField);
                                    page.put("pageName",urlField);
                                    page.put("pageType","LINK");
                                    fields.put(urlFieldId,urlField);
                                    break;
                                }
                            }
                            // The per-row URL table is removed so the full value list is not sent
                            // along with the resolved link.
                            page.remove("urlFieldValues");
                            if(Util.isNotEmpty(paramsMap)){
                                for (Map<String,Object> param:paramsMap) {
                                    // In URL mode, params without a "value" key are dropped
                                    // entirely.
                                    if(param.containsKey("value")){
                                        if(param.get("value") instanceof List){
                                            List<Map<String,Object>> values = (List<Map<String,Object>>) param.get("value");
                                            for (Map<String,Object> value:values) {
                                                String id = Util.null2String(value.get("id"));
                                                if(id.equals(primary_id)){
                                                    param.put("value",Util.null2String(value.get("value")));
                                                    break;
                                                }
                                            }
                                            newParamsMap.add(param);
                                        }else{
                                            newParamsMap.add(param);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Three marker params are always appended: openSource "tree", plus
                    // openSourceId and targetConditionId, which may be empty strings.
                    Map<String,Object> openSource = new HashMap<>();
                    openSource.put("name","openSource");
                    openSource.put("value","tree");
                    newParamsMap.add(openSource);
                    Map<String,Object> openSourceIdMap = new HashMap<>();
                    openSourceIdMap.put("name","openSourceId");
                    openSourceIdMap.put("value",openSourceId);
                    newParamsMap.add(openSourceIdMap);
                    Map<String,Object> targetConditionIdMap = new HashMap<>();
                    targetConditionIdMap.put("name","targetConditionId");
                    targetConditionIdMap.put("value",targetConditionId);
                    newParamsMap.add(targetConditionIdMap);
                    record.put("page",page);
                    record.put("params",newParamsMap);

                    // The mapping list is added after record.put, still visible because the same
                    // list object was stored.
                    if(Util.isNotEmpty(openSourceDatas)){
                        newParamsMap.add(openSourceMap);
                    }
                }
                action.put("fields",fields);
            }
            // With event groups present, the copied actions are merged into the group structure
            // and the groups replace the plain list in customParameters.
            if(Util.isNotEmpty(eventGroupMap)){
                //替换eventGroup
                //处理event to action
                treeCommonUtils.handleEventToAction2(eventGroupMap, clickActionIdList, newActions);
                customParameters.put("actions",eventGroupMap);
            }else{
                customParameters.put("actions",newActions);
            }
        } else if(Util.isNotEmpty(eventGroupMap)){
            customParameters.put("actions",eventGroupMap);
        }
        return customParameters;
    }

    /**
     * 对根节点动作结构处理
     */
    public List<Map<String,Object>> sortRootActions(List<Map<String,Object>> actions,String pageId,String compId,String nodeId){
        if(Util.isNotEmpty(actions)){
            for (Map<String, Object> action : actions) {
                String actionId = Util.null2String(action.get("id"));
                Map<String,Object> record = (Map<String, Object>) action.get("record");
                if(Util.isNotEmpty(record)){
                    List<Map<String,Object>> params = (List<Map<String, Object>>) record.get("params");
                    List<Map<String,Object>> newParamsMap = new ArrayList<>();
                    List<Map<String,Object>> openSourceDatas =  new ArrayList<>();
                    Map<String,Object> openSourceMap =  new HashMap<>();
                    openSourceMap.put("openSourceDatas",openSourceDatas);
                    String openSourceId = "";
                    String targetConditionId = "";
                    if(Util.isNotEmpty(params)){
                        for (Map<String, Object> param : params) {
                            // Only params carrying "type" are rewritten; others are dropped from
                            // the new list, and "type" is removed after handling.
                            if(param.containsKey("type")){
                                // A map-valued name marks a form-field mapping, which goes into
                                // openSourceDatas rather than staying as a param.
                                if(param.get("name") instanceof Map){
                                    if(Util.null2String(param.get("nameType")).equalsIgnoreCase("FORMFIELDS")){//系统变量处理
                                        param.put("value", SystemVariableParser.parse(Util.null2String(param.get("value"))));
                                    }
                                    Map<String,Object> leftFieldInfo = (Map<String, Object>) param.get("name");
                                    openSourceId = Util.null2String(param.get("value"));
                                    // Builds the id later split by getTreeActionConfig, e.g.
                                    // "p1_c2_0_a4" for page p1, component c2, root node 0, action
                                    // a4.
                                    targetConditionId = pageId + "_" + compId + "_" + nodeId + "_" + actionId;
                                    String rightVal = Util.null2String(param.get("value"));
                                    // For FORMFIELDS the value was already parsed above, so it is
                                    // parsed a second time here.
                                    rightVal = SystemVariableParser.parse(rightVal);
                                    //输入映射表单数据集值
                                    Map<String, Object> valMap = new HashMap<>();
                                    String leftFieldId = Util.null2String(leftFieldInfo.get("id"));
                                    valMap.put("targetFieldId", leftFieldId);
                                    valMap.put("nameType", Util.null2String(param.get("nameType")));
                                    valMap.put("fieldValue", rightVal);

                                    openSourceDatas.add(valMap);
                                }else{
                                    newParamsMap.add(param);
                                }
                                param.remove("type");
                            }
                        }
                        if(Util.isNotEmpty(openSourceDatas)){
                            newParamsMap.add(openSourceMap);
                        }
                        Map<String,Object> openSource = new HashMap<>();
                        openSource.put("name","openSource");
                        openSource.put("value","tree");
                        Map<String,Object> openSourceIdMap = new HashMap<>();
                        openSourceIdMap.put("name","openSourceId");
                        openSourceIdMap.put("value",openSourceId);
                        Map<String,Object> targetConditionIdMap = new HashMap<>();
                        targetConditionIdMap.put("name","targetConditionId");
                        targetConditionIdMap.put("value",targetConditionId);
                        newParamsMap.add(openSource);
                        newParamsMap.add(openSourceIdMap);
                        newParamsMap.add(targetConditionIdMap);
                        // params is replaced only when the original list is non-empty; an empty or
                        // missing list is left as is.
                        record.put("params",newParamsMap);
                    }
                }
                action.put("record",record);
            }
        }
        return actions;
    }

    /**
     * 获取高级系统字段的key
     */
    public String getSystemKey(String id) {
        String res = "";
        // id must be non-null; unknown ids, including 7 and 11 to 15, return an empty string.
        if ("1".equals(id.trim())) {
            res = "name";
        } else if ("2".equals(id.trim())) {
            res = "creator";
        } else if ("3".equals(id.trim())) {
            res = "create_time";
        } else if ("4".equals(id.trim())) {
            res = "update_time";
        } else if ("5".equals(id.trim())) {
            res = "id";
        } else if ("6".equals(id.trim())) {
            res = "updater";
        } else if ("8".equals(id.trim())) {
            res = "data_status";
        } else if ("9".equals(id.trim())) {
            res = "flow_status";
        } else if ("10".equals(id.trim())) {
            res = "current_step";
        } else if ("16".equals(id.trim())) {
            res = "flow_system_number";
        }

        return res;
    }

    /**
     * 获取树组件动作详细配置
     */
    public Map<String,Object> getTreeActionConfig(String openSourceId){
        Map<String,Object> map = new HashMap<>();
        // The id is pageId_compId_nodeId_actionId..., the same shape sortRootActions builds for
        // targetConditionId; with fewer than three segments all parts stay empty and the page id
        // parses from "".
        String[] params = openSourceId.split("_");
        String pageId = "";
        String compId = "";
        String nodeId = "";
        String actionId = "";
        List<String> eventIdList = new ArrayList<>(Arrays.asList(params));
        String eventIdStr = "";
        // Guard checks length > 2 but reads params[3], so an id with exactly three segments such
        // as "p_c_n" throws ArrayIndexOutOfBoundsException here; at least four segments are
        // expected, e.g. "p1_c2_n3_a4_e5".
        if(params.length > 2){
            pageId = params[0];
            compId = params[1];
            nodeId = params[2];
            actionId = params[3];
            //移除最前面的pageId、compId、nodeId
            eventIdList.remove(pageId);
            eventIdList.remove(compId);
            eventIdList.remove(nodeId);
            eventIdStr = String.join("_", eventIdList);
        }
        WeaResult<LayoutComponentEntity> component = null;
        try {
            component =
                    formPageLayoutRestRPCService.getComponentById(Util.getLongValue(pageId), compId);
        } catch (Exception e) {
            log.error("getComponentById==compId:" + compId + "<<<" +
                    e.getMessage() + "," + ExceptionUtils.getStackTrace(e), e);
        }

        // A failed RPC leaves component null and falls back to an empty entity; its config is then
        // null, and parsing null yields null, so the next get on treeConfig would fail. A non-null
        // result with null data fails one line later.
        LayoutComponentEntity layoutComponentEntity = Objects.isNull(component) ? new LayoutComponentEntity() : component.getData();
        String config = layoutComponentEntity.getConfig();
        Map<String, Object> treeConfig = JSONObject.parseObject(config);
        // Node id "0" marks the root; its actions sit at the top-level "action" key instead of
        // inside "nodes".
        if("0".equals(nodeId)){//根节点
            // Stored configs may hold actions either as a raw list or already converted to an
            // event-group map; a list is converted first so analysisEventGroup always receives the
            // map form.
            if(treeConfig.get("action") instanceof List){
                List<Map<String,Object>> nodeActions = (List<Map<String, Object>>) treeConfig.get("action");
                Map<String, List<List<Map<String, Object>>>> nodeActionToEvent = treeCommonUtils.handleActionToEvent(nodeActions,
                        Util.getLongValue(employeeId), tenantKey);
                treeConfig.put("action",nodeActionToEvent);
            }
            Map<String,Object> action = (Map<String, Object>) treeConfig.get("action");
            List<Map<String, Object>> paramList = analysisEventGroup(action , eventIdStr);
            map.put("paramList",paramList);
        }else{
            List<Map<String, Object>> nodes = (List<Map<String, Object>>) treeConfig.get("nodes");
            for (Map<String, Object> node : nodes) {
                String id = Util.null2String(node.get("id"));
                String TreeNodeType =  Util.null2String(node.get("TreeNodeType"));
                // Every node is adapted while scanning, not only the matching one, so
                // adapterShowField must tolerate any node shape.
                adapterShowField(node);
                if (nodeId.equals(id)) {
                    // TreeNodeType "2" nodes carry separate person and department actions,
                    // reported under hrmParamList and depParamList instead of paramList.
                    if ("2".equals(TreeNodeType)) {
                        if (Util.isNotEmpty(node.get("hrmAction"))) {
                            if(node.get("hrmAction") instanceof List){
                                List<Map<String,Object>> nodeActions = (List<Map<String, Object>>) node.get("hrmAction");
                                Map<String, List<List<Map<String, Object>>>> nodeActionToEvent = treeCommonUtils.handleActionToEvent(nodeActions,
                                        Util.getLongValue(employeeId), tenantKey);
                                node.put("hrmAction",nodeActionToEvent);
                            }
                            Map<String,Object> action = (Map<String, Object>) node.get("hrmAction");
                            List<Map<String, Object>> paramList =  analysisEventGroup(action ,eventIdStr);
                            map.put("hrmParamList", paramList);
                        }
                        if (Util.isNotEmpty(node.get("depAction"))) {
                            if( node.get("depAction") instanceof List){
                                List<Map<String,Object>> nodeActions = (List<Map<String, Object>>) node.get("depAction");
                                Map<String, List<List<Map<String, Object>>>> nodeActionToEvent = treeCommonUtils.handleActionToEvent(nodeActions,
                                        Util.getLongValue(employeeId), tenantKey);
                                node.put("depAction",nodeActionToEvent);
                            }
                            Map<String,Object> action = (Map<String, Object>) node.get("depAction");
                            List<Map<String, Object>> paramList =  analysisEventGroup(action ,eventIdStr);
                            map.put("depParamList", paramList);
                        }
                    } else {
                        if (Util.isNotEmpty(node.get("action"))) {
                            if(node.get("action") instanceof List){
                                List<Map<String,Object>> nodeActions = (List<Map<String, Object>>) node.get("action");
                                Map<String, List<List<Map<String, Object>>>> nodeActionToEvent = treeCommonUtils.handleActionToEvent(nodeActions,
                                        Util.getLongValue(employeeId), tenantKey);
                                node.put("action",nodeActionToEvent);
                            }
                            Map<String,Object> action = (Map<String, Object>) node.get("action");
                            List<Map<String, Object>> paramList =  analysisEventGroup(action ,eventIdStr);
                            map.put("paramList", paramList);
                        }
                    }

                    if (Util.isNotEmpty(node.get("dataset"))) {
                        Map<String,Object> dataSet = (Map<String, Object>) node.get("dataset");
                        String groupId = Util.null2String(dataSet.get("groupId"));
                        String dataSourceType = Util.null2String(dataSet.get("type"));
                        map.put("groupId",groupId);
                        map.put("dataSourceType",dataSourceType);
                        map.put("tableId", Util.null2String(dataSet.get("id")));
                        map.put("appId", Util.null2String(dataSet.get("appId")));
                        String primaryId = Util.null2String(node.get("primaryKey"));
                        // FORM datasets store the primary key as a system field name, so it is
                        // mapped to its field id; other source types pass the key through
                        // unchanged.
                        if("FORM".equalsIgnoreCase(dataSourceType)){
                            map.put("primaryId",FieldsUtil.getSystemFieldIdByName(primaryId));
                        }else{
                            map.put("primaryId",primaryId);
                        }
                    }
                    //判断是否包含子节点配置,需自己查询
                    String depIncludeSub = Util.null2String(node.get("depIncludeSub"));//部门是否展示人员
                    String hrmIncludeSub = Util.null2String(node.get("hrmIncludeSub"));//部门人员下的人员是否展示
                    String includeSub = Util.null2String(node.get("includeSub"));//自定义节点下的子节点是否展示
                        // Any one of the three include flags set to "true" causes the whole node
                        // config to be returned so the caller can query children itself.
                        if ("true".equalsIgnoreCase(includeSub) || "true".equalsIgnoreCase(hrmIncludeSub) || "true".equalsIgnoreCase(depIncludeSub)) {
                            map.put("includeSubNode",node);
                        }
                    map.put("TreeNodeType",Util.null2String(node.get("TreeNodeType")));

                    String enableSelectGroup = Util.null2String(node.get("enableSelectGroup"));
                    // Select-field actions are resolved only when grouping is enabled and a
                    // selectField exists; the key is spelled "selectParmList".
                    if("true".equalsIgnoreCase(enableSelectGroup) && Util.isNotEmpty(node.get("selectField"))){
                        Map<String,Object> selectFieldInfo = (Map<String, Object>) node.get("selectField");
                        List<Map<String,Object>> actionList = new ArrayList<>();
                        String selectFieldId = Util.null2String(selectFieldInfo.get("fieldId"));
                        map.put("selectFieldId",selectFieldId);
                        if(Util.isNotEmpty(selectFieldInfo.get("actions"))){
                            if(selectFieldInfo.get("actions") instanceof List){
                                List<Map<String,Object>> nodeActions = (List<Map<String, Object>>) selectFieldInfo.get("actions");
                                Map<String, List<List<Map<String, Object>>>> nodeActionToEvent = treeCommonUtils.handleActionToEvent(nodeActions,
                                        Util.getLongValue(employeeId), tenantKey);
                                selectFieldInfo.put("actions",nodeActionToEvent);
                            }
                            Map<String,Object> action = (Map<String, Object>) selectFieldInfo.get("actions");
                            List<Map<String, Object>> paramList =  analysisEventGroup(action ,eventIdStr);
                            map.put("selectParmList",paramList);
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * 在事件组中查找id与actionEventId首段相同的分组,并解析其事件参数
     */
    public List<Map<String, Object>> analysisEventGroup(Object action , String actionEventId){
        List<Map<String, Object>> paramList = new ArrayList<>();
        try {
            // Only the converted map form is handled; a raw list or null action yields an empty
            // list.
            if(action instanceof Map){
                Map<String, Object> actionMap = (Map<String, Object>) action;
                List<List<Map<String, Object>>> eventGroupList = (List<List<Map<String, Object>>>) actionMap.get("eventGroup");
                for(List<Map<String, Object>> eventGroup : eventGroupList){
                    for(Map<String, Object> group : eventGroup){
                        String eventGroupId = Util.null2String(group.get("id"));
                        // The first segment of actionEventId is the event group id; the rest, e.g.
                        // "e5_x" from "g1_e5_x", is passed on to match an event inside that group.
                        String[] eventIdArr = actionEventId.split("_");
                        List<String> eventIdList = new ArrayList<>(Arrays.asList(eventIdArr));
                        if (Utils.equals(eventGroupId, eventIdList.get(0))) {
                            // remove(Object) deletes the first matching segment, which is the head
                            // here since it equalled eventGroupId.
                            eventIdList.remove(eventGroupId);
                            String eventIdStr = String.join("_", eventIdList);
                            List<Map<String, Object>> events = (List<Map<String, Object>>) group.get("events");
                            // Groups are not short-circuited: if several share the id, the last
                            // match wins.
                            paramList = getParamList(events, eventIdStr);
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("analysisEventGroup Error:{}", e);
        }
        return paramList;
    }

    /**
     * 从eventlist中解析出目标事件的请求参数
     */
    public List<Map<String,Object>> getParamList( List<Map<String,Object>> eventlist, String actionEventId){
        List<Map<String,Object>> paramList = new ArrayList<>();
        for (Map<String,Object> event : eventlist){
            String eventId = Util.null2String(event.get("id"));
            // The id is a path of event ids joined by "_", e.g. "a_b_c": "a" is matched at this
            // level and "b_c" is passed down to the nested "events" list.
            String[] eventIdArr = actionEventId.split("_");
            if (!Util.isNotEmpty(eventIdArr)){
                continue;
            }
            List<String> eventIdList = new ArrayList<>(Arrays.asList(eventIdArr));
            if (Utils.equals(eventId, eventIdArr[0])){
                //准备获取参数信息的eventId拆解后，当前遍历的eventId为最后一项，直接进行赋值退出
                if (eventIdArr.length <=1) {
                    Map<String,Object> linkInfo = (Map<String, Object>) event.get("linkInfo");
                    if(Util.isNotEmpty(linkInfo.get("params"))) {
                        paramList = (List<Map<String, Object>>) linkInfo.get("params");
                    }
                    break;
                }
                eventIdList.remove(0);
                String eventIdStr = String.join("_",eventIdList);
                // 存在下一层级
                if (Util.isNotEmpty(event.get("events"))){
                    List<Map<String,Object>> nextEventList =  (List<Map<String, Object>>) event.get("events");
                    paramList = getParamList(nextEventList,eventIdStr);
                    break;
                }

            }
        }
        // Empty when no event along the path matches.
        return paramList;
    }

    /**
     * 对第一层级节点排序
     * @param tree 树节点返回的数据
     * @param firstNodeData 默认、设置表起始角色、设置表最终角色对应的第一层级节点id
     * @param nodes 数据源组件配置的所有的数据节点信息
     */
    public List<Map<String, String>> sortFirstNodeTree(List<Map<String, String>> tree, List<Map<String, List<String>>> firstNodeData, List<Map<String, Object>> nodes) {
        List<Map<String,Object>> data = new ArrayList<>();
        EbTreeRuntimeContext context = new EbTreeRuntimeContext();
        // Copies properties with matching names (such as tenantKey, pageId, employeeId) into the
        // runtime context sent over RPC. The per-thread refresh filter is added separately.
        BeanUtils.copyProperties(this,context);
        context.setRefreshFilter(refreshFilter.get());
        //对第一级节点按照实体进行排序，该实体可为多实体
        //比如1个业务人员，有3个部门实体数据属于他，那么把这三个部门的排序顺序放到树节点数据的第一层级
        for (Map<String, Object> node : nodes) {
          data.addAll(ebFormRuntimeService.doSortFirstNodeTree(context,node,firstNodeData)) ;
        }
        //重置第一层级的排序号，通过重合的条件进行重置
        for (int a  = 0; a < data.size();a++){
            Map<String,Object> d = data.get(a);
            for (Map<String,String> t : tree){
                if (Util.null2String(t.get("id")).contains(Util.null2String(d.get("id")))){
                    t.put("order",Util.null2String(a));
                }
            }
        }
        // Orders are compared as strings, not numbers.
        List<Map<String, String>>  sortTree = tree.stream().sorted(Comparator.comparing(e -> Util.null2String(e.get("order")))).collect(Collectors.toList());
        return sortTree;

    }

    /**
     * 对第一层级节点排序
     * @param node 数据
     * @param firstNodeData  数据/组织架构按照实体进行查询后的数据id List
     */
    public List<Map<String, Object>> doSortFirstNodeTree(Map<String, Object> node, List<Map<String, List<String>>> firstNodeData) {
        List<Map<String,Object>> data = new ArrayList<>();
        for (Map<String, List<String>> firstNodeDataMap : firstNodeData){
            // Only the first map that has this node's id is used. The break below ends the loop
            // after it, even if that map gave no ids.
            if(!firstNodeDataMap.containsKey(Util.null2String(node.get("id")))){
                continue;
            }
            Map<String,Object> dataSet = (Map<String,Object>)node.get("dataset");
            String currentObjId =(String) dataSet.get("id");
            List<Map<String,Object>> orders =(List<Map<String,Object>>) node.get("orderFields");
            StringBuilder orderBy =  getOrderBy(Util.getLongValue(currentObjId),orders);
            // Only values that parse as Long get into the IN list, so the SQL text gets just
            // digits, minus signs and commas. Blank or non-numeric ids are dropped.
            String ids = joinNumericIds(firstNodeDataMap.get(Util.null2String(node.get("id"))));
            String sql = "";
            // With no usable ids there is no query, and this node adds nothing to the result.
            if (Util.isNotEmpty(ids)) {
                // Physical-table objects are read from their own table. All others are read from
                // the shared ebdf_data table.
                if (physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(currentObjId)))  {
                    Obj obj = objDao.selectByPrimaryKey(Util.getLongValue(currentObjId), tenantKey);
                    sql = "select id from " + Util.null2String(obj.getTableName()) +" where id in (" + ids + ") "+orderBy;
                }else{
                    sql = "select id from ebdf_data where id in(" + ids + ") "+orderBy;
                }
                data.addAll(fieldDao.executeSelectSql(sql));
            }
            break;
        }
        return data;
    }

    /**
     * 将数据id列表拼接为逗号分隔的数值串，非数值项不参与拼接
     */
    private static String joinNumericIds(List<?> idList) {
        if (idList == null) {
            return "";
        }
        List<String> result = new ArrayList<>();
        for (Object id : idList) {
            String value = StringUtils.trim(Util.null2String(id));
            if (StringUtils.isEmpty(value)) {
                continue;
            }
            try {
                result.add(Long.toString(Long.parseLong(value)));
            } catch (NumberFormatException e) {
                log.warn("ignore non-numeric id: {}", value);
            }
        }
        return String.join(",", result);
    }

    /**
     * 组织结构路由
     *
     * @param nextNode             根节点下一节点数据的配置
     * @param defaultExpandedLevel 默认展开几层
     * @param TopHrmDepartment     根节点(组织架构)
     */
    public List<WeaTreeNode> getOrganizationStructure(String TreeNodeType,Map<String, Object> node, List<Map<String, Object>> nextNode, int defaultExpandedLevel, String tenantKey, String compId, HrmDepartment TopHrmDepartment) {
        // Always returns null. The overload that takes customHrmCommonParamMap builds the tree.
        return null;
    }

    /**
     * 组织结构路由
     *
     * @param nextNode             根节点下一节点数据的配置
     * @param defaultExpandedLevel 默认展开几层
     * @param TopHrmDepartment     根节点(组织架构)
     * @return 所有的组织结构
     */
    public List<WeaTreeNode> getOrganizationStructure(String TreeNodeType, Map<String, Object> node, List<Map<String, Object>> nextNode, int defaultExpandedLevel, String tenantKey, String compId, HrmDepartment TopHrmDepartment, Map<String, Object> customHrmCommonParamMap) {
        List<WeaTreeNode> returnOrganizationStructureList = new ArrayList<>();
        List<Long> virtualIdList = new ArrayList<>();
        // A virtualId switches the employee lookup below from real department membership to the
        // virtual department.
        if (Util.isNotEmpty(customHrmCommonParamMap) && customHrmCommonParamMap.containsKey("virtualId")) {
            virtualIdList.add(Long.valueOf(String.valueOf(customHrmCommonParamMap.get("virtualId"))));
        }
        LocalDateTime t0 = LocalDateTime.now();
        // 声明节点信息
        WeaTreeNode TopWeaTreeNode = new WeaTreeNode();
        // 设置节点信息
        TopWeaTreeNode.setId(Util.null2String(node.get("id")) + "_" + Util.null2String(TopHrmDepartment.getId()));
        TopWeaTreeNode.setTitle(Util.null2String(TopHrmDepartment.getName()));
        TopWeaTreeNode.setContent(Util.null2String(TopHrmDepartment.getName()));
        TopWeaTreeNode.setDisabled(false);
        TopWeaTreeNode.setParentId("");
        TopWeaTreeNode.setIcon("");
        TopWeaTreeNode.setType(WeaTreeNodeTypeEnum.Department.name());
        //设置节点数据集信息
        Map<String, Object> customParameters = new HashMap<>();
        // 处理数据行的动作集合
        List<HrmDepartment> topDeptList = new ArrayList<>();
        topDeptList.add(TopHrmDepartment);
        SimpleEmployee user = new SimpleEmployee();
        user.setId(employeeId);
        user.setTenantKey(tenantKey);
        TreeActionDTO treeActionDTO = new TreeActionDTO(node.get("depAction"), null, pageId, compId,
                Util.null2String(node.get("id")), TreeTypeEnum.DEPT_HRM, new ArrayList(), topDeptList, null, null, null, true, user);
        // The first call resolves the configured actions. The second call, after the department's
        // data map is set, binds them to this department.
        Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
        Map<String, Object> data = new HashMap<>();
        data.put("deptId", Util.null2String(TopHrmDepartment.getId()));
        data.put("deptName", Util.null2String(TopHrmDepartment.getName()));
        treeActionDTO.setActions(newActions.get("actions"));
        treeActionDTO.setDataMap(data);
        customParameters = treeDataSourceUtil.newSortActions(treeActionDTO);
        customParameters.put("deptId", Util.null2String(TopHrmDepartment.getId()));
        // ICON
        customParameters.put("icon", HrmCommonIconUtil.leftTreeDepartment());
        // 赋值节点类型
        customParameters.put("treeNodeType", TreeNodeType);
        TopWeaTreeNode.setCustomParameters(customParameters);
        // 根节点允许勾选
        TopWeaTreeNode.setDisabledCheck(false);
        HrmDepartment hrmDepartment = new HrmDepartment();
        hrmDepartment.setId(TopHrmDepartment.getId());
        hrmDepartment.setName(TopHrmDepartment.getName());
        Boolean isLeaf = true;
        // Above 1, children are built recursively with one level fewer. At exactly 1, children are
        // only counted to decide isLeaf. At 0 or below, the node stays a leaf.
        if (defaultExpandedLevel > 1) {
            List<WeaTreeNode> childrenList = getChildrenByDept(TreeNodeType, hrmDepartment, node, nextNode, defaultExpandedLevel - 1, tenantKey, compId, customHrmCommonParamMap);
            if (childrenList.size() > 0) {
                TopWeaTreeNode.setChildren(childrenList);
                isLeaf = false;
            }
        } else if (defaultExpandedLevel == 1) {
            // Resets the clock so the timing log covers only the child queries.
            t0 = LocalDateTime.now();
            List<Long> ids = new ArrayList<>();
            ids.add(hrmDepartment.getId());
            List<HrmDepartment> childHrmDepartmentList = hrmCommonLeftTreeService.queryOrginationChildren(getHrmOrganizationExtendDto(ids, tenantKey, customHrmCommonParamMap));
            List<UserStatus> userStatusList = new ArrayList<>();
            userStatusList.add(UserStatus.normal);
            List<HrmEmployee> userList = new ArrayList<>();
            if (virtualIdList.size() > 0) {
                //查询用户
                userList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setVirtualDepartmentIds(Arrays.asList(hrmDepartment.getId())).setVirtualIds(virtualIdList)
                        .setOrderList(Arrays.asList(new HrmCommonOrder().setName("pinyin").setDescType(HrmCommonOrderDescType.desc), new HrmCommonOrder().setName("dsporder").setDescType(HrmCommonOrderDescType.asc)))
                        .setTenantKey(tenantKey).setUserStatusList(userStatusList), HrmConditionResultType.BEAN.name());
            } else {
                //查询用户
                userList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setDepartmentIds(Arrays.asList(hrmDepartment.getId())).setOrderList(Arrays.asList(new HrmCommonOrder().setName("pinyin").setDescType(HrmCommonOrderDescType.desc), new HrmCommonOrder().setName("dsporder").setDescType(HrmCommonOrderDescType.asc))).setTenantKey(tenantKey).setUserStatusList(userStatusList), HrmConditionResultType.BEAN.name());
            }
            log.info("tip1-组织结构-TopDept-下级部门和人员耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            // The node counts as non-leaf when it has any sub-department or any employee with
            // normal status.
            int num = childHrmDepartmentList.size() + userList.size();
            if (num > 0) {
                isLeaf = false;
            }
        }
        TopWeaTreeNode.setIsLeaf(isLeaf);
        returnOrganizationStructureList.add(TopWeaTreeNode);
        return returnOrganizationStructureList;
    }

    /**
     * 仅包含部门树
     *
     * @param TreeNodeType         节点数据的类型
     * @param node                 根节点的配置
     * @param nextNode             下级节点的配置
     * @param defaultExpandedLevel 默认展开几层
     * @param tenantKey            租户key
     * @param compId               组件id
     * @param TopHrmDepartment     根节点信息
     */
    public List<WeaTreeNode> getOrganizationDepartment(String TreeNodeType, Map<String, Object> node,
                                                       List<Map<String, Object>> nextNode, int defaultExpandedLevel, String tenantKey, String compId, HrmDepartmentComInfo TopHrmDepartment) {
        // Always returns null. The overload that takes customHrmCommonParamMap builds the tree.
        return null;
    }

    /**
     * 仅包含部门树
     *
     * @param TreeNodeType         节点类型
     * @param node                 根节点的配置
     * @param nextNode             下级节点的配置
     * @param defaultExpandedLevel 默认展开几层
     * @param tenantKey            租户key
     * @param compId               组件id
     * @param TopHrmDepartment     根节点信息
     */
    public List<WeaTreeNode> getOrganizationDepartment(String TreeNodeType, Map<String, Object> node,
                                                       List<Map<String, Object>> nextNode, int defaultExpandedLevel, String tenantKey, String compId, HrmDepartmentComInfo TopHrmDepartment, Map<String, Object> customHrmCommonParamMap) {
        List<WeaTreeNode> returnOrganizationDepartmentList = new ArrayList<>();
        LocalDateTime t0 = LocalDateTime.now();
        WeaTreeNode TopWeaTreeNode = new WeaTreeNode();
        TopWeaTreeNode.setId(Util.null2String(node.get("id")) + "_" + Util.null2String(TopHrmDepartment.getId()));
        TopWeaTreeNode.setTitle(Util.null2String(TopHrmDepartment.getName()));
        TopWeaTreeNode.setContent(Util.null2String(TopHrmDepartment.getName()));
        TopWeaTreeNode.setDisabled(false);
        TopWeaTreeNode.setParentId("");
        TopWeaTreeNode.setIcon("");
        TopWeaTreeNode.setType(WeaTreeNodeTypeEnum.Department.name());
        Map<String, Object> customParameters = new HashMap<>();
        List<Long> topHrmDeptIds = new ArrayList<>();
        topHrmDeptIds.add(TopHrmDepartment.getId());
        // Loads the top department as a HrmDepartment entity, because the action DTO takes that
        // type rather than the cache info object.
        List<HrmDepartment> AllList = hrmCommonDepartmentService.queryOrgsByCondidtion(new HrmOrgCondition().setTenantKey(tenantKey).setIds(topHrmDeptIds), HrmConditionResultType.BEAN.name());
        SimpleEmployee user = new SimpleEmployee();
        user.setId(employeeId);
        user.setTenantKey(tenantKey);
        TreeTypeEnum typeEnum = TreeTypeEnum.getTreeTypeEnum(TreeNodeType);
        TreeActionDTO treeActionDTO = new TreeActionDTO(node.get("action"), null, pageId, compId,
                Util.null2String(node.get("id")), typeEnum, new ArrayList(), AllList, null, null, null, true, user);
        // Same two-step resolution: first the actions, then the actions bound to this department's
        // data map.
        Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
        Map<String, Object> data = new HashMap<>();
        data.put("deptId", Util.null2String(TopHrmDepartment.getId()));
        data.put("deptName", Util.null2String(TopHrmDepartment.getName()));
        treeActionDTO.setDataMap(data);
        treeActionDTO.setActions(newActions.get("actions"));
        treeActionDTO.setSearchUsedFields(false);
        customParameters = treeDataSourceUtil.newSortActions(treeActionDTO);
        customParameters.put("deptId", Util.null2String(TopHrmDepartment.getId()));
        // 前缀为leftTree的图标(ICON)名称
        customParameters.put("icon", HrmCommonIconUtil.leftTreeDepartment());
        customParameters.put("treeNodeType", TreeNodeType);
        TopWeaTreeNode.setCustomParameters(customParameters);
        TopWeaTreeNode.setDisabledCheck(false);
        HrmDepartment hrmDepartment = new HrmDepartment();
        hrmDepartment.setId(TopHrmDepartment.getId());
        hrmDepartment.setName(TopHrmDepartment.getName());
        Boolean isLeaf = true;
        List<Long> ids = new ArrayList<>();
        ids.add(hrmDepartment.getId());
        // Children are queried once and used both for the recursive build and for the leaf check
        // at level 1.
        List<HrmDepartment> childHrmDepartmentList = hrmCommonLeftTreeService.queryOrginationChildren(getHrmOrganizationExtendDto(ids, tenantKey, customHrmCommonParamMap));
        // In this tree, level 1 checks only for sub-departments. Employees do not count.
        if (defaultExpandedLevel > 1) {
            List<WeaTreeNode> childrenList = getChildrenByHrmOrDept(TreeNodeType, null, hrmDepartment, nextNode, defaultExpandedLevel - 1, node, childHrmDepartmentList, tenantKey, compId, customHrmCommonParamMap);
            if (childrenList.size() > 0) {
                TopWeaTreeNode.setChildren(childrenList);
                isLeaf = false;
            }
            log.info("====下级部门总数:{}", childrenList.size());
        } else if (defaultExpandedLevel == 1) {
            if (childHrmDepartmentList.size() > 0) {
                isLeaf = false;
            }
        }
        TopWeaTreeNode.setIsLeaf(isLeaf);
        returnOrganizationDepartmentList.add(TopWeaTreeNode);
        return returnOrganizationDepartmentList;
    }

    /**
     * 我的粉丝
     *
     * @param userId               配置页的登录人
     * @param nextNode             根节点下一节点数据的配置
     * @param defaultExpandedLevel 默认展开几层
     */
    public List<WeaTreeNode> getMyFans(String TreeNodeType, Long userId, Map<String, Object> node, List<Map<String, Object>> nextNode, int defaultExpandedLevel, String tenantKey, String compId, List<String> primaryIdList) {
        // Always returns null. The overload that takes customHrmCommonParamMap builds the tree.
        return null;
    }

    /**
     * 我的粉丝
     *
     * @param userId               配置页的登录人
     * @param nextNode             根节点下一节点数据的配置
     * @param defaultExpandedLevel 默认展开几层
     */
    public List<WeaTreeNode> getMyFans(String TreeNodeType, Long userId, Map<String, Object> node, List<Map<String, Object>> nextNode, int defaultExpandedLevel, String tenantKey, String compId, List<String> primaryIdList, Map<String, Object> customHrmCommonParamMap) {
        List<WeaTreeNode> returnMyFansList = new ArrayList<>();
        // Only the first page, up to 10000 fans, is read.
        com.baomidou.mybatisplus.extension.plugins.pagination.Page<HrmEmployee> ReMyFansList = hrmCommonLeftTreeService.queryMyFans(userId, tenantKey, 1, 10000);
        List<HrmEmployee> AllMyFansList = ReMyFansList.getRecords();
        List<HrmEmployee> MyFansList = new ArrayList<>();
        // The kept fans follow the order of primaryIdList. An id listed twice gives two nodes, and
        // ids not among the fans are dropped.
        if (primaryIdList != null && primaryIdList.size() > 0) {
            List<Long> IdList = new ArrayList<>();
            for (String str : primaryIdList) {
                IdList.add(Util.getLongValue(str));
            }
            for (Long id : IdList) {
                for (HrmEmployee hrmEmployee : AllMyFansList) {
                    if (id.equals(hrmEmployee.getId())){
                        MyFansList.add(hrmEmployee);
                    }
                }
            }

        } else {
            // With no primary ids given, every fan on the page is shown.
            MyFansList = AllMyFansList;
        }
        SimpleEmployee user = new SimpleEmployee();
        user.setId(employeeId);
        user.setTenantKey(tenantKey);
        // 处理数据行的动作集合
        TreeTypeEnum typeEnum = TreeTypeEnum.getTreeTypeEnum(TreeNodeType);
        TreeActionDTO treeActionDTO = new TreeActionDTO(node.get("action"), null, pageId, compId,
                Util.null2String(node.get("id")), typeEnum, MyFansList, new ArrayList(), null, null, null, true, user);
        // The actions are resolved once for all fans. Each fan then re-binds them through its own
        // data map below.
        Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
        // 获取员工头像信息
        Map<Long, HrmAvatarInfos> avatarInfosMap = getAvatarMapsFromHrmEmployeeList(MyFansList);
        // 获取员工部门
        Map<Long, HrmDepartment> departmentMap = getDepartmentFromHrmEmployee(MyFansList);
        if (MyFansList.size() > 0) {
            for (HrmEmployee MyFans : MyFansList) {
                WeaTreeNode weaTreeNode = new WeaTreeNode();
                // Ids take the form "<configNodeId>_<employeeId>", matching the department tree's
                // form.
                weaTreeNode.setId(Util.null2String(node.get("id")) + "_" + Util.null2String(MyFans.getId()));
                weaTreeNode.setTitle(Util.null2String(MyFans.getUsername()));
                weaTreeNode.setContent(Util.null2String(MyFans.getUsername()));
                weaTreeNode.setType(WeaTreeNodeTypeEnum.Employee.name());
                Boolean isLeaf = true;
                if (defaultExpandedLevel > 1) {
                    List<WeaTreeNode> childrenList = getChildrenByHrmOrDept(TreeNodeType, MyFans, null, nextNode, defaultExpandedLevel, node, new ArrayList<>(), tenantKey, compId, customHrmCommonParamMap);
                    if (childrenList.size() > 0) {
                        weaTreeNode.setChildren(childrenList);
                        isLeaf = false;
                    }
                }
                weaTreeNode.setIsLeaf(isLeaf);
                weaTreeNode.setDisabled(false);
                weaTreeNode.setParentId("");
                weaTreeNode.setIcon("");
                // 添加数据行动作集合
                Map<String, Object> customParameters = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("hrmId", Util.null2String(MyFans.getId()));
                data.put("hrmName", Util.null2String(MyFans.getUsername()));
                // The same DTO is mutated for every fan, so each newSortActions call sees only the
                // current fan's data map.
                treeActionDTO.setDataMap(data);
                treeActionDTO.setActions(newActions.get("actions"));
                treeActionDTO.setSearchUsedFields(false);
                customParameters = treeDataSourceUtil.newSortActions(treeActionDTO);
                customParameters.put("hrmId", Util.null2String(MyFans.getId()));
                // Falls back to "" when the employee's department is not in the map.
                customParameters.put("department",Optional.ofNullable(departmentMap.get(MyFans.getDepartment())).map(HrmDepartment::getName).orElse(""));
                // p5 is the avatar's P5 value as text, or "" when the employee has no avatar info.
                customParameters.put("p5",Optional.ofNullable(avatarInfosMap.get(MyFans.getId())).map(Avatar::getP5).map(v -> Long.toString(v)).orElse(""));
                customParameters.put("treeNodeType", TreeNodeType);
                weaTreeNode.setCustomParameters(customParameters);
                weaTreeNode.setDisabledCheck(false);
                returnMyFansList.add(weaTreeNode);
            }
        }
        return returnMyFansList;
    }

    /**
     * 我的下属
     *
     * @param userId               配置页的登录人
     * @param nextNode             根节点下一节点数据的配置
     * @param defaultExpandedLevel 默认展开几层
     * @param type                 我的下属树节点类型
     */
    public List<WeaTreeNode> getDirectReports(String TreeNodeType, Long userId, Map<String, Object> node, List<Map<String, Object>> nextNode, int defaultExpandedLevel, String tenantKey, int type, String compId, List<String> primaryIdList) {
        // Always returns null.
        return null;
    }

    public List<WeaTreeNode> getDirectReports(String TreeNodeType, Long userId, Map<String, Object> node, List<Map<String, Object>> nextNode, int defaultExpandedLevel, String tenantKey, int type, String compId, List<String> primaryIdList, Map<String, Object> customHrmCommonParamMap) {
        /*下属人员*/
        List<WeaTreeNode> returnDirectReportsList = new ArrayList<>();
        // Only the first page of 10000 underlings is read, so reports past that count never show
        // in the tree.
        com.baomidou.mybatisplus.extension.plugins.pagination.Page<HrmEmployee> ReDirectReportsList = hrmCommonLeftTreeService.queryUnderlings(userId, tenantKey, type, 1, 10000);
        List<HrmEmployee> DirectReportsList = new ArrayList<>();
        List<HrmEmployee> AllDirectReportsList = ReDirectReportsList.getRecords();
        //根据树形禁用或启用筛选数据
        if (primaryIdList != null && primaryIdList.size() > 0) {
            List<Long> IdList = new ArrayList<>();
            for (String str : primaryIdList) {
                // Ids that Util.getLongValue cannot parse still go into the list and simply match
                // no employee.
                IdList.add(Util.getLongValue(str));
            }
            for (Long id : IdList) {
                for (HrmEmployee hrmEmployee : AllDirectReportsList) {
                    if (id.equals(hrmEmployee.getId())) {
                        DirectReportsList.add(hrmEmployee);
                    }
                }
            }
        } else {
            DirectReportsList = AllDirectReportsList;
        }
        if (DirectReportsList.size() > 0) {
            SimpleEmployee user = new SimpleEmployee();
            user.setId(employeeId);
            user.setTenantKey(tenantKey);
            TreeTypeEnum typeEnum = TreeTypeEnum.getTreeTypeEnum(TreeNodeType);
            // The DTO takes the action from node["action"], carries the employees but an empty
            // department list, and is built once. It is then refreshed per employee below.
            TreeActionDTO treeActionDTO = new TreeActionDTO(node.get("action"), null, pageId, compId, Util.null2String(node.get("id")), typeEnum, DirectReportsList, new ArrayList<>(), null, null, null, true, user); // 加入人员不需要部门
            Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
            /*HrmEmployee重新获取一个集合查询，设置相同的customParameters*/
            Map<Long, HrmAvatarInfos> avatarInfoMaps = getAvatarMapsFromHrmEmployeeList(DirectReportsList);
            Map<Long, HrmDepartment> departmentMap = getDepartmentFromHrmEmployee(DirectReportsList);
            for (HrmEmployee DirectReport : DirectReportsList) {
                WeaTreeNode weaTreeNode = new WeaTreeNode();
                // The node id joins the parent tree node id and the employee id, e.g. parent "n1"
                // and employee 42 give "n1_42".
                weaTreeNode.setId(Util.null2String(node.get("id")) + "_" + Util.null2String(DirectReport.getId()));
                weaTreeNode.setTitle(Util.null2String(DirectReport.getUsername()));
                weaTreeNode.setContent(Util.null2String(DirectReport.getUsername()));
                Boolean isLeaf = true;
                // Child data is requested only when more than one level is to be expanded.
                // Otherwise every report stays a leaf.
                if (defaultExpandedLevel > 1) {
                    List<WeaTreeNode> childrenList = getChildrenByHrmOrDept(TreeNodeType, DirectReport, null, nextNode, defaultExpandedLevel, node, new ArrayList<>(), tenantKey, compId, customHrmCommonParamMap);
                    if (childrenList.size() > 0) {
                        weaTreeNode.setChildren(childrenList);
                        isLeaf = false;
                    }
                }
                weaTreeNode.setIsLeaf(isLeaf);
                weaTreeNode.setDisabled(false);
                weaTreeNode.setParentId("");
                weaTreeNode.setIcon("");
                weaTreeNode.setType(WeaTreeNodeTypeEnum.Employee.name());
                Map<String, Object> customParameters = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("hrmId", Util.null2String(DirectReport.getId()));
                data.put("Username", Util.null2String(DirectReport.getUsername()));
                treeActionDTO.setActions(newActions.get("actions"));
                treeActionDTO.setSearchUsedFields(false);
                treeActionDTO.setDataMap(data);
                //获取下级人员重新赋值customParameters用来向下传递数据
                customParameters = treeDataSourceUtil.newSortActions(treeActionDTO);
                customParameters.put("hrmId", Util.null2String(DirectReport.getId()));
                customParameters.put("department", Optional.ofNullable(departmentMap.get(DirectReport.getDepartment())).map(HrmDepartment::getName).orElse(""));
                // "p5" holds the avatar value as a string, or "" when the employee has no avatar
                // record.
                customParameters.put("p5", Optional.ofNullable(avatarInfoMaps.get(DirectReport.getId())).map(Avatar::getP5).map(v -> Long.toString(v)).orElse(""));
                customParameters.put("treeNodeType", TreeNodeType);
                weaTreeNode.setCustomParameters(customParameters);
                weaTreeNode.setDisabledCheck(false);
                returnDirectReportsList.add(weaTreeNode);
            }
        }
        return returnDirectReportsList;
    }

    /**
     * Exactly one of hrmEmployee and HrmDepartment is expected. An employee expands only through
     * next-node data, while a department expands into child departments, employees when the type
     * is "2", and next-node data when the type is "3". When both are null the list returned is
     * empty.
     */
    public List<WeaTreeNode> getChildrenByHrmOrDept(String TreeNodeType, HrmEmployee hrmEmployee, HrmDepartment HrmDepartment, List<Map<String, Object>> nextNode, int defaultExpandedLevel, Map<String, Object> node, List<HrmDepartment> localChildDepartmentList, String tenantKey, String compId, Map<String, Object> customHrmCommonParamMap) {
        List<WeaTreeNode> ChildrenList = new ArrayList<>();
        //根据非标列表获取虚拟组织id
        List<Long> virtualIdList = new ArrayList<>();
        if (Util.isNotEmpty(customHrmCommonParamMap) && customHrmCommonParamMap.containsKey("virtualId")) {
            // virtualId must be numeric text, otherwise Long.valueOf throws NumberFormatException.
            virtualIdList.add(Long.valueOf(String.valueOf(customHrmCommonParamMap.get("virtualId"))));
        }
        List<String> primaryIds = new ArrayList<>();
        Map<String, Object> primaryMap = new HashMap<>();
        if (hrmEmployee != null) {
            primaryIds.add(Util.null2String(hrmEmployee.getId()));
            primaryMap.put("hrmId", "hrmId");
            DataSource dataSource = new ViewDataSource();
            if (nextNode != null && nextNode.size() > 0) {
                EbTreeRuntimeContext context = new EbTreeRuntimeContext();
                // The context is filled by copying same-named bean properties from this instance,
                // such as pageId and employeeId, so values set on this prototype bean reach the
                // RPC call. The refresh filter is set separately because it is held per thread.
                BeanUtils.copyProperties(this, context);
                context.setRefreshFilter(refreshFilter.get());
                for (Map<String, Object> nextNodeMap : nextNode) {
                    // Each next node is sent as a one-element list, and the list returned replaces
                    // ChildrenList. Every call gets the result of the one before it, so the last
                    // call's return value is what this method hands back.
                    ChildrenList = ebFormRuntimeService.nextNodeData(context, Collections.singletonList(nextNodeMap), tenantKey, defaultExpandedLevel, primaryIds, ChildrenList,primaryMap,"", compId,dataSource);
                }
            }
        } else if (HrmDepartment != null) {
            Long HrmDepartmentId = HrmDepartment.getId();
            //获取部门以及人员
            LocalDateTime t0 = LocalDateTime.now();
            List<HrmDepartment> childHrmDepartmentList = new ArrayList<>();
            // Child departments passed in by the caller are used in place of a fresh query.
            if (localChildDepartmentList.size() > 0) {
                childHrmDepartmentList = localChildDepartmentList;
            } else {
                //创建集合存储部门id
                List<Long> ids = new ArrayList<>();
                ids.add(HrmDepartment.getId());
                childHrmDepartmentList = hrmCommonLeftTreeService.queryOrginationChildren(getHrmOrganizationExtendDto(ids, tenantKey, customHrmCommonParamMap));
            }
            log.info("tip4-获取下级部门耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            // The type "3" tree adds next-node data for the department itself. These entries come
            // before the child department nodes added below.
            if (TreeNodeType.equals("3")) {
                primaryIds.add(Util.null2String(HrmDepartmentId));
                primaryMap.put("deptId", "deptId");
                DataSource dataSource = new ViewDataSource();
                if (nextNode != null && nextNode.size() > 0) {
                    EbTreeRuntimeContext context = new EbTreeRuntimeContext();
                    BeanUtils.copyProperties(this, context);
                    context.setRefreshFilter(refreshFilter.get());
                    for (Map<String, Object> nextNodeMap : nextNode) {
                        ChildrenList = ebFormRuntimeService.nextNodeData(context, Collections.singletonList(nextNodeMap), tenantKey, defaultExpandedLevel, primaryIds, ChildrenList,primaryMap,"", compId,dataSource);
                    }
                }
            }
            List<Long> idsList = new ArrayList<>();
            for (HrmDepartment childHrmDepartment : childHrmDepartmentList) {
                idsList.add(childHrmDepartment.getId());
            }

            List<HrmDepartment> NchildHrmDepartmentList = new ArrayList<>();
            // Grandchild departments are fetched in one batch for all the children. They are used
            // only to set isLeaf at level 1.
            if (idsList != null && idsList.size() > 0) {
                // 根据非标列表获取下级部门
                NchildHrmDepartmentList = hrmCommonLeftTreeService.queryOrginationChildren(getHrmOrganizationExtendDto(idsList, tenantKey, customHrmCommonParamMap));
            }
            //判断下级部门有无员工
            List<SimpleEmployee> NchildSimpleEmployeeList = new ArrayList<>();
            // Active employees are loaded once for all child departments. They are matched per
            // department in searchEmployeeList.
            if (TreeNodeType.equals("2")) {
                List<UserStatus> userStatusList = new ArrayList<>();
                userStatusList.add(UserStatus.normal);
                List<Long> userIdList = new ArrayList<>();
                //根据非标列表是否有虚拟组织id判断
                if (virtualIdList.size() > 0) {
                    //根据新参数查询参照字段的查询动作返回人员信息 例如 禁用启用
                    userIdList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setTenantKey(tenantKey).setVirtualIds(virtualIdList).setVirtualDepartmentIds(idsList).setUserStatusList(userStatusList), null);
                } else {
                    //根据新参数查询参照字段的查询动作返回人员信息 例如 禁用启用
                    userIdList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setTenantKey(tenantKey).setDepartmentIds(idsList).setUserStatusList(userStatusList), null);
                }
                if (userIdList.size() > 0) {
                    //根据人员id集合获取人员
                    NchildSimpleEmployeeList = hrmCommonEmployeeService.getEmployeeByIds(userIdList, tenantKey);
                }
            }
            SimpleEmployee user = new SimpleEmployee();
            user.setId(employeeId);
            user.setTenantKey(tenantKey);
            Object actions = null;
            TreeTypeEnum typeEnum = TreeTypeEnum.getTreeTypeEnum(TreeNodeType);
            // DEPT_HRM trees read actions from "depAction" and DEPT trees from "action". Any other
            // type leaves actions null.
            if (Utils.equals(typeEnum, TreeTypeEnum.DEPT_HRM)) {
                actions = node.get("depAction");
            } else if (Utils.equals(typeEnum, TreeTypeEnum.DEPT)) {
                actions = node.get("action");
            }
            TreeActionDTO treeActionDTO = new TreeActionDTO(actions, null, pageId, compId, Util.null2String(node.get("id")), typeEnum, new ArrayList<>(), childHrmDepartmentList, null, null, null, false, user);
            Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
            /*HrmDepartment有值，获取当前部门下的的部门以及人员,循环遍历部门查询他们的下级部门，判断是否有值，有值就不变false*/
            for (HrmDepartment childHrmDepartment : childHrmDepartmentList) {
                WeaTreeNode weaTreeNode = new WeaTreeNode();
                weaTreeNode.setId(Util.null2String(node.get("id")) + "_" + Util.null2String(childHrmDepartment.getId()));
                weaTreeNode.setTitle(Util.null2String(childHrmDepartment.getName()));
                weaTreeNode.setContent(Util.null2String(childHrmDepartment.getName()));
                weaTreeNode.setType(WeaTreeNodeTypeEnum.Department.name());
                // When the level is 0 or below, the node gets neither children nor isLeaf.
                if (defaultExpandedLevel > 1) {
                    List<WeaTreeNode> userWeaTreeNode = new ArrayList<>();
                    if (TreeNodeType.equals("2")) {
                        // The recursive depth is one less than the current level, so that
                        // employees shown under a child department expand one level fewer than the
                        // department itself.
                        userWeaTreeNode = searchEmployeeList(TreeNodeType, node, nextNode, defaultExpandedLevel - 1, tenantKey, childHrmDepartment, NchildSimpleEmployeeList, compId, customHrmCommonParamMap);
                    }
                    List<WeaTreeNode> deptWeaTreeNode = getChildrenByHrmOrDept(TreeNodeType, null, childHrmDepartment, nextNode, defaultExpandedLevel - 1, node, new ArrayList<>(), tenantKey, compId, customHrmCommonParamMap);
                    deptWeaTreeNode.addAll(userWeaTreeNode);
                    //是否isLeaf为true
                    Boolean isLeaf = true;
                    if (deptWeaTreeNode.size() > 0) {
                        isLeaf = false;
                    }
                    weaTreeNode.setIsLeaf(isLeaf);
                    weaTreeNode.setChildren(deptWeaTreeNode);
                } else if (defaultExpandedLevel == 1) {
                    Boolean isLeaf = true;
                    List<WeaTreeNode> userWeaTreeNode = new ArrayList<>();
                    if (TreeNodeType.equals("2")) {
                        // At level 1 the unreduced level is passed on. Employee nodes are built
                        // only to test whether the department has any.
                        userWeaTreeNode = searchEmployeeList(TreeNodeType, node, nextNode, defaultExpandedLevel, tenantKey, childHrmDepartment, NchildSimpleEmployeeList, compId, customHrmCommonParamMap);
                    }
                    // At level 1 the recursion runs with level 0. That call builds department
                    // nodes with neither children nor isLeaf set, so here its result serves only
                    // to decide isLeaf.
                    List<WeaTreeNode> deptWeaTreeNode = getChildrenByHrmOrDept(TreeNodeType, null, childHrmDepartment, nextNode, defaultExpandedLevel - 1, node, new ArrayList<>(), tenantKey, compId, customHrmCommonParamMap);
                    // A child department counts as non-leaf when any grandchild department from
                    // the batch query names it as parent. The employee and recursive checks below
                    // run only while it still looks like a leaf.
                    for (HrmDepartment hrmDepartment : NchildHrmDepartmentList) {
                        // getParent() is called on each grandchild without a null check, so a
                        // grandchild with a null parent throws here.
                        if (hrmDepartment.getParent().equals(childHrmDepartment.getId())) {
                            isLeaf = false;
                            break;
                        }
                    }
                    if (isLeaf) {
                        if (TreeNodeType.equals("2") && userWeaTreeNode.size() > 0) {
                            isLeaf = false;
                        }
                        if (deptWeaTreeNode.size() > 0) {
                            isLeaf = false;
                        }
                    }
                    weaTreeNode.setIsLeaf(isLeaf);
                }
                weaTreeNode.setDisabled(false);
                // A null parent yields the text "null" as the parent id.
                weaTreeNode.setParentId("" + childHrmDepartment.getParent());
                weaTreeNode.setIcon("");
                Map<String, Object> customParameters = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                data.put("deptId", Util.null2String(childHrmDepartment.getId()));
                data.put("deptName", Util.null2String(childHrmDepartment.getName()));
                treeActionDTO.setActions(newActions.get("actions"));
                treeActionDTO.setSearchUsedFields(false);
                treeActionDTO.setDataMap(data);
                //获取下级人员重新赋值customParameters用来向下传递数据
                customParameters = treeDataSourceUtil.newSortActions(treeActionDTO);
                customParameters.put("deptId", Util.null2String(childHrmDepartment.getId()));
                customParameters.put("icon", HrmCommonIconUtil.leftTreeDepartment());
                customParameters.put("treeNodeType", TreeNodeType);
                weaTreeNode.setCustomParameters(customParameters);
                weaTreeNode.setDisabledCheck(false);
                ChildrenList.add(weaTreeNode);
            }
        }
        return ChildrenList;
    }

	/**
	 * 根据部门对象获取Child广度优先北门工具
	 *
	 *
	 * @param TreeNodeType
	 * @param hrmDepartment
	 * @param node
	 * @param nextNode
	 * @param defaultExpandedLevel
	 * @param tenantKey
	 * @param compId
	 * @param customHrmCommonParamMap
	 * @return
	 */
	public List<WeaTreeNode> getChildrenByDept( String TreeNodeType, HrmDepartment hrmDepartment, Map<String, Object> node, List<Map<String, Object>> nextNode, int defaultExpandedLevel, String tenantKey,String compId,Map<String, Object> customHrmCommonParamMap) {
		// Builds the children of one department: its child departments and then its direct
		// employees, recursing while defaultExpandedLevel is above 1. For example, level 2 fills
		// the children and grandchildren, level 1 only sets isLeaf on the children.
		List<WeaTreeNode> ChildrenList = new ArrayList<WeaTreeNode>();
//		根据部门id获取下级部门和直接人员
		LocalDateTime t0 = LocalDateTime.now();
		List<Long> ids = new ArrayList<Long>();
		List<Long> virtualIdList = new ArrayList<Long>();
		if (Util.isNotEmpty(customHrmCommonParamMap)) {
			if (customHrmCommonParamMap.containsKey("virtualId")) {
				// The value is parsed through its string form, so any non-numeric virtualId throws
				// NumberFormatException.
				virtualIdList.add(Long.valueOf(String.valueOf(customHrmCommonParamMap.get("virtualId"))));
			}
		}
		ids.add(hrmDepartment.getId());
		List<HrmDepartment> childHrmDepartmentList = hrmCommonLeftTreeService.queryOrginationChildren(getHrmOrganizationExtendDto(ids, tenantKey, customHrmCommonParamMap));
		log.info("tip1-TopDept-下级部门耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
		List<Long> childIds = new ArrayList<Long>();
		for (HrmDepartment childHrmDepartment : childHrmDepartmentList) {
			childIds.add(childHrmDepartment.getId());
		}
//		计算下级部门
		t0 = LocalDateTime.now();
		List<HrmDepartment> nextChildDepartmentList = new ArrayList<HrmDepartment>();
		List<SimpleEmployee> nextSimpleEmployeeList = new ArrayList<SimpleEmployee>();
//        查询下级部门的子部门
		if (childIds.size() > 0) {
			nextChildDepartmentList = hrmCommonLeftTreeService.queryOrginationChildren(getHrmOrganizationExtendDto(childIds, tenantKey, customHrmCommonParamMap));
		}
		List<UserStatus> userStatusList = new ArrayList<UserStatus>();
		userStatusList.add(UserStatus.normal);
		List<Long> userIdList = new ArrayList<Long>();
//      根据部门id查询人员信息
		if (virtualIdList.size() > 0) {
			// With a virtual id, employees are looked up through virtual department membership
			// instead of real departments; the same switch is made in every employee query of this
			// class.
			userIdList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setTenantKey(tenantKey).setVirtualDepartmentIds(childIds).setUserStatusList(userStatusList), null);
		} else {
			userIdList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setTenantKey(tenantKey).setDepartmentIds(childIds).setUserStatusList(userStatusList), null);
		}

		if (userIdList.size() > 0) {
			nextSimpleEmployeeList = hrmCommonEmployeeService.getEmployeeByIds(userIdList, tenantKey);
		}
		log.info("tip2-Dept-下级-下级部门和人员耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));

		SimpleEmployee user = new SimpleEmployee();
		user.setId(employeeId);
		user.setTenantKey(tenantKey);
		// Actions are computed once for all child departments; inside the loop only the data map
		// changes before newSortActions is called again per node.
		TreeActionDTO treeActionDTO = new TreeActionDTO(node.get("depAction"), null, pageId, compId, Util.null2String(node.get("id")), TreeTypeEnum.DEPT_HRM, new ArrayList<HrmEmployee>(), childHrmDepartmentList, null, null, null, true, user);
		Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
		for (HrmDepartment childHrmDepartment : childHrmDepartmentList) {
			List<WeaTreeNode> childHrmWeaTreeNodeList = new ArrayList<WeaTreeNode> ();
			WeaTreeNode weaTreeNode = new WeaTreeNode();
			// Node ids are "<config node id>_<department id>", the format isOrganizationNodeByPid
			// splits on underscore.
			weaTreeNode.setId(Util.null2String(node.get("id")) + "_" + Util.null2String(childHrmDepartment.getId()));
			weaTreeNode.setTitle(Util.null2String(childHrmDepartment.getName()));
			weaTreeNode.setContent(Util.null2String(childHrmDepartment.getName()));
			Boolean isLeaf = true;
			if (defaultExpandedLevel > 1) {
				List<HrmDepartment> localChildDepartmentList = new ArrayList<HrmDepartment>();
				for (HrmDepartment nextChildDepartment : nextChildDepartmentList) {
					// getParent() is compared with equals, so a department returned without a
					// parent would throw here.
					if (nextChildDepartment.getParent().equals(childHrmDepartment.getId())) {
						localChildDepartmentList.add(nextChildDepartment);
					}
				}
				List<SimpleEmployee> localChildSimpleEmployeeList = new ArrayList<SimpleEmployee>();
				if (nextSimpleEmployeeList != null && nextSimpleEmployeeList.size() > 0) {
					for (SimpleEmployee simpleEmployee : nextSimpleEmployeeList) {
						// Matches on the employee's department id; an employee whose department is
						// null would throw here, so the batch query must return employees with a
						// department set.
						if (simpleEmployee.getDepartment().getId().equals(childHrmDepartment.getId())) {
							localChildSimpleEmployeeList.add(simpleEmployee);
						}
					}
				}
				// The child departments passed here are only those whose parent is this child,
				// taken from the batch query above, so each level costs one department query
				// instead of one per department.
				List<WeaTreeNode> nextChildHrmDepartmentList = getChildrenByHrmOrDept(TreeNodeType, null, childHrmDepartment, nextNode, defaultExpandedLevel - 1, node, localChildDepartmentList, tenantKey, compId, customHrmCommonParamMap);
				List<WeaTreeNode> nextChildEmployeeList = searchEmployeeList(TreeNodeType, node, nextNode, defaultExpandedLevel - 1, tenantKey, childHrmDepartment, localChildSimpleEmployeeList,compId,customHrmCommonParamMap);
				nextChildHrmDepartmentList.addAll(nextChildEmployeeList);
				// isLeaf is cleared only when employees are found; child departments alone leave
				// the node marked as a leaf even though its children list is filled.
				if (nextChildEmployeeList.size() > 0) {isLeaf = false;}
				weaTreeNode.setChildren(nextChildHrmDepartmentList);
			} else if (defaultExpandedLevel == 1) {
				for (HrmDepartment nextChildDepartment : nextChildDepartmentList) {
					if (nextChildDepartment.getParent().equals(childHrmDepartment.getId())) {
						isLeaf = false;
						break;
					}
				}

				List<HrmEmployee> userList = new ArrayList<HrmEmployee>();
				// Runs one employee query per child department, so the cost of this level grows
				// with the number of child departments.
				if (virtualIdList.size() > 0) {
					userList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setTenantKey(tenantKey).setUserStatusList(userStatusList).setVirtualDepartmentIds(Arrays.asList(childHrmDepartment.getId())).setVirtualIds(virtualIdList).setOrderList(Arrays.asList(new HrmCommonOrder().setName("pinyin").setDescType(HrmCommonOrderDescType.desc), new HrmCommonOrder().setName("dsporder").setDescType(HrmCommonOrderDescType.asc))),HrmConditionResultType.BEAN.name());
				} else {
					userList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setDepartmentIds(Arrays.asList(childHrmDepartment.getId())).setOrderList(Arrays.asList(new HrmCommonOrder().setName("pinyin").setDescType(HrmCommonOrderDescType.desc), new HrmCommonOrder().setName("dsporder").setDescType(HrmCommonOrderDescType.asc))).setTenantKey(tenantKey).setUserStatusList(userStatusList), HrmConditionResultType.BEAN.name());
				}
				if (userList.size() > 0) {
					isLeaf = false;
				}
			}
			weaTreeNode.setDisabled(false);
			weaTreeNode.setParentId(childHrmDepartment.getParent() + "");
			weaTreeNode.setIsLeaf(isLeaf);
			weaTreeNode.setIcon("");
			weaTreeNode.setType(WeaTreeNodeTypeEnum.Department.name());
			Map<String, Object> customParameters = new HashMap<String, Object>();
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("deptId", Util.null2String(childHrmDepartment.getId()));
			data.put("deptName", Util.null2String(childHrmDepartment.getName()));
			treeActionDTO.setDataMap(data);
			treeActionDTO.setActions(newActions.get("actions"));
			treeActionDTO.setSearchUsedFields(false);
			customParameters = treeDataSourceUtil.newSortActions(treeActionDTO);
			customParameters.put("deptId", Util.null2String(childHrmDepartment.getId()));
			customParameters.put("icon", HrmCommonIconUtil.leftTreeDepartment());
			customParameters.put("treeNodeType", TreeNodeType);
			weaTreeNode.setCustomParameters(customParameters);
			weaTreeNode.setDisabledCheck(false);
			childHrmWeaTreeNodeList.add(weaTreeNode);
			ChildrenList.addAll(childHrmWeaTreeNodeList);
		}

		// The department's own direct employees are appended after its child departments, so
		// departments always come first in the returned list. An empty list is passed so
		// searchEmployeeList queries them itself.
		List<WeaTreeNode> childEmployeeWeaTreeNodeList = searchEmployeeList(TreeNodeType, node, nextNode, defaultExpandedLevel, tenantKey, hrmDepartment, new ArrayList<SimpleEmployee>(),compId,customHrmCommonParamMap);
		ChildrenList.addAll(childEmployeeWeaTreeNodeList);
		return ChildrenList;
	}

		/**
		 * This overload without the parameter map always returns null.
		 */
		public List<WeaTreeNode> searchEmployeeList(String TreeNodeType, Map<String, Object> node, List<Map<String, Object>> nextNode, int defaultExpandedLevel, String tenantKey, HrmDepartment hrmDepartment, List<SimpleEmployee> localChildSimpleEmployeeList, String compId) {
			return null;
		}

		/**
         * 查询可见人员的方法
         */
        public List<WeaTreeNode> searchEmployeeList(String TreeNodeType, Map<String, Object> node, List<Map<String, Object>> nextNode, int defaultExpandedLevel, String tenantKey, HrmDepartment hrmDepartment, List<SimpleEmployee> localChildSimpleEmployeeList, String compId, Map<String, Object> customHrmCommonParamMap) {
		List<WeaTreeNode> childEmployeeWeaTreeNodeList = new ArrayList<WeaTreeNode>();
		List<SimpleEmployee> simpleEmployeeList = new ArrayList<SimpleEmployee>();

		List<HrmEmployee> currentDeptHrmList = new ArrayList<HrmEmployee>();
		List<Long> userList = new ArrayList<Long>();

		List<Long> virtualIdList = new ArrayList<Long>();
		if (Util.isNotEmpty(customHrmCommonParamMap)) {
			if (customHrmCommonParamMap.containsKey("virtualId")) {
				virtualIdList.add(Long.valueOf(String.valueOf(customHrmCommonParamMap.get("virtualId"))));
			}
		}

		// When the caller has already grouped employees for this department, they are reused and
		// no query is made; an empty list means "query now", so a department known to have no
		// employees is queried again.
		if (localChildSimpleEmployeeList.size() > 0) {
			simpleEmployeeList = localChildSimpleEmployeeList;
			for (SimpleEmployee simpleEmployee : localChildSimpleEmployeeList) {
				userList.add(simpleEmployee.getEmployeeId());
				HrmEmployee hrmEmployee = new HrmEmployee();
				BeanUtils.copyProperties(simpleEmployee, hrmEmployee);
				currentDeptHrmList.add(hrmEmployee);
			}
		} else {
			LocalDateTime t0 = LocalDateTime.now();
			List<UserStatus> userStatusList = new ArrayList<UserStatus>();
			userStatusList.add(UserStatus.normal);


			List<HrmEmployee> hrmEmployeeList = new ArrayList<HrmEmployee>();
			if (virtualIdList.size() > 0) {
				// A null department or one without an id yields no employees instead of a query.
				hrmEmployeeList = hrmDepartment != null && !Util.isEmpty(hrmDepartment.getId()) ? hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setVirtualDepartmentIds(Arrays.asList(hrmDepartment.getId())).setVirtualIds(virtualIdList).setTenantKey(tenantKey).setUserStatusList(userStatusList).setOrderList(Arrays.asList(new HrmCommonOrder().setName("pinyin").setDescType(HrmCommonOrderDescType.desc), new HrmCommonOrder().setName("dsporder").setDescType(HrmCommonOrderDescType.asc))), HrmConditionResultType.BEAN.name()) : new ArrayList<HrmEmployee>();
			} else {
				hrmEmployeeList = hrmDepartment != null && !Util.isEmpty(hrmDepartment.getId()) ? hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setDepartmentIds(Arrays.asList(hrmDepartment.getId())).setTenantKey(tenantKey).setUserStatusList(userStatusList).setOrderList(Arrays.asList(new HrmCommonOrder().setName("pinyin").setDescType(HrmCommonOrderDescType.desc), new HrmCommonOrder().setName("dsporder").setDescType(HrmCommonOrderDescType.asc))), HrmConditionResultType.BEAN.name()) : new ArrayList<HrmEmployee>();
			}
			Map<Long, HrmAvatarInfos> avatarInfoMaps = getAvatarMapsFromHrmEmployeeList(hrmEmployeeList);
			Map<Long, HrmDepartment> departmentMap = getDepartmentFromHrmEmployee(hrmEmployeeList);
			log.info("获取部门下人员耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
			if (hrmEmployeeList.size() > 0) {
				currentDeptHrmList.addAll(hrmEmployeeList);
				for (HrmEmployee hrmEmployee : hrmEmployeeList) {
					SimpleEmployee simpleEmployee = new SimpleEmployee();
					simpleEmployee.setId(hrmEmployee.getId());
					simpleEmployee.setUsername(hrmEmployee.getUsername());
					simpleEmployee.setTenantKey(hrmEmployee.getTenantKey());
					simpleEmployee.setUserId(hrmEmployee.getUserId());
					// hrmEmployee.getId() is collected here while the reused-list branch collects
					// getEmployeeId(), so both branches feed the same userList under different
					// getters.
					userList.add(hrmEmployee.getId());
					simpleEmployee.setAvatar(avatarInfoMaps.get(hrmEmployee.getId()));
					simpleEmployee.setDepartment(new SimpleDepartment(hrmEmployee.getDepartment()));
					// The department name comes from a map keyed by department id; if the
					// employee's department is not in that map the name is null and later shown as
					// an empty string.
					simpleEmployee.getDepartment().setName(Optional.ofNullable(departmentMap.get(hrmEmployee.getDepartment())).map(HrmDepartment::getName).orElse(null));
					simpleEmployeeList.add(simpleEmployee);
				}
			}
		}

		List<WeaTreeNode> childWeaTreeNodeList = new ArrayList<WeaTreeNode>();
		if (userList != null && userList.size() > 0) {
			// Child nodes under employees are fetched in one call for all employees, then split by
			// matching each node's parentId to the employee id.
			childWeaTreeNodeList = getChildrenByHrmList(TreeNodeType, userList, nextNode, defaultExpandedLevel, node, tenantKey);
		}
		SimpleEmployee user = new SimpleEmployee();
		user.setId(employeeId);
		user.setTenantKey(tenantKey);
		TreeTypeEnum typeEnum = TreeTypeEnum.getTreeTypeEnum(TreeNodeType);
		TreeActionDTO treeActionDTO = new TreeActionDTO(node.get("hrmAction"), null, pageId, compId, Util.null2String(node.get("id")), typeEnum, currentDeptHrmList, new ArrayList<HrmDepartment>(), null, null, null, true, user);
		Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
		for (SimpleEmployee simpleEmployee : simpleEmployeeList) {
			HrmEmployee hrmEmployee = new HrmEmployee();
			hrmEmployee.setId(simpleEmployee.getId());
			hrmEmployee.setUsername(Util.null2String(simpleEmployee.getName()));
			WeaTreeNode weaTreeNode = new WeaTreeNode();
			// 人员节点ID为节点ID+人员ID，避免重复
			weaTreeNode.setId(Util.null2String(node.get("id")) + "_" + Util.null2String(hrmEmployee.getId()));
			weaTreeNode.setTitle(Util.null2String(hrmEmployee.getUsername()));
			weaTreeNode.setContent(Util.null2String(hrmEmployee.getUsername()));
			weaTreeNode.setType(WeaTreeNodeTypeEnum.Employee.name());
			Boolean isLeaf = true;

			List<WeaTreeNode> childrenList = new ArrayList<WeaTreeNode>();
			for (WeaTreeNode childWeaTreeNode : childWeaTreeNodeList) {
				if (childWeaTreeNode.getParentId().equals(Util.null2String(simpleEmployee.getId()))) {
					childrenList.add(childWeaTreeNode);
				}
			}
			// Children are attached only while levels remain; at the last level they only clear
			// isLeaf.
			if (defaultExpandedLevel > 1) {
				if (childrenList.size() > 0) {
					isLeaf = false;
					weaTreeNode.setChildren(childrenList);
				}
			} else if (defaultExpandedLevel <= 1) {
				if (childrenList.size() > 0) {
					isLeaf = false;
				}
			}
			weaTreeNode.setIsLeaf(isLeaf);
			weaTreeNode.setDisabled(false);
			// Employee nodes get an empty parentId, unlike department nodes, which keep their
			// parent department id.
			weaTreeNode.setParentId("");
			weaTreeNode.setIcon("");
			Map<String, Object> customParameters = new HashMap<String, Object>();
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("hrmId", Util.null2String(simpleEmployee.getId()));
			data.put("Username", Util.null2String(simpleEmployee.getUsername()));
			treeActionDTO.setDataMap(data);
			treeActionDTO.setActions(newActions.get("actions"));
			treeActionDTO.setSearchUsedFields(false);
			customParameters = treeDataSourceUtil.newSortActions(treeActionDTO);
			customParameters.put("hrmId", Util.null2String(simpleEmployee.getId()));
			customParameters.put("department", Optional.ofNullable(simpleEmployee.getDepartment()).map(SimpleDepartment::getName).orElse(""));
			// p5 from the avatar is sent as a string, or an empty string when the employee has no
			// avatar or no p5 value.
			customParameters.put("p5", Optional.ofNullable(simpleEmployee.getAvatar()).map(Avatar::getP5).map(v -> Long.toString(v)).orElse(""));
			customParameters.put("treeNodeType", TreeNodeType);
			weaTreeNode.setCustomParameters(customParameters);
			weaTreeNode.setDisabledCheck(false);
			childEmployeeWeaTreeNodeList.add(weaTreeNode);
		}
		return childEmployeeWeaTreeNodeList;
	}

	/**
	 * 根据id前缀，判断当前节点是否为组织节点
	 *
	 * @param nodeList
	 * @param pid
	 * @return
	 */
	public Boolean isOrganizationNodeByPid(List<Map<String, Object>> nodeList, String pid) {
		boolean flag = false;
		// An empty pid or "0" is treated as "0_0", so only the prefix "0" is checked and the root
		// branch below is used.
		if (pid.equals("") || pid.equals("0")) {
			pid = "0_0";
		}
		String[] pidArr = pid.split("_");
		// Only the text before the first underscore is compared; node ids in the tree are built as
		// "<config node id>_<entity id>", so the prefix names the configured node the pid belongs
		// to.
		String checkNodeId = pidArr[0];

		for (Map<String, Object> node : nodeList) {
			String nodeId = Util.null2String(node.get("id"));
			String TreeNodeType = Util.null2String(node.get("TreeNodeType"));
			String parentNode = Util.null2String(node.get("parentNode"));
			// A configured node counts as organizational when its TreeNodeType is set and is not
			// "1"; a node with an empty type never matches.
			if (nodeId.equals(checkNodeId) && (!TreeNodeType.equals("1") && !TreeNodeType.equals(""))) { // 找到当前节点
				flag = true;
				break;
			} else if (checkNodeId.equals("0") && (!TreeNodeType.equals("1") && parentNode.equals("")) && !TreeNodeType.equals("")) { // 找到当前节点
				flag = true;
				break;
			}
		}
		return flag;
	}

	public List<WeaTreeNode> getOrganizationTreeData(Map<String, Object> newTreeConfig, List<Map<String, Object>> nodeList, String pid, String hrmNodeType, String compId) {
		return null;
	}

    /**
     * 获取组织类节点（组织结构、部门、直接下属、我的粉丝）的树数据
     *
     * @param newTreeConfig        自定义节点配置
     * @param nodeList             节点设置
     * @param pid                  节点数据值部分（节点ID_数据ID）
     * @param hrmNodeType          人员节点类型，未设置时取配置中的 hrmNodeType，默认1
     * @param compId               参数分部ID
     * @param customHrmCommonParam 自定义人员部门公共参数
     * @return 树节点数据
     */
    public List<WeaTreeNode> getOrganizationTreeData(Map<String, Object> newTreeConfig,
                                                     List<Map<String, Object>> nodeList, String pid, String hrmNodeType, String compId,
                                                     String customHrmCommonParam) {
        List<WeaTreeNode> datas = new ArrayList<WeaTreeNode>();
        List<Map<String, Object>> levelNodes = (List<Map<String, Object>>) newTreeConfig.get("nodes");
        levelNodes = checkNodes(levelNodes);


        //如果pid是 从 节点的root级别加载
        if (pid.equals("") || pid.equals("0")) {
            pid = "0_0";
        }
        // Splitting on "_" assumes the pid is "nodeId_dataId"; a pid with no underscore leaves
        // pidArr with one element and reading pidArr[1] throws ArrayIndexOutOfBoundsException.
        // Empty or "0" was already turned into "0_0" above so the root case always splits into two
        // parts.
        String[] pidArr = pid.split("_");
        String checkNodeId = pidArr[0];
        String checkDataId = pidArr[1];
        //自定义人员部门公共参数
        List<Map<String, Object>> customHrmCommonParamList = new ArrayList<>();
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(customHrmCommonParam)) {
            customHrmCommonParamList = (List<Map<String, Object>>) JSONObject.parse(customHrmCommonParam);
        }
        // Only the first node whose TreeNodeType is 2 to 5 produces a result, since every such
        // branch returns; nodes of other types are skipped. If no node matches, the empty list is
        // returned.
        for (Map<String, Object> node : nodeList) {
            String nodeId = Util.null2String(node.get("id"));
            String TreeNodeType = Util.null2String(node.get("TreeNodeType"));

            //获取自定义人员部门公共参数
            Map<String, Object> customHrmCommonParamMap = this.getCustomHrmCommonParamMap(TreeNodeType, customHrmCommonParamList);
            //当前根节点的的 rootNodeValues
            String rootNodeValues = Util.null2String(node.get("rootNodeValues"));
            List<String> primaryIdList = new ArrayList<>();
            if (!"".equals(rootNodeValues)) {
                rootNodeValues = SystemVariableParser.parse(rootNodeValues);
                // Arrays.asList gives a fixed-size list, so primaryIdList must not be added to or
                // removed from further down; it is also handed on to getDirectReports and
                // getMyFans.
                primaryIdList = Arrays.asList(rootNodeValues.split(","));
            }

            //判断数据是否父节点目录
            String parentNode = Util.null2String(node.get("parentNode"));

            //获取下级节点  下一级节点
            List<Map<String, Object>> nextNode = new ArrayList<>();
            // The child level configuration is matched by node id in the normalized level nodes;
            // when nothing matches, nextNode stays an empty list rather than null, so the children
            // helpers always get a list.
            for (Map<String, Object> levelNode : levelNodes) {
                if (Util.null2String(levelNode.get("id")).equals(nodeId)) {
                    nextNode = (List<Map<String, Object>>) levelNode.get("nodes");
                    break;
                }
            }

            /**
             * 组织结构
             */
            if (TreeNodeType.equals("2")) {
                if (!checkDataId.equals("0")) {
                    List<Long> IdList = new ArrayList<>();
                    IdList.add(Util.getLongValue(checkDataId));
                    // The same data id is looked up both as a department and as an employee,
                    // because under node type 2 a child can be either. The department match wins:
                    // if the id resolves to a department, the employee result is ignored even when
                    // it is also non-empty.
                    List<HrmDepartmentComInfo> simpleDepartmentList = comInfoCache.getCacheList(HrmDepartmentComInfo.class, Arrays.asList(IdList.toArray()));
                    List<SimpleEmployee> simpleEmployeeList = hrmCommonEmployeeService.getEmployeeByIds(IdList, tenantKey);
                    if (simpleDepartmentList.size() > 0) {
                        // Each loop here returns on its first element, so only the first match is
                        // expanded; with a single id in the list that is the only element anyway.
                        for (HrmDepartmentComInfo simpleDepartment : simpleDepartmentList) {
                            HrmDepartment hrmDepartment = new HrmDepartment();
                            hrmDepartment.setId(simpleDepartment.getId());
                            hrmDepartment.setName(simpleDepartment.getName());
                            datas = getChildrenByDept(TreeNodeType, hrmDepartment, node, nextNode, 1, tenantKey, compId,
                                    customHrmCommonParamMap);
                            return datas;
                        }
                    } else if (simpleEmployeeList.size() > 0) {

                        for (SimpleEmployee simpleEmployee : simpleEmployeeList) {
                            HrmEmployee hrmEmployee = new HrmEmployee();
                            hrmEmployee.setId(simpleEmployee.getId());
                            hrmEmployee.setUsername(simpleEmployee.getName());
                            datas = getChildrenByHrmOrDept(TreeNodeType, hrmEmployee, null, nextNode, 1, node, new ArrayList<>(),
                                    tenantKey, compId, customHrmCommonParamMap);
                            return datas;
                        }
                    }
                } else {
                    List<WeaTreeNode> OrganizationStructureList = new ArrayList<>();
                    if (primaryIdList != null && primaryIdList.size() > 0) {
                        List<Long> IdList = new ArrayList<>();
                        for (String str : primaryIdList) {
                            IdList.add(Util.getLongValue(str));
                        }
                        //只保留不是其他根部门下级的部门作为顶级部门，再逐个递归返回给前端
                        List<HrmDepartment> RootNodeValues_HrmDepartmentList = hrmCommonDepartmentService.queryOrgsByCondidtion(new HrmOrgCondition().setTenantKey(tenantKey).setIds(IdList), HrmConditionResultType.BEAN.name());
                        List<Long> childIdList = new ArrayList<>();
                        List<Long> TIdList = new ArrayList<>();
                        for (HrmDepartment hrmDepartment : RootNodeValues_HrmDepartmentList) {
                            childIdList.addAll(hrmCommonDepartmentService.getAllChild(tenantKey, hrmDepartment.getId()));
                            TIdList.add(hrmDepartment.getId());
                        }
                        List<HrmDepartmentComInfo> RootNodeValues_SimpleDepartmentList = comInfoCache.getCacheList(HrmDepartmentComInfo.class, Arrays.asList(TIdList.toArray()));

                        List<HrmDepartmentComInfo> TopHrmDepartmentList = new ArrayList<>();
                        for (HrmDepartmentComInfo simpleDepartment : RootNodeValues_SimpleDepartmentList) {
                            // childIdList is a List, so contains() is a linear scan; with many
                            // configured roots and deep subtrees this check grows as roots times
                            // descendants.
                            if (!childIdList.contains(simpleDepartment.getId())) {
                                TopHrmDepartmentList.add(simpleDepartment);
                            }
                        }
                        for (HrmDepartmentComInfo simpleDepartment : TopHrmDepartmentList) {
                            OrganizationStructureList.addAll(getOrganizationStructure("2", node, nextNode, 1, tenantKey, compId,
                                    hrmDepartmentTransProcessor.transToHrmDepartment(simpleDepartment), customHrmCommonParamMap));
                        }
                        datas = OrganizationStructureList;
                        return datas;
                    } else {
                        // virtualId comes from the custom common parameter for this node type and
                        // falls back to 1 when absent or empty; a non-numeric value makes
                        // Long.valueOf throw NumberFormatException.
                        Long virtualId = Util.isNotEmpty(Util.null2String(customHrmCommonParamMap.get("virtualId"))) ?
                                Long.valueOf(Util.null2String(customHrmCommonParamMap.get("virtualId"))) : 1L;
                        // 按虚拟ID(默认1)获取顶级部门
                        HrmDepartment TopHrmDepartment = hrmCommonDepartmentPlusService.findTopByVirtualId(virtualId,tenantKey);
                        // 递归遍历所有的部门获取部门数
                        datas = getOrganizationStructure("2", node, nextNode, 1, tenantKey, compId, TopHrmDepartment, customHrmCommonParamMap);
                        return datas;
                    }
                }
            }
            /**
             * 组织部门
             */
            else if (TreeNodeType.equals("3")) {
                if (!checkDataId.equals("0")) {
                    List<Long> deptIdList = new ArrayList<>();
                    deptIdList.add(Util.getLongValue(checkDataId));
                    // A data id that is not in the department cache yields an empty list, the loop
                    // never runs, and the method moves on to the next node in nodeList instead of
                    // returning.
                    List<HrmDepartmentComInfo> simpleDepartmentList = comInfoCache.getCacheList(HrmDepartmentComInfo.class, Arrays.asList(deptIdList.toArray()));
                    for (HrmDepartmentComInfo simpleDepartment : simpleDepartmentList) {
                        HrmDepartment hrmDepartment = new HrmDepartment();
                        hrmDepartment.setId(simpleDepartment.getId());
                        hrmDepartment.setName(simpleDepartment.getName());
                        datas = getChildrenByHrmOrDept(TreeNodeType, null, hrmDepartment, nextNode, 1, node, new ArrayList<>(),
                                tenantKey, compId, customHrmCommonParamMap);
                        return datas;
                    }
                } else {
                    List<WeaTreeNode> OrganizationDepartmentList = new ArrayList<>();
                    if (primaryIdList != null && primaryIdList.size() > 0) {
                        List<Long> IdList = new ArrayList<>();
                        for (String str : primaryIdList) {
                            IdList.add(Util.getLongValue(str));
                        }
                        List<HrmDepartment> RootNodeValues_HrmDepartmentList = hrmCommonDepartmentService.queryOrgsByCondidtion(new HrmOrgCondition().setTenantKey(tenantKey).setIds(IdList), HrmConditionResultType.BEAN.name());
                        List<Long> childIdList = new ArrayList<>();
                        List<Long> TIdList = new ArrayList<>();
                        for (HrmDepartment hrmDepartment : RootNodeValues_HrmDepartmentList) {
                            childIdList.addAll(hrmCommonDepartmentService.getAllChild(tenantKey, hrmDepartment.getId()));
                            TIdList.add(hrmDepartment.getId());
                        }
                        List<HrmDepartmentComInfo> RootNodeValues_SimpleDepartmentList = comInfoCache.getCacheList(HrmDepartmentComInfo.class, Arrays.asList(TIdList.toArray()));

                        List<HrmDepartmentComInfo> TopHrmDepartmentList = new ArrayList<>();
                        for (HrmDepartmentComInfo simpleDepartment : RootNodeValues_SimpleDepartmentList) {
                            if (!childIdList.contains(simpleDepartment.getId())) {
                                TopHrmDepartmentList.add(simpleDepartment);
                            }
                        }
                        for (HrmDepartmentComInfo simpleDepartment : TopHrmDepartmentList) {
                            // Unlike the type 2 branch, the cached department is passed through
                            // without transToHrmDepartment, because getOrganizationDepartment
                            // takes the cache type; the virtual-id path below converts the other
                            // way for the same reason.
                            OrganizationDepartmentList.addAll(getOrganizationDepartment("3", node, nextNode, 1, tenantKey, compId, simpleDepartment, customHrmCommonParamMap));
                        }
                        datas = OrganizationDepartmentList;
                        return datas;
                    } else {
                        Long virtualId = Util.isNotEmpty(Util.null2String(customHrmCommonParamMap.get("virtualId"))) ?
                                Long.valueOf(Util.null2String(customHrmCommonParamMap.get("virtualId"))) : 1L;
                        // 按虚拟ID(默认1)获取顶级部门
                        HrmDepartment TopHrmDepartment = hrmCommonDepartmentPlusService.findTopByVirtualId(virtualId,tenantKey);
                        // 递归遍历所有的部门获取部门数
                        datas = getOrganizationDepartment("3", node, nextNode, 1, tenantKey, compId,
                                hrmDepartmentTransProcessor.transToComInfo(TopHrmDepartment), customHrmCommonParamMap);
                        return datas;
                    }
                }
            }
            /**
             * 直接下属
             */
            else if (TreeNodeType.equals("4")) {
                if (!checkDataId.equals("0")) {
                    // The employee returned here is dereferenced without a check, so an id with no
                    // matching employee in this tenant throws NullPointerException.
                    SimpleEmployee simpleEmployee = hrmCommonEmployeeService.getEmployeeById(Util.getLongValue(checkDataId), tenantKey);
                    HrmEmployee hrmEmployee = new HrmEmployee();
                    hrmEmployee.setId(simpleEmployee.getId());
                    hrmEmployee.setUsername(simpleEmployee.getName());
                    datas = getChildrenByHrmOrDept(TreeNodeType, hrmEmployee, null, nextNode, 1, node, new ArrayList<>(),
                            tenantKey, compId, customHrmCommonParamMap);
                    return datas;
                } else {
                    String containSelf = Util.null2String(node.get("containSelf"));
                    // Precedence for the employee node type: the hrmNodeType argument, then the
                    // tree config's hrmNodeType, then 1. The value -1 is what getIntValue yields
                    // for an unset or unparsable value, so it means "not given" at each step.
                    // Example: argument "" and config null give 1.
                    int type = Util.getIntValue(hrmNodeType);
                    if (type == -1) {
                        // Concatenating with "" turns a missing config value into the text "null",
                        // which parses to -1 and so falls through to the default.
                        type = Util.getIntValue(newTreeConfig.get("hrmNodeType") + "");
                        if (type == -1) {
                            type = 1;
                        }
                    }
                    // Direct reports and fans at the root level are always computed for the
                    // employee in the current RPC context, not for any id carried in the pid.
                    Long userId = TenantRpcContext.getEmployeeIdLong();
                    datas = getDirectReports(TreeNodeType, userId, node, nextNode, 1, tenantKey, type, compId, primaryIdList,
                            customHrmCommonParamMap);
                    return datas;
                }
            }
            /**
             * 我的粉丝
             */
            else if (TreeNodeType.equals("5")) {
                if (!checkDataId.equals("0")) {
                    SimpleEmployee simpleEmployee = hrmCommonEmployeeService.getEmployeeById(Util.getLongValue(checkDataId), tenantKey);
                    HrmEmployee hrmEmployee = new HrmEmployee();
                    hrmEmployee.setId(simpleEmployee.getId());
                    hrmEmployee.setUsername(simpleEmployee.getName());
                    datas = getChildrenByHrmOrDept(TreeNodeType, hrmEmployee, null, nextNode, 1, node, new ArrayList<>(),
                            tenantKey, compId, customHrmCommonParamMap);
                    return datas;
                } else {
                    Long userId = TenantRpcContext.getEmployeeIdLong();
                    datas = getMyFans(TreeNodeType, userId, node, nextNode, 1, tenantKey, compId, primaryIdList, customHrmCommonParamMap);
                    return datas;
                }
            }
        }
        return datas;
    }

    public List<WeaTreeNode> getSearchByDeptOrHrmNode(String TreeNodeType, String search, Map<String, Object> node,
                                                      String hrmNodeType, String compId, List<String> primaryIdList, String tenantKey) {
        return null;
    }

    /**
     * Builds search results for one tree node kind: "2" org structure (departments plus employees
     * plus custom child nodes), "3" departments plus custom nodes, "4" direct reports or
     * superiors, "5" fans. Any other TreeNodeType returns an empty list. TreeNodeType must be
     * non-null because equals is called on it directly.
     */
    public List<WeaTreeNode> getSearchByDeptOrHrmNode(String TreeNodeType, String search, Map<String, Object> node, String hrmNodeType, String compId, List<String> primaryIdList, String tenantKey, String customHrmCommonParam) {
        List<WeaTreeNode> result = new ArrayList<>();
        // The "nodes" entry holds the custom child node configs; it may be null, and every later
        // use checks for null or empty first.
        List<Map<String, Object>> nextNodes = (List<Map<String, Object>>) node.get("nodes");
        Long userId = TenantRpcContext.getEmployeeIdLong();
        // Root ids come in as strings; non-numeric entries are converted by Util.getLongValue
        // rather than rejected.
        List<Long> IdList = new ArrayList<>();//用于去计算自定义节点的数值
        if (primaryIdList != null && primaryIdList.size() > 0) {
            for (String primaryId : primaryIdList) {
                IdList.add(Util.getLongValue(primaryId));
            }
        }
        List<Long> virtualIdList = new ArrayList<>();
        //自定义参数带入逻辑
        List<Map<String, Object>> customHrmCommonParamList = new ArrayList<>();
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(customHrmCommonParam)) {
            // The custom parameter must be a JSON array of objects; a JSON object or scalar here
            // fails the cast when the list is used.
            customHrmCommonParamList = (List<Map<String, Object>>) JSONObject.parse(customHrmCommonParam);
        }
        Map<String, Object> customHrmCommonParamMap = getCustomHrmCommonParamMap(TreeNodeType, customHrmCommonParamList);
        //是否为虚拟组织模式(虚拟ID)
        if (Util.isNotEmpty(customHrmCommonParamMap) && customHrmCommonParamMap.containsKey("virtualId")) {
            // A virtualId switches the employee and department queries below to virtual
            // organization mode. The value must parse as a long, or Long.valueOf throws.
            virtualIdList.add(Long.valueOf(String.valueOf(customHrmCommonParamMap.get("virtualId"))));
        }
        //--------------------------组织结构---------------------------------------------------------------------
        if (TreeNodeType.equals("2")) {
            LocalDateTime t0 = LocalDateTime.now();
            LocalDateTime tStart = LocalDateTime.now();
            // When root ids are given, the search is limited to those departments and all their
            // descendants. IdList is extended in place, so every later step sees the expanded set.
            if (Util.isNotEmpty(IdList)) {
                List<HrmDepartmentComInfo> RootNodeValues_HrmDepartmentList = comInfoCache.getCacheList(HrmDepartmentComInfo.class, Arrays.asList(IdList.toArray()));//根据传入的根节点值获取到部门数据
                List<Long> childIdList = new ArrayList<>();//存放获取之后得到的所有子集数值
                for (HrmDepartmentComInfo simpleDepartment : RootNodeValues_HrmDepartmentList) {
                    childIdList.addAll(hrmCommonDepartmentService.getAllChild(tenantKey, simpleDepartment.getId()));
                }
                IdList.addAll(childIdList);//将获取到的所有子集去根据参数去计算自定义树
            }
            //根据搜索值进行的部门模糊搜索的数据 第一步
            List<HrmDepartment> deptList = hrmCommonDepartmentService.queryOrgsByCondidtion(new HrmOrgCondition().setNameLikeList(Arrays.asList(new String[]{search})).setTenantKey(tenantKey).setVirtualIdList(virtualIdList).setIds(IdList), HrmConditionResultType.BEAN.name());
            log.info("组织结构搜索-第一步-获取部门模糊搜索结果耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            t0 = LocalDateTime.now();
            List<HrmDepartmentComInfo> likeHrmDepartmentComInfoList = new ArrayList<>();
            // With root ids, only matched departments inside the allowed set are kept, without
            // ancestors, so the tree is rooted at the configured departments. Without root ids,
            // each match brings in its ordered superior departments and subcompanies so it can
            // hang from the top of the tree.
            if (Util.isNotEmpty((IdList))) {
                for (Long id : IdList) {//判断模糊搜索到的部门数值
                    for (HrmDepartment hrmDepartment : deptList) {
                        // This is a nested loop over IdList × deptList; cost grows with both
                        // sizes.
                        if (hrmDepartment.getId().equals(id)) {
                            HrmDepartmentComInfo info = comInfoCache.getCacheById(HrmDepartmentComInfo.class, id);
                            likeHrmDepartmentComInfoList.add(info);
                        }
                    }
                }
            } else {
                log.info("hrmCommonDepartmentPlusService.findOrderedSuperDepartmentsBydeptId:{}", TenantContext.getCurrentTenantKey());
                for (HrmDepartment hrmDepartment : deptList) {
                    List<HrmDepartmentComInfo> localHrmDepartmentList = hrmCommonDepartmentPlusService.findOrderedSuperDepartmentsBydeptId(hrmDepartment.getId(), tenantKey);
                    likeHrmDepartmentComInfoList.addAll(localHrmDepartmentList);//同时获取到上级部门 第二步
                    List<HrmDepartmentComInfo> subCompanyList = hrmCommonDepartmentPlusService.findOrderedSuperSubcompanysBySubcompanyId(hrmDepartment.getId(), tenantKey);
                    likeHrmDepartmentComInfoList.addAll(subCompanyList);
                }
            }
            log.info("组织结构搜索-获取所有上级部门耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            // This dedupes by department id because ancestor chains overlap. For example, matches
            // under the same parent both add that parent. The last copy seen wins, and HashMap
            // iteration loses the original order; sorting restores it later.
            Map<Long, HrmDepartmentComInfo> likeHrmDepartmentComInfoMap = new HashMap<>();
            for (HrmDepartmentComInfo likeHrmDepartmentComInfo : likeHrmDepartmentComInfoList) {
                likeHrmDepartmentComInfoMap.put(likeHrmDepartmentComInfo.getId(), likeHrmDepartmentComInfo);
            }
            likeHrmDepartmentComInfoList.clear();
            for (Long key : likeHrmDepartmentComInfoMap.keySet()) {//这块是为了将数值去重
                likeHrmDepartmentComInfoList.add(likeHrmDepartmentComInfoMap.get(key));
            }
            //人员模糊搜索的数据
            t0 = LocalDateTime.now();
            List<UserStatus> userStatusList = new ArrayList<UserStatus>();
            userStatusList.add(UserStatus.normal);
            List<HrmEmployee> likeNameHrmEmployeeList = new ArrayList<>();//存放搜索的人员数值
            // In virtual mode, employees are filtered by virtual department ids instead of real
            // department ids.
            if (virtualIdList.size() > 0) {
                likeNameHrmEmployeeList = (List<HrmEmployee>) hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setNameLikeList(Arrays.asList(new String[]{search})).setTenantKey(tenantKey).setUserStatusList(userStatusList).setVirtualIds(virtualIdList).setVirtualDepartmentIds(IdList), HrmConditionResultType.BEAN.name());
            } else {
                likeNameHrmEmployeeList = (List<HrmEmployee>) hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setNameLikeList(Arrays.asList(new String[]{search})).setTenantKey(tenantKey).setUserStatusList(userStatusList).setDepartmentIds(IdList), HrmConditionResultType.BEAN.name());
            }
            // One service call per employee. The first virtual record found replaces the
            // employee's department, so the tree places the person under the virtual org.
            for (HrmEmployee hrmEmployee : likeNameHrmEmployeeList) {//有虚拟组织记录时以其部门作为人员所属部门
                HrmEmployeeVirtualCondition virtualCondition = new HrmEmployeeVirtualCondition();
                virtualCondition.setVirtualIdList(virtualIdList);
                virtualCondition.setEmployeeIdList(Lists.newArrayList(hrmEmployee.getId()));
                virtualCondition.setTenantKey(tenantKey);
                List<HrmEmployeeVirtual> virtuals = hrmCommonEmployeeVirtualPlusService.listByCondition(virtualCondition);
                if (virtuals.size() > 0) {
                    hrmEmployee.setDepartment(virtuals.get(0).getOrgid());
                }
            }
            // This also searches employees whose ids equal the root ids, so root values may name
            // people as well as departments. Duplicates with the first query are removed later
            // only inside the custom-node branch.
            if (Util.isNotEmpty(IdList)) {//基于传进来的参数获取到人员数据
                List<HrmEmployee> RootNodeValues_HrmEmployeeList = (List<HrmEmployee>) hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setNameLikeList(Arrays.asList(new String[]{search})).setTenantKey(tenantKey).setVirtualIds(virtualIdList).setUserStatusList(userStatusList).setIds(IdList), HrmConditionResultType.BEAN.name());
                likeNameHrmEmployeeList.addAll(RootNodeValues_HrmEmployeeList);
            }
            log.info("组织结构搜索-第二步-获取人员模糊搜索结果耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            t0 = LocalDateTime.now();
            //第三步的处理 => 进行自定义树的处理
            List<WeaTreeNode> customNodeList = new ArrayList<>();
            if (nextNodes != null && nextNodes.size() > 0) {
                List<Map<String, String>> tree = new ArrayList<>();
                Map<String, Map<String, Object>> map = new LinkedHashMap<>();
                Set<String> set = new HashSet<>();
                Map<String, Map<String, Object>> rightMap = new LinkedHashMap<>();
                // initTreeRelation fills map, set and rightMap; map keys have the form
                // "<configNodeId>_<dataId>", and top-level entries have a pid containing "null".
                initTreeRelation(nextNodes, tenantKey, search, map, set, rightMap, new HashMap<>());
                List<Map<String, List<String>>> firstNodeData = new ArrayList<>();
                for (Map<String, Object> customNode : nextNodes) {
                    Map<String, List<String>> firstNodeDataMap = new HashMap<>();
                    firstNodeDataMap.put(Util.null2String(customNode.get("id")), new ArrayList<>());
                    firstNodeData.add(firstNodeDataMap);
                }
                // The LinkedHashMap is walked in reverse insertion order, so nodes added last are
                // emitted first into tree.
                ListIterator<Map.Entry<String, Map<String, Object>>> entryIterator = new ArrayList<>(map.entrySet()).listIterator(map.size());
                while (entryIterator.hasPrevious()) {
                    Map.Entry<String, Map<String, Object>> entry = entryIterator.previous();
                    Map<String, String> treeMap = new HashMap<>();
                    treeMap.put("id", entry.getKey());
                    treeMap.put("name", Util.null2String(entry.getValue().get("name")));
                    treeMap.put("pid", Util.null2String(entry.getValue().get("pid")));
                    treeMap.put("order", "0");
                    // For each top-level entry, the data id after "_" is recorded under its config
                    // node id, so sortFirstNodeTree can order first-level nodes. A key without "_"
                    // would throw here on index 1.
                    if (Util.null2String(entry.getValue().get("pid")).contains("null")) {
                        for (Map<String, List<String>> firstNodeMap : firstNodeData) {
                            if (firstNodeMap.containsKey(entry.getKey().split("_")[0])) {
                                List<String> ids = firstNodeMap.get(entry.getKey().split("_")[0]);
                                ids.add(entry.getKey().split("_")[1]);
                                break;
                            }
                        }
                    }
                    tree.add(treeMap);
                }
                List<Map<String, String>> sortTree = new ArrayList<>();
                if (tree.size() > 0) {
                    sortTree = sortFirstNodeTree(tree, firstNodeData, nextNodes);
                }
                //  获取到sortTree中的pid和id
                Map<String, String> pidAndDataId = new HashMap<>();
                List<Long> userIdsList = new ArrayList<>();
                for (Map<String, String> sort : sortTree) {
                    // A top-level pid looks like "null_<employeeId>". The employee id is kept so
                    // custom nodes can be reparented under that person and the person added to the
                    // results.
                    if (sort.get("pid").contains("null")) {
                        pidAndDataId.put(sort.get("id"), Util.null2String(sort.get("pid")).replace("null_", ""));
                        userIdsList.add(Util.getLongValue(Util.null2String(sort.get("pid")).replace("null_", "")));
                    }
                }
                //--------------------------获取到人员
                List<SimpleEmployee> Custom_SimpleEmployeeList = hrmCommonEmployeeService.getEmployeeByIds(userIdsList, tenantKey);//获取自定义节点对应的人员
                List<Long> userList = new ArrayList<>();
                // One query per department in IdList. With no root ids, userList stays empty, so
                // the intersection below drops every custom-node owner.
                for (Long deptId : IdList) {//需要判断一下 是否开启虚拟化
                    if (virtualIdList.size() > 0) {
                        userList.addAll(hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setVirtualDepartmentIds(Arrays.asList(new Long[]{deptId})).setVirtualIds(virtualIdList).setOrderList(Arrays.asList(new HrmCommonOrder[]{new HrmCommonOrder().setName("pinyin").setDescType(HrmCommonOrderDescType.desc), new HrmCommonOrder().setName("dsporder").setDescType(HrmCommonOrderDescType.asc)})).setTenantKey(tenantKey).setUserStatusList(userStatusList), HrmConditionResultType.ID.name()));
                    } else {
                        userList.addAll((List<Long>) hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setDepartmentIds(Arrays.asList(new Long[]{deptId})).setOrderList(Arrays.asList(new HrmCommonOrder[]{new HrmCommonOrder().setName("pinyin").setDescType(HrmCommonOrderDescType.desc), new HrmCommonOrder().setName("dsporder").setDescType(HrmCommonOrderDescType.asc)})).setTenantKey(tenantKey).setUserStatusList(userStatusList), HrmConditionResultType.ID.name()));
                    }
                }
                List<SimpleEmployee> SimpleEmployeeList = new ArrayList<>();
                // Only owners who are also normal-status members of the allowed departments are
                // kept.
                for (SimpleEmployee simpleEmployee : Custom_SimpleEmployeeList) {//取交集
                    for (Long user : userList) {
                        if (simpleEmployee.getId().equals(user)) {
                            SimpleEmployeeList.add(simpleEmployee);
                        }
                    }
                }
                List<HrmEmployee> customHrmEmployeeList = new ArrayList<>();
                for (SimpleEmployee simpleEmployee : SimpleEmployeeList) {
                    HrmEmployee hrmEmployee = new HrmEmployee();
                    hrmEmployee.setId(simpleEmployee.getId());
                    hrmEmployee.setUsername(simpleEmployee.getName());
                    // This assumes each SimpleEmployee has a department; a null department throws
                    // here.
                    hrmEmployee.setDepartment(simpleEmployee.getDepartment().getId());
                    customHrmEmployeeList.add(hrmEmployee);
                }
                likeNameHrmEmployeeList.addAll(customHrmEmployeeList);
                // This dedupes employees by id across the name search, the root id search and the
                // custom-node owners. The last one added wins.
                Map<Long, HrmEmployee> likeHrmEmployeeMap = new HashMap<>();
                for (HrmEmployee likeHrmEmployee : likeNameHrmEmployeeList) {
                    likeHrmEmployeeMap.put(likeHrmEmployee.getId(), likeHrmEmployee);
                }
                likeNameHrmEmployeeList.clear();
                for (Long key : likeHrmEmployeeMap.keySet()) {
                    likeNameHrmEmployeeList.add(likeHrmEmployeeMap.get(key));
                }
                //获取各节点的图标与动作
                Map<String, Map<String, Object>> IconAcmap = sortIconAndAction(nextNodes, null);
                //将排序后的树转换为树节点
                List<WeaTreeNode> Search_customNodeList = parseTo(sortTree, "null", IconAcmap, rightMap, null, null);
                //判断根据values值排序
                for (Map<String, Object> nextNode : nextNodes) {
                    String rootNextNodeValues = Util.null2String(nextNode.get("rootNodeValues"));
                    List<String> nextPrimaryIdList = new ArrayList<>();
                    if (!"".equals(rootNextNodeValues)) {
                        rootNextNodeValues = SystemVariableParser.parse(rootNextNodeValues);
                        nextPrimaryIdList = Arrays.asList(rootNextNodeValues.split(","));
                    }
                    for (String nextPrimaryId : nextPrimaryIdList) {
                        for (WeaTreeNode customNode : Search_customNodeList) {
                            // The match uses a substring test, so root value "1" also matches ids
                            // containing "11" or "21".
                            if (customNode.getId().contains(nextPrimaryId)) {
                                customNodeList.add(customNode);
                            }
                        }
                    }
                    // This loop can add a node a second time when it matches a root value, because
                    // those adds happen before the ishave check. Nodes with no match are added
                    // once.
                    for (WeaTreeNode searchCustomNode : Search_customNodeList) {
                        for (String nextPrimaryId : nextPrimaryIdList) {
                            if (searchCustomNode.getId().contains(nextPrimaryId)) {
                                customNodeList.add(searchCustomNode);
                            }
                        }
                        boolean ishave = false;
                        for (WeaTreeNode customNode : customNodeList) {
                            if (customNode.getId().equals(searchCustomNode.getId())) {
                                ishave = true;
                            }
                        }
                        if (!ishave) {
                            customNodeList.add(searchCustomNode);
                        }
                    }
                }
                //对customNodeList中的parentId进行赋值
                for (WeaTreeNode customNode : customNodeList) {
                    for (String key : pidAndDataId.keySet()) {
                        if (key.equals(customNode.getId())) {
                            customNode.setParentId(pidAndDataId.get(key));
                            break;
                        }
                    }
                }
            }
            log.info("组织结构搜索-第三步-获取自定义节点模糊搜索结果耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            t0 = LocalDateTime.now();
            //人员下面挂载自定义树节点
            List<WeaTreeNode> HrmResult = getHrmEmployeeToCustom(node, customNodeList, likeNameHrmEmployeeList, compId, TreeNodeType);
            log.info("组织结构搜索-第四步-自定义节点结果挂到人员下面耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            t0 = LocalDateTime.now();
            List<Long> hrmEmployeeIdList = new ArrayList<>();
            for (HrmEmployee hrmEmployee : likeNameHrmEmployeeList) {
                hrmEmployeeIdList.add(hrmEmployee.getId());
            }
            // Departments of the found employees are collected, from virtual records in virtual
            // mode or real departments otherwise, so each person's department chain appears in the
            // tree.
            List<Long> DeptIdList = new ArrayList<>();
            if (virtualIdList.size() > 0) {
                HrmEmployeeVirtualCondition virtualCondition = new HrmEmployeeVirtualCondition();
                virtualCondition.setVirtualIdList(virtualIdList);
                virtualCondition.setEmployeeIdList(hrmEmployeeIdList);
                virtualCondition.setTenantKey(tenantKey);
                List<HrmEmployeeVirtual> virtuals = hrmCommonEmployeeVirtualPlusService.listByCondition(virtualCondition);
                for (HrmEmployeeVirtual hrmEmployeeVirtual : virtuals) {
                    if (Util.isNotEmpty(hrmEmployeeVirtual)) {
                        DeptIdList.add(hrmEmployeeVirtual.getOrgid());
                    }
                }
            } else {
                //根据人员找到对应的部门Id
                List<SimpleEmployee> SimpleEmployeeList = hrmCommonEmployeeService.getEmployeeByIds(hrmEmployeeIdList, tenantKey);
                for (SimpleEmployee simpleEmployee : SimpleEmployeeList) {
                    SimpleDepartment simpleDepartment = simpleEmployee.getDepartment();
                    if (Util.isNotEmpty(simpleDepartment)) {
                        DeptIdList.add(simpleDepartment.getId());
                    }
                }
            }
            //根据部门Id数值获取到对应的部门
            List<HrmDepartmentComInfo> hrmSimpleDepartmentList = Util.isEmpty(comInfoCache.getCacheList(HrmDepartmentComInfo.class, Arrays.asList(DeptIdList.toArray()))) ? new ArrayList<>() : comInfoCache.getCacheList(HrmDepartmentComInfo.class, Arrays.asList(DeptIdList.toArray()));
            // This has the same rule as the first step. With root ids, only departments in the
            // allowed set are kept. Without them, full superior chains are added.
            if (Util.isNotEmpty((IdList))) {
                for (Long id : IdList) {
                    for (HrmDepartmentComInfo simpleDepartment : hrmSimpleDepartmentList) {
                        if (simpleDepartment.getId().equals(id)) {
                            HrmDepartmentComInfo info = comInfoCache.getCacheById(HrmDepartmentComInfo.class, id);
                            likeHrmDepartmentComInfoList.add(info);
                        }
                    }
                }
            } else {
                for (HrmDepartmentComInfo simpleDepartment : hrmSimpleDepartmentList) {
                    List<HrmDepartmentComInfo> localHrmDepartmentList = hrmCommonDepartmentPlusService.findOrderedSuperDepartmentsBydeptId(simpleDepartment.getId(), tenantKey);
                    likeHrmDepartmentComInfoList.addAll(localHrmDepartmentList);//同时获取到上级部门 第二步
                    List<HrmDepartmentComInfo> subCompanyList = hrmCommonDepartmentPlusService.findOrderedSuperSubcompanysBySubcompanyId(simpleDepartment.getId(), tenantKey);
                    likeHrmDepartmentComInfoList.addAll(subCompanyList);
                }
            }
            //部门去重
            Map<Long, HrmDepartmentComInfo> likeHrmDepartmentComInfoMapTwo = new HashMap<>();
            for (HrmDepartmentComInfo likeHrmDepartmentComInfo : likeHrmDepartmentComInfoList) {
                likeHrmDepartmentComInfoMapTwo.put(likeHrmDepartmentComInfo.getId(), likeHrmDepartmentComInfo);
            }
            likeHrmDepartmentComInfoList.clear();
            for (Long key : likeHrmDepartmentComInfoMapTwo.keySet()) {
                likeHrmDepartmentComInfoList.add(likeHrmDepartmentComInfoMapTwo.get(key));
            }
            //开始进行部门排序
            Collections.sort(likeHrmDepartmentComInfoList, new Comparator<HrmDepartmentComInfo>() {
                @Override
                public int compare(HrmDepartmentComInfo o1, HrmDepartmentComInfo o2) {
                    Long o1DispOrder = Util.getLongValue(Util.null2String(o1.getDisporder()));
                    Long o2DispOrder = Util.getLongValue(Util.null2String(o2.getDisporder()));
                    return o1DispOrder.compareTo(o2DispOrder);
                }
            });
            //将人员->部门(层级结构)
            List<WeaTreeNode> DeptResult = getDeptTreeByDeptInfo(node, HrmResult, likeHrmDepartmentComInfoList, compId, TreeNodeType);
            log.info("组织结构搜索-第五步-人员挂到部门下面耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            t0 = LocalDateTime.now();
            // Nodes that getTreeByDeptResult reports as already nested under another result node
            // are removed, so only roots remain at top level. If DeptResult is empty, result stays
            // the empty list.
            List<WeaTreeNode> removeList = new ArrayList<>();
            if (DeptResult.size() > 0) {
                for (WeaTreeNode weaTreeNode : DeptResult) {
                    removeList.addAll(getTreeByDeptResult(DeptResult, weaTreeNode));
                }
                DeptResult.removeAll(removeList);
                result = DeptResult;
            }
            log.info("组织结构搜索-第六步-部门层级组装耗时:" + Util.null2String(Duration.between(tStart, LocalDateTime.now()).toMillis()));
        }
        //------------------------------组织部门---------------------------------------------------
        else if (TreeNodeType.equals("3")) {
            LocalDateTime t0 = LocalDateTime.now();
            LocalDateTime tStart = LocalDateTime.now();
            if (Util.isNotEmpty(IdList)) {
                List<HrmDepartmentComInfo> RootNodeValues_HrmDepartmentList = comInfoCache.getCacheList(HrmDepartmentComInfo.class, Arrays.asList(IdList.toArray()));//根据传入的根节点值获取到部门数据
                List<Long> childIdList = new ArrayList<>();//存放获取之后得到的所有子集数值
                for (HrmDepartmentComInfo simpleDepartment : RootNodeValues_HrmDepartmentList) {
                    childIdList.addAll(hrmCommonDepartmentService.getAllChild(tenantKey, simpleDepartment.getId()));
                }
                IdList.addAll(childIdList);//将获取到的所有子集去根据参数去计算自定义树
            }
            //根据搜索值进行的部门模糊搜索的数据 第一步
            List<HrmDepartment> deptList = hrmCommonDepartmentService.queryOrgsByCondidtion(new HrmOrgCondition().setNameLikeList(Arrays.asList(new String[]{search})).setTenantKey(tenantKey).setVirtualIdList(virtualIdList).setIds(IdList), HrmConditionResultType.BEAN.name());
            log.info("组织部门搜索-第一步-获取部门模糊搜索结果耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            t0 = LocalDateTime.now();
            List<HrmDepartmentComInfo> likeHrmDepartmentComInfoList = new ArrayList<>();
            if (Util.isNotEmpty((IdList))) {
                for (Long id : IdList) {//判断模糊搜索到的部门数值
                    for (HrmDepartment hrmDepartment : deptList) {
                        if (hrmDepartment.getId().equals(id)) {
                            HrmDepartmentComInfo info = comInfoCache.getCacheById(HrmDepartmentComInfo.class, id);
                            likeHrmDepartmentComInfoList.add(info);
                        }
                    }
                }
            } else {
                for (HrmDepartment hrmDepartment : deptList) {
                    List<HrmDepartmentComInfo> localHrmDepartmentList = hrmCommonDepartmentPlusService.findOrderedSuperDepartmentsBydeptId(hrmDepartment.getId(), tenantKey);
                    likeHrmDepartmentComInfoList.addAll(localHrmDepartmentList);//同时获取到上级部门 第二步
                    List<HrmDepartmentComInfo> subCompanyList = hrmCommonDepartmentPlusService.findOrderedSuperSubcompanysBySubcompanyId(hrmDepartment.getId(), tenantKey);
                    likeHrmDepartmentComInfoList.addAll(subCompanyList);
                }
            }
            log.info("组织部门搜索-获取所有上级部门耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            Map<Long, HrmDepartmentComInfo> likeHrmDepartmentComInfoMap = new HashMap<>();
            for (HrmDepartmentComInfo likeHrmDepartmentComInfo : likeHrmDepartmentComInfoList) {
                likeHrmDepartmentComInfoMap.put(likeHrmDepartmentComInfo.getId(), likeHrmDepartmentComInfo);
            }
            likeHrmDepartmentComInfoList.clear();
            for (Long key : likeHrmDepartmentComInfoMap.keySet()) {//这块是为了将数值去重
                likeHrmDepartmentComInfoList.add(likeHrmDepartmentComInfoMap.get(key));
            }
            t0 = LocalDateTime.now();
            List<WeaTreeNode> customNodeList = new ArrayList<>();
            if (nextNodes != null && nextNodes.size() > 0) {
                List<Map<String, String>> tree = new ArrayList<>();
                Map<String, Map<String, Object>> map = new LinkedHashMap<>();
                Set<String> set = new HashSet<>();
                Map<String, Map<String, Object>> rightMap = new LinkedHashMap<>();
                initTreeRelation(nextNodes, tenantKey, search, map, set, rightMap, new HashMap<>());
                List<Map<String, List<String>>> firstNodeData = new ArrayList<>();
                for (Map<String, Object> customNode : nextNodes) {
                    Map<String, List<String>> firstNodeDataMap = new HashMap<>();
                    firstNodeDataMap.put(Util.null2String(customNode.get("id")), new ArrayList<>());
                    firstNodeData.add(firstNodeDataMap);
                }
                ListIterator<Map.Entry<String, Map<String, Object>>> entryIterator = new ArrayList<>(map.entrySet()).listIterator(map.size());
                while (entryIterator.hasPrevious()) {
                    Map.Entry<String, Map<String, Object>> entry = entryIterator.previous();
                    Map<String, String> treeMap = new HashMap<>();
                    treeMap.put("id", entry.getKey());
                    treeMap.put("name", Util.null2String(entry.getValue().get("name")));
                    treeMap.put("pid", Util.null2String(entry.getValue().get("pid")));
                    treeMap.put("order", "0");
                    if (Util.null2String(entry.getValue().get("pid")).contains("null")) {
                            for (Map<String, List<String>> firstNodeMap : firstNodeData) {
                                if (firstNodeMap.containsKey(entry.getKey().split("_")[0])) {
                                    List<String> ids = firstNodeMap.get(entry.getKey().split("_")[0]);
                                    ids.add(entry.getKey().split("_")[1]);
                                    break;
                                }
                        }
                    }
                    tree.add(treeMap);
                }
                List<Map<String, String>> sortTree = new ArrayList<>();
                if (tree.size() > 0) {
                    sortTree = sortFirstNodeTree(tree, firstNodeData, nextNodes);
                }
                // 获取sortTree中的pid和id
                Map<String, String> pidAndDataId = new HashMap<>();
                // In department mode, the top-level pid "null_<id>" holds a department id instead
                // of an employee id.
                List<Long> deptIdsList = new ArrayList<>();
                for (Map<String, String> sort : sortTree) {
                    if (sort.get("pid").contains("null")) {
                        pidAndDataId.put(sort.get("id"), Util.null2String(sort.get("pid")).replace("null_", ""));
                        deptIdsList.add(Util.getLongValue(Util.null2String(sort.get("pid")).replace("null_", "")));
                    }
                }
                //--------------------------获取到部门
                List<HrmDepartmentComInfo> hrmSimpleDepartmentList  = comInfoCache.getCacheList(HrmDepartmentComInfo.class, Arrays.asList(deptIdsList.toArray()));
                // The departments owning custom nodes are added, together with their ancestors
                // when there are no root ids, so the custom nodes have somewhere to hang.
                for (HrmDepartmentComInfo simpleDepartment : hrmSimpleDepartmentList) {
                    if (Util.isNotEmpty((IdList))) {
                        for (Long id : IdList) {//判断模糊搜索到的部门数值
                            if (simpleDepartment.getId().equals(id)) {
                                HrmDepartmentComInfo info = comInfoCache.getCacheById(HrmDepartmentComInfo.class, id);
                                likeHrmDepartmentComInfoList.add(info);
                            }
                        }
                    } else {
                        List<HrmDepartmentComInfo> localHrmDepartmentList = hrmCommonDepartmentPlusService.findOrderedSuperDepartmentsBydeptId(simpleDepartment.getId(), tenantKey);
                        likeHrmDepartmentComInfoList.addAll(localHrmDepartmentList);//同时获取到上级部门 第二步
                        List<HrmDepartmentComInfo> subCompanyList = hrmCommonDepartmentPlusService.findOrderedSuperSubcompanysBySubcompanyId(simpleDepartment.getId(), tenantKey);
                        likeHrmDepartmentComInfoList.addAll(subCompanyList);
                    }
                }
                Map<Long, HrmDepartmentComInfo> likeHrmDepartmentComInfoMapTwo = new HashMap<>();
                for (HrmDepartmentComInfo likeHrmDepartmentComInfo : likeHrmDepartmentComInfoList) {
                    likeHrmDepartmentComInfoMapTwo.put(likeHrmDepartmentComInfo.getId(), likeHrmDepartmentComInfo);
                }
                likeHrmDepartmentComInfoList.clear();
                for (Long key : likeHrmDepartmentComInfoMapTwo.keySet()) {
                    likeHrmDepartmentComInfoList.add(likeHrmDepartmentComInfoMapTwo.get(key));
                }

                //获取各节点的图标与动作
                Map<String, Map<String, Object>> IconAcmap = sortIconAndAction(nextNodes, null);
                //将排序后的树转换为树节点
                customNodeList = parseTo(sortTree, "null", IconAcmap, rightMap, null, null);
                //对customNodeList中的parentId进行赋值
                for (WeaTreeNode customNode : customNodeList) {
                    for (String key : pidAndDataId.keySet()) {
                        if (key.equals(customNode.getId())) {
                            customNode.setParentId(pidAndDataId.get(key));
                            break;
                        }
                    }
                }
            }
            log.info("组织部门搜索-第二步-获取自定义节点模糊搜索结果耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            t0 = LocalDateTime.now();
            //排序部门
            Collections.sort(likeHrmDepartmentComInfoList, new Comparator<HrmDepartmentComInfo>() {
                @Override
                public int compare(HrmDepartmentComInfo o1, HrmDepartmentComInfo o2) {
                    Long o1DispOrder = Util.getLongValue(Util.null2String(o1.getDisporder()));
                    Long o2DispOrder = Util.getLongValue(Util.null2String(o2.getDisporder()));
                    return o1DispOrder.compareTo(o2DispOrder);
                }
            });
            //自定义节点挂到部门下
            List<WeaTreeNode> DeptResult = getDeptTreeByDeptInfo(node, customNodeList, likeHrmDepartmentComInfoList, compId, TreeNodeType);
            log.info("组织部门搜索-第三步-自定义节点挂到部门下耗时:" + Util.null2String(Duration.between(t0, LocalDateTime.now()).toMillis()));
            t0 = LocalDateTime.now();
            List<WeaTreeNode> removeList = new ArrayList<>();
            if (DeptResult.size() > 0) {
                for (WeaTreeNode weaTreeNode : DeptResult) {
                    removeList.addAll(getTreeByDeptResult(DeptResult, weaTreeNode));
                }
                DeptResult.removeAll(removeList);
                result = DeptResult;
            }
            log.info("组织部门搜索-第四步-部门层级组装耗时耗时:" + Util.null2String(Duration.between(tStart, LocalDateTime.now()).toMillis()));
        }
        //------------------------------直接汇报(下级)，直接上级(上司)---------------------------------------------------
        else if (TreeNodeType.equals("4")) {
            // The relation type comes first from hrmNodeType, then from node "type"; when both are
            // missing or invalid (-1), it falls back to 1.
            int type = Util.getIntValue(hrmNodeType);
            if (type == -1) {
                type = Util.getIntValue(node.get("type") + "");
                if (type == -1) {
                    type = 1;
                }
            }
            // 10000 is passed as a limit on the direct-report lookup. The lookup uses the caller's
            // employee id from the RPC context, not the employeeId field.
            List<WeaTreeNode> directReportList = getDirectReports("4", userId, node, nextNodes, 10000, tenantKey, type, compId, primaryIdList, customHrmCommonParamMap);
            directReportList = getCustomNodeSearchData(directReportList, search);
            String containSelf = Util.null2String(node.get("containSelf"));
            // With containSelf, the current user becomes a single root node with the filtered
            // reports as children.
            if ("true".equalsIgnoreCase(containSelf)) {
                List<Long> userIdList = new ArrayList<>();
                userIdList.add(userId);
                List<UserStatus> userStatusList = new ArrayList<>();
                userStatusList.add(UserStatus.normal);
                //根据传进来的人员信息 查找自己
                List<HrmEmployee> MyList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setVirtualIds(virtualIdList).setIds(userIdList).setTenantKey(tenantKey).setUserStatusList(userStatusList), HrmConditionResultType.BEAN.name());
                //数据不为空
                if (Util.isNotEmpty(MyList)) {
                    Map<Long, HrmAvatarInfos> avatarInfoMaps = getAvatarMapsFromHrmEmployeeList(MyList);
                    Map<Long, HrmDepartment> departmentMap = getDepartmentFromHrmEmployee(MyList);
                    WeaTreeNode weaTreeNode = new WeaTreeNode();
                    SimpleEmployee user = new SimpleEmployee();
                    // The action user id comes from the employeeId field, which may differ from or
                    // be unset relative to the context userId used above.
                    user.setId(employeeId);
                    user.setTenantKey(tenantKey);
                    TreeTypeEnum typeEnum = TreeTypeEnum.getTreeTypeEnum(TreeNodeType);
                    TreeActionDTO treeActionDTO = new TreeActionDTO(node.get("action"), null, this.pageId, compId, Util.null2String(node.get("id")), typeEnum, MyList, new ArrayList<>(), null, null, null, true, user);
                    Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
                    for (HrmEmployee hrmEmployee : MyList) {
                        String userName = Util.null2String(hrmEmployee.getUsername());
                        Boolean isLeaf = true;
                        if (Util.isNotEmpty(directReportList)) {
                            isLeaf = false;
                            weaTreeNode.setChildren(directReportList);
                        } else {
                            // If there are no matching reports and the user's own name does not
                            // match the search, nothing is returned, not even the self node.
                            if (!userName.contains(search)) {
                                return result;
                            }
                        }
                        // The node id is "<configNodeId>_<employeeId>"; a null config id makes the
                        // prefix depend on Util.null2String.
                        weaTreeNode.setId(Util.null2String(node.get("id")) + "_" + Util.null2String(hrmEmployee.getId()));
                        weaTreeNode.setTitle(userName);
                        weaTreeNode.setContent(userName);
                        weaTreeNode.setIsLeaf(isLeaf);
                        weaTreeNode.setDisabled(false);
                        weaTreeNode.setParentId("");
                        weaTreeNode.setIcon("");
                        weaTreeNode.setType(WeaTreeNodeTypeEnum.Employee.name());
                        Map<String, Object> customParametersReports = new HashMap<>();
                        Map<String, Object> data = new HashMap<>();
                        data.put("hrmId", Util.null2String(hrmEmployee.getId()));
                        data.put("Username", Util.null2String(hrmEmployee.getUsername()));
                        treeActionDTO.setDataMap(data);
                        treeActionDTO.setActions(newActions.get("actions"));
                        treeActionDTO.setSearchUsedFields(false);
                        // Actions are resolved again per employee with this person's data, so
                        // action parameters can refer to hrmId and Username.
                        customParametersReports = treeDataSourceUtil.newSortActions(treeActionDTO);
                        customParametersReports.put("hrmId", Util.null2String(hrmEmployee.getId()));
                        customParametersReports.put("department", Optional.ofNullable(departmentMap.get(hrmEmployee.getDepartment())).map(HrmDepartment::getName).orElse(""));
                        customParametersReports.put("p5", Optional.ofNullable(avatarInfoMaps.get(hrmEmployee.getId())).map(Avatar::getP5).map(v -> Long.toString(v)).orElse(""));
                        customParametersReports.put("treeNodeType", TreeNodeType);
                        weaTreeNode.setCustomParameters(customParametersReports);
                        weaTreeNode.setDisabledCheck(false);
                        result.add(weaTreeNode);
                        // Only the first returned employee is used, because a single query by id
                        // is expected to give at most one.
                        break;
                    }
                }
            } else {
                result.addAll(directReportList);
            }
        }
        else if (TreeNodeType.equals("5")) {
            // Fans are fetched up to 10000 and then filtered by the search text, the same way as
            // direct reports.
            result = getMyFans(TreeNodeType, userId, node, nextNodes, 10000, tenantKey, compId, primaryIdList, customHrmCommonParamMap);
            result = getCustomNodeSearchData(result, search);
        }
        return result;
    }

	/**
	 * Attaches every node whose parentId occurs as a substring of this node's id, so "1" also
	 * matches an id like "node_12". New children go before any existing ones. Nodes with an empty
	 * parentId are skipped, and the node is left untouched when nothing matches.
	 */
	public List<WeaTreeNode> getTreeByDeptResult(List<WeaTreeNode> DeptResult,
			WeaTreeNode weaTreeNode) {
		List<WeaTreeNode> childList = new ArrayList<WeaTreeNode>();
		for (WeaTreeNode Dept : DeptResult) {
			if (! Dept.getParentId().equals("")
					&& weaTreeNode.getId().contains(Dept.getParentId())) {
				childList.add(Dept);
			}
		}
		if (childList.size() > 0) {
			if (weaTreeNode.getChildren() != null) {
				childList.addAll(weaTreeNode.getChildren());
			}
			weaTreeNode.setChildren(childList);
			weaTreeNode.setIsLeaf(false);
		}
		return childList;
	}

	/**
	 * Builds one employee node per employee. Each node id is "<config node id>_<employee id>", and
	 * its children are the custom nodes whose parentId equals the employee id. An empty employee
	 * list returns an empty list before any lookups run.
	 */
	public List<WeaTreeNode> getHrmEmployeeToCustom(Map<String, Object> node, List<WeaTreeNode> customNodeList,
			List<HrmEmployee> likeNameHrmEmployeeList, String compId, String TreeNodeType) {

		List<WeaTreeNode> result = new ArrayList<>();

		if (likeNameHrmEmployeeList.isEmpty()) {
			return result;
		}

		List<UserStatus> userStatusList = new ArrayList<>();
		userStatusList.add(UserStatus.normal);

		// Department-employee trees keep employee actions under "hrmAction"; every other tree type
		// uses "action".
		TreeTypeEnum typeEnum = TreeTypeEnum.getTreeTypeEnum(TreeNodeType);
		Object actions = null;
		if (Utils.equals(typeEnum, TreeTypeEnum.DEPT_HRM)) {
			actions = node.get("hrmAction");
		} else {
			actions = node.get("action");
		}
		SimpleEmployee user = new SimpleEmployee();
		user.setId(employeeId);
		user.setTenantKey(tenantKey);

		TreeActionDTO treeActionDTO = new TreeActionDTO(actions, null, pageId, compId, Util.null2String(node.get("id")),
				typeEnum, likeNameHrmEmployeeList, new ArrayList(), null, null, null, true, user);
		// This first pass sorts the actions for the whole employee list, and the loop below reuses
		// the result for each employee.
		Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);

		Map<Long, HrmAvatarInfos> avatarInfosMap = getAvatarMapsFromHrmEmployeeList(likeNameHrmEmployeeList);
		Map<Long, HrmDepartment> departmentMap = getDepartmentFromHrmEmployee(likeNameHrmEmployeeList);

		for (HrmEmployee hrmEmployee : likeNameHrmEmployeeList) {
			WeaTreeNode weaTreeNode = new WeaTreeNode();
			weaTreeNode.setId(Util.null2String(node.get("id")) + "_" + Util.null2String(hrmEmployee.getId()));
			weaTreeNode.setTitle(Util.null2String(hrmEmployee.getUsername()));
			weaTreeNode.setContent(Util.null2String(hrmEmployee.getUsername()));
			weaTreeNode.setType(WeaTreeNodeTypeEnum.Employee.name());

			Boolean isLeaf = true;

			List<WeaTreeNode> childrenList = new ArrayList<WeaTreeNode>();
			for (WeaTreeNode customNode : customNodeList) {
				if (customNode.getParentId().equals(Util.null2String(hrmEmployee.getId()))) {
					childrenList.add(customNode);
					isLeaf = false;
				}
			}
			weaTreeNode.setChildren(childrenList);
			weaTreeNode.setIsLeaf(isLeaf);
			weaTreeNode.setDisabled(false);
			weaTreeNode.setParentId(Util.null2String(hrmEmployee.getDepartment()));
			weaTreeNode.setIcon("");

			Map<String, Object> customParameters = new HashMap<>();
			Map<String, Object> data = new HashMap<>();
			data.put("hrmId", Util.null2String(hrmEmployee.getId()));
			data.put("Username", Util.null2String(hrmEmployee.getUsername()));

			// The same DTO is mutated on every iteration. Its data map, actions and search flag
			// must be set before each newSortActions call, or the previous employee's data would
			// leak in.
			treeActionDTO.setDataMap(data);
			treeActionDTO.setActions(newActions.get("actions"));
			treeActionDTO.setSearchUsedFields(false);
			customParameters = treeDataSourceUtil.newSortActions(treeActionDTO);

			// These keys are written after newSortActions, so they overwrite any entry of the same
			// name it returned.
			customParameters.put("hrmId", Util.null2String(hrmEmployee.getId()));
			// A department or avatar missing from the lookup maps yields "" instead of null.
			customParameters.put("department",
					Optional.ofNullable(departmentMap.get(hrmEmployee.getDepartment())).map(HrmDepartment::getName).orElse(""));
			customParameters.put("p5",
					Optional.ofNullable(avatarInfosMap.get(hrmEmployee.getId())).map(Avatar::getP5).map(v->Long.toString(v)).orElse(""));


			customParameters.put("treeNodeType", TreeNodeType);
			weaTreeNode.setCustomParameters(customParameters);
			weaTreeNode.setDisabledCheck(false);
			result.add(weaTreeNode);
		}
		return result;
	}

	/**
	 * The department counterpart of getHrmEmployeeToCustom. Node ids are "<config node
	 * id>_<department id>", and the children are the WeaResult nodes whose parentId equals the
	 * department id.
	 */
	public List<WeaTreeNode> getDeptTreeByDeptInfo(Map<String, Object> node, List<WeaTreeNode> WeaResult,
			List<HrmDepartmentComInfo> HrmDepartmentComInfoList, String compId, String TreeNodeType) {

		List<WeaTreeNode> result = new ArrayList<>();
		if (HrmDepartmentComInfoList.isEmpty()) {
			return result;
		}

		List<Long> ids = HrmDepartmentComInfoList.stream()
				.map(e -> e.getId())
				.collect(Collectors.toList());

		// Full department beans are loaded in a single query for all ids and passed to the action
		// DTO.
		List<HrmDepartment> AllList = hrmCommonDepartmentService
				.queryOrgsByCondidtion(new HrmOrgCondition().setTenantKey(tenantKey)
						.setIds(ids), HrmConditionResultType.BEAN.name());

		SimpleEmployee user = new SimpleEmployee();
		user.setId(employeeId);
		user.setTenantKey(tenantKey);

		Object actions = null;
		TreeTypeEnum typeEnum = TreeTypeEnum.getTreeTypeEnum(TreeNodeType);
		if (Utils.equals(typeEnum, TreeTypeEnum.DEPT_HRM)) {
			// Department-employee trees keep department actions under "depAction".
			actions = node.get("depAction");
		} else {
			actions = node.get("action");
		}
		TreeActionDTO treeActionDTO = new TreeActionDTO(actions, null, pageId, compId, Util.null2String(node.get("id")),
				typeEnum, new ArrayList(), AllList, null, null, null, true, user);
		Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);

		for (HrmDepartmentComInfo hrmDepartmentComInfo : HrmDepartmentComInfoList) {
			WeaTreeNode weaTreeNode = new WeaTreeNode();
			weaTreeNode.setId(Util.null2String(node.get("id")) + "_" + Util.null2String(hrmDepartmentComInfo.getId()));
			weaTreeNode.setTitle(Util.null2String(hrmDepartmentComInfo.getName()));
			weaTreeNode.setContent(Util.null2String(hrmDepartmentComInfo.getName()));
			Boolean isLeaf = true;

			List<WeaTreeNode> childrenList = new ArrayList<WeaTreeNode>();
			for (WeaTreeNode wea : WeaResult) {
				if (wea.getParentId().equals(Util.null2String(hrmDepartmentComInfo.getId()))) {
					childrenList.add(wea);
					isLeaf = false;
				}
			}
			weaTreeNode.setChildren(childrenList);
			weaTreeNode.setIsLeaf(isLeaf);
			weaTreeNode.setDisabled(false);
			weaTreeNode.setParentId(Util.null2String(hrmDepartmentComInfo.getParent()));
			weaTreeNode.setIcon("");

			weaTreeNode.setType(WeaTreeNodeTypeEnum.Department.name());
			Map<String, Object> customParameters = new HashMap<>();
			Map<String, Object> data = new HashMap<>();
			data.put("deptId", Util.null2String(hrmDepartmentComInfo.getId()));
			data.put("deptName", Util.null2String(hrmDepartmentComInfo.getName()));

			// The shared DTO is reset per department for the same reason as in the employee loop.
			treeActionDTO.setDataMap(data);
			treeActionDTO.setActions(newActions.get("actions"));
			treeActionDTO.setSearchUsedFields(false);
			customParameters = treeDataSourceUtil.newSortActions(treeActionDTO);

			customParameters.put("deptId", Util.null2String(hrmDepartmentComInfo.getId()));
			customParameters.put("icon", HrmCommonIconUtil.leftTreeDepartment());
			customParameters.put("treeNodeType", TreeNodeType);
			weaTreeNode.setCustomParameters(customParameters);
			weaTreeNode.setDisabledCheck(false);
			result.add(weaTreeNode);
		}
		return result;
	}

	/*
	 * Filters the tree in place by the search text: leaf nodes whose title does not
	 * contain it are removed, and nodes with children are removed when none of their
	 * children remain after filtering.
	 */
	public List<WeaTreeNode> getCustomNodeSearchData(List<WeaTreeNode> allChildResult, String search) {
		// The list is changed in place. After a removal the method rescans the same list from its
		// start before the loop continues.
		for (int i = 0; i < allChildResult.size(); i++) {
			String title = allChildResult.get(i).getTitle();
			List<WeaTreeNode> ChildWeaTreeNodes = allChildResult.get(i).getChildren();
			// A node with no children stays only if its title contains the search text, and
			// matching is case-sensitive.
			if (!title.contains(search) && ChildWeaTreeNodes.size() == 0) {
				allChildResult.remove(i);
				getCustomNodeSearchData(allChildResult, search);
			} else if (ChildWeaTreeNodes.size() > 0) {
				if (!title.contains(search)) {
					int length = getCustomNodeSearchData(ChildWeaTreeNodes, search).size();
					if (length == 0) {
						allChildResult.remove(i);
						getCustomNodeSearchData(allChildResult, search);
					}
				} else {
					// Even when the title matches, the node is dropped once all of its children
					// have been filtered out.
					int length = getCustomNodeSearchData(ChildWeaTreeNodes, search).size();
					if (length == 0) {
						allChildResult.remove(i);
					}
				}
			}
		}
		return allChildResult;
	}

	/**
	 * Loads child nodes for the given employee ids through the runtime service, one config at a
	 * time. A null or empty nextNode returns an empty list.
	 */
	public List<WeaTreeNode> getChildrenByHrmList(String TreeNodeType, List<Long> hrmEmployeeList,
			List<Map<String, Object>> nextNode, int defaultExpandedLevel, Map<String, Object> node, String tenantKey) {
		List<WeaTreeNode> ChildrenList = new ArrayList<WeaTreeNode>();
		List<String> primaryIds = new ArrayList<>();
		Map<String, Object> primaryMap = new HashMap<>();
		for (Long id : hrmEmployeeList) {
			primaryIds.add(Util.null2String(id));
		}
		primaryMap.put("hrmId", "hrmId");
		if (nextNode != null && nextNode.size() > 0) {
			DataSource dataSource = new ViewDataSource();
			EbTreeRuntimeContext context = new EbTreeRuntimeContext();
			// Copies this instance's same-named properties, such as tenant and page fields, into
			// the context the service receives.
			BeanUtils.copyProperties(this, context);
			context.setRefreshFilter(refreshFilter.get());
			for (Map<String, Object> nextNodeMap : nextNode) {
				// ChildrenList is passed in and reassigned on each call, so the results of every
				// config build on the earlier ones.
				ChildrenList = ebFormRuntimeService.nextNodeData(context, Collections.singletonList(nextNodeMap),
						tenantKey, defaultExpandedLevel, primaryIds, ChildrenList, primaryMap, "", compId, dataSource);
			}
		}
		return ChildrenList;
	}

	/**
	 * Keeps the nodes whose id matches one of the configured rootNodeValues, looking
	 * into the children of nodes that do not match themselves. Without rootNodeValues
	 * the whole result is kept. The rootNodeValues of the nested "nodes" configs are
	 * then applied to the children.
	 */
	public List<WeaTreeNode> CustomWeaByRootNodeValues(List<WeaTreeNode> CustomResult,
			List<Map<String, Object>> CustomNodes) {
		List<WeaTreeNode> result = new ArrayList<>();
		for (Map<String, Object> node : CustomNodes) {
			String rootNodeValues = Util.null2String(node.get("rootNodeValues"));
			List<String> primaryIdList = new ArrayList<>();
			// The value can hold system variables and is resolved before being split on commas.
			// For example, "12,15" gives the ids "12" and "15".
			if (!"".equals(rootNodeValues)) {
				rootNodeValues = SystemVariableParser.parse(rootNodeValues);
				primaryIdList = Arrays.asList(rootNodeValues.split(","));
			}
			if (Util.isNotEmpty(primaryIdList)) {
				List<String> idList = new ArrayList<>();
				for (String id : primaryIdList) {
					for (WeaTreeNode weaTreeNode : CustomResult) {
						// Matching is by substring of the composite node id. One node can match
						// several ids and be added more than once.
						if (weaTreeNode.getId().contains(id)) {
							result.add(weaTreeNode);
							idList.add(weaTreeNode.getId());
						} else {
							// Nodes already matched by an earlier id are not searched again for
							// deeper matches.
							if (!idList.contains(weaTreeNode.getId())) {
								List<WeaTreeNode> childWeaTreeNodeList = weaTreeNode.getChildren();
								if (Util.isNotEmpty(childWeaTreeNodeList)) {
									result.addAll(localWeaTreeNodeListGetByRootNodeValues(childWeaTreeNodeList, id));
								}
							}
						}
					}
				}
			} else {
				// A config without rootNodeValues replaces everything gathered so far with the
				// whole input.
				result = CustomResult;
			}
		}

		for (Map<String, Object> node : CustomNodes) {
			List<Map<String, Object>> nextNodeList = (List<Map<String, Object>>) node.get("nodes");
			if (Util.isNotEmpty(nextNodeList)) {
				for (Map<String, Object> nextNode : nextNodeList) {
					result = NextNodesByRootNodeValues(result, nextNode);
				}
			}
		}
		return result;
	}

	/**
	 * Collects the nodes in the subtree whose id contains the given id; a matching
	 * node is taken without searching its children.
	 */
	public List<WeaTreeNode> localWeaTreeNodeListGetByRootNodeValues(List<WeaTreeNode> childWeaTreeNodeList, String id) {
		List<WeaTreeNode> result = new ArrayList<>();
		for (WeaTreeNode weaTreeNode : childWeaTreeNodeList) {
			if (weaTreeNode.getId().contains(id)) {
				result.add(weaTreeNode);
			} else {
				List<WeaTreeNode> childResult = weaTreeNode.getChildren();
				if (Util.isNotEmpty(childResult)) {
					result.addAll(localWeaTreeNodeListGetByRootNodeValues(childResult, id));
				}
			}
		}
		return result;
	}

	/**
	 * Narrows the children of each node to those matching the rootNodeValues and id
	 * of the given next node config, then does the same for its nested "nodes".
	 */
	public List<WeaTreeNode> NextNodesByRootNodeValues(List<WeaTreeNode> result, Map<String, Object> nextNode) {
		String rootNodeValues = Util.null2String(nextNode.get("rootNodeValues"));
		List<String> primaryIdList = new ArrayList<>();
		if (!"".equals(rootNodeValues)) {
			rootNodeValues = SystemVariableParser.parse(rootNodeValues);
			primaryIdList = Arrays.asList(rootNodeValues.split(","));
		}
		// Each id filters the children left by the previous id, so later ids narrow the list
		// further.
		if (Util.isNotEmpty(primaryIdList)) {
			for (WeaTreeNode weaTreeNode : result) {
				for (String id : primaryIdList) {
					List<WeaTreeNode> childWeaList = weaTreeNode.getChildren();
					List<WeaTreeNode> newChildWeaList = new ArrayList<>();
					for (WeaTreeNode childWeaTreeNode : childWeaList) {
						// A child must contain both the root value and the config id, for example
						// "5_12" for config "5" and value "12".
						if (childWeaTreeNode.getId().contains(id) && childWeaTreeNode.getId().contains(Util.null2String(nextNode.get("id")))) {
							newChildWeaList.add(childWeaTreeNode);
						}
					}
					// Children are replaced in place only when at least one matches. Otherwise
					// they stay as they were.
					if (Util.isNotEmpty(newChildWeaList)) {
						childWeaList.clear();
						childWeaList.addAll(newChildWeaList);
					}
				}
			}
		}

		List<Map<String, Object>> nextNodeList = (List<Map<String, Object>>) nextNode.get("nodes");
		if (Util.isNotEmpty(nextNodeList)) {
			for (Map<String, Object> next : nextNodeList) {
				// Nested configs work on the same node objects, so the return value is not needed
				// here.
				NextNodesByRootNodeValues(result, next);
			}
		}
		return result;
	}

	public Long getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(Long employeeId) {
		this.employeeId = employeeId;
	}

    /**
     * 获取物理表查询的select sql
     */
    private String getPhysicalSelectSql(Obj obj, Map<String, Object> primary,
            Map<String, Object> showField, Map<String, Object> preField, Map<String, Object> associatedField, Map<String, Object> selectFieldMap) {
        StringBuilder backFieldsSql = new StringBuilder();
        Util.null2String(DatabaseUtil.getDatabaseId());
        String selectSql = "select id,form_data_id as formDataId,creator,updater,name,create_time,update_time,is_flow,flow_status";
        String primaryId = Util.null2String(primary.get("fieldId"));
        String preFieldId = Util.null2String(preField.get("fieldId"));
        String showFieldId = Util.null2String(showField.get("fieldId"));
        String associatedFieldId = Util.null2String(associatedField.get("fieldId"));
        SimpleEmployee employee = new SimpleEmployee();
        employee.setId(employeeId);
        employee.setTenantKey(tenantKey);
        List<Long> fieldIdList = new ArrayList<>();
        fieldIdList.add(Util.getLongValue(primaryId));
        fieldIdList.add(Util.getLongValue(preFieldId));
        fieldIdList.add(Util.getLongValue(showFieldId));
        fieldIdList.add(Util.getLongValue(associatedFieldId));
        String selectFieldId = "";
        if (Util.isNotEmpty(selectFieldMap)) {
            selectFieldId = Util.null2String(selectFieldMap.get("fieldId"));
            fieldIdList.add(Util.getLongValue(selectFieldId));
        }
        // Every field id is looked up in one call; ids that do not parse come back through
        // getLongValue and simply find no row. A null result becomes an empty list, so later
        // lookups fall back to an empty FormTableField.
        List<FormTableField> formTableFieldList = Optional
                .ofNullable(formTableFieldDao.getByFieldIds(fieldIdList, employee)).orElse(new ArrayList<>());
        // Keyed by the string form of the form field id, to match the string ids read from the
        // maps. Collectors.toMap throws on duplicate keys, so two rows for one field id make this
        // fail.
        Map<String, FormTableField> formTableFieldMap = formTableFieldList.stream()
                .collect(Collectors.toMap(e -> {
                    FormField formField = e.getFormField();
                    return Util.null2String(formField.getId());
                }, e -> e));
        // 查询节点主键字段
        Util.null2String(primary.get("objId"));
        String primaryName = "";
        // Field id "5" maps straight to the row id column without a lookup; any other id uses the
        // physical column name, which becomes an empty string when no row matches.
        if (primaryId.equals("5")) {
            primaryName = "id primary_id";
        } else {
            FormTableField primaryFormField = Optional.ofNullable(formTableFieldMap.get(primaryId))
                    .orElse(new FormTableField());
            primaryName = Util.null2String(primaryFormField.getColumnName()) + " primary_id";
        }
        selectSql += "," + primaryName;

        // 查询节点名称字段
        Util.null2String(showField.get("componentKey"));
        Util.null2String(showField.get("objId"));
        String showFieldName = "";
        // Field id "1" is the built-in name column. PostgreSQL gets the alias quoted so it stays
        // lower-case "content"; other databases take it bare.
        if (showFieldId.equals("1")) {
            if (DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())) {
                showFieldName = "name \"content\"";
            } else {
                showFieldName = "name content";
            }
        } else {
            FormTableField showFormField = Optional.ofNullable(formTableFieldMap.get(showFieldId))
                    .orElse(new FormTableField());
            // 节点名称字段的componentKey
            String componentKey = showFormField.getFormField().getComponentKey();
            showFieldName = Util.null2String(showFormField.getColumnName());
            // A multi-select value is replaced by a subquery that group-concatenates its texts
            // from form_table_data_redundancy, so the node name shows the joined labels.
            if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                showFieldName = "(select "
                        + ebuilderDBUtil.Group_Concat("CONTENT", "form_table_data_redundancy", "CONTENT", showFieldId, true)
                        + " ) ";
            }
            if (DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())) {
                showFieldName += " \"content\"";
            } else {
                showFieldName += " content";
            }
        }
        selectSql += "," + showFieldName;

        // 查询父级id字段
        if (!Util.isEmpty(preField)) {
            Util.null2String(preField.get("componentKey"));
            Util.null2String(preField.get("objId"));
            String preFieldName = "";
            if (preFieldId.equals("5")) {
                preFieldName = "id pre_id";
            } else if (ListComponentKeyUtil.isSysField(preFieldId)) {
                preFieldName = ListComponentKeyUtil.getSysFieldNameByFieldId(preFieldId) + " pre_id";
            } else {
                FormTableField preFormField = Optional.ofNullable(formTableFieldMap.get(preFieldId))
                        .orElse(new FormTableField());
                preFieldName = Util.null2String(preFormField.getColumnName()) + " pre_id";
            }
            selectSql += "," + preFieldName;
        } else {
            selectSql += ", null pre_id";
        }

        if (!Util.isEmpty(associatedField)) {
            Util.null2String(associatedField.get("componentKey"));
            Util.null2String(associatedField.get("objId"));
            String assoFieldName = "";
            // Ids "5", "2" and "6" map to the id, creator and updater columns. Any other column is
            // cast to a length of 4000, which gives associated_id one type across fields.
            if (associatedFieldId.equals("5")) {
                assoFieldName = "id associated_id";
            } else if (associatedFieldId.equals("2")) {
                assoFieldName = "creator associated_id";
            } else if (associatedFieldId.equals("6")) {
                assoFieldName = "updater associated_id";
            } else {
                FormTableField preFormField = Optional.ofNullable(formTableFieldMap.get(associatedFieldId))
                        .orElse(new FormTableField());
                assoFieldName = ebuilderDBUtil.castFunction(Util.null2String(preFormField.getColumnName()), "4000") + " associated_id";
            }
            selectSql += "," + assoFieldName;
        } else {
            selectSql += ", null associated_id";
        }
        if (Util.isNotEmpty(selectFieldMap)) {
            String selectComponentKey = Util.null2String(selectFieldMap.get("componentKey"));
            // select_field is added only for multi-select components. The resolved column name is
            // written back into the caller's selectFieldMap, so the caller sees it after this
            // call.
            if (ComponentKeyUtil.isDoMultiSelect(selectComponentKey)) {
                FormTableField selFormField = Optional.ofNullable(formTableFieldMap.get(selectFieldId))
                        .orElse(new FormTableField());
                String selectFieldName = Util.null2String(selFormField.getColumnName());
                selectFieldMap.put("columnName", selectFieldName);
                selectSql += "," + selectFieldName + " as select_field";
            }
        }
        backFieldsSql.append(selectSql);
        return backFieldsSql.toString();
    }

    /**
     * 组装物理表数据级密的where
     * 
     * @param objId       模块id
     * @param isPhysicTable 是否是物理表
     * @return where语句
     */
    private String appendClassificationSqlWhere(Long objId, boolean isPhysicTable) {
        SimpleEmployee user = new SimpleEmployee();
        user.setId(Util.getLongValue(Util.null2String(UserUtils.getCurrentEmployeeId())));
        user.setTenantKey(UserUtils.getCurrentTenantKey());
        // The filter applies only when classification is on for this module and tenant. The
        // current user is read from UserUtils, not from this instance's tenantKey and employeeId.
        boolean openClassfication = classficationHelper.openClassfication(objId, UserUtils.getCurrentTenantKey());
        if (openClassfication) {
            List<Integer> classifications = classficationHelper.getUserResClassifications(user);
            // A user with no permitted level sees no row; an empty "IN ()" would break the SQL.
            if (classifications.isEmpty()) {
                return " AND 1=2 ";
            }
            String secLevels = Joiner.on(",").join(classifications);
            if (isPhysicTable) {
                // The alias must match the table alias used in the FROM clause: form_table_data
                // for physical tables, ebdf_data otherwise.
                return " AND form_table_data.classification IN (" + secLevels + ") ";
            } else {
                return " AND ebdf_data.classification IN (" + secLevels + ") ";
            } 
        }

        return "";
    }

    /**
     * 获取物理表查询语句from
     * 
     * @return from语句
     */
    private String getPhysicalSqlFrom(Obj obj, String tenantKey) {
        StringBuffer buffer = new StringBuffer();
        String tableName = Util.null2String(obj.getTableName());
        // The inner select keeps the outer alias form_table_data, so column references and the
        // classification filter work on rows already limited to data_status 1, delete_type 0 and
        // this tenant.
        buffer.append(" from (");// 查询需要的字段
        buffer.append("select form_table_data.*");
        buffer.append(" from ").append(tableName).append(" form_table_data ");
        buffer.append(" where form_table_data.data_status = 1 and form_table_data.delete_type = 0  ")
                .append("and form_table_data.tenant_key = '").append(tenantKey).append("' ");
        buffer.append(" ) form_table_data ");
        return buffer.toString();
    }

    private Map<String, Map<String, String>> getShowFieldCardInfo(Map<String, Object> showFieldCard, Obj obj,
            List<Long> formDataIds, List<Map<String, Object>> oringinData, Map<String, Object> queryFieldsMap,
            Map<String, Object> extParam) {
        Map<String, Map<String, String>> result = new HashMap<>();
        boolean isPhysical = "physical".equals(Util.null2String(obj.getTableType()));
        SimpleEmployee user = new SimpleEmployee();
        Long currentEmployeeId = Util.getLongValue(UserUtils.getCurrentEmployeeId());
        user.setId(currentEmployeeId);
        user.setTenantKey(tenantKey);
        Map<String, String> fieldNameMap = physicalTableUtil.getFieldsIdToNameMap(
                com.zalmevel.ebuilder.form.common.utils.Util.getLongValue(obj.getFormId()), user);
        List<Map<String, Object>> fieldInfoList = (List<Map<String, Object>>) showFieldCard.get("field");
        Map<String, List<String>> comboSelMap = new HashMap<>(); // 组合选择的子字段
        List<String> comboFieldIds = new ArrayList<>();
        List<String> physicalFieldNameList = new ArrayList<>();
        // Rows are indexed by formDataId. If two rows share an id, the merge function keeps the
        // first, so later duplicates are never used for system field values.
        Map<String, Map<String, Object>> oringinDataMap = oringinData.stream().collect(
                Collectors.toMap(e -> Util.null2String(e.get("formDataId")), Function.identity(), (e1, e2) -> e1));
        if (Util.isNotEmpty(fieldInfoList)) {
            List<Long> fieldIdList = null;
            // Written into fieldNameMap because getQueryField reads the physical flag from this
            // map rather than from a parameter.
            fieldNameMap.put("isPhysical", Util.null2String(Boolean.valueOf(isPhysical)));
            // A caller-supplied queryFieldsMap is taken as is, and every list and map below is
            // replaced by its entries. Only when it is empty is the query layout computed or read
            // from the per-node cache.
            if (Util.isEmpty(queryFieldsMap)) {
                String nodeId = Util.null2String(extParam.get("nodeId"));
                Map<String, Object> queryFieldsInfo = null;
                // The cache key is per tree node, e.g. nodeId "5" gives "5_queryFieldsInfo". The
                // bean is prototype-scoped, so this cache lives only as long as this TreeUtil
                // instance.
                String queryFieldsStr = nodeId + "_queryFieldsInfo";
                if (Util.isNotEmpty(this.nodeRightMap.get(queryFieldsStr))) {
                    queryFieldsInfo = (Map<String, Object>) this.nodeRightMap.get(queryFieldsStr);
                    fieldNameMap = (Map<String, String>) queryFieldsInfo.get("fieldNameMap");
                    physicalFieldNameList = (List<String>) queryFieldsInfo.get("physicalFieldNameList");
                    comboFieldIds = (List<String>) queryFieldsInfo.get("comboFieldIds");
                    comboSelMap = (Map<String, List<String>>) queryFieldsInfo.get("comboSelMap");
                } else {
                    // getQueryField fills the passed lists and maps in place, so the locals and
                    // the cached entry end up holding the same objects.
                    queryFieldsInfo = this.getQueryField(fieldInfoList, fieldNameMap, physicalFieldNameList,
                            comboFieldIds, comboSelMap);
                    this.nodeRightMap.put(queryFieldsStr, queryFieldsInfo);
                }
                fieldIdList = (List<Long>) queryFieldsInfo.get("fieldIdList");
            } else {
                fieldIdList = (List<Long>) queryFieldsMap.get("fieldIdList");
                fieldNameMap = (Map<String, String>) queryFieldsMap.get("fieldNameMap");
                physicalFieldNameList = (List<String>) queryFieldsMap.get("physicalFieldNameList");
                comboFieldIds = (List<String>) queryFieldsMap.get("comboFieldIds");
                comboSelMap = (Map<String, List<String>>) queryFieldsMap.get("comboSelMap");
            }
            // With no display fields or no data ids the result stays empty. This also ensures the
            // SQL "in (...)" list below is never empty.
            if (Util.isNotEmpty(fieldIdList) && Util.isNotEmpty(formDataIds)) {
                List<String> fieldIds = fieldIdList.stream().map((item) -> {
                    return Util.null2String(item);
                }).collect(Collectors.toList());
                List<com.zalmevel.ebuilder.form.client.entity.field.ModuleField> fields = fieldPublicDao.getFields(
                        obj.getId(), fieldIds, user.getTenantKey());
                if (isPhysical && Util.isNotEmpty(physicalFieldNameList)) {
                    StringBuffer sql = new StringBuffer();
                    sql.append("select t2.id as id,").append("t2.form_data_id as formDataId").append(",")
                            .append(String.join(",", physicalFieldNameList)).append(" from ").append(obj.getTableName())
                            .append(" t2 ");

                    // The ids are numeric Longs appended directly, e.g. [3, 8] gives "in (3,8)".
                    sql.append(" where t2.form_data_id in (");
                    for (int i = 0; i < formDataIds.size(); i++) {
                        sql.append(formDataIds.get(i));
                        if (i < formDataIds.size() - 1) {
                            sql.append(",");
                        }
                    }
                    sql.append(") and t2.tenant_key = '").append(tenantKey).append("' ");
                    List<Map<String, Object>> resultDatas = Optional
                            .ofNullable(fieldDao.executeSelectSql(sql.toString())).orElse(new ArrayList<>());
                    // Converted to case-insensitive maps so the "id" and "formDataId" lookups
                    // below work whatever case the database returns for column labels.
                    resultDatas = EbuilderDBUtil.getCaseInsensitiveMapList(resultDatas);
                    List<String> formTableIdList = resultDatas.stream()
                            .map(item -> Util.null2String(item.get("id")))
                            .collect(Collectors.toList());

                    Map<String, String> cascadeFieldValues = new HashMap<>();
                    Map<String, List<FdBrowserDataDto>> dataParams = new HashMap<>();
                    List<Map<String, Object>> physicalTableDatasByIds = ebFormMultiPhysicalDataComponent
                            .getPhysicalTableDatasByIds(obj.getTableName(), formTableIdList, obj, tenantKey);
                    for (Map<String, Object> physicalTableDatasById : physicalTableDatasByIds) {
                        String formTableId = Util
                                .null2String(MapUtil.getObjectIgnoreCase(physicalTableDatasById, "id"));
                        List<FdBrowserDataDto> fdBrowserDataDtoList = new ArrayList<>();
                        for (ModuleField field : fields) {
                            String columnName = field.getColumnName();
                            String optionId = Util.null2String(physicalTableDatasById.get(columnName));

                            if (StringUtils.isNotBlank(optionId)) {
                                String fieldId = field.getFieldId();
                                String componentKey = field.getComponentKey();
                                // Stored values may mix ";" and "," separators. Both are
                                // flattened, so "1,2;3" becomes [1, 2, 3].
                                List<String> fieldValueList = Arrays.stream(optionId.split(";"))
                                        .flatMap(s -> Arrays.stream(s.split(",")))
                                        .collect(Collectors.toList());
                                FdBrowserDataDto fdBrowserDataDto = new FdBrowserDataDto();
                                fdBrowserDataDto.setFieldId(fieldId);
                                fdBrowserDataDto.setComponentKey(componentKey);
                                fdBrowserDataDto.setBrowserDataIds(fieldValueList);
                                fdBrowserDataDto.setFormId(Util.getLongValue(obj.getFormId()));
                                fdBrowserDataDto.setRowId(formTableId);
                                fdBrowserDataDtoList.add(fdBrowserDataDto);
                                if(ComponentKeyAndDesc.isCascadeField(componentKey)){
                                    // The raw cascade value is kept under rowId_fieldId so it can
                                    // be rebuilt into its stored format once the browser names are
                                    // known.
                                    cascadeFieldValues.put(formTableId + "_" + fieldId, optionId);
                                }else if (ComponentKeyAndDesc.isHrmMultiSelect(componentKey)) {
                                    Map<String, Object> browserCustomParam = new HashMap<>();
                                    Map<String, List<String>> dataTypeMap = new HashMap<>();
                                    String esot = Util.null2String(physicalTableDatasById
                                            .get(AbsHrmComboSelectFieldService.buildTypeField(columnName)));
                                    AbsHrmComboSelectFieldService comboSelectFieldService = (AbsHrmComboSelectFieldService) FieldManager
                                            .buildFieldService(componentKey);
                                    esot = comboSelectFieldService.formatTypes(Util.null2String(esot));
                                    // Types are paired with values by position. For example, types
                                    // "a,b" with values [5, 7] give {a:[5], b:[7]}. The value list
                                    // must therefore have at least as many entries as there are
                                    // types.
                                    for (int i = 0; i < esot.split(",").length; i++) {
                                        String key = esot.split(",")[i];
                                        List<String> tempList = new ArrayList<>();
                                        if (dataTypeMap.containsKey(key)) {
                                            tempList = dataTypeMap.get(key);
                                        }
                                        tempList.add(fieldValueList.get(i));
                                        dataTypeMap.put(key, tempList);
                                    }
                                    browserCustomParam.put("dataType", dataTypeMap);
                                    fdBrowserDataDto.setBrowserCustomParam(browserCustomParam);
                                    BrowserFieldTypeConfig browserFieldTypeConfig = FormBrowserUtil.findBrowserFieldTypeConfig(componentKey);
                                    fdBrowserDataDto.setBrowserType(com.zalmevel.ebuilder
                                            .form.common.utils.Util.emptyOr(browserFieldTypeConfig, BrowserFieldTypeConfig::getType, null));
                                }
                            }
                        }
                        // Every physical row gets an entry, even with an empty list, so the
                        // browser query is keyed by row id rather than formDataId.
                        dataParams.put(formTableId, fdBrowserDataDtoList);
                    }

                    Map<String, Map<String, List<FormBrowserEntityDto>>> resultList = ebFormBrowserApiService
                            .queryBrowserDataByList(dataParams, user);
                    Map<String, ModuleField> fieldIdMap = fields.stream()
                            .collect(Collectors.toMap(x -> Util.null2String(x.getId()), x -> x));
                    Map<String, String> redundancyDataMap = new HashMap<>();
                    resultList.forEach((dataId, v) -> {
                        v.forEach((fieldId, formBrowserEntityDtoList) -> {
                            ModuleField field = fieldIdMap.get(fieldId);
                            String componentKey = field.getComponentKey();
                            if (ComponentKeyAndDesc.isCascadeField(componentKey)) {
                                Map<String, Object> idToValue = formBrowserEntityDtoList.stream().collect(
                                        Collectors.toMap(x -> x.getId(), x -> x.getContent(), (x1, x2) -> x2));
                                // 级联在list里面的geId需要特殊处理，要将其转为以前的冗余格式
                                String value = CascaderFieldServiceImpl.idMapToValue(
                                        com.zalmevel.ebuilder.form.common.utils.Util.null2String(cascadeFieldValues.get(dataId + "_" + fieldId)), idToValue,
                                        componentKey);
                                // The key order is fieldId_rowId, and rowId is the physical row
                                // id, not formDataId. Lookups below must build keys the same way.
                                redundancyDataMap.put(fieldId + "_" + dataId, value);
                            } else {
                                // Non-cascade values are the browser contents joined by ",", e.g.
                                // "Alice,Bob".
                                redundancyDataMap.put(fieldId + "_" + dataId, String.join(",",
                                        formBrowserEntityDtoList.stream().map(e -> e.getContent())
                                                .collect(Collectors.toList())));
                            }
                        });


                    });
                    for (Map<String, Object> resultData : resultDatas) {
                        String formTableId = Util.null2String(resultData.get("id"));
                        String formDataId = Util.null2String(resultData.get("formDataId"));
                        Map<String, String> fieldValMap = new HashMap<>();
                        for (com.zalmevel.ebuilder.form.client.entity.field.ModuleField field : fields) {
                            String fid = Util.null2String(field.getFieldId());
                            // Combo-select children are skipped here. Their values are joined
                            // under the parent field after the loop.
                            if (comboFieldIds.contains(fid)) {
                                continue;
                            }
                            String componentKey = Util.null2String(field.getComponentKey());
                            String fName = Util.null2String(fieldNameMap.get(fid));
                            String fieldVal = Util.null2String(resultData.get(fName));
                            if (Util.isNotEmpty(fieldVal)) {
                                // Multi-select columns store ids. The display text comes from the
                                // resolved browser names, with one trailing comma removed.
                                if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                                    fieldVal = Util.null2String(redundancyDataMap.get(fid + "_" + formTableId));
                                    if (fieldVal.endsWith(",")) {
                                        fieldVal = fieldVal.substring(0, fieldVal.length() - 1);
                                    }
                                } else if (ComponentKeyAndDesc.NumberComponent.getComponentKey()
                                        .equalsIgnoreCase(componentKey)
                                        || ComponentKeyAndDesc.Money.getComponentKey()
                                        .equalsIgnoreCase(componentKey)
                                              || ComponentKeyAndDesc.Monitor.getComponentKey()
                                        .equalsIgnoreCase(componentKey)) {
                                    if (Util.isNotEmpty(fieldVal)) {
                                        Map<String, Object> fieldMap = new HashMap<>();
                                        fieldMap.put("config", Util.null2String(field.getConfigString()));
                                        fieldMap.put("componentKey", componentKey);
                                        fieldVal = this.getNumberContent(fieldVal, fieldMap);
                                    }
                                } else if (ComponentKeyAndDesc.isDateTimeKey(componentKey)) {
                                    String configString = Util.null2String(field.getConfigString());
                                    String dateFieldFormat = DataTransUtils.getDateFieldFormat(configString);
                                    fieldVal = DataTransUtils.getDateFieldValue(resultData.get(fName), dateFieldFormat);
                                }
                            }
                            // If a field id occurs twice, the values are joined with a space, e.g.
                            // "a" then "b" gives "a b".
                            if (Util.isNotEmpty(fieldValMap.get(fid))) {
                                fieldVal = Util.null2String(fieldValMap.get(fid)) + " " + fieldVal;
                            }
                            fieldValMap.put(fid, fieldVal);
                        }
                        // System field values are applied last and overwrite any same-key entries
                        // computed above.
                        fieldValMap.putAll(this.getSysFieldValue(oringinDataMap.get(formDataId), fieldIdList));
                        // Child values are joined with "/" in the sorted child-id order set by
                        // getQueryField, e.g. "Red" and "Large" give "Red/Large". Empty children
                        // contribute nothing.
                        for (String parentFieldId : comboSelMap.keySet()) {
                            List<String> childFieldIds = comboSelMap.get(parentFieldId);
                            String value = "";
                            for (int k = 0; k < childFieldIds.size(); k++) {
                                String fidName = Util.null2String(fieldNameMap.get(childFieldIds.get(k)));
                                String comboVal = Util
                                        .null2String(redundancyDataMap.get(childFieldIds.get(k) + "_" + formTableId));
                                if (Util.isNotEmpty(comboVal)) {
                                    value += comboVal;
                                    if (k < childFieldIds.size() - 1) {
                                        value += "/";
                                    }
                                }
                            }
                            fieldValMap.put(parentFieldId, value);
                        }
                        // The result is keyed by formDataId. If several physical rows share one
                        // formDataId, the last one processed wins.
                        result.put(formDataId, fieldValMap);
                    }
                } else {
                    // This branch covers non-physical tables, or physical ones with no column
                    // names, and reads stored field values instead of table columns.
                    List<FormFieldValue> formFieldValues = fieldDao.getFormFieldValues(formDataIds, fieldIdList, " 1=1 ",
                            "", tenantKey);
                    if (Util.isNotEmpty(formFieldValues)) {
                        for (int i = 0; i < formDataIds.size(); i++) {
                            String formDataId = Util.null2String(formDataIds.get(i));
                            // The full value list is filtered once per data id. The cost grows
                            // with ids times values.
                            List<FormFieldValue> valueList = formFieldValues.stream()
                                    .filter((item) -> Util.null2String(item.getFormDataId()).equals(formDataId))
                                    .collect(Collectors.toList());
                            Map<String, String> formDataVal = new HashMap<>();
                            for (FormFieldValue fieldValue : valueList) {
                                String fieldId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(fieldValue.getFieldId());
                                String fieldType = com.zalmevel.ebuilder.form.common.utils.Util.null2String(fieldValue.getFieldType());
                                String value = "";
                                // The value source depends on field type: option names for
                                // multi-select, text value for TextArea, plain value otherwise.
                                if (ComponentKeyUtil.isDoMultiSelect(fieldType)) {
                                    value = com.zalmevel.ebuilder.form.common.utils.Util.null2String(fieldValue.getFieldOptionName());
                                } else if ("TextArea".equals(fieldType)) {
                                    value = com.zalmevel.ebuilder.form.common.utils.Util.null2String(fieldValue.getFieldTextValue());
                                } else {
                                    value = com.zalmevel.ebuilder.form.common.utils.Util.null2String(fieldValue.getFieldValue());
                                }
                                if (Util.isNotEmpty(formDataVal.get(fieldId))) {
                                    value = Util.null2String(formDataVal.get(fieldId)) + " " + value;
                                }
                                formDataVal.put(fieldId, value);
                            }
                            // As in the physical branch, system field values overwrite earlier
                            // entries.
                            formDataVal.putAll(this.getSysFieldValue(oringinDataMap.get(formDataId), fieldIdList));
                            for (String parentId : comboSelMap.keySet()) {
                                List<String> childrenIds = comboSelMap.get(parentId);
                                String value = "";
                                for (int k = 0; k < childrenIds.size(); k++) {
                                    String comVal = Util.null2String(formDataVal.get(childrenIds.get(k)));
                                    if (Util.isNotEmpty(comVal)) {
                                        value += comVal;
                                        if (k < childrenIds.size() - 1) {
                                            value += "/";
                                        }
                                    }
                                    // Children are removed once merged, so only the parent key
                                    // carries the combined value here.
                                    formDataVal.remove(childrenIds.get(k));
                                }
                                formDataVal.put(parentId, value);
                            }
                            result.put(formDataId, formDataVal);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取查询的字段
     */
    private Map<String, Object> getQueryField(List<Map<String, Object>> fieldInfoList, Map<String, String> fieldNameMap,
                                              List<String> physicalFieldNameList, List<String> comboFieldIds,
                                              Map<String, List<String>> comboSelMap) {
        // Returns the query layout under fixed keys that callers read back by name: fieldIdList,
        // fieldNameMap, physicalFieldNameList, comboFieldIds, comboSelMap,
        // notMultiSelectFieldNames, sysFieldSql and multiSelectField.
        Map<String, Object> result = new HashMap<>();
        List<Long> fieldIdList = new ArrayList<>();
        List<String> notMultiSelectFieldNames = new ArrayList<>();
        StringBuffer sysFieldSql = new StringBuffer();
        // "search" and "isPhysical" are read from fieldNameMap, so the caller must put them there
        // before this call.
        String search = Util.null2String(fieldNameMap.get("search"));
        String isPhysical = Util.null2String(fieldNameMap.get("isPhysical"));
        List<Long> multiSelectField = new ArrayList<>();
        for (Map<String, Object> fieldInfo : fieldInfoList) {
            String compType = Util.null2String(fieldInfo.get("compType"));
            Long fieldId = Util.getLongValue(Util.null2String(fieldInfo.get("id")));
            // Field ids 11 and 12 are always left out of the query and the search.
            if (fieldId.equals(11L) || fieldId.equals(12L)) {
                continue;
            }
            String fieldName = "";
            if (FieldsUtil.isSystemField(fieldId)) {
                fieldName = FieldsUtil.getSystemKeyById(Util.null2String(fieldId));
            } else {
                fieldName = Util.null2String(fieldNameMap.get(Util.null2String(fieldId)));
            }
            if (ComponentKeyAndDesc.PositionComponent.getComponentKey().equalsIgnoreCase(compType)
                    && "true".equals(isPhysical)) {
                // For physical tables, position fields are read from the column named by
                // buildAddrFieldName instead of the plain field column.
                fieldName = PositionComponentFieldServiceImpl.buildAddrFieldName(fieldName);
            }
            if (ComponentKeyUtil.isDoMultiSelect(compType)) {
                multiSelectField.add(fieldId);
            }
            // A combo select has no column of its own. Its child fields are queried instead and
            // grouped under the parent id.
            if (compType.equals("ComboSelect")) {
                Map<String, Object> fieldConfig = (Map<String, Object>) Optional.ofNullable(fieldInfo.get("fieldConfig"))
                        .orElse(new HashMap<>());
                List<Map<String, Object>> childrenFields = (List<Map<String, Object>>) Optional
                        .ofNullable(fieldConfig.get("childrenFields")).orElse(new ArrayList<>());
                List<String> comselIdList = new ArrayList<String>();
                for (Map<String, Object> childrenField : childrenFields) {
                    Long combFid = Util.getLongValue(Util.null2String(childrenField.get("id")));
                    if (Util.isNotEmpty(combFid)) {
                        fieldIdList.add(combFid);
                        // fieldName is overwritten per child, so after the loop it holds the last
                        // child's name. That name is what the search step below sees.
                        fieldName = Util.null2String(fieldNameMap.get(Util.null2String(combFid)));
                        if (Util.isNotEmpty(fieldName)) {
                            physicalFieldNameList.add(fieldName);
                        }
                        comselIdList.add(Util.null2String(combFid));
                        comboFieldIds.add(Util.null2String(combFid));
                    }
                }
                // Sorting is on strings, so "10" comes before "9". This order sets the "/" join
                // order of the child values.
                comselIdList = comselIdList.stream().sorted().collect(Collectors.toList());
                comboSelMap.put(Util.null2String(fieldId), comselIdList);
            } else {
                if (Util.isNotEmpty(fieldId)) {
                    fieldIdList.add(fieldId);
                    if (Util.isNotEmpty(fieldName)) {
                        physicalFieldNameList.add(fieldName);
                    } else if (ListComponentKeyUtil.isSysField(fieldId)) {
                        String fName = Util.null2String(fieldInfo.get("name"));
                        if (Util.isNotEmpty(fName) && fName.matches("[A-Za-z_][A-Za-z0-9_]*")) {
                            // The prefix must match the table alias used by the caller's SQL: t2
                            // for physical tables, t1 otherwise.
                            if ("true".equalsIgnoreCase(isPhysical)) {
                                physicalFieldNameList.add("t2." + fName);
                            } else {
                                physicalFieldNameList.add("t1." + fName);
                            }
                            // Recorded so later value lookups by field id find the column this
                            // name selects.
                            fieldNameMap.put(Util.null2String(fieldId), fName);
                        }
                    }
                }
            }
            /* 不为多选框的字段 加入搜索 */
            if (!ComponentKeyUtil.isDoMultiSelect(compType) && Util.isNotEmpty(search)) {
                if (FieldsUtil.isSystemField(fieldId)) {
                    // System columns are cast to a 4000-length string so that "like" can be
                    // applied to non-text types.
                    fieldName = ebuilderDBUtil.castFunction(fieldName, "4000");
                    // Single quotes in the search text are doubled to stay inside the SQL string
                    // literal, e.g. O'Neil becomes O''Neil. Each clause starts with " or " so the
                    // caller can append it to an existing condition.
                    sysFieldSql.append(" or ").append(fieldName).append(" like '%").append(search.replace("'", "''"))
                            .append("%' ");
                } else {
                    notMultiSelectFieldNames.add(fieldName);
                }
            }
        }
        result.put("fieldIdList", fieldIdList);
        result.put("fieldNameMap", fieldNameMap);
        result.put("physicalFieldNameList", physicalFieldNameList);
        result.put("comboFieldIds", comboFieldIds);
        result.put("comboSelMap", comboSelMap);
        result.put("notMultiSelectFieldNames", notMultiSelectFieldNames);
        result.put("sysFieldSql", sysFieldSql.toString());
        result.put("multiSelectField", multiSelectField);
        return result;
    }

    /**
     * Builds display values for the system fields in fieldIdList, keyed by field id as a string;
     * non-system ids are skipped and an empty row gives an empty map.
     */
    private Map<String, String> getSysFieldValue(Map<String, Object> datas, List<Long> fieldIdList) {
        Map<String, String> sysData = new HashMap<>();
        try {
            if(Util.isEmpty(datas)){
                return sysData;
            }
            List<String> employeeIds = new ArrayList<>();
            Map<String, String> userIdToFieldIdMap = new HashMap<>();
            Type genericType = new TypeToken<Map<String, Object>>() {}.getType();
            // The round trip through JSON gives a detached, plain copy of the row, which is then
            // wrapped case-insensitively so system field names match whatever case the source
            // uses.
            Map<String, Object> displayData = JSONObject.parseObject(JSONObject.toJSONString(datas), genericType, new Feature[0]);
            displayData = EbuilderDBUtil.getCaseInsensitiveMap(displayData);
            for (Long sysFid : fieldIdList) {
                String fidStr = Util.null2String(sysFid);
                if(ListComponentKeyUtil.isSysField(sysFid)){
                    String sysFieldName = ListComponentKeyUtil.getSysFieldNameByFieldId(fidStr);
                    String fieldValue = Util.null2String(displayData.get(sysFieldName));
                    // Creator and updater values are employee ids; they are collected here and
                    // replaced by user names in one batch lookup after the loop, so they are not
                    // put into sysData now.
                    if(Util.isNotEmpty(fieldValue) && (sysFieldName.equalsIgnoreCase("creator") || sysFieldName.equalsIgnoreCase("updater"))){
                        employeeIds.add(fieldValue);
                        // Keyed by user id, so when creator and updater are the same person only
                        // the last field id is kept and only that field receives the resolved
                        // name.
                        userIdToFieldIdMap.put(fieldValue, fidStr);
                        continue;
                    }else if(Util.isNotEmpty(fieldValue) && (SystemFieldEnum.create_time.getFieldName().equalsIgnoreCase(sysFieldName)
                            || SystemFieldEnum.update_time.getFieldName().equalsIgnoreCase(sysFieldName))){
                        // Numeric values of 10 or 13 characters are taken as epoch timestamps and
                        // formatted by DateUtil; anything else must parse as an ISO local
                        // date-time such as 2024-01-05T08:30:00, or the exception is caught below
                        // and the whole map is lost.
                        if((fieldValue.length() == 13) || (fieldValue.length() == 10)){
                            fieldValue = DateUtil.formatDate(Util.getLongValue(fieldValue,0L), null);
                        }else{
                            LocalDateTime localDateTime = LocalDateTime.parse(fieldValue);
                            fieldValue = localDateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                        }
                    }
                    sysData.put(fidStr, fieldValue);
                }
            }
            if(Util.isNotEmpty(employeeIds)){
                List<Map<String, Object>> employeeList = Optional.ofNullable(fieldDao.getUserLastName(employeeIds, tenantKey)).orElse(new ArrayList<>());

                for (Map<String, Object> employee : employeeList) {
                    String userId = Util.null2String(employee.get("id"));
                    String name = Util.null2String(employee.get("userName"));
                    // A returned id with no mapping yields an empty field id, and the name is
                    // stored under the empty key.
                    String fid = Util.null2String(userIdToFieldIdMap.get(userId));
                    sysData.put(fid, name);
                }
            }
        }catch(Exception e){
            log.error("getSysFieldValue Error:{}",e);
        }
        return sysData;
    }

    /**
     * Computes, per formDataId in nodeDatas, whether the current employee may edit, delete or
     * create from this tree node, plus the create entries for each next node. Relies on tenantKey,
     * employeeId and nodeRightMap being set on this prototype-scoped instance beforehand;
     * employeeId must not be null because it is unboxed for the language id. Returns an empty map
     * when nodeDatas is empty.
     */
    private Map<String, Map<String, Object>> checkTreeRight(Obj obj, String formDataRightSql, List<Map<String, Object>> nodeDatas, Map<String, Object> preFieldVal, String currentNodeId, List<Map<String, Object>> nextNodes, Map<String, Object> nodeOperateSet) {
        Map<String, Map<String, Object>> result = new HashMap<>();
        List<Long> formDataIdList = new ArrayList<>();
        List<String> dataIdList = new ArrayList<>();
        Map<String, Object> formDataToDataId = new HashMap<>();
        String groupId = Util.null2String(obj.getAppId());
        String sourceType = "FORM";
        String tableId = Util.null2String(obj.getId());
        Long appId = obj.getAppId();
        DataSource dataSource = new ViewDataSource(sourceType, groupId, tableId, Util.null2String(appId));
        if(Util.isNotEmpty(nodeDatas)){
            //物理表的话，需要通过物理表name反查ebdf_form_data表数据
            if("physical".equalsIgnoreCase(Util.null2String(obj.getTableType()))){
                formDataRightSql = "select form_table_data.id as id,form_table_data.form_data_id as formDataId from " + obj.getTableName() + " form_table_data ";
                formDataRightSql += " where form_table_data.data_status='1' and form_table_data.delete_type=0 and form_table_data.tenant_key='" + tenantKey + "' ";
            }
            // Wrapping with the alias tcheckright matches mainDataTableAlias below, so the
            // permission filter can refer to the outer query.
            formDataRightSql = "select tcheckright.* from (" + formDataRightSql + ") tcheckright where 1=1 ";
            for (int i = 0; i < nodeDatas.size(); i++) {
                Map<String, Object> nodeData = nodeDatas.get(i);
                // formDataToDataId maps the string form of formDataId to the row id; it is reused
                // as the parent value map when the parent field is the system id field.
                Long formDataId = Util.getLongValue(Util.null2String(nodeData.get("formDataId")));
                String dataId = Util.null2String(nodeData.get("id"));
                formDataIdList.add(formDataId);
                dataIdList.add(dataId);
                formDataToDataId.put(Util.null2String(formDataId), dataId);
            }

            Util.null2String(obj.getTableType());
            List<Map<String, Object>> formDataParamsMap = new ArrayList<>();
            Map<String, String> annotationValueMap = new HashMap<>();
            annotationValueMap.put("permissionExtra", "1");
            annotationValueMap.put("mainDataTable", "ebdf_data");
            annotationValueMap.put("mainDataTableAlias", "tcheckright");
            //表单id替换成权限的id
            String permissionId = permissionUtils.getPermissionKey(obj.getPermissionId());
            annotationValueMap.put("permissionId", permissionId);
            annotationValueMap.put("permissionSubordinate", "0");
            annotationValueMap.put("primaryKey", "id");
            annotationValueMap.put("permissionTypeCompare", "=");
            annotationValueMap.put("tenantKey", tenantKey);
            annotationValueMap.put("currentUserId", Util.null2String(employeeId));
            annotationValueMap.put("publicRightTable", "1");
            annotationValueMap.put("objId", com.zalmevel.ebuilder.form.common.utils.Util.null2String(obj.getId()));

            SimpleEmployee user = new SimpleEmployee();
            user.setId(employeeId);
            user.setTenantKey(tenantKey);
            boolean canCreate = false;
            // Any non-empty entry for the current node in nodeRightMap grants create for every row
            // of this node.
            if(Util.isNotEmpty(nodeRightMap.get(currentNodeId))){
                canCreate = true;
            }
            Map<String, List<Map<String, Object>>> nextNodeCreateInfo = new HashMap<>();
            if(Util.isNotEmpty(nextNodes)){
                for (int i = 0; i < nextNodes.size(); i++) {
                    Map<String, Object> nextNode = nextNodes.get(i);

                    String nextNodeId = Util.null2String(nextNode.get("id"));
                    Map<String, Object> parentFieldValueMap = new HashMap<>();
                    // A next node with no entry in nodeRightMap gets no create info at all.
                    if(Util.isNotEmpty(nodeRightMap.get(nextNodeId))){
                        Map<String, Object> nextNodeMap = Optional.ofNullable((Map<String, Object>) nodeRightMap.get(nextNodeId)).orElse(new HashMap<>());
                        String nextNodeObjId = Util.null2String(nextNodeMap.get("objId"));
                        String nextNodeObjName = Util.null2String(nextNodeMap.get("objName"));
                        String openModeToNew = Util.null2String(nextNodeMap.get("openModeToNew"));
                        Map<String, Object> parentFieldMap = Optional.ofNullable((Map<String, Object>) nextNodeMap.get("parentFieldMap")).orElse(new HashMap<>());
                        Long parentFieldId = Util.getLongValue(Util.null2String(parentFieldMap.get("fieldId")));
                        String parentComponentKey = Util.null2String(parentFieldMap.get("componentKey"));
                        List<String> optionIdList = new ArrayList<>();
                        Map<String, Object> optionIdToNameMap = new HashMap<>();
                        // When the parent field is the system id, the row ids themselves are the
                        // values to pass down; otherwise the parent field is looked up for these
                        // rows.
                        if(SystemFieldEnum.id.getFieldId().equals(parentFieldId)){
                            optionIdList.addAll(dataIdList);
                            parentFieldValueMap.putAll(formDataToDataId);
                        }else{
                            VformField parentFid = getVformField(parentFieldMap, dataSource);
                            VformField primaryFid = new VformField();
                            primaryFid.setId("id");
                            primaryFid.setName("id");
                            primaryFid.setObjId(dataSource.getDsTableId());

                            QueryDto queryDto = getQueryDto(dataSource, parentFid, primaryFid, dataIdList);
                            Map<String, Object> currentData = Optional.ofNullable(dataSetService.getListDatas(SourceType.valueOf(sourceType), queryDto)).orElse(new HashMap<>());
                            List<Map<String, Object>> subDatas = Optional.ofNullable((List<Map<String, Object>>) currentData.get("list")).orElse(new ArrayList<>());

                            if(Util.isNotEmpty(subDatas)){
                                subDatas = EbuilderDBUtil.getCaseInsensitiveMapList(subDatas);
                            }
                            for (Map<String, Object> subData : subDatas) {
                                // 显示id值
                                String fieldVal = treeDataSourceUtil.getFieldVal(subData, parentFid, true);
                                String dataId = Util.null2String(subData.get("form_data_id"));
                                // Keyed by form_data_id so it lines up with nodeData's formDataId
                                // in the loop further down.
                                parentFieldValueMap.put(dataId, fieldVal);
                                optionIdList.add(fieldVal);
                            }
                        }
                        Map<String, Object> associatedFieldMap = (Map<String, Object>) Optional.ofNullable(nextNodeMap.get("associatedFieldMap")).orElse(new HashMap<>());
                        String associatedFieldId = Util.null2String(associatedFieldMap.get("fieldId"));
                        String associatedComponentKey = Util.null2String(associatedFieldMap.get("componentKey"));
                        boolean isDoMultiFlag = false;
                        // Only multi-select associated fields translate option ids to display
                        // names; for other fields the parent value itself is used as the content.
                        if(ComponentKeyUtil.isDoMultiSelect(associatedComponentKey)){
                            isDoMultiFlag = true;
                            if(ComponentKeyAndDesc.Ebuilder.getComponentKey().equalsIgnoreCase(associatedComponentKey)){
                                Long ebuilderFieldObjId = -1L;
                                Long ebuilderFieldAppId = null;
                                String config = Util.null2String(associatedFieldMap.get("config"));
                                String otherProperties = Util.null2String(associatedFieldMap.get("otherProperties"));
                                // The config string is preferred; otherProperties is read only
                                // when config is empty. With neither, the lookup is made with
                                // object id -1 and a null app id.
                                if (Util.isNotEmpty(config)) {
                                    Map<String, Object> configMap = JSONObject.parseObject(config);
                                    ebuilderFieldObjId = Util.getLongValue(Util.null2String(configMap.get("sformId")));
                                    ebuilderFieldAppId = EbRuntimeHelper.extractAppIdFromEbuilderConfig(configMap);
                                } else if (Util.isNotEmpty(otherProperties)) {
                                    JSONObject ebObj = JSONObject.parseObject(otherProperties);
                                    ebuilderFieldObjId = Util.getLongValue(Util.null2String(ebObj.get("sformId")));
                                    ebuilderFieldAppId = EbRuntimeHelper.extractAppIdFromEbuilderConfig(ebObj);
                                }
                                Map<String, Object> ebuilderNameMap = ebFormRuntimeService.getEbuilderParams(optionIdList, Util.getLongValue(associatedFieldId), user, nextNodeObjId, Util.null2String(ebuilderFieldObjId), ebuilderFieldAppId);
                                optionIdToNameMap.putAll(ebuilderNameMap);
                            }else{
                                DataSource nextDataSource = treeDataSourceUtil.getDataSource(nextNode);
                                VformField assoFid = getVformField(associatedFieldMap, nextDataSource);
                                VformField primaryFid = new VformField();
                                primaryFid.setId("id");
                                primaryFid.setName("id");
                                primaryFid.setObjId(dataSource.getDsTableId());

                                QueryDto queryDto = getQueryDto(nextDataSource, primaryFid, assoFid, optionIdList);
                                Map<String, Object> nextData = Optional.ofNullable(dataSetService.getListDatas(SourceType.valueOf(Util.null2String(nextDataSource.getDsSourceType())), queryDto)).orElse(new HashMap<>());
                                List<Map<String, Object>> nextDatas = Optional.ofNullable((List<Map<String, Object>>)nextData.get("list")).orElse(new ArrayList<>());
                                if(Util.isNotEmpty(nextDatas)){
                                    nextDatas = EbuilderDBUtil.getCaseInsensitiveMapList(nextDatas);
                                }
                                for (Map<String, Object> data : nextDatas) {
                                    String optionId = treeDataSourceUtil.getFieldVal(data, assoFid, true);
                                    String content = treeDataSourceUtil.getFieldVal(data, assoFid, false);
                                    optionIdToNameMap.put(optionId, content);
                                }
                            }
                        }

                        // Entries accumulate per formDataId across all next nodes, so one row can
                        // carry create entries for several child nodes.
                        for (Map<String, Object> nodeData : nodeDatas) {
                            String formDataId = Util.null2String(nodeData.get("formDataId"));
                            List<Map<String, Object>> createInfoList = nextNodeCreateInfo.get(formDataId);
                            if(Util.isEmpty(createInfoList)){
                                createInfoList = new ArrayList<>();
                            }
                            Map<String, Object> createInfo = new HashMap<>();
                            createInfo.put("fieldId", Util.null2String(associatedFieldId));
                            createInfo.put("objName", nextNodeObjName);
                            createInfo.put("objId", Util.null2String(nextNodeObjId));
                            createInfo.put("isFlow", Util.null2String(nodeData.get("is_flow")));
                            createInfo.put("formDataId", Util.null2String(nodeData.get("formDataId")));
                            createInfo.put("openModeToNew", openModeToNew);
                            String fieldOptionId = "";
                            String fieldContent = "";
                            if(isDoMultiFlag){
                                fieldOptionId = Util.null2String(parentFieldValueMap.get(formDataId));
                                fieldContent = Util.null2String(optionIdToNameMap.get(fieldOptionId));
                            }else{
                                fieldContent = Util.null2String(parentFieldValueMap.get(formDataId));
                            }
                            Map value = fieldsUtil.getTreeAssoFieldData(fieldContent, fieldOptionId, user, associatedComponentKey, formDataId);
                            createInfo.put("value", value);

                            createInfoList.add(createInfo);
                            nextNodeCreateInfo.put(formDataId, createInfoList);
                        }
                    }
                }
            }

            boolean canEditEbData = rightSqlUtil.hasAllDataRight(obj.getId(), user, "2", "obj");
            boolean canEditWfData = rightSqlUtil.hasAllDataRight(obj.getId(), user, "6", "obj");
            List<String> updateRightFormDataIds = new ArrayList<>();
            // 判断流程，表单编辑权限
            if(!canEditEbData && !canEditWfData){
                // A cached list in nodeRightMap under node_edit_employee is used first; only when
                // it is absent or empty is the permission SQL run.
                if(Util.isNotEmpty(nodeRightMap.get(currentNodeId + "_" + "edit" + "_" + employeeId))) {
                    updateRightFormDataIds = (List<String>) nodeRightMap.get(currentNodeId + "_" + "edit" + "_" + employeeId);
                }
                if(Util.isEmpty(updateRightFormDataIds)){
                    // permissionType is set on the shared annotation map right before each query,
                    // so the edit and delete queries must each set it before calling
                    // getTreeRightSql.
                    annotationValueMap.put("permissionType", "2");
                    updateRightFormDataIds = getTreeRightSql(formDataRightSql, formDataParamsMap, annotationValueMap, true, currentNodeId, obj);
                }
            }
            boolean canDeleteAll = rightSqlUtil.hasAllDataRight(obj.getId(), user, "3", "obj");
            // The delete check on the workflow side uses type "7" against "workflow", while the
            // edit check above uses "obj" for both rights.
            boolean canDeleteWFAll = rightSqlUtil.hasAllDataRight(obj.getId(), user, "7", "workflow");
            List<String> deleteRightFormDataIds = new ArrayList<>();
            // 判断流程，表单删除权限
            if(!canDeleteWFAll && !canDeleteAll){
                if(Util.isNotEmpty(nodeRightMap.get(currentNodeId + "_" + "delete" + "_" + employeeId))) {
                    deleteRightFormDataIds = (List<String>) nodeRightMap.get(currentNodeId + "_" + "delete" + "_" + employeeId);
                }
                if(Util.isEmpty(deleteRightFormDataIds)){
                    annotationValueMap.put("permissionType", "3");
                    deleteRightFormDataIds = getTreeRightSql(formDataRightSql, formDataParamsMap, annotationValueMap, false, currentNodeId, obj);
                }
            }
            int languageId = I18nLanguageUtil.getLangId(employeeId.longValue());
            for(int j=0;j < nodeDatas.size();j++){
                String formDataId = Util.null2String(Util.null2String(nodeDatas.get(j).get("formDataId")));

                boolean canEdit = false;
                boolean canDelete = false;
                String isFlow = Util.null2String(nodeDatas.get(j).get("is_flow"));
                Map<String, Object> rightInfoMap = new HashMap<>();
                // Row ids are compared as strings, so the ids returned by the right query must use
                // the same text form as formDataId.
                if(updateRightFormDataIds.contains(formDataId) || canEditEbData || canEditWfData){
                    canEdit = true;
                    Map<String, Object> objInfo = new HashMap<>();
                    objInfo.put("objId", Util.null2String(obj.getId()));
                    String objName = SystemEnv.getHtmlLabelName(54009L,languageId,tenantKey,"编辑") + obj.getObjName();
                    objInfo.put("objName", objName);
                    objInfo.put("formDataId", formDataId);
                    objInfo.put("isFlow", isFlow);
                    objInfo.put("openModeToEdit", Util.null2String(nodeOperateSet.get("openModeToEdit")));
                    rightInfoMap.put("editInfo", objInfo);
                }
                if(deleteRightFormDataIds.contains(formDataId) || canDeleteWFAll || canDeleteAll){
                    canDelete = true;
                    Map<String, Object> objInfo = new HashMap<>();
                    objInfo.put("objId", Util.null2String(obj.getId()));
                    String objName = SystemEnv.getHtmlLabelName(53951L,languageId,tenantKey,"删除") + obj.getObjName();
                    objInfo.put("objName", objName);
                    objInfo.put("formDataId", formDataId);
                    objInfo.put("isFlow", isFlow);
                    rightInfoMap.put("deleteInfo", objInfo);
                }

                List<Map<String, Object>> createList = new ArrayList<>();
                if(Util.isNotEmpty(nextNodeCreateInfo.get(formDataId))){
                    createList.addAll(nextNodeCreateInfo.get(formDataId));
                }
                if(canCreate){
                    //设置创建子流程节点带入字段
                    Map<String, String> preFieldInfo = (Map<String, String>) preFieldVal.get(formDataId);
                    Map<String, Object> createInfo = new HashMap<>();
                    createInfo.put("objId", Util.null2String(obj.getId()));
                    String objName = Util.null2String(obj.getObjName());
                    String name = SystemEnv.getHtmlLabelName(54107L,languageId,tenantKey,"表单");
                    // Strips a trailing localized "form" label before adding the "new" prefix. For
                    // example, with a label of length 2 and a 6-character name ending in it, the
                    // first 4 characters are kept; the guard keeps the length from going negative.
                    if(objName.endsWith(name)){
                        int nameLength = objName.length() - name.length() > 0 ?objName.length() - name.length():0;
                        objName = objName.substring(0, nameLength);
                    }
                    objName = SystemEnv.getHtmlLabelName(54007L,languageId,tenantKey,"新建") + objName;
                    createInfo.put("objName", objName);
                    createInfo.put("openModeToNew", Util.null2String(nodeOperateSet.get("openModeToNew")));
                    if(Util.isNotEmpty(preFieldInfo)){
                        createInfo.putAll(preFieldInfo);
                        createList.add(createInfo);
                    }
                }
                rightInfoMap.put("createList", createList);
                rightInfoMap.put("canCreate", canCreate);
                rightInfoMap.put("canEdit", canEdit);
                rightInfoMap.put("canDelete", canDelete);
                // Result key is formDataId, so rows sharing a formDataId overwrite each other and
                // only the last one is kept.
                result.put(formDataId, rightInfoMap);
            }
        }
        return result;
    }

    /**
     * Builds the read permission query and the edit (permission type "6") or delete (type "7")
     * permission query for the employee, runs both as one UNION, and returns the matching form
     * data ids. annotationValueMap is modified in place, so its permissionType entry differs after
     * the call.
     */
    private List<String> getTreeRightSql(String formDataRightSql, List<Map<String, Object>> formDataParamsMap, Map<String, String> annotationValueMap, boolean isEdit,
                                         String currentNodeId, Obj obj) {
        List<String> formDataIds = new ArrayList<>();

        try {
            //获取权限sql及参数
            List<Map<String, Object>> paramsValMap = new ArrayList<>();
            TenantRpcContext.setTargetEmployeeId(Util.null2String(employeeId));
            String permissionTypeStr = com.zalmevel.ebuilder.form.common.utils.Util.null2String(annotationValueMap.get("permissionType"));
            annotationValueMap.put("permissionType", DataSqlUtil.getCheckPermissionTypes(permissionTypeStr));
            annotationValueMap.put("permissionTypeCompare", "in");

            BaseDataPermissionServicePerformance baseDataPermissionServicePerformance = new BaseDataPermissionServicePerformance();

            // The permission service fills paramsValMap with one map per placeholder, keyed
            // "param_<index>"; the loop further down relies on that key scheme to rebuild the
            // positional parameter list.
            Object[] rightSql = baseDataPermissionServicePerformance.getSql(formDataRightSql, paramsValMap, annotationValueMap);
            String newSql = Util.null2String(rightSql[0]);
            paramsValMap = (List<Map<String,Object>>) rightSql[1];

            // 获取有编辑权限、删除权限的sql
            List<Map<String, Object>> flowParamsValMap = new ArrayList<>();
            String nodeStr = "";
            if (isEdit) {
                annotationValueMap.put("permissionType", DataSqlUtil.getCheckPermissionTypes("6"));
                nodeStr = currentNodeId + "_edit_" + employeeId;
            } else {
                annotationValueMap.put("permissionType", DataSqlUtil.getCheckPermissionTypes("7"));
                nodeStr = currentNodeId + "_delete_" + employeeId;
            }

            // The edit or delete permission query gets its own parameter list, so its placeholders
            // can be appended after the read query's parameters in the same order as the two SQL
            // parts are joined.
            Object[] flowRightSql = baseDataPermissionServicePerformance.getSql(formDataRightSql, flowParamsValMap, annotationValueMap);
            String newFlowSql = Util.null2String(flowRightSql[0]);
            flowParamsValMap = (List<Map<String,Object>>) flowRightSql[1];
            // UNION also removes duplicate rows, so a record visible through both the read and the
            // edit/delete permission appears once in formDataIds.
            newSql = newSql + " union " + newFlowSql;
            paramsValMap.addAll(flowParamsValMap);
            List<Object> paramMapList = new ArrayList<>();
            // Map i is read only under key "param_i"; a map with a differently numbered key or a
            // null value is skipped, which would leave the positional parameters shorter than the
            // placeholders in newSql.
            for (int i = 0; i < paramsValMap.size(); i++) {
                Map<String, Object> paramMap = paramsValMap.get(i);
                Object val = paramMap.get("param_" + i);
                if (val != null) {
                    paramMapList.add(val);
                }
            }
            log.info("isEdit:{},newsql:{},paramMapList:{}",isEdit,newSql,JSONObject.toJSONString(paramMapList));
            SimpleEmployee user = new SimpleEmployee();
            user.setId(employeeId);
            user.setTenantKey(tenantKey);
            List<Map<String, Object>> resultList = Optional.ofNullable(ebBaseSelectService.executeSelectSql(newSql, paramMapList, obj, user)).orElse(new ArrayList<>());
            resultList = EbuilderDBUtil.getCaseInsensitiveMapList(resultList);
            formDataIds = resultList.stream().map(item -> Util.null2String(item.get("formDataId"))).collect(Collectors.toList());
            // Results are cached per node, per action and per employee, e.g. node "n1" in edit
            // mode for employee 5 is stored under "n1_edit_5". nodeRightMap must already exist,
            // which getNodeRightMap ensures.
            nodeRightMap.put(nodeStr, formDataIds);
        } catch (Exception e) {
            log.error("getTreeRightSql Error:{}", e.getMessage(), e);
        }
        return formDataIds;
    }

    private Map<String, Object> getFieldRightMap(Obj obj,List<Map<String, Object>> TnodeDatas, Map<String, Object> preMap){
        Map<String, Object> preFieldRight = new HashMap<>();
        String preFieldId = Util.null2String(preMap.get("fieldId"));
        String preComponentKey = Util.null2String(preMap.get("componentKey"));

        SimpleEmployee user = new SimpleEmployee();
        user.setTenantKey(tenantKey);
        user.setId(employeeId);
        List<String> optionIdList = TnodeDatas.stream().map(e -> Util.null2String(e.get("id"))).collect(Collectors.toList());
        Map<String, Object> ebuilderNameMap = null;
        // For Ebuilder association fields, the option ids are resolved to display names in a
        // single batch call. The loop below then looks each name up by id instead of using the raw
        // id.
        if(ComponentKeyAndDesc.Ebuilder.getComponentKey().equalsIgnoreCase(preComponentKey)){
            String objId = Util.null2String(obj.getId());
            Long appId = obj.getAppId();
            ebuilderNameMap = Optional.ofNullable(ebFormRuntimeService.getEbuilderParams(optionIdList, Util.getLongValue(preFieldId), user, objId, objId,appId)).orElse(new HashMap<>());
        }
        for (Map<String, Object> item : TnodeDatas) {
            String formDataId =Util.null2String(item.get("formDataId"));
            Map<String,Object> preFieldInfo = new HashMap<>();
            String fieldContent = Util.null2String(item.get("id"));
            String fieldOptionId = Util.null2String(item.get("id"));
            if(ComponentKeyAndDesc.Ebuilder.getComponentKey().equalsIgnoreCase(preComponentKey)){
                // ebuilderNameMap is non-null here because the same component key check above
                // assigned it; a missing id yields an empty string.
                fieldContent =Util.null2String(ebuilderNameMap.get(fieldOptionId));
            }
            String isFlow = Util.null2String(item.get("is_flow"));
            Map<String,Object> value = fieldsUtil.getTreeAssoFieldData(fieldContent,fieldOptionId,user,preComponentKey,formDataId);


            preFieldInfo.put("formDataId",formDataId);
            preFieldInfo.put("isFlow",isFlow);
            preFieldInfo.put("value",value);
            preFieldInfo.put("fieldId",preFieldId);
            preFieldRight.put(formDataId,preFieldInfo);
        }

        return preFieldRight;
    }

    /**
     * Resets nodeRightMap on every call, so this must run before getTreeRightSql, which writes
     * into it. For each node with rights enabled and create permission granted, it adds one
     * "create" entry per distinct form to the result. It records the entry under the node id in
     * nodeRightMap even when the form was already listed.
     */
    public List<Map<String, Object>> getNodeRightMap(List<Map<String, Object>> nodeList) {
        List<Map<String, Object>> result = new ArrayList<>();
        this.nodeRightMap = new HashMap<>();
        if (Util.isEmpty(nodeList))
            return result;

        List<Long> fieldIds = new ArrayList<>();
        List<String> objIdList = new ArrayList<>();
        // fieldIds is gathered, but nothing below reads it.
        nodeList.stream().forEach(e -> {
            Long associatedField = Util.getLongValue(Util.null2String(e.get("associatedField")));
            Long parentField = Util.getLongValue(Util.null2String(e.get("parentField")));
            fieldIds.add(parentField);
            fieldIds.add(associatedField);
        });
        SimpleEmployee user = new SimpleEmployee();
        user.setId(employeeId);
        user.setTenantKey(tenantKey);
        // employeeId must be set before this call; a null value fails on longValue().
        int languageId = I18nLanguageUtil.getLangId(employeeId.longValue());
        for (int i = 0; i < nodeList.size(); i++) {
            Map<String, Object> currentNode = nodeList.get(i);
            Map<String, Object> dataSet = (Map<String, Object>) currentNode.get("dataset");
            String objId = Util.null2String(dataSet.get("id"));
            String objName = Util.null2String(dataSet.get("text"));
            Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(currentNode);
            if(Util.isNotEmpty(currentNode.get("nodeOperateSet"))){
                Map<String, Object> nodeOperateSet = (Map<String, Object>) currentNode.get("nodeOperateSet");
                String enableRightSet = Util.null2String(nodeOperateSet.get("enableRightSet"));
                String openModeToNew = Util.null2String(nodeOperateSet.get("openModeToNew"));
                if(enableRightSet.equalsIgnoreCase("true")){
                    // 获取新建权限  添加表单信息
                    boolean canCreate = ebFormRuntimeService.validateDataCreatePermission(user, Util.getLongValue(objId), appId);
                    if (canCreate) {
                        String name = SystemEnv.getHtmlLabelName(54107L, languageId, tenantKey,"表单");
                        // Strips the trailing localized "form" label before adding the "new"
                        // prefix, so a form named "Order Form" is shown as "New Order" rather than
                        // "New Order Form". The length check keeps the substring index from going
                        // negative.
                        if (objName.endsWith(name)) {
                            int nameLength = objName.length() - name.length() > 0 ? objName.length() - name.length() : 0;
                            objName = objName.substring(0, nameLength);
                        }
                        objName = SystemEnv.getHtmlLabelName(54007L, languageId, tenantKey,"新建") + objName;
                        Map<String, Object> createObjInfo = new HashMap<>();
                        createObjInfo.put("objId", objId);
                        createObjInfo.put("objName", objName);
                        createObjInfo.put("openModeToNew",openModeToNew);
                        // Only the first node for a given form adds a create entry to the result
                        // list, which keeps duplicate "create" buttons out of the list when
                        // several nodes share a form.
                        if(!objIdList.contains(objId)){
                            objIdList.add(objId);
                            result.add(createObjInfo);
                        }
                        String nodeId =Util.null2String(currentNode.get("id"));
                        Map<String, Object> nodeMap = new HashMap<>();
                        nodeMap.putAll(createObjInfo);
                        String associatedField = Util.null2String(currentNode.get("associatedField"));
                        String parentNode = Util.null2String(currentNode.get("parentNode"));
                        String parentField = Util.null2String(currentNode.get("parentField"));
                        // Field metadata is attached only when the node has an associated field, a
                        // parent node and a parent field. Root nodes therefore carry only the
                        // create info.
                        if(Util.isNotEmpty(associatedField) && Util.isNotEmpty(parentNode) && Util.isNotEmpty(parentField)){
                            Long associateAppId = EbRuntimeHelper.extractAppIdFromNodeConfig(currentNode);
                            Map<String,Object> associatedFieldMap = ebFormRuntimeService.getFieldById(Util.getLongValue(associatedField), associateAppId, user.getTenantKey());
                            Map<String,Object> parentFieldMap = ebFormRuntimeService.getFieldById(Util.getLongValue(parentField), associateAppId, user.getTenantKey());

                            nodeMap.put("associatedFieldMap",associatedFieldMap);
                            nodeMap.put("parentFieldMap",parentFieldMap);
                        }
                        nodeRightMap.put(nodeId,nodeMap);
                    }
                }
            }
        }
        return result;
    }

    public Map<String, Object> relaceSelectFieldParamsValue(Map<String, Object> customParameters, List<Map<String, Object>> actions, Map<String, Object> data) {

        return null;
    }

    /**
     * 替换下单选字段点击事件中的参数值
     *
     * @param customParameters 自定义参数
     * @param actions       要执行的action
     * @param data          点击的单选选项
     */
    public Map<String, Object> relaceSelectFieldParamsValue(Map<String, Object> customParameters, List<Map<String, Object>> actions, Map<String, Object> data,Map<String, List<List<Map<String, Object>>>> selectEventGroup,List<String> selectClickActionIds) {
        String optionId = Util.null2String(data.get("id"));
        Util.null2String(data.get("optionName"));
        String selectCompId = Util.null2String(customParameters.get("selectCompId"));
        customParameters.remove("selectCompId");
        if (Util.isNotEmpty(actions)) {
            //深克隆
            List<Map<String, Object>> newActions = new ArrayList<>(actions.size());
            for (Map<String, Object> map : actions) {
                newActions.add((Map) SerializationUtils.clone((Serializable) map));
            }
            for (Map<String, Object> action : newActions) {
                Map<String, Object> record = (Map<String, Object>) action.get("record");
                String targetConditionId = "";
                if (Util.isNotEmpty(record)) {
                    List<Map<String, Object>> paramsMap = (List<Map<String, Object>>) record.get("params");
                    Map<String, Object> page = (Map<String, Object>) record.get("page");
                    // A record without a "page" entry fails here with a null pointer.
                    String pageType = Util.null2String(page.get("pageType"));
                    List<Map<String, Object>> newParamsMap = new ArrayList<>();
                    if (Util.isNotEmpty(paramsMap)) {
                        for (Map<String, Object> param : paramsMap) {
                            // Only parameters that have a "value" key are kept; all others are
                            // dropped from the rebuilt list.
                            if (param.containsKey("value")) {
                                // Each kept parameter overwrites targetConditionId, so the record
                                // ends up carrying the id from its last valued parameter.
                                targetConditionId = Util.null2String(param.get("targetConditionId"));
                                param.remove("targetConditionId");
                                /**
                                 * 如果是筛选  则修改参数名称
                                 */
                                if ("SEARCH".equalsIgnoreCase(pageType)) {
                                    // Search pages get a unique parameter name, e.g.
                                    // "f1_selectField_p9_c3". Search parameters from different
                                    // select components or pages therefore do not collide.
                                    String name = Util.null2String(param.get("name")) + "_selectField_" + Util.null2String(page.get("pageId")) + "_" + selectCompId;
                                    param.put("name", name);
                                }
                                // The value list was built by sortSelectFieldActions as one map
                                // per option, keyed by option id. The first non-empty entry for
                                // the clicked option replaces the whole list. If no entry matches,
                                // the list stays as it was.
                                if (param.get("value") instanceof List) {
                                    List<Map<String, Object>> values = (List) param.get("value");
                                    for (Map<String, Object> value : values) {
                                        String val = Util.null2String(value.get(optionId));
                                        if (Util.isNotEmpty(val)) {
                                            param.put("value", val);
                                            break;
                                        }
                                    }
                                    newParamsMap.add(param);
                                }else {
                                    newParamsMap.add(param);
                                }
                            }
                        }
                    }
                    record.put("page", page);
                    Map<String, Object> targetConditionIdMap = new HashMap<>();
                    targetConditionIdMap.put("name", "targetConditionId");
                    targetConditionIdMap.put("value", targetConditionId);
                    // targetConditionId is passed as a separate parameter. It is an empty string
                    // when the record had no valued parameter.
                    newParamsMap.add(targetConditionIdMap);
                    record.put("params", newParamsMap);
                }
            }
            //处理二次事件
            if(Util.isNotEmpty(selectEventGroup)){
                treeCommonUtils.handleEventToAction2(selectEventGroup,selectClickActionIds,newActions);
                customParameters.put("actions", selectEventGroup);
            }else{
                customParameters.put("actions", newActions);
            }
        } else if (Util.isNotEmpty(selectEventGroup)) {
            customParameters.put("actions", selectEventGroup);
        }
        return customParameters;
    }

    public List<Map<String, Object>> sortSelectFieldActions(List<Map<String, Object>> actions, List<Map<String, Object>> fieldOptions) {

        return null;
    }

    /**
     * 排序下单选字段点击事件中的参数值
     *
     * @param actions        要执行的action
     * @param fieldOptions   所有下拉框的选项
     */
    public List<Map<String, Object>> sortSelectFieldActions(List<Map<String, Object>> actions, List<Map<String, Object>> fieldOptions,String nodeId) {
        if (Util.isNotEmpty(actions)) {
            for (Map<String, Object> action : actions) {
                String actionId = Util.null2String(action.get("id"));
                Map<String, Object> record = (Map<String, Object>) action.get("record");
                if (Util.isNotEmpty(record)) {
                    List<Map<String, Object>> params = (List<Map<String, Object>>) record.get("params");
                    Map<String, Object> page = (Map<String, Object>) record.get("page");
                    if (Util.isNotEmpty(params)) {
                        for (Map<String, Object> param : params) {
                            if (param.get("value") instanceof Map) {
                                //修改 参数名称类型
                                String name = "";
                                if (param.get("name") instanceof Map) {
                                    Map<String, Object> nameMap = (Map<String, Object>) param.get("name");
                                    name = "field_" + Util.null2String(nameMap.get("id"));
                                    param.put("name", name);
                                }
                                Map<String, Object> value = (Map<String, Object>) param.get("value");
                                String fid = Util.null2String(value.get("id"));
                                List<Map<String, Object>> actionValues = new ArrayList<>();
                                for (int i = 0; i < fieldOptions.size(); i++) {
                                    Map<String, Object> actionVal = new HashMap<>();
                                    String optionId = Util.null2String(fieldOptions.get(i).get("id"));
                                    String optionName = Util.null2String(fieldOptions.get(i).get("optionName"));
                                    if ("optionId".equalsIgnoreCase(fid)) {
                                        actionVal.put(optionId, optionId);
                                    } else if ("optionName".equalsIgnoreCase(fid)) {
                                        actionVal.put(optionId, optionName);
                                    }
                                    actionValues.add(actionVal);
                                }
                                param.put("value", actionValues);
                            }
                            // The condition id is pageId_compId_nodeId_actionId, so each node and
                            // action pair maps to its own target condition.
                            param.put("targetConditionId",pageId+"_"+compId+"_"+nodeId+"_"+actionId);
                            param.remove("type");
                            param.put("nameType", "fixed");
                        }
                        record.put("params", params);
                    }
                }
                action.put("record", record);
            }
        }
        return actions;
    }

    // 分页获取节点数据，返回是否还有更多数据及分页位置
    private  Map<String,Object> getPageDatas(int childPageNum,String currentNodeSql, List<Map<String, Object>> TnodeDatas,List<Object> paramsList,Obj obj ){
        Map<String,Object> result = new HashMap<>();
        int pageSize = currentPageSize;
        int current = 0;
        boolean hasMore =false;
        if(Util.isNotEmpty(pageInfoMap)){
            current =Util.getIntValue( Util.null2String(pageInfoMap.get("current")), 0);
            childPageNum =Util.getIntValue( Util.null2String(pageInfoMap.get("childPageNum")), 0);
        }
        Page<Map<String, Object>> page = new Page(pageNum,pageSize);
        // Resumes the partly consumed page by skipping the first `current` rows, e.g. current 30
        // on a page of 50 adds rows 30 to 49. When current equals the page size, the page was
        // fully used and is skipped.
        if(childPageNum >= 1 && current != pageSize){
            page.setCurrent(childPageNum);
            ebBaseSelectService.executePageSelectSql(page, currentNodeSql, paramsList, obj, employeeId, tenantKey);
            List<Map<String, Object>> lastDataList = page.getRecords();
            if(Util.isNotEmpty(lastDataList)){
                lastDataList=lastDataList.subList(current, lastDataList.size());
                TnodeDatas.addAll(lastDataList);
            }
        }
        // Reads only one further page. If that page is shorter than the remaining room, TnodeDatas
        // can still end below 200 rows.
        if(TnodeDatas.size()<currentPageSize){
            childPageNum++;
            page.setCurrent(childPageNum);
            page.setSearchCount(true);
            ebBaseSelectService.executePageSelectSql(page, currentNodeSql, paramsList, obj, employeeId, tenantKey);
            List<Map<String, Object>> currentDataList = page.getRecords();
            // Only the room left is taken, e.g. 150 rows held and 80 fetched keeps 50. The
            // remaining 30 are reported as pending through hasMore, with current = 50 as the
            // offset to resume from.
            int currentCount = currentPageSize - TnodeDatas.size();
            if(currentCount < currentDataList.size()){
                currentDataList = currentDataList.subList(0, currentCount);
                hasMore = true;
            }
            current =currentDataList.size();
            TnodeDatas.addAll(currentDataList);
        }
        // More data exists if rows were cut from the last page read or if pages beyond
        // childPageNum remain.
        if(childPageNum >= page.getPages() && !hasMore){
            hasMore = false;
        }else{
            hasMore = true;
        }
        pageInfoMap.put("current",0);
        pageInfoMap.put("childPageNum",0);
        result.put("hasMore",hasMore);
        result.put("childPageNum",childPageNum);
        result.put("current",current);

        return result;
    }

    @Deprecated
    public Map<String, Object> getEbuilderParams(List<String> values, Long fieldId, SimpleEmployee user, String nextNodeObjId, String ebuilderObjId) {
       throw new NotImplementedException();
    }

    /**
     * <p><strong>[方法概述]</strong> getEbuilderParams 获取ebuilder的参数 </p><br/>
     *
     * @param values          ebuilder的传参
     * @param fieldId         节点字段的id
     */
    public Map<String, Object> getEbuilderParams(List<String> values, Long fieldId, SimpleEmployee user, String nextNodeObjId, String ebuilderObjId,Long appId) {
        Map<String, Object> result = new HashMap<>();
        if (Util.isEmpty(values))
            return result;
        // A missing object falls back to an empty Obj, so nextNodeObj.getId() is passed on as null
        // rather than failing here.
        Obj nextNodeObj = Optional.ofNullable(objDao.selectByPrimaryKey(Util.getLongValue(nextNodeObjId), user.getTenantKey())).orElse(new Obj());
        //构造ebuilder字段的表单参数
        JSONObject formParam = new JSONObject();
        Map<String, Object> otherParams = formUtil.getOtherParams(fieldId + "", nextNodeObj.getId());
        formParam.put("layoutId", Util.null2String(otherParams.get("layoutId")));
        formParam.put("formId", Util.null2String(otherParams.get("formId")));
        formParam.put("module", "ebuilderform");
        formParam.put("fieldId", fieldId + "");
        formParam.put("filterItems", new ArrayList<>());
        formParam.put("dataDetails", new ArrayList<>());

        Map<String, Object> params = new HashMap<>();
        params.put("formParam", formParam.toJSONString());
        JSONObject otherPropertiesJson = ebuilderCommonUtil.getEbuilderBrowserConfig(JSON.toJSONString(formParam), user);
        String dataTitle = otherPropertiesJson.getString("dataTitle");
        FilterFormDataSearchParam filterFormDataSearchParam = filterFormDataService.findFilterFormDataSearchParam(params, user);
        if (null == filterFormDataSearchParam)
            return result;

        List<FieldColumn> fieldIds = new ArrayList<>();
        FieldColumn nameColumn = new FieldColumn();
        if (Util.isNotEmpty(dataTitle)) {
            String showName = "";
            nameColumn.setDataIndex(dataTitle);
            nameColumn.setTenantKey(tenantKey);
            nameColumn.setTitle(showName);
        }else{
            nameColumn.setDataIndex("name");
            nameColumn.setTenantKey(tenantKey);
            nameColumn.setTitle(SystemEnv.getHtmlLabelName(189990L, "标题"));
        }
        fieldIds.add(nameColumn);
        result = ebFormRuntimeService.getEbuilderNames(values, ebuilderObjId,appId, user, fieldIds);
        return result;
    }

    /**
     * 方法描述:根据每一级配置的nameFieldId 获取数据名称
     * 方法名 getEbuilderNames
     */
    public Map<String, Object> getEbuilderNames(List<String> values, String ebuilderObjId, SimpleEmployee user, List<FieldColumn> fieldIds){
        /**key:数据Id value:数据标题**/
        Map<String,Object> result =new HashMap<String, Object>();
        StringBuffer sql = new StringBuffer();
        //获取建模主表信息
        Obj ebuilderObj =  Optional.ofNullable(objDao.selectByPrimaryKey(Util.getLongValue(ebuilderObjId),user.getTenantKey())).orElse(new Obj());
        String showField="";
        if("physical".equals(Util.null2String(ebuilderObj.getTableType()))){
            //表单字段信息Map 下标原格式 id
            Map<String, String> fieldDbNameMap = physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(ebuilderObj.getFormId()), user);
            Long showFieldId = null;
            List<Long> encryptFieldIds = null;
            if(null !=fieldIds && fieldIds.size() >0){
                FieldColumn fieldColumn = fieldIds.get(0);
                showField = fieldColumn.getDataIndex();
                // The data index "name" is read as field id 1 before the field lookup, so "name"
                // and field 1 end up at the same column.
                if(Util.null2String(showField).equals("name"))showField="1";
                Field fieldInfo = fieldPublicDao.getFieldById(Util.getLongValue(showField), user);
                showFieldId = fieldInfo.getId();
                // A physical table is queried by the field's database column name, not by its id.
                // Rows are later read back under that same name.
                showField = physicalTableFieldsUtil.getFieldDbName(fieldDbNameMap, Util.null2String(fieldInfo.getId()));
            }else{
                showField="name";
            }
            String tableName = ebuilderObj.getTableName() + " form_table_data ";//物理表表名
            sql.append("select form_table_data.id as id,").append(showField).append("  from ").append(tableName);
            sql.append(" where form_table_data.tenant_key = '").append(user.getTenantKey()).append("' ");
            sql.append(" and form_table_data.id in (");
            for (int i = 0; i < values.size(); i++) {
                String value = Util.null2String(values.get(i));
                // 数据Id只允许数字，避免拼接SQL注入
                sql.append(Util.getLongValue(value));
                if (i < values.size() - 1) {
                    sql.append(",");
                }
            }
            sql.append(")");
            // A null query result is treated as an empty list, so the loop below adds nothing and
            // the method returns an empty map.
            List<Map<String,Object>> nameMapList = Optional.ofNullable(fieldDao.executeSelectSql(sql.toString())).orElse(new ArrayList<Map<String,Object>>());
            for(Map<String,Object> nameMap : nameMapList){
                // Each row is read by the same key that was put in the select list, so showField
                // must stay unchanged between building the SQL and reading the rows.
                String optionName = Util.null2String(nameMap.get(showField));
                String optionId = Util.null2String(nameMap.get("id"));
                result.put(optionId,optionName);
            }
        }else{
            if(null !=fieldIds && fieldIds.size() >0){
                FieldColumn fieldColumn = fieldIds.get(0);
                showField = fieldColumn.getDataIndex();
                if(Util.null2String(showField).equals("name"))showField="1";
                Field fieldInfo = fieldPublicDao.getFieldById(Util.getLongValue(showField), user);
                // A field with a positive number maps to a generic column; for example, number 12
                // becomes column field_12. A field without a positive number is stored under its
                // own name.
                if(fieldInfo.getNumber() > 0){
                    showField = "field_"+fieldInfo.getNumber();
                }else{
                    showField = fieldInfo.getName();
                }
            }else{
                showField="name";
            }

            // Rows are limited by obj_id, because ebdf_data holds the data of many objects.
            sql.append("select id,").append(showField).append(" from ebdf_data where obj_id = ").append(Util.getLongValue(ebuilderObjId));
            sql.append(" and tenant_key='").append(user.getTenantKey()).append("'");
            sql.append(" and id in (");
            for (int i = 0; i < values.size(); i++) {
                String value = Util.null2String(values.get(i));
                // 数据Id只允许数字，避免拼接SQL注入
                sql.append(Util.getLongValue(value));
                if (i < values.size() - 1) {
                    sql.append(",");
                }
            }
            sql.append(")");
            List<Map<String,Object>> nameMapList = Optional.ofNullable(fieldDao.executeSelectSql(sql.toString())).orElse(new ArrayList<Map<String,Object>>());
            for(Map<String,Object> nameMap : nameMapList){
                String optionId = Util.null2String(nameMap.get("id"));
                String optionName = Util.null2String(nameMap.get(showField));
                result.put(optionId,optionName);
            }
        }
        return  result;
    }

    /**
     * 方法描述:根据字段配置获取数据名称
     * 方法名 getEbuilderNames
     */
    @Deprecated
    private Map<String, Object> getEbuilderNames(List<String> values, Long fieldId, SimpleEmployee user, Obj obj, Long ebuilderObjId){
        /**key:数据Id value:数据标题**/
        Map<String,Object> result =new HashMap<String, Object>();
        try {
            // Empty input returns at once, before any config or database calls.
            if(Util.isEmpty(values))return result;
            //建模数据浏览框字段配置
            JSONObject formParam = new JSONObject();
            Map<String,Object> otherParams = formUtil.getOtherParams(fieldId+"", obj.getId());
            formParam.put("layoutId", Util.null2String(otherParams.get("layoutId")));
            formParam.put("formId", Util.null2String(otherParams.get("formId")));
            formParam.put("module", "ebuilderform");
            formParam.put("fieldId", fieldId+"");
            formParam.put("filterItems", new ArrayList<>());
            formParam.put("dataDetails", new ArrayList<>());
            Map<String, Object> params = new HashMap<>();
            params.put("formParam", formParam.toJSONString());

            JSONObject otherPropertiesJson = ebuilderCommonUtil.getEbuilderBrowserConfig(JSON.toJSONString(formParam), user);
            String dataTitle = otherPropertiesJson.getString("dataTitle");
            FilterFormDataSearchParam filterFormDataSearchParam = filterFormDataService.findFilterFormDataSearchParam(params, user);
            // Without a search parameter no SQL is run, and the result stays empty.
            if(null == filterFormDataSearchParam)return result;
            String showField="";
            StringBuffer sql = new StringBuffer();
            //获取建模主表信息
            Obj ebuilderObj =  Optional.ofNullable(objDao.selectByPrimaryKey(ebuilderObjId,tenantKey)).orElse(new Obj());
            if("physical".equals(Util.null2String(ebuilderObj.getTableType()))){
                //表单字段信息Map 下标原格式 id
                Map<String, String> fieldDbNameMap = physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(ebuilderObj.getFormId()), user);
                Long showFieldId = null;
                List<Long> encryptFieldIds = null;
                if(Util.isNotEmpty(dataTitle)){
                    showField=dataTitle;
                    if(Util.null2String(showField).equals("name"))showField="1";
                    Field fieldInfo = fieldDao.getFieldInfoById(showField, user.getTenantKey());
                    showFieldId = fieldInfo.getId();
                    showField = physicalTableFieldsUtil.getFieldDbName(fieldDbNameMap, Util.null2String(fieldInfo.getId()));
                }else{
                    showField="name";
                }
                String tableName = ebuilderObj.getTableName() + " form_table_data ";//物理表表名
                sql.append("select form_table_data.id as id,").append(showField).append("  from ").append(tableName);
                sql.append(" where form_table_data.tenant_key = '").append(user.getTenantKey()).append("' ");
                sql.append(" and form_table_data.id in (");
                for (int i = 0; i < values.size(); i++) {
                    String value = Util.null2String(values.get(i));
                    // 数据Id只允许数字，避免拼接SQL注入
                    sql.append(Util.getLongValue(value));
                    if (i < values.size() - 1) {
                        sql.append(",");
                    }
                }
                sql.append(")");
                List<Map<String,Object>> nameMapList = Optional.ofNullable(fieldDao.executeSelectSql(sql.toString())).orElse(new ArrayList<Map<String,Object>>());
                for(Map<String,Object> nameMap : nameMapList){
                    String optionName = Util.null2String(nameMap.get(showField));
                    String optionId = Util.null2String(nameMap.get("id"));
                    result.put(optionId,optionName);
                }
            }else{
                if(Util.isNotEmpty(dataTitle)){
                    showField=dataTitle;
                    if(Util.null2String(showField).equals("name"))showField="1";
                    Field fieldInfo = fieldDao.getFieldInfoById(showField,user.getTenantKey());
                    if(fieldInfo.getNumber() > 0){
                        showField = "field_"+fieldInfo.getNumber();
                    }else{
                        showField = fieldInfo.getName();
                    }
                }else{
                    showField="name";
                }
                sql.append("select id,").append(showField).append(" from ebdf_data where obj_id = ").append(ebuilderObjId);
                sql.append(" and tenant_key='").append(user.getTenantKey()).append("'");
                sql.append(" and id in (");
                for (int i = 0; i < values.size(); i++) {
                    String value = Util.null2String(values.get(i));
                    // 数据Id只允许数字，避免拼接SQL注入
                    sql.append(Util.getLongValue(value));
                    if (i < values.size() - 1) {
                        sql.append(",");
                    }
                }
                sql.append(")");
                List<Map<String,Object>> nameMapList = Optional.ofNullable(fieldDao.executeSelectSql(sql.toString())).orElse(new ArrayList<Map<String,Object>>());
                for(Map<String,Object> nameMap : nameMapList){
                    String optionId = Util.null2String(nameMap.get("id"));
                    String optionName = Util.null2String(nameMap.get(showField));
                    result.put(optionId,optionName);
                }
            }

        }catch (Exception e){
            // Any failure is only logged. Entries added before the failure are still returned.
            log.error(e.getMessage(),e);
        }
        return  result;
    }

    /**
     * 方法描述:构造子数据查询条件
     * 方法名 getQueryDto
     */
    private QueryDto getQueryDto(DataSource supDataSource,
                                 VformField parentFieldMap,VformField supNodePrimaryField,
                                 List<String> preIdList) {

        //1.构造查询条件
        SimpleEmployee user = UserUtils.getCurrentEmp();
        // The tenant and employee are set on the RPC context before the dataset calls, so those
        // calls run for the current user's tenant.
        TenantRpcContext.setTargetTenantKey(user.getTenantKey());
        TenantRpcContext.setTargetEmployeeId(Util.null2String(user.getEmployeeId()));

        QueryDto subQueryDto = treeDataSourceUtil.getQueryDto(supDataSource.getEbAppId(),supDataSource.getDsGroupId(),
                supDataSource.getDsTableId(),user , "ALL");
        subQueryDto.setAppId( ebRuntimeHelper.handleDataSetAppId(supDataSource.getEbAppId())  );
        List<QueryFieldDto> subQueryFieldDtoList = new ArrayList<>();
        // The list is attached first and filled afterwards. The two fields added below still reach
        // the query because the same list object is used.
        subQueryDto.setQueryFields(subQueryFieldDtoList);

        //查询上级关联字段
        QueryFieldDto associateFieldDto = treeDataSourceUtil.getQueryFieldDto(parentFieldMap);
        subQueryFieldDtoList.add(associateFieldDto);

        //查询上级id
        QueryFieldDto supPrimaryField = treeDataSourceUtil.getQueryFieldDto(supNodePrimaryField);
        subQueryFieldDtoList.add(supPrimaryField);

        ConditionTreeDto condition = new ConditionTreeDto();
        condition.setConditionList(new ArrayList<>());
        condition.setRelationship("1");
        // The outer node only groups child conditions; the IN condition on the parent ids is its
        // single child.
        condition.setIsParent(true);

        //查询条件
        ConditionTreeDto preConditionTreeDto = treeDataSourceUtil.getConditionTree(supDataSource.getDsTableId(),
                supNodePrimaryField,preIdList, ConditionTypeEnum.IN);
        condition.getConditionList().add(preConditionTreeDto);

        subQueryDto.setConditionTrees(condition);
        // Only the first page of up to 1000 rows is requested, so any rows beyond 1000 are not
        // returned by this query.
        subQueryDto.setPageSize(1000);
        subQueryDto.setPageNo(1);

        Map<String, Object> ebuilderDataConfig = new HashMap<>();
        Map<String, Object> dataSetup = new HashMap<>();
        dataSetup.put("dataSource", "APPROVAL");
        dataSetup.put("dataPermission", "ALL");
        ebuilderDataConfig.put("dataSetup", dataSetup);
        subQueryDto.setEbuilderDataConfig(ebuilderDataConfig);
        return subQueryDto;

    }

    /**
     * 获取标题
     */
    public String getTitle(Map<String, Object> node,Map<String, String> showCardMap){
        StringBuffer title = new StringBuffer();
        String isCardMode = Util.null2String(node.get("isCardMode"));
        if("true".equals(isCardMode)){
            Map<String,Object> showFieldCard = (Map)node.get("showFieldCard");
            List<Map<String,Object>> fieldInfoList = (List<Map<String,Object>>)showFieldCard.get("field");
            for(Map<String,Object> field : fieldInfoList){
                String fid = Util.null2String(field.get("id"));
                // A field with no entry in showCardMap contributes an empty value but still adds
                // its separating space.
                String val = Util.null2String (showCardMap.get(fid));
                title.append(val).append(" ");
            }
        }
        return title.toString();
    }

    private VformField getVformField(Map<String,Object> fieldMap, DataSource subDataSource) {
        VformField field = new VformField();
        String fieldId = Util.null2String(fieldMap.get("fieldId"));
        //转换成系统的fieldId
        fieldId = FieldsUtil.getSystemKeyById(fieldId);
        field.setId(fieldId);
        field.setComponentKey(Util.null2String(fieldMap.get("componentKey")));
        field.setName(fieldId);
        field.setObjId(Util.null2String(subDataSource.getDsTableId()));
        return field;
    }

    public Map<Long, HrmAvatarInfos> getAvatarMapsFromHrmEmployeeList(List<HrmEmployee> employeeList) {
        // Avatars are fetched for every employee id in the list, using this instance's tenantKey.
        return hrmCommonEmployeeService.getAvatarByIds(employeeList.stream().map(HrmEmployee::getId).collect(Collectors.toList()), tenantKey);
    }

    public Map<Long, HrmDepartment> getDepartmentFromHrmEmployee(List<HrmEmployee> employeeList) {
        // Department ids are de-duplicated so each department is requested once, even when many
        // employees share it.
        List<Long> distinctDepartmentIds = employeeList.stream().map(HrmEmployee::getDepartment).distinct().collect(Collectors.toList());
        List<HrmDepartment> departments = hrmCommonDepartmentService.queryOrgsByCondidtion(new HrmOrgCondition().setIds(distinctDepartmentIds).setTenantKey(tenantKey), HrmConditionResultType.BEAN.name());
        // If two departments share an id, the first one is kept, so toMap does not fail on
        // duplicate keys.
        return departments.stream().collect(Collectors.toMap(HrmDepartment::getId, Function.identity(), (o, n) -> o));
    }

    /**
     * 获取树节点的数据内容
     */
    public List<Map<String,Object>> getCurrentDatas(Obj obj,List<Map<String,Object>> nodeDatas,Long employeeId,String tenantKey,Map<String,Object> node){
        List<Map<String,Object>> datas = new ArrayList<Map<String,Object>>();

        if(Util.isEmpty(nodeDatas)){
            return datas;
        }
        SimpleEmployee user = new SimpleEmployee();
        user.setId(employeeId);
        user.setTenantKey(tenantKey);
        List<String> sysNameList = Arrays.asList("creator","id","name","formDataId","updater",
                "create_time","update_time","is_flow","flow_status");
        //key:数据Id; value :数据创建人，创建时间。。。
        List<Long> ids = new ArrayList<Long>();
        // System values are keyed by the id in string form, so they can be matched against
        // formData.getId() as a string below.
        Map<String,Map<String,Object>> sysDataMapList = new HashMap<String,Map<String,Object>>();
        List<Map<String,Object>> sysDataList = new ArrayList<Map<String,Object>>();
        for(Map<String,Object> data : nodeDatas){
            Long formDataId = Util.getLongValue(Util.null2String(data.get("formDataId")));
            ids.add(formDataId);
            Map<String,Object> sysData = new HashMap<>();
            for(String sysName : sysNameList){
                String val = Util.null2String(data.get(sysName));
                sysData.put(sysName,val);
            }
            sysDataList.add(sysData);
            sysDataMapList.put(Util.null2String(formDataId), sysData);
        }
        //表单数据
        node.put("tableType",Util.null2String(obj.getTableType()));
        Set<String> allUseFieldIds = treeDataSourceUtil.getAllUsedFieldIds(node);
        List<FormData> formDataList = new ArrayList<FormData>();
        // When the node uses no fields, the form API is not called. The list stays empty and the
        // system columns alone are returned.
        if(Util.isNotEmpty(allUseFieldIds)){
            formDataList = formAPIService.listFormDataContainsDataDetailsByIds(ids, Util.getLongValue(obj.getFormId()), user);
        }
        if(Util.isNotEmpty(formDataList)){
            for(FormData formData : formDataList){
                List<FormDataDetail> dataDetails = formData.getDataDetails();
                Map<String,Object> fieldValueMap = new HashMap<String, Object>();
                String formDataId = Util.null2String(formData.getId());
                Map<String,Object> sysData = sysDataMapList.get(formDataId);
                if(Util.isNotEmpty(sysData)){
                    // System columns go in first, so any field id that equals a system column name
                    // is overwritten by the form value.
                    fieldValueMap.putAll(sysData);
                }
                //key: 字段id; value: 字段值
                for(FormDataDetail formDataDetail : dataDetails){
                    FormField formField = formDataDetail.getFormField();
                    String componentKey = Util.null2String(formField.getComponentKey());
                    String fieldId = Util.null2String(formField.getId());
                    Object fieldVal = null;
                    // Multi-select values become a list of id/name maps, and a null option list
                    // gives an empty list.
                    if(ComponentKeyUtil.isDoMultiSelect(componentKey)){
                        List<FormDataOption> dataOptions = Optional.ofNullable(formDataDetail.getDataOptions()).orElse(new ArrayList<>());
                        List<Map<String,Object>> valueList = new ArrayList<Map<String,Object>>();
                        for(FormDataOption formDataOption : dataOptions){
                            Map<String,Object> val = new HashMap<>();
                            //id
                            val.put("id",Util.null2String(formDataOption.getOptionId()));
                            //name
                            val.put("name",Util.null2String(formDataOption.getContent()));
                            valueList.add(val);
                        }
                        fieldVal = valueList;
                    }else if(ComponentKeyAndDesc.TextArea.getComponentKey().equalsIgnoreCase(componentKey)){
                        FormDataText dataText = Optional.ofNullable(formDataDetail.getDataText()).orElse(new FormDataText());
                        String richContent = Util.null2String(dataText.getRichContent());
                        String content = Util.null2String(dataText.getContent());
                        // Rich content is used when present; otherwise the plain content is used.
                        fieldVal = Util.isNotEmpty(richContent)?richContent:content;
                    }else{
                        fieldVal = Util.null2String(formDataDetail.getContent());
                    }
                    fieldValueMap.put(fieldId,fieldVal);
                }
                datas.add(fieldValueMap);
            }
        }else{
            //沒有表單數據，有系統字段
            datas.addAll(sysDataList);
        }
        return  datas;
    }

    /**
     * 处理树里面的显示数字
     *
     * @param showNumber
     * 配置信息
     * @param nodeDatas
     * 选项数据
     * @param objId
     * 数据来源id，既对象id
     * @return
     */
    public Map<String, List<Map<String, Object>>> handleShowNumber(List<Map<String, Object>> showNumber,
                                                                   List<Map<String, Object>> nodeDatas,
                                                                   String objId, String nodeId, Map<String, Object> primaryField, String compId,String pageId, String tenantKey,DataSource dataSource) {
        Map<String, List<Map<String, Object>>> result = new HashMap<>();
        if (Util.isEmpty(showNumber) || Util.isEmpty(nodeDatas)) {
            return result;
        }
        SimpleEmployee user = new SimpleEmployee();
        user.setId(employeeId);
        user.setTenantKey(tenantKey);
        List<Map<String, Object>> fieldInfoList = Optional.ofNullable(fieldPublicDao.getMainFieldsByObjIdMap(Util.getLongValue(objId), user)).orElse(new ArrayList<>());
        // Keys are the fieldId strings. Collectors.toMap throws IllegalStateException if two
        // fields share the same fieldId.
        Map<String, Map<String, Object>> fieldInfoMap = fieldInfoList.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("fieldId")), e -> e));
        //虚拟的fieldInfo
        VformField vPrimaryField = getVformField(primaryField,dataSource);//构造虚拟的树点字段vfield
        // One DTO is built per call and reused for every node and every number setting. Only its
        // actions are replaced before each newSortActions call.
        TreeActionDTO treeActionDTO = new TreeActionDTO(null,vPrimaryField,pageId,compId,nodeId, TreeTypeEnum.DATASOURCE,new ArrayList(),new ArrayList(),null,dataSource,null,true,user);
        for (Map<String, Object> nodeData : nodeDatas) {
            String dataId = Util.null2String(nodeData.get("id"));
            List<Map<String, Object>> showNumList = new ArrayList<>();
            for (Map<String, Object> numberSet : showNumber) {
                String numFieldId = Util.null2String(numberSet.get("numField"));
                Map<String, Object> numField = fieldInfoMap.get(numFieldId);
                // Number settings whose numField is not a main field of the object are skipped
                // silently.
                if (Util.isNotEmpty(numField)) {
                    VformField numVformField = new VformField();
                    numVformField.setName(numFieldId);

                    String numFieldValue = treeDataSourceUtil.getFieldVal(nodeData, numVformField, false);
                    boolean defaultShow = com.zalmevel.ebuilder.form.common.utils.Util.getBooleanValue(Util.null2String(numberSet.get("defaultShow")));
                    boolean floatShow = com.zalmevel.ebuilder.form.common.utils.Util.getBooleanValue(Util.null2String(numberSet.get("floatShow")));
                    Map<String, Object> numStyle = null;
                    if (numberSet.get("numStyle") instanceof Map) {
                        numStyle = (Map<String, Object>)numberSet.get("numStyle");
                    } else {
                        numStyle = new HashMap<>();
                    }
                    String numName = "";
                    // numName is either a map carrying an alias and a label id, resolved through
                    // SystemEnv with the alias as fallback, or a plain value used as is.
                    if (Util.isNotEmpty(numberSet.get("numName")) && numberSet.get("numName") instanceof Map) {
                        Map<String, Object> numNameMap = (Map<String, Object>)numberSet.get("numName");
                        String nameAlias = Util.null2String(numNameMap.get("nameAlias"));
                        String nameAliasLabelId = Util.null2String(numNameMap.get("nameAliasLabelId"));
                        numName = SystemEnv.getHtmlLabelName(Util.getLongValue(nameAliasLabelId), nameAlias);
                        syncMultilangsetValue(numNameMap);
                    }else {
                        numName = Util.null2String(numberSet.get("numName"));
                    }
                    // The node list is published through the ThreadLocal only for the duration of
                    // newSortActions. It is removed right after so a pooled thread does not carry
                    // this request's data into the next one.
                    treeDataSourceUtil.threadNodeData.set(nodeDatas);
                    treeActionDTO.setActions(numberSet.get("numAction"));
                    Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
                    treeDataSourceUtil.threadNodeData.remove();
                    Map<String, Object> map = new HashMap<>();
                    map.put("value", numFieldValue);
                    map.put("defaultShow", defaultShow);
                    map.put("floatShow", floatShow);
                    map.put("actions", newActions);
                    map.put("numStyle", numStyle);
                    map.put("numName", numName);
                    showNumList.add(map);
                }
            }
            // Every node id gets an entry, even when no number setting matched a known field, in
            // which case the list is empty. A repeated node id overwrites the earlier entry.
            result.put(dataId, showNumList);
        }
        return result;
    }

    public Map<String, List<String>> getSelectFieldOption(List<Map<String, Object>> nodes){

        Map<String, List<String>> nodeSelFidListMap = new HashMap<>(); //过滤时可用的选项map[group1: [option1,option2], group2: [option3,option4]]
        for(Map<String, Object> node : nodes){
            //过滤掉子树
            String treeNodeType = Util.null2String(node.get("TreeNodeType"));
            // Only nodes with no TreeNodeType or with type "1" are processed. Other types are
            // sub-trees and are skipped.
            if (!Util.isEmpty(treeNodeType) && !"1".equals(treeNodeType)) {
                continue;
            }
            String nodeId = Util.null2String(node.get("id"));
            String prevPointer = Util.null2String(node.get("prevPointer"));
            String primaryKey = Util.null2String(node.get("primaryKey"));
            String showField = Util.null2String(node.get("showField"));
            //去掉无用信息
            node.remove("action");
            node.remove("nodeOperateSet");
            Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(node);
            Map<String, Object> showMap = ebFormRuntimeService.getFieldById(Util.getLongValue(showField), appId, tenantKey);
            Map<String, Object> primaryMap = ebFormRuntimeService.getFieldById(Util.getLongValue(primaryKey), appId, tenantKey);
            Map<String, Object> preMap = ebFormRuntimeService.getFieldById(Util.getLongValue(prevPointer), appId, tenantKey);

            // Pagination is turned off before the properties are copied, so the context used for
            // filtering loads all children rather than a single page.
            pagination = false;

            EbTreeRuntimeContext context = new EbTreeRuntimeContext();
            // The context takes its values from this instance's matching properties, so the fields
            // set above must be in place before this copy.
            BeanUtils.copyProperties(this, context);
            context.setRefreshFilter(refreshFilter.get());
            // treeConfig must contain defaultExpandedLevel. It is read with toString, so a missing
            // key throws a NullPointerException.
            int defaultExpandedLevel = Util.getIntValue(treeConfig.get("defaultExpandedLevel").toString());
            List<Map<String, Object>> nextNode = new ArrayList<>();

            Map<String, Object> selectFieldMap = new HashMap<>();
            String enableSelectGroup = Util.null2String(node.get("enableSelectGroup"));
            // Group information is fetched only when enableSelectGroup is the string "true". In
            // that case node.selectField must be a map.
            if("true".equals(enableSelectGroup)){ //设置分组信息
                Map<String, Object> selectField = (Map<String, Object>) node.get("selectField");
                String selectFieldId = Util.null2String(selectField.get("fieldId"));
                selectFieldMap = ebFormRuntimeService.getFieldById(Util.getLongValue(selectFieldId), appId, tenantKey);
            }
            String rootNodeValues = Util.null2String(node.get("rootNodeValues"));
            List<String> primaryIdList = new ArrayList<>(); //过滤的一级根节点主键id
            if(!"".equals(rootNodeValues)){
                rootNodeValues = SystemVariableParser.parse(rootNodeValues);
                // Root values are resolved for system variables first and then split on commas,
                // for example "1,2" gives ["1","2"]. Arrays.asList returns a fixed-size list.
                primaryIdList = Arrays.asList(rootNodeValues.split(","));
            }

            List<WeaTreeNode> treeResultDatas = Optional.ofNullable(ebFormRuntimeService.findChildrenNode(context, primaryMap, showMap, preMap, defaultExpandedLevel, null, nextNode, node,tenantKey,compId,primaryIdList,selectFieldMap)).orElse(new ArrayList<>());
            if (Util.isNotEmpty(treeResultDatas)) {
                List<String> optionIdList = Optional.ofNullable(nodeSelFidListMap.get(nodeId)).orElse(new ArrayList<>());
                for(WeaTreeNode treeNode: treeResultDatas){
                    String id = Util.null2String(treeNode.getId());
                    // Child ids are expected as "<prefix>_<optionId>", for example "g_15" yields
                    // option "15". Ids without an underscore are ignored.
                    String[] idArr = id.split("_");
                    if(idArr.length >= 2){
                        String optionId = idArr[1];
                        // Duplicates are dropped while first-seen order is kept.
                        if(!optionIdList.contains(optionId)){
                            optionIdList.add(optionId);
                        }
                    }
                }
                // The map is only written when children were found, so a node without children has
                // no key at all.
                nodeSelFidListMap.put(nodeId, optionIdList);
            }

        }
        return nodeSelFidListMap;
    }

    public Map<String, Object> getNodeRightMap() {
        return nodeRightMap;
    }

    public void setNodeRightMap(Map<String, Object> nodeRightMap) {
        this.nodeRightMap = nodeRightMap;
    }

    public List<Map<String, Object>> getNodes() {
        return nodes;
    }

    public void setNodes(List<Map<String, Object>> nodes) {
        this.nodes = nodes;
    }

    public String getCompId() {
        return compId;
    }

    public String getPageId() {
        return pageId;
    }

    public List<String> getOrderFieldList() {
        return orderFieldList;
    }

    public void setOrderFieldList(List<String> orderFieldList) {
        this.orderFieldList = orderFieldList;
    }

    public void handleShowNumData(List<Map<String, Object>> showNumList, TreeActionDTO treeActionDTO, Map<String, Map<String, Object>> dataListMap){
        for (Map<String, Object> showNumMap : showNumList) {
            Map<String, Object> numAction = (Map<String, Object>)showNumMap.get("actions");
            treeActionDTO.setActions(numAction.get("actions"));
            Map<String, Object> numParm = treeDataSourceUtil.newSortActions(treeActionDTO);
            // conditionFieldNames is dropped from the sorted result, and only its actions are kept
            // on the entry.
            numParm.remove("conditionFieldNames");
            //取树上的字段值
            Map<String, Object> nodeData = treeActionDTO.getDataMap();
            String dataId = Util.null2String(nodeData.get("id"));
            // Condition values are looked up by the data id of the node currently held in the DTO.
            Map<String, Object> conditionFieldValueMap = treeDataSourceUtil.getConditionFieldValueMap(numAction, dataListMap, dataId, null);
            if (Util.isNotEmpty(conditionFieldValueMap)) {
                showNumMap.put("conditionFieldValueMap", conditionFieldValueMap);
            }
            // The stored actions are replaced in place, so the entries in showNumList are mutated.
            showNumMap.put("actions", numParm.get("actions"));
        }
    }

    /**
     * @param valueMap
     * @param showMap
     * @param content
     * @param isPhysicalTable 是否物理表树
     * @return
     */
    public String getShowContent(Map<String, Object> valueMap, Map<String, Object> showMap, String content, boolean isPhysicalTable){
        String result = content;
        String showFieldId = Util.null2String(showMap.get("fieldId"));
        String componentKey = Util.null2String(showMap.get("componentKey"));
        // The content is rebuilt only for a multi-select show field in a physical-table tree when
        // the given content is empty. In every other case the content is returned unchanged.
        if(ComponentKeyUtil.isDoMultiSelect(componentKey) && isPhysicalTable && Util.isEmpty(content) ){//是否物理表树中多选组件，并且显示内容为空
            if(Util.isNotEmpty(valueMap.get(showFieldId)) && valueMap.get(showFieldId) instanceof List){ //显示字段有值，并且是一个列表
                List<Map<String, Object>> showFieldDataList = (List<Map<String, Object>>)valueMap.get(showFieldId);
                // Item names are joined with commas, for example [{name:A},{name:B}] gives "A,B".
                // Items without a name contribute an empty segment.
                String valStr = String.join(",",showFieldDataList.stream().map(e -> Util.null2String(e.get("name"))).collect(Collectors.toList()));
                if(Util.isNotEmpty(valStr)){ //用列表中各项的名称拼接作为显示内容
                    result = valStr;
                }
            }
        }
        return result;
    }

    public String removeDuplicateSearchFields(List<String> physicalBackFields){
        String backFields  = "";
        if (Util.isEmpty(physicalBackFields)) {
            return backFields;
        }
        // The set removes duplicates but does not keep the input order.
        Set<String> fieldsSet = physicalBackFields.stream().collect(Collectors.toSet());
        backFields = String.join(",", fieldsSet);
        // The leading comma lets the result be appended directly to an existing column list, for
        // example ["a","b","a"] gives ",a,b" in some order. Empty input gives "" with no comma.
        return "," + backFields;
    }

    public String handlePhysicalTreeSearch(Map<String, Object> showMap, Map<String, Object> queryFieldsInfo, Map<String, String> fieldNameMap, String search, SimpleEmployee user){
        String result = "";
        try {
            List<Long> searchIds = new ArrayList<>();
            // The show field is searched only when it is a multi-select component. The configured
            // multi-select fields are added on top of it.
            if (ComponentKeyUtil.isDoMultiSelect(Util.null2String(showMap.get("componentKey")))) {
                searchIds.add(Util.getLongValue(Util.null2String(showMap.get("fieldId"))));
            }
            if (Util.isNotEmpty(queryFieldsInfo.get("multiSelectField"))) {
                List<Long> multiSelectField = (List<Long>)queryFieldsInfo.get("multiSelectField");
                searchIds.addAll(multiSelectField);
            }
            List<FormDataRedundancy> formDataRedundancies = formAPIService.queryFormDataRedundancy(searchIds, null, search, user);
            if (Util.isNotEmpty(formDataRedundancies)) {
                StringBuffer buffer = new StringBuffer("");
                for (int i = 0; i < formDataRedundancies.size(); i++) {
                    FormDataRedundancy formDataRedundancy = formDataRedundancies.get(i);
                    FormField formField = formDataRedundancy.getField();
                    String optionId = Util.null2String(formDataRedundancy.getOptionId());
                    String fieldId = Util.null2String(formField.getId());
                    String columnName = Util.null2String(fieldNameMap.get(fieldId));
                    if (Util.isNotEmpty(columnName)) {
                        // Each matching option adds an OR clause for its column, for example " or
                        // col in ('7') ". The result is meant to extend an existing WHERE
                        // condition. Fields with no column name are skipped.
                        buffer.append(" or ").append(columnName).append(" in ('").append(optionId).append("') ");
                    }
                }
                result = buffer.toString();
            }
        } catch (Exception e) {
            log.error("handlePhysicalTreeSearch Error:{}",e);
        }
        return result;
    }

    /**
     * 根据字段和数据ids获取数据id对应的冗余内容
     * @param fieldId
     * @param idList
     */
    public Map<String, Object> getDataIdToContentMap(Long fieldId, Long formId, List<Long> idList, SimpleEmployee user){
        Map<String, Object> result = new HashMap<>();
        try {
            List<Long> fieldIds = new ArrayList<>();
            fieldIds.add(fieldId);
            List<FormDataRedundancy> redundancyList = Optional.ofNullable(formAPIService.queryRedundancyByFormData(formId, idList, fieldIds,null, user)).orElse(new ArrayList<>());
            for (FormDataRedundancy data : redundancyList) {
                String formTableId = Util.null2String(data.getFormTableId());
                String content = Util.null2String(data.getContent());
                // Entries are keyed by data id. A later record with the same id overwrites the
                // earlier content.
                result.put(formTableId, content);
            }
        } catch (Exception e) {
            log.error("getDataIdToContentMap Error:{}",e);
        }
        return result;
    }

    private String getPhysicalSqlFrom(Obj obj, String tenantKey, Long employeeId, boolean noRightLimit){
        String sql = physicalTableObjUtil.getSqlFrom(obj, tenantKey, employeeId, "",noRightLimit);
        return sql;
    }

    private String getSharedSqlFrom(Obj obj, String tenantKey, Long employeeId, boolean noRightLimit){
        Map<String, Object> otherParams = new HashMap<>();
        otherParams.put("noRight", noRightLimit);
        String sql = objUtil.getSqlFrom(obj.getId(), tenantKey, employeeId, "ebdf_data", otherParams);
        return sql;
    }

    /**
     * 如果是从字段取值的话，选项卡兼容旧的配置
     */
    private static void adapterShowField(Map<String, Object> node) {
        String showField = Util.null2String(node.get("showField"));
        //如果.card的showFild有值，里面从里面取
        if (Util.isEmpty(showField) && Util.isNotEmpty(node.get("showFieldCard"))) {
            Map<String, Object> showFieldCard = (Map<String, Object>) node.get("showFieldCard");
            List<Map<String, Object>> fields = (List<Map<String, Object>>) showFieldCard.get("field");
            if (Util.isEmpty(fields)) {
                //为空时不处理
                return;
            }
            //获取第一个字段
            Map<String, Object> filed = fields.get(0);
            String dataSourceType = "";
            //判断数据来源
            if (Util.isNotEmpty(node.get("dataset"))) {
                Map<String, Object> dataSet = (Map<String, Object>) node.get("dataset");
                dataSourceType = Util.null2String(dataSet.get("type"));
            }
            String filedId = "";
            if ("FORM".equalsIgnoreCase(dataSourceType)) {
                filedId = Util.null2String(filed.get("id"));
            } else {
                filedId = Util.null2String(filed.get("name"));
            }
            node.put("showField", filedId);
        }
    }

    public Map<String, Object> getCustomHrmCommonParamMap(String TreeNodeType,List<Map<String,Object>> customHrmCommonParamList) {
        Map<String, Object> customHrmCommonParamMap = new HashMap<>();
        try{
            if(customHrmCommonParamList.size()>0){
                for(Map<String, Object> map : customHrmCommonParamList){
                    // The last entry whose TreeNodeType matches wins. Entries without that key are
                    // ignored.
                    if(map.containsKey("TreeNodeType") && TreeNodeType.equals(map.get("TreeNodeType").toString())){
                        customHrmCommonParamMap = map;
                    }
                }
            }
        }catch (Exception e) {
            log.error("getCustomHrmCommonParamMap Error:{}",e);
        }
        return customHrmCommonParamMap;
    }

    public HrmOrganizationExtendDto getHrmOrganizationExtendDto(List<Long> ids,String tenantKey,Map customHrmCommonParamMap){
        HrmOrganizationExtendDto hrmOrganizationExtendDto = new HrmOrganizationExtendDto();
        hrmOrganizationExtendDto.setIds(ids);
        hrmOrganizationExtendDto.setTenantKey(tenantKey);
        hrmOrganizationExtendDto.setExtendMap(customHrmCommonParamMap);
        return hrmOrganizationExtendDto;
    }
}
