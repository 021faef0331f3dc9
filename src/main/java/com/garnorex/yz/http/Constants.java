/*
 * Holds the app's server endpoints, its Weibo open-platform settings, some name constants, and
 * mutable static strings that screens use to pass state to one another. Each endpoint is HOST
 * followed by a controller/action path. HOST is the server root, which can be replaced through the
 * system property "yz.host", followed by "/index.php/api/". headImgUrlHost is the same root
 * without the API suffix. These fields call System.getProperty, so they are not compile-time
 * constants; they are computed once when the class is first initialized, which means the property
 * must be set before any use of Constants.
 */
package com.garnorex.yz.http;

public class Constants {

	// -------------接口地址---------------
	// 外网
	// The system property "yz.host" points the app at another server root (the local API
	// replacement in tests and the start); without it the given host stays.
	public static final String HOST = System.getProperty("yz.host", "https://admin.rental.example") + "/index.php/api/";// 平台api请求地址(外网)

	/**
	 * 微博开放平台
	 */
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY"; // 应用的APP_KEY
	/**
	 * For Weibo OAuth, this must match the callback URL registered for the app on the Weibo
	 * platform.
	 */
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html"; // 应用的回调页
	/**
	 * Joined into a single comma-separated string with no trailing comma.
	 */
	public static final String SCOPE = "email," + "direct_messages_read,"
			+ "direct_messages_write," + "friendships_groups_read,"
			+ "friendships_groups_write," + "statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";// 应用申请的高级权限
	// 描述应用正常使用所需要的权限，多个权限之间用逗号分割。
	/**
	 * 新浪标示
	 */
	public static String loginInfo = "LOGININFO";
	/**
	 * 常量存储
	 */
	public static String SelectProvince = "";
	/**
	 * Not final: any screen can read or overwrite these. They keep their values for the life of
	 * the process and start again as "" when a new process starts.
	 */
	public static String isRefreshPoint = "";
	public static String isFrowAddress = "";
	public static String isDeleteAll = "";
	public static String AREA = "";
	public static String proId = "";
	public static String cityId = "";
	public static String areaId = "";
	public static String CHOSETYPE = ""; // 选择一级或者二级
	public static String AddressDetail = ""; // 添加的地址
	public static String AddressId = ""; // 修改的地址id
	public static String UserPhone = "";
	public static String CategoryId = "";
	// 常量
	public static final String USER_DETAILS = "userDetails.xml";
	public static final String HistorySearchKeyWord = "HistorySearchKeyWord";

	public static final String SaveIMListHeaderUrl = "SaveIMListHeaderUrl";
	/**
	 * MyFragment appends "/assets/images/login.png" to this root to build the invite image URL.
	 */
	public static final String headImgUrlHost = System.getProperty("yz.host", "https://admin.rental.example");

	/**
	 * Example: with no property set, this is the root followed by
	 * "/index.php/api/user/sendAuthCode".
	 */
	public static final String PhoneCode = HOST + "user/sendAuthCode";// 发送验证码

	public static final String register = HOST + "user/register";

	public static final String IMAGEGALLERYURLS = "imagegalleryurls";
	public static final String IMAGEPOSITION = "imageposition";

	public static final String getCategoryList = HOST
			+ "category/getCategoryList";

	public static final String mainHomeInfo = HOST + "index/main";// 首页信息

	public static final String rules = HOST + "index/rules";// 规则信息

	public static final String notice = HOST + "index/notice";// 通知信息

	public static final String wechatLogin = HOST + "user/wechatLogin";// 微信登陆

	public static final String profile = HOST + "user/profile";// 个人资料

	public static final String userFeedBackWays = HOST
			+ "user/userFeedBackWays";// 用户反馈

	public static final String pwdLogin = HOST + "user/pwdLogin";// 手机登陆

	public static final String PhonLogin = HOST + "user/login";// 验证码登陆

	// ----------------发布、出租----------------------
	public static final String prList = HOST + "product/productList";// 分类物品列表

	public static final String productManage = HOST + "product/productManage";// 新增或发布物品

	public static final String productList = HOST + "product/myProductList";// 我的发布

	public static final String getScoreSetting = HOST
			+ "product/getScoreSetting";// 获取积分设置

	public static final String getProductInfo = HOST
			+ "product/getProductInfo";// 获取发布、出租的物品详情

	public static final String favorite = HOST + "user/favorite";// 收藏或取消收藏

	public static final String createOrder = HOST + "order/createOrder";// 提交订单

	public static final String payOrder = HOST + "order/payOrder";// 支付订单

	public static final String getTicketList = HOST
			+ "user/getTicketList";// 提现列表

	public static final String myProductOrder = HOST
			+ "order/myProductOrder";// 我被租借的订单列表

	public static final String demandList = HOST + "demand/demandList";// 投标社区

	public static final String demandProcess = HOST + "demand/demandProcess";// 处理需求单

	/**
	 * Built by concatenation, so the path becomes "user/addressManage/delete".
	 */
	public static final String deletAddress = HOST + "user/addressManage"
			+ "/delete";// 删除收货地址

	/**
	 * Shares the addressManage base with deletAddress but ends with "/", so the caller appends the
	 * next segment directly.
	 */
	public static final String AddNewAddress = HOST + "user/addressManage" + "/";// 添加或者更新收货地址

	public static final String getAddressListInfo = HOST + "user/addressList";// 获取地址列表

	public static final String demandManage = HOST + "demand/demandManage";// 我的需求.all

	/**
	 * demandManage, demandManageAdd, demandManageEdit and demandManageDelete share the base
	 * "demand/demandManage"; only the last segment differs.
	 */
	public static final String demandManageAdd = HOST + "demand/demandManage"
			+ "/add";// 添加需求列表

	public static final String demandManageEdit = HOST + "demand/demandManage"
			+ "/edit";// 编辑需求单

	public static final String demandManageDelete = HOST + "demand/demandManage"
			+ "/delete";// 删除需求单

	public static final String categoryIndex = HOST + "category/index";// 首页数据

	public static final String myFavorites = HOST + "user/myFavorites";// 我的收藏

	public static final String myOrderList = HOST + "order/myOrderList";// 我的租借.all

	public static final String getUserZhimaScore = HOST
			+ "user/getUserZhimaScore";// 获取租友分等级

	public static final String zhima = HOST + "user/zhima";// 获取开启租友分的连接

	public static final String getLogisticList = HOST
			+ "order/getLogisticList";// 获取物流公司列表

	/**
	 * Points at "order/myOrderProcess"; the name does not appear in the path.
	 */
	public static final String deleteMyRentOrder = HOST
			+ "order/myOrderProcess";// 删除我的租借

	public static final String withdraw = HOST + "user/withdraw";// 提现

	public static final String getMyAccount = HOST + "user/getMyAccount";// 我的账户

	public static final String getMyAccountDetail = HOST
			+ "user/getMyAccountDetail";// 我的账户明细

	/**
	 * Same productManage path as productManage, with "/delete" added.
	 */
	public static final String deleteMySend = HOST + "product/productManage"
			+ "/delete";// 删除我的发布

	public static final String getAreaAddress = HOST + "user/getRegion";// 获取省市区

	public static final String setDefaultAddress = HOST
			+ "user/setDefaultAddress";// 设置默认地址

	public static final String myDemandList = HOST + "demand/myDemandList";// 我的需求单

	public static final String myDemandProductList = HOST
			+ "demand/myDemandProductList";// 我的求租物品
	
	public static final String myProductOrderProcess = HOST + "order/myProductOrderProcess";// 处理订单接口
	
	public static final String comment = HOST + "order/comment";// 评价
	
	public static final String updatePwd = HOST + "user/updatePwd";// 修改密码
}
