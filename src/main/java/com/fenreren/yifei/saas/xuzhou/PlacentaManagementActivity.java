/*
 * Records one placenta handover. The user picks a department, a person in it and a box on picker
 * screens, types a weight and confirms, and one request is sent. Picker results come back through
 * onActivityResult under request codes 0, 1 and 2. The person picker and the input checks are the
 * static ones shared from MedicalWasteCollectionActivity. After a successful submit, every choice
 * and the weight are cleared for the next handover.
 */
package com.fenreren.yifei.saas.xuzhou;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenreren.yifei.saas.xuzhou.base.BaseActivity;
import com.fenreren.yifei.saas.xuzhou.base.Constant;
import com.fenreren.yifei.saas.xuzhou.bean.Box;
import com.fenreren.yifei.saas.xuzhou.bean.Department;
import com.fenreren.yifei.saas.xuzhou.bean.User;
import com.fenreren.yifei.saas.xuzhou.db.PreferenceMap;
import com.fenreren.yifei.saas.xuzhou.okhttp.CallBackUtil;
import com.fenreren.yifei.saas.xuzhou.okhttp.OkhttpUtil;
import com.fenreren.yifei.saas.xuzhou.statusBar.StatusBarUtil;
import com.fenreren.yifei.saas.xuzhou.sweetdialog.SweetAlertDialog;
import com.fenreren.yifei.saas.xuzhou.utils.Utils;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 胎盘管理：选择科室、交接人和医废箱，输入重量后提交交接
 */
public class PlacentaManagementActivity extends BaseActivity {

    private RelativeLayout rl_header;
    private ImageView iv_back;
    private TextView tv_select_department, tv_select_user, tv_select_box;
    private EditText et_weight;
    private Button btn_submit;
    private Department current_department;
    private User current_user;
    /**
     * Unlike the person, the chosen box is not reset when the department changes.
     */
    private Box current_box;

    @Override
    public void initViews() {
        // The header is moved down by the status bar height, as on the collection screen.
        rl_header = findViewById(R.id.rl_header);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_header.getLayoutParams();
        params.setMargins(0, Utils.getStatusBarHeight(instance), 0, 0);
        rl_header.setLayoutParams(params);

        iv_back = findViewById(R.id.iv_back);
        tv_select_department = findViewById(R.id.tv_select_department);
        tv_select_user = findViewById(R.id.tv_select_user);
        tv_select_box = findViewById(R.id.tv_select_box);
        et_weight = findViewById(R.id.et_weight);
        btn_submit = findViewById(R.id.btn_submit);
    }

    /**
     * Nothing to load here; all data comes from the pickers.
     */
    @Override
    public void initDatas() {
    }

    @Override
    public void initActions() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.finish();
            }
        });
        tv_select_department.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no bag list on this screen, so the department can be changed at any
                // time.
                Utils.goActivityForResult(instance, SelectDepartmentActivity.class, 0);
            }
        });
        tv_select_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared helper toasts and returns when no department is chosen; otherwise it
                // opens the person picker with request code 1.
                MedicalWasteCollectionActivity.selectUser(instance, current_department);
            }
        });
        tv_select_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2 is read back as the box in onActivityResult.
                Utils.goActivityForResult(instance, SelectBoxActivity.class, 2);
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // weight is captured now as a final value, so the amount shown in the dialog is
                // the one submitted even if the field is edited before confirming.
                final String weight = et_weight.getEditableText().toString().trim();
                // The shared check shows its own toast, so this only needs to return.
                if (!MedicalWasteCollectionActivity.checkInput(current_department, current_user, weight)) {
                    return;
                }
                // The box is checked after the shared checks, so its toast appears only once
                // department, person and weight pass.
                if (current_box == null) {
                    Utils.toast("请先选择医废箱！");
                    return;
                }
                new SweetAlertDialog(instance, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("胎盘管理")
                        .setContentText("确定将" + weight + "公斤胎盘交接装入" + current_box.getName() + "？")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                // Sends the weight captured when the button was pressed.
                                submitPlacentaData(weight);
                            }
                        })
                        .showCancelButton(true)
                        .show();
            }
        });
    }

    private void submitPlacentaData(String weight) {
        HashMap<String, String> params = new HashMap<>();
        params.put("refDeptId", current_department.getId());
        params.put("refDeptUserId", current_user.getId());
        // The box is sent by its barcode, not by an id.
        params.put("boxBarcode", current_box.getBoxBarcode());
        // The weight goes as the typed string, which the check above has already parsed as a
        // number greater than 0.
        params.put("weight", weight);
        params.put("refUserId", Utils.getCurrentUserId());
        params.put("refHospitalId", PreferenceMap.getInstance(instance).getStringData(Constant.USER_HOSPITAL_ID));
        OkhttpUtil.okHttpPost(Constant.SUBMIT_PLACENTA_DATA, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // On a network error all choices stay, so the user can confirm again.
                Utils.toast(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                // An empty result from dealJsonStringObject counts as failure and also keeps the
                // choices.
                if (Utils.isEmpty(Utils.dealJsonStringObject(response))) {
                    Utils.toast("提交失败！");
                    return;
                }
                Utils.toast("提交成功！");
                // Every choice is cleared, so the next handover must pick the department, person
                // and box again.
                current_department = null;
                current_user = null;
                current_box = null;
                tv_select_department.setText("");
                tv_select_user.setText("");
                tv_select_box.setText("");
                et_weight.setText("");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                current_department = (Department) data.getSerializableExtra("current_department");
                tv_select_department.setText(current_department.getName());
                // Changing the department clears the person, who was picked from the old
                // department.
                current_user = null;
                tv_select_user.setText("");
            } else if (requestCode == 1) {
                current_user = (User) data.getSerializableExtra("current_user");
                tv_select_user.setText(current_user.getName());
            } else if (requestCode == 2) {
                // Request code 2 comes from the box picker.
                current_box = (Box) data.getSerializableExtra("current_box");
                tv_select_box.setText(current_box.getName());
            }
        }
    }

    @Override
    public int setLayout() {
        // Runs before initViews, because BaseActivity calls it first.
        StatusBarUtil.setStatusBar(this, true, false);
        StatusBarUtil.setStatusTextColor(false, this);
        return R.layout.activity_placenta;
    }
}
