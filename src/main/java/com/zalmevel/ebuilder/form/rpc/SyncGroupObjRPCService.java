/*
 * Spring service declaring a save-or-update entry point for an Obj with a user and a group key;
 * every call throws NotImplementedException.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.teams.security.user.User;

import org.apache.commons.lang.NotImplementedException;
import org.springframework.stereotype.Service;

@Service
public class SyncGroupObjRPCService {
    public Obj saveOrUpdateObj(Obj obj, User user, Long groupKey) {
        throw new NotImplementedException();
    }
}
