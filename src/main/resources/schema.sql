-- Tables of the jobs in the build (MySQL dialect).

-- menu groups (MenuGroupServiceImpl's module map) and the contents they count
CREATE TABLE IF NOT EXISTS ebdp_page_group (id BIGINT PRIMARY KEY, appid BIGINT, name VARCHAR(255), name_label_id BIGINT,
    show_order INT DEFAULT 0, group_type INT DEFAULT 0, creator BIGINT, create_time DATETIME, update_time DATETIME,
    delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
CREATE TABLE IF NOT EXISTS ebdf_obj_group LIKE ebdp_page_group;
CREATE TABLE IF NOT EXISTS ebdf_wf_group LIKE ebdp_page_group;
CREATE TABLE IF NOT EXISTS edc_report_group LIKE ebdp_page_group;
CREATE TABLE IF NOT EXISTS ebdp_page (id BIGINT PRIMARY KEY, appid BIGINT, group_id BIGINT, name VARCHAR(255),
    delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
CREATE TABLE IF NOT EXISTS ebdf_obj (id BIGINT PRIMARY KEY, app_id BIGINT, group_id BIGINT, name VARCHAR(255),
    delete_type INT DEFAULT 0, tenant_key VARCHAR(64), form_id BIGINT, table_type VARCHAR(32), obj_type VARCHAR(32),
    cid VARCHAR(255));
-- the form's own columns that the form service's object cache (EbuilderObjComInfo) reads, on databases made before them
ALTER TABLE ebdf_obj ADD COLUMN IF NOT EXISTS form_id BIGINT, ADD COLUMN IF NOT EXISTS table_type VARCHAR(32),
    ADD COLUMN IF NOT EXISTS obj_type VARCHAR(32), ADD COLUMN IF NOT EXISTS cid VARCHAR(255);
-- form service: a form's lists (views), their columns and permissions (ObjDao, FieldDao; ListBaseDao), its data-log table
-- shards (the datalog services)
CREATE TABLE IF NOT EXISTS ebdf_list (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, condition_data TEXT,
    `describe` VARCHAR(255), enable_group INT DEFAULT 0, gird_show_column VARCHAR(255), group_enable_count INT,
    group_field BIGINT, is_default VARCHAR(255), is_delete VARCHAR(255), is_saved VARCHAR(255),
    is_show_follow VARCHAR(255), manual_filter INT, name VARCHAR(255), name_label_id BIGINT, obj_id BIGINT,
    page_size INT, processed INT, set_top INT, set_top_type INT, statistics_manual_load TINYINT,
    statistics_position VARCHAR(255), sub_form_id BIGINT, sub_form_main INT DEFAULT 0, third_party_flag INT,
    view_describe_label_id BIGINT, total_num INT, conditionId BIGINT, condition_text VARCHAR(255), sup_field BIGINT,
    has_old_page INT, common_search INT, color_show_type INT, open_child_list INT DEFAULT 0, expand_level INT,
    expand_num_limit INT, is_no_permission_list INT, list_mode_type VARCHAR(255), grid_row INT, grid_col INT,
    grid_width_type VARCHAR(255), grid_width INT, grid_height INT, grid_show_column VARCHAR(255), read_state INT,
    hide_checkbox INT, batch_edit INT, batch_edit_fields TEXT, batch_add INT, batch_add_fields TEXT,
    batch_edit_value INT, operat_column_fixation INT, merge_column_info VARCHAR(255), smart_analyse_json TEXT,
    has_merge INT, show_title INT, data_range_type INT, grid_height_type VARCHAR(255), search_relation_enable INT DEFAULT 1,
    enable_prefix_column INT, enable_spread_top INT, hide_filter_field INT, none_of_show INT, fixed_col VARCHAR(255),
    fixed_col_count INT, default_display_edit_modal INT, hide_switch_button INT, field_choose_width_fixation INT,
    multi_tables VARCHAR(255), need_other_custom INT, hidden_fields_for_other VARCHAR(255),
    expand_page_type VARCHAR(255), subform_id BIGINT, need_hidden INT, view_type VARCHAR(64), multi_nlist_type VARCHAR(64));
CREATE TABLE IF NOT EXISTS ebdf_list_permission (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, contain_extra INT, job_level INT,
    job_level_text VARCHAR(255), list_id BIGINT, max_showlevel INT, min_showlevel INT, org_id BIGINT,
    org_virtual_type VARCHAR(255), relation INT, role_level INT, third_party_flag INT,
    org_virtual_type_span VARCHAR(255), opened INT, multi_tenant_permission_flag INT,
    matrix_value_relation VARCHAR(255), matrix_condition_data VARCHAR(255), authorization_temp_id BIGINT, org_type VARCHAR(64));
CREATE TABLE IF NOT EXISTS ebdf_list_field (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, can_not_link VARCHAR(255),
    complex_id BIGINT, component_key VARCHAR(255), conversion_set VARCHAR(255), field_id BIGINT,
    field_name VARCHAR(255), field_type INT, is_edit_field INT, is_mobile INT, is_sub_form INT, list_id BIGINT,
    obj_id BIGINT, personal_column INT, show_name VARCHAR(255), show_order INT, sub_form_id BIGINT, width INT,
    width_percent VARCHAR(255), href_link VARCHAR(255), href_type VARCHAR(255), open_type VARCHAR(255), page_width INT,
    alignment VARCHAR(255), formula_type VARCHAR(255), formula_range VARCHAR(255), remark VARCHAR(255),
    fixed VARCHAR(255), batch_download VARCHAR(255), sub_for_name VARCHAR(255), obj_name VARCHAR(255),
    close_default_link INT, view_data_detail INT, have_actions TINYINT, rich_editor TINYINT, hidden_column INT,
    wrap_setting VARCHAR(255), width_unit VARCHAR(255), show_name_label_id BIGINT, ori_field_id VARCHAR(255),
    other_properties VARCHAR(255), third_party_flag INT);
CREATE TABLE IF NOT EXISTS ebdf_datalog_sharding (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, logtable_name VARCHAR(255),
    logtable_number INT, used_count INT);
CREATE TABLE IF NOT EXISTS ebdf_datalog_sharding_cfg (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, app_id BIGINT, logtable_name VARCHAR(255),
    primary_obj_id BIGINT);
CREATE TABLE IF NOT EXISTS ebdf_datalog_sharding_dt (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, logtable_name VARCHAR(255), main_id BIGINT,
    obj_id BIGINT);
-- form service: the permission keys of the forms' permission tables (ObjDao)
CREATE TABLE IF NOT EXISTS ebdf_permission_key (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, permission_key INT, module_key VARCHAR(255),
    table_num INT, permission_uuid VARCHAR(255));
-- form service: a form's permissions (PermissionDao; the core permission services' PermissionPO)
CREATE TABLE IF NOT EXISTS ebdf_permission (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, belong VARCHAR(255), belong_id BIGINT,
    org_type VARCHAR(64), org_id BIGINT, code_type VARCHAR(64), child_right VARCHAR(255), role_id BIGINT,
    sub_dep_enable INT, direct_leader_enable INT, other_leader_enable INT, all_leader_enable INT, is_default INT,
    contain_extra INT, export_details INT, export_attachment TINYINT, ref_id BIGINT, layout_id BIGINT,
    mobile_layout_id BIGINT, layout_order INT, condition_id BIGINT, condition_text TEXT, condition_sql TEXT,
    max_showlevel INT, min_showlevel INT, contains_sup INT, contains_low INT, role_level INT, job_level INT,
    job_level_text VARCHAR(255), job_level_data TEXT, creator_related INT, right_type VARCHAR(255),
    org_virtual_type VARCHAR(255), import_type VARCHAR(255), is_show_rebuild INT, file_right VARCHAR(255),
    condition_data TEXT, matrix_value_relation VARCHAR(255), matrix_condition_data TEXT,
    ebuilder_right_type VARCHAR(255), open_range_limit INT, range_limit_type VARCHAR(64), range_limit_field_id BIGINT,
    range_limit_user_type VARCHAR(64), opened INT,
    multi_tenant_permission_flag INT, third_party_flag INT, govern_data_relation TEXT, edit_layout_id BIGINT,
    mobile_edit_layout_id BIGINT, source_permission_id BIGINT, target_permission_id VARCHAR(255),
    matrix_field_mapping TEXT, associated_button VARCHAR(255), source_type VARCHAR(255), authorization_temp_id BIGINT,
    custom_sql TEXT, can_edit INT, permission_type VARCHAR(64), right_sql_temp_id BIGINT);
-- form service: the logs of permission transfers (RightTransferLogPO, RightTransferLogDetailPO); at start the
-- unfinished ones are marked ended (ResetPermissionConfig)
CREATE TABLE IF NOT EXISTS ebdf_right_transfer_log (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, app_id BIGINT, checked_object TEXT,
    err_log TEXT, operate_key VARCHAR(255), operate_status INT, operate_type VARCHAR(64), org_type VARCHAR(64),
    reset_rate INT, source_org_id BIGINT, target_org_id BIGINT);
CREATE TABLE IF NOT EXISTS ebdf_right_transfer_log_detail (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, data_ids TEXT, err_log TEXT, log_id BIGINT,
    obj_id BIGINT, object_id BIGINT, object_name VARCHAR(255), object_type VARCHAR(64), operate_status INT,
    permission_str TEXT);
-- form service: a form's page layouts (PageLayoutPO), which a form's permissions name by id
CREATE TABLE IF NOT EXISTS ebdf_page_layout (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, is_default INT, layout_describe VARCHAR(255),
    layout_describe_label_id BIGINT, layout_name VARCHAR(255), layout_name_label_id BIGINT, obj_id BIGINT, page_id BIGINT,
    terminal_type VARCHAR(64), app_id BIGINT);
-- form service: the third-party app settings of a form's permissions (ThirdPartyAppConfig, type FormPermission)
CREATE TABLE IF NOT EXISTS ebdf_tpa_form_permission (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, opened INT, belong_type VARCHAR(64),
    belong_id BIGINT, custom_info TEXT, custom_column_sql TEXT, custom_values_sql TEXT);
-- form service: a form's watermark (WaterMarkPO), comment setting (CommentConfigPO) and the custom tips of its buttons
-- and associations (CustomTipsPo)
CREATE TABLE IF NOT EXISTS ebdf_water_mark (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, angle VARCHAR(255), content_type VARCHAR(64),
    enable_water_mark INT, fill_style VARCHAR(255), font VARCHAR(255), height VARCHAR(255), img_id BIGINT, obj_id BIGINT,
    target_type VARCHAR(64), txt_content VARCHAR(255), water_mark_type VARCHAR(64), width VARCHAR(255));
CREATE TABLE IF NOT EXISTS ebdf_comment_config (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, at_scopes TEXT, at_type INT,
    comment_reminds TEXT, display_condition VARCHAR(255), display_location VARCHAR(255), display_type VARCHAR(255),
    obj_id BIGINT, relate_matter_scopes TEXT, relate_matter_type INT, remember INT, upload_directory TEXT,
    width VARCHAR(255));
CREATE TABLE IF NOT EXISTS ebdf_custom_tips (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, target_id BIGINT, tips_enable TINYINT,
    tips_type VARCHAR(64), tips_sql TEXT, tips_action VARCHAR(255), tips_custom_api TEXT, database_target BIGINT);
-- the form permissions' share table (stubs DatabaseService) as made before it had delete_type, which the form service reads
ALTER TABLE IF EXISTS ebdf_data_ph_ebdf1 ADD COLUMN IF NOT EXISTS delete_type INT DEFAULT 0;
-- form service: a form's buttons and their actions (ButtonDao, ButtonActionDao; the button POs)
CREATE TABLE IF NOT EXISTS ebdf_button (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, obj_id BIGINT, button_key VARCHAR(255),
    enable VARCHAR(255), name_label_id BIGINT, show_order INT, tips_message VARCHAR(255), tips_message_label_id BIGINT,
    button_type VARCHAR(255), icon_path VARCHAR(255), name VARCHAR(255), show_position TEXT, support_vform INT,
    `system` INT, third_party_flag INT, button_type_span VARCHAR(255), icon_selected_path VARCHAR(255), only_icon INT,
    condition_enable INT, condition_id BIGINT, operate_type VARCHAR(255), condition_data TEXT, sys_params TEXT,
    enable_log INT, log_message VARCHAR(255), log_label_id BIGINT, open_permission_control INT,
    list_data_filter_type VARCHAR(255));
-- the template of a new form's system buttons (ButtonServiceImpl.initButtonsBase copies the buttons of object 0 of the
-- shared tenant all_teams; "listId_table" stands for each list of the form)
INSERT IGNORE INTO ebdf_button (id, tenant_key, creator, delete_type, obj_id, button_key, name, button_type, show_position,
    enable, show_order, `system`, support_vform, third_party_flag) VALUES
(1001, 'all_teams', 0, 0, 0, 'save', '保存', 'FORM_ADD', '{"add_form":["rightTop"]}', 1, 1, 1, 1, 0),
(1002, 'all_teams', 0, 0, 0, 'saveAndCreate', '保存并新建', 'FORM_ADD', '{"add_form":["rightTop"]}', 1, 2, 1, 1, 0),
(1003, 'all_teams', 0, 0, 0, 'cancel', '取消', 'FORM_ADD', '{"add_form":["rightTop"]}', 1, 3, 1, 1, 0),
(1004, 'all_teams', 0, 0, 0, 'edit', '编辑', 'FORM_SHOW', '{"show_form":["rightTop"],"listId_table":["lineEnd"]}', 1, 4, 1, 1, 0),
(1005, 'all_teams', 0, 0, 0, 'editSave', '保存', 'FORM_EDIT', '{"edit_form":["rightTop"]}', 1, 5, 1, 1, 0),
(1006, 'all_teams', 0, 0, 0, 'delete', '删除', 'FORM_SHOW', '{"show_form":["rightTopDropDown"],"listId_table":["LineEndDropDown"]}', 1, 6, 1, 1, 0),
(1007, 'all_teams', 0, 0, 0, 'copy', '复制', 'COPY', '{"show_form":["rightTopDropDown"]}', 1, 7, 1, 1, 0),
(1008, 'all_teams', 0, 0, 0, 'print', '打印', 'FORM_SHOW', '{"show_form":["rightTopDropDown"]}', 1, 8, 1, 1, 0),
(1009, 'all_teams', 0, 0, 0, 'share', '共享', 'FORM_SHOW', '{"show_form":["rightTopDropDown"]}', 1, 9, 1, 1, 0),
(1010, 'all_teams', 0, 0, 0, 'follow', '关注', 'FOLLOW', '{}', 1, 10, 1, 1, 0),
(1011, 'all_teams', 0, 0, 0, 'tableAdd', '新建', 'TABLE', '{"listId_table":["rightTop"]}', 1, 11, 1, 1, 0),
(1012, 'all_teams', 0, 0, 0, 'tableDelete', '批量删除', 'TABLE', '{"listId_table":["rightTopDropDown"]}', 1, 12, 1, 1, 0),
(1013, 'all_teams', 0, 0, 0, 'tableExp', '导出', 'TABLE', '{"listId_table":["rightTopDropDown"]}', 1, 13, 1, 1, 0),
(1014, 'all_teams', 0, 0, 0, 'tableImp', '导入', 'TABLE', '{"listId_table":["rightTopDropDown"]}', 1, 14, 1, 1, 0);
CREATE TABLE IF NOT EXISTS ebdf_button_action (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, button_id BIGINT, action_type VARCHAR(255),
    name VARCHAR(255), url TEXT, url_app_id BIGINT, show_order INT, `desc` VARCHAR(255), url_field_id BIGINT,
    params TEXT, parse_type INT, confirm_title VARCHAR(255), confirm_content VARCHAR(255), confirm_true VARCHAR(255),
    confirm_false VARCHAR(255), enable INT, open_type VARCHAR(255), modal_width VARCHAR(255),
    modal_height VARCHAR(255), flat_to_bottom VARCHAR(255), url_type VARCHAR(255), interface_type VARCHAR(255),
    interface_path VARCHAR(255), scene_ids TEXT, scene VARCHAR(255), ecode VARCHAR(255), datarule TEXT,
    data_source VARCHAR(255), field_assign_type VARCHAR(255), show_reply_num INT, enable_log INT, action_name_label_id BIGINT,
    interface_desc_label_id BIGINT, confirm_title_label_id BIGINT, confirm_content_label_id BIGINT,
    confirm_true_label_id BIGINT, confirm_false_label_id BIGINT);
-- form service: the associations of a form (its related pages), their actions and permissions (the association POs)
CREATE TABLE IF NOT EXISTS ebdf_data_association (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, obj_id BIGINT, ref_obj_id BIGINT,
    page_name VARCHAR(255), is_open VARCHAR(255), selected INT, page_type VARCHAR(255), page_id VARCHAR(255),
    condition_id BIGINT, `order` INT, is_default VARCHAR(255), href VARCHAR(255), menu_name VARCHAR(255),
    app_id BIGINT, condition_editor VARCHAR(64), data_source_page_name VARCHAR(255), select_layout BIGINT,
    select_mobile_layout BIGINT, show_layout VARCHAR(255), group_id BIGINT, opened INT, third_party_flag INT,
    page_name_label_id BIGINT, history_migrate INT, system_level INT, data_id BIGINT, applicable VARCHAR(255),
    icon_path VARCHAR(255), association_type VARCHAR(255), page_view_type INT, show_order INT);
CREATE TABLE IF NOT EXISTS ebdf_association_action (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, isenable INT, interface_desc VARCHAR(255),
    action_name VARCHAR(255), association_id BIGINT, default_action INT, action_name_label_id BIGINT, system_level INT,
    url_app_id BIGINT, open_type VARCHAR(255), url_type VARCHAR(255), show_order INT, action_type VARCHAR(255),
    url TEXT, url_field_id BIGINT, params TEXT, parse_type INT, confirm_title VARCHAR(255), confirm_content VARCHAR(255),
    confirm_true VARCHAR(255), confirm_false VARCHAR(255));
CREATE TABLE IF NOT EXISTS ebdf_association_permission (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, association_id BIGINT, org_type VARCHAR(64),
    org_id BIGINT, condition_id BIGINT, max_showlevel INT, min_showlevel INT, contains_sup VARCHAR(255),
    contains_low VARCHAR(255), role_level INT, job_level INT, job_level_text VARCHAR(255), relation INT,
    contain_extra INT, condition_data TEXT, org_virtual_type VARCHAR(255), third_party_flag INT,
    matrix_value_relation VARCHAR(255), matrix_condition_data TEXT, pc_layout_id VARCHAR(255),
    mobile_layout_id VARCHAR(255), authorization_temp_id BIGINT);
-- form service: a form's import/export settings (ImportExportSettingPO), made when the form is made
CREATE TABLE IF NOT EXISTS ebdf_import_export_setting (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, allow_custom_import_template TINYINT,
    enable_export_data_file TINYINT, export_advice_bean_name VARCHAR(255), export_data_file_folder_name VARCHAR(255),
    export_data_file_zip_name VARCHAR(255), export_template_field_id BIGINT, export_template_type VARCHAR(255),
    field_export_format TEXT, import_advice_bean_name VARCHAR(255), import_template_required TINYINT,
    obj_id BIGINT, rem_update_import_conditions VARCHAR(255), update_import_auto_add VARCHAR(255),
    update_import_conditions VARCHAR(255));
-- form service: the designer pages of a form's views (ViewDesignerPO), read when a form's lists are refreshed
CREATE TABLE IF NOT EXISTS ebdf_view_designer (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, comp_str TEXT, obj_id BIGINT,
    page_id BIGINT, view_id BIGINT, view_name VARCHAR(255), view_type VARCHAR(255), view_name_label_id BIGINT);
-- form service: a user's do-not-disturb choice for a form's row (DoNotDisturbMessageDao)
CREATE TABLE IF NOT EXISTS ebdf_form_not_disturb_msg (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, form_id BIGINT, data_id BIGINT,
    form_data_id BIGINT, employee_id BIGINT, disturb_status INT);
-- form service: a form's external share settings (ExternalShareDao, EbExternalShare) and its external collection setting
-- (ExternalColBaseConfigPO)
CREATE TABLE IF NOT EXISTS ebdf_external_share (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, share_type INT, external_ids TEXT,
    data_id BIGINT, enable_external_share_type INT, due_time DATETIME, private_password VARCHAR(64),
    wechat_describe TEXT, wechat_title VARCHAR(1000), wechat_icon VARCHAR(1000), obj_id BIGINT, share_url VARCHAR(1000),
    system_level INT);
CREATE TABLE IF NOT EXISTS ebdf_external_col_base_config (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, external_share_id BIGINT,
    front_user_valid BIGINT, obj_id BIGINT, unified_external_sharing INT);
-- the form engine's fields and their options (stubs common.form: FormFieldManageServiceImpl keeps each saved field here
-- as well as in its memory), which the form service's SQL reads (FieldDao.getSyncFields, getEbdfOptions)
CREATE TABLE IF NOT EXISTS form_field (id BIGINT PRIMARY KEY, form_id BIGINT, sub_form_id BIGINT, parent_id BIGINT,
    title VARCHAR(255), component_key VARCHAR(100), data_key VARCHAR(255), column_name VARCHAR(255), other_properties TEXT,
    show_order INT DEFAULT 0, delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
CREATE TABLE IF NOT EXISTS form_field_option (id BIGINT PRIMARY KEY, field_id BIGINT, name VARCHAR(255), value_key VARCHAR(255),
    show_order INT DEFAULT 0, delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
-- the form engine's forms and their layouts (stubs common.form: FormEngineStore keeps each saved form and layout here as
-- well as in its memory) and its panels' fields, which the form service's upgrade scripts read and mark system
-- (Run202404010001, Run202407090002, Run202407090003)
CREATE TABLE IF NOT EXISTS form (id BIGINT PRIMARY KEY, target_id BIGINT, name VARCHAR(255), tenant_key VARCHAR(64),
    delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS form_layout_multiple (id BIGINT PRIMARY KEY, form_id BIGINT, name VARCHAR(255), is_default INT,
    is_sys INT, tenant_key VARCHAR(64), delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS panel_field (id BIGINT PRIMARY KEY, form_id BIGINT, system_field INT, tenant_key VARCHAR(64),
    delete_type INT DEFAULT 0);
-- the form engine's field values of a form data row (stubs common.form: FormDataAPIService keeps each saved row's values here
-- as well as in its memory), which the form service's SQL reads (DataDao.getFormFieldValuesNew)
CREATE TABLE IF NOT EXISTS form_data_detail (id BIGINT PRIMARY KEY, form_data_id BIGINT, field_id BIGINT, sub_form_id BIGINT,
    row_id BIGINT, data_index BIGINT, content VARCHAR(4000), delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
-- form service: the options of a form's fields (FieldDao; value is the field id) and the sync log of sub-form fields
CREATE TABLE IF NOT EXISTS ebdf_option (id BIGINT PRIMARY KEY, obj_id BIGINT, value VARCHAR(100), name VARCHAR(255),
    value_key VARCHAR(255), creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0,
    tenant_key VARCHAR(64));
CREATE TABLE IF NOT EXISTS ebdf_child_field_sync_log (id BIGINT PRIMARY KEY, form_id BIGINT, sync_time DATETIME, creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
-- form service: the actions of a list's columns and lines (ListFieldActionPO, ListLineActionPO), made when a field is added
CREATE TABLE IF NOT EXISTS ebdf_list_field_action (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, action_type VARCHAR(255), enable INT,
    enable_log INT, list_field_id BIGINT, littlecard_name VARCHAR(255), name VARCHAR(255), open_type VARCHAR(255),
    show_order INT, url TEXT, url_app_id BIGINT, url_type VARCHAR(255), window_size DOUBLE, `desc` VARCHAR(255), params TEXT,
    parse_type INT, url_field_id BIGINT, confirm_title VARCHAR(255), confirm_content VARCHAR(255), confirm_true VARCHAR(255),
    confirm_false VARCHAR(255), action_name_label_id BIGINT, interface_desc_label_id BIGINT, confirm_title_label_id BIGINT,
    confirm_content_label_id BIGINT, confirm_true_label_id BIGINT, confirm_false_label_id BIGINT, ecode TEXT, datarule TEXT);
CREATE TABLE IF NOT EXISTS ebdf_list_line_action (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, action_name VARCHAR(255),
    action_type VARCHAR(255), enable_log INT, isenable INT, list_id BIGINT, littlecard_name VARCHAR(255),
    open_type INT, show_order INT, url TEXT, url_app_id BIGINT, url_type INT, window_size DOUBLE, `desc` VARCHAR(255), params TEXT,
    parse_type INT, url_field_id BIGINT, confirm_title VARCHAR(255), confirm_content VARCHAR(255), confirm_true VARCHAR(255),
    confirm_false VARCHAR(255), action_name_label_id BIGINT, interface_desc_label_id BIGINT, confirm_title_label_id BIGINT,
    confirm_content_label_id BIGINT, confirm_true_label_id BIGINT, confirm_false_label_id BIGINT, ecode TEXT, datarule TEXT,
    datarule_id VARCHAR(255), condition_txt TEXT, interface_path VARCHAR(255), show_reply_num INT);
-- form service: the label (multi-language text) of a row's text column, and the label's text by language (MultilangSetDao)
CREATE TABLE IF NOT EXISTS ebdf_multilingual (id BIGINT PRIMARY KEY, table_dataid BIGINT, table_field VARCHAR(100), lableid BIGINT,
    creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
CREATE TABLE IF NOT EXISTS ebdf_multilangset (id BIGINT PRIMARY KEY, target_id BIGINT, language_id INT, tablefield VARCHAR(100),
    fieldvalue TEXT, creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
CREATE TABLE IF NOT EXISTS ebdf_obj_tpa_config (id BIGINT PRIMARY KEY, obj_id BIGINT, menu_type VARCHAR(32), allow_set INT DEFAULT 0,
    creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
CREATE TABLE IF NOT EXISTS ebdf_app_ref_workflow (id BIGINT PRIMARY KEY, appid BIGINT, group_id BIGINT, workflowid BIGINT,
    relatekey BIGINT, update_time DATETIME, condition_id BIGINT, condition_data TEXT, delete_type INT DEFAULT 0,
    tenant_key VARCHAR(64));
CREATE TABLE IF NOT EXISTS edc_report_dev (id BIGINT PRIMARY KEY, appid BIGINT, group_id BIGINT, name VARCHAR(255),
    delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
-- stubs (teams user directory, UserDirectory; the same tables as the HRM stand-in of common.hrm): employees
-- (status: UserStatus name, 'normal' = active), departments and sub-companies (hrm_department.org_type 'department' or
-- 'subcompany', status 1 = active), roles
-- (the HRM stand-in of common.hrm reads hrm_employee.name, sub_company_id and disabled, 0 = active)
CREATE TABLE IF NOT EXISTS hrm_employee (id BIGINT PRIMARY KEY, user_id BIGINT, tenant_key VARCHAR(64), username VARCHAR(255),
    department_id BIGINT, subcompany_id BIGINT, position_id BIGINT, superior_id BIGINT, grade INT, sec_level INT,
    mobile VARCHAR(64), email VARCHAR(255), status VARCHAR(32) DEFAULT 'normal', avatar_id BIGINT, avatar_url VARCHAR(512),
    external INT DEFAULT 0, account VARCHAR(255), job_num VARCHAR(64), lang VARCHAR(16),
    name VARCHAR(255), sub_company_id BIGINT, disabled INT DEFAULT 0, pinyin VARCHAR(255), sex VARCHAR(16),
    telephone VARCHAR(64));
CREATE TABLE IF NOT EXISTS hrm_department (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), name VARCHAR(255), parent_id BIGINT,
    subcompany_id BIGINT, org_type VARCHAR(32) DEFAULT 'department', manager_id BIGINT, status INT DEFAULT 1,
    show_order INT DEFAULT 0, sub_company_id BIGINT, disabled INT DEFAULT 0, code VARCHAR(255), description VARCHAR(1000));
-- the columns that the HRM stand-in reads, on databases made before them
ALTER TABLE hrm_employee ADD COLUMN IF NOT EXISTS pinyin VARCHAR(255), ADD COLUMN IF NOT EXISTS sex VARCHAR(16),
    ADD COLUMN IF NOT EXISTS telephone VARCHAR(64);
ALTER TABLE hrm_department ADD COLUMN IF NOT EXISTS code VARCHAR(255), ADD COLUMN IF NOT EXISTS description VARCHAR(1000);
-- the public database's employees and departments that the form service's row permissions read ({$publicdb}.employee,
-- {$publicdb}.department): the HRM stand-in's rows
CREATE OR REPLACE VIEW employee AS SELECT id, department_id AS department, tenant_key FROM hrm_employee;
CREATE OR REPLACE VIEW department AS SELECT id, sub_company_id AS subcompanyid, tenant_key FROM hrm_department;
CREATE TABLE IF NOT EXISTS hrm_role (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), name VARCHAR(255));
CREATE TABLE IF NOT EXISTS hrm_role_member (role_id BIGINT, employee_id BIGINT, tenant_key VARCHAR(64),
    PRIMARY KEY (role_id, employee_id));
-- stubs (HRM server: virtual organisations, department codes, master/slave accounts, organisation matrices)
CREATE TABLE IF NOT EXISTS hrm_virtual (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), name VARCHAR(255),
    is_default INT DEFAULT 0, show_order INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS hrm_employee_virtual (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), virtualid BIGINT,
    employeeid BIGINT, orgid BIGINT, superior BIGINT);
CREATE TABLE IF NOT EXISTS hrm_department_code (department_id BIGINT, tenant_key VARCHAR(64), code VARCHAR(255),
    PRIMARY KEY (department_id, tenant_key));
CREATE TABLE IF NOT EXISTS hrm_master_slave (slave_id BIGINT, tenant_key VARCHAR(64), master_id BIGINT,
    PRIMARY KEY (slave_id, tenant_key));
CREATE TABLE IF NOT EXISTS hrm_matrix (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), name VARCHAR(255));
CREATE TABLE IF NOT EXISTS hrm_matrix_config (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), matrix_id BIGINT,
    kind VARCHAR(16), name VARCHAR(255), type VARCHAR(64), single_type INT);
CREATE TABLE IF NOT EXISTS hrm_matrix_cell (tenant_key VARCHAR(64), matrix_id BIGINT, line_id BIGINT, config_id BIGINT,
    relate_id VARCHAR(64), relate_name VARCHAR(255), PRIMARY KEY (matrix_id, line_id, config_id, relate_id));
-- the base components: personal list settings (TablePersonalServiceImpl), custom-group option rights (FilterConditionServiceImpl)
CREATE TABLE IF NOT EXISTS ebdd_list_personalization (id BIGINT PRIMARY KEY, page_id BIGINT, comp_id VARCHAR(100),
    user_id BIGINT, tab_style VARCHAR(10), group_id VARCHAR(100), module_key VARCHAR(100), other_config TEXT,
    creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
CREATE TABLE IF NOT EXISTS ebdd_list_personal_tab (id BIGINT PRIMARY KEY, page_id BIGINT, comp_id VARCHAR(100),
    user_id BIGINT, tab_id VARCHAR(100), tab_name VARCHAR(200), dsp_order INT, is_show INT, module_key VARCHAR(100),
    creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
CREATE TABLE IF NOT EXISTS ebdd_list_personal_column (id BIGINT PRIMARY KEY, page_id BIGINT, comp_id VARCHAR(100),
    user_id BIGINT, list_column_id VARCHAR(100), list_column_name VARCHAR(200), dsp_order INT, is_show INT,
    sub_form_name VARCHAR(100), sub_form_id VARCHAR(100), column_fixed INT, freeze_checked INT, freeze_order INT,
    module_key VARCHAR(100), creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0,
    tenant_key VARCHAR(64));
CREATE TABLE IF NOT EXISTS ebdd_list_personal_button (id BIGINT PRIMARY KEY, page_id BIGINT, comp_id VARCHAR(100),
    user_id BIGINT, button_id VARCHAR(100), button_name VARCHAR(200), dsp_order INT, quick_show INT,
    button_key VARCHAR(100), module_key VARCHAR(100), creator BIGINT, create_time DATETIME, update_time DATETIME,
    delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
CREATE TABLE IF NOT EXISTS ebdd_permission_relation (id BIGINT PRIMARY KEY, relation_type VARCHAR(100),
    relation_id VARCHAR(100), item_id VARCHAR(100), creator BIGINT, create_time DATETIME, update_time DATETIME,
    delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
-- the step bar: saved order of a step bar's steps (StepBarServiceImpl)
CREATE TABLE IF NOT EXISTS ebdd_stepbar_sort (id BIGINT PRIMARY KEY, page_id BIGINT, coms_id VARCHAR(100), user_id BIGINT,
    data_id BIGINT, step_desc VARCHAR(300), step_title VARCHAR(300), dataset_id BIGINT, step_sort INT, source_type INT,
    creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, tenant_key VARCHAR(64));


-- stubs (HRM stand-in, common.hrm): positions, extra posts, channels, follows
CREATE TABLE IF NOT EXISTS hrm_position (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), name VARCHAR(255),
    department_id BIGINT);
-- extra (part-time) posts of an employee; id: the part-time identity
CREATE TABLE IF NOT EXISTS hrm_employee_position (tenant_key VARCHAR(64), employee_id BIGINT NOT NULL,
    position_id BIGINT, department_id BIGINT, id BIGINT, KEY idx_hrm_employee_position (tenant_key, employee_id));
ALTER TABLE hrm_employee_position ADD COLUMN IF NOT EXISTS id BIGINT;
-- groups (channels) of employees
CREATE TABLE IF NOT EXISTS hrm_channel (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), name VARCHAR(255));
CREATE TABLE IF NOT EXISTS hrm_channel_member (channel_id BIGINT, employee_id BIGINT, tenant_key VARCHAR(64),
    PRIMARY KEY (channel_id, employee_id));
-- follower_id follows employee_id
CREATE TABLE IF NOT EXISTS hrm_follow (follower_id BIGINT, employee_id BIGINT, tenant_key VARCHAR(64),
    PRIMARY KEY (follower_id, employee_id));

-- designer and component SDK DAOs (packages ebuilder.designer.sdk, ebuilder.coms.sdk, ebuilder.coms.ei)
CREATE TABLE IF NOT EXISTS ebdd_code_exec_log (
  id BIGINT PRIMARY KEY, class_path VARCHAR(500), exe_status INT,
  tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS ebdd_page_layout (
  id BIGINT PRIMARY KEY, page_id BIGINT, layout_type VARCHAR(32), terminal_type VARCHAR(32), belong_module VARCHAR(64),
  thumbnail VARCHAR(500), is_lock TINYINT(1), is_outdate INT DEFAULT 0, ref_theme BIGINT, def_theme BIGINT, theme_css LONGTEXT,
  source_code LONGTEXT, config LONGTEXT, ecode_id BIGINT, ecode_version INT, logic_ecode_id BIGINT, app_id BIGINT,
  creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, tenant_key VARCHAR(64),
  KEY idx_page_layout_page (page_id)
);
CREATE TABLE IF NOT EXISTS ebdd_layout_component (
  id VARCHAR(64) PRIMARY KEY, pid VARCHAR(64), ref_comp_id VARCHAR(64), type VARCHAR(128), category VARCHAR(64),
  ref_module VARCHAR(64), layout_id BIGINT, show_order INT, config LONGTEXT, comp_package VARCHAR(255),
  master_component BIGINT, is_lock TINYINT(1), belong_user BIGINT,
  creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, tenant_key VARCHAR(64),
  KEY idx_layout_component_layout (layout_id)
);
CREATE TABLE IF NOT EXISTS ebdd_layout_component_custom (
  id BIGINT PRIMARY KEY, comp_id VARCHAR(64), user_id BIGINT, config LONGTEXT, visible_scope VARCHAR(32), is_outdate INT DEFAULT 0,
  tenant_key VARCHAR(64), create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0,
  KEY idx_layout_component_custom_comp (comp_id)
);
CREATE TABLE IF NOT EXISTS ebdd_layout_component_prop (
  id BIGINT PRIMARY KEY, comp_id VARCHAR(64), prop_key VARCHAR(255), prop_value VARCHAR(1000),
  creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, tenant_key VARCHAR(64),
  KEY idx_layout_component_prop_comp (comp_id)
);
CREATE TABLE IF NOT EXISTS ebdd_layout_component_style (
  id BIGINT PRIMARY KEY, component_id VARCHAR(64), style_id BIGINT,
  tenant_key VARCHAR(64), create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS ebdd_list_button_item (
  id BIGINT PRIMARY KEY, comp_id VARCHAR(64), button_id VARCHAR(64), button_name VARCHAR(255), config LONGTEXT,
  creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, tenant_key VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS ebdd_master_component (
  id BIGINT PRIMARY KEY, master_name VARCHAR(255), default_name VARCHAR(255), description VARCHAR(1000), name_label_id BIGINT,
  category BIGINT, show_order INT, cover VARCHAR(500), config_pc LONGTEXT, config_mobile LONGTEXT, belong_module VARCHAR(64),
  layout_type VARCHAR(32), uuid VARCHAR(64),
  creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, tenant_key VARCHAR(64)
);
-- the designer server's component catalogue (stand-in ComponentCatalogueStandIn): one row a component type
CREATE TABLE IF NOT EXISTS ebdd_component (
  id BIGINT PRIMARY KEY, type VARCHAR(128), name VARCHAR(255), comp_package VARCHAR(255), ref_module VARCHAR(64),
  category VARCHAR(64), prop LONGTEXT, apply_style VARCHAR(255), label_id BIGINT, is_sys INT DEFAULT 0, delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS ebdd_page_dataset (
  id BIGINT PRIMARY KEY, page_id BIGINT, name VARCHAR(255), remark VARCHAR(1000), datasource LONGTEXT, filter LONGTEXT,
  fields LONGTEXT, data_type VARCHAR(64),
  creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, tenant_key VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS ebdd_page_extend (
  id BIGINT PRIMARY KEY, page_id BIGINT, belong_module VARCHAR(64), layout_type VARCHAR(32), is_lock TINYINT(1),
  ref_theme BIGINT, version_id VARCHAR(64), def_theme BIGINT, app_id BIGINT,
  creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, tenant_key VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS permission_module_target (
  id BIGINT PRIMARY KEY, permission_id VARCHAR(64), target_type INT,
  creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS permission_module_source (
  id BIGINT PRIMARY KEY, permission_id VARCHAR(64), source_type INT,
  creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS ebdd_component_condition (
  id BIGINT PRIMARY KEY, comp_id VARCHAR(64), condition_value LONGTEXT,
  creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, tenant_key VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS ebdd_ecode_folder (
  id BIGINT PRIMARY KEY, name VARCHAR(255), type VARCHAR(32), code_json LONGTEXT, child_codes LONGTEXT,
  tenant_key VARCHAR(64), creator BIGINT, release_flag VARCHAR(8),
  create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0
);
-- stubs (authority administrators, list page sizes, permission types, workflow number definitions and records)
CREATE TABLE IF NOT EXISTS auth_employee_manager (id BIGINT, tenant_key VARCHAR(64), username VARCHAR(255),
    PRIMARY KEY (id, tenant_key));
CREATE TABLE IF NOT EXISTS common_page_settings (id BIGINT PRIMARY KEY, page_uid VARCHAR(255), size INT, creator BIGINT,
    tenant_key VARCHAR(64), create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS permission_type (id BIGINT PRIMARY KEY, permission_id VARCHAR(64), permission_type INT,
    permission_type_label VARCHAR(255), tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME, update_time DATETIME,
    delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS wfp_mark_def (id BIGINT PRIMARY KEY, workflow_id BIGINT, form_id BIGINT, is_use INT DEFAULT 1,
    workflow_seq_alone INT DEFAULT 0, context_id BIGINT, tenant_key VARCHAR(64), delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS wfp_mark_record (id BIGINT PRIMARY KEY, request_id BIGINT, mark_def_id BIGINT, mark VARCHAR(255),
    tenant_key VARCHAR(64), create_time DATETIME);
CREATE TABLE IF NOT EXISTS wfp_mark_field (id BIGINT PRIMARY KEY, mark_def_id BIGINT, field_type VARCHAR(64),
    field_value VARCHAR(1000), show_order INT DEFAULT 0, tenant_key VARCHAR(64));
-- stubs (base server areas, authority roles of permission sets)
CREATE TABLE IF NOT EXISTS base_administrative_area (id BIGINT PRIMARY KEY, name VARCHAR(255), parent_id BIGINT);
CREATE TABLE IF NOT EXISTS auth_role_permission_set (role_id BIGINT, tenant_key VARCHAR(64), menu_code VARCHAR(128),
    permission_set_code VARCHAR(128), PRIMARY KEY (role_id, tenant_key, menu_code, permission_set_code));
-- stubs (comments, editor template files, analysis settings, workflow creator rights)
CREATE TABLE IF NOT EXISTS common_comment (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), module VARCHAR(64), target_id BIGINT,
    content TEXT, creator BIGINT, create_time DATETIME);
CREATE TABLE IF NOT EXISTS editor_template_file (template_id BIGINT, file_id BIGINT, PRIMARY KEY (template_id, file_id));
CREATE TABLE IF NOT EXISTS analysis_setting (target_id BIGINT, module VARCHAR(64), tenant_key VARCHAR(64), setting_key VARCHAR(128),
    setting_value TEXT, creator BIGINT);
CREATE TABLE IF NOT EXISTS wfp_create_authority (workflow_id BIGINT, employee_id BIGINT, PRIMARY KEY (workflow_id, employee_id));
CREATE TABLE IF NOT EXISTS wfp_mark_abbr (mark_def_id BIGINT, field_id BIGINT, value VARCHAR(64), abbr VARCHAR(255),
    PRIMARY KEY (mark_def_id, field_id, value));

-- data-source service tables (the DAOs of package ebuilder.datasource.api)

-- the form data set that the data-source part asks in process (EbFormDataSetServiceImpl): a form's fields (obj_id 0:
-- the common ones) and rows; a field of number N has its value in ebdf_data.field_N, of number 0 in the column of its field_id
CREATE TABLE IF NOT EXISTS ebdf_field (id BIGINT PRIMARY KEY, obj_id BIGINT, field_id VARCHAR(100), field_name VARCHAR(255),
    field_type VARCHAR(64), component_key VARCHAR(100), number INT DEFAULT 0, show_order INT DEFAULT 0,
    delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
-- the columns of a form field (Field) that the form service writes and reads (FieldDao, FieldPublicDao)
ALTER TABLE ebdf_field ADD COLUMN IF NOT EXISTS name VARCHAR(255), ADD COLUMN IF NOT EXISTS show_name VARCHAR(255),
    ADD COLUMN IF NOT EXISTS type VARCHAR(64), ADD COLUMN IF NOT EXISTS typec VARCHAR(64), ADD COLUMN IF NOT EXISTS config TEXT,
    ADD COLUMN IF NOT EXISTS other_properties TEXT, ADD COLUMN IF NOT EXISTS form_id BIGINT, ADD COLUMN IF NOT EXISTS sub_form_id BIGINT,
    ADD COLUMN IF NOT EXISTS sub_name VARCHAR(255), ADD COLUMN IF NOT EXISTS parent_id BIGINT, ADD COLUMN IF NOT EXISTS complex_id BIGINT,
    ADD COLUMN IF NOT EXISTS multi_select TINYINT, ADD COLUMN IF NOT EXISTS data_key VARCHAR(255),
    ADD COLUMN IF NOT EXISTS column_name VARCHAR(255), ADD COLUMN IF NOT EXISTS column_type VARCHAR(64),
    ADD COLUMN IF NOT EXISTS creator BIGINT, ADD COLUMN IF NOT EXISTS create_time DATETIME, ADD COLUMN IF NOT EXISTS update_time DATETIME,
    ADD COLUMN IF NOT EXISTS system_field INT DEFAULT 0;
-- the system fields (SystemFieldEnum, those of positive id; the negative ones are virtual): rows of object 0 of the shared
-- tenant all_teams, of number 0 (the column is the name), that the field queries of object 0 read (FieldDao.getSystemFieldByName,
-- getFieldsByObjId(0, "all_teams"), the field lists of "0,<object>")
INSERT IGNORE INTO ebdf_field (id, obj_id, name, show_name, type, field_id, field_name, field_type, component_key, number, multi_select,
    show_order, delete_type, tenant_key) VALUES
(1, 0, 'name', '标题', 'String', 'name', '标题', 'String', 'Text', 0, 0, 1, 0, 'all_teams'),
(2, 0, 'creator', '创建者', 'Employee', 'creator', '创建者', 'Employee', 'Employee', 0, 0, 2, 0, 'all_teams'),
(3, 0, 'create_time', '创建时间', 'Date', 'create_time', '创建时间', 'Date', 'DateComponent', 0, 0, 3, 0, 'all_teams'),
(4, 0, 'update_time', '最后更新时间', 'Date', 'update_time', '最后更新时间', 'Date', 'DateComponent', 0, 0, 4, 0, 'all_teams'),
(5, 0, 'id', '数据ID', 'String', 'id', '数据ID', 'String', 'Text', 0, 0, 5, 0, 'all_teams'),
(6, 0, 'updater', '最后更新人', 'Employee', 'updater', '最后更新人', 'Employee', 'Employee', 0, 0, 6, 0, 'all_teams'),
(8, 0, 'data_status', '数据状态', 'Select', 'data_status', '数据状态', 'Select', 'Select', 0, 0, 8, 0, 'all_teams'),
(9, 0, 'flow_status', '流程状态', 'Select', 'flow_status', '流程状态', 'Select', 'Select', 0, 0, 9, 0, 'all_teams'),
(10, 0, 'current_step', '当前节点', 'String', 'current_step', '当前节点', 'String', 'Text', 0, 0, 10, 0, 'all_teams'),
(11, 0, 'batchpubtags', '公共标签', 'String', 'batchpubtags', '公共标签', 'String', 'Text', 0, 1, 11, 0, 'all_teams'),
(12, 0, 'batchmytags', '我的标签', 'String', 'batchmytags', '我的标签', 'String', 'Text', 0, 1, 12, 0, 'all_teams'),
(13, 0, 'operate', '操作', 'String', 'operate', '操作', 'String', 'Text', 0, 0, 13, 0, 'all_teams'),
(14, 0, 'data_read_status', '数据读取状态', 'Select', 'data_read_status', '数据读取状态', 'Select', 'Select', 0, 0, 14, 0, 'all_teams'),
(15, 0, 'classification', '密级', 'String', 'classification', '密级', 'String', 'Text', 0, 0, 15, 0, 'all_teams'),
(16, 0, 'flow_system_number', '流程编号', 'String', 'flow_system_number', '流程编号', 'String', 'Text', 0, 0, 16, 0, 'all_teams');
CREATE TABLE IF NOT EXISTS ebdf_data (id BIGINT PRIMARY KEY, obj_id BIGINT, form_id BIGINT, form_data_id BIGINT, name VARCHAR(255),
    data_status INT DEFAULT 0, creator BIGINT, create_time DATETIME, updater BIGINT, update_time DATETIME,
    delete_type INT DEFAULT 0, tenant_key VARCHAR(64), field_1 VARCHAR(1000), field_2 VARCHAR(1000), field_3 VARCHAR(1000),
    field_4 VARCHAR(1000), field_5 VARCHAR(1000), field_6 VARCHAR(1000), field_7 VARCHAR(1000), field_8 VARCHAR(1000),
    field_9 VARCHAR(1000), field_10 VARCHAR(1000));
-- the form service's own columns of a form and of its rows (its DataDao and ObjDao read and write them)
ALTER TABLE ebdf_obj ADD COLUMN IF NOT EXISTS show_name VARCHAR(255), ADD COLUMN IF NOT EXISTS status TINYINT DEFAULT 0,
    ADD COLUMN IF NOT EXISTS table_name VARCHAR(255), ADD COLUMN IF NOT EXISTS obj_name VARCHAR(255),
    ADD COLUMN IF NOT EXISTS associated_authorization INT, ADD COLUMN IF NOT EXISTS authorization_fields TEXT,
    ADD COLUMN IF NOT EXISTS enable_follow INT, ADD COLUMN IF NOT EXISTS permission_id VARCHAR(64),
    ADD COLUMN IF NOT EXISTS show_order INT DEFAULT 0, ADD COLUMN IF NOT EXISTS tag VARCHAR(255),
    ADD COLUMN IF NOT EXISTS vform_followinfo TEXT, ADD COLUMN IF NOT EXISTS vform_source_id VARCHAR(64),
    ADD COLUMN IF NOT EXISTS vform_source_type VARCHAR(64), ADD COLUMN IF NOT EXISTS creator BIGINT,
    ADD COLUMN IF NOT EXISTS create_time DATETIME, ADD COLUMN IF NOT EXISTS update_time DATETIME;
ALTER TABLE ebdf_data ADD COLUMN IF NOT EXISTS source_from VARCHAR(64), ADD COLUMN IF NOT EXISTS classification INT,
    ADD COLUMN IF NOT EXISTS classification_expire VARCHAR(64), ADD COLUMN IF NOT EXISTS flow_system_number VARCHAR(255),
    ADD COLUMN IF NOT EXISTS flow_id BIGINT, ADD COLUMN IF NOT EXISTS flow_status VARCHAR(64),
    ADD COLUMN IF NOT EXISTS current_step VARCHAR(255), ADD COLUMN IF NOT EXISTS is_flow INT DEFAULT 0,
    ADD COLUMN IF NOT EXISTS is_top BIGINT DEFAULT 0, ADD COLUMN IF NOT EXISTS dn_first INT DEFAULT 0,
    ADD COLUMN IF NOT EXISTS add_batch_id BIGINT, ADD COLUMN IF NOT EXISTS update_batch_id BIGINT,
    ADD COLUMN IF NOT EXISTS multi_path_id BIGINT, ADD COLUMN IF NOT EXISTS multi_task_id BIGINT;
-- a form's numbering (mark) settings (the form service's EbuilderMarkDao, EbuilderTpaMarkDao) and their per-tenant switch
CREATE TABLE IF NOT EXISTS ebdf_markset (id BIGINT PRIMARY KEY, obj_id BIGINT, target_id BIGINT, mark_field_id BIGINT,
    mark_def_id BIGINT, workflow_id BIGINT, `use` INT DEFAULT 0, content_change INT, code_empty_update INT,
    condition_data TEXT, condition_id BIGINT, forbid_edit INT, remarks VARCHAR(1000), remarks_labelid BIGINT,
    mark_source_type VARCHAR(64), show_order INT DEFAULT 0, creator BIGINT, create_time DATETIME, update_time DATETIME,
    delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
-- the rows of physical-table forms (the row's id in its own table: form_table_id)
CREATE TABLE IF NOT EXISTS ebdf_physical_data (id BIGINT PRIMARY KEY, obj_id BIGINT, form_data_id BIGINT, form_table_id BIGINT,
    name VARCHAR(255), data_status INT DEFAULT 0, current_step VARCHAR(255), flow_status VARCHAR(64),
    flow_system_number VARCHAR(255), flow_id BIGINT, is_flow INT DEFAULT 0, is_top INT DEFAULT 0, classification INT,
    classification_expire VARCHAR(64), dn_first INT DEFAULT 0, source_from VARCHAR(64), add_batch_id BIGINT,
    update_batch_id BIGINT, multi_path_id BIGINT, multi_task_id BIGINT, creator BIGINT, updater BIGINT, create_time DATETIME,
    update_time DATETIME, delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
-- the matter (to-do) messages of a form's data (the form service's MatterMessageDao)
CREATE TABLE IF NOT EXISTS ebdf_matter_message (id BIGINT PRIMARY KEY, data_id BIGINT, sender_id BIGINT, operator_id BIGINT,
    operate_type INT, creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
-- the shares of a form's data (who else may see or edit a row)
CREATE TABLE IF NOT EXISTS ebdf_share_data (id BIGINT PRIMARY KEY, obj_id BIGINT, data_id BIGINT, org_type VARCHAR(64),
    org_id BIGINT, relation INT DEFAULT 0, contain_extra INT DEFAULT 0, org_virtual_type INT DEFAULT 0, right_type VARCHAR(64),
    max_sec_level INT, min_sec_level INT, job_level INT, job_level_text VARCHAR(255), share_source VARCHAR(64),
    share_org_id BIGINT, creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0,
    tenant_key VARCHAR(64), start_time DATETIME, end_time DATETIME);
-- the public database's tags (privacy 1: an employee's own, 0: public) and the rows they are on, which the form
-- service's searches by tag read ({$publicdb}.tag, {$publicdb}.tag_link); only the tag server writes them
CREATE TABLE IF NOT EXISTS tag (id BIGINT PRIMARY KEY, privacy INT, creator BIGINT, name VARCHAR(255), color VARCHAR(64),
    tenant_key VARCHAR(64));
CREATE TABLE IF NOT EXISTS tag_link (tag BIGINT, target_id BIGINT, module VARCHAR(64), delete_type INT DEFAULT 0,
    tenant_key VARCHAR(64));
-- the recycle bin's log of deleted rows of the forms
CREATE TABLE IF NOT EXISTS ebdf_recycle_log (id BIGINT PRIMARY KEY, obj_id BIGINT, obj_name VARCHAR(255), target_id BIGINT,
    name VARCHAR(255), operate_type INT, operator BIGINT, operate_date VARCHAR(32), tenant_key VARCHAR(64));
-- the ESB events a form's data changes trigger (the form service's EbCommonEbuilderESBEvent)
CREATE TABLE IF NOT EXISTS ebdf_esb_event (id BIGINT PRIMARY KEY, application_id BIGINT, app_id VARCHAR(64), obj_id VARCHAR(64),
    triggering_event VARCHAR(64), trigger_type VARCHAR(64), condition_str TEXT, enable_flag TINYINT DEFAULT 0,
    creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
CREATE TABLE IF NOT EXISTS ebdf_markset_tpa_config (id BIGINT PRIMARY KEY, belong_id BIGINT, opened INT DEFAULT 0, obj_id BIGINT,
    tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0);

CREATE TABLE IF NOT EXISTS ds_mark_service_relation (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  application VARCHAR(100) NOT NULL,
  application_mark_name VARCHAR(255),
  route VARCHAR(255),
  service_mark VARCHAR(255),
  service_prefix VARCHAR(100),
  interface_data_mark TINYINT(1) NOT NULL DEFAULT 0,
  table_data_mark TINYINT(1) NOT NULL DEFAULT 1,
  delete_type INT NOT NULL DEFAULT 0,
  KEY idx_dsmsr_application (application)
);
-- the integration group (IntegrationDataService, DataSourceBeanUtil for INTEGRATION) is served by this program's own
-- tables (service prefix default); put in once, under an id no registered data source has (a source's SQL is sent to
-- the service of the relation whose id is the source's)
INSERT INTO ds_mark_service_relation (id, application, route, service_prefix, interface_data_mark, table_data_mark)
SELECT 900000001, 'weaver-ebuilder-component-manager-service', 'ebuilder', 'default', 1, 0 FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM ds_mark_service_relation WHERE application = 'weaver-ebuilder-component-manager-service');

CREATE TABLE IF NOT EXISTS ds_table_permission_relation (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  table_id VARCHAR(100) NOT NULL,
  group_id VARCHAR(100) NOT NULL,
  source_type VARCHAR(40) NOT NULL,
  create_time DATETIME,
  update_time DATETIME,
  KEY idx_dstpr_group (source_type, group_id)
);

CREATE TABLE IF NOT EXISTS ds_external_datasource (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  remote_host VARCHAR(255),
  remote_port VARCHAR(255),
  db_name VARCHAR(255),
  db_username VARCHAR(255),
  db_password VARCHAR(1000),
  instance VARCHAR(255),
  db_type VARCHAR(255),
  min_connection INT,
  max_connection INT,
  use_pool INT,
  connection_mode INT,
  connection_url VARCHAR(1000),
  data_source_id VARCHAR(255),
  pool_type VARCHAR(255),
  is_cluster INT,
  external_dbname VARCHAR(255),
  timeout INT,
  external_dbtype VARCHAR(255),
  class_path VARCHAR(255),
  driver_url VARCHAR(255),
  db_type_version VARCHAR(255),
  driver_filename VARCHAR(255),
  encoding VARCHAR(255),
  tenant_key VARCHAR(255),
  create_time VARCHAR(255),
  update_time VARCHAR(255),
  creator VARCHAR(255),
  module VARCHAR(255),
  name VARCHAR(255),
  connection_params VARCHAR(1000),
  can_connect INT,
  delete_type INT,
  has_role INT,
  sync_mark TINYINT(1) NOT NULL DEFAULT 0,
  encode_mark TINYINT(1),
  db_schema VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS ds_config_records (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  config_type VARCHAR(100),
  config_key VARCHAR(255) NOT NULL,
  config_value TEXT,
  tenant_key VARCHAR(100),
  update_time DATETIME,
  KEY idx_dscr_key (config_key)
);

-- export/import logs (packages ebuilder.common.installer, ebuilder.common.dao)

-- Failures and progress steps of import/export tasks (installer/packing ExceptionLoggingTemplate).
CREATE TABLE IF NOT EXISTS ebuilder_ie_exception_log (
  id BIGINT NOT NULL AUTO_INCREMENT,
  task_id VARCHAR(64),
  service_name VARCHAR(200),
  method_name VARCHAR(200),
  class_name VARCHAR(500),
  message TEXT,
  detail MEDIUMTEXT,
  log_type VARCHAR(50),
  ie_type VARCHAR(20),
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (id),
  KEY idx_ie_exception_log_task (task_id)
);

-- Persisted business/exception logs (LogPersistDao, LogPersistServiceImpl).
CREATE TABLE IF NOT EXISTS ebdcomm_common_logs (
  id BIGINT NOT NULL AUTO_INCREMENT,
  belong_class VARCHAR(500),
  belong_method VARCHAR(200),
  exception_message TEXT,
  exception_stack MEDIUMTEXT,
  trace_id VARCHAR(100),
  server_ip VARCHAR(100),
  request_ip VARCHAR(100),
  request_url VARCHAR(1000),
  request_params TEXT,
  user_agent VARCHAR(1000),
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (id)
);

-- SQL executed by import tasks (InstallerExecuteSqlRecordServiceImpl).
CREATE TABLE IF NOT EXISTS ebuilder_installer_execute_sql_record (
  id BIGINT NOT NULL AUTO_INCREMENT,
  task_id BIGINT,
  tenant_key VARCHAR(64),
  service_name VARCHAR(200),
  table_name VARCHAR(200),
  sql_type VARCHAR(50),
  sql_content MEDIUMTEXT,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (id),
  KEY idx_installer_sql_record_task (task_id)
);

-- business ids: RPC interface methods that lack a business-id parsing method (EbBusinessIdDao)
CREATE TABLE IF NOT EXISTS ebdf_ebbusinessid_path (
  id BIGINT AUTO_INCREMENT PRIMARY KEY, service_name VARCHAR(255), interface_path VARCHAR(500), method_name VARCHAR(500),
  ip_address VARCHAR(64), reason VARCHAR(64), create_time DATETIME,
  KEY idx_ebbusinessid_path_service (service_name)
);
-- data-permission shares (stubs PermissionShareService; DataRightService)
CREATE TABLE IF NOT EXISTS permission_share (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, table_name VARCHAR(128), permission_id VARCHAR(128), permission_config_id BIGINT,
    permission_type INT, module_id VARCHAR(64), source_id BIGINT, source_type INT, source_max_sec_level INT,
    source_create_time DATETIME, target_type INT, target_id BIGINT, target_min_sec_level INT, target_max_sec_level INT,
    target_role_level INT, target_station_bs_id BIGINT, target_station_level INT, target_sub_bordinate_include TINYINT(1),
    target_sup_bordinate_include TINYINT(1), share_key VARCHAR(128), extra TINYINT(1), delete_type INT DEFAULT 0,
    KEY idx_permission_share_source (table_name, permission_id, source_id));

-- app import (installer): the export configs an import reads (one row a table of a package,
-- ImportDatasMapper; the export side reads the same rows)
-- app export (packing): the export configs (one row a table to export, QueryDatasMapper), the status
-- each service reports for its part of a packing task (PackingRpcService.savePackingStatus) and the per-table details
-- (EbuilderPackingRecordMapper).
CREATE TABLE IF NOT EXISTS ebuilder_ie_export_config (
  id BIGINT NOT NULL,
  e_id VARCHAR(200),
  module VARCHAR(200),
  service_name VARCHAR(200),
  ietype VARCHAR(100),
  sub_ietype VARCHAR(100),
  i_order VARCHAR(20),
  table_name VARCHAR(200),
  table_type VARCHAR(50),
  primary_key VARCHAR(100),
  primary_key_rule VARCHAR(200),
  foreign_key TEXT,
  sql_table_prefix VARCHAR(100),
  select_content TEXT,
  from_content TEXT,
  where_condition TEXT,
  sub_where_condition TEXT,
  order_by VARCHAR(500),
  exclude_column VARCHAR(1000),
  create_time_old VARCHAR(10),
  column_cache VARCHAR(1000),
  img_field VARCHAR(1000),
  spec_filed VARCHAR(1000),
  tenant_key_column VARCHAR(100),
  delete_type_column VARCHAR(100),
  compare_columns VARCHAR(1000),
  exist_update VARCHAR(10),
  update_exclude_column VARCHAR(1000),
  trigger_intercept VARCHAR(10),
  config_detail TEXT,
  opt_type INT DEFAULT 0,
  PRIMARY KEY (id)
);
-- the app export's (ietype ebuilder) and import's tables, one row a table: the page service's (ebuilder) menu groups,
-- pages, page layouts and their components, and the form service's forms with their fields, lists, buttons, actions,
-- permissions and rows (a table's where names the app or the ids that an earlier table's column_cache keeps)
INSERT IGNORE INTO ebuilder_ie_export_config (id, e_id, module, service_name, ietype, i_order, table_name, primary_key,
    where_condition, foreign_key, column_cache, tenant_key_column, delete_type_column) VALUES
(900000101, 'ebdp_page_group', 'ebuilder', 'ebuilder', 'ebuilder', '1', 'ebdp_page_group', 'id', 'appid in ($appid$)', 'appid=$appid$', 'id', 'tenant_key', 'delete_type'),
(900000102, 'ebdp_page', 'ebuilder', 'ebuilder', 'ebuilder', '2', 'ebdp_page', 'id', 'appid in ($appid$)', 'appid=$appid$;group_id=ebdp_page_group', 'id', 'tenant_key', 'delete_type'),
(900000103, 'ebdd_page_layout', 'ebuilder', 'ebuilder', 'ebuilder', '3', 'ebdd_page_layout', 'id', 'page_id in $ebdp_page.id$', 'page_id=ebdp_page', 'id', 'tenant_key', 'delete_type'),
(900000104, 'ebdd_layout_component', 'ebuilder', 'ebuilder', 'ebuilder', '4', 'ebdd_layout_component', 'id', 'layout_id in $ebdd_page_layout.id$', 'layout_id=ebdd_page_layout', 'id', 'tenant_key', 'delete_type'),
(900000201, 'ebdf_obj', 'ebuilder', 'weaver-ebuilder-form-service', 'ebuilder', '1', 'ebdf_obj', 'id', 'app_id in ($appid$)', 'app_id=$appid$', 'id', 'tenant_key', 'delete_type'),
(900000202, 'ebdf_field', 'ebuilder', 'weaver-ebuilder-form-service', 'ebuilder', '2', 'ebdf_field', 'id', 'obj_id in $ebdf_obj.id$', 'obj_id=ebdf_obj', 'id', 'tenant_key', 'delete_type'),
(900000203, 'ebdf_list', 'ebuilder', 'weaver-ebuilder-form-service', 'ebuilder', '3', 'ebdf_list', 'id', 'obj_id in $ebdf_obj.id$', 'obj_id=ebdf_obj', 'id', 'tenant_key', 'delete_type'),
(900000204, 'ebdf_button', 'ebuilder', 'weaver-ebuilder-form-service', 'ebuilder', '4', 'ebdf_button', 'id', 'obj_id in $ebdf_obj.id$', 'obj_id=ebdf_obj', 'id', 'tenant_key', 'delete_type'),
(900000205, 'ebdf_permission', 'ebuilder', 'weaver-ebuilder-form-service', 'ebuilder', '5', 'ebdf_permission', 'id', 'belong_id in $ebdf_obj.id$', 'belong_id=ebdf_obj', 'id', 'tenant_key', 'delete_type'),
(900000206, 'ebdf_button_action', 'ebuilder', 'weaver-ebuilder-form-service', 'ebuilder', '5', 'ebdf_button_action', 'id', 'button_id in $ebdf_button.id$', 'button_id=ebdf_button', 'id', 'tenant_key', 'delete_type'),
(900000207, 'formdata', 'ebuilder', 'weaver-ebuilder-form-service', 'ebuilder', '6', 'formdata', 'id', '', '', 'id', 'tenant_key', 'delete_type'),
(900000208, 'form_data_detail', 'ebuilder', 'weaver-ebuilder-form-service', 'ebuilder', '7', 'form_data_detail', 'id', 'form_data_id in $formdata.id$', 'form_data_id=formdata;field_id=ebdf_field', 'id', 'tenant_key', 'delete_type'),
(900000209, 'ebdf_data', 'ebuilder', 'weaver-ebuilder-form-service', 'ebuilder', '8', 'ebdf_data', 'id', 'obj_id in $ebdf_obj.id$', 'obj_id=ebdf_obj;form_data_id=formdata', 'id', 'tenant_key', 'delete_type'),
(900000210, 'ebdf_physical_data', 'ebuilder', 'weaver-ebuilder-form-service', 'ebuilder', '9', 'ebdf_physical_data', 'id', 'obj_id in $ebdf_obj.id$', 'obj_id=ebdf_obj;form_data_id=formdata;form_table_id=formdata', 'id', 'tenant_key', 'delete_type');

-- the data warehouse's connection registry (stand-in com.zalmevel.dw.datasource.conn.DwConnectionStandIn)
CREATE TABLE IF NOT EXISTS dw_datasource_conn (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  tenant_key VARCHAR(100),
  name VARCHAR(255),
  db_type VARCHAR(100),
  db_name VARCHAR(255),
  db_host VARCHAR(255),
  db_port VARCHAR(20),
  db_username VARCHAR(255),
  db_password VARCHAR(1000),
  db_encode VARCHAR(50),
  db_driver VARCHAR(255),
  current_schema VARCHAR(255),
  creator VARCHAR(100),
  delete_type INT NOT NULL DEFAULT 0,
  create_time DATETIME,
  update_time DATETIME
);

CREATE TABLE IF NOT EXISTS ebuilder_packing_status (
  id BIGINT NOT NULL,
  task_id VARCHAR(64),
  service_name VARCHAR(200),
  ietype VARCHAR(100),
  app_id VARCHAR(64),
  export_id VARCHAR(64),
  status VARCHAR(20),
  file_id VARCHAR(64),
  config_file_id BIGINT,
  byte_file_id BIGINT,
  exception_message MEDIUMTEXT,
  tenant_key VARCHAR(64),
  employee_id VARCHAR(64),
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (id),
  KEY idx_packing_status_task (task_id)
);

CREATE TABLE IF NOT EXISTS ebuilder_packing_record_detail (
  id BIGINT NOT NULL,
  task_id BIGINT,
  app_id VARCHAR(64),
  export_id VARCHAR(64),
  service_name VARCHAR(200),
  table_name VARCHAR(200),
  total_count INT,
  result VARCHAR(200),
  message TEXT,
  PRIMARY KEY (id),
  KEY idx_packing_record_task (task_id)
);

-- stubs InstallerRpcStandIn (the export-import centre): the rollback of an import task (one row a task, service and
-- new export id; rollback_info holds the handler's rollback context) and its details (the undo SQL of one batch).
CREATE TABLE IF NOT EXISTS ei_rollback_info (
  id BIGINT NOT NULL PRIMARY KEY, tenant_key VARCHAR(64), creator BIGINT, task_id BIGINT, new_export_id VARCHAR(100),
  service_name VARCHAR(200), publish_group_key VARCHAR(100), store_mode VARCHAR(20), rollback_info LONGTEXT,
  roll_status VARCHAR(20), fail_msg TEXT, rollback_runtime BIGINT, create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
  KEY idx_ei_rollback_info_task (task_id, new_export_id, service_name)
);
CREATE TABLE IF NOT EXISTS ei_rollback_detail (
  id BIGINT NOT NULL PRIMARY KEY, rollback_info_id BIGINT, tenant_key VARCHAR(64), creator BIGINT, task_id BIGINT,
  export_id BIGINT, service_name VARCHAR(200), eid VARCHAR(200), batch_num BIGINT, sql_language VARCHAR(10),
  category VARCHAR(50), sql_type VARCHAR(50), sql_info LONGTEXT, execute_sql_service_name VARCHAR(200),
  ddl_table_context TEXT, primary_key VARCHAR(200), roll_status VARCHAR(20), rollback_runtime BIGINT,
  KEY idx_ei_rollback_detail_info (rollback_info_id, eid)
);
-- stubs InstallerCenterStandIn / InstallerRpcStandIn (the export-import centre): the ids each finished import gave the
-- package's rows (source id = the row's id in the package, import id = its id here), by tenant, ietype, service and
-- the app (export id) they went into; an update import of that app reads them (getIdMappingMap).
CREATE TABLE IF NOT EXISTS ei_id_mapping (
  tenant_key VARCHAR(64) NOT NULL, ie_type VARCHAR(64) NOT NULL, service_name VARCHAR(100) NOT NULL,
  import_target_id VARCHAR(64) NOT NULL, table_name VARCHAR(100) NOT NULL, source_id VARCHAR(64) NOT NULL,
  import_id VARCHAR(200), task_id VARCHAR(64),
  PRIMARY KEY (tenant_key, ie_type, service_name, import_target_id, table_name, source_id)
);
-- form service: a tenant's limit on added rows (AddDataLimitBaseDao, read when a row's detail is answered)
CREATE TABLE IF NOT EXISTS ebdf_add_data_limit (id BIGINT PRIMARY KEY, current_count BIGINT, limit_count BIGINT, need_remind INT,
    tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0);
-- form service: requests to share a row (DataApplySharePO), read when a row's detail is answered
CREATE TABLE IF NOT EXISTS ebdf_data_apply_share (id BIGINT PRIMARY KEY, apply_from BIGINT, apply_status INT, apply_to BIGINT,
    data_id BIGINT, obj_id BIGINT, tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME, update_time DATETIME,
    delete_type INT DEFAULT 0);
-- form service: the remind rules of a form's comments (EbuilderCommentConfigController, CommentRemindRulePO)
CREATE TABLE IF NOT EXISTS ebdf_comment_remind_rule (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, contain_extra BIGINT, creator_type VARCHAR(255),
    field_type VARCHAR(255), job_level INT, job_level_text VARCHAR(255), max_show_level INT, message_event INT,
    min_show_level INT, obj_id BIGINT, org_virtual_type VARCHAR(255), relation BIGINT, role_level INT, rule_detail TEXT,
    select_type VARCHAR(255));
-- form service: virtual forms (two forms joined; the row has the id of its ebdf_obj row) and the field pairs they join on
CREATE TABLE IF NOT EXISTS ebdf_virtualform (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, name VARCHAR(255), objid1 BIGINT, objid2 BIGINT,
    extend_objid BIGINT, join_type VARCHAR(64));
CREATE TABLE IF NOT EXISTS ebdf_virtualform_joinfield (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, virtualform_id BIGINT, objid1 BIGINT,
    fieldid1 BIGINT, objid2 BIGINT, fieldid2 BIGINT);
-- form service: the tables whose app id follows a form moved to another app (ObjMoveServiceImpl, MoveObjDao.updateAppId:
-- app column, form column), and the records of the URLs a move changed (MoveObjRecordDTO)
CREATE TABLE IF NOT EXISTS ebdf_interface_cfg (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, interface_name VARCHAR(255),
    interface_pk VARCHAR(255), interface_type VARCHAR(255), appid BIGINT, relevance_form BIGINT);
CREATE TABLE IF NOT EXISTS ebdf_encrypt_export_detail (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, app_id BIGINT, obj_id BIGINT);
CREATE TABLE IF NOT EXISTS ebdf_secondauth_detail (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, app_id BIGINT, obj_id BIGINT);
CREATE TABLE IF NOT EXISTS ebdf_button_esb (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, app_id BIGINT, source_id BIGINT);
CREATE TABLE IF NOT EXISTS ebdf_like_info (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, app_id BIGINT, obj_id BIGINT, data_id BIGINT,
    like_info INT);
-- the platform search component's saved searches (snapshots) of the form service's lists: condition_id is the list id
-- (ObjDao.getHisCommonSearchSnaps, Run202204180001)
CREATE TABLE IF NOT EXISTS common_search_snaps (id BIGINT PRIMARY KEY, condition_id VARCHAR(64), content TEXT,
    tenant_key VARCHAR(64), delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS ebdf_follow (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, app_id BIGINT, obj_id BIGINT, source_id BIGINT,
    user_id BIGINT);
CREATE TABLE IF NOT EXISTS ebdf_trigger_base (id VARCHAR(64) PRIMARY KEY, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, triggername_label_id BIGINT, title VARCHAR(1000),
    trigger_text TEXT, appid VARCHAR(64), triggername VARCHAR(255), tpa_select INT, is_used VARCHAR(8), agentid VARCHAR(64),
    cp_corp_id VARCHAR(64), tpa_config INT, isdelete VARCHAR(8), formid VARCHAR(64), triggertype VARCHAR(64),
    is_eteams_msg VARCHAR(8), create_date VARCHAR(32), link_url TEXT, mobilelinkurl TEXT);
CREATE TABLE IF NOT EXISTS ebdf_move_obj_record (id BIGINT PRIMARY KEY, page_id VARCHAR(255), t_name VARCHAR(255),
    record_data_id VARCHAR(255), associate_val TEXT, url_field VARCHAR(255), tenant_key VARCHAR(255), delete_type INT DEFAULT 0,
    create_time DATETIME, update_time DATETIME);
-- form service: the form rows' data log (the default log table of EbFormDataLogComponent, read by a card's logs)
CREATE TABLE IF NOT EXISTS form_datalogs (id BIGINT PRIMARY KEY, targetid BIGINT, form_id BIGINT, tenant_key VARCHAR(64),
    create_time DATETIME, modulename VARCHAR(64), functionname VARCHAR(64), interfacename VARCHAR(64), groupid VARCHAR(64),
    targetname VARCHAR(255), operatetype VARCHAR(64), operatetypename VARCHAR(255), operatedesc TEXT, operator VARCHAR(64),
    operatorname VARCHAR(255), log_operator BIGINT, clientip VARCHAR(64), link_id BIGINT, link_type VARCHAR(64),
    old_link_id BIGINT, groupnamelabel VARCHAR(255), params TEXT);
-- the relevances of an entity to other modules' items (read by the form matters, MatterDao.queryRelevancesV1)
CREATE TABLE IF NOT EXISTS relevance (id BIGINT PRIMARY KEY, entity_id BIGINT, module VARCHAR(64), target_id BIGINT,
    target_module VARCHAR(64), target_name VARCHAR(255), primary_name VARCHAR(255), secret_level INT,
    tenant_key VARCHAR(64), delete_type INT DEFAULT 0);
-- form service: an app's third-party setting (EbuilderTpaAppPO, id = the app id) and the workflow mark definitions,
-- their fields and records as the form's mark sets read them (EbuilderMarkDao, EbuilderMarkDefEntity)
CREATE TABLE IF NOT EXISTS ebdf_tpa_app (id BIGINT PRIMARY KEY, enable_create_form INT, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS wfp_markdef (id BIGINT PRIMARY KEY, workflowid BIGINT, `use` INT DEFAULT 1,
    workflow_seq_alone INT DEFAULT 0, context_id BIGINT, tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME,
    update_time DATETIME, delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS wfp_markfield (id BIGINT PRIMARY KEY, markdefid BIGINT, mark_field_type VARCHAR(64),
    show_value VARCHAR(1000), relate_obj_value VARCHAR(255), custom_relateobjvalue VARCHAR(255), mark_extend INT,
    sub_com_type INT, seq_alone_from_index VARCHAR(64), tenant_key VARCHAR(64), delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS wfp_markrecord (id BIGINT PRIMARY KEY, markdefid BIGINT, mark VARCHAR(255), tenant_key VARCHAR(64),
    create_time DATETIME);
-- form service: who may use a button (ButtonPermissionDao, ButtonPermissionPO)
CREATE TABLE IF NOT EXISTS ebdf_button_permission (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, button_id BIGINT, permission_type VARCHAR(64),
    content TEXT, content_span TEXT, relation INT, contain_extra INT, max_showlevel INT, min_showlevel INT, role_level INT,
    job_level INT, job_level_text VARCHAR(255), org_virtual_type VARCHAR(255), condition_id BIGINT, condition_data TEXT,
    matrix_value_relation VARCHAR(255), matrix_condition_data TEXT, pc_layout_id VARCHAR(255), mobile_layout_id VARCHAR(255),
    opened INT, third_party_flag INT, authorization_temp_id BIGINT);
-- form service: where a button's ESB actions run, before or after its system action (EsbScenePositionDao)
CREATE TABLE IF NOT EXISTS ebdf_esb_scene_position (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, button_id BIGINT, trigger_position VARCHAR(32),
    esb_scene_id BIGINT);
-- form service: the ESB applications a button's actions run (ButtonEsbListPO), which deleting a button marks deleted
CREATE TABLE IF NOT EXISTS ebdf_button_esb_list (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, application_id BIGINT, application_type VARCHAR(64),
    input_param_id BIGINT, application_name VARCHAR(255), action_id BIGINT, show_order INT, scene_id BIGINT,
    trigger_mode VARCHAR(64), async_execution INT);
-- form service: the filters of a form's lists (ListFilter; EbCommonListFilterDao), read for a field's filter settings
CREATE TABLE IF NOT EXISTS ebdf_list_filter (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), list_id BIGINT, field_id
    BIGINT, field_name VARCHAR(255), field_type VARCHAR(255), show_order INT, show_name VARCHAR(255), component_key
    VARCHAR(255), config TEXT, complex_id BIGINT, is_quick VARCHAR(255), required INT, is_advance VARCHAR(255), number
    INT, multi_select TINYINT, enable_show_count_num INT, show_count_num_type VARCHAR(64), enable_show_count_num_limit
    INT, is_date_menu INT, is_current_max INT, start_default_label VARCHAR(255), enable_time INT, third_party_flag
    INT, opened INT, enable_browser_filter INT, obj_id BIGINT, sub_form_id BIGINT, creator BIGINT, create_time
    DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, option_enable INT, default_type INT, start_value
    VARCHAR(255), end_value VARCHAR(255), start_value_span VARCHAR(255), show_position VARCHAR(255), is_option_tile
    TINYINT, tile_options TEXT, show_date_style VARCHAR(255), group_json TEXT, config_name_json TEXT, other_properties
    TEXT, condition_type_value VARCHAR(255), show_name_label_id BIGINT, name VARCHAR(255));
-- form service: field rights of a share or other target (FormFieldAuthDao), the condition editor's conditions
-- (ConditionEditorDao), SQL right templates (RightSqlTempPO), attachment right checks (FileRightRequestPO)
CREATE TABLE IF NOT EXISTS ebdf_form_field_auth (id BIGINT PRIMARY KEY, field_id BIGINT, field_read VARCHAR(8),
    field_write VARCHAR(8), target_id BIGINT, target_type VARCHAR(64), tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS ebdf_condition_editor (id BIGINT PRIMARY KEY, type VARCHAR(64), rootdata LONGTEXT,
    conditionsql LONGTEXT, conditiontext TEXT, module_id BIGINT, has_detail_field TINYINT DEFAULT 0, tenant_key VARCHAR(64),
    creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS ebdf_right_sql_temp (id BIGINT PRIMARY KEY, app_id BIGINT, sql_content TEXT, sql_name VARCHAR(255),
    sql_name_label BIGINT, tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME, update_time DATETIME,
    delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS ebdf_file_right_request (id BIGINT PRIMARY KEY, file_id BIGINT, other_param TEXT, ref_id BIGINT,
    right_result TEXT, user_id BIGINT, tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME, update_time DATETIME,
    delete_type INT DEFAULT 0);
-- form service: the default layout of a form per terminal and use (DefaultLayoutDao)
CREATE TABLE IF NOT EXISTS ebdf_default_layout (id BIGINT PRIMARY KEY, obj_id BIGINT, layout_id BIGINT, layout_type VARCHAR(64),
    client_type VARCHAR(64), tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME, update_time DATETIME,
    delete_type INT DEFAULT 0);
-- form service: the logs of permission rebuilds (ResetLog, EbdfResetLogPO)
CREATE TABLE IF NOT EXISTS ebdf_reset_log (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, obj_id BIGINT, permission_id BIGINT,
    reset_key VARCHAR(255), is_single INT, reset_time DATETIME, request_status INT, reset_status INT, err_message TEXT);
-- form service: the third-party setting of each function (button, mark, field ...) of a form (EbuilderTpaMenuAllowSetDetailPO)
CREATE TABLE IF NOT EXISTS ebdf_obj_tpa_dt_config (id BIGINT PRIMARY KEY, obj_id BIGINT, func_id BIGINT, menu_type VARCHAR(32),
    allow_set INT, tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0);
-- form service: the third party's setting of a form's buttons (ButtonTpaConfigPO: on or off, order)
CREATE TABLE IF NOT EXISTS ebdf_button_tpa_config (id BIGINT PRIMARY KEY, obj_id BIGINT, opened INT, belong_id BIGINT,
    show_order INT, button_type VARCHAR(64), tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME, update_time DATETIME,
    delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS ebdf_trigger_rule (id VARCHAR(64) PRIMARY KEY, triggerid VARCHAR(64), tenant_key VARCHAR(64),
    ruletype INT, ruledetail TEXT, fieldtype VARCHAR(64), relation INT, contain_extra INT, max_showlevel INT, min_showlevel INT,
    job_level INT, job_level_text VARCHAR(255), org_virtual_type VARCHAR(255), create_time DATETIME, creator BIGINT,
    update_time DATETIME, delete_type INT DEFAULT 0, role_level INT, exclude_org_type VARCHAR(64), exclude_org_id BIGINT,
    exclude_obj TEXT, selected_type VARCHAR(64));
CREATE TABLE IF NOT EXISTS ebdf_app_messagegroup (id BIGINT PRIMARY KEY, app_id BIGINT, group_id BIGINT, is_msg INT,
    msg_groupname VARCHAR(255), msg_icon VARCHAR(255), tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME,
    update_time DATETIME, delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS ebdf_message_tpa_config (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, opened INT, belong_id VARCHAR(64));
-- form service: the association settings of a form and of a row, and the forms whose associations the front end checks
CREATE TABLE IF NOT EXISTS ebdf_association_base_config (id BIGINT PRIMARY KEY, obj_id BIGINT, association_setting_style VARCHAR(255),
    show_association_setting INT, tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME, update_time DATETIME,
    delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS ebdf_association_data_info (id BIGINT PRIMARY KEY, obj_id BIGINT, data_id BIGINT,
    association_setting_style VARCHAR(255), tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME, update_time DATETIME,
    delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS ebdf_front_ass_permission (id BIGINT PRIMARY KEY, obj_id BIGINT, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, org_type VARCHAR(64), org_id BIGINT,
    condition_id BIGINT, max_showlevel INT, min_showlevel INT, contains_sup VARCHAR(255), contains_low VARCHAR(255),
    role_level INT, job_level INT, job_level_text VARCHAR(255), relation INT, contain_extra INT, condition_data TEXT,
    org_virtual_type VARCHAR(255), third_party_flag INT, matrix_value_relation VARCHAR(255), matrix_condition_data TEXT,
    pc_layout_id VARCHAR(255), mobile_layout_id VARCHAR(255));
-- form service: a form's distribution links (Distribute), their channels, external writers, and the rows made through them
CREATE TABLE IF NOT EXISTS ebdf_distribute (id BIGINT PRIMARY KEY, obj_id BIGINT, share_name VARCHAR(255), collect_status VARCHAR(64),
    due_date DATETIME, collect_upper_limit VARCHAR(64), second_config_json TEXT, show_login_button INT, data_can_edit INT,
    collect_count INT, every_once VARCHAR(64), is_default VARCHAR(64), show_mobile VARCHAR(64), mobile_req VARCHAR(64),
    need_pwd VARCHAR(64), pwd VARCHAR(255), show_webpic VARCHAR(64), webpic_url TEXT, show_source VARCHAR(64),
    source_type VARCHAR(64), source_title VARCHAR(255), source_url TEXT, wechat_title VARCHAR(255), wechat_desc TEXT,
    wechat_img TEXT, write_scope VARCHAR(64), layout_id BIGINT, mobile_layout_id BIGINT, layout_valid_type VARCHAR(64),
    custom_short_url VARCHAR(255), mobile_validate VARCHAR(64), email_validate VARCHAR(64), email_pub_account VARCHAR(255),
    third_party_flag INT DEFAULT 0, wechat_title_label_id BIGINT, wechat_desc_label_id BIGINT, source_title_label_id BIGINT,
    tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS ebdf_distribute_source (id BIGINT PRIMARY KEY, source_title VARCHAR(255), source_title_label_id BIGINT,
    is_default VARCHAR(64), third_party_flag INT, tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME,
    update_time DATETIME, delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS ebdf_distribute_external (id BIGINT PRIMARY KEY, distribute_id BIGINT, external_employee_id BIGINT,
    name VARCHAR(255), tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS ebdf_data_distribute (id BIGINT PRIMARY KEY, distribute_id BIGINT, data_id BIGINT, track_mobile VARCHAR(64),
    net_ip VARCHAR(64), local_ip VARCHAR(64), external_id BIGINT, tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME,
    update_time DATETIME, delete_type INT DEFAULT 0);
-- form service: the groups of a form's associations and the parameters an association passes to its page
CREATE TABLE IF NOT EXISTS ebdf_data_association_group (id BIGINT PRIMARY KEY, obj_id BIGINT, group_name VARCHAR(255),
    group_name_label_id BIGINT, show_order INT, third_party_flag INT DEFAULT 0, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS ebdf_association_params (id BIGINT PRIMARY KEY, association_id BIGINT, name_type VARCHAR(64),
    name VARCHAR(255), value_type VARCHAR(64), value TEXT, tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME,
    update_time DATETIME, delete_type INT DEFAULT 0);
-- form service: the third-party and personal settings of a form's associations, their groups and permissions (ThirdPartyAppConfig)
CREATE TABLE IF NOT EXISTS ebdf_tpa_association (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, opened INT, belong_type VARCHAR(64),
    belong_id BIGINT, custom_info TEXT, custom_column_sql TEXT, custom_values_sql TEXT, show_order INT, data_id BIGINT,
    v_form_id BIGINT, third_party_flag INT, obj_id BIGINT);
CREATE TABLE IF NOT EXISTS ebdf_tpa_association_group LIKE ebdf_tpa_association;
CREATE TABLE IF NOT EXISTS ebdf_tpa_association_permission LIKE ebdf_tpa_association;
-- the form object's own columns (Obj) that the form service's ObjDao writes and reads (mapper ObjDao.xml)
ALTER TABLE ebdf_obj ADD COLUMN IF NOT EXISTS creator BIGINT, ADD COLUMN IF NOT EXISTS create_time DATETIME,
    ADD COLUMN IF NOT EXISTS update_time DATETIME, ADD COLUMN IF NOT EXISTS obj_name VARCHAR(255),
    ADD COLUMN IF NOT EXISTS show_name VARCHAR(255), ADD COLUMN IF NOT EXISTS description TEXT,
    ADD COLUMN IF NOT EXISTS dn_template TEXT, ADD COLUMN IF NOT EXISTS dn_enable VARCHAR(255),
    ADD COLUMN IF NOT EXISTS is_hidden_header INT, ADD COLUMN IF NOT EXISTS status TINYINT,
    ADD COLUMN IF NOT EXISTS show_order INT, ADD COLUMN IF NOT EXISTS table_name VARCHAR(255),
    ADD COLUMN IF NOT EXISTS permission_id VARCHAR(255), ADD COLUMN IF NOT EXISTS default_list_id VARCHAR(255),
    ADD COLUMN IF NOT EXISTS has_old_page INT, ADD COLUMN IF NOT EXISTS open_matter INT,
    ADD COLUMN IF NOT EXISTS matter_name VARCHAR(255), ADD COLUMN IF NOT EXISTS matter_right_pass INT,
    ADD COLUMN IF NOT EXISTS matter_single INT, ADD COLUMN IF NOT EXISTS matter_icon VARCHAR(255),
    ADD COLUMN IF NOT EXISTS auto_save INT, ADD COLUMN IF NOT EXISTS auto_save_new_layout INT,
    ADD COLUMN IF NOT EXISTS auto_save_edit_layout INT, ADD COLUMN IF NOT EXISTS dn_edit INT,
    ADD COLUMN IF NOT EXISTS quick_edit INT, ADD COLUMN IF NOT EXISTS is_new_layout VARCHAR(255),
    ADD COLUMN IF NOT EXISTS workflow_id BIGINT, ADD COLUMN IF NOT EXISTS classification INT,
    ADD COLUMN IF NOT EXISTS vform_source_type VARCHAR(255), ADD COLUMN IF NOT EXISTS vform_group_id VARCHAR(255),
    ADD COLUMN IF NOT EXISTS vform_source_id VARCHAR(255), ADD COLUMN IF NOT EXISTS is_advance TINYINT,
    ADD COLUMN IF NOT EXISTS public_right_table INT, ADD COLUMN IF NOT EXISTS enable_comment INT,
    ADD COLUMN IF NOT EXISTS enable_log INT, ADD COLUMN IF NOT EXISTS vform_data_permission TEXT,
    ADD COLUMN IF NOT EXISTS vform_source_name VARCHAR(255), ADD COLUMN IF NOT EXISTS enable_full_search TINYINT,
    ADD COLUMN IF NOT EXISTS full_search TEXT, ADD COLUMN IF NOT EXISTS read_card_matter INT,
    ADD COLUMN IF NOT EXISTS create_card_matter INT, ADD COLUMN IF NOT EXISTS is_physical TINYINT,
    ADD COLUMN IF NOT EXISTS group_key INT, ADD COLUMN IF NOT EXISTS enable_follow INT,
    ADD COLUMN IF NOT EXISTS enable_file_delete INT, ADD COLUMN IF NOT EXISTS exp_filename_enable TINYINT,
    ADD COLUMN IF NOT EXISTS exp_filename VARCHAR(255), ADD COLUMN IF NOT EXISTS custom_exp_style TEXT,
    ADD COLUMN IF NOT EXISTS tag VARCHAR(255), ADD COLUMN IF NOT EXISTS permission_extend_group VARCHAR(255),
    ADD COLUMN IF NOT EXISTS hidden_form_title INT, ADD COLUMN IF NOT EXISTS data_key VARCHAR(255),
    ADD COLUMN IF NOT EXISTS flow_allow_set INT, ADD COLUMN IF NOT EXISTS auth_allow_set INT,
    ADD COLUMN IF NOT EXISTS message_allow_set INT, ADD COLUMN IF NOT EXISTS follow_order INT,
    ADD COLUMN IF NOT EXISTS follow_hidden INT, ADD COLUMN IF NOT EXISTS follow_setinfo TEXT,
    ADD COLUMN IF NOT EXISTS share_order INT, ADD COLUMN IF NOT EXISTS share_hidden INT,
    ADD COLUMN IF NOT EXISTS share_setinfo TEXT, ADD COLUMN IF NOT EXISTS vform_followinfo TEXT,
    ADD COLUMN IF NOT EXISTS third_party_flag INT, ADD COLUMN IF NOT EXISTS enable_multi_physical_table INT,
    ADD COLUMN IF NOT EXISTS page_name_all_in INT, ADD COLUMN IF NOT EXISTS enable_like INT,
    ADD COLUMN IF NOT EXISTS enable_like_limit INT, ADD COLUMN IF NOT EXISTS limit_anno TEXT,
    ADD COLUMN IF NOT EXISTS like_limit INT, ADD COLUMN IF NOT EXISTS show_page_name VARCHAR(255),
    ADD COLUMN IF NOT EXISTS first_like INT, ADD COLUMN IF NOT EXISTS associated_authorization INT,
    ADD COLUMN IF NOT EXISTS authorization_fields TEXT, ADD COLUMN IF NOT EXISTS custom_field_state_change INT,
    ADD COLUMN IF NOT EXISTS obj_name_label_id BIGINT, ADD COLUMN IF NOT EXISTS show_name_label_id BIGINT,
    ADD COLUMN IF NOT EXISTS limit_anno_label_id BIGINT, ADD COLUMN IF NOT EXISTS show_page_name_label_id BIGINT,
    ADD COLUMN IF NOT EXISTS show_like_user INT, ADD COLUMN IF NOT EXISTS browser_advice_bean_name VARCHAR(255),
    ADD COLUMN IF NOT EXISTS enable_browser_ext_search INT, ADD COLUMN IF NOT EXISTS vform_app_id BIGINT,
    ADD COLUMN IF NOT EXISTS vform_is_physical INT, ADD COLUMN IF NOT EXISTS matter_scope TEXT,
    ADD COLUMN IF NOT EXISTS description_labelid BIGINT, ADD COLUMN IF NOT EXISTS page_id BIGINT,
    ADD COLUMN IF NOT EXISTS comp_id VARCHAR(255), ADD COLUMN IF NOT EXISTS share_type INT,
    ADD COLUMN IF NOT EXISTS share_content TEXT, ADD COLUMN IF NOT EXISTS main_table_id BIGINT,
    ADD COLUMN IF NOT EXISTS form_data_create TINYINT, ADD COLUMN IF NOT EXISTS allow_add_share INT,
    ADD COLUMN IF NOT EXISTS readonly_allow_add_share INT, ADD COLUMN IF NOT EXISTS enable_imp_template INT,
    ADD COLUMN IF NOT EXISTS import_csv INT, ADD COLUMN IF NOT EXISTS export_file_of_data INT;
-- form service: import/export of a form's rows (ImpExpController and its user and third-party routes): templates, personal
-- export fields, settings, options, the job log; a form's layouts (MultipleLayoutController, default and type settings)
CREATE TABLE IF NOT EXISTS ebdf_template_field (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, obj_id BIGINT, list_id BIGINT, field_id BIGINT,
    field_enable INT, field_order INT, data_type VARCHAR(32), data_operate_type VARCHAR(32), required INT);
CREATE TABLE IF NOT EXISTS ebdf_personal_exp (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, obj_id BIGINT, list_id BIGINT,
    data_operate_type VARCHAR(32), export_field_range VARCHAR(32), export_fields TEXT);
CREATE TABLE IF NOT EXISTS ebdf_tpa_imp_exp (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, obj_id BIGINT, custom_exp_style TEXT,
    exp_filename VARCHAR(255), exp_filename_enable INT);
CREATE TABLE IF NOT EXISTS ebdf_export_file_field (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, field_id BIGINT, obj_id BIGINT);
CREATE TABLE IF NOT EXISTS ebdf_import_export_setting_personal (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, allow_custom_import_template VARCHAR(32),
    export_advice_bean_name VARCHAR(255), export_template_field_id BIGINT, export_template_type INT,
    field_export_format TEXT, import_advice_bean_name VARCHAR(255), import_template_required VARCHAR(32),
    rem_export_excel_fields TINYINT, rem_import_option VARCHAR(255), rem_update_import_conditions TINYINT,
    update_import_auto_add TINYINT, update_import_conditions TEXT, obj_id BIGINT, list_id BIGINT, user_id BIGINT);
CREATE TABLE IF NOT EXISTS ebdf_import_setting_option (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, obj_id BIGINT, data_type VARCHAR(32),
    data_operate_type VARCHAR(32), user_id BIGINT, remember TINYINT, items TEXT);
CREATE TABLE IF NOT EXISTS ebdf_imp_exp_log (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, biz_id BIGINT, obj_id BIGINT, list_id BIGINT,
    operation_type VARCHAR(32), import_type VARCHAR(32), job_status VARCHAR(32), job_total INT, job_success_total INT,
    job_fail_total INT, file_id BIGINT, file_name VARCHAR(255), import_fail_file BIGINT, error_msg TEXT,
    request_param TEXT, done_time DATETIME);
CREATE TABLE IF NOT EXISTS ebdf_layout_type_set (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, layout_id BIGINT, is_excel_view VARCHAR(8));
CREATE TABLE IF NOT EXISTS ebdf_form_layout (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, multiple_layout_id BIGINT, name VARCHAR(255),
    `describe` VARCHAR(255));
-- form service: a form's full-text search setting and the file fields it indexes (FullSearchSettingController)
CREATE TABLE IF NOT EXISTS ebdf_fullsearch_info (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, obj_id BIGINT, enable_right INT,
    not_push_fields TEXT, group_name VARCHAR(255), extend_group VARCHAR(255));
CREATE TABLE IF NOT EXISTS ebdf_fullsearch_fileindex (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, file_field VARCHAR(64), enable_index INT,
    enable_eb_index INT, full_search_id BIGINT);
-- form service: the ESB scenes of a form's buttons (EsbDao)
CREATE TABLE IF NOT EXISTS ebdf_esb_scene (id BIGINT PRIMARY KEY, app_id BIGINT, app_name VARCHAR(255), application_id BIGINT,
    button VARCHAR(255), button_ids TEXT, scene_name VARCHAR(255), source_id BIGINT, source_name VARCHAR(255),
    source_type VARCHAR(64), status INT, trigger_mode VARCHAR(64), trigger_type VARCHAR(64), tenant_key VARCHAR(64),
    creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0);
-- form service: the search history of a user in a form's tree (TreeSearchHistoryTableDao)
CREATE TABLE IF NOT EXISTS ebdf_tree_search_history (id BIGINT PRIMARY KEY, table_name VARCHAR(255), tree_type VARCHAR(64),
    keyword VARCHAR(1000), creator BIGINT, tenant_key VARCHAR(64), delete_type INT DEFAULT 0, create_time DATETIME,
    update_time DATETIME);

CREATE TABLE IF NOT EXISTS ebdf_add_data_limit_runtime (id BIGINT PRIMARY KEY, current_year_count BIGINT,
    tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0);

CREATE TABLE IF NOT EXISTS ebdf_add_data_limit_msg_log (id BIGINT PRIMARY KEY, msg_content TEXT, msg_send_result TEXT,
    tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0);

CREATE TABLE IF NOT EXISTS ebdf_obj_action (id BIGINT PRIMARY KEY, obj_id BIGINT, form_id BIGINT, class_path VARCHAR(255),
    method_type INT, action_type VARCHAR(64), group_name VARCHAR(255), tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0);

CREATE TABLE IF NOT EXISTS formdata (id BIGINT PRIMARY KEY, form_id BIGINT, delete_type INT DEFAULT 0, tenant_key VARCHAR(64));

CREATE TABLE IF NOT EXISTS ebdf_kanban_order (id BIGINT PRIMARY KEY, order_set_id BIGINT, data_id BIGINT, comp_id VARCHAR(255),
    order_num DECIMAL(20, 6), related_field_id VARCHAR(255), related_data_id BIGINT, creator BIGINT, create_time DATETIME,
    update_time DATETIME, delete_type INT DEFAULT 0, tenant_key VARCHAR(64));

CREATE TABLE IF NOT EXISTS ebdf_calendar_filter (id BIGINT PRIMARY KEY, calendar_id BIGINT, show_name VARCHAR(255), show_order INT,
    creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, tenant_key VARCHAR(64));

CREATE TABLE IF NOT EXISTS ebdf_calendar_filter_set (id BIGINT PRIMARY KEY, filter_id BIGINT, show_order INT, creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, tenant_key VARCHAR(64));

CREATE TABLE IF NOT EXISTS formdata_detail (id BIGINT PRIMARY KEY, form_data BIGINT, field_id BIGINT, content VARCHAR(4000),
    delete_type INT DEFAULT 0, tenant_key VARCHAR(64), sub_form_id BIGINT, row_id BIGINT, data_index BIGINT,
    latitude VARCHAR(64), longitude VARCHAR(64));

CREATE TABLE IF NOT EXISTS formdata_option (id BIGINT PRIMARY KEY, data_details BIGINT, option_id BIGINT, delete_type INT DEFAULT 0,
    tenant_key VARCHAR(64), content VARCHAR(4000), type VARCHAR(64));

CREATE TABLE IF NOT EXISTS ebdf_encrypt_share_detail (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, app_id BIGINT, obj_id BIGINT, share_type VARCHAR(16));

CREATE TABLE IF NOT EXISTS ebdf_list_search_config (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, opened INT, belong_type VARCHAR(64),
    belong_id BIGINT, custom_info TEXT, custom_column_sql TEXT, custom_values_sql TEXT);

CREATE TABLE IF NOT EXISTS ebdf_list_tpa_setting (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, common_search_type VARCHAR(255), fixed_col
    VARCHAR(255), fixed_col_count INT, has_merge INT, hidden_fields_for_other TEXT, hide_filter_field INT, list_id BIGINT,
    manual_filter INT, merge_column_info TEXT, need_other_custom INT, none_of_show INT, search_relation_enable INT);

CREATE TABLE IF NOT EXISTS ebdf_list_filter_set (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, filter_id BIGINT, name VARCHAR(255),
    min_num DOUBLE, max_num DOUBLE, show_order INT, date_scope VARCHAR(255), opt_key VARCHAR(64));

CREATE TABLE IF NOT EXISTS ebdf_codeblock (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, view_type INT, view_id BIGINT, view_code
    LONGTEXT, view_ecode LONGTEXT, ecode_id BIGINT, mobile_code LONGTEXT, mobile_ecode LONGTEXT, mobile_ecode_id BIGINT,
    app_ecode_id BIGINT, app_id BIGINT, code_version INT DEFAULT 0, ecode_version INT);

CREATE TABLE IF NOT EXISTS ebdf_encrypt_share (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, mould_code VARCHAR(64), item_code VARCHAR(64),
    enabled INT DEFAULT 0);

CREATE TABLE IF NOT EXISTS form_table_field (id BIGINT PRIMARY KEY, form_field_id BIGINT, form_table_id BIGINT,
    column_name VARCHAR(255), system_field INT, tenant_key VARCHAR(64));

-- the ESB server's action flow rows that the installer's post-import step moves to an import's new ids (ActionFlowDataMapper)
CREATE TABLE IF NOT EXISTS esb_actionflow_field (id BIGINT PRIMARY KEY, business_object VARCHAR(64),
    business_object_value VARCHAR(255));
CREATE TABLE IF NOT EXISTS esb_application_event (id BIGINT PRIMARY KEY, data_id BIGINT);
CREATE TABLE IF NOT EXISTS esb_enquiryform (id BIGINT PRIMARY KEY, source_id BIGINT, group_id BIGINT, op_text TEXT);
CREATE TABLE IF NOT EXISTS esb_enquiryform_field (id BIGINT PRIMARY KEY, field_id BIGINT);
CREATE TABLE IF NOT EXISTS esb_approve_create (id BIGINT PRIMARY KEY, workflow_id BIGINT);
CREATE TABLE IF NOT EXISTS esb_approve_save (id BIGINT PRIMARY KEY, workflow_id BIGINT);
CREATE TABLE IF NOT EXISTS esb_approve_commit (id BIGINT PRIMARY KEY, workflow_id BIGINT);
CREATE TABLE IF NOT EXISTS esb_approve_sendback (id BIGINT PRIMARY KEY, workflow_id BIGINT);
CREATE TABLE IF NOT EXISTS esb_approve_intervention (id BIGINT PRIMARY KEY, workflow_id BIGINT);
CREATE TABLE IF NOT EXISTS esb_event_wf_setting_dt (id BIGINT PRIMARY KEY, workflow_id BIGINT);
CREATE TABLE IF NOT EXISTS esb_ebuilder_action (id BIGINT PRIMARY KEY, source_id BIGINT, group_id BIGINT, filter_text TEXT);
CREATE TABLE IF NOT EXISTS esb_ebuilder_action_detail (id BIGINT PRIMARY KEY, action_id BIGINT, field_id BIGINT,
    sub_form_id BIGINT);
CREATE TABLE IF NOT EXISTS esb_ebuilder_action_handle (id BIGINT PRIMARY KEY, action_id BIGINT, sub_form_id BIGINT);
CREATE TABLE IF NOT EXISTS esb_formula_detail (id BIGINT PRIMARY KEY, front_id VARCHAR(255), data_value TEXT, config TEXT);
CREATE TABLE IF NOT EXISTS esb_action_data_merge (id BIGINT PRIMARY KEY, contact_condition TEXT, append_content TEXT);
CREATE TABLE IF NOT EXISTS esb_action_data_filter (id BIGINT PRIMARY KEY, filter_input TEXT);
CREATE TABLE IF NOT EXISTS esb_mcmessage_action (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), business_config TEXT,
    business_id VARCHAR(64));

-- the report server's rows that the installer's post-import step moves to an import's new ids (EdcReportDataMapper)
CREATE TABLE IF NOT EXISTS edc_dataset_dev (id BIGINT PRIMARY KEY, source_type VARCHAR(64), source_id BIGINT);
CREATE TABLE IF NOT EXISTS edc_reportsheetfield_dev (id BIGINT PRIMARY KEY, name_index VARCHAR(255), field_key VARCHAR(255),
    style TEXT, name VARCHAR(255), left_filter_field TEXT, top_filter_field TEXT, custom_filter_field TEXT);
CREATE TABLE IF NOT EXISTS edc_reportqueryfield_dev (uuid VARCHAR(64) PRIMARY KEY, conditions TEXT, selectOptions TEXT);
CREATE TABLE IF NOT EXISTS edc_reportdsfilter_dev (uuid VARCHAR(64) PRIMARY KEY, fieldName VARCHAR(255));
CREATE TABLE IF NOT EXISTS edc_reportdsfilternew_dev (uuid VARCHAR(64) PRIMARY KEY, indexId BIGINT, fieldName VARCHAR(255),
    objId VARCHAR(255), conditionsStr TEXT);
CREATE TABLE IF NOT EXISTS edc_reportdsorderby_dev (id BIGINT PRIMARY KEY, name VARCHAR(255));
CREATE TABLE IF NOT EXISTS edc_reportdsaggregate_dev (id BIGINT PRIMARY KEY, group_by VARCHAR(255), field_id VARCHAR(255),
    field_name VARCHAR(255));
CREATE TABLE IF NOT EXISTS edc_reportdsref_dev (id BIGINT PRIMARY KEY, allfields TEXT);

-- the form engine's long texts of rows, each of a value in formdata_detail (ObjDao.getFormDataTextById, idToFormDataText)
CREATE TABLE IF NOT EXISTS formdata_text (id BIGINT PRIMARY KEY, data_details BIGINT, content TEXT, rich_content TEXT,
    delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
-- the form engine's tables of a form (stubs common.form: FormEngineStore keeps each form table here as well as in its memory)
CREATE TABLE IF NOT EXISTS form_table (id BIGINT PRIMARY KEY, form_id BIGINT, table_name VARCHAR(255), table_type VARCHAR(32),
    tenant_key VARCHAR(64));
-- form service: a form's kanbans (EbdfKanban), which a kanban button's settings list (ButtonDao.getAllKanbanByObjId)
CREATE TABLE IF NOT EXISTS ebdf_kanban (id BIGINT PRIMARY KEY, obj_id BIGINT, name VARCHAR(255), name_label_id BIGINT,
    third_party_flag INT, tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0);

-- form service: the orders, statistics, groups and filter groups of a list (ListOrder, ListStatisticsPO, ListGroup,
-- EbCommonListFilterGroupPo); a field removed from a form is taken out of them (FieldDao)
CREATE TABLE IF NOT EXISTS ebdf_list_order (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, field_id BIGINT, sub_form_id BIGINT,
    cover_field_id BIGINT, list_id BIGINT, component_key VARCHAR(255), single VARCHAR(255), order_type VARCHAR(255),
    field_name VARCHAR(255), obj_id BIGINT, type VARCHAR(255), cover_field_name VARCHAR(255), is_valid INT, show_order INT,
    third_party_flag INT);
CREATE TABLE IF NOT EXISTS ebdf_list_statistics (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, condition_data TEXT, field_id BIGINT,
    form_type VARCHAR(255), is_richtext VARCHAR(255), join_obj_id BIGINT, join_type VARCHAR(255), list_id BIGINT,
    statistics_enable VARCHAR(255), statistics_type VARCHAR(255), sub_form_id BIGINT, statistics_name VARCHAR(255),
    statistics_name_label_id BIGINT, show_unit VARCHAR(255), show_unit_label_id BIGINT, condition_id BIGINT, show_order INT);
CREATE TABLE IF NOT EXISTS ebdf_list_group (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, show_name_label_id BIGINT, list_id BIGINT,
    group_field BIGINT, enable_simple_type INT, showed TINYINT, enable_filter VARCHAR(255), show_name VARCHAR(255),
    option_id BIGINT, tile_option_all_config TEXT, tile_option_no_group_config TEXT, enable_custom_filter VARCHAR(255),
    custom_filter_options TEXT, enable_browser_filter INT, tab_style VARCHAR(255), show_position VARCHAR(255),
    multi_select TINYINT, option_name VARCHAR(255), color VARCHAR(255), default_checked TINYINT, show_order INT,
    viewtype VARCHAR(255), enable_show_count_num INT, show_count_num_type VARCHAR(64), enable_show_count_num_limit INT,
    option_order_config TEXT, third_party_flag INT, opened INT);
CREATE TABLE IF NOT EXISTS ebdf_list_filter_group (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, target_id BIGINT, groups_json TEXT);
-- the form engine's settings of a field in a layout (stubs common.form FieldLayout), which the form service's FieldDao reads
CREATE TABLE IF NOT EXISTS field_layout (id BIGINT PRIMARY KEY, field_id BIGINT, layout_id BIGINT, parent_id BIGINT,
    layout_detail TEXT, tenant_key VARCHAR(64));

-- the installer's post-import step (EbuilderFormDataMapper): the workflow server's add actions and field
-- mappings of a form's flow, and the ESB server's outward form tables, that an app's import brings and maps anew
CREATE TABLE IF NOT EXISTS wfp_add_action (id BIGINT PRIMARY KEY, obj_id BIGINT, action_id BIGINT, action_type VARCHAR(64),
    trigger_type VARCHAR(64), tenant_key VARCHAR(64), delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS wfp_field_mapping (id BIGINT PRIMARY KEY, target_field BIGINT, custom_value TEXT, actual_value TEXT,
    foreign_key VARCHAR(255), tenant_key VARCHAR(64), delete_type INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS custom_outform_table (id BIGINT PRIMARY KEY, set_form_id BIGINT, tenant_key VARCHAR(64),
    delete_type INT DEFAULT 0);
-- the app server's apps: the form service's post-import step reads an app's e-code id
-- (EbCommonEbuilderFormCodeInstallerServiceImpl)
CREATE TABLE IF NOT EXISTS ebda_app (id BIGINT PRIMARY KEY, name VARCHAR(255), ecode_id BIGINT, tenant_key VARCHAR(64),
    delete_type INT DEFAULT 0);
-- the export-import centre's global id links (EbInstallerGlobalIdUpdateHandle): values of another import's ids that a
-- service's rows hold, replaced in the post-import step of the task that brings them (update_status 1 = to replace)
CREATE TABLE IF NOT EXISTS ie_global_id_link_config (id BIGINT PRIMARY KEY, rep_service_name VARCHAR(200),
    rep_table_name VARCHAR(200), rep_field_name VARCHAR(200), rep_table_service_name VARCHAR(200), data_id VARCHAR(64),
    relate_change VARCHAR(64), match_type INT, ori_data TEXT, replace_data TEXT, fuzzy_id_map TEXT, new_export_id VARCHAR(64),
    link_service_name VARCHAR(200), update_status INT DEFAULT 0, update_task_id BIGINT, tenant_key VARCHAR(64),
    delete_type INT DEFAULT 0);

-- form service: a list's groups (GroupDao, ListGroup) and the group sets of a list's custom groups (EbCommonListGroupSetDao)
CREATE TABLE IF NOT EXISTS ebdf_group (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME,
    update_time DATETIME, delete_type INT DEFAULT 0, list_id BIGINT, group_field BIGINT, show_name VARCHAR(255),
    show_name_label_id BIGINT, enable_simple_type INT, showed TINYINT, enable_filter VARCHAR(32), option_id BIGINT,
    option_name VARCHAR(255), tile_option_all_config TEXT, tile_option_no_group_config TEXT, enable_custom_filter VARCHAR(32),
    custom_filter_options TEXT, enable_browser_filter INT, tab_style VARCHAR(64), show_position VARCHAR(64),
    multi_select TINYINT, color VARCHAR(64), default_checked TINYINT, show_order INT, viewtype VARCHAR(64),
    enable_show_count_num INT, show_count_num_type VARCHAR(64), enable_show_count_num_limit INT, option_order_config TEXT,
    third_party_flag INT DEFAULT 0, opened INT DEFAULT 1);
CREATE TABLE IF NOT EXISTS ebdf_list_group_set (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, list_id BIGINT, group_id BIGINT,
    set_name VARCHAR(255), set_name_label_id BIGINT, condition_data TEXT, option_id VARCHAR(255),
    parent_option_id VARCHAR(255), show_order INT, is_show TINYINT, is_checked TINYINT, module_type VARCHAR(64),
    op_type VARCHAR(64));
-- form service: the joined fields of a list's statistics (EbCommonListStatisticsJoinFieldDao)
CREATE TABLE IF NOT EXISTS ebdf_list_statistics_join (id BIGINT PRIMARY KEY, statistics_id BIGINT, field1 BIGINT, field2 BIGINT,
    tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0);
-- form service: the switch of encrypted export per data template and data item (EbEncryptExport; EbEncryptExportDao)
CREATE TABLE IF NOT EXISTS ebdf_encrypt_export (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, mould_code VARCHAR(64), item_code VARCHAR(64),
    enabled INT DEFAULT 0);
-- form service: the rights an imported special app's rows keep (DataExtendPO; right_type "1" read-only, "1,2" edit),
-- set by the installer's SetSystemConfig and checked when a special form's rows are saved or deleted
CREATE TABLE IF NOT EXISTS ebdf_data_extend (id BIGINT PRIMARY KEY, data_id BIGINT, obj_id BIGINT, right_type VARCHAR(64),
    tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0);
-- form service: the runs of a form's ESB actions and events (ActionFlowTriggerLogPO)
CREATE TABLE IF NOT EXISTS ebdf_action_flow_trigger_log (id BIGINT PRIMARY KEY, action_id BIGINT, application_id BIGINT,
    application_type VARCHAR(64), cost_time BIGINT, data_id TEXT, start_time DATETIME, end_time DATETIME,
    execution_result TEXT, input_param LONGTEXT, obj_id BIGINT, trace_id VARCHAR(255), trigger_type VARCHAR(64),
    tenant_key VARCHAR(64), creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0);
-- form service: slow saves of rows (DataMonitorPO, DataMonitorUtil)
CREATE TABLE IF NOT EXISTS ebdf_data_monitor (id BIGINT PRIMARY KEY, access_id BIGINT, cost_time BIGINT, data_ids TEXT,
    form_param LONGTEXT, monitor_id BIGINT, obj_id BIGINT, req_param LONGTEXT, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0);
-- form service: the slow log (SlowLogPO, SlowLogUtil; weaver.ebuilder.form.slow.enable-log)
CREATE TABLE IF NOT EXISTS ebdf_slow_log (id BIGINT PRIMARY KEY, app_id BIGINT, business_id VARCHAR(255),
    business_type VARCHAR(64), cost_time BIGINT, start_time BIGINT, end_time BIGINT, execute_method TEXT,
    referer TEXT, row_sent BIGINT, sql_text LONGTEXT, trace_id VARCHAR(255), user_host VARCHAR(255), tenant_key VARCHAR(64),
    creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0);
-- form service: a list's group setting per view type (GroupDao.getGroupinfo/AddGroupinfo): its group field and how it
-- shows the options' colours; the options themselves are ebdf_list_group rows (EbCommonListGroupDao)
CREATE TABLE IF NOT EXISTS ebdf_list_group_info (id BIGINT PRIMARY KEY, list_id BIGINT, group_field BIGINT,
    viewtype VARCHAR(64), color_show_type INT, delete_type INT DEFAULT 0);
-- form service: the advanced views of a form (calendar, occupation, mind map, gantt) and the descriptions of its views
-- (CalendarResource, ResourceUsage, Mindmap, EbCommonGanttPO, ViewDescribePO)
CREATE TABLE IF NOT EXISTS ebdf_calendar_resource (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, obj_id BIGINT, resourcename VARCHAR(255),
    resourcename_label_id BIGINT, default_view INT, week_start INT, third_party_flag INT DEFAULT 0, detail_info_str TEXT);
CREATE TABLE IF NOT EXISTS ebdf_resource_usage (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, obj_id BIGINT, name VARCHAR(255),
    name_label_id BIGINT, page_id BIGINT, third_party_flag INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS ebdf_mindmap (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, obj_id BIGINT, mindmap_name VARCHAR(255),
    mindmap_name_label_id BIGINT, page_id BIGINT, third_party_flag INT DEFAULT 0, isshowroot INT, defaultexpenddepth INT);
CREATE TABLE IF NOT EXISTS ebdf_gantt_chart (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, obj_id BIGINT, show_name VARCHAR(255),
    show_name_label_id BIGINT, third_party_flag INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS ebdf_view_describe (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, view_id BIGINT, view_describe TEXT,
    view_describe_label_id BIGINT);
-- form service: the fields whose relation view shows a list (RelateViewReferencesPO, from the queue
-- EBuilderBrowserListQuoteSyncQueue) and whether a view may be synced to a third party's menu (EbCommonEbdfViewTpaConfigPO)
CREATE TABLE IF NOT EXISTS ebdf_relate_view_references (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, field_id BIGINT, field_module VARCHAR(64),
    form_id BIGINT, list_id BIGINT);
CREATE TABLE IF NOT EXISTS ebdf_view_tpa_config (id BIGINT PRIMARY KEY, tenant_key VARCHAR(255), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, view_id BIGINT, view_type VARCHAR(64),
    obj_id BIGINT, allow_set INT);
-- form service: a user's personal settings of a list (EbCommonPersonalizationDao) and its tabs (EbCommonPersonalTabDao)
CREATE TABLE IF NOT EXISTS ebdf_list_personalization (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, list_id BIGINT, tab_style VARCHAR(64), user_id BIGINT,
    group_id BIGINT, other_config TEXT);
CREATE TABLE IF NOT EXISTS ebdf_list_personal_tab (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, tab_id BIGINT, list_id BIGINT, tab_name VARCHAR(255),
    dsp_order INT, is_show INT, user_id BIGINT);
-- form service: a list's pinned-row rule (SetTopRuleEntity, SetTopRuleBasePO): its condition and the SQL made of it
CREATE TABLE IF NOT EXISTS ebdf_set_top_rule (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), creator BIGINT,
    create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, obj_id BIGINT, list_id BIGINT,
    condition_text TEXT, condition_sql TEXT, condition_negate_sql TEXT);
