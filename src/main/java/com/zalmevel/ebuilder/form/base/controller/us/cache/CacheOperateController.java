/*
 * Exposes HTTP endpoints to read and remove entries in the shared EbCache, where an entry is
 * addressed by a key and an optional index inside it. Both removal endpoints first require the
 * caller to be an ebuilder admin and otherwise throw AccessDeniedException with a localized
 * message. Key and index may come from query parameters or, when both are empty, from a JSON body.
 * getCommon builds the key from a CacheKeyPrefixEnum constant plus data, while removeByApp hands
 * app-wide clearing to CacheOperateUtil.
 */
package com.zalmevel.ebuilder.form.base.controller.us.cache;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.exception.AccessDeniedException;
import com.zalmevel.ebuilder.form.base.utils.cache.CacheOperateUtil;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.security.context.UserContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping({"/api/bs/ebuilder/form/cache", "/api/ebuilder/form/cache", "/api/ebuilder{appId}/form/cache", })

@RestController
@WeaPermission(publicPermission = true)
public class CacheOperateController {

    // Store behind every lookup and deletion here; an empty index means the whole key is used.
    @Autowired
    private EbCache cache;

    // Collects, and optionally deletes, the cache keys belonging to an app or module for
    // removeByApp.
    @Autowired
    private CacheOperateUtil cacheOperateUtil;

    @RequestMapping("/remove")
    public WeaResult<Boolean> remove(@RequestParam(required = false) String key, @RequestParam(required = false) String index, @RequestBody(required = false) JSONObject params) {
        if (!UserContext.isEbuilderAdmin()) {
            throw new AccessDeniedException(SystemEnv.getHtmlLabelName(59219L, "没有管理员权限"));
        }
        // The JSON body is read only when neither query parameter is given; one non-empty
        // parameter keeps the query values.
        if (Util.isEmpty(key) && Util.isEmpty(index)) {
            key = params.getString("key");
            index = params.getString("index");
        }
        boolean del = false;
        if (Util.isEmpty(index)) {
            // Without an index the whole key is deleted; with one, only that entry under the key
            // is deleted.
            del = cache.del(key);
        } else {
            del = cache.del(key, index);
        }
        return WeaResult.success(del);
    }


    @GetMapping("/getCacheKeyPrefix")
    public WeaResult<String> getCacheKeyPrefix(String cacheKey) {
        // The value is matched by enum constant name, so an unknown name makes Enum.valueOf throw
        // IllegalArgumentException.
        return WeaResult.success(CacheKeyPrefixEnum.valueOf(cacheKey).getKey());
    }


    @GetMapping("/getCommon")
    public WeaResult<Object> getCommon(
        @RequestParam(required = false) CacheKeyPrefixEnum key, // 键
        @RequestParam(required = false) String data, // key的参数
        @RequestParam(required = false) String index, //条目
        @RequestParam(required = false) Boolean withLangId, // 条目是否拼接LangId
        @RequestParam(required = false) Boolean arrayIndex // index 是否为数组索引, 以","分割
    ) {

        String cacheKey = key.getKey(data);
        if (Util.isEmpty(withLangId)) {
            withLangId = false;
        }
        arrayIndex = Util.isEmpty(arrayIndex) && Util.isNotEmpty(index);
        if (arrayIndex) {
            // A comma-separated index such as "a,b" is split into ["a","b"] and combined by the
            // enum, with withLangId passed along.
            index = CacheKeyPrefixEnum.getIndex(withLangId, index.split(","));
        }

        Object result = null;
        if (Util.isEmpty(index)) {
            result = cache.get(cacheKey);
        } else {
            result = cache.get(cacheKey, index);
        }
        // This local map hides the cache field; the response returns the resolved key and index
        // with the data so callers can see what was looked up.
        Map<String, Object> cache = new HashMap<>();
        cache.put("key", cacheKey);
        cache.put("index", index);
        cache.put("data", result);
        return WeaResult.success(cache);
    }

    @RequestMapping("/get")
    public WeaResult<Object> get(@RequestParam(required = false) String key, @RequestParam(required = false) String index, @RequestBody(required = false) JSONObject params) {
        // Same fallback as remove: body values are used only when both query parameters are empty.
        if (Util.isEmpty(key) && Util.isEmpty(index)) {
            key = params.getString("key");
            index = params.getString("index");
        }
        Object result = null;
        if (Util.isEmpty(index)) {
            result = this.cache.get(key);
        } else {
            result = this.cache.get(key, index);
        }
        return WeaResult.success(result);
    }

    @RequestMapping("/removeByApp")
    public WeaResult<List<String>> removeByApp(
        @RequestParam(required = false) String appId,
        @RequestParam(required = false) String module,
        @RequestParam(required = false) String del
    ) {
        if (!UserContext.isEbuilderAdmin()) {
            throw new AccessDeniedException(SystemEnv.getHtmlLabelName(59219L, "没有管理员权限"));
        }
        // Only the exact strings "1" or "true" set willDel; null or any other value passes false.
        boolean willDel = Objects.equals(del, "1") || Objects.equals(del, "true");
        List<String> delKeys = cacheOperateUtil.delCache(appId, module, willDel);
        return WeaResult.success(delKeys);
    }

    @RequestMapping("/cacheModule")
    public WeaResult<CacheKeyPrefixEnum[]> cacheModule() {
        // Lists every prefix constant so callers can choose one for getCommon's key parameter.
        return WeaResult.success(CacheKeyPrefixEnum.values());
    }
}
