/*
 * Service contract used by the menu group controller. Listing, saving and creating each come in
 * one overload without groupType and one with it. groupType is the same int the controller
 * receives and the DAO stores. Group lookups are keyed by module and submodule, while create and
 * delete take only the module.
 */
package com.zalmevel.ebuilder.common.function.menu;

import java.util.List;

public interface MenuGroupService {

    List<MenuGroupEntity> listByAppId(Long appid, String module, String submodule);


    List<MenuGroupEntity> listByAppId(Long appid, String module, String submodule, int groupType);

    MenuGroupEntity getGroupById(Long groupId,String module,String submodule);

    List<MenuGroupEntity> save(Long appid, List<MenuGroupEntity> groupList, String module, String submodule);

    List<MenuGroupEntity> save(Long appid, List<MenuGroupEntity> groupList, String module, String submodule, int groupType);

    void create(MenuGroupEntity group, String module);

    void create(MenuGroupEntity group, String module,int groupType);

    void delete(Long id, String module);
}
