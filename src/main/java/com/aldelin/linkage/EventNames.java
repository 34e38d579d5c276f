/*
 * Fixed string identifiers for user actions and page entries, one public static final String per
 * event, each with a Chinese comment naming the screen and the action as screen—action. The value
 * is mostly the field name in upper snake case, though a few differ, for example
 * eventScoreMallClickLottery maps to EVENT_SCOREMALL_CLICK_LOTTERY. Code that needs an event name
 * reads the field here rather than repeating the literal.
 */
package com.aldelin.linkage;

/**
 * Every member is a compile-time constant String, so callers read it as EventNames.field without
 * an instance. The Java compiler copies such constants into each class that uses them, so a
 * changed value reaches those classes only after they are recompiled.
 */
public class EventNames {
    /** 线索列表页――点击标注 */
    public static final String eventClueListAttention = "EVENT_CLUE_LIST_ATTENTION";
    /**话题列表页--点击底部操作栏*/
    public static final String eventTopicListOperation = "EVENT_TOPIC_LIST_OPERATION";
    /** 话题列表页――点击标注 */
    public static final String eventTopicListAttention = "EVENT_TOPIC_LIST_ATTENTION";
    /** 线索列表――点击线索内容 */
    public static final String eventClueListClickContent = "EVENT_CLUE_LIST_CLICK_CONTENT";
    /** 线索页——点击线索办理单位 */
    public static final String eventClueListClickOffice = "EVENT_CLUE_LIST_CLICK_OFFICE";
    /** 线索列表——点击评论 */
    public static final String eventClueListClickComment = "EVENT_CLUE_LIST_CLICK_COMMENT";
    /** 线索列表——点击赞 */
    public static final String eventClueListClickPraise = "EVENT_CLUE_LIST_CLICK_PRAISE";
    /** 广场线索——点击搜索框 */
    public static final String eventSquareClueSearch = "EVENT_SQUARE_CLUE_SEARCH";
    /** 线索搜索页——点击历史记录 */
    public static final String eventClueSearchHistory = "EVENT_CLUE_SEARCH_HISTORY";
    /** 线索搜索页——点击推荐关键词 */
    public static final String eventClueSearchHot = "EVENT_CLUE_SEARCH_HOT";
    /** 线索搜索页——点击搜索按钮 */
    public static final String eventClueSearchCommit = "EVENT_CLUE_SEARCH_COMMIT";
    /** 广场话题——点击搜索框 */
    public static final String eventSquareTopicSearch = "EVENT_SQUARE_TOPIC_SEARCH";
    /** 话题搜索页——点击历史记录 */
    public static final String eventTopicSearchHistory = "EVENT_TOPIC_SEARCH_HISTORY";
    /** 话题搜索页——点击推荐关键词 */
    public static final String eventTopicSearchHot = "EVENT_TOPIC_SEARCH_HOT";
    /** 话题搜索页——点击搜索按钮 */
    public static final String eventTopicSearchCommit = "EVENT_TOPIC_SEARCH_COMMIT";
    /** 资讯详情页——点击专题 */
    public static final String eventInformationDetailClickTheme = "EVENT_INFORMATION_DETAIL_CLICK_THEME";
    /** 专题线索列表——点击添加线索 */
    public static final String eventThemeListAddClue = "EVENT_THEME_LIST_ADD_CLUE";
    /** 专题话题列表——点击加号 */
    public static final String eventThemeListAddTopic = "EVENT_THEME_LIST_ADD_TOPIC";
    /** 线索详情页——点击办理单位 */
    public static final String eventClueDetailClickOffice = "EVENT_CLUE_DETAIL_CLICK_OFFICE";
    /** 线索详情页——点击评论 */
    public static final String eventClueDetailClickComment = "EVENT_CLUE_DETAIL_CLICK_COMMENT";
    /** 线索详情页——点击赞 */
    public static final String eventClueDetailClickPraise = "EVENT_CLUE_DETAIL_CLICK_PRAISE";
    /** 线索详情页——点击线索轨迹 */
    public static final String eventClueDetailClickOperation = "EVENT_CLUE_DETAIL_CLICK_OPERATION";
    /** 线索详情页——点击标注 */
    public static final String eventClueDetailClickAttention = "EVENT_CLUE_DETAIL_CLICK_ATTENTION";
    /** 资讯列表页——点击专题 */
    public static final String eventInformationListClickTheme = "EVENT_INFORMATION_LIST_CLICK_THEME";
    /** 添加线索——点击位置 */
    public static final String eventAddClueChooseAddress = "EVENT_ADD_CLUE_CHOOSE_ADDRESS";
    /** 添加线索——点击文章内容 */
    public static final String eventAddClueEditContent = "EVENT_ADD_CLUE_EDIT_CONTENT";
    /** 标注页——点击标注区域 */
    public static final String eventChooseAreaStart = "EVENT_CHOOSE_AREA_START";
    /** 个人中心——点击金币 */
    public static final String eventPersonalClickGold = "EVENT_PERSONAL_CLICK_GOLD";
    /** 积分中心——点击兑换金币 */
    public static final String eventScoreClickExchangeGold = "EVENT_SCORE_CLICK_EXCHANGE_GOLD";
    /** 积分中心——点击兑换记录 */
    public static final String eventScoreClickExchangeRecord = "EVENT_SCORE_CLICK_EXCHANGE_RECORD";
    /** 积分中心——点击排行榜 */
    public static final String eventScoreClickRankList = "EVENT_SCORE_CLICK_RANK_LIST";
    /** 用户主页——点击标注 */
    public static final String eventUserHomeClickAttention = "EVENT_USER_HOME_CLICK_ATTENTION";
    /** 个人中心——点击草稿箱 */
    public static final String eventMineClickDrafts = "EVENT_MINE_CLICK_DRAFTS";
    /** 添加线索——点击发布 */
    public static final String eventAddCluePublish= "EVENT_ADD_CLUE_PUBLISH";
    /** 添加线索——点击上传 */
    public static final String eventAddClueUpload = "EVENT_ADD_CLUE_UPLOAD";
    /** 添加线索——点击选择专题 */
    public static final String eventAddClueChooseTheme = "EVENT_ADD_CLUE_CHOOSE_THEME";
    /** 首页——点消息*/
    public static final String eventMainClickMessage = "EVENT_MAIN_CLICK_MESSAGE";
    /** 广场——点周边 */
    public static final String eventSquareClickAround = "EVENT_SQUARE_CLICK_AROUND";
    /** 进入广场周边页 */
    public static final String eventCalcSquareAround = "EVENT_CALC_SQUARE_AROUND";
    /** 进入服务页 */
    public static final String eventCalcService = "EVENT_CALC_SERVICE";
    /** 个人中心——点积分 */
    public static final String eventPersonalClickScore = "EVENT_PERSONAL_CLICK_SCORE";
    /** 商城——点抽奖 */
    public static final String eventScoreMallClickLottery = "EVENT_SCOREMALL_CLICK_LOTTERY";
    /** 个人中心——点等级 */
    public static final String eventPersonalClickLv = "EVENT_PERSONAL_CLICK_LV";
    /** 个人中心——点粉丝 */
    public static final String eventPersonalClickFans = "EVENT_PERSONAL_CLICK_FANS";
    /** 个人中心——点线索 */
    public static final String eventPersonalClickClue = "EVENT_PERSONAL_CLICK_CLUE";
    /** 个人中心——点话题 */
    public static final String eventPersonalClickTopic = "EVENT_PERSONAL_CLICK_TOPIC";
    /** 点击头像 */
    public static final String eventClickUserHead = "EVENT_CLICK_USER_HEAD";
    /** 点击用户主页线索 */
    public static final String eventHomepageClickClue = "EVENT_HOMEPAGE_CLICK_CLUE";
    /** 点击用户主页粉丝 */
    public static final String eventHomepageClickFans = "EVENT_HOMEPAGE_CLICK_FANS";
    /** 点击用户主页话题 */
    public static final String eventHomepageClickTopic = "EVENT_HOMEPAGE_CLICK_TOPIC";
    /** 周边线索-进入广场周边-全部线索 */
    public static final String eventAroundClickAll = "EVENT_AROUND_CLICK_ALL";
    /** 周边线索-进入广场周边-正在被标注 */
    public static final String eventAroundClickAdded = "EVENT_AROUND_CLICK_ADDED";
    /** 周边线索-进入广场周边-已受理 */
    public static final String eventAroundClickAccepted = "EVENT_AROUND_CLICK_ACCEPTED";
    /** 周边线索-进入广场周边-正在被处理 */
    public static final String eventAroundClickHandled = "EVENT_AROUND_CLICK_HANDLED";
    /** 周边线索-进入广场周边-已完成 */
    public static final String eventAroundClickFinish = "EVENT_AROUND_CLICK_FINISH";
    /** 周边线索-进入广场周边-点列表 */
    public static final String eventAroundClickList = "EVENT_AROUND_CLICK_LIST";
    /** 周边线索-进入广场周边-点地图 */
    public static final String eventAroundClickMap = "EVENT_AROUND_CLICK_MAP";
    /**进入个人中心-点击我的勋章*/
    public static final String eventPersonalClickMedal = "EVENT_PERSONAL_CLICK_MEDAL";
    /**进入勋章列表页-点击具体勋章*/
    public static final String eventMedalClickDetail = "EVENT_MEDAL_CLICK_DETAIL";
    /**点击轮播图*/
    public static final String eventBannerClick = "EVENT_BANNER_CLICK";
    /**点击滚动公告*/
    public static final String eventRollNoticeClick = "EVENT_ROLL_NOTICE_CLICK";
    /**小面板按钮*/
    public static final String eventCluePanlesBtn = "EVENT_CLUE_PANLES_BTN";
    /**小面板提示信息*/
    public static final String eventCluePanlesMsg = "EVENT_CLUE_PANLES_MSG";
    /**首页-拆围治水-进入列表*/
    public static final String eventHomeClickChaiweizhishui = "EVENT_HOME_CLICK_CHAIWEIZHISHUI";
    /**首页-话题模块点击*/
    public static final String eventModuleTopic = "EVENT_MODULE_TOPIC";
    /**首页-宣传教育模块点击*/
    public static final String eventModulePropaganda = "EVENT_MODULE_PROPAGANDA";
    /**首页-便民服务模块点击*/
    public static final String eventModuleService = "EVENT_MODULE_SERVICE";
    /**首页-我的线索模块点击*/
    public static final String eventModuleMyClue = "EVENT_MODULE_MY_CLUE";
    /**首页-推荐阅读模块点击*/
    public static final String eventModuleRecommend = "EVENT_MODULE_RECOMMEND";
    /**首页-随手拍模块点击*/
    public static final String eventModuleShareClue = "EVENT_MODULE_SHARE_CLUE";
    /**首页-查找更多进入*/
    public static final String eventHomeClickFindingNews = "EVENT_HOME_CLICK_FINDINGNEWS";
    /**底部栏-广场*/
    public static final String eventBottomBarSquare = "EVENT_BOTTOM_BAR_SQUARE";
    /**底部栏-添加线索*/
    public static final String eventBottomBarAddClue = "EVENT_BOTTOM_BAR_ADD_CLUE";
    /**底部栏-通知*/
    public static final String eventBottomBarNotice = "EVENT_BOTTOM_BAR_NOTICE";
    /**底部栏-个人中心*/
    public static final String eventBottomBarPersonal = "EVENT_BOTTOM_BAR_PERSONAL";
    /**底部栏-添加话题*/
    public static final String eventBottomBarAddTopic = "EVENT_BOTTOM_BAR_ADD_TOPIC";
    /**底部栏-首页*/
    public static final String eventBottomBarHome = "EVENT_BOTTOM_BAR_HOME";
    /**广场-切换话题*/
    public static final String eventSquareChangeTopic = "EVENT_SQUARE_CHANGE_TOPIC";
    /**广场-切换线索*/
    public static final String eventSquareChangeClue = "EVENT_SQUARE_CHANGE_CLUE";

    /**广场-点击线索子页面*/
    public static final String eventSquareClueClickPage = "EVENT_SQUARE_CLUE_CLICK_PAGE";
    /**广场-滑动线索子页面*/
    public static final String eventSquareClueScrollPage = "EVENT_SQUARE_CLUE_SCROLL_PAGE";
    /**广场-点击话题子页面*/
    public static final String eventSquareTopicClickPage = "EVENT_SQUARE_TOPIC_CLICK_PAGE";
    /**广场-滑动话题子页面*/
    public static final String eventSquareTopicScrollPage = "EVENT_SQUARE_TOPIC_SCROLL_PAGE";
    /** 线索列表页――点击底部 */
    public static final String eventClueListOperation = "EVENT_CLUE_LIST_OPERATION";
}
