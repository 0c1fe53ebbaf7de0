/*
 * Serves form layout endpoints under one base path, with the controller marked for public
 * permission. Copying, renaming, deleting and reference-permission checks go to
 * MultipleLayoutService. Saving and reading default layouts and validating strongly linked
 * controls go to DefaultLayoutService. Every handler takes the current user from UserContext, and
 * the write handlers reply with localized message text instead of data.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.obj.formlayout;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.entity.viewlist.LayoutDetailMul;
import com.zalmevel.ebuilder.form.base.service.obj.formlayout.DefaultLayoutService;
import com.zalmevel.ebuilder.form.base.service.obj.formlayout.MultipleLayoutService;
import com.zalmevel.ebuilder.form.client.entity.layout.DefaultLayout;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@WeaPermission(publicPermission = true)
@RequestMapping("/api/bs/ebuilder/form/layout")
@RestController
public class MultipleLayoutController {
  private static final Logger log = LoggerFactory.getLogger(MultipleLayoutController.class);
  @Autowired
  private MultipleLayoutService multipleLayoutService;
  @Autowired
  private DefaultLayoutService defaultLayoutService;

  @PostMapping("/copy/{id}")
  public WeaResult copy(@PathVariable Long id, @RequestBody LayoutDetailMul layoutDetail) {
    SimpleEmployee user = UserContext.getCurrentUser();
    multipleLayoutService.copy(id, layoutDetail, user);
    // The localized "copy succeeded" label gets a full-width exclamation mark appended.
    return WeaResult.success(SystemEnv.getHtmlLabelName(190382L,"复制成功")+"！");
  }

  @PostMapping("/rename")
  public WeaResult rename(@RequestBody LayoutDetailMul layoutDetail) {
    SimpleEmployee user = UserContext.getCurrentUser();
    // Rename runs with TPSearchDto.systemConfig, unlike copy and delete, which take no search
    // config.
    multipleLayoutService.rename(layoutDetail, user, TPSearchDto.systemConfig);
    return WeaResult.success(SystemEnv.getHtmlLabelName(190383L, "修改成功") + "！");
  }

  @GetMapping("/delete/{id}")
  public WeaResult delete(@PathVariable Long id) {
    SimpleEmployee user = UserContext.getCurrentUser();
    boolean delete = multipleLayoutService.delete(id, user);
    // The service's boolean picks the reply: true gives a success message, false gives a failure
    // whose text is "designer" followed by two localized labels, with false as the payload.
    return delete ? WeaResult.success(SystemEnv.getHtmlLabelName(190029L,"删除成功")+"！") :
        WeaResult.fail("designer" + SystemEnv.getHtmlLabelName(190384L, "服务请求异常")+"," + SystemEnv.getHtmlLabelName(190027L,"删除失败") + "!", false);
  }

  @GetMapping("/getReferencePermission/{layoutMultiId}")
  public WeaResult getReferencePermission(@PathVariable Long layoutMultiId, Long objId) {
    SimpleEmployee user = UserContext.getCurrentUser();
    return WeaResult.success(multipleLayoutService.getReferencePermission(layoutMultiId, objId, user));
  }

  @PostMapping("/saveDefaultLayout")
  public WeaResult saveDefaultLayout(@RequestBody DefaultLayout defaultLayout) {
    SimpleEmployee user = UserContext.getCurrentUser();
    // The parameter is replaced by whatever the service returns, so the reply carries the saved
    // result rather than the raw request.
    defaultLayout = defaultLayoutService.save(defaultLayout, user);
    return WeaResult.success(defaultLayout);
  }

  @GetMapping("/getDefaultLayout")
  public WeaResult getDefaultLayout(Long objId) {
    SimpleEmployee user = UserContext.getCurrentUser();
    // Default layouts are filtered by the caller's tenant key as well as objId, and the result is
    // a list.
    List<DefaultLayout> defaultLayouts = defaultLayoutService.getDefaultLayout(objId, user.getTenantKey());
    return WeaResult.success(defaultLayouts);
  }

  @GetMapping("/validateStronglyLinkedControls")
  public WeaResult validateStronglyLinkedControls(@RequestParam("layoutId") Long layoutId,
                                                  @RequestParam("refId") Long refId) {
    SimpleEmployee user = UserContext.getCurrentUser();
    // Both layoutId and refId are required parameters, so Spring rejects a request missing either
    // before this line runs.
    return WeaResult.success(defaultLayoutService.validateStronglyLinkedControls(layoutId, refId, user));
  }
}
