/*
 * Resolves SQL-where and HTTP filter nodes into a condition string stored back on the node's data.
 * sqlFilterToConditionTreeDto wraps that string in a ConditionTreeDto. A SQL node either loads a
 * stored condition when its text is a snowflake id or formats the inline SQL, then substitutes
 * external parameters. An HTTP node builds a URL with query parameters, sends a GET or POST with
 * configured headers and possibly the caller's cookie, and returns the "data" field of a JSON
 * reply that has code 200 and status "true". Both results go through VariableParserBiz.parse
 * before being stored.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.converter.util;

import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.util.http.WeaHttpRequest;
import com.zalmevel.common.util.http.WeaHttpResponse;
import com.zalmevel.common.util.http.WeaHttpUtil;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentConditionEntity;
import com.zalmevel.ebuilder.common.util.EbuilderCommonUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.common.util.ReplaceUtil;
import com.zalmevel.ebuilder.common.util.RequestHolder;
import com.zalmevel.ebuilder.common.util.StringUtil;
import com.zalmevel.ebuilder.common.util.SystemVariableUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.biz.VariableParserBiz;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.SqlHttpCondition;
import com.zalmevel.ebuilder.coms.sdk.enums.DataConditionFilterType;
import com.zalmevel.ebuilder.coms.sdk.service.ComponentConditionService;
import com.zalmevel.ebuilder.coms.sdk.service.impl.ComponentConditionServiceImpl;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQL/http类型的筛选工具
 */
public class SqlFilterUtil {

    private static final Logger log = LoggerFactory.getLogger(SqlFilterUtil.class);

    public static ConditionTreeDto sqlFilterToConditionTreeDto(FilterTree filter) {
        // A node without data yields null, so callers must handle a missing ConditionTreeDto.
        if (filter.getData() == null) {
            // 仅作下转,为顶层sql或者http的condition,并没内容,那可以直接过滤掉
            return null;
        }
        // parseSqlOrHttpFilter returns the same instance it was given, after overwriting its
        // data's condition.
        FilterTree filterTree = SqlFilterUtil.parseSqlOrHttpFilter(filter);
        ConditionTreeDto conditionTreeDto = new ConditionTreeDto();
        conditionTreeDto.setConditionStr(filterTree.getData().getCondition());
        return conditionTreeDto;
    }

    public static FilterTree parseSqlOrHttpFilter(FilterTree filter) {
        // 不是sql或http且已有data的筛选不处理
        if (filter.isSqlHttpCondition() || filter.getData() == null) {
            // 处理条件内容
            String sqlWhere = "";
            // Types other than sql_where and http leave sqlWhere as the empty string, which is
            // still parsed and written back.
            DataConditionFilterType filterType = DataConditionFilterType.resolve(filter.getType());
            if (DataConditionFilterType.sql_where == filterType) {
                sqlWhere = getSqlConditionSqlWhere(filter);
            } else if (DataConditionFilterType.http == filterType) {
                sqlWhere = getHttpSqlWhere(filter);
            }
            sqlWhere = VariableParserBiz.parse(sqlWhere);
            filter.getData().setCondition(sqlWhere);
        }
        return filter;
    }

    /**
     * 解析sql类型的筛选器
     */
    private static String getSqlConditionSqlWhere(FilterTree filter) {
        SqlHttpCondition data = filter.getData();
        String condition = data.getCondition();
        String decodeSql;
        // 兼容老版导入, 存放在筛选条件中
        if (NumberUtil.isSnowflakeId(condition)) {
            try {
                ComponentConditionService componentConditionService = ComponentConditionServiceImpl.getInstance();
                ComponentConditionEntity componentConditionEntity = componentConditionService.get(Util.getLongValue(condition));
                if (componentConditionEntity != null) {
                    decodeSql = Util.null2String(componentConditionEntity.getConditionValue());

                } else {
                    decodeSql = "";
                    log.error("QueryFilterBiz.getSqlConditionSqlWhere: 筛选条件id对应的数据为空 -> {}", condition);
                }
            } catch (Exception e) {
                log.error("QueryFilterBiz.getSqlConditionSqlWhere exception", e);
                return null;
            }
        } else {
            // Anything that is not a snowflake id is treated as inline SQL and passed through
            // ReplaceUtil.formatSql with false.
            decodeSql = Util.null2String(ReplaceUtil.formatSql(false, condition));
        }

        if (data.getConditionExternalParams() != null) {
            Map<String, String> searchParamsMap = data.getConditionExternalParams();
            Set<Map.Entry<String, String>> entries = searchParamsMap.entrySet();
            for (Map.Entry<String, String> next : entries) {
                // A plain literal replace for each key, applied in the map's iteration order. When
                // one key contains another, the result depends on that order.
                decodeSql = decodeSql.replace(next.getKey(), next.getValue());
            }
        }
        return decodeSql;
    }


    /**
     * 解析http类型的筛选器
     */
    private static String getHttpSqlWhere(FilterTree filter) {
        SqlHttpCondition httpParams = filter.getData();

        if (log.isDebugEnabled()) {
            log.debug("http条件配置：{}", JSONUtil.stringify(httpParams));
        }
        String method = httpParams.getMethod();
        String url = httpParams.getUrl();

        // An empty URL returns null before any request is built.
        if (StringUtil.isEmpty(url)) {
            return null;
        }

        url = VariableParserBiz.parse(url);

        String payload = httpParams.getPayload();
        String contentType = httpParams.getContentType();
        List<Map<String, Object>> headers = httpParams.getHeaders();
        List<Map<String, Object>> formData = httpParams.getFormData();
        List<Map<String, Object>> urlParams = httpParams.getUrlParams();
        String urlParamsString = getUrlParams(urlParams);

        String domain = EbuilderCommonUtil.getDomain() + EbuilderCommonUtil.getBackUrl();
        if (!url.startsWith("http")) {
            // A relative URL is prefixed with the system domain and back path, adding a slash when
            // missing, so "api/x" becomes domain plus "/api/x".
            url = domain + (url.startsWith("/") ? url : "/" + url);
        }

        // The parameter string is always appended, so with no parameters the URL simply ends in
        // "?" or "&".
        if (url.contains("?")) {
            url = url + "&" + urlParamsString;
        } else {
            url = url + "?" + urlParamsString;
        }

        // The caller's cookie is forwarded only when the final URL starts with the system's own
        // domain.
        boolean needCurrentDomainCookie = url.startsWith(domain);

        WeaHttpResponse execute;
        try {
            WeaHttpRequest weaHttpRequest = null;

            // Only GET and POST build a request. Any other method leaves it null, throws here and
            // is rewrapped by the catch below.
            if ("GET".equalsIgnoreCase(method)) {
                weaHttpRequest = WeaHttpUtil.createGet(url);
                setCookieAndHeader(needCurrentDomainCookie, headers, weaHttpRequest);
            } else if ("POST".equalsIgnoreCase(method)) {
                weaHttpRequest = WeaHttpUtil.createPost(url);
                setCookieAndHeader(needCurrentDomainCookie, headers, weaHttpRequest);
                weaHttpRequest.body(SystemVariableUtil.replace(payload));
                if ("multipart/form-data".equalsIgnoreCase(contentType)) {
                    HashMap<String, Object> formDataMap = new HashMap<>();
                    if (formData != null) {
                        for (Map<String, Object> formDatum : formData) {
                            // Each form item must carry non-null "name" and "value" entries,
                            // because toString is called on both.
                            String name = formDatum.get("name").toString();
                            Object value = formDatum.get("value");
                            value = VariableParserBiz.parse(value.toString());
                            formDataMap.put(name, value);
                        }

                    }
                    weaHttpRequest.form(formDataMap);
                }
            }

            if (weaHttpRequest == null) {
                throw new RuntimeException();
            }

            // The Content-Type header is set for GET as well as POST, together with the 5000
            // timeout.
            weaHttpRequest.header("Content-Type", contentType);
            weaHttpRequest.timeOut(5000);
            if (log.isInfoEnabled()) {
                log.info("执行http筛选请求url：{}", url);
            }
            execute = weaHttpRequest.execute();

            String body = execute.body();

            log.info("http请求结果：{}", body);
            // The body must be JSON with a code of 200 and a status of "true", otherwise an
            // IllegalArgumentException with the body attached is thrown. A missing "data" entry
            // comes back as the string "null" through String.valueOf.
            if (StringUtils.isNotEmpty(body)) {
                Map parse = JSONUtil.parse(body, Map.class);
                int code = Util.getIntValue(parse.get("code"));
                if (code != 200) {
                    String errMsg = SystemEnv.getHtmlLabelName(245464L, "自定义接口http响应状态非200，请检查接口是否正常运行");
                    throw new IllegalArgumentException(errMsg + ". response body : " + body);
                }
                if (!"true".equalsIgnoreCase(Util.null2String(parse.get("status")))) {
                    String errMsg = SystemEnv.getHtmlLabelName(245463L, "自定义接口响应结果异常，请检查接口是否正常运行");
                    throw new IllegalArgumentException(errMsg + ". response body : " + body);
                }
                return String.valueOf(parse.get("data"));
            } else {
                String errMsg = SystemEnv.getHtmlLabelName(245465L, "自定义接口响应体为空，请检查接口是否正常运行");
                throw new IllegalArgumentException(errMsg + ". response body : " + body);
            }
        } catch (Exception e) {
            // Every failure, including the validation errors above, is logged and rethrown as a
            // RuntimeException with a localized message and the original cause.
            log.error("ebuilder自定义接口请求异常", e);
            throw new RuntimeException(SystemEnv.getHtmlLabelName(231381L, "自定义接口异常"), e);
        }
    }

    private static void setCookieAndHeader(boolean needCurrentDomainCookie, List<Map<String, Object>> headers, WeaHttpRequest weaHttpRequest) {
        // With no current servlet request, the method returns early, so neither the configured
        // headers nor the cookie are applied.
        HttpServletRequest request = RequestHolder.getRequest();
        if (request == null) {
            log.warn("http上下文为空，无法设置ETEAMSID到cookie中，请直接在header里设置固定ETEAMSID");
            return;
        }
        boolean hasETEAMSID = false;
        if (headers != null) {
            for (Map<String, Object> header : headers) {
                // A configured header named ETEAMSID, in any case, suppresses forwarding of the
                // incoming cookie header.
                if (Util.null2String(header.get("name")).equalsIgnoreCase("ETEAMSID")) {
                    hasETEAMSID = true;
                }
                // Header names and values must be non-null; values are passed through
                // VariableParserBiz.parse.
                weaHttpRequest.header(header.get("name").toString(), VariableParserBiz.parse(header.get("value").toString()));
            }
        }

        if (!hasETEAMSID) {
            if (needCurrentDomainCookie) {
                weaHttpRequest.cookie(request.getHeader("cookie"));
            }
        }
    }


    private static String getUrlParams(List<Map<String, Object>> urlParams) {
        if (urlParams == null) {
            return "";
        }
        // Null parameters give an empty string. Otherwise each entry becomes name=parsedValue and
        // the entries are joined with "&", so entries a and b yield "a=1&b=2".
        return urlParams.stream().map(data -> data.get("name") + "=" + VariableParserBiz.parse(data.get("value").toString())).collect(Collectors.joining("&"));
    }
}
