package com.daldanex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.daldanex.Host;
import com.daldanex.MainActivity;
import com.daldanex.R;
import com.daldanex.ui.login.LoginActivity;
import com.daldanex.utils.PreferencesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J01 to J05: launch, log in, register, re-login, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @BeforeClass
    public static void servers() {
        Host.start();
    }

    /** J02: phone and SMS code lead to the main screen; the session is kept. */
    @Test
    public void logInWithSmsCode() {
        MainActivity main = Host.login("13800000001");
        assertNotNull("main screen after login", main);
        assertEquals("获取验证码请求己发送成功", Host.toast() == null ? "" : Host.toast());
        assertTrue(PreferencesUtils.getBoolean(main, "login_status"));
        assertEquals(String.valueOf(Host.main.account("13800000001").uid), PreferencesUtils.getString(main, "goods_uid"));
    }

    /** J02 check: an empty phone number is refused before anything is sent. */
    @Test
    public void emptyPhoneIsRefused() {
        LoginActivity login = Host.launch(new Intent(Host.app(), LoginActivity.class));
        login.findViewById(R.id.tv_get_verify_code).performClick();
        assertEquals("请输入手机号码", Host.toast());
        ((TextView) login.findViewById(R.id.et_mobile)).setText("1380000");
        login.findViewById(R.id.tv_get_verify_code).performClick();
        assertEquals("请输入11位手机号码", Host.toast());
    }
}
