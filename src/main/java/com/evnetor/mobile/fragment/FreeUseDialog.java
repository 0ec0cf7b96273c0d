/*
 * Dialog for a free report. It shows the coordinate, the optional address and the daily free-use
 * count passed in its arguments, and takes an email. On a valid email it calls
 * MainActivity.genPIFree and dismisses. It handles the title, address and keyboard the same way
 * DialogBuy does, but it has no sample list and no payment path.
 */
package com.evnetor.mobile.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evnetor.mobile.MainActivity;
import com.evnetor.mobile.R;

public class FreeUseDialog extends DialogFragment {

    public static final String KEY_FREE_USE_COUNT = "free_use_count";
    public static final String KEY_NAME = "name";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";

    static final String TAG = "FreeUse";

    private String adress;
    private double lat;
    private double lng;
    private int freeUseCount;

    private EditText etEmail;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.free_use_dialog, container);
        Bundle args = getArguments();
        adress = args.getString(KEY_NAME);
        lat = args.getDouble(KEY_LAT);
        lng = args.getDouble(KEY_LNG);
        // getInt returns 0 when KEY_FREE_USE_COUNT is missing, so the limit text then shows 0.
        freeUseCount = args.getInt(KEY_FREE_USE_COUNT);
        setupView(view);
        return view;
    }

    private void setupView(View view){
        // Commas become dots because String.format uses the default locale. For example,
        // "-33,8688" becomes "-33.8688".
        String latStr = String.format("%.4f", lat).replace(",", ".");
        String lngStr = String.format("%.4f", lng).replace(",", ".");
        String latLng = latStr + ", " + lngStr;

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(String.format(getString(R.string.dialog_title), latLng));
        if(!TextUtils.isEmpty(adress)) {
            TextView tvAddress = (TextView) view.findViewById(R.id.tv_title1);
            tvAddress.setText(adress);
        }else {
            // With no address, the address line is removed entirely rather than left blank.
            view.findViewById(R.id.tv_title1).setVisibility(View.GONE);
        }
        ((TextView)view.findViewById(R.id.tv_limit)).setText(String.format(getString(R.string.day_limit_count), freeUseCount));

        etEmail = (EditText) view.findViewById(R.id.editText);
        etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, Done or a hardware Enter key-down clicks the button, so the same email
                // check applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null
                            && event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    view.findViewById(R.id.btn_buy).performClick();
                    return true;
                }
                return false;
            }
        });

        view.findViewById(R.id.btn_buy).setOnClickListener(v -> {
            String email = etEmail.getText().toString();
            // An empty or malformed email shows email_error and keeps the dialog open; genPIFree
            // only ever receives an email that passed the pattern.
            if(!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                ((MainActivity)getActivity()).genPIFree(lat, lng, email);
                dismiss();
            }else {
                Toast.makeText(getActivity(), R.string.email_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // Same width as the buy dialog, with its own height resource, set once the window exists.
        window.setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_buy_w), getResources().getDimensionPixelSize(R.dimen.dialog_free_use_h));
        window.setGravity(Gravity.CENTER);
    }
}
