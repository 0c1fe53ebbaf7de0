/*
 * Sends single HTTP requests with Apache HttpClient 5 and returns the status code together with
 * the body as UTF-8 text. Each public method opens its own default client in try-with-resources
 * and builds its request. setHttpRequestBase adds the query parameters and headers, and doExecute
 * reads the whole body before the response and the client are closed. Any exception along the way,
 * including URI syntax and I/O errors, is rethrown as HttpProcessFailException with the original
 * exception as its cause. Status codes are passed back without being checked, so a 404 or a 500
 * still returns normally.
 */
package com.zalmevel.ebuilder.git.api.util;

import com.zalmevel.ebuilder.git.api.exception.HttpProcessFailException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.hc.client5.http.classic.methods.HttpDelete;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.net.URIBuilder;

public class HttpClientUtil {

    /**
     * The params become query-string parameters, not form fields. Only httpEntity becomes the
     * body, and its content type comes from whatever entity the caller builds.
     */
    public static com.zalmevel.ebuilder.git.api.util.HttpClientUtil.HttpResponse sendPostForm(String url, Map<String, String> params, Map<String, String> headers, HttpEntity httpEntity) throws HttpProcessFailException {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost httpPost = new HttpPost(url);
            setHttpRequestBase(httpPost, url, params, headers);
            httpPost.setEntity(httpEntity);
            return doExecute(httpClient, httpPost);
        } catch (Exception e) {
            throw new HttpProcessFailException("send post form request fail", e);
        }
    }

    /**
     * Takes no params map, so the url must already hold any query string. Caller headers are
     * applied first and Content-Type is set last, which replaces any Content-Type header the
     * caller passed.
     */
    public static HttpResponse sendPostJson(String url, Map<String, String> headers, String json) throws HttpProcessFailException {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost httpPost = new HttpPost(url);
            if (MapUtils.isNotEmpty(headers)) for (Map.Entry<String, String> heard : headers.entrySet()) {
                httpPost.setHeader(heard.getKey(), heard.getValue());
            }
            StringEntity entity = new StringEntity(json, ContentType.APPLICATION_JSON);
            httpPost.setEntity(entity);
            httpPost.setHeader("Content-Type", "application/json;charset=UTF-8");
            return doExecute(httpClient, httpPost);
        } catch (Exception e) {
            throw new HttpProcessFailException("send post json request fail", e);
        }
    }

    /**
     * Sends no body. The params are added to the url as query parameters and the headers are
     * copied onto the request.
     */
    public static HttpResponse sendGetForm(String url, Map<String, String> params, Map<String, String> headers) throws HttpProcessFailException {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpGet httpGet = new HttpGet(url);
            setHttpRequestBase(httpGet, url, params, headers);
            return doExecute(httpClient, httpGet);
        } catch (Exception e) {
            throw new HttpProcessFailException("send get request fail", e);
        }
    }

    /**
     * Returns false without sending anything when downloadPath does not exist yet, so the caller
     * must create the file first. Otherwise the response body overwrites the file's contents and
     * the method returns true. The status code is never read, so whatever body the server sends is
     * written to the file. A directory passes the exists check but makes FileOutputStream fail,
     * and that failure surfaces as HttpProcessFailException.
     */
    public static boolean downloadFromGet(String url, Map<String, String> params, Map<String, String> headers, File downloadPath) throws HttpProcessFailException {
        if(!downloadPath.exists()){
            return false;
        }
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpGet httpGet = new HttpGet(url);
            setHttpRequestBase(httpGet, url, params, headers);
            // The nested resources close in reverse order: entity, file stream, response, then
            // client. The file is therefore flushed and closed before the method returns true.
            try(CloseableHttpResponse response = httpClient.execute(httpGet)){
                try(FileOutputStream outputStream = new FileOutputStream(downloadPath)){
                    try (HttpEntity entity = response.getEntity()){
                        entity.writeTo(outputStream);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            throw new HttpProcessFailException("download get request file fail", e);
        }
    }

    /**
     * Same flow as sendGetForm, with DELETE as the method and no body.
     */
    public static HttpResponse sendDeleteRequest(String url, Map<String, String> params, Map<String, String> headers) throws HttpProcessFailException {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpDelete httpDelete = new HttpDelete(url);
            setHttpRequestBase(httpDelete, url, params, headers);
            return doExecute(httpClient, httpDelete);
        } catch (Exception e) {
            throw new HttpProcessFailException("send delete request fail", e);
        }
    }

    /**
     * Sends no body. All data travels as query parameters taken from params.
     */
    public static HttpResponse sendPutRequest(String url, Map<String, String> params, Map<String, String> headers) throws HttpProcessFailException {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPut httpPut = new HttpPut(url);
            setHttpRequestBase(httpPut, url, params, headers);
            return doExecute(httpClient, httpPut);
        } catch (Exception e) {
            throw new HttpProcessFailException("send put request fail", e);
        }
    }

    /**
     * The body must be read inside this try, because closing the response releases its content
     * stream. A reply without an entity gives an empty string rather than null.
     */
    private static HttpResponse doExecute(CloseableHttpClient httpClient, HttpUriRequestBase requestBase) throws IOException, ParseException {
        try (CloseableHttpResponse response = httpClient.execute(requestBase)) {
            HttpResponse res = new HttpResponse();
            res.setCode(response.getCode());
            res.setRes(response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8"));
            return res;
        }
    }

    /**
     * Rebuilds the URI from url, appending each params entry as an encoded query parameter, and
     * then replaces the URI the request was constructed with. For example, .../repository/tree
     * with params {ref=main, path=src} becomes .../repository/tree?ref=main&path=src, with the
     * order following the map's iteration. Null or empty maps are skipped. setHeader replaces any
     * earlier header of the same name, so each key ends with a single value.
     */
    private static void setHttpRequestBase(HttpUriRequestBase requestBase, String url, Map<String, String> params, Map<String, String> headers) throws URISyntaxException {
        URIBuilder uriBuilder = new URIBuilder(url);
        if (MapUtils.isNotEmpty(params)) for (Map.Entry<String, String> param : params.entrySet()) {
            uriBuilder.addParameter(param.getKey(), param.getValue());
        }
        requestBase.setUri(uriBuilder.build());
        if (MapUtils.isNotEmpty(headers)) for (Map.Entry<String, String> heard : headers.entrySet()) {
            requestBase.setHeader(heard.getKey(), heard.getValue());
        }
    }

    /**
     * Holds the numeric status code and the body text read by doExecute. When doExecute builds it,
     * res is never null.
     */
    public static class HttpResponse {

        private int code;
        private String res;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getRes() {
            return res;
        }

        public void setRes(String res) {
            this.res = res;
        }

    }

}
