-- Tables of the jobs in the build (MySQL dialect).

-- stubs (teams user directory, UserDirectory): employees, departments, sub-companies and roles of each tenant
CREATE TABLE IF NOT EXISTS hrm_employee (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), user_id BIGINT, name VARCHAR(255),
    account VARCHAR(255), mobile VARCHAR(64), email VARCHAR(255), job_num VARCHAR(64), sec_level INT, lang VARCHAR(16),
    department_id BIGINT, sub_company_id BIGINT, position_id BIGINT, superior_id BIGINT, disabled INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS hrm_department (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), name VARCHAR(255),
    parent_id BIGINT, sub_company_id BIGINT, disabled INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS hrm_subcompany (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), name VARCHAR(255),
    parent_id BIGINT, disabled INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS hrm_role (id BIGINT PRIMARY KEY, tenant_key VARCHAR(64), name VARCHAR(255));
CREATE TABLE IF NOT EXISTS hrm_role_member (role_id BIGINT, employee_id BIGINT, tenant_key VARCHAR(64),
    PRIMARY KEY (role_id, employee_id));
