// Stand-in for the data-source server's REST client com.zalmevel.datasource.utils.rest.CommonRestService
// (not in this repository). The platform's servers all run inside this one program, so every call goes over
// HTTP to this program's own port (setting datasource.rest.base-url), forwarding the caller's request headers
// (user and tenant).
package com.zalmevel.datasource.utils.rest;

import com.alibaba.fastjson.JSON;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.UriComponentsBuilder;

import javax.servlet.http.HttpServletRequest;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

@Service
public class CommonRestService {

    /** Data-source group of the current thread (set by the data-source interceptor). */
    public static final ThreadLocal<Map<String, Object>> GROUP_KEY = new ThreadLocal<>();

    private final RestTemplate restTemplate = new RestTemplate();

    @Value("${datasource.rest.base-url:http://127.0.0.1:${server.port:8080}}")
    private String baseUrl;

    /** The address of a service: every service is this program, so the name is kept as given. */
    public String getServiceName(String serviceName) {
        return serviceName == null ? "" : serviceName;
    }

    public <T> T postForForm(String serviceName, String path, Class<T> clazz, Map<String, Object> params) {
        return postForm(path, clazz, params);
    }

    public <T> T postForForm(String path, Class<T> clazz, Map<String, Object> params) {
        return postForm(path, clazz, params);
    }

    public <T> T postForFormWithClient(String path, Class<T> clazz, Map<String, Object> params) {
        return postForm(path, clazz, params);
    }

    public <T> T postForFormWithClient(String path, Class<T> clazz, Map<String, Object> params, String serviceName) {
        return postForm(path, clazz, params);
    }

    public <T> T postForFormBiz(String url, Class<T> clazz, Map<String, Object> params) {
        return postForm(url, clazz, params);
    }

    /** Form post to /sapi/{route}/external/local/{path} of the service. */
    public <T> T sendpostRequest(Map<String, Object> params, Class<T> clazz, String route, String serviceName, String path) {
        return postForm(String.format("/sapi/%s/external/local/", route) + path, clazz, params);
    }

    public <T> T getBiz(String url, Map<String, Object> params, Class<T> clazz) {
        return getForObject(url, params, MediaType.APPLICATION_JSON, clazz);
    }

    public <T> T getForObject(String url, Map<?, ?> params, MediaType mediaType, Class<T> clazz) {
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url(url));
        if (params != null) {
            params.forEach((k, v) -> builder.queryParam(String.valueOf(k), text(v)));
        }
        HttpHeaders headers = headers(mediaType);
        return restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, new HttpEntity<>(headers), clazz).getBody();
    }

    public <T> T postForObject(String url, MediaType mediaType, Class<T> clazz, Object body) {
        HttpHeaders headers = headers(mediaType);
        Object payload = MediaType.APPLICATION_JSON.includes(mediaType) ? JSON.toJSONString(body)
                : body instanceof Map && !(body instanceof MultiValueMap) ? form((Map<?, ?>) body) : body;
        return restTemplate.postForObject(url(url), new HttpEntity<>(payload, headers), clazz);
    }

    public <T> T postForObject(String serviceName, String path, MediaType mediaType, Class<T> clazz, Object body) {
        return postForObject(path, mediaType, clazz, body);
    }

    public <T> T postForDataModelConnectWithClient(String url, Class<T> clazz, Object body, MediaType mediaType) {
        return postForObject(url, mediaType, clazz, body);
    }

    private <T> T postForm(String path, Class<T> clazz, Map<String, Object> params) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        if (params != null) {
            params.forEach((k, v) -> form.add(k, text(v)));
        }
        HttpHeaders headers = headers(MediaType.APPLICATION_FORM_URLENCODED);
        return restTemplate.postForObject(url(path), new HttpEntity<>(form, headers), clazz);
    }

    private String url(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return baseUrl + (path.startsWith("/") ? path : "/" + path);
    }

    private static String text(Object value) {
        if (value == null || value instanceof CharSequence || value instanceof Number || value instanceof Boolean) {
            return value == null ? null : String.valueOf(value);
        }
        return JSON.toJSONString(value);
    }

    /** Headers of the incoming request (user, tenant, cookies) with the given content type. */
    private static HttpHeaders headers(MediaType mediaType) {
        HttpHeaders headers = new HttpHeaders();
        if (RequestContextHolder.getRequestAttributes() instanceof ServletRequestAttributes) {
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
            for (String name : Collections.list(request.getHeaderNames())) {
                if (!"content-type".equalsIgnoreCase(name) && !"content-length".equalsIgnoreCase(name)
                        && !"host".equalsIgnoreCase(name) && !"accept-encoding".equalsIgnoreCase(name)) {
                    Enumeration<String> values = request.getHeaders(name);
                    while (values.hasMoreElements()) {
                        headers.add(name, values.nextElement());
                    }
                }
            }
        }
        if (mediaType != null) {
            headers.setContentType(mediaType);
        }
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        return headers;
    }

    /** A plain map as form fields (form and multipart posts need a MultiValueMap). */
    private static MultiValueMap<String, String> form(Map<?, ?> params) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        params.forEach((k, v) -> form.add(String.valueOf(k), text(v)));
        return form;
    }
}
