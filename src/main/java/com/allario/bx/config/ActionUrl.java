/*
 * Holds the full request URL for each server action the client calls. Each URL is built once, at
 * class initialization, by prefixing a path with the base address taken from the service_address
 * string resource. Java runs the field initializers top to bottom: ACTION_URL is read first, then
 * each URL field calls getResultUrl, which appends its path to that base. APKURL first gets its
 * path from getApkUrl, which depends on VersionCodeConstant.UNIQUECODE, so touching this class
 * also initializes that interface. The values are captured once; a later change to the base
 * resource reaches no field unless that field is reassigned.
 */
package com.allario.bx.config;

import com.allario.bx.OAApplication;
import com.allario.bx.R;
import com.allario.bx.util.StringUtils;

/**
 * All members are static, so the class is used without instances. Every field but ACTION_URL is
 * public static and not final, so any code can overwrite a URL at runtime, and that change holds
 * for the whole process. Some fields hold identical strings, such as GET_NO_APPLY and
 * GET_YES_APPLY, VOTE_GET_COMPANY_INFO and VOTE_GET_ME_DATYE, or QUEST_ME_SENDING and
 * QUEST_ANSION_TONGJI, so the URL alone cannot tell them apart. Some paths already carry a query
 * string, such as VOTE_GET_ME_START, QUEST_HISTROY and GET_News_LIST, so parameters added to those
 * must start with & rather than ?. The HLEATH_ fields use the same base as the rest.
 */
public class ActionUrl {
	
	/**
	 * This must stay the first static field. Its value comes from a method call, so it is not a
	 * compile-time constant, and Java runs static initializers in textual order. A URL field
	 * declared above it would call getResultUrl while this is still null. new StringBuffer(null)
	 * then throws NullPointerException, and class initialization fails with
	 * ExceptionInInitializerError. Any failure here, including OAApplication.getInstance() not yet
	 * yielding an instance when the class is first used, has the same effect. After that, every
	 * later access to the class throws NoClassDefFoundError.
	 */
	public static  final String ACTION_URL = OAApplication.getInstance().getString(R.string.service_address);
	
	/**
	 * 获取部门和用户信息
	 */
	public static String GET_DEPS_USERS = getResultUrl("/system/dept!getDeptListForAndroid.action");
	/**
	 * 获取审批列表
	 */
	public static String GET_ALLEXA_APP = getResultUrl("/appr/approve!executeGetListData.action");
	/**
	 * 发表新考勤
	 */
	public static String ADD_COMMAPP = getResultUrl("/appr/approve!saveAppl.action");
	/**
	 * 获取考勤详情
	 */
	public static String GET_EXABYID = getResultUrl("/appr/approve!input.action");
	/**
	 * 提交审批
	 */
	public static String SUMBIT_EXAMINE = getResultUrl("/appr/approve!approveAppl.action");
	/**
	 * 字典参数
	 */
	public static String GET_ALLDICDATA = getResultUrl("/system/paramType!executeGetAllForAndroid.action");
	/**
	 * 查询首页数据
	 */
	public static String GET_UPDTEHOMEDATA = getResultUrl("/system/user!androidLoginTipsInterface.action");
	/**
	 * 获取邮件列表
	 */
	public static String GET_ALLEMAILS = getResultUrl("/personoa/mailInfo!executeGetListData.action");
	/**
	 * 获取邮件详情
	 */
	public static String GET_EMAILBYID = getResultUrl("/personoa/mailInfo!input.action");
	/**
	 * 保存邮件
	 */
	public static String SEND_EMAIL = getResultUrl("/personoa/mailInfo!saveMail.action");
	/**
	 * 删除已收邮件
	 */
	public static String DEL_RECIEVERMAIL = getResultUrl("/personoa/mailInfo!delRecieverMail.action");
	/**
	 * 删除已发邮件
	 */
	public static String DEL_SENDERMAIL = getResultUrl("/personoa/mailInfo!delSenderMail.action");
	/**
	 * 获取总结列表
	 */
	public static String GET_ALLSUMMARY = getResultUrl("/personoa/reportInfo!executeGetListData.action");
	/**
	 * 获取总结详情
	 */
	public static String GET_SUMMARYBYID = getResultUrl("/personoa/reportInfo!input.action");
	/**
	 * 发总结
	 */
	public static String ADD_SUMMARY = getResultUrl("/personoa/reportInfo!saveReport.action");
	/**
	 * 已审
	 */
	public static String READ_SUUMMARY = getResultUrl("/personoa/reportInfo!approveReport.action");
	
	/**
	 * 登录url
	 */
	public static String LOGIN_RUL = getResultUrl("/j_security_check");
	
	/**
	 * 个人报销未审批
	 */
	public static String GET_NO_APPLY = getResultUrl("/personoa/wipeout!list.action");
	/**
	 * 个人报销已审批
	 */
	public static String GET_YES_APPLY  = getResultUrl("/personoa/wipeout!list.action");
	/**
	 * 获取报销单详情
	 */
	public static String GET_APPLYDETAIL  = getResultUrl("/personoa/wipeout!getWipeoutAuditingDetail.action");
	/**
	 * 获取报销单基本信息
	 */
	public static String GET_APPLYDETAIL_INFO = getResultUrl("/personoa/wipeout!getWipeoutInfo.action");
	/**
	 * 报销单审批提交
	 */
	public static String SAVE_AUDITOR = getResultUrl("/personoa/wipeout!auditingToNextAuditor.action");
	/**
	 * 驳回请求
	 */
	public static String BACK_AUDITOR = getResultUrl("/personoa/wipeout!backToApplyer.action");
	/**
	 * 保存报销信息
	 */
	public static String SAVE_APPLY  = getResultUrl("/personoa/wipeout!saveWipeout.action");
	/**
	 * 申请失败的提交申请
	 */
	public static String SAVE_APPLY_BACK = getResultUrl("/personoa/wipeout!saveWipeoutEdit.action");
	/**
	 * 删除报销信息
	 */
	public static String DELETE_APPLY  = getResultUrl("/personoa/wipeout!deleteWipeouts.action");
	
	
	/**
	* 直接送审财务
	*/
	public static String  TOAUDITOR = getResultUrl("/personoa/wipeout!subFormToAuditor.action");
	/**
	* 重新申请
	*/
	public static String  CREATFORM = getResultUrl("/personoa/wipeout!createFormAgain.action");
	
	/**
	 * 参加的活动
	 */
	public static String GET_JOIN_MEETING  = getResultUrl("/groupoa/meeting!join.action");
	/**
	 * 未确定活动
	 */
	public static String GET_UNSURE_MEETING  = getResultUrl("/groupoa/meeting!confirm.action");
	/**
	 * 会议纪要
	 */
	public static String GET_SUMMARY_MEETING = getResultUrl("/groupoa/meeting/memo!todo.action");
	/**
	 * 我创建的会议
	 */
	public static String GET_CREATE_MEETING = getResultUrl("/groupoa/meeting!list.action");
	/**
	 * 创建新会议
	 */
	public static String CREATE_NEW_MEETING =  getResultUrl("/groupoa/meeting!create.action");
	/**
	 * 编辑会议
	 */
	public static String UPDATE_MEETING =  getResultUrl("/groupoa/meeting!update.action");
	
	/**
	 * 获取会议纪要
	 */
	public static String GET_SUMMARY = getResultUrl("/groupoa/meeting/memo!show.action");
	
	/**
	 * 创建会议纪要
	 */
	public static String CREATE_SUMMAY = getResultUrl("/groupoa/meeting/memo!create.action");
	/**
	 * 参加会议
	 */
	public static String JOIN_MEETING = getResultUrl("/groupoa/meeting/staff!join.action");
	/**
	 * 查询会议详情
	 */
	public static String GET_MEETING_DETAIL = getResultUrl("/groupoa/meeting!show.action");
	/**
	 * 拒绝会议
	 */
	public static String REJECT_MEETING = getResultUrl("/groupoa/meeting/staff!reject.action");
	/**
	 * 提交会议
	 */
	public static String COMMIT_MEETING = getResultUrl("/groupoa/meeting!publish.action");
	/**
	 * 取消会议
	 */
	public static String CANCLE_MEETING = getResultUrl("/groupoa/meeting!cancel.action");
	/**
	 * 获取会议室列表
	 */
	public static String GET_MEETING_ROOMS = getResultUrl("/groupoa/meeting/room!searchMeetingRoom.action");
	
	/**
	 * 检查会议室占用情况
	 */
	public static String CHECK_MEETING_ROOMS = getResultUrl("/groupoa/meeting/room!check.action");
	/**
	 * 添加会议室
	 */
	public static String IMPRO_MEETING_ROOMS = getResultUrl("/groupoa/meeting/room!gotoMeeting.action");
	
	/**
	 * 获取任务详情
	 */
	public static String GET_TASK_DETAIL = getResultUrl("/personoa/tasks!checkTask.action");
	
	/**
	 * 更新任务进度
	 */
	public static String UPDATE_TASK_SCHEDULE = getResultUrl("/personoa/tasks!updateSchedule.action");
	/**
	 * 新建/编辑任务
	 */
	public static String SAVE_OR_UPDATE_TASK = getResultUrl("/personoa/tasks!saveOrUpdateData.action");
	
	/**
	 * 获取子任务
	 */
	public static String GET_CHILD_TASKS = getResultUrl("/personoa/tasks!getChildTasks.action");
	
	/**
	 * 获取任务列表
	 */
	public static String LIST_TASKS = getResultUrl("/personoa/tasks!list.action");
	
	/**
	 * 审核点赞
	 */
	public static String UPDATE_TASK = getResultUrl("/personoa/tasks!updateTask.action");
	
	
	/**
	 * 查询最新动态
	 */
	public static String GET_NEWLY_INFO = getResultUrl("/personoa/affair!list.action");
	/**
	 * 查询日程安排
	 */
	public static String GET_STAND_LIST = getResultUrl("/personoa/schedule!list.action");
	/**
	 * 保存工作计划
	 */
	public static String SAVE_PLAN = getResultUrl("/personoa/plan!savePlan.action");
	/**
	 * 查询工作计划下级
	 */
	public static String LIST_PLAN = getResultUrl("/personoa/plan!list.action");
	/**
	 * 查询工作计划上级
	 */
	public static String RECIVE_LIST_PLAN = getResultUrl("/personoa/plan!executeGetListData.action");
	/**
	 * 查询工作计划上级已审列表
	 */
	public static String READ_PLAN = getResultUrl("/personoa/plan!approvePlan.action");
	/**
	 * 查询工作计划详情
	 */
	public static String GET_PLAN_DETAIL = getResultUrl("/personoa/plan!getPlanDetail.action");
	/**
	 * 修改工作计划
	 */
	public static String UPDATE_PLAN = getResultUrl("/personoa/plan!updatePlan.action");
	
	/**
	 * 新增群组
	 */
	public static String ADD_GROUP = getResultUrl("/personoa/cGroup!saveCGroup.action");
	
	/**
	 * 群组列表
	 */
	public static String LIST_GROUP = getResultUrl("/personoa/cGroup!list.action");
	
	/**
	 * 群组详情
	 */
	public static String SHOW_GROUP_DETAIL = getResultUrl("/personoa/cGroup!showGroupDetail.action");
	/**
	 * 群组管理
	 */
	public static String MANAGE_UPDATE_GROUP = getResultUrl("/personoa/cGroup!manageupdateGroup.action");
	/**
	 * 增加群组成员
	 */
	public static String SAVE_GROUP_MEMBER = getResultUrl("/personoa/cGroupMember!saveGroupMember.action");
	/**
	 * 删除群组成员
	 */
	public static String MANAGE_GROUP_MEMBER = getResultUrl("/personoa/cGroupMember!manageGroupMember.action");
	
	/**
	 * 群组共享
	 */
	public static String ADD_GROUP_SHARE = getResultUrl("/personoa/cGroupFile!save.action");
	
	/**
	 * 获取共享列表
	 */
	public static String GET_GROUP_SHARE_LIST = getResultUrl("/personoa/cGroupFile!list.action");
	
	/**
	 * 删除共享
	 */
	public static String DEL_GROUP_SHARE = getResultUrl("/personoa/cGroupFile!delete.action");
	/**
	 * 获取群聊消息
	 */
	public static String GROUP_CONTENT = getResultUrl("/personoa/chat!getChatContents.action");
	/**
	 * 获取群聊消息的条数
	 */
	public static String GROUP_COUNTS = getResultUrl("/personoa/chat!getTotalCounts.action");
	/**
	 * 获取有无新消息
	 */
	public static String GROUP_COUNTS_REMID = getResultUrl("/personoa/chat!getChatContentRemind.action");
	/**
	 * 更新用户最后一基地阅读群消息的时间
	 */
	public static String GROUP_UPDATETIME = getResultUrl("/personoa/chat!updateOnLineTime.action");
	/**
	 * 根据对象ID ：获取当前群组
	 */
	public static String GROUP_ID = getResultUrl("/personoa/cGroup!chart_together.action");
	
	/**
	 * 获取最后一条消息
	 */
	public static String GROUP_LATESCONTENT = getResultUrl("/personoa/chat!getLatestContent.action");
	
	/**
	 * 发送消息 
	 */
	public static String GROUP_CONTENT_SEND = getResultUrl("/personoa/chat!saveContent.action");
	/**
	 * 发送语音
	 */
	public static String GROUP_CONTENT_VOICE = getResultUrl("/personoa/chat!upLoadFile.action");
	
	
	/**
	 * 获取通知公告
	 */
	public static String GET_NOTICE_LIST_INFO = getResultUrl("/groupoa/notice!list.action");
	
	/**
	 * 获取通知公告评论列表
	 */
	public static String GET_NOTICE_POST_CONENTS = getResultUrl("/groupoa/notice!getNoticeCommentContents.action");
	
	/**
	 * 保存评论信息
	 */
	public static String NOTICE_POST_CONENTS = getResultUrl("/groupoa/notice!publishComment.action");
	
	/**
	 * 获取通告详情
	 */
	public static String GET_NOTICE_INFO = getResultUrl("/groupoa/notice!show.action");
	
	/**
	 * 创建通告
	 */
	public static String CRREATE_NOTICE = getResultUrl("/groupoa/notice!create.action");
	
	/**
	 * 修改通告
	 */
	public static String UPDATE_NOTICE = getResultUrl("/groupoa/notice!update.action");
	
	/**
	 * 通告已经发布列表
	 */
	public static String GET_NOTICE_LIST_PUBLIC = getResultUrl("/groupoa/notice!publish.action");
	
	
	/**
	 * 保存未发布的消息
	 */
	public static String GET_NOTICE_LIST_UNPUBLIC = getResultUrl("/groupoa/notice!unpublish.action");
	
	/**
	 * 提醒通告列表
	 */
	public static String GET_RMINDS_BY_SOURCETYPE = getResultUrl("/personoa/remind!getRmindsByReceiver.action");
	/**
	 * 更新提醒
	 */
	public static String UPDATE_REMINDLIST = getResultUrl("/personoa/remind!androidShow.action");
	
	
	/**
	 * 通过用户名获取验证码
	 */
	public static String GET_VALIDATE_BY_NAME = getResultUrl("/system/user!sendRadomNumber.action");
	/**
	 * 发送验证码
	 */
	public static String SEND_VALIDATE = getResultUrl("/system/user!checkChangPassword.action");
	/**
	 * 设置新密码
	 */
	public static String SETTING_NEW_PWD = getResultUrl("/system/user!changPassword.action");
	
	/**
	 * 邀请朋友
	 */
	public static String SENT_INVIE_FRIEND = getResultUrl("/personassis/register!androidInvitePerson.action");
	/**
	 * 朋友注册
	 */
	public static String REGISTER = getResultUrl("/personassis/register!androidRegister.action");
	
	/**
	 * 找回密码
	 */
	public static String GET_NEW_PWD = getResultUrl("/system/user!sendPwdEmil.action");
	
	/**
	 * 查询通讯录公共的
	 */
	public static String GET_ADDLIST_COM = getResultUrl("/personassis/contact!getCompanyContact.action");
	

	/**
	 * 查询通讯录个人的
	 */
	public static String GET_ADDLIST_PER = getResultUrl("/personassis/contact!getList.action");
	
	/**
	 * 查询通讯录详细信息
	 */
	public static String GET_ADDLIST_DETAILS = getResultUrl("/personassis/contact!input.action");
	
	/**
	 * 查询通讯录公共详细信息
	 */
	public static String GET_ADDLIST_DETAILS_COM = getResultUrl("/personassis/contact!getCompanyContactInfo.action");
	/**
	 * 保存通讯录个人的
	 */
	public static String ADD_ADDLIST_PER = getResultUrl("/personassis/contact!saveOrUpdateContact.action");
	/**
	 * 查询群组
	 */
	public static String GET_ADDLIST_GROUP = getResultUrl("/personoa/cGroup!getGroupByCurUserId.action");
	/**
	 * 删除个人通讯录群组
	 */
	public static String DEL_ADDLIST_PER = getResultUrl("/personassis/contact!deleteContact.action");
	
	/**
	 * 下载最新apk链接地址
	 */
	public static String  APKURL = getResultUrl(getApkUrl(VersionCodeConstant.UNIQUECODE));
	/**
	 * 检查版本更新链接
	 */
	public static String CHECKVERSIONURL = getResultUrl("/apkversion/apkaction!getLastApkVersion2.action");

	
	/**
	 * 刷新提醒列表
	 */
	public static String REMIND_PULL = getResultUrl("/personoa/remind!pull.action");
	/**
	 * 提醒状态
	 */
	public static String REMIND_STATS = getResultUrl("/personoa/remind!updateReadedState.action");
	
	/**
	 * 传真列表
	 */
	public static String GET_FAX_LIST = getResultUrl("/personassis/fax!getList.action");
	/**
	 * 获取传真信息
	 */
	public static String GET_FAX_INFO = getResultUrl("/personassis/fax!input.action");
	/**
	 * 创建、编辑传真
	 */
	public static String CREATE_EDIT_FAX = getResultUrl("/personassis/fax!saveOrUpdateFax.action");
	

	/**
	 * 修改新密码
	 */
	public static String UPDATE_NEW_PWD = getResultUrl("/system/user!andriodUpdatePwd.action");
	
	/**
	 * 创建建议
	 */
	public static String CREATE_SUGGESTION = getResultUrl("/personassis/feedBack!saveOrUpdateFeedBack.action");
	/**
	 * 获取历史建议列表
	 */
	public static String GET_HISTORY_SUGGESTION = getResultUrl("/personassis/feedBack!getList.action");
	/**
	 * 获取建议详情
	 */
	public static String GET_SUGGESTION_DETAIL = getResultUrl("/personassis/feedBack!input.action");
	
	/**
	 * 上传错误日志
	 */
	public static String UPLOAD_ERROR_LOG = getResultUrl("/filecabinet/file!uploadMobleLog.action");
	
	/**
	 * 获取文件柜列表
	 */
	public static String GET_FILE_CABINET_LIST = getResultUrl("/filecabinet/dir!list.action");
	
	
	/**
	 * 文件柜上传文件
	 */
	public static String FILE_CABINET_UPLOAD_FILE = getResultUrl("/filecabinet/file!save.action");
	
	/**
	 * 文件柜文件收藏
	 */
	public static String FILE_CABINET_COLLECT = getResultUrl("/filecabinet/file!collectOrshare.action");
	
	/**
	 * 文件柜删除
	 */
	public static String FILE_CABINET_DEL = getResultUrl("/filecabinet/file!delete.action");	
	
	/**
	 * 文件柜目录列表
	 */
	public static String GET_DIR_INFO = getResultUrl("/filecabinet/dir!getAllDirByCondition.action");
	
	/**
	 * 查看个人信息
	 */
	public static String GET_PERSON_INFO = getResultUrl("/userInfo/user!getMyUserInfo.action");
	
	/**
	 *修改个人信息
	 */
	public static String EDIT_PERSON_INFO = getResultUrl("/userInfo/user!updateMyUserInfo.action");
		
	/**
	 *保存个人照片
	 */
	public static String SAVE_PERSON_INFO = getResultUrl("/userInfo/user!saveMyPhoto.action");
	
	/**
	 * 优化投票
	 * 保存投票
	 */
	public static String VOTE_SAVE_INFO  = getResultUrl("/personoa/vote!saveOrUpdateVote.action");
	
	/**
	 * 获取全公司投票信息
	 */
	public static String VOTE_GET_COMPANY_INFO  = getResultUrl("/personoa/vote!getList.action");
	
	/**
	 * 获取我发表的投票
	 */
	public static String VOTE_GET_ME_START  = getResultUrl("/personoa/vote!getList.action?type=launchedVote");
	
	/**
	 * 获取我参与的投票
	 */
	public static String VOTE_GET_ME_CANYU = getResultUrl("/personoa/vote!getMyInvolvedVote.action");
	
	/**
	 * 查看投票统计
	 */
	public static String VOTE_GET_ME_DATYE  = getResultUrl("/personoa/vote!getList.action");
	
	/**
	 * 提交测试
	 */
	public static String  VOTE_CANYU = getResultUrl("/personoa/vote!dealVote.action");
	
	/**
	 * 查看统计详情
	 */
	public static String VOTE_ITEMS = getResultUrl("/personoa/vote!viewVote.action");
	/**
	 * 终止投票问题
	 */
	public static String VOTE_STOP = getResultUrl("/personoa/vote!stopVote.action");
	/**
	* 删除投票
	 */
	public static String VOTE_DEL  = getResultUrl("/personoa/vote!deleteVote.action");
	
	/**
	 * 查看结果
	 */
	public static String VOTE_ME_CAN = getResultUrl("/personoa/vote!involveVote.action");
	
	/**
	 * 查看投票结果
	 */
	public static String VOTE_ITEMS_TONGJI = getResultUrl("/personoa/vote!voteStatisticsByVoteId.action");
	
	
	
	
	/**
	 * 保存通讯录信息
	 */
	public static String MULTICALL_SAVE  = getResultUrl("/multicall/multicall!saveOrUpdate.action");
	/**
	 * 获取通讯录列表
	 */
	public static String MULTICALL_LIST = getResultUrl("/multicall/multicall!list.action");
	
	/**
	 * 更新通讯录
	 */
	public static String MULTICALL_UPDATE = getResultUrl("/multicall/multicall!Update.action");
	
	/**
	 * 获取调查问券历史记录
	 */
	public static String QUEST_HISTROY  = getResultUrl("/personoa/ques!getQuestionnaireList.action?type=deptQues&currentMenu=ques");
	
	/**
	 * 获取我参与的问卷
	 */
	public static String QUEST_ME_CANYU  = getResultUrl("/personoa/ques!getMyInvolvedQues.action");
	
	/**
	 * 获取我发起的问卷
	 */
	public static String QUEST_ME_SENDING = getResultUrl("/personoa/ques!getQuestionnaireList.action?type=launchedQues");
	
	/**
	 * 调查问券问题提交
	 */
	public static String QUEST_SUBMUT_ANSION = getResultUrl("/personoa/ques!dealQues.action");
	/**
	 * 问卷统计
	 */
	public static String QUEST_ANSION_TONGJI = getResultUrl("/personoa/ques!getQuestionnaireList.action?type=launchedQues");
	
	/**
	 * 问卷查看统计
	 */
	public static String QUEST_SHOW_ANSION = getResultUrl("/personoa/ques!showQuesInfo.action?quesId=31");
		
	/**
	 * 删除附件
	 */
	public static String DEL_ATTACHMENT = getResultUrl("/attachment!destory.action");
	/**
	 * 邮件权限
	 */
	public static String GET_PURVIEW = getResultUrl("/system/dept!getAuthorizeForAndroid.action");
	/**
	 * 邮件短信提醒
	 */
	public static String SEND_HY_EMAINl = getResultUrl("/system/user!oaWebservice.action");

	/**
	 * 传真发送 
	 */
	public static String SUBOFFICE = getResultUrl("/intf/oaws!submitDoc.action");
	
	/**
	 * 保存草稿
	 */
	public static String SAVE_EMAIL_TOSERVICE= getResultUrl("/intf/oaws!oaSaveEmail.action");
	
	/**
	 * 发送邮件
	 */
	public static String SEND_EMAIL_TOSERVICE= getResultUrl("/intf/oaws!oaSendEmail.action");
	
	
	/**
	 * 物资管理保存
	 */
	public static String GOODS_INFO_SAVE = getResultUrl("/personoa/goods!save.action");	
	
	
	/***
	 * 获取新闻列表
	 */
	public static String GET_News_LIST = getResultUrl("/groupoa/news!executeGetListData.action?groupMethod=mynews");
	
	/**
	 * 获取新闻评论列表
	 */
	public static String GET_News_POST_CONENTS = getResultUrl("/groupoa/news!getCommentContents.action");
	
	/**
	 * 保存评论信息
	 */
	public static String News_POST_CONENTS = getResultUrl("/groupoa/news!publishComment.action");
	
	/**
	 * 添加新闻
	 */
	public static String News_POST = getResultUrl("/groupoa/news!create.action");
	
	/**
	 * 获取新闻详情
	 */
	public static String GET_NEWS_DETAIL = getResultUrl("/groupoa/news!input.action?groupMethod=reciever");
	
	/**
	 * 获取物资列表
	 */
	public static String GET_GOODS_LST = getResultUrl("/personoa/goods!list.action");
	
	/**
	 * 查看物资详情
	 */
	public static String GET_GOODS_DETAIL = getResultUrl("/personoa/goods!info.action");
	
	/**
	 * 发送短信
	 */
	public static String SEND_SMS = getResultUrl("/personoa/sms!create.action");
	
	/**
	 * 短信列表
	 */
	public static String GET_SMS_LIST = getResultUrl("/personoa/sms!list.action");
	
	
	//////////////////////////////////  ！！！！！！！！！  医保接口！！  ！！！！！！！！！！////////////////////////////
	/**
	 * 登陆
	 */
	public static String HLEATH_LOGIN = getResultUrl("/demo!login.action");
	
	/**
	 * 读取待办详情
	 */
	public static String HLEATH_ReadDetail = getResultUrl("/demo!readForm.action");
	/**
	 * 读取待办列表
	 */
	public static String HLEATH_ReadLst = getResultUrl("/demo!readDaiBan.action");
	
	/**
	 * 获取图片列表
	 */
	public static String HLEATH_GETJPGCOUNT = getResultUrl("/demo!loadFileAccount.action");
	
	/**
	 * 下载图片
	 */
	public static String HLEATH_DOWNLOADJPG = getResultUrl("/demo!loadFile.action");
	/**
	 * 待办个数
	 */
	public static String HLEATH_NoHandleCount = getResultUrl("/demo!readAccount.action");
	
	/**
	 * Joins ACTION_URL and url exactly as given, with no separator added or removed. So url must
	 * begin with a slash, and the base must not end with one, to give a single slash. Example:
	 * base B and "/personoa/tasks!list.action" give "B/personoa/tasks!list.action", while base
	 * "B/" would give a double slash. An empty url returns the base unchanged. A null url gives
	 * the base followed by the text null, because StringBuffer.append(String) appends "null" for
	 * null. Being public, it can build URLs for paths not listed here on the same base.
	 */
	public static String getResultUrl(String url) {
		
		// Each call gets its own new buffer, so calls share no mutable state, including the many
		// calls made during class initialization.
		StringBuffer stringBuffer = new StringBuffer(ACTION_URL);
		// toString copies the buffer contents into a new String, so the returned URL does not
		// depend on the buffer afterwards.
		return stringBuffer.append(url).toString();
	}
	
	/**
	 * Maps a company code to the server path of its APK, relative to the base. It returns only the
	 * path, which is why APKURL passes the result through getResultUrl. Example: code "abc" gives
	 * "/apk/doa_abc.apk", and APKURL then becomes ACTION_URL + "/apk/doa_abc.apk". When
	 * StringUtils.isNotBlank rejects the code, the generic "/apk/bx.apk" is returned instead. At
	 * class initialization it is called with VersionCodeConstant.UNIQUECODE, so whatever the
	 * uniquecode resource holds decides which file is downloaded.
	 */
	public static String getApkUrl(String uniqueCode){
		// This fallback path is returned unchanged when the check below rejects the code.
		String apkAdress = "/apk/bx.apk";
		// This check alone chooses between the generic file and the per-company file. An accepted
		// code is inserted as it is, without any encoding, so spaces or slashes in it end up in
		// the path.
		if (StringUtils.isNotBlank(uniqueCode)) {
			apkAdress = "/apk/doa_" + uniqueCode +".apk";
		}
		// Both branches start with /apk/, which gives the leading slash that getResultUrl needs
		// for a single separator after the base.
		return apkAdress;
	}
}
