// Stand-in for the publish kit's app refresh history (not in this repository): the steps of each app refresh are logged
// and kept in memory; a refresh is stopped once a step reports "stop".
package com.zalmevel.publishkit.histroy.impl;

import com.zalmevel.publishkit.entity.AppFreshRecord;
import com.zalmevel.publishkit.histroy.service.FreshAppInfoService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@Service
public class FreshAppInfoServiceImpl implements FreshAppInfoService {
    private static final Logger LOG = LoggerFactory.getLogger(FreshAppInfoServiceImpl.class);
    private final Map<String, List<String>> details = new ConcurrentHashMap<>();

    private static String key(AppFreshRecord record) {
        return record.getTenantKey() + ":" + record.getAppId();
    }

    @Override
    public void saveAppFreshDetail(AppFreshRecord record, String detail) {
        details.computeIfAbsent(key(record), k -> new CopyOnWriteArrayList<>()).add(detail);
        LOG.info("app {} refresh: {}", record.getAppId(), detail);
    }

    @Override
    public boolean isStopTask(AppFreshRecord record) {
        List<String> steps = details.get(key(record));
        return steps != null && steps.stream().anyMatch(s -> s != null && s.toLowerCase().startsWith("stop"));
    }
}
