/*
 * Lets the user request a password-reset email. The address is checked locally, sent as JSON to
 * the send_email service, and on success a dialog is shown whose OK button closes the dialog and
 * leaves the screen. The dialog is built once in onCreateView and reused by the success callback
 * and the OK click.
 */
package com.landalin.jntv.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.tool.HttpUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPasswordByEmailFragment extends Fragment implements
		View.OnClickListener {
    private static final String CHANGE_Emial_PASSWORD = JNTV.RegisterUrl + "/RESTfulService/send_email";
	private EditText etEmail;
    private Dialog mDialog;

    @Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_getback_by_email,
				container, false);
		etEmail = (EditText) view.findViewById(R.id.et_email);

        // The dialog is created here but shown only after the server reports success. Its OK
        // button shares this fragment's click handler.
        mDialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.popup_window_email, null);
        mDialog.setContentView(dialogView);
		dialogView.findViewById(R.id.btn_ok).setOnClickListener(this);
		view.findViewById(R.id.btn_finish).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		String mEmail;
		switch (v.getId()) {
		case R.id.btn_finish:
			mEmail = etEmail.getText().toString().trim();
			// The address must have a local part of letters, digits, underscore, hyphen or dot,
			// then "@", then a domain. The domain is either dot-separated labels or a bracketed
			// numeric prefix, and it ends in 2–4 letters or 1–3 digits.
			String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
			Pattern p = Pattern.compile(strPattern);
			Matcher m = p.matcher(mEmail);
			// The empty check runs first, so a blank field gets the "empty" message rather than
			// the "bad format" one.
			if (TextUtils.isEmpty(mEmail)) {
				Toast.makeText(getActivity(), "邮箱不能为空", Toast.LENGTH_SHORT).show();
			} else if (!m.matches()) {
				Toast.makeText(getActivity(), "邮箱格式不正确", Toast.LENGTH_SHORT).show();
			} else {
                emailChangePassword(mEmail);
			}
			break;
        case R.id.btn_ok:
            mDialog.dismiss();
            // Closing the dialog before going back keeps it from staying open as the screen is
            // left.
            getActivity().onBackPressed();
            break;
		}
	}

    /**
     * The body is a single form field named "json" that holds an object with one key, "Email".
     */
    private void emailChangePassword(String mEmail){
        RequestParams params = new RequestParams();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("Email",mEmail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("json",jsonObj.toString());
        getHttp(CHANGE_Emial_PASSWORD,params);
    }

    public void getHttp(String url, RequestParams params) {
        HttpUtil.post(url, params, new JsonHttpResponseHandler() {


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
                Toast.makeText(getActivity(), "链接发送失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // ErrorCode "0" means the server accepted the request and shows the confirmation
                // dialog. Any other code shows the server's ErrorString as a toast.
                String errorCode = response.optString("ErrorCode");
                if ("0".equals(errorCode)) {
                    mDialog.show();
                }else{
                    Toast.makeText(getActivity(), response.optString("ErrorString"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
