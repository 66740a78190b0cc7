-- Seed data, run at every start: INSERT IGNORE keeps rows that already exist.

-- 管理员（admin_userid_list 指向它）
INSERT IGNORE INTO basic_user (id, nickname, mobile, mp_open_id, create_time, update_time)
VALUES (1, '管理员', '13800000000', 'o_admin_mp_openid', NOW(), NOW());

-- 置顶配置：当前置顶数、最大置顶数、每天置顶价格（分）；管理员用户id（逗号分隔）
INSERT IGNORE INTO matchmaked_config (config_key, value, create_time, update_time)
VALUES ('stick_num', '0', NOW(), NOW()),
       ('stick_max_num', '10', NOW(), NOW()),
       ('stick_day_price', '100', NOW(), NOW()),
       ('admin_userid_list', '1', NOW(), NOW());
