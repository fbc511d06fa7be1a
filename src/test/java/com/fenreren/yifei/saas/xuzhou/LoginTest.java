/*
 * Drives the password login screen under Robolectric through the AppTestBase helpers. The tests
 * cover input checks that stop at a toast, a successful login whose user data and login flag land
 * in PreferenceMap, and a refused password. The checks read the latest toast, so each click must
 * come after the fields it depends on have been typed.
 */
package com.fenreren.yifei.saas.xuzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenreren.yifei.saas.xuzhou.db.PreferenceMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void checksPhoneAndPasswordBeforeAnyRequest() {
        LoginByPasswordActivity login = launch(LoginByPasswordActivity.class, null);
        // This eleven-digit number is refused by the phone check, and its toast shows even though
        // a valid password is typed.
        type(login, R.id.et_phone, "12345678901");
        type(login, R.id.et_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("手机号不符合规范！", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_phone, PHONE);
        // A lone space is refused as a missing password while the phone number is valid.
        type(login, R.id.et_password, " ");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registeredUserOpensMainAndIsRemembered() {
        MainActivity main = logIn();
        PreferenceMap prefs = PreferenceMap.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("王收集", prefs.getStringData("user_name"));
        assertEquals("1", prefs.getStringData("user_hospital_id"));
        assertTrue(prefs.getBooleanData("is_login"));

        // With is_login stored, a fresh login screen finishes itself at once and starts
        // MainActivity instead.
        LoginByPasswordActivity again = launch(LoginByPasswordActivity.class, null);
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        LoginByPasswordActivity login = launch(LoginByPasswordActivity.class, null);
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        // The refused password surfaces as a parse-error toast, which is waited for rather than
        // read at once.
        waitForToast("数据解析错误，请联系管理人员！");
        assertFalse(login.isFinishing());
    }
}
