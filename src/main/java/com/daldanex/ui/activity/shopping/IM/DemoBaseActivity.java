package com.daldanex.ui.activity.shopping.IM;

import com.daldanex.base.BaseFragmentActivity;

/**
 * Base of the customer-service screens (KeFuLoginActivity, KeFuChatActivity): a mall screen,
 * registered with the app and its chat helper by BaseFragmentActivity.
 */
public abstract class DemoBaseActivity extends BaseFragmentActivity {
}
