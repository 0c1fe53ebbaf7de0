/*
 * Wraps one shared Jackson mapper: every parse overload funnels into read, which converts
 * in-memory objects directly and parses text, and the bean/map converters and deepCopy build on
 * parse and stringify. Conversion and parse failures surface as IllegalArgumentException.
 */
package com.zalmevel.ebuilder.common.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON conversions (Jackson), tolerant of unknown properties; blank input parses to null.
 */
public class JSONUtil {

    /**
     * Settings: unknown properties are ignored, a single value is accepted where a list is
     * expected (so "{...}" parsed as a list gives one element), an empty string maps to a null
     * object, property-less beans serialize as {} and java.time values are written as ISO text
     * rather than numbers.
     */
    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .addModule(new JavaTimeModule())
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
            .enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .build();

    private JSONUtil() {
    }

    public static ObjectMapper getObjectMapper() {
        return MAPPER;
    }

    public static String stringify(Object obj) {
        if (obj == null) {
            return null;
        }
        // Strings pass through unchanged rather than being JSON-quoted, so stringify("a") returns
        // a, not "a".
        if (obj instanceof String) {
            return (String) obj;
        }
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("JSON serialize failed: " + e.getOriginalMessage(), e);
        }
    }

    private static <T> T read(Object json, JavaType type) {
        if (json == null) {
            return null;
        }
        if (!(json instanceof String)) {
            // Non-string input such as maps or beans is converted directly, without a text round
            // trip.
            return MAPPER.convertValue(json, type);
        }
        String text = ((String) json).trim();
        // Blank text, e.g. "  ", yields null rather than a parse error.
        if (text.isEmpty()) {
            return null;
        }
        try {
            return MAPPER.readValue(text, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("JSON parse failed: " + e.getOriginalMessage(), e);
        }
    }

    public static <T> T parse(Object json, Class<T> clazz) {
        return read(json, MAPPER.constructType(clazz));
    }

    public static <T> T parse(Object json, TypeReference<T> type) {
        return read(json, MAPPER.getTypeFactory().constructType(type));
    }

    public static <T> T parse(Object json, com.alibaba.fastjson.TypeReference<T> type) {
        // The fastjson TypeReference only supplies its reflected Type; Jackson builds the target
        // type from it.
        return read(json, MAPPER.getTypeFactory().constructType(type.getType()));
    }

    public static <T> List<T> parseToList(Object json, Class<T> clazz) {
        List<T> list = read(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
        // Null or blank input gives a new mutable empty list, never null.
        return list == null ? new ArrayList<>() : list;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> convertBeanToMap(Object bean) {
        if (bean == null) {
            return new LinkedHashMap<>();
        }
        if (bean instanceof String) {
            // A JSON string is parsed into an ordered map; blank text gives an empty map.
            Map<String, Object> map = parse(bean, LinkedHashMap.class);
            return map == null ? new LinkedHashMap<>() : map;
        }
        return MAPPER.convertValue(bean, LinkedHashMap.class);
    }

    public static <T> T convertMapToBean(Map<?, ?> map, Class<T> clazz) {
        return map == null ? null : MAPPER.convertValue(map, clazz);
    }

    public static <T> T convertObjectToBean(Object obj, Class<T> clazz) {
        return parse(obj, clazz);
    }

    public static <T> T convertObjectToBean(Object obj, TypeReference<T> type) {
        return parse(obj, type);
    }

    public static <T> T convertObjectToBean(Object obj, com.alibaba.fastjson.TypeReference<T> type) {
        return parse(obj, type);
    }

    /** A copy made through JSON, of the same class as the input. */
    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T obj) {
        if (obj == null) {
            return null;
        }
        // Uses the runtime class only, so generic element types are not kept: a List of beans
        // comes back holding maps.
        return (T) parse(stringify(obj), obj.getClass());
    }
}
