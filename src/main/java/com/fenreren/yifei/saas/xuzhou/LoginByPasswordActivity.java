/*
 * Collects a phone number and password, checks them locally, and posts them to the login endpoint.
 * A parsable reply is unpacked into shared preferences (account, user name and id, hospital name
 * and id). A second request then fetches that hospital's configuration, and however that call
 * ends, the user is flagged as logged in and MainActivity replaces this screen. setLayout checks
 * the stored login flag and, when it is set, goes straight to MainActivity. initDatas and
 * initActions use the view fields bound in initViews.
 */
package com.fenreren.yifei.saas.xuzhou;

import android.content.res.Resources;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenreren.yifei.saas.xuzhou.base.BaseActivity;
import com.fenreren.yifei.saas.xuzhou.base.Constant;
import com.fenreren.yifei.saas.xuzhou.db.PreferenceMap;
import com.fenreren.yifei.saas.xuzhou.okhttp.CallBackUtil;
import com.fenreren.yifei.saas.xuzhou.okhttp.OkhttpUtil;
import com.fenreren.yifei.saas.xuzhou.statusBar.StatusBarUtil;
import com.fenreren.yifei.saas.xuzhou.utils.Utils;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByPasswordActivity extends BaseActivity {
    private ImageView btn_clear_phone;
    private ImageView iv_can_see_password;
    /**
     * Starts false, so the password is masked until the eye icon is first tapped; each tap flips
     * it and the icon and masking follow.
     */
    private boolean canSeePassword;
    private EditText et_phone;
    private EditText et_password;
    private Button btn_login;

    @Override
    public void initViews() {
        btn_clear_phone = findViewById(R.id.btn_clear_phone);
        iv_can_see_password = findViewById(R.id.iv_can_see_password);
        et_phone = findViewById(R.id.et_phone);
        et_password = findViewById(R.id.et_password);
        btn_login = findViewById(R.id.btn_login);
    }

    @Override
    public void initDatas() {
        // Prefills the phone field with the account saved by the last login reply, so a returning
        // user only has to type the password.
        String account = PreferenceMap.getInstance(instance).getStringData(Constant.USER_ACCOUNT);
        et_phone.setText(account);
        Utils.setEditTextLastPosition(et_phone);
    }

    @Override
    public void initActions() {
        btn_clear_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_phone.setText("");
            }
        });
        iv_can_see_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canSeePassword = !canSeePassword;
                iv_can_see_password.setImageDrawable(canSeePassword ? instance.getResources().getDrawable(R.mipmap.icon_register_see_password) : instance.getResources().getDrawable(R.mipmap.icon_register_nosee_password));
                if (canSeePassword) {
                    // HideReturnsTransformationMethod shows the password as typed;
                    // PasswordTransformationMethod masks it again.
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Swapping the transformation method resets the text, so the cursor position is
                // set again afterwards.
                Utils.setEditTextLastPosition(et_password);
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftInputView(instance);
                // The phone is checked before the password, so when both are wrong only the phone
                // message shows; either failure returns before any request is sent.
                if (!Utils.isMobileNum(et_phone.getEditableText().toString())) {
                    Utils.toast("手机号不符合规范！");
                    return;
                }
                if (Utils.isEmpty(et_password.getEditableText().toString())) {
                    Utils.toast("请输入密码！");
                    return;
                }
                submitLoginData();
            }
        });
    }

    private void submitLoginData() {

        // Values are read from the fields at submit time and sent to the LOGIN endpoint under the
        // keys userTelephone and loginPwd.
        HashMap<String, String> map = new HashMap<>();
        map.put("userTelephone", et_phone.getEditableText().toString());
        map.put("loginPwd", et_password.getEditableText().toString());

        OkhttpUtil.okHttpPost(Constant.LOGIN, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // A network failure only shows the exception message; nothing is stored and the
                // user stays on this screen.
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {

                // The account is saved before parsing, so a reply that later fails to parse still
                // updates the phone number used for the next prefill.
                PreferenceMap.getInstance(instance).setStringData(Constant.USER_ACCOUNT, et_phone.getEditableText().toString());

                try {
                    // getString throws JSONException when a key is missing, which lands in the
                    // catch below: the other fields are not stored, the config request is not sent
                    // and no navigation happens.
                    JSONObject json = new JSONObject(response).getJSONObject("entity");

                    String userName = json.getString("userName");
                    String userId = json.getString("userId");
                    String hospitalName = json.getString("refHospitalName");
                    String hospitalId = json.getString("refHospitalId");

                    // Each value overwrites its preference only when non-empty, so an empty field
                    // keeps whatever an earlier login stored.
                    if (!Utils.isEmpty(userName)) {
                        PreferenceMap.getInstance(instance).setStringData(Constant.USER_NAME, userName);
                    }
                    if (!Utils.isEmpty(userId)) {
                        PreferenceMap.getInstance(instance).setStringData(Constant.USER_ID, userId);
                    }
                    if (!Utils.isEmpty(hospitalName)) {
                        PreferenceMap.getInstance(instance).setStringData(Constant.USER_HOSPITAL, hospitalName);
                    }
                    if (!Utils.isEmpty(hospitalId)) {
                        PreferenceMap.getInstance(instance).setStringData(Constant.USER_HOSPITAL_ID, hospitalId);
                    }

                    // The config request is sent even when hospitalId is empty.
                    getConfig(hospitalId);

                } catch (JSONException e) {
                    Utils.toast("数据解析错误，请联系管理人员！");
                    e.printStackTrace();
                }
            }
        });
    }

    private void getConfig(String id) {

        HashMap<String, String> map = new HashMap<>();
        map.put("refHospitalId", id);

        OkhttpUtil.okHttpPost(Constant.GET_CONFIG_DATA, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // A failed config request still completes the login: IS_LOGIN and
                // IS_NEED_CONNECTION are both set before MainActivity replaces this screen.
                PreferenceMap.getInstance(instance).setBooleanData(Constant.IS_LOGIN, true);
                PreferenceMap.getInstance(instance).setBooleanData(Constant.IS_NEED_CONNECTION, true);
                Utils.goActivityAndFinish(instance, MainActivity.class);
            }

            @Override
            public void onResponse(String response) {
                try {
                    // The reply is only checked for an "entity" object; when present, only
                    // IS_LOGIN is set, and when missing, the catch takes the same path as a
                    // network failure.
                    new JSONObject(response).getJSONObject("entity");
                    PreferenceMap.getInstance(instance).setBooleanData(Constant.IS_LOGIN, true);
                    Utils.goActivityAndFinish(instance, MainActivity.class);

                } catch (JSONException e) {
                    PreferenceMap.getInstance(instance).setBooleanData(Constant.IS_LOGIN, true);
                    PreferenceMap.getInstance(instance).setBooleanData(Constant.IS_NEED_CONNECTION, true);
                    Utils.goActivityAndFinish(instance, MainActivity.class);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int setLayout() {

        // A stored IS_LOGIN sends the user straight to MainActivity and finishes this screen; the
        // method still sets up the status bar and returns the layout id.
        if (PreferenceMap.getInstance(instance).getBooleanData(Constant.IS_LOGIN)) {
            Utils.goActivityAndFinish(instance, MainActivity.class);
        }

        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_login_by_password;
    }
}
