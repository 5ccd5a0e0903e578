/*
 * Sends the app's network requests and hands each result to the UI through LiveData fields. Each
 * public method builds a request object from its arguments, sends it through ApiManager and
 * subscribes with a CoreHttpSubscriber; both callbacks end in postValue on one field. Observers
 * therefore get a value on success and on failure alike. Object results carry buildError when the
 * call fails or the body is null. List results fall back to an empty list, which hides the
 * failure. The methods return nothing, so callers watch the matching field, and because LiveData
 * keeps its latest value, an observer added after the call still receives it.
 */
package com.eltetor.build.api

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.eltetor.build.entities.netbean.NetActor
import com.eltetor.build.entities.netbean.NetCheckPoint
import com.eltetor.build.entities.netbean.NetInspectorRecord
import com.eltetor.build.entities.netbean.NetInspetor
import com.eltetor.build.entities.netbean.NetPeople
import com.eltetor.build.entities.netbean.NetPlan
import com.eltetor.build.entities.netbean.NetProblemBean
import com.eltetor.build.entities.netbean.NetProjectBean
import com.eltetor.build.entities.netbean.NetProjectType
import com.eltetor.build.entities.netbean.NetStagesBean
import com.eltetor.build.entities.netbean.NetWorkItem
import com.eltetor.build.entities.netbean.NetWorkSet
import com.eltetor.build.entities.req.InspectListReq
import com.eltetor.build.entities.req.LoginReq
import com.eltetor.build.entities.req.ProjectCardReq
import com.eltetor.build.entities.req.ProjectDealKbReq
import com.eltetor.build.entities.req.ProjectDealReq
import com.eltetor.build.entities.req.QuestionListReq
import com.eltetor.build.entities.req.SendCodeReq
import com.eltetor.build.entities.req.TeamMemberReq
import com.eltetor.build.entities.req.UpdateDealReq
import com.eltetor.build.entities.req.UpdatePswReq
import com.eltetor.build.entities.req.UpdateQuesReq
import com.eltetor.build.entities.resp.BaseResp
import com.eltetor.build.entities.resp.CardAmountResp
import com.eltetor.build.entities.resp.CardStageResp
import com.eltetor.build.entities.resp.DealKbResp
import com.eltetor.build.entities.resp.DealListResp
import com.eltetor.build.entities.resp.DeptResp
import com.eltetor.build.entities.resp.FixedProgramResp
import com.eltetor.build.entities.resp.InspectorsKbResp
import com.eltetor.build.entities.resp.JurisdictionResp
import com.eltetor.build.entities.resp.LoginResp
import com.eltetor.build.entities.resp.ProjectCardResp
import com.eltetor.build.entities.resp.ProjectResp
import com.eltetor.build.entities.resp.RoleResp
import com.eltetor.build.entities.resp.SendCodeResp
import com.eltetor.build.entities.resp.TeamPeopleResp
import com.eltetor.build.entities.resp.UpdateDealResp
import com.eltetor.build.entities.resp.UploadFileResp
import com.eltetor.build.entities.resp.UsefulProjectResp
import com.eltetor.build.http.CoreHttpSubscriber
import com.eltetor.build.http.CoreHttpThrowable
import com.eltetor.build.http.bean.CoreBaseModel
import com.eltetor.build.http.bean.FileRequest
import com.eltetor.build.utils.GsonUtil

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The class keeps no state besides the LiveData fields below. Every call starts a new request, and
 * repeated calls are not merged. Because postValue is used, several results posted before the main
 * thread runs collapse into the last one, so rapid repeat queries on one field can hide earlier
 * results.
 */
class ApiViewModel : ViewModel() {

    /**
     * Both doLogin and loginOut write to this field, so its observers see login and logout results
     * in one stream. A successful logout arrives as a fresh LoginResp with no error set, and
     * observers must tell it apart from a login reply by its content.
     */
    val loginResp = MutableLiveData<LoginResp>()
    val sendCodeResp = MutableLiveData<SendCodeResp>()
    /**
     * Only updatePsw writes here. The value carries no server data, only success or an error
     * message taken from the failure.
     */
    val updateResp = MutableLiveData<BaseResp>()
    val projectResp = MutableLiveData<ProjectResp>()
    /**
     * For list fields like this one, a failed request and an empty result look the same: both post
     * an empty list, and no error text reaches the observer.
     */
    val planResp = MutableLiveData<List<NetPlan>>()
    val typeResp = MutableLiveData<List<NetProjectType>>()
    val stagesResp = MutableLiveData<List<NetStagesBean>>()
    val deptResp = MutableLiveData<DeptResp>()
    val peopleResp = MutableLiveData<List<NetPeople>>()
    val roleResp = MutableLiveData<RoleResp>()
    val actorResp = MutableLiveData<List<NetActor>>()
    val inspectorsResp = MutableLiveData<List<NetInspetor>>()
    val workSetResp = MutableLiveData<List<NetWorkSet>>()
    val workItemResp = MutableLiveData<List<NetWorkItem>>()
    /**
     * The six fields from here to cardYearAmountPercent are each filled by their own queryCard
     * method. All six methods build the same ProjectCardReq from the same filter arguments, so a
     * screen can fire them together and observe each result separately.
     */
    val projectCardResp = MutableLiveData<ProjectCardResp>()
    val cardStageResp = MutableLiveData<CardStageResp>()
    /**
     * The four amount fields share the CardAmountResp type but are fed from four different
     * endpoints. The field an observer picks decides which endpoint's numbers it sees.
     */
    val cardTotalAmount = MutableLiveData<CardAmountResp>()
    val cardTotalAmountPercent = MutableLiveData<CardAmountResp>()
    val cardYearAmount = MutableLiveData<CardAmountResp>()
    val cardYearAmountPercent = MutableLiveData<CardAmountResp>()
    val inspectorRecordList = MutableLiveData<List<NetInspectorRecord>>()
    val questionRecordList = MutableLiveData<List<NetProblemBean>>()
    val updateDealResp = MutableLiveData<UpdateDealResp>()
    val dealKbResp = MutableLiveData<DealKbResp>()
    val inspectorKbResp = MutableLiveData<InspectorsKbResp>()
    val uploadFileResp = MutableLiveData<UploadFileResp>()
    val updateQuesResp = MutableLiveData<FixedProgramResp>()
    /**
     * Both inspector-record fields use NetInspectorRecord itself as the reply type. Errors
     * therefore arrive through its buildError rather than through a separate response class.
     */
    val uploadInspectorResp = MutableLiveData<NetInspectorRecord>()
    val updateInspectorResp = MutableLiveData<NetInspectorRecord>()
    val jurisdictionResp = MutableLiveData<JurisdictionResp>()
    val dealListResp = MutableLiveData<DealListResp>()
    val checkPointResp = MutableLiveData<List<NetCheckPoint>>()
    val usefulProject = MutableLiveData<List<NetProjectBean>>()
    val teamMemberResp = MutableLiveData<TeamPeopleResp>()


    /**
     * Packs phone, password, verification code and device id into one LoginReq. A null body on
     * success becomes a LoginResp carrying a fixed parse-error message, so observers check the
     * error state rather than testing for null.
     */
    fun doLogin(phone: String, psw: String, code: String, androidId: String) {
        val req = LoginReq().also {
            it.mobile = phone
            it.password = psw
            it.mfa = code
            it.did = androidId
        }

        // The server's LoginResp is posted exactly as received; its contents are not checked here.
        ApiManager.postByModel(null, ApiConfig.LOGIN_IN, req).subscribe(object : CoreHttpSubscriber<LoginResp> {
            override fun onSuccess(t: LoginResp?) {
                loginResp.postValue(t ?: LoginResp().also { it.buildError("数据解析异常!") })
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                loginResp.postValue(LoginResp().also { it.buildError(throwable.msg) })
            }
        })
    }

    /**
     * Sends an empty request body. On success the server body is ignored, and a new LoginResp with
     * no error goes to loginResp, which doLogin's observers also watch.
     */
    fun loginOut() {
        ApiManager.postByModel(null, ApiConfig.LOGIN_OUT, Any()).subscribe(object : CoreHttpSubscriber<LoginResp> {
            override fun onSuccess(t: LoginResp?) {
                loginResp.postValue(LoginResp())
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                loginResp.postValue(LoginResp().also { it.buildError(throwable.msg) })
            }
        })
    }

    /**
     * Both password values are sent as given. Whether psw and rePsw match is not checked in this
     * method.
     */
    fun updatePsw(
        phone: String,
        psw: String,
        rePsw: String,
        code: String
    ) {
        val req = UpdatePswReq().also {
            it.mobile = phone
            it.new_password = psw
            it.confirm_password = rePsw
            it.mfa = code
        }

        // The reply is typed as String and dropped; success is reported as a bare BaseResp.
        ApiManager.postByModel(null, ApiConfig.UPDATE_PASSWORD, req).subscribe(object : CoreHttpSubscriber<String> {
            override fun onSuccess(t: String?) {
                updateResp.postValue(BaseResp())
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                updateResp.postValue(BaseResp().also { it.buildError(throwable.msg) })
            }
        })
    }

    /**
     * Only the mobile number is sent in the request.
     */
    fun sendCode(phone: String) {
        val req = SendCodeReq().also {
            it.mobile = phone
        }

        ApiManager.postByModel(null, ApiConfig.LOGIN_MFA, req).subscribe(object : CoreHttpSubscriber<SendCodeResp> {
            override fun onSuccess(t: SendCodeResp?) {
                // Whatever the server returned is discarded. Observers get a fresh SendCodeResp,
                // so no data from the reply reaches them.
                sendCodeResp.postValue(SendCodeResp())
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                sendCodeResp.postValue(SendCodeResp().also { it.buildError(throwable.msg) })
            }
        })
    }

    /**
     * Takes no filter arguments and sends an empty body. A null body becomes a ProjectResp with a
     * fixed parse-error message.
     */
    fun queryProject() {
        ApiManager.postByModel(null, ApiConfig.PROJECT_RETRIEVE, Any()).subscribe(object : CoreHttpSubscriber<ProjectResp> {
            override fun onSuccess(t: ProjectResp?) {
                projectResp.postValue(t ?: ProjectResp().also { it.buildError("数据解析异常!") })
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                projectResp.postValue(ProjectResp().also { it.buildError(throwable.msg) })
            }
        })
    }

    /**
     * Both failure and a null body post an empty list, so observers of typeResp never see an error
     * text.
     */
    fun queryProjectType() {
        ApiManager.postByModel(null, ApiConfig.PROJECT_TYPE_RETRIEVE, Any()).subscribe(object : CoreHttpSubscriber<List<NetProjectType>> {
            override fun onSuccess(t: List<NetProjectType>?) {
                typeResp.postValue(t ?: ArrayList())
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                typeResp.postValue(ArrayList())
            }
        })
    }

    /**
     * Department data comes back as one DeptResp object, not a list. A failure therefore reaches
     * observers with its message through buildError.
     */
    fun queryDept() {
        ApiManager.postByModel(null, ApiConfig.DEPT_RETRIEVE, Any()).subscribe(object : CoreHttpSubscriber<DeptResp> {
            override fun onSuccess(t: DeptResp?) {
                deptResp.postValue(t ?: DeptResp().also { it.buildError("数据解析异常!") })
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                deptResp.postValue(DeptResp().also { it.buildError(throwable.msg) })
            }
        })
    }

    /**
     * Like the other list queries, a failure here posts an empty list with no message.
     */
    fun queryPeople() {
        ApiManager.postByModel(null, ApiConfig.PEOPLE_RETRIEVE, Any()).subscribe(object : CoreHttpSubscriber<List<NetPeople>> {
            override fun onSuccess(t: List<NetPeople>?) {
                peopleResp.postValue(t ?: ArrayList())
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                peopleResp.postValue(ArrayList())
            }
        })
    }

    /**
     * Role data is an object reply: a null body gets the same fixed parse-error message that
     * doLogin and queryProject use.
     */
    fun queryRole() {
        ApiManager.postByModel(null, ApiConfig.ROLE_RETRIEVE, Any()).subscribe(object : CoreHttpSubscriber<RoleResp> {
            override fun onSuccess(t: RoleResp?) {
                roleResp.postValue(t ?: RoleResp().also { it.buildError("数据解析异常!") })
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                roleResp.postValue(RoleResp().also { it.buildError(throwable.msg) })
            }
        })
    }

    /**
     * An empty body is sent, and a failure or null body gives observers an empty actor list.
     */
    fun queryActor() {
        ApiManager.postByModel(null, ApiConfig.ACTORS_RETRIEVE, Any()).subscribe(object : CoreHttpSubscriber<List<NetActor>> {
            override fun onSuccess(t: List<NetActor>?) {
                actorResp.postValue(t ?: ArrayList())
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                actorResp.postValue(ArrayList())
            }
        })
    }

    /**
     * The endpoint path is written here as a literal rather than taken from ApiConfig, so a change
     * to ApiConfig does not reach this request.
     */
    fun queryInspectors() {
        ApiManager.postByModel(null, "entity/inspectors/retrieve", Any()).subscribe(object : CoreHttpSubscriber<List<NetInspetor>> {
            override fun onSuccess(t: List<NetInspetor>?) {
                inspectorsResp.postValue(t ?: ArrayList())
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                inspectorsResp.postValue(ArrayList())
            }
        })
    }

    /**
     * Work sets follow the list pattern: an empty list on failure or null.
     */
    fun queryWorkSet() {
        ApiManager.postByModel(null, ApiConfig.WORK_SETS_RETRIEVE, Any()).subscribe(object : CoreHttpSubscriber<List<NetWorkSet>> {
            override fun onSuccess(t: List<NetWorkSet>?) {
                workSetResp.postValue(t ?: ArrayList())
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                workSetResp.postValue(ArrayList())
            }
        })
    }

    /**
     * Work items follow the same list pattern as queryWorkSet, writing to workItemResp.
     */
    fun queryWorkItem() {
        ApiManager.postByModel(null, ApiConfig.WORK_ITEMS_RETRIEVE, Any()).subscribe(object : CoreHttpSubscriber<List<NetWorkItem>> {
            override fun onSuccess(t: List<NetWorkItem>?) {
                workItemResp.postValue(t ?: ArrayList())
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                workItemResp.postValue(ArrayList())
            }
        })
    }

    /**
     * Check points are fetched with an empty body; a failure or null reply posts an empty list.
     */
    fun queryCheckPoint() {
        ApiManager.postByModel(null, ApiConfig.CHECKPOINTS_RETRIEVE, Any()).subscribe(object : CoreHttpSubscriber<List<NetCheckPoint>> {
            override fun onSuccess(t: List<NetCheckPoint>?) {
                checkPointResp.postValue(t ?: ArrayList())
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                checkPointResp.postValue(ArrayList())
            }
        })
    }

    /**
     * Unlike the other retrieve calls, this one is a GET with an empty parameter map. Only the
     * project list inside UsefulProjectResp is posted, and a null body or a null project list both
     * give an empty list.
     */
    fun queryUsefulProject() {
        ApiManager.getByParams(null, ApiConfig.USEFUL_PROJECT, LinkedHashMap()).subscribe(object : CoreHttpSubscriber<UsefulProjectResp> {
            override fun onSuccess(t: UsefulProjectResp?) {
                usefulProject.postValue(t?.project ?: ArrayList())
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                usefulProject.postValue(ArrayList())
            }
        })
    }

    /**
     * Plans follow the list pattern, with an empty list on failure.
     */
    fun queryPlan() {
        ApiManager.postByModel(null, ApiConfig.PLAN_RETRIEVE, Any()).subscribe(object : CoreHttpSubscriber<List<NetPlan>> {
            override fun onSuccess(t: List<NetPlan>?) {
                planResp.postValue(t ?: ArrayList())
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                planResp.postValue(ArrayList())
            }
        })
    }

    /**
     * Stages follow the list pattern, with an empty list on failure.
     */
    fun queryStage() {
        ApiManager.postByModel(null, ApiConfig.STAGES_RETRIEVE, Any()).subscribe(object : CoreHttpSubscriber<List<NetStagesBean>> {
            override fun onSuccess(t: List<NetStagesBean>?) {
                stagesResp.postValue(t ?: ArrayList())
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                stagesResp.postValue(ArrayList())
            }
        })
    }

    /**
     * Builds the ProjectCardReq filter that the other five queryCard methods and queryInspectorKb
     * repeat line for line, so a change to the filter rules must be made in each copy. A null year
     * falls back to the current year. Any other null argument leaves its field at whatever
     * ProjectCardReq starts with.
     */
    fun queryCardProject(
        year: String?,
        status: String?,
        constrstatus: String?,
        inspector: String?,
        actor: String?,
        plan: String?
    ) {
        val req = ProjectCardReq().also {
            // Year is sent as a two-element list holding the same year twice: an argument "Y"
            // gives [Y, Y]. When year is null, SimpleDateFormat("yyyy") formats the device clock
            // in the default time zone, so the default follows the device's date.
            it.year =
                if (year != null) mutableListOf(year, year) else SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))
                    .let { year -> mutableListOf(year, year) }
            if (status != null) {
                // The comparison is case-sensitive. "all" expands to [all, newcreate, continous],
                // while any other value v, including "All", becomes [v, all].
                it.constrtype = if (status.equals("all")) {
                    mutableListOf(status, "newcreate", "continous")
                } else {
                    mutableListOf(status, "all")
                }
            }
            if (constrstatus != null) {
                // constrstatus is not sent as a plain string; it is wrapped in a Type object
                // holding a one-element list.
                it.constrstatus = ProjectCardReq.Type().also {
                    it.type = mutableListOf(constrstatus)
                }
            }
            // inspector, actor and plan are each sent as a one-element list holding one ID object
            // with the given id.
            if (inspector != null) {
                it.inspector = mutableListOf(ProjectCardReq.ID().also {
                    it.id = inspector
                })
            }
            if (actor != null) {
                it.actor = mutableListOf(ProjectCardReq.ID().also {
                    it.id = actor
                })
            }
            if (plan != null) {
                it.plan = mutableListOf(ProjectCardReq.ID().also {
                    it.id = plan
                })
            }
        }

        GsonUtil.toJson(req)

        // A null body is posted as an error with a fixed message, not as null, so observers of
        // projectCardResp never receive null from this call.
        ApiManager.postByModel(null, ApiConfig.PROJECT_KAN_BAN_CARD, req).subscribe(object : CoreHttpSubscriber<ProjectCardResp> {
            override fun onSuccess(t: ProjectCardResp?) {
                projectCardResp.postValue(t ?: ProjectCardResp().also { it.buildError("数据异常") })
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                projectCardResp.postValue(ProjectCardResp().also { it.buildError(throwable.msg) })
            }
        })
    }

    /**
     * Builds the same request as queryCardProject from the same six arguments and sends it to the
     * by-stage endpoint; the reply goes to cardStageResp.
     */
    fun queryCardByState(
        year: String?,
        status: String?,
        constrstatus: String?,
        inspector: String?,
        actor: String?,
        plan: String?
    ) {
        val req = ProjectCardReq().also {
            it.year =
                if (year != null) mutableListOf(year, year) else SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))
                    .let { year -> mutableListOf(year, year) }
            if (status != null) {
                it.constrtype = if (status.equals("all")) {
                    mutableListOf(status, "newcreate", "continous")
                } else {
                    mutableListOf(status, "all")
                }
            }
            if (constrstatus != null) {
                it.constrstatus = ProjectCardReq.Type().also {
                    it.type = mutableListOf(constrstatus)
                }
            }
            if (inspector != null) {
                it.inspector = mutableListOf(ProjectCardReq.ID().also {
                    it.id = inspector
                })
            }
            if (actor != null) {
                it.actor = mutableListOf(ProjectCardReq.ID().also {
                    it.id = actor
                })
            }
            if (plan != null) {
                it.plan = mutableListOf(ProjectCardReq.ID().also {
                    it.id = plan
                })
            }
        }
        // A null body becomes a CardStageResp with the same fixed message that queryCardProject
        // uses.
        ApiManager.postByModel(null, ApiConfig.PROJECT_KAN_BAN_LEI_BIE_BY_STAGE, req).subscribe(object : CoreHttpSubscriber<CardStageResp> {
            override fun onSuccess(t: CardStageResp?) {
                cardStageResp.postValue(t ?: CardStageResp().also { it.buildError("数据异常") })
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                cardStageResp.postValue(CardStageResp().also { it.buildError(throwable.msg) })
            }
        })
    }

    /**
     * Uses the same filters as queryCardProject and sends them to the total-amount endpoint; the
     * reply goes to cardTotalAmount.
     */
    fun queryCardByTotalAmount(
        year: String?,
        status: String?,
        constrstatus: String?,
        inspector: String?,
        actor: String?,
        plan: String?
    ) {
        val req = ProjectCardReq().also {
            it.year =
                if (year != null) mutableListOf(year, year) else SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))
                    .let { year -> mutableListOf(year, year) }
            if (status != null) {
                it.constrtype = if (status.equals("all")) {
                    mutableListOf(status, "newcreate", "continous")
                } else {
                    mutableListOf(status, "all")
                }
            }
            if (constrstatus != null) {
                it.constrstatus = ProjectCardReq.Type().also {
                    it.type = mutableListOf(constrstatus)
                }
            }
            if (inspector != null) {
                it.inspector = mutableListOf(ProjectCardReq.ID().also {
                    it.id = inspector
                })
            }
            if (actor != null) {
                it.actor = mutableListOf(ProjectCardReq.ID().also {
                    it.id = actor
                })
            }
            if (plan != null) {
                it.plan = mutableListOf(ProjectCardReq.ID().also {
                    it.id = plan
                })
            }
        }
        // A failure posts a CardAmountResp with the failure's message, so this field still updates
        // when the request fails.
        ApiManager.postByModel(null, ApiConfig.PROJECT_KAN_BAN_LEI_BIE_BY_MONEY, req).subscribe(object : CoreHttpSubscriber<CardAmountResp> {
            override fun onSuccess(t: CardAmountResp?) {
                cardTotalAmount.postValue(t ?: CardAmountResp().also { it.buildError("数据异常") })
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                cardTotalAmount.postValue(CardAmountResp().also { it.buildError(throwable.msg) })
            }
        })
    }

    /**
     * Uses the same filters as queryCardProject, sent to the used-amount endpoint, with the reply
     * going to cardTotalAmountPercent.
     */
    fun queryCardByTotalAmountPercent(
        year: String?,
        status: String?,
        constrstatus: String?,
        inspector: String?,
        actor: String?,
        plan: String?
    ) {
        val req = ProjectCardReq().also {
            it.year =
                if (year != null) mutableListOf(year, year) else SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))
                    .let { year -> mutableListOf(year, year) }
            if (status != null) {
                it.constrtype = if (status.equals("all")) {
                    mutableListOf(status, "newcreate", "continous")
                } else {
                    mutableListOf(status, "all")
                }
            }
            if (constrstatus != null) {
                it.constrstatus = ProjectCardReq.Type().also {
                    it.type = mutableListOf(constrstatus)
                }
            }
            if (inspector != null) {
                it.inspector = mutableListOf(ProjectCardReq.ID().also {
                    it.id = inspector
                })
            }
            if (actor != null) {
                it.actor = mutableListOf(ProjectCardReq.ID().also {
                    it.id = actor
                })
            }
            if (plan != null) {
                it.plan = mutableListOf(ProjectCardReq.ID().also {
                    it.id = plan
                })
            }
        }
        ApiManager.postByModel(null, ApiConfig.PROJECT_KAN_BAN_LEI_BIE_BY_USE_MONEY, req).subscribe(object : CoreHttpSubscriber<CardAmountResp> {
            override fun onSuccess(t: CardAmountResp?) {
                cardTotalAmountPercent.postValue(t ?: CardAmountResp().also { it.buildError("数据异常") })
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                cardTotalAmountPercent.postValue(CardAmountResp().also { it.buildError(throwable.msg) })
            }
        })
    }

    /**
     * Uses the same filters as queryCardProject, sent to the yearly-amount endpoint, with the
     * reply going to cardYearAmount.
     */
    fun queryCardByYearAmount(
        year: String?,
        status: String?,
        constrstatus: String?,
        inspector: String?,
        actor: String?,
        plan: String?
    ) {
        val req = ProjectCardReq().also {
            it.year =
                if (year != null) mutableListOf(year, year) else SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))
                    .let { year -> mutableListOf(year, year) }
            if (status != null) {
                it.constrtype = if (status.equals("all")) {
                    mutableListOf(status, "newcreate", "continous")
                } else {
                    mutableListOf(status, "all")
                }
            }
            if (constrstatus != null) {
                it.constrstatus = ProjectCardReq.Type().also {
                    it.type = mutableListOf(constrstatus)
                }
            }
            if (inspector != null) {
                it.inspector = mutableListOf(ProjectCardReq.ID().also {
                    it.id = inspector
                })
            }
            if (actor != null) {
                it.actor = mutableListOf(ProjectCardReq.ID().also {
                    it.id = actor
                })
            }
            if (plan != null) {
                it.plan = mutableListOf(ProjectCardReq.ID().also {
                    it.id = plan
                })
            }
        }
        ApiManager.postByModel(null, ApiConfig.PROJECT_KAN_BAN_LEI_BIE_BY_YEAR_MONEY, req).subscribe(object : CoreHttpSubscriber<CardAmountResp> {
            override fun onSuccess(t: CardAmountResp?) {
                cardYearAmount.postValue(t ?: CardAmountResp().also { it.buildError("数据异常") })
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                cardYearAmount.postValue(CardAmountResp().also { it.buildError(throwable.msg) })
            }
        })
    }

    /**
     * Uses the same filters as queryCardProject, sent to the yearly used-amount endpoint, with the
     * reply going to cardYearAmountPercent.
     */
    fun queryCardByYearAmountPercent(
        year: String?,
        status: String?,
        constrstatus: String?,
        inspector: String?,
        actor: String?,
        plan: String?
    ) {
        val req = ProjectCardReq().also {
            it.year =
                if (year != null) mutableListOf(year, year) else SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))
                    .let { year -> mutableListOf(year, year) }
            if (status != null) {
                it.constrtype = if (status.equals("all")) {
                    mutableListOf(status, "newcreate", "continous")
                } else {
                    mutableListOf(status, "all")
                }
            }
            if (constrstatus != null) {
                it.constrstatus = ProjectCardReq.Type().also {
                    it.type = mutableListOf(constrstatus)
                }
            }
            if (inspector != null) {
                it.inspector = mutableListOf(ProjectCardReq.ID().also {
                    it.id = inspector
                })
            }
            if (actor != null) {
                it.actor = mutableListOf(ProjectCardReq.ID().also {
                    it.id = actor
                })
            }
            if (plan != null) {
                it.plan = mutableListOf(ProjectCardReq.ID().also {
                    it.id = plan
                })
            }
        }
        ApiManager.postByModel(null, ApiConfig.PROJECT_KAN_BAN_LEI_BIE_BY_YEAR_USE_MONEY, req).subscribe(object : CoreHttpSubscriber<CardAmountResp> {
            override fun onSuccess(t: CardAmountResp?) {
                cardYearAmountPercent.postValue(t ?: CardAmountResp().also { it.buildError("数据异常") })
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                cardYearAmountPercent.postValue(CardAmountResp().also { it.buildError(throwable.msg) })
            }
        })
    }

    /**
     * Each null argument leaves its filter unset. time may be "yyyy" or "yyyy-MM" and becomes a
     * two-element date list. project and type become one-element lists, and fixed is set only when
     * it is non-null.
     */
    fun queryQuestionRecord(
        time: String?,
        project: String?,
        type: String?,
        fixed: Boolean?
    ) {
        val req = QuestionListReq().also {
            if (project != null) {
                it.project = mutableListOf(project)
            }
            if (time != null) {
                // Both bounds are computed before date is assigned. If getTimeSecond throws on a
                // non-numeric part or a missing month, the exception is swallowed, date stays
                // unset and the query still runs without a date filter.
                try {
                    it.date = mutableListOf(getTimeFirst(time), getTimeSecond(time))
                } catch (_: Exception) {
                }
            }
            if (type != null) {
                it.type = mutableListOf(type)
            }
            if (fixed != null) {
                it.fixed = fixed
            }
        }
        // Question records follow the list pattern, so a failed request shows as an empty list
        // with no message.
        ApiManager.postByModel(null, ApiConfig.QUESTION_LIST, req).subscribe(object : CoreHttpSubscriber<List<NetProblemBean>> {
            override fun onSuccess(t: List<NetProblemBean>?) {
                questionRecordList.postValue(t ?: ArrayList())
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                questionRecordList.postValue(ArrayList())
            }
        })
    }

    /**
     * Uses the same date handling as queryQuestionRecord but filters only by project and time. A
     * time that cannot be parsed likewise drops the date filter without any error.
     */
    fun queryInspectorRecord(time: String?, project: String?) {
        val req = InspectListReq().also {
            if (project != null) {
                it.project = mutableListOf(project)
            }
            if (time != null) {
                try {
                    it.date = mutableListOf(getTimeFirst(time), getTimeSecond(time))
                } catch (_: Exception) {
                }
            }
        }
        ApiManager.postByModel(null, ApiConfig.RESULTS_RETRIEVE, req).subscribe(object : CoreHttpSubscriber<List<NetInspectorRecord>> {
            override fun onSuccess(t: List<NetInspectorRecord>?) {
                inspectorRecordList.postValue(t ?: ArrayList())
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                inspectorRecordList.postValue(ArrayList())
            }
        })
    }

    /**
     * Any string whose length is not 4 is treated as year-month and gets "-01" added as the day,
     * e.g. "yyyy-09" gives "yyyy-09-01 00:00:00". No check is made here, so a malformed value only
     * fails later in getTimeSecond.
     */
    private fun getTimeFirst(time: String): String {
        return if (time.length == 4) {
            "$time-01-01 00:00:00"
        } else {
            "$time-01 00:00:00"
        }
    }

    // "yyyy" -> first day of the following year; "yyyy-MM" -> first day of the following month
    private fun getTimeSecond(time: String): String {

        // A four-character string that is not a number throws NumberFormatException here; both
        // callers catch it.
        if (time.length == 4) {
            return "${Integer.parseInt(time) + 1}-01-01 00:00:00"
        } else {
            // Only the first two parts after splitting on '-' are read. A string that has no '-'
            // and is not four characters long throws IndexOutOfBoundsException at s[1].
            val s = time.split("-")
            val year: Int
            val month: Int
            // December rolls over: month 12 of year Y gives month 1 of year Y+1. Any other month m
            // simply becomes m+1 in the same year.
            if (Integer.parseInt(s[1]) == 12) {
                year = Integer.parseInt(s[0]) + 1
                month = 1
            } else {
                year = Integer.parseInt(s[0])
                month = Integer.parseInt(s[1]) + 1
            }
            // The month is zero-padded to two digits, so month 9 gives "09" and month 10 stays
            // "10", matching the shape getTimeFirst produces. The year is not padded.
            return "$year-${if (month < 10) "0$month" else "$month"}-01 00:00:00"
        }

    }

    /**
     * Sends the caller's record unchanged as the request body and posts the record the server
     * returns. On failure a fresh NetInspectorRecord with buildError set is posted, so observers
     * must check its error state before using its fields.
     */
    fun uploadInspectorRecord(req: NetInspectorRecord) {
        ApiManager.postByModel(null, ApiConfig.UPLOAD_INS_AND_QUESTION, req).subscribe(object : CoreHttpSubscriber<NetInspectorRecord> {
            override fun onSuccess(t: NetInspectorRecord?) {
                uploadInspectorResp.postValue(t ?: NetInspectorRecord().also { it.buildError("数据异常") })
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                uploadInspectorResp.postValue(NetInspectorRecord().also { it.buildError(throwable.msg) })
            }
        })
    }

    /**
     * Works like uploadInspectorRecord but calls the update endpoint and posts to
     * updateInspectorResp, so create results and edit results are observed separately.
     */
    fun updateInspectorRecord(req: NetInspectorRecord) {
        ApiManager.postByModel(null, ApiConfig.UPDATE_INS_AND_QUESTION, req).subscribe(object : CoreHttpSubscriber<NetInspectorRecord> {
            override fun onSuccess(t: NetInspectorRecord?) {
                updateInspectorResp.postValue(t ?: NetInspectorRecord().also { it.buildError("数据异常") })
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                updateInspectorResp.postValue(NetInspectorRecord().also { it.buildError(throwable.msg) })
            }
        })
    }

    /**
     * Sends the question id, the auditid and the new fixed flag together. The reply goes to
     * updateQuesResp as a FixedProgramResp, and a null body gets its own fixed message.
     */
    fun updateQuestion(id: String, auditid: String, fixed: Boolean) {
        val req = UpdateQuesReq().also {
            it.id = id
            it.auditid = auditid
            it.fixed = fixed
        }
        ApiManager.postByModel(null, ApiConfig.QUESTION_UPDATE, req).subscribe(object : CoreHttpSubscriber<FixedProgramResp> {
            override fun onSuccess(t: FixedProgramResp?) {
                updateQuesResp.postValue(t ?: FixedProgramResp().also { it.buildError("系统异常") })
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                updateQuesResp.postValue(FixedProgramResp().also { it.buildError(throwable.msg) })
            }
        })
    }

    /**
     * Builds the queryCardProject filter plus an optional project id, and posts the reply to
     * inspectorKbResp.
     */
    fun queryInspectorKb(
        year: String?,
        status: String?,
        constrstatus: String?,
        inspector: String?,
        actor: String?,
        plan: String?,
        project: String?
    ) {
        val req = ProjectCardReq().also {
            it.year =
                if (year != null) mutableListOf(year, year) else SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))
                    .let { year -> mutableListOf(year, year) }
            if (status != null) {
                it.constrtype = if (status.equals("all")) {
                    mutableListOf(status, "newcreate", "continous")
                } else {
                    mutableListOf(status, "all")
                }
            }
            if (constrstatus != null) {
                it.constrstatus = ProjectCardReq.Type().also {
                    it.type = mutableListOf(constrstatus)
                }
            }
            if (inspector != null) {
                it.inspector = mutableListOf(ProjectCardReq.ID().also {
                    it.id = inspector
                })
            }
            if (actor != null) {
                it.actor = mutableListOf(ProjectCardReq.ID().also {
                    it.id = actor
                })
            }
            if (plan != null) {
                it.plan = mutableListOf(ProjectCardReq.ID().also {
                    it.id = plan
                })
            }
            // project follows the same one-element ID list form as inspector, actor and plan.
            if (project != null) {
                it.project = mutableListOf(ProjectCardReq.ID().also {
                    it.id = project
                })
            }
        }

        ApiManager.postByModel(null, ApiConfig.PROJECT_QUESTION_INS_LIST, req).subscribe(object : CoreHttpSubscriber<InspectorsKbResp> {
            override fun onSuccess(t: InspectorsKbResp?) {
                inspectorKbResp.postValue(t ?: InspectorsKbResp().also { it.buildError("数据异常") })
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                inspectorKbResp.postValue(InspectorsKbResp().also { it.buildError(throwable.msg) })
            }
        })
    }

    /**
     * Unlike the card queries, year is not a parameter: it is always the device's current year,
     * twice. The status and constrstatus lists are passed in as given, not copied, under
     * stagestatus and constrstatus.
     */
    fun queryDealKb(status: List<String>?, constrstatus: List<String>?, project: String?) {
        val req = ProjectDealKbReq().also {
            it.year = SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis())).let { year -> mutableListOf(year, year) }
            if (status != null) {
                it.stagestatus = ProjectDealKbReq.Type().also {
                    it.type = status
                }
            }
            if (constrstatus != null) {
                it.constrstatus = ProjectDealKbReq.Type().also {
                    it.type = constrstatus
                }
            }
            if (project != null) {
                it.project = mutableListOf(ProjectDealKbReq.ID().also {
                    it.id = project
                })
            }
        }

        Log.e("---->", GsonUtil.toJson(req))

        // A null body or a failure both post a DealKbResp with buildError set.
        ApiManager.postByModel(null, ApiConfig.PROJECT_KAN_BAN_DEAL, req).subscribe(object : CoreHttpSubscriber<DealKbResp> {
            override fun onSuccess(t: DealKbResp?) {
                dealKbResp.postValue(t ?: DealKbResp().also { it.buildError("数据异常") })
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                dealKbResp.postValue(DealKbResp().also { it.buildError(throwable.msg) })
            }
        })
    }

    /**
     * workitemstatus is set on every call, even when workItem is null, so its type may be null
     * while the object itself is present. project and stage lists are built only for non-null
     * arguments, and an empty argument gives an empty list rather than an absent one.
     */
    fun queryDealList(projectId: List<String>?, stageId: List<String>?, workItem: List<String>?) {
        val req = ProjectDealReq().also {
            it.workitemstatus = ProjectDealReq.WorkItemStatus().also {
                it.type = workItem
            }
            if (projectId != null) {
                it.project = ArrayList()
                // Each id becomes its own ID object in input order; duplicate ids are kept.
                for (i in projectId) {
                    it.project?.add(ProjectDealReq.ID().also {
                        it.id = i
                    })
                }
            }
            if (stageId != null) {
                it.stage = ArrayList()
                for (i in stageId) {
                    it.stage?.add(ProjectDealReq.ID().also {
                        it.id = i
                    })
                }
            }
        }

        Log.e("----->", GsonUtil.toJson(req))

        // A null body is reported with a different fixed message from the other queries, and a
        // failure carries the failure's own message.
        ApiManager.postByModel(null, ApiConfig.PROJECT_WORK_ITEM_STATUS, req).subscribe(object : CoreHttpSubscriber<DealListResp> {
            override fun onSuccess(t: DealListResp?) {
                dealListResp.postValue(t ?: DealListResp().also { it.buildError("未知异常") })
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                dealListResp.postValue(DealListResp().also { it.buildError(throwable.msg) })
            }
        })
    }

    /**
     * Sends the caller's UpdateDealReq as built; nothing here checks it. The reply goes to
     * updateDealResp.
     */
    fun updateDeal(req: UpdateDealReq) {
        ApiManager.postByModel(null, ApiConfig.PROJECT_KAN_BAN_DEAL_UPDATE, req).subscribe(object : CoreHttpSubscriber<UpdateDealResp> {
            override fun onSuccess(t: UpdateDealResp?) {
                updateDealResp.postValue(t ?: UpdateDealResp().also { it.buildError("数据异常") })
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                updateDealResp.postValue(UpdateDealResp().also { it.buildError(throwable.msg) })
            }
        })
    }

    /**
     * Wraps a single file in a FileRequest. The file's name serves as both fileName and key, and
     * the type is set to image/png whatever the file holds.
     */
    fun uploadFile(file: File) {
        val request = FileRequest().also {
            it.files.add(FileRequest.FileModel().also {
                it.file = file
                it.fileName = file.name
                it.key = file.name
                it.fileType = "image/png"
            })
        }

        // Uses ApiManager.uploadFile rather than postByModel, and the reply goes to
        // uploadFileResp.
        ApiManager.uploadFile(null, ApiConfig.UPLOAD_FILE, request).subscribe(object : CoreHttpSubscriber<UploadFileResp> {
            override fun onSuccess(t: UploadFileResp?) {
                uploadFileResp.postValue(t ?: UploadFileResp().also { it.buildError("数据异常") })
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                uploadFileResp.postValue(UploadFileResp().also { it.buildError(throwable.msg) })
            }
        })
    }

    /**
     * Sends an empty body. A null reply becomes a JurisdictionResp with a fixed error message, and
     * a failure carries the failure's own message.
     */
    fun getJurisdiction() {
        ApiManager.postByModel(null, ApiConfig.EDGE_RETRIEVE, Any()).subscribe(object : CoreHttpSubscriber<JurisdictionResp> {
            override fun onSuccess(t: JurisdictionResp?) {
                jurisdictionResp.postValue(t ?: JurisdictionResp().also { it.buildError("数据异常") })
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                jurisdictionResp.postValue(JurisdictionResp().also { it.buildError(throwable.msg) })
            }
        })
    }

    /**
     * Either id may be null, which leaves that filter unset; with both null an empty TeamMemberReq
     * is sent. Each non-null id is placed in a one-element list through the TeamMemberReq.ID
     * constructor.
     */
    fun getTeamMember(actorId: String?, inspectorId: String?) {
        val req = TeamMemberReq().also {
            if (actorId != null) {
                it.actor = mutableListOf(TeamMemberReq.ID(actorId))
            }
            if (inspectorId != null) {
                it.inspector = mutableListOf(TeamMemberReq.ID(inspectorId))
            }
        }
        // A null body gets its own fixed message here; a failure posts the failure's message to
        // teamMemberResp.
        ApiManager.postByModel(null, ApiConfig.GET_TEAM_MEMBER, req).subscribe(object : CoreHttpSubscriber<TeamPeopleResp> {
            override fun onSuccess(t: TeamPeopleResp?) {
                teamMemberResp.postValue(t ?: TeamPeopleResp().also { it.buildError("获取成员信息异常") })
            }

            override fun onFailed(throwable: CoreHttpThrowable) {
                teamMemberResp.postValue(TeamPeopleResp().also { it.buildError(throwable.msg) })
            }
        })
    }
}
