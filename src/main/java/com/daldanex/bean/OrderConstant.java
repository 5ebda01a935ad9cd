/*
 * Groups the integer codes used with orders: bit flags for order type and role, sequential kind
 * and status numbers, and a label array for statuses.
 */
package com.daldanex.bean;

public class OrderConstant {

	public static class ORDER_TYPE {
		private static final int ORDER_TYPE_JI = 0x1;//寄
		private static final int ORDER_TYPE_SHOU = 0x2;//收
		private static final int ORDER_TYPE_SHAO = 0x4;//捎 pick up
		private static final int ORDER_TYPE_DAI = 0x8;//代
	}

	public static class ORDER_KIND {
		public static final int NORMAL_ORDER = 0;//普通单
		public static final int COMBINED_ORDER = 1;//组合单
		public static final int CHILD_ORDER = 2;//组合单子单
		public static final int OTHER_ORDER = 3;//其他
		public static final int IMPORT_ORDER = 4;//导入单
		public static final int CALL_ORDER = 5;//代叫单
		public static final int MALL_ORDER = 6;//商品单
		public static final int BUY_ORDER = 7;//代购单
		public static final int THIRD_PARTY = 8;//第三方订单
		public static final int BUY_MALL_ORDER = 9;//找商品单
		public static final int PAIDUI_ORDER = 10;//排队单
		public static final int EXPRESS_ORDER = 11;//快递单
		public static final int DRIVER_ORDER = 12;//代驾
		public static final int JIAZHENG_ORDER = 13;//家政

	}

	/**
	 * Each value is a separate bit, so roles can be combined with bitwise OR and tested with AND.
	 * For example, SENDER | SHIPPER is 0x1 | 0x4 = 5.
	 */
	public static class ORDER_ROLE_TYPE {
		public static final int SENDER = 0x1;//寄
		public static final int RECEIVER = 0x2;//收
		public static final int SHIPPER = 0x4;//闪货
		public static final int AGENT = 0x8;//代理

	}

	public static class ORDER_STATUS_TYPE {
		public static final int NEED_PAY = 1;//待付款
		public static final int NEED_RESPONSE = 2;//待应答
		public static final int NEED_TAKE = 3;//待取件
		public static final int NEED_RECEIVE = 4;//待收件
		public static final int NEED_CONFIRM = 5;//待确认
		public static final int COMPLETED = 6;//已完成
		public static final int CANCELLED = 7;//已取消
	}

	/**
	 * Index 0 is the all-statuses label, so each ORDER_STATUS_TYPE value indexes its own label
	 * directly. For example, ORDER_STATUS[COMPLETED] is ORDER_STATUS[6], the completed label.
	 */
	public static String[] ORDER_STATUS = new String[] { "全部状态", "待付款",
			"待应答", "待取件", "待收件", "待确认", "已完成", "已取消" };
}
