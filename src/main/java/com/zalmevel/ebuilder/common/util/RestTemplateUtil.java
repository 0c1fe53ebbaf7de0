/*
 * Sends form POSTs through one RestTemplate that the whole program shares. postForForm builds
 * fresh headers and a fresh url-encoded body on each call, and lets RestTemplate convert the
 * answer to the requested type.
 */
package com.zalmevel.ebuilder.common.util;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

import java.util.Map;

/**
 * Plain HTTP calls.
 */
public class RestTemplateUtil {

    private static final RestTemplate REST_TEMPLATE = new RestTemplate();

    private RestTemplateUtil() {
    }

    /** POSTs the map as an url-encoded form and reads the answer as the given type. */
    public static <T> T postForForm(String url, Class<T> responseType, Map<String, ?> form) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
        if (form != null) {
            // Null values are sent as empty fields and other values as their String.valueOf text;
            // a null form gives an empty body.
            form.forEach((k, v) -> body.add(k, v == null ? "" : String.valueOf(v)));
        }
        return REST_TEMPLATE.postForObject(url, new HttpEntity<>(body, headers), responseType);
    }
}
