/*
 * Dialog for buying a report on a chosen coordinate. It shows the location, loads a sample report
 * in the background into a flat ReportTableAdapter list, and collects an email plus an optional
 * free code. The buy button validates the input and then hands off to MainActivity: checkFreeUse
 * when the free-code box is checked, payPI otherwise, dismissing afterwards. The pending sample
 * request is disposed when the dialog closes. Callers must pass name, lat and lng arguments, and
 * setQRCode lets the activity fill in a scanned code after the view exists.
 */
package com.evnetor.mobile.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnetor.mobile.GAEvent;
import com.evnetor.mobile.MainActivity;
import com.evnetor.mobile.R;
import com.evnetor.mobile.Utils;
import com.evnetor.mobile.adapter.ReportTableAdapter;
import com.evnetor.mobile.network.RetrofitHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class DialogBuy extends DialogFragment {

    public static final String KEY_NAME = "name";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";

    static final String TAG = "DialogBuy";

    private String adress;
    private double lat;
    private double lng;

    private EditText etEmail;
    private EditText etFreeCode;
    private View freeCodeContainer;
    private CheckBox checkBox;
    private ExpandableListView listView;
    private Disposable sampleRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.buy_dialog, container);
        Bundle args = getArguments();
        adress = args.getString(KEY_NAME);
        lat = args.getDouble(KEY_LAT);
        // getDouble returns 0.0 when a key is missing, so absent coordinates show as 0.0000.
        lng = args.getDouble(KEY_LNG);
        setupView(view);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // sampleRequest is null if the dialog closes before setupView ran. Disposing stops the
        // result from reaching a list that is no longer shown.
        if(sampleRequest != null) {
            sampleRequest.dispose();
        }
    }

    private void setupView(View view){
        // String.format uses the default locale, which may write a comma as the decimal separator.
        // Example: 55.75581 may format as "55,7558", and the replace turns it into "55.7558".
        String latStr = String.format("%.4f", lat).replace(",", ".");
        String lngStr = String.format("%.4f", lng).replace(",", ".");
        String latLng = latStr + ", " + lngStr;

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(String.format(getString(R.string.dialog_title), latLng));
        if(!TextUtils.isEmpty(adress)) {
            TextView tvAddress = (TextView) view.findViewById(R.id.tv_title1);
            tvAddress.setText(adress);
        }else {
            view.findViewById(R.id.tv_title1).setVisibility(View.GONE);
        }

        listView = (ExpandableListView) view.findViewById(R.id.sample_container);
        view.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        // The progress view is the list's empty view, so it stays visible until an adapter with at
        // least one group is set. After an error it stays visible, because no adapter is ever set.
        listView.setEmptyView(view.findViewById(R.id.progress));
        RetrofitHelper helper = new RetrofitHelper();
        // delay holds the result for 4000 ms before delivery. subscribeOn runs the request on the
        // io scheduler, and observeOn delivers on the main thread so setAdapter touches views on
        // the UI thread. Errors are only logged.
        sampleRequest = helper.getService().getSamplePI(lat, lng, Utils.getRequestLanguage()).delay(4000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(piResultModel -> {
                    // expandable is false, so the sample shows as a flat table with no description
                    // rows.
                    listView.setAdapter(new ReportTableAdapter(piResultModel, getActivity(), false));
                }, throwable -> Log.e("TAG", String.valueOf(throwable.getMessage())));

        etEmail = (EditText) view.findViewById(R.id.editText);
        etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Search or Done action, or a hardware Enter key-down, clicks the
                // buy button, so the same validation runs as for a tap.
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

        etFreeCode = (EditText) view.findViewById(R.id.et_free_code);
        Button btnBuy = (Button) view.findViewById(R.id.btn_buy);
        view.findViewById(R.id.btn_buy).setOnClickListener(v -> {
            FirebaseAnalytics.getInstance(getActivity()).logEvent(GAEvent.KEY_CLICK_PAY_BTN, null);
            String email = etEmail.getText().toString();
            String freeCode = etFreeCode.getText().toString();
            // The email must be non-empty and match Patterns.EMAIL_ADDRESS; for example, "a@b"
            // fails and shows email_error. In both failure cases the dialog stays open.
            if(!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                // A checked box with an empty code shows free_code_alert and keeps the dialog
                // open.
                if(checkBox.isChecked() && TextUtils.isEmpty(freeCode)){
                    Toast.makeText(getActivity(), R.string.free_code_alert, Toast.LENGTH_SHORT).show();
                }else {
                    if(checkBox.isChecked()){
                        ((MainActivity)getActivity()).checkFreeUse(email, lat, lng, freeCode);
                    }else {
                        ((MainActivity) getActivity()).payPI(email, lat, lng);
                    }
                    // The dialog is dismissed only after the hand-off to MainActivity.
                    dismiss();
                }
            }else {
                Toast.makeText(getActivity(), R.string.email_error, Toast.LENGTH_SHORT).show();
            }
        });

        freeCodeContainer = view.findViewById(R.id.free_code_container);
        view.findViewById(R.id.btn_qr_scanner).setOnClickListener(v -> ((MainActivity)getActivity()).launchQRScanner());
        checkBox = (CheckBox) view.findViewById(R.id.cb_hide);
        // The checkbox switches the form between paying and using a free code. It shows the code
        // field and relabels the button. The starting visibility comes from the layout.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            freeCodeContainer.setVisibility(isChecked? View.VISIBLE : View.GONE);
            btnBuy.setText(isChecked? R.string.btn_use : R.string.btn_buy);
        });
    }

    /**
     * Must only be called after onCreateView, because etFreeCode is null until setupView runs.
     */
    public void setQRCode(String code){
        etFreeCode.setText(code);
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // The window is sized in onResume, once the dialog's window exists, to fixed dimension
        // resources and centered.
        window.setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_buy_w), getResources().getDimensionPixelSize(R.dimen.dialog_buy_h));
        window.setGravity(Gravity.CENTER);
    }
}
