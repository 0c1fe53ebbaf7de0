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
			Map<String, Object> currentData = (Map<String, Object>) Optional.ofNullable(dataSetService.getListDatas(SourceType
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

}
