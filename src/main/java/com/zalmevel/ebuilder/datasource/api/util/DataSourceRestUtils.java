/*
 * Static helpers for outgoing HTTP calls through Spring's RestTemplate, and for reading cookies
 * and headers of the request bound to the current thread. Each HTTP method gets a new
 * RestTemplate, so an error handler or converter added in one call never carries to the next. The
 * get and post methods install DefaultResponseErrorHandler, which turns any status other than 200
 * into an exception carrying the response body. GET and non-JSON POST calls pass the URL through
 * expandURL, which adds "{key}" placeholders that RestTemplate fills from the params map.
 * getCookieList and getHeader add or fall back to TenantRpcContext values.
 */
package com.zalmevel.ebuilder.datasource.api.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.elog.util.Util;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@SuppressWarnings("unchecked")
public class DataSourceRestUtils {

    /**
     * Exactly 200 counts as success, so 201 or 204 responses are treated as errors too.
     */
    static class DefaultResponseErrorHandler implements ResponseErrorHandler {
        @Override
        public boolean hasError(ClientHttpResponse response) throws IOException {
            return response.getStatusCode().value() != 200;
        }

        @Override
        @SneakyThrows
        public void handleError(ClientHttpResponse response) throws IOException {
            // The body is decoded with the platform default charset, and line breaks are dropped
            // when the lines are joined.
            BufferedReader br = new BufferedReader(new InputStreamReader(response.getBody()));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            try {
                // The caught exception is rethrown unchanged, so callers receive a plain Exception
                // with the body text. @SneakyThrows lets it escape past the IOException-only
                // signature.
                throw new Exception(sb.toString());
            } catch (Exception e) {

                throw e;
            }
        }
    }

    /**
     * params must be non-null: its keys become query placeholders, and RestTemplate fills and
     * encodes their values. For example, "/api/list" with {"id":7} is requested as id=7.
     */
    public static String get(String url, JSONObject params) {
        RestTemplate restTemplate = getRestTemplate();
        restTemplate.setErrorHandler(new DefaultResponseErrorHandler());
        String response = restTemplate.getForObject(expandURL(url, params.keySet()), String.class, params);
        return response;
    }

    public static <T> T get(String url, JSONObject params, Class<T> clazz) {
        RestTemplate restTemplate = getRestTemplate();
        restTemplate.setErrorHandler(new DefaultResponseErrorHandler());
        return restTemplate.getForObject(expandURL(url, params.keySet()), clazz, params);
    }


    /**
     * JSON media types send params as the body to the URL unchanged, while any other type sends an
     * empty body and moves params into the query string. The test compares with == against the
     * MediaType constants, so an equal but separately created MediaType takes the non-JSON path.
     */
    public static String post(String url, JSONObject params, MediaType mediaType) {
        RestTemplate restTemplate = getRestTemplate();
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(mediaType);
        HttpEntity<JSONObject> requestEntity = null;
        if (mediaType == MediaType.APPLICATION_JSON || mediaType == MediaType.APPLICATION_JSON_UTF8) {
            requestEntity = new HttpEntity<>(params,requestHeaders);
        } else {
            requestEntity = new HttpEntity<>(null, requestHeaders);
        }
        restTemplate.setErrorHandler(new DefaultResponseErrorHandler());
        String result;
        if (mediaType == MediaType.APPLICATION_JSON || mediaType == MediaType.APPLICATION_JSON_UTF8) {
            result = restTemplate.postForObject(url, requestEntity, String.class);
        } else {
            result =restTemplate.postForObject(expandURL(url, params.keySet()), requestEntity, String.class, params);
        }
        return result;
    }

    /**
     * Form-urlencoded sends params as a multi-valued form body without expanding the URL. params
     * is still passed as URI variables, so only placeholders already in the URL are filled. Other
     * non-JSON types send an empty body with params in the query.
     */
    public static <T> T post(String url,JSONObject params , MediaType mediaType , Class<T> clz) {
        RestTemplate restTemplate = getRestTemplate();
        //关键一行代码，解决RestTemplate的mediaType为Application/form_data 时 参数传递的问题
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(mediaType);
        HttpEntity<?> requestEntity = null;
        if (mediaType == MediaType.APPLICATION_JSON || mediaType == MediaType.APPLICATION_JSON_UTF8) {
            requestEntity = new HttpEntity<JSONObject>(params, requestHeaders);
        } else if(mediaType == MediaType.APPLICATION_FORM_URLENCODED){
            requestEntity = new HttpEntity<>(createMultiValueMap(params), requestHeaders);
        } else {
            requestEntity = new HttpEntity<JSONObject>(null, requestHeaders);
        }
        restTemplate.setErrorHandler(new DefaultResponseErrorHandler());
        T result;
        if (mediaType == MediaType.APPLICATION_JSON || mediaType == MediaType.APPLICATION_JSON_UTF8) {
            result = restTemplate.postForObject(url, requestEntity, clz);
        } else {
            if(mediaType != MediaType.APPLICATION_FORM_URLENCODED){
                url = expandURL(url, params.keySet());
            }
            result = restTemplate.postForObject(url, requestEntity, clz, params);
        }
        return result;
    }

    /**
     * Each map entry becomes one form field, and a null or empty map posts an empty form. No
     * custom error handler is set, so RestTemplate's default handling applies to error statuses.
     */
    public static <T> T postForForm(String url, Class<T> responseType, Map<String, String> params) {
        RestTemplate restTemplate = getRestTemplate();

        LinkedMultiValueMap<String,String> map = new LinkedMultiValueMap<>();
        if(params != null && !params.isEmpty()){
            for(String key : params.keySet()){
                map.add(key, params.get(key));
            }
        }

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        // The raw cast lets the String-valued map serve as the Object-valued body type the entity
        // declares.
        HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity<MultiValueMap<String, Object>>((MultiValueMap)map, requestHeaders);

        return restTemplate.postForObject(url, request, responseType);
    }

    public static <T> T postForEntity(String url, Class<T> responseType, Map<String, String> params){
        // Delegates with no extra headers.
        return postForEntity(url, responseType, params, null);
    }

    /**
     * params is serialized to a JSON string with fastjson. headerParams are added after the
     * content type, and HttpHeaders.add appends, so a Content-Type entry there adds a second value
     * instead of replacing it.
     */
    public static <T> T postForEntity(String url, Class<T> responseType, Map<String, String> params,
                                      Map<String, String> headerParams){
        RestTemplate restTemplate = getRestTemplate();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        if(headerParams != null && headerParams.size() > 0){
            for(Map.Entry<String,String> entry : headerParams.entrySet()){
                headers.add(entry.getKey(), entry.getValue());
            }
        }

        HttpEntity<String> request = new HttpEntity<String>(JSON.toJSONString(params), headers);
        ResponseEntity<T> responseEntity = restTemplate.postForEntity(url, request, responseType);

        // Only the body is returned; the status and response headers are dropped.
        return responseEntity.getBody();
    }

    /**
     * List values expand to one field per element, and each element is cast to String, so a
     * non-String element throws ClassCastException. Other values use fastjson's getString. For
     * example, {"ids":["a","b"],"n":1} gives ids=a, ids=b, n=1.
     */
    private static MultiValueMap<String, String> createMultiValueMap(JSONObject params){
        MultiValueMap<String,String> map = new LinkedMultiValueMap<>();
        for(String key : params.keySet()){
            if(params.get(key) instanceof List){
                List list = (List)params.get(key);
                for(Iterator it = list.iterator(); it.hasNext();){
                    String value = (String) it.next();
                    map.add(key, value);
                }
            } else{
                map.add(key, params.getString(key));
            }
        }
        return map;
    }

    public static <T> T postForFile(String url, Class<T> responseType, Map<String, Object> params) {
        RestTemplate restTemplate = new RestTemplate();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        MultiValueMap<String, Object> map = new LinkedMultiValueMap<>();
        if(params != null && !params.isEmpty()){
            for(String key : params.keySet()){
                Object value = params.get(key);
                // File values are wrapped as FileSystemResource so the multipart converter sends
                // the file's content as a part. Any other value is added as it is.
                if(value instanceof File){
                    value = new FileSystemResource((File) value);
                }
                map.add(key, value);
            }
        }

        HttpEntity<MultiValueMap<String, Object>> files = new HttpEntity<MultiValueMap<String, Object>>(map, headers);
        return restTemplate.postForObject( url, files , responseType);
    }

    /**
     * Returns a new instance on every call, so nothing is shared or pooled between requests.
     */
    public static RestTemplate getRestTemplate() {
        return new RestTemplate();
    }

    /**
     * Appends "key={key}" for each key joined by "&", then deletes the last character. For keys
     * {a,b} the suffix becomes "a={a}&b={b}". With no keys, the deletion removes the separator
     * just added and the URL comes back unchanged.
     */
    public static String expandURL(String url, Set<?> keys) {
        // The pattern decides the separator: "&" when it finds a match in the URL, "?" otherwise.
        Pattern QUERY_PARAM_PATTERN = Pattern.compile("([^&=]+)(=?)([^&]+)?");
        Matcher mc = QUERY_PARAM_PATTERN.matcher(url);
        StringBuilder sb = new StringBuilder(url);
        if (mc.find()) {
            sb.append("&");
        } else {
            sb.append("?");
        }

        for (Object key : keys) {
            sb.append(key)
                    .append("=")
                    .append("{")
                    .append(key)
                    .append("}")
                    .append("&");
        }

        return sb.deleteCharAt(sb.length() - 1)
                .toString();
    }

    /**
     * Each request cookie is rendered as name=value. Off a request thread the list holds only the
     * ETEAMSID entry, and only if the tenant context has one. That entry is added even when a
     * cookie of the same name is already listed.
     */
    public static List<String> getCookieList() {
        List<String> cookieList = new ArrayList<String>();

        try {
            ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            if (servletRequestAttributes != null) {
                HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
                if (request != null) {
                    Cookie[] cookies = request.getCookies();
                    if (cookies != null && cookies.length != 0) {
                        for (Cookie cookie : cookies) {
                            cookieList.add(cookie.getName() + "=" + cookie.getValue());
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }

        if (Util.isNotEmpty(TenantRpcContext.getEteamsId())) {
            cookieList.add("ETEAMSID=" + TenantRpcContext.getEteamsId());
        }

        return cookieList;
    }

    /**
     * Assumes a request is bound to the thread; without one, the getRequest call dereferences
     * null. Returns the value of the first cookie whose name equals name, or null when there are
     * no cookies or no match.
     */
    public static String getCookieValue(String name) {
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = servletRequestAttributes.getRequest();
        Cookie cookie[] = request.getCookies();
        if (cookie == null) {
            return null;
        }
        for (int i = 0; i < cookie.length; i++) {
            Cookie co = cookie[i];
            String cn = co.getName();
            String cv = co.getValue();
                if (StringUtils.equals(name, cn)) {
                    return cv;
                }
        }
        return null;
    }


    /**
     * 此方法可能存在获取不到的情况
     *
     * @see TenantRpcContext#getTenantKey()
     */
    @Deprecated
    public static String getHeader(String headName) {
        // An empty name returns "". When the request has no such header, employeeId, tenantKey and
        // eteamsId (any case) fall back to TenantRpcContext. Other names give null if a request
        // exists, or "" if none is bound.
        String result = "";
        if (StringUtils.isEmpty(headName)) {
            return result;
        }
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (!Objects.isNull(servletRequestAttributes)) {
            HttpServletRequest request = servletRequestAttributes.getRequest();
            result = request.getHeader(headName);
        }
        if (StringUtils.isEmpty(result)) {
            if ("employeeId".equalsIgnoreCase(headName)) {
                return TenantRpcContext.getEmployeeId();
            } else if ("tenantKey".equalsIgnoreCase(headName)) {
                return TenantRpcContext.getTenantKey();
            } else if ("eteamsId".equalsIgnoreCase(headName)) {
                return TenantRpcContext.getEteamsId();
            }
        }
        return result;
    }

}
