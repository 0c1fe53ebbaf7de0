package com.zalmevel.ebuilder.form.base.utils;

import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.fieldinterface.util.TransMethosUtils;
import com.zalmevel.ebuilder.form.sdk.dao.button.EbdfListDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The read state filter of list queries ("0" updated since read, "1" never read, "2" updated and unread).
 */
@Component
public class ReadStateHelper {

    /**
     * The params key shared by getReadState and buildBatchMarkReadParams.
     */
    public static final String READ_STATE = "readState";

    @Autowired
    @Lazy
    private TransMethosUtils transMethosUtils;

    @Autowired
    @Lazy
    private EbdfListDao ebdfListDao;

    /** Whether any list of the object has its read state switched on. */
    public boolean existOpenReadStateList(Long objId, String tenantKey) {
        // Any count above zero means yes; the count itself is not returned.
        return ebdfListDao.existOpenReadStateList(objId, tenantKey) > 0;
    }

    /** Sets the params up for batch "mark as read": the rows this user has not read. */
    public void buildBatchMarkReadParams(Map<String, Object> params) {
        // Overwrites any read state already in params, so the map must be mutable.
        params.put(READ_STATE, "1");
    }

    /** The read state of the params, or "" when there is none. */
    public static String getReadState(Map<String, Object> params) {
        // Non-text values are turned into text, e.g. 1 becomes "1"; a null map counts as having no
        // state.
        Object state = params == null ? null : params.get(READ_STATE);
        return state == null ? "" : String.valueOf(state);
    }

    /** Read status of each data row of the object for the user (data id to status). */
    public Map<String, String> getDataReadMap(List<Long> dataIds, SimpleEmployee user, Obj obj) {
        Map<String, Object> params = new HashMap<>();
        params.put("objId", obj.getId());
        // The ids are copied so the callee gets its own list; a null dataIds or obj throws
        // NullPointerException.
        return transMethosUtils.getDataReadMap(new ArrayList<>(dataIds), user, params);
    }

    /** Read status of each data row for the user, the object (and search options) given in the params. */
    public Map<String, String> getDataReadMap(List<Long> dataIds, SimpleEmployee user, Map<String, Object> params) {
        // A null params is replaced by an empty map for this call only.
        return transMethosUtils.getDataReadMap(new ArrayList<>(dataIds), user, params == null ? new HashMap<>() : params);
    }
}
