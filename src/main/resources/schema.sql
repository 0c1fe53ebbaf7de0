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
