/*
 * Holds the server base address and the relative endpoint paths the app requests, grouped by the
 * existing comments into login, project board, managed entities, file upload, problems and
 * inspection records. Paths under entity/ follow a resource-then-action form such as retrieve,
 * create or update, while report/ paths name server-side aggregate queries.
 */
package com.eltetor.build.api

object ApiConfig {
    /**
     * Ends with a slash while none of the paths below start with one, so joining a path to it
     * gives a single separator; ApiManager supplies this value as its base URL.
     */
    const val BASE_URL = "http://203.0.113.10/"
    const val GET_RESOURCE = "assets/i18n/zh-CN.json"

    //登录相关
    const val LOGIN_IN = "auth/login"
    const val LOGIN_OUT = "auth/logout"
    const val LOGIN_MFA = "auth/mfa"
    const val UPDATE_PASSWORD = "auth/change_password"

    //项目看板相关
    const val PROJECT_KAN_BAN_CARD = "report/project_count_budget_by_project_attribute"
    const val PROJECT_KAN_BAN_DEAL = "report/workitem_count_per_project_stage_status_by_project_attribute"
    const val PROJECT_KAN_BAN_DEAL_LIST= "report/ongoing_project_workitem"
    /**
     * Same path as UPLOAD_INS_AND_QUESTION, so both constants post to one create action on
     * results.
     */
    const val PROJECT_KAN_BAN_DEAL_UPDATE = "entity/results/create"
    const val PROJECT_KAN_BAN_LEI_BIE_BY_STAGE = "report/project_count_per_plan_by_project_attribute" //作业计划分类-按阶段
    const val PROJECT_KAN_BAN_LEI_BIE_BY_YEAR_MONEY = "report/project_count_per_plan_years_amount_segment_by_project_attribute" //作业计划分类-按估算类别(批复+申请)
    const val PROJECT_KAN_BAN_LEI_BIE_BY_MONEY = "report/project_count_per_plan_total_amount_segment_by_project_attribute" //作业计划分类-按估算类别(总体)
    const val PROJECT_KAN_BAN_LEI_BIE_BY_USE_MONEY = "report/project_count_per_plan_total_consume_percent_segment_by_project_attribute" //作业计划分类-按资金使用
    const val PROJECT_KAN_BAN_LEI_BIE_BY_YEAR_USE_MONEY = "report/project_count_per_plan_years_consume_percent_segment_by_project_attribute" //作业计划分类-按资金使用

    //管理实例相关
    const val EDGE_RETRIEVE = "entity/priviledge/retrieve"
    const val DEPT_RETRIEVE = "entity/dept/retrieve"
    const val ROLE_RETRIEVE = "entity/role/retrieve"
    const val PEOPLE_RETRIEVE = "entity/peoples/retrieve"
    const val PROJECT_RETRIEVE = "entity/project/retrieve"
    const val STAGES_RETRIEVE = "entity/stages/retrieve"
    const val WORK_SETS_RETRIEVE = "entity/worksets/retrieve"
    const val WORK_ITEMS_RETRIEVE = "entity/workitems/retrieve"
    const val PLAN_RETRIEVE = "entity/plans/retrieve"
    const val PROJECT_TYPE_RETRIEVE = "entity/projecttypes/retrieve"
    const val ACTORS_RETRIEVE = "entity/actors/retrieve"
    const val RESULTS_RETRIEVE = "entity/results/retrieve"
    const val CHECKPOINTS_RETRIEVE = "entity/checkpoints/retrieve"
    /**
     * Uses xretrieve rather than the entity/.../retrieve form used above.
     */
    const val GET_TEAM_MEMBER = "xretrieve/project_team_members"

    //上传文件
    const val UPLOAD_FILE = "resource/upload"

    //问题相关
    const val QUESTION_LIST = "entity/problems/retrieve"
    const val QUESTION_UPDATE = "entity/problems/update"

    //记录检查相关
    const val PROJECT_QUESTION_INS_LIST = "report/supervise_per_month_by_project_attribute"
    const val UPLOAD_INS_AND_QUESTION = "entity/results/create"
    const val UPDATE_INS_AND_QUESTION = "entity/results/update"

    /**
     * These two report paths lack the by_project_attribute suffix that most other report paths
     * carry.
     */
    const val PROJECT_WORK_ITEM_STATUS = "report/project_workitem_status"
    const val USEFUL_PROJECT = "report/project_todo_supervise"
}
