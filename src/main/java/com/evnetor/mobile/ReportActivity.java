/*
 * Shows one report, whose hash arrives in the KEY_HASH extra. When the device is online, it builds
 * an expandable list with a banner header and then starts two requests at once. One loads the
 * report data, which is saved to Realm history and fed to ReportTableAdapter; the other loads the
 * banner image. Both subscriptions sit in one composite and each removes itself when done, so
 * hideProgress clears the spinner only after the last one ends. Offline, only a toast appears and
 * no layout is set.
 */
package com.evnetor.mobile;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnetor.mobile.adapter.ReportTableAdapter;
import com.evnetor.mobile.network.PIRealmModel;
import com.evnetor.mobile.network.PIResultModel;
import com.evnetor.mobile.network.RequestService;
import com.evnetor.mobile.network.RetrofitHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import okhttp3.ResponseBody;

public class ReportActivity extends AppCompatActivity {
	
	public static final String KEY_HASH = "hash";
	
	private RequestService requestService = new RetrofitHelper().getService();
	private String piHash;
	private View     progress;
	private Disposable reportDisposable;
	private Disposable bannerDisposable;
	private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
	private ExpandableListView lv;
	private ImageView ivBanner;
	private TextView  tvLL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FirebaseAnalytics.getInstance(this).logEvent(GAEvent.KEY_REPORT_OPEN, null);
		piHash = getIntent().getStringExtra(KEY_HASH);
		// Offline, neither the layout nor the views are set up, so nothing loads.
		if (RetrofitHelper.isOnline(this)) {
			setupView();
			loadPI();
		}
		else {
			Toast.makeText(this, R.string.nw_unavailable, Toast.LENGTH_LONG).show();
		}
	}
	
	
	
	
	private void setupView() {
		setContentView(R.layout.report_activity);
		progress = findViewById(R.id.progress);
		lv = (ExpandableListView) findViewById(R.id.list_view);
		
		// keep only one group expanded at a time
		lv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			int previousItem = -1;
			
			@Override
			public void onGroupExpand (int groupPosition) {
				// Expanding a new group collapses the previous one: opening group 3 while group 1
				// is open collapses group 1, and re-expanding the same group collapses nothing.
				if (groupPosition != previousItem) {
					lv.collapseGroup(previousItem);
				}
				previousItem = groupPosition;
			}
		});
		
		
		LayoutInflater linflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = linflater.inflate(R.layout.report_list_header, null);
		lv.addHeaderView(header);
		// An empty footer, three times report_padding tall, leaves space below the last row.
		View footer = new View(this);
		footer.setMinimumHeight(
				(int) (getResources().getDimension(R.dimen.report_padding) * 3f));
		lv.addFooterView(footer);
		
		// The banner and coordinates views live inside the list header, not in the activity
		// layout.
		ivBanner = (ImageView) header.findViewById(R.id.iv_banner);
		tvLL = (TextView) header.findViewById(R.id.tv_latlng);
		
	}
	
	private void loadPI() {
		showProgress();
		reportDisposable = requestService.getPI(piHash, Utils.getRequestLanguage())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.map(r -> {
					storeHistory(r, piHash);
					return r;
				})
				.doFinally(()->{
					// Removing itself before hideProgress lets the size check see whether the
					// banner request is still running.
					mCompositeDisposable.remove(reportDisposable);
					hideProgress();
				})
				.subscribe(
						piResultModel -> {
							lv.setAdapter(new ReportTableAdapter(piResultModel, ReportActivity.this, true));
							tvLL.setText(piResultModel.lat + ", " + piResultModel.lng);
							tvLL.setOnClickListener(v -> showMap(piResultModel.lat, piResultModel.lng));
							// The first group starts expanded, which also records group 0 as the
							// previous group for the expand listener.
							lv.expandGroup(0);
						},
						throwable -> {
							onError(throwable.getMessage());
						}
				);
		mCompositeDisposable.add(reportDisposable);
		
		bannerDisposable = requestService.getPIImage(piHash)
				.subscribeOn(Schedulers.io())
				// Decoded on the io thread, and the body is closed once read.
				.map(responseBody -> {
					try (ResponseBody body = responseBody) {
						// If the body cannot be decoded, decodeStream returns null, which RxJava
						// treats as an error, so the banner failure toast appears.
						return BitmapFactory.decodeStream(body.byteStream());
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.doFinally(()->{
					mCompositeDisposable.remove(bannerDisposable);
					hideProgress();
				})
				.subscribe(
						bitmap -> {
							ivBanner.setImageBitmap(bitmap);
						},
						throwable -> {
							onError(throwable.getMessage());
						}
				);
		mCompositeDisposable.add(bannerDisposable);
	}
	
	private void onError(String msg) {
		Toast.makeText(ReportActivity.this, String.format(getString(R.string.load_failure), msg), Toast.LENGTH_LONG).show();
	}
	
	
	
	
	private void showMap (double lat, double lng) {
		Uri gmmIntentUri = Uri.parse("geo:" + lat + "," + lng);
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		mapIntent.setPackage("com.google.android.apps.maps");
		startActivity(mapIntent);
	}
	
	
	
	/**
	 * Adds the report to history only when no entry with this hash exists, so reopening a report
	 * does not duplicate it; the Realm instance is closed on each call.
	 */
	private void storeHistory (PIResultModel r, String pihash) {
		Realm realm = Realm.getInstance(this);
		if (realm.where(PIRealmModel.class).equalTo("hash", piHash).findAll().isEmpty()) {
			realm.beginTransaction();
			realm.copyToRealm(PIRealmModel.buildInstance(r, piHash));
			realm.commitTransaction();
		}
		realm.close();
	}
	
	
	
	
	private void showProgress() {
		progress.setVisibility(View.VISIBLE);
	}
	
	/**
	 * For example, if the report finishes first, the composite still holds the banner at size 1
	 * and the spinner stays; when the banner finishes, size 0 hides it.
	 */
	private void hideProgress() {
		if(mCompositeDisposable.size() == 0) {
			progress.setVisibility(View.GONE);
		}
	}
	
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disposing cancels both loads if the activity closes before they finish.
		mCompositeDisposable.dispose();
	}
}
