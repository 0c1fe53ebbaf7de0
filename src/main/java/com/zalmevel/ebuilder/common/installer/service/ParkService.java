package com.zalmevel.ebuilder.common.installer.service;

import cn.hutool.core.collection.CollUtil;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.component.exception.WeaException;
import com.zalmevel.ebuilder.common.installer.service.impl.*;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import javax.annotation.PostConstruct;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Every method is keyed by the same uni string, so a park and its unpark must pass equal keys.
 */
public interface ParkService {
    /**
     * stop is a flag on invokePark only; invokeUnPark takes just the key.
     */
    void invokePark(String uni, boolean stop);

    void invokeUnPark(String uni);

    void park(String uni, Long maxMills);
}
