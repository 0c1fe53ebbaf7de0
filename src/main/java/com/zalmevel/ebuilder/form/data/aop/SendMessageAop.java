/*
 * Runs two kinds of advice around form data services. The around advice on methods annotated with
 * @SlowLog starts a slow-log record through SlowLogUtil and runs the method. It then gathers the
 * SQL text and parameters (evaluated as SpEL over the arguments), the business type, id and app id
 * (from the annotation or AmbientDataContext) and a row count derived from the return value, and
 * hands them to SlowLogUtil.end. The after-returning advice on add, update, delete and batch
 * delete of DataServiceImpl and PhysicalTableDataServiceImpl builds TriggerBeans with the type
 * codes from SendMessageUtil and sends them through the message RPC service. Cached data-status
 * entries in the "EBUILDER_FORM" cache decide whether an update counts as an add and whether a
 * delete is announced.
 */
package com.zalmevel.ebuilder.form.data.aop;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.ebuilder.form.base.annotation.SlowLog;
import com.zalmevel.ebuilder.form.base.dao.distribute.DistributeDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.EmployeeUtil;
import com.zalmevel.ebuilder.form.base.utils.SlowLogUtil;
import com.zalmevel.ebuilder.form.base.utils.distribute.DistributeUtil;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyDataEnum;
import com.zalmevel.ebuilder.form.common.context.AmbientDataContext;
import com.zalmevel.ebuilder.form.common.entity.distribute.Distribute;
import com.zalmevel.ebuilder.form.common.entity.message.bean.TriggerBean;
import com.zalmevel.ebuilder.form.common.utils.NumberUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.EbuilderMessageForFormRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.BridgeMethodResolver;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.annotation.Order;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

@Aspect
@Component
@Order(2)
public class SendMessageAop {

	/**
	 * One parser is shared by every advised call; each evaluation builds its own context in
	 * parseSpel.
	 */
	private final SpelExpressionParser parser = new SpelExpressionParser();

	@Autowired
	private EbuilderMessageForFormRPCService ebuilderMessageForFormRPCService;

	@Autowired
	private BaseCache baseCache;
	@Autowired
	private ObjDao objDao;
	@Autowired
	private EmployeeUtil employeeUtil;
	@Autowired
	private DistributeUtil distributeUtil;
	@Autowired
	private DistributeDao distributeDao;
	@Autowired
	private SendMessageUtil sendMessageUtil;
	
	@Autowired
	private SlowLogUtil slowLogUtil;

	private static Logger logger = LoggerFactory.getLogger(SendMessageAop.class);

	/**
	 * Matches every method carrying the base.annotation SlowLog type, which is distinct from the
	 * core.domain.system SlowLog record used below.
	 */
	@Pointcut("@annotation(com.zalmevel.ebuilder.form.base.annotation.SlowLog)")
	public void slowLogPointcut() {
	}

	@Around("slowLogPointcut()")
	public Object methodAfterSlowLog(ProceedingJoinPoint joinPoint) throws Throwable {
		// The annotation is read from the method on the real target class rather than from the
		// proxied signature, so an @SlowLog placed on an implementation method is found.
		Method method = getSpecificmethod(joinPoint);
		SlowLog slowLogConf = AnnotationUtils.findAnnotation(method, SlowLog.class);
		// With no annotation, or with enableLog false, the call runs untouched and nothing is
		// recorded.
		if (slowLogConf == null || !slowLogConf.enableLog()) {
			return joinPoint.proceed();
		}
		com.zalmevel.ebuilder.form.core.domain.system.SlowLog slowLog = null;
		try {
			// A failure to start the record is logged and swallowed, leaving slowLog null so the
			// business call still runs.
			slowLog = slowLogUtil.start(false);
		} catch (Exception e) {
			logger.error("慢日志记录异常", e);
		}
		// proceed is outside any try, so an exception from the target propagates unchanged and no
		// slow-log record is written for that call.
		Object result = joinPoint.proceed();
		try {
			// Nothing is recorded when start failed; the finally block still runs for this early
			// return.
			if (Util.isEmpty(slowLog)) {
				return result;
			}
			// Any exception thrown while assembling or writing the record is logged and never
			// replaces the method's result.
			doLog(joinPoint, slowLog, slowLogConf, result);
		} catch (Exception e) {
			logger.error("慢日志记录异常", e);
		} finally {
			// Clears the ambient values that doLog reads (referer, traceId, user and the slowlog_*
			// keys) once the record has been handled.
			AmbientDataContext.clear();
		}
		return result;
	}

	/**
	 * Collects every field of the record and passes it to SlowLogUtil.end, or returns without
	 * calling end when no business type can be found.
	 */
	private void doLog(ProceedingJoinPoint joinPoint, com.zalmevel.ebuilder.form.core.domain.system.SlowLog slowLog, SlowLog slowLogConf,
			Object result) {
		Object[] args = joinPoint.getArgs();
		MethodSignature signature = (MethodSignature) joinPoint.getSignature();

		String sql;
		// sqlText is first evaluated as SpEL; for example "#p0" yields the first argument. A parse
		// or evaluation error, or a non-String result (a ClassCastException at this assignment),
		// falls back to the raw text as a static label.
		try {
			// 如果是spel表达式，先尝试解析
			sql = parseSpel(slowLogConf.sqlText(), signature, args, String.class);
		} catch (Exception e) {
			// 定义的是静态文案
			sql = slowLogConf.sqlText();
		}

		List<Object> realParams = null;
		// realParams stays null when the annotation gives no expression, and becomes an empty list
		// when that expression fails or does not yield a List.
		if (Util.isNotEmpty(slowLogConf.realParams())) {
			try {
				realParams = parseSpel(slowLogConf.realParams(), signature, args, List.class);
			} catch (Exception e) {
				realParams = Collections.emptyList();
			}
		}

		// Produces a label such as "com.x.FooDao#query" from the declaring type and method name.
		String executeMethod = signature.getDeclaringTypeName() + "#" + signature.getName();
		String referer = (String) AmbientDataContext.get("referer", String.class);

		String traceId = (String) AmbientDataContext.get("traceId", String.class);
		SimpleEmployee user = (SimpleEmployee) AmbientDataContext.get("user", SimpleEmployee.class);
		CacheKeyDataEnum businessType = slowLogConf.businessType();
		// The annotation's business type wins; the ambient "slowlog_businessType" value is only
		// the fallback.
		if (Util.isEmpty(businessType)) {
			businessType = (CacheKeyDataEnum) AmbientDataContext.get("slowlog_businessType", CacheKeyDataEnum.class);
		}
		// Without any business type the record is dropped, so the started slowLog is never passed
		// to end.
		if (Util.isEmpty(businessType)) {
			return;
		}
		String businessTypeStr = businessType.name();
		String businessId = slowLogConf.businessId();
		if (Util.isEmpty(businessId)) {
			businessId = (String) AmbientDataContext.get("slowlog_businessId", String.class);
		}
		// The annotation's appId is used only when it is positive; otherwise the ambient value is
		// used, and that may be null.
		Long appId = slowLogConf.appId() > 0L ? Long.valueOf(slowLogConf.appId()) : (Long) AmbientDataContext.get("slowlog_appId", Long.class);
		int rowCount = getRowCount(result, signature);
		slowLogUtil.end(executeMethod, sql, realParams, businessTypeStr, businessId, appId, user, rowCount, traceId, referer,
				slowLogConf.slowTime(), slowLogConf.slowRow(), slowLog);
	}

	/**
	 * Decides by the declared return type, not the runtime type. An IPage counts its records, a
	 * Collection counts its size, a non-empty Map counts as 1, and a numeric result is stored
	 * negated. For example, a select returning 5 rows gives 5, an update returning 3 gives -3, and
	 * any other type gives 0.
	 */
	private static int getRowCount(Object result, MethodSignature signature) {
		int rowCount = 0;
		Class<?> returnType = signature.getReturnType();
		if (IPage.class.isAssignableFrom(returnType)) {
			IPage page = (IPage) result;
			if (Util.isNotEmpty(page) && Util.isNotEmpty(page.getRecords())) {
				rowCount = ((IPage) result).getRecords().size();
			}
		} else if (Collection.class.isAssignableFrom(returnType)) {
			Collection list = (Collection) result;
			if (Util.isNotEmpty(list)) {
				rowCount = list.size();
			}
		} else if (Map.class.isAssignableFrom(returnType)) {
			Map map = (Map) result;
			if (Util.isNotEmpty(map)) {
				rowCount = 1;
			}
		} else if (NumberUtil.isNumericType(returnType)) {
			// sql中insert、update、delete的返回值为int，存负数，区分select
			rowCount = -NumberUtil.convertToInt(result);
		}
		return rowCount;
	}

	/**
	 * Each parameter is bound as a SpEL variable under its name and its position, so expressions can use
	 * #paramName or #p0 (as the @SlowLog annotations of DataDao do) to reach the arguments.
	 */
	private <T> T parseSpel(String spelExpression, MethodSignature signature, Object[] args, Class<T> clazz) {
		// Each parameter is bound twice, so #name and #p0 reach the same argument.
		EvaluationContext context = new StandardEvaluationContext();
		String[] parameterNames = signature.getParameterNames();
		for (int i = 0; i < parameterNames.length; i++) {
			context.setVariable(parameterNames[i], args[i]);
			context.setVariable("p" + i, args[i]);
		}
		Expression expression = parser.parseExpression(spelExpression);
		// The unchecked cast does not check the type here; a mismatch surfaces as a
		// ClassCastException where the caller assigns the result.
		return (T) expression.getValue(context);
	}

	/**
	 * 标准表数据新增
	 */
	@Pointcut("execution(* com.zalmevel.ebuilder.form.data.service.impl.data.DataServiceImpl.addData(..))")
	private void normalTableDataAdd() {
		//标准表数据新增
	}
	
	/**
	 * 物理表数据新增
	 */
	@Pointcut("execution(* com.zalmevel.ebuilder.form.data.service.impl.physicaltable.PhysicalTableDataServiceImpl.addData(..))")
	private void physicalTableDataAdd() {
		//物理表数据新增
	}
	
	/**
	 * 标准表数据移除
	 */
	@Pointcut("execution(* com.zalmevel.ebuilder.form.data.service.impl.data.DataServiceImpl.delete(..))")
	private void normalTableDataDelete() {
		//标准表数据移除
	}
	
	/**
	 * 物理表数据移除
	 */
	@Pointcut("execution(* com.zalmevel.ebuilder.form.data.service.impl.physicaltable.PhysicalTableDataServiceImpl.delete(..))")
	private void physicalTableDataDelete() {
		//物理表数据移除
	}
	
	/**
	 * 标准表数据更新
	 */
	@Pointcut("execution(* com.zalmevel.ebuilder.form.data.service.impl.data.DataServiceImpl.updateData(..))")
	private void normalTableDataUpdate() {
		//标准表数据更新
	}
	
	/**
	 * 物理表数据更新
	 */
	@Pointcut("execution(* com.zalmevel.ebuilder.form.data.service.impl.physicaltable.PhysicalTableDataServiceImpl.updateData(..))")
	private void physicalTableDataUpdate() {
		//物理表数据更新
	}
	
	/**
	 * 标准表批量删除
	 */
	@Pointcut("execution(* com.zalmevel.ebuilder.form.data.service.impl.data.DataServiceImpl.deleteListDatas(..))")
	private void normalTableDataBatchDelete() {
		//标准表数据批量移除
	}
	
	/**
	 * 物理表批量删除
	 */
	@Pointcut("execution(* com.zalmevel.ebuilder.form.data.service.impl.physicaltable.PhysicalTableDataServiceImpl.deleteListDatas(..))")
	private void physicalTableDataBatchDelete() {
		//物理表数据批量移除
	}

	/**
	 * 新增
	 */
	@AfterReturning(returning = "dataRes", pointcut = "normalTableDataAdd() || physicalTableDataAdd()")
	public void methodAfterAddReturing(JoinPoint joinPoint, Object dataRes) {

		// The physical-table flag is derived from the join point's signature text naming
		// PhysicalTableDataServiceImpl.
		TriggerBean triggerBean = new TriggerBean();
		if(joinPoint.getSignature().toString().contains(".PhysicalTableDataServiceImpl.")) {
			triggerBean.setPhysicalTable(true);
		}
		SimpleEmployee user = UserContext.getCurrentUser();
		// With no logged-in user, the user is resolved from the second argument when it marks an
		// external distribution. The lookup loads the Distribute by distributeId and asks
		// DistributeUtil for the user matching externalId. Any failure is logged and leaves user
		// null.
		if (user == null) {
			try {
				Map map = (Map) joinPoint.getArgs()[1];
				boolean isExtDist = distributeUtil.isExtDist(map);
				if (isExtDist) {
					String distributeId = Util.null2String(map.get("distributeId"));
					String externalId = Util.null2String(map.get("externalId"));
					Distribute distribute = distributeDao.getById(Util.getLongValue(distributeId));
					user = distributeUtil.getCorrectUser(distribute, externalId, null);
				}
			} catch (Exception ex) {
				logger.error("发送消息获取用户信息异常：" + ex.getMessage(), ex);
			}
		}
		Object[] args = joinPoint.getArgs();
		// Requires more than two arguments, the second being the data map; obj_id must be present
		// because it is dereferenced directly.
		if (null != args && args.length > 2) {
			Map<String, Object> dataparam = (Map<String, Object>) args[1];
			String objId = dataparam.get("obj_id").toString();
			String dataStatus = Util.null2String(dataparam.get("data_status"));
			// Physical tables identify the record by form_data_id, standard tables by id.
			String dataId = triggerBean.getPhysicalTable() ? Util.null2String(dataparam.get("form_data_id")) : Util.null2String(dataparam.get("id"));
			// Data with status "0" triggers no message.
			if (!"0".equals(dataStatus)) {
				// 触发0新增
				triggerBean.setTriggertype(SendMessageUtil.triggerAdd);
				triggerBean.setFormId(objId);
				triggerBean.setBillid(dataId);

				// The message is sent only when a user is known, but the trigger bean is logged
				// either way.
				if (user != null) {
					try {
						ebuilderMessageForFormRPCService.sendMessageBySet(employeeUtil.getCurrentUser(user), triggerBean);
					} catch (Exception e) {
						logger.error("error", e);
					}
				}
				logger.info("--------------methodAfterAddReturing----------------");
				logger.info("triggerBean内容:" + triggerBean.toString());
			}
		}
	}

	/**
	 * 修改
	 */
	@AfterReturning(returning = "dataRes", pointcut = "normalTableDataUpdate() || physicalTableDataUpdate()")
	public void methodAfterUpdateReturing(JoinPoint joinPoint, Object dataRes) {
		TriggerBean triggerBean = new TriggerBean();
		if(joinPoint.getSignature().toString().contains(".PhysicalTableDataServiceImpl.")) {
			triggerBean.setPhysicalTable(true);
		}
		// Unlike the add advice, no fallback user is resolved from the arguments here.
		SimpleEmployee user = UserContext.getCurrentUser();
		Object[] args = joinPoint.getArgs();
		if (null != args && args.length > 1) {
			Map<String, Object> dataParam = (Map<String, Object>) args[1];
			// form_data_id, id and obj_id must all be present in the second argument.
			String formDataId = dataParam.get("form_data_id").toString();
			String dataId = dataParam.get("id").toString();
			String objId = dataParam.get("obj_id").toString();
			// The status before the update is read from the cache keyed by form_data_id.
			// Concatenating with "" turns a missing entry into the string "null", which never
			// equals "0".
			String data_status_org = baseCache.get("EBUILDER_FORM", "ebuilder_data_status" + formDataId) + "";
			String dataStatus = "";
			if (dataParam.containsKey("data_status")) {
				dataStatus = Util.null2String(dataParam.get("data_status"));
			}
			// 删除缓存
			baseCache.expire("EBUILDER_FORM", "ebuilder_data_status" + formDataId, 1);

			// A map without data_status leaves dataStatus as "", so it is treated as an update.
			if (!"0".equals(dataStatus)) {

				// 触发1修改
				triggerBean.setTriggertype(SendMessageUtil.triggerUpdate);
				// A cached "0" with a new status "1" is sent as an add; a cached "1", or a missing
				// entry ("null"), with a new "1" stays an update.
				if ("1".equals(dataStatus) && "0".equals(data_status_org)) {
					// 数据草稿转正式，视作新增，触发0
					triggerBean.setTriggertype(SendMessageUtil.triggerAdd);
				}

			} else {
				// A new status of "0" returns without sending anything.
				return;
			}

			triggerBean.setFormId(objId);
			triggerBean.setBillid(dataId);
			try {
				ebuilderMessageForFormRPCService.sendMessageBySet(employeeUtil.getCurrentUser(user), triggerBean);
			} catch (Exception e) {
				logger.error("error", e);
			}
			logger.info("--------------methodAfterUpdateReturing----------------");
			logger.info("triggerBean内容:" + triggerBean.toString());

		}

	}

	/**
	 * 删除
	 */
	@AfterReturning(returning = "dataRes", pointcut = "normalTableDataDelete() || physicalTableDataDelete()")
	public void methodAfterDeleteReturing(JoinPoint joinPoint, Object dataRes) {
		TriggerBean triggerBean = new TriggerBean();
		if(joinPoint.getSignature().toString().contains(".PhysicalTableDataServiceImpl.")) {
			triggerBean.setPhysicalTable(true);
		}
		SimpleEmployee user = UserContext.getCurrentUser();
		Object[] args = joinPoint.getArgs();
		// Requires more than three arguments; the second is the object id and the third the data
		// id, both cast to Long.
		if (null != args && args.length > 3) {
			Long objId = (Long) args[1];
			Long id = (Long) args[2];
			// A missing cache entry reads as "null", so the delete message is still sent.
			String data_status = baseCache.get("EBUILDER_FORM", "ebuilder_data_status" + id) + "";
			if (!"0".equals(data_status)) {
				// 触发2删除
				triggerBean.setTriggertype(SendMessageUtil.triggerDelete);
				triggerBean.setFormId(objId + "");
				triggerBean.setBillid(id + "");
				try {
					ebuilderMessageForFormRPCService.sendMessageBySet(employeeUtil.getCurrentUser(user), triggerBean);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}

				logger.info("--------------methodAfterDeleteReturing----------------");
				logger.info("triggerBean内容:" + triggerBean.toString());

				// 删除缓存
				baseCache.expire("EBUILDER_FORM", "ebuilder_formDataId" + id, 1);
				baseCache.expire("EBUILDER_FORM", "ebuilder_data_status" + id, 1);

			}
		}

	}

	/**
	 * 批量删除
	 */
	public void sendBatchDeleteEbuilderDataMessage(JoinPoint joinPoint, Object dataRes) {
		// Sends one delete message per id in a comma-separated string, using the object id of the
		// list named by the second argument. A single TriggerBean is reused, and its fields are
		// overwritten for each id after the previous send.
		TriggerBean triggerBean = new TriggerBean();
		if(joinPoint.getSignature().toString().contains(".PhysicalTableDataServiceImpl.")) {
			triggerBean.setPhysicalTable(true);
		}
		SimpleEmployee user = UserContext.getCurrentUser();
		Object[] args = joinPoint.getArgs();
		if (null != args && args.length > 2) {
			Long listId = (Long) args[1];
			String ids = (String) args[2];

			// The list record is loaded before the ids are checked, so it is looked up even when
			// ids is null.
			com.zalmevel.ebuilder.form.common.entity.list.List listInfo = objDao.getListById(listId);
			Long objId = listInfo.getObjId();

			if (null != ids) {
				String[] idArr = ids.split(",");
				// For example, ids "7,9" yields up to two messages, each skipped when that id's
				// cached status is "0".
				for (String id : idArr) {
					String formDataId = baseCache.get("EBUILDER_FORM", "ebuilder_formDataId" + id) + "";
					String data_status = baseCache.get("EBUILDER_FORM", "ebuilder_data_status" + id) + "";
					if (!"0".equals(data_status)) {
						// 触发2删除
						triggerBean.setTriggertype(SendMessageUtil.triggerDelete);
						triggerBean.setFormId(objId + "");
						triggerBean.setBillid(id + "");
						try {
							ebuilderMessageForFormRPCService.sendMessageBySet(employeeUtil.getCurrentUser(user), triggerBean);
						} catch (Exception e) {
							logger.error(e.getMessage(), e);
						}

						logger.info("--------------methodAfterBatchDeleteReturing----------------");
						logger.info("triggerBean内容:" + triggerBean.toString());

						// 删除缓存
						baseCache.expire("EBUILDER_FORM", "ebuilder_formDataId" + id, 1);
						baseCache.expire("EBUILDER_FORM", "ebuilder_data_status" + id, 1);

					}

				}
			}
		}
	}

	/**
	 * Expects the target to return a Map holding the acting user under SendMessageUtil.user and
	 * ready-built TriggerBeans under SendMessageUtil.triggerBeans; a non-Map return fails at this
	 * cast.
	 */
	@AfterReturning(returning = "dataRes", pointcut = "normalTableDataBatchDelete() || physicalTableDataBatchDelete()")
	public void sendBatchDeleteEbuilderDataMessageNew(JoinPoint joinPoint, Object dataRes) {
		Map<String, Object> methodReturnData = (Map<String, Object>) dataRes;
		SimpleEmployee user = (SimpleEmployee) methodReturnData.get(SendMessageUtil.user);
		// When no trigger beans are present, nothing is sent and both keys stay in the map.
		if (Util.isNotEmpty(methodReturnData.get(SendMessageUtil.triggerBeans))) {
			List<TriggerBean> triggerBeans = (List<TriggerBean>) methodReturnData.get(SendMessageUtil.triggerBeans);
			for (TriggerBean triggerBean : triggerBeans) {
				try {
					// A failed send is logged and the loop moves on to the next bean.
					ebuilderMessageForFormRPCService.sendMessageBySet(employeeUtil.getCurrentUser(user), triggerBean);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
				logger.info("--------------methodAfterBatchDeleteReturing----------------");
				logger.info("triggerBean内容:" + triggerBean.toString());

			}
			// Removes the helper keys from the returned map object itself, so the caller does not
			// receive the user or the trigger-bean list.
			methodReturnData.remove(SendMessageUtil.user);
			methodReturnData.remove(SendMessageUtil.triggerBeans);
			dataRes = methodReturnData;
		}

	}

	/**
	 * Maps the join point's method onto the most specific method of the ultimate target class
	 * behind any proxy, then resolves bridge methods, so annotations declared on the
	 * implementation are visible.
	 */
	private Method getSpecificmethod(ProceedingJoinPoint pjp) {
		MethodSignature methodSignature = (MethodSignature) pjp.getSignature();
		Method method = methodSignature.getMethod();
		Class<?> targetClass = AopProxyUtils.ultimateTargetClass(pjp.getTarget());
		// Falls back to the target's own class when AopProxyUtils yields no class.
		if (targetClass == null && pjp.getTarget() != null) {
			targetClass = pjp.getTarget().getClass();
		}
		Method specificMethod = ClassUtils.getMostSpecificMethod(method, targetClass);
		specificMethod = BridgeMethodResolver.findBridgedMethod(specificMethod);
		return specificMethod;
	}
}
