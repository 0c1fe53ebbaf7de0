/*
 * Adapts the local external-share and distribution services for remote callers by fetching share
 * or distribution URLs and then rewriting their domain through the system configuration before
 * returning them. Single-form lookups map a form id to an object id first and then reuse the
 * object-level path. Distribution URLs are built from the short link and given a query string from
 * getParamsStr before the domain is rewritten.
 */
package com.zalmevel.ebuilder.form.externalShare;

import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.impl.distribute.DistributeServiceImpl;
import com.zalmevel.ebuilder.form.base.utils.domain.SysConfigUtil;
import com.zalmevel.ebuilder.form.client.service.externalshare.ExternalShareRemoteDTO;
import com.zalmevel.ebuilder.form.client.service.externalshare.RemoteEBExternalShareService;
import com.zalmevel.ebuilder.form.common.entity.distribute.DistributeMul;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "ebuilderform_ExternalShareService")
public class RemoteEBExternalShareServiceImpl implements RemoteEBExternalShareService {

    @Autowired
    private ExternalShareServiceImpl externalShareService;
    @Autowired
    private DistributeServiceImpl distributeService;
    @Autowired
    private SysConfigUtil sysConfigUtil;
    @Autowired
    private ObjDao objDao;

    @Override
    public List<ExternalShareRemoteDTO> getSystemFormLevelExternalShareUrlList(Long objId, List<Long> dataIds, SimpleEmployee user) {
        // The list from the local service is changed in place, so the same DTO instances are
        // returned with their URLs rewritten.
        List<ExternalShareRemoteDTO> shareUrlList = externalShareService.getSystemFormLevelExternalShareUrlList(objId, dataIds, user);
        String externalDomain = sysConfigUtil.getExternalDomain();
        String secondPath = sysConfigUtil.getSecondPathExternalDomain();
        for (ExternalShareRemoteDTO dto : shareUrlList) {
            String url = dto.getUrl();
            // Each occurrence of the external domain is swapped for the second-path domain, but
            // only when both the URL and the configured second path are non-empty; otherwise the
            // URL is kept.
            if (Util.isNotEmpty(url) && Util.isNotEmpty(secondPath)) {
                dto.setUrl(url.replace(externalDomain, secondPath));
            }
        }
        return shareUrlList;
    }

    @Override
    public ExternalShareRemoteDTO getSystemFormLevelExternalShareUrl(Long objId, Long dataId, SimpleEmployee user) {
        ExternalShareRemoteDTO shareUrl = externalShareService.getSystemFormLevelExternalShareUrl(objId, dataId, user);
        // The domain rewrite here goes through SysConfigUtil itself rather than the inline replace
        // used for the list variant.
        shareUrl.setUrl(sysConfigUtil.replaceSecondPathExternalDomain(shareUrl.getUrl()));
        return shareUrl;
    }

    @Override
    public ExternalShareRemoteDTO getSystemFormLevelExternalShareUrlByFormId(Long formId, Long dataId, SimpleEmployee user) {
        // The object id is resolved within the caller's tenant, so the same form id can map to
        // different objects per tenant.
        Long objId = objDao.getObjIdByFormId(user.getTenantKey(), formId);
        return getSystemFormLevelExternalShareUrl(objId, dataId, user);
    }

    @Override
    public String getSystemExternalShareUrl(Long dataId, SimpleEmployee user) {
        String url = externalShareService.getSystemExternalShareUrl(dataId, user);
        return sysConfigUtil.replaceSecondPathExternalDomain(url);
    }

    @Override
    public String getSystemDistributeUrl(Long objId, Long distributeId, Map<String, Object> params, SimpleEmployee user) {
        DistributeMul distribute = distributeService.getDefaultDistribute(objId, distributeId, user);
        String url = distribute.getShortUrl();
        // A custom short URL takes precedence and gets the distribution's suffix appended, while
        // the plain short URL is used without any suffix.
        if (Util.isNotEmpty(distribute.getCustomShortUrl())) {
            url = distribute.getCustomShortUrl() + distribute.getUrlSuffix();
        }
        url = url + getParamsStr(params);
        return sysConfigUtil.replaceSecondPathExternalDomain(url);
    }

    /**
     * Builds a query string in the map's iteration order, for example {a=1, b=2} gives "?a=1&b=2".
     */
    public static String getParamsStr(Map<String, Object> params) {
        // A null or empty map yields an empty string, so the URL is left without a question mark.
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringJoiner joiner = new StringJoiner("&", "?", "");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Entries with a null key or value are skipped; if every entry is skipped, the joiner
            // still returns its prefix alone, "?".
            if (key != null && value != null) {
                joiner.add(key + "=" + value);
            }
        }
        return joiner.toString();
    }

}
