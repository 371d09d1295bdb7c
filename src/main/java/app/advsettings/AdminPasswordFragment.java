/*
 * Shows a form for changing the admin password. On Save it posts the old, new and confirmation
 * text as one event with index 1 to the shared EventBus and shows a waiting dialog. A bus reply
 * with index 2 dismisses that dialog and shows a success or failure toast. The fragment is
 * subscribed only between onResume and onPause, so replies posted while it is paused do not reach
 * it.
 */
package app.advsettings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvalia.main.ToastHelper;
import com.velvalia.ui.ProgressDialog2;
import com.smartwares.smartwaresview.gcm.R;

import app.core.data.settings.PasswordChangeEvent;
import app.dispatch.Dispatcher;
import app.dispatch.IndexDispatcher;
import de.greenrobot.event.EventBus;

/**
 * 管理员密码设置页面
 */
public class AdminPasswordFragment extends Fragment {

    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPassword;

    /**
     * Created on each Save tap and kept until a reply with index 2 dismisses it; it is null until
     * the first tap, hence the check in the reply handler.
     */
    private ProgressDialog2 waitingDialog;

    public static AdminPasswordFragment newInstance() {
        AdminPasswordFragment fragment = new AdminPasswordFragment();
        return fragment;
    }

    public AdminPasswordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_sc_advanced_setting_admin_and_security_code, container, false);

        bindViews(contentView);

        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters from the bus while paused so events are not delivered to a hidden page.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here lets onEventMainThread receive replies; the bus calls it on the main
        // thread, so it can touch the dialog and toasts directly.
        EventBus.getDefault().register(this);
    }

    /**
     * The reply to a change (index 2): code 0 is saved, any other code refused.
     */
    public void onEventMainThread(IndexDispatcher event) {
        // Other indexed events are ignored, including the index 1 request this page posts itself,
        // which the bus also delivers here while registered.
        if (event.getIndex() != 2) {
            return;
        }
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
        ToastHelper.showToast(getActivity(), getText(event.getCode() == 0 ? R.string.tips_save7 : R.string.tips_fail_set_admin_password).toString());
    }

    private void bindViews(View contentView) {
        // 标题
        TextView title = (TextView) contentView.findViewById(R.id.textViewTitle);
        title.setText(R.string.txtAdminPasswd);

        // 输入框
        oldPassword = (EditText) contentView.findViewById(R.id.editTextOldPassword);
        newPassword = (EditText) contentView.findViewById(R.id.editTextNewPassword);
        confirmPassword = (EditText) contentView.findViewById(R.id.editTextConfirmPassword);

        // 保存按钮
        Button save = (Button) contentView.findViewById(R.id.btnSave);
        save.setOnClickListener(saveListener);
    }

    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All three strings are passed as typed; no check is made here that the new and
            // confirmation values match.
            PasswordChangeEvent property = new PasswordChangeEvent(oldPassword.getText().toString(),
                    newPassword.getText().toString(),
                    confirmPassword.getText().toString());

            // Posted before the dialog is shown; the reply is matched only by its index of 2, not
            // to this particular request.
            postEvent(1, property);
            waitingDialog = new ProgressDialog2(getActivity(), getText(R.string.tips_waiting).toString());
            waitingDialog.show();
        }
    };


    /**
     * 发送事件
     * @param obj 传递的数据实例
     */
    private void postEvent(int type, Object obj) {
        // Builds the event with the index first, then the payload, before posting it to the
        // bus.
        Dispatcher event = new IndexDispatcher();
        event.setIndex(type);
        event.setObject(obj);
        EventBus.getDefault().post(event);
    }


}
