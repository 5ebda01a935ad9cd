/*
 * Holds the shop API endpoint URLs together with a few shared static strings. The base host is
 * read from the system property "daldanex.mall.base" and falls back to the built-in address when
 * the property is unset. Each endpoint is that base joined with a fixed "index.php" path that
 * names a controller and action through the m, c and a query parameters. Because HOST comes from a
 * method call it is not a compile-time constant, so every endpoint string is built once, at class
 * initialization. Setting the property after Constants has loaded therefore changes none of the
 * URLs.
 */
package com.daldanex.ui.activity.shopping.http;

/**
 * The public non-final static Strings act as app-wide mutable state: any class can reassign them,
 * and every later reader sees the new value.
 */
public class Constants {

	/** 域名 */
	public static final String HOST = System.getProperty("daldanex.mall.base", "https://appapi.shop.example/");

	/**
	 * This field is not final, so the expected success code can be reassigned at runtime and
	 * affects every later comparison that reads it.
	 */
	public static String successCode = "200";

	// ------------------登录注册忘记密码模块-----------------
	/** 检测更新 */
	public static final String checkUpdate = HOST
			+ "index.php?m=api&c=user&a=appversion";
	/** 自动登录 */
	public static final String autioLogin = HOST + "index.php?m=api&c=User&a=autoLogin";
	/** 获取商品详情 */
	 public static final String shopDetail = HOST+"index.php?m=api&c=goodsDetail&a=detail";
	/** 我的钱包信息 */
	 public static final String MybalanceInfo = HOST+"index.php?m=api&c=user&a=Mybalance";
	// ===========================购物模块====================
	/** 获取首页信息 */
	public static final String homeInfo=HOST+"index.php?m=api&c=newIndex&a=index";
	
	/** 星店列表 */
	public static final String starShopList=HOST+"index.php?m=api&c=shopList&a=starshop";

    /** 店铺搜索 */
    public static final String shopSearch = HOST + "index.php?m=api&c=search&a=shopSearch";
    /** 店铺详情 */
    public static final String spDetail=HOST+"index.php?m=api&c=shopDetail&a=detail";
    /**查看店铺内查价*/
    public static final String shopDetailPrice=HOST+"index.php?m=api&c=goodsDetail&a=price";
    /**图文详情*/
    public static final String imageText=HOST+"index.php?m=api&c=goodsDetail&a=imageText";
    /**零钱支付*/
    public static final String orderPay=HOST+"index.php?m=api&c=pay&a=doPay";
    /** 删除购物车 */
    public static final String deleteCartByIds = HOST + "index.php?m=api&c=cart&a=deleteCartByIds";
    
    /** 商品搜索 */
    public static final String goodsSearch = HOST + "index.php?m=api&c=search&a=goodsSearch";
    
    /** 热门搜索词 */
    public static final String hotsearchtext = HOST + "index.php?m=api&c=search&a=hotsearchtext";
    
    /** 星推商品 */
    public static final String recommendGoods = HOST + "index.php?m=api&c=index&a=recommendGoods";
    /** 添加到购物车 */
    public static final String joinCart = HOST + "index.php?m=api&c=cart&a=addToCart";
    /** 购物车列表 */
    public static final String getCartGoodsList = HOST + "index.php?m=api&c=cart&a=getCartGoodsList";
    /** 关注店铺列表 */
    public static final String getCareChose = HOST + "index.php?m=api&c=index&a=selfGoods";
    /** 更新购物车信息 */
    public static final String updateCartInfo = HOST + "index.php?m=api&c=cart&a=updateCartInfo";
    /** 购物车计算 */
    public static final String calcCart = HOST + "index.php?m=api&c=cart&a=calcCart";
    /** 品质甄选商品列表 */
    public static final String shopChoiceList = HOST + "index.php?m=api&c=perfectGoods&a=goodsList";
    /**
     * 推送接口
     * */
    public static final String push= HOST + "index.php?m=api&c=index&a=push";
    /**
     * 获取当前位置
     * */
    public static final String getCurrentPosition= HOST + "index.php?m=api&c=index&a=getCurrentPosition"; //获取当前位置
    /**
     * 获取附近店铺
     * */
    public static final String nearShop= HOST + "index.php?m=api&c=index&a=nearShop";
    
    
    
    
    //===============================非LIST界面===============================
    /**获取星店*/
    public static final String starShop= HOST + "index.php?m=api&c=index&a=starShop";

//    /** =======================我的模块========================= */
    /** 我的信息 */
    public static final String myInfo = HOST + "index.php?m=api&c=user&a=index";
    /** 查看是否进入LIST界面 */
    public static final String IsShowStatus = HOST + "index.php?m=api&c=user&a=showStatus";


	/**
	 * These DEFAULT_ values are literal static final Strings, so javac copies them into each class
	 * that reads them. Changing one here means recompiling those classes too, unlike the
	 * HOST-based URLs, which are read from Constants at runtime.
	 */
	public static final String DEFAULT_CUSTOMER_APPKEY = "YOUR_CUSTOMER_APPKEY";
	public static final String DEFAULT_TENANT_ID = "YOUR_TENANT_ID";
	public static final String DEFAULT_PROJECT_ID = "YOUR_PROJECT_ID";

	/**
	 * This account name and the password below are fixed literals in the compiled class and are
	 * not built from HOST.
	 */
	public static final String DEFAULT_CUSTOMER_ACCOUNT = "support-account-1";
	public static final String DEFAULT_ACCOUNT_PWD = "YOUR_ACCOUNT_PWD";

	/** 用户信息 */
	public static String loginInfo = "LOGININFO";
	/**
	 * 是否点击了聊天
	 */
	public static String isIMDetail = "";

	/** 记录选中的优惠券信息 */
	public static String orderChoseVoluterJson = "";
	/**
	 * It starts empty and sits next to orderChoseVoluterJson. Code that relies on either field
	 * should treat the empty string as the state where nothing has been stored yet.
	 */
	public static String orderChoseVoluter = "";

    /**
     * The value is the same text as the field name and is not final.
     */
    public static String HistorySearchKeyWord = "HistorySearchKeyWord";
    
    /**
     * Like isShow and isSwitch, this is a string flag that starts as "0". Compare it with equals,
     * not with ==, because any reassignment may create a new String instance.
     */
    public static String orderFlag="0";
    //跳转标识
    public static String isShow = "0";
    public static String isSwitch="0";
    
    /**优惠券 */
    /** 商家订单中的可用优惠券接口 */
    public static final String getCanUseVoucherOnShop=HOST+"index.php?m=api&c=user&a=getCanUseVoucherOnShop";
	/**
	 * 可用优惠券接口
	 */
	public static final String getMyVoucher = HOST + "index.php?m=api&c=user&a=getMyVoucher";

	/**
	 * 选择常用地址
	 */
	public static final String addressList = HOST + "index.php?m=api&c=user&a=addressList";

	/**
	 * 修改用户信息
	 */
	public static final String updatePersonInfo = HOST + "index.php?m=api&c=user&a=update";

	/**
	 * 添加订单
	 */
	public static final String confirmOrder = HOST + "index.php?m=api&c=order&a=confirmOrder";
	/**
	 * 查询商品的价格
	 */
	public static final String priceByType=HOST+"index.php?m=api&c=goodsDetail&a=price";
	
	/**
	 * 检查当前商家是否支持同城界面
	 */
	public static final String checkIntraCity=HOST+"index.php?m=api&c=goodsDetail&a=checkIntraCity";
	
	/**
	 *支付宝
	 */
	public static final String payAli = HOST + "index.php?m=api&c=order&a=makeOrder";//支付宝
	/**
	 *余额充值
	 */
	public static final String balanceRecharge = HOST + "index.php?m=api&c=UserVip&a=recharge";
	/**
	 *二次确认收货
	 */
	public static final String confirmDelivery = HOST + "index.php?m=api&c=myOrder&a=confirmDelivery";

	/**
	 *我的订单
	 */
	public static final String myOrderInfo = HOST + "index.php?m=api&c=MyOrder&a=getMyOrderList";
	/**
	 *请求退款列表
	 */
	public static final String addRefund= HOST + "index.php?m=api&c=refund&a=addRefund";
	/**
	 * 获取订单详情
	 */
	public static final String orderDetails = HOST + "index.php?m=api&c=MyOrder&a=getMyOrderDetailById";

	/**
	 * 取消订单
	 */
	public static final String cancelOrder = HOST + "index.php?m=api&c=myOrder&a=cancelOrder";

	/*
	 * 取消退款
	 */
	public static final String cancelRefund = HOST + "index.php?m=api&c=refund&a=cancelRefund";

	/**
	 * 删除地址
	 */
	public static final String deleteAdress = HOST + "index.php?m=api&c=user&a=deleteAddress";

	/**
	 * It follows the same HOST plus "c=user" pattern as deleteAdress, with only the action
	 * parameter different.
	 */
	public static final String setDefaultAdress = HOST + "index.php?m=api&c=user&a=setDefaultAddress";

	/**
	 * 编辑地址
	 */
	public static final String editAddress=HOST+ "index.php?m=api&c=user&a=addAddress";
    
}
