-- Tables of the jobs in the build (MySQL dialect).

-- 010_zalmevel: menu groups (MenuGroupServiceImpl's module map) and the contents they count
CREATE TABLE IF NOT EXISTS ebdp_page_group (id BIGINT PRIMARY KEY, appid BIGINT, name VARCHAR(255), name_label_id BIGINT,
    show_order INT DEFAULT 0, group_type INT DEFAULT 0, creator BIGINT, create_time DATETIME, update_time DATETIME,
    delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
CREATE TABLE IF NOT EXISTS ebdf_obj_group LIKE ebdp_page_group;
CREATE TABLE IF NOT EXISTS ebdf_wf_group LIKE ebdp_page_group;
CREATE TABLE IF NOT EXISTS edc_report_group LIKE ebdp_page_group;
CREATE TABLE IF NOT EXISTS ebdp_page (id BIGINT PRIMARY KEY, appid BIGINT, group_id BIGINT, name VARCHAR(255),
    delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
CREATE TABLE IF NOT EXISTS ebdf_obj (id BIGINT PRIMARY KEY, app_id BIGINT, group_id BIGINT, name VARCHAR(255),
    delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
CREATE TABLE IF NOT EXISTS ebdf_app_ref_workflow (id BIGINT PRIMARY KEY, appid BIGINT, group_id BIGINT,
    delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
CREATE TABLE IF NOT EXISTS edc_report_dev (id BIGINT PRIMARY KEY, appid BIGINT, group_id BIGINT, name VARCHAR(255),
    delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
-- stubs (teams user directory, UserDirectory; the same tables as the HRM stand-in of common.hrm): employees
-- (status: UserStatus name, 'normal' = active), departments and sub-companies (hrm_department.org_type 'department' or
-- 'subcompany', status 1 = active), roles
CREATE TABLE IF NOT EXISTS hrm_employee (id BIGINT PRIMARY KEY, user_id BIGINT, tenant_key VARCHAR(64), username VARCHAR(255),
    department_id BIGINT, subcompany_id BIGINT, position_id BIGINT, superior_id BIGINT, grade INT, sec_level INT,
    mobile VARCHAR(64), email VARCHAR(255), status VARCHAR(32) DEFAULT 'normal', avatar_id BIGINT, avatar_url VARCHAR(512),
    external INT DEFAULT 0, account VARCHAR(255), job_num VARCHAR(64), lang VARCHAR(16));
CREATE TABLE IF NOT EXISTS hrm_department (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), name VARCHAR(255), parent_id BIGINT,
    subcompany_id BIGINT, org_type VARCHAR(32) DEFAULT 'department', manager_id BIGINT, status INT DEFAULT 1,
    show_order INT DEFAULT 0);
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
-- 015_base: personal list settings (TablePersonalServiceImpl), custom-group option rights (FilterConditionServiceImpl)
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
-- 018_stepbar: saved order of a step bar's steps (StepBarServiceImpl)
CREATE TABLE IF NOT EXISTS ebdd_stepbar_sort (id BIGINT PRIMARY KEY, page_id BIGINT, coms_id VARCHAR(100), user_id BIGINT,
    data_id BIGINT, step_desc VARCHAR(300), step_title VARCHAR(300), dataset_id BIGINT, step_sort INT, source_type INT,
    creator BIGINT, create_time DATETIME, update_time DATETIME, delete_type INT DEFAULT 0, tenant_key VARCHAR(64));
