/*
 * Holds the server addresses and third-party login IDs as public static strings that the rest of
 * the app reads directly. A request URL is built by joining Host with one of the relative paths.
 * Every path here is written without a leading slash and relies on Host ending in one. Paths that
 * end in a slash expect the caller to append a segment, as ArticleFragment does by adding a
 * category number to the article classify path. App.onCreate may replace Host from the api.host
 * system property, so URLs must be built after that point.
 */
package com.lanlelia.api;

/**
 * The shown code never creates an instance of this class. Every member is static and none is
 * final, so any class may reassign them at runtime. A reassignment only reaches URLs built
 * afterwards. ArticleFragment, for example, joins Host and its path once in getApi and keeps the
 * result in a field, so it does not see a later change to Host until getApi runs again.
 */
public class API {
    //三方登录ID
    public static String WeiXin_APP_ID="YOUR_WEIXIN_APP_ID";
    /**
     * Both login IDs are read once, in App.onCreate: WeiXin_APP_ID by registerApp on the WeChat
     * handle and this one by Tencent.createInstance. The SDK objects are built with whatever value
     * is present at that moment. Changing either field after startup therefore does not affect the
     * handles that App returns through getTencent and getWXApi.
     */
    public static String QQ_APP_ID="YOUR_QQ_APP_ID";
    //API基地址
    public static String Host="https://www.shop-api.example/api/v1/";

    //获取专家简化头像
    public static String GetZJhead="user/specialist/simple/";
    //获取用户简化头像
    public static String Getuserhead="user/general/simple/";

    //登陆
    public static String loginFunction="user/specialist/login";
    //获取用户保证金状态
    public static String getYJStatus="deposit/status";
    //注册
    public static String registFunction="user/specialist/reg";
    //发送验证码
    public static String sendCodeFunction="verification/specialist/reg";
    //忘记密码
    public static String findCodeFunction="verification/specialist/reset";
    //忘记密码提交
    public static String findPasswordFunction="user/specialist/reset";
    //上传图片
    public static String sendImageFunction="image/upload";
    //上传多个图片
    public static String sendImagesFunction="image/uploads";
    //快速认证提交信息
    public static String uploadInfoFunction="user/specialist/updateData";
    //资料认证提交信息
    public static String submitVerifyFunction="user/specialist/auditData";
    //获取首页信息
    public static String getHomeDataFunction="user/specialist/home";
    //获取订单
    public static String getOrderListFunction="order/specialist/list";
    //获取单个订单
    public static String getOrderFunction="order/product/snapshot";
    //接受订单
    public static String receiveOrderFunction="order/receiving";
    //完成订单
    public static String finishOrderFunction="order/complete";
    //退款信息
    public static String getRefundInfoFunction="order/refund/detail";
    //同意退款
    public static String agreeRefundFunction="order/refund/agree";
    //不同意退款
    public static String disagreeRefundFunction="order/refund/disagree";
    //申请延期
    public static String delayTimeFunction="order/reply";
    //获取问题
    public static String getWenTiFunction="help/all";

    //提交建议
    public static String sendSuggestFunction="suggest/submit";

    //更新产品
    public static String uploadProductFunction="product/update";
    //提交产品
    public static String addProductFunction="product/publish";

    //获取所有文章类型
    public static String getArticleLXfunction="article/classify/all";
    //获取文章分类
    public static String getWenZhangFLFunction="article/classify/";
    //发表文章
    public static String addWenZhangFunction="article/publish";
    //更新文章
    public static String updateWenZhangFunction="article/update/";




    //获取最新文章
    public static String getWenZhangFunction="article/recent";
    //获取用户产品
    public static String getProductFunction="user/specialist/product/";
    //获取文章详情
    public static String getWenZhangXQFunction="article/";
    //获取专家文章
    public static String getWenZhangZJFunction="user/specialist/articles";
    //删除文章
    public static String deleteWenZhangFunction="article/delete/";
    //删除产品
    public static String deleteProductFunction="product/delete";
    //修改密码
    public static String changePasswordFunction="user/specialist/password/change";
    //修改头像
    public static String changeAvatarFunction="user/specialist/updateAvatar";
    //获取排行信息
    public static String getRankingFunction="recommend/info";
    //获取支付宝购买排行预支付信息
    public static String getALipayFunction="recommend/pre/alipay";
    //获取微信购买排行预支付信息
    public static String getWeiXinPayFunction="recommend/pre/wxpay";
    //购买排行使用余额
    public static String buyRankingBalanceFunction="recommend/pay/balance";
    //获取保证金预支付支付宝信息
    public static String getYJALPay="deposit/pay/alipay";
    //获取保证金预支付微信信息
    public static String getYJWXPay="deposit/pay/wxpay";
    //获取账户余额
    public static String getBalanceFunction="finance/detail";
    //获取余额详情
    public static String getFinanceDetailFunction="finance/record/detail";
    //提现
    public static String withdrawFunction="finance/withdraw";

    //获取动态（朋友圈）
    public static String getZJQuanZiFunction="circle/recent";
    //获取全部动态（朋友圈）
    public static String getSJQuanZiFunction="circle/recent_rand";
    //获取最新热点
    public static String getPHQuanZiFunction="circle/recent_rate";
    //获取推荐动态
    public static String getXQQQuanZiFunction="circle/recent_interest";
    //获取点赞
    public static String getLikeFunction="circle/like/";
    //切换点赞
    public static String changeLikeFunction="circle/like/switch/";
    //获取热点类型
    public static String getCircleType="circle/type";
    //发表动态
    public static String addQuanZiFunction="circle/publish";
    //获取评价
    public static String getPingJiaFunction="user/specialist/comment/";
    //获取动态评论
    public static String getQuanZiPLFunction="circle/comments/";
    //发表评论
    public static String addQuanZiPLFunction="circle/comment/publish/";
    //获取我的消息
    public static String getMessage="message/my";
    //设置消息已读
    public static String setMessageRead="message/already";
    //发表转发
    public static String addTranspondFunction="circle/transpond/add/";
    //获取商品类别
    public static String getGoodTypeFunction="goodType/all";

    //评价
    public static String sendReview="user/specialist/comment/review";
    //获取我的图片
    public static String getMineImages="user/specialist/picture";

}
