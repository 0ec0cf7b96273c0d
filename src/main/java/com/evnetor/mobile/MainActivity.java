/*
 * Runs the main screen, a drawer-driven host that swaps a pager, description or archive fragment
 * into one container and leads the user from picking a place to an opened report. A place chosen
 * in the place picker goes to chooseUseType, which asks the server for the free report count and
 * shows either the free-use dialog or the buy dialog. Report generation then takes one of several
 * paths: free use, a free code checked by checkFreeUse, an in-app purchase through IabHelper, or a
 * test call. Each success passes the server's hash to launchReport, which starts ReportActivity.
 * Results from the picker, the barcode scanner and billing all arrive in onActivityResult and are
 * told apart by request code. Network calls share the disposable container and the progress view,
 * so setupView must run before any of them.
 */
package com.evnetor.mobile;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.evnetor.mobile.billing.IabHelper;
import com.evnetor.mobile.billing.Purchase;
import com.evnetor.mobile.fragment.ArchiveFragment;
import com.evnetor.mobile.fragment.DescriptionFragment;
import com.evnetor.mobile.fragment.DialogBuy;
import com.evnetor.mobile.fragment.FreeUseDialog;
import com.evnetor.mobile.fragment.PagerFragment;
import com.evnetor.mobile.network.RetrofitHelper;

import io.fabric.sdk.android.Fabric;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.HttpException;

public class MainActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {
	
	/**
	 * Tag for this activity's Log calls.
	 */
	static final String TAG = "MainActivity";
	
	/**
	 * Request codes that onActivityResult uses to route the place picker and billing results, so
	 * they must stay distinct.
	 */
	public static int PLACE_PICKER_REQUEST                  = 4442;
	public static int BUY_PI_REQUEST                        = 4443;
	
	/**
	 * Billing helper, created on first use by payPI or test and kept for the activity's life;
	 * onActivityResult and the Purchase variant of genPI rely on it once payPI has set it.
	 */
	private IabHelper     mHelper;
	/**
	 * Holds every network subscription started here, so onDestroy can dispose of them together.
	 */
	private CompositeDisposable disposable = new CompositeDisposable();
	/**
	 * Assigned in setupView; every request method shows and hides it, so it must be set before
	 * they run.
	 */
	private View          progressBar;
	
	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Crash reporting is initialised before the layout, so later failures in onCreate are also
		// reported.
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_main);
		// The first pager page is the default screen; the layout must be set before this because
		// the fragment goes into R.id.container.
		showMainFragment(1);
		setupView();
		Intent intent = getIntent();
		// A launch from a link carries the report hash as a query parameter: a URI ending in
		// ?hash=abc opens the report for abc over the main screen, while a missing or empty hash
		// just leaves the main screen.
		if(intent != null && intent.getData() != null) {
			String hash = intent.getData().getQueryParameter("hash");
			if(!TextUtils.isEmpty(hash)) {
				FirebaseAnalytics.getInstance(this).logEvent(GAEvent.KEY_OPEN_LINK, null);
				launchReport(hash);
			}
		}
	}
	
	/**
	 * Only pages 1 to 3 are built, and any other number leaves the current fragment in place.
	 * commitAllowingStateLoss lets the swap happen even after the activity's state was saved, but
	 * the swap is then lost if that saved state is restored.
	 */
	private void showMainFragment (int pageNumber) {
		if (pageNumber >= 1 && pageNumber <= 3) {
			PagerFragment frmPager = new PagerFragment();
			Bundle args = new Bundle();
			args.putInt(PagerFragment.KEY_PAGE, pageNumber);
			frmPager.setArguments(args);
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.container, frmPager)
					.commitAllowingStateLoss();
		}
	}
	
	
	
	
	private void setupView() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ImageView ivAbout = (ImageView) findViewById(R.id.iv_ab);
		// Tapping the icon toggles the end-side drawer.
		ivAbout.setOnClickListener(v -> {
			if (drawer.isDrawerOpen(GravityCompat.END)) {
				drawer.closeDrawer(GravityCompat.END);
			}
			else {
				drawer.openDrawer(GravityCompat.END);
			}
		});
		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		progressBar = findViewById(R.id.progress);
	}
	
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disposing cancels pending requests, so their callbacks never touch the destroyed activity.
		disposable.dispose();
	}
	
	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Back first closes an open drawer. With the drawer closed, it exits from the pager
		// screen, and from any other fragment it returns to pager page 1 instead of leaving.
		if (drawer.isDrawerOpen(GravityCompat.END)) {
			drawer.closeDrawer(GravityCompat.END);
		}
		else {
			if (getFragmentManager().findFragmentById(R.id.container) instanceof PagerFragment) {
				super.onBackPressed();
			}
			else {
				showMainFragment(1);
			}
		}
	}
	
	
	
	
	/**
	 * Replaces the container with the description screen and passes scroll through in the
	 * fragment's arguments; the menu's example item passes true.
	 */
	public void showDescScr (boolean scroll) {
		FirebaseAnalytics.getInstance(this).logEvent(GAEvent.KEY_REPORT_DESC_OPEN, null);
		DescriptionFragment frmDesc = new DescriptionFragment();
		Bundle args = new Bundle();
		args.putBoolean(DescriptionFragment.KEY_SCROLL, scroll);
		frmDesc.setArguments(args);
		getFragmentManager().beginTransaction()
				.replace(R.id.container, frmDesc)
				.commitAllowingStateLoss();
	}
	
	
	
	
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		switch (item.getItemId()) {
			case R.id.nav_shown:
				FirebaseAnalytics.getInstance(this).logEvent(GAEvent.KEY_MENU_HISTORY, null);
				ArchiveFragment frmArchive = new ArchiveFragment();
				getFragmentManager().beginTransaction().replace(R.id.container, frmArchive)
						.commitAllowingStateLoss();
				break;
			case R.id.nav_place_picker:
				FirebaseAnalytics.getInstance(this).logEvent(GAEvent.KEY_MENU_CHOOSE, null);
				showMainFragment(1);
				break;
			case R.id.nav_example:
				FirebaseAnalytics.getInstance(this).logEvent(GAEvent.KEY_MENU_EXAMPLE, null);
				showDescScr(true);
				break;
			case R.id.nav_about_pay:
				FirebaseAnalytics.getInstance(this).logEvent(GAEvent.KEY_MENU_PAY, null);
				showMainFragment(2);
				break;
			case R.id.nav_about_report:
				FirebaseAnalytics.getInstance(this).logEvent(GAEvent.KEY_MENU_REPORT, null);
				showMainFragment(3);
				break;
		}
		// The drawer is closed for every item, and returning true marks the item as selected.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.END);
		return true;
	}
	
	
	
	
	/**
	 * Opens the Play Services place picker, whose result returns as PLACE_PICKER_REQUEST. When
	 * Play Services is missing or needs repair, the exception is only printed, so the tap does
	 * nothing visible.
	 */
	public void choosePlace () {
		FirebaseAnalytics.getInstance(this).logEvent(GAEvent.KEY_OPEN_PLACE_PICKER, null);
		try {
			PlacePicker.IntentBuilder intentBuilder = new PlacePicker.IntentBuilder();
			startActivityForResult(intentBuilder.build(this), PLACE_PICKER_REQUEST);
		}
		catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		}
		catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the server how many free reports remain and picks the dialog from the answer: an
	 * available_report of 2 opens the free-use dialog with count 2, while 0 or less opens the buy
	 * dialog. doFinally hides the progress view on success, on error or on disposal, and a failure
	 * shows generate_failure with the error message.
	 */
	private void chooseUseType (Place place) {
		progressBar.setVisibility(View.VISIBLE);
		disposable.add(new RetrofitHelper()
				.getService()
				.getFreeLimit()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doFinally(()-> progressBar.setVisibility(View.GONE))
				.subscribe(
						freeUseLimit -> {
							if(freeUseLimit.available_report > 0) {
								showFreeUseDialog(place, freeUseLimit.available_report);
							} else {
								showBuyDialog(place);
							}
						},
						throwable -> {
							Toast.makeText(this,String.format(getString(R.string.generate_failure), throwable.getMessage()), Toast.LENGTH_LONG).show();
						}
				));
	}
	
	/**
	 * The buy dialog gets the address and coordinates as arguments. Its tag must match the lookup
	 * in onActivityResult so that a scanned code can reach it.
	 */
	private void showBuyDialog (Place place) {
		FirebaseAnalytics.getInstance(this).logEvent(GAEvent.KEY_OPEN_PAY_DIALOG, null);
		DialogBuy frmPayDialog = new DialogBuy();
		Bundle args = new Bundle();
		args.putString(DialogBuy.KEY_NAME, place.getAddress().toString());
		args.putDouble(DialogBuy.KEY_LAT, place.getLatLng().latitude);
		args.putDouble(DialogBuy.KEY_LNG, place.getLatLng().longitude);
		frmPayDialog.setArguments(args);
		frmPayDialog.show(getFragmentManager(), "buy_dialog");
	}
	
	/**
	 * Takes the same arguments as the buy dialog, plus the count of free reports left.
	 */
	private void showFreeUseDialog (Place place, int free_use_count) {
		FirebaseAnalytics.getInstance(this).logEvent(GAEvent.KEY_OPEN_FREE_USE, null);
		FreeUseDialog frmFreeUseDialog = new FreeUseDialog();
		Bundle args = new Bundle();
		args.putString(FreeUseDialog.KEY_NAME, place.getAddress().toString());
		args.putDouble(FreeUseDialog.KEY_LAT, place.getLatLng().latitude);
		args.putDouble(FreeUseDialog.KEY_LNG, place.getLatLng().longitude);
		args.putInt(FreeUseDialog.KEY_FREE_USE_COUNT, free_use_count);
		frmFreeUseDialog.setArguments(args);
		frmFreeUseDialog.show(getFragmentManager(), "free_use_dialog");
	}
	
	
	
	
	/**
	 * Starts the barcode scanner for every format; the scanned text comes back through the first
	 * branch of onActivityResult.
	 */
	public void launchQRScanner () {
		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
		integrator.setPrompt("Scan");
		integrator.initiateScan();
	}
	
	
	
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		// parseActivityResult yields null for request codes that are not the scanner's, so picker
		// and billing results fall through to the later branches.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode,
				data);
		// A scanned code is handed to the buy dialog only while that dialog is showing and the
		// code is non-empty; otherwise the scan is dropped.
		if (scanResult != null && scanResult.getContents() != null) {
			String code = scanResult.getContents();
			DialogBuy frmBuy = (DialogBuy) getFragmentManager()
					.findFragmentByTag("buy_dialog");
			if (frmBuy != null && frmBuy.getDialog() != null && frmBuy.getDialog()
					.isShowing()) {
				if (!TextUtils.isEmpty(code)) {
					frmBuy.setQRCode(code);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		else if (requestCode == BUY_PI_REQUEST) {
			// Billing results go to the helper first; super handles them only when there is no
			// helper or the helper declines them.
			if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
		else if (requestCode == PLACE_PICKER_REQUEST && resultCode == Activity.RESULT_OK) {
			Place place = PlaceAutocomplete.getPlace(this, data);
			chooseUseType(place);
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	
	/**
	 * Validates a free code with the server for this place. On success genPI runs with the same
	 * code and keeps the progress view up until it finishes, so only the error path hides it here.
	 * HTTP 602 shows free_code_alert, 603 shows free_code_used, and any other failure shows
	 * purchase_failure, each formatted with the error message.
	 */
	public void checkFreeUse(String title, double lat, double lng, String code) {
		progressBar.setVisibility(View.VISIBLE);
		disposable.add(new RetrofitHelper()
				.getService()
				.checkFU(lat, lng, title, code)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(freeUseModel -> genPI(lat, lng, title, code),
						throwable -> {
							progressBar.setVisibility(View.GONE);
							if(throwable instanceof HttpException) {
								String error;
								switch (((HttpException) throwable).code()) {
									case 602:
										error = getString(R.string.free_code_alert);
										break;
									case 603:
										error = getString(R.string.free_code_used);
										break;
									default:
										error = getString(R.string.purchase_failure);
								}
								Toast.makeText(this, String.format(error, throwable.getMessage()), Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(this,String.format(getString(R.string.purchase_failure), throwable.getMessage()), Toast.LENGTH_LONG).show();
							}
						}));
	}
	
	
	
	
	/**
	 * Starts an in-app purchase for the place. The helper is created once; if it is not yet
	 * launched, setup runs first and the purchase waits in the setup callback, and later purchases
	 * start directly. Both branches send BUY_PI_REQUEST and the getHash value of the title and
	 * coordinates, and on success pass the Purchase to genPI, which consumes it. Only the setup
	 * branch logs the pay-success event.
	 */
	public void payPI (String title, double lat, double lng) {
		if (mHelper == null) {
			mHelper = new IabHelper(this);
			mHelper.enableDebugLogging(true);
		}
		
		if (!mHelper.isLaunced()) {
			mHelper.startSetup(result -> {
				Log.d(TAG, "Setup finished.");
				
				// A failed setup ends silently: no purchase starts and the progress view is never
				// shown.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					return;
				}
				
				try {
					mHelper.buyPI(this, BUY_PI_REQUEST, (result1, info) -> {
						progressBar.setVisibility(View.GONE);
						if (result1.isSuccess()) {
							FirebaseAnalytics.getInstance(this).logEvent(GAEvent.KEY_PAY_SUCCESS, null);
							genPI(lat, lng, title, info);
						} else {
							Log.e(TAG, "purchase failure, " + result1.getMessage());
							Toast.makeText(this, String.format(getString(R.string.purchase_failure), result1.getMessage()), Toast.LENGTH_LONG).show();
						}
					}, getHash(title, lat, lng));
					// The progress view is shown only after buyPI returns and is hidden by the
					// purchase listener, so a launch that throws leaves it hidden.
					progressBar.setVisibility(View.VISIBLE);
				}
				catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			});
		}
		else {
			try {
				mHelper.buyPI(this, BUY_PI_REQUEST, (result, info) -> {
					progressBar.setVisibility(View.GONE);
					if (result.isSuccess()) {
						genPI(lat, lng, title, info);
					} else {
						Log.e(TAG, "purchase failure, " + result.getMessage());
						Toast.makeText(this, String.format(getString(R.string.purchase_failure), result.getMessage()), Toast.LENGTH_LONG).show();
					}
				}, getHash(title, lat, lng));
				progressBar.setVisibility(View.VISIBLE);
			}
			catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * Generates a report from the free allowance, sending free_use with a fixed value in place of
	 * a code. The returned hash opens the report, and failures show generate_failure.
	 */
	public void genPIFree (double lat, double lng, String title) {
		progressBar.setVisibility(View.VISIBLE);
		
		disposable.add(new RetrofitHelper()
				.getService()
				.genPI(lat, lng, title, "android", "free_use", "isnt_exhausted")
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doFinally(()-> progressBar.setVisibility(View.GONE))
				.subscribe(piResultModel -> launchReport(piResultModel.hash),
					throwable -> {
						Toast.makeText(this,String.format(getString(R.string.generate_failure), throwable.getMessage()), Toast.LENGTH_LONG).show();
					}));
	}
	
	/**
	 * Generates a report paid with a free code, reached from checkFreeUse after the server
	 * accepted the code; failures show purchase_failure.
	 */
	private void genPI (double lat, double lng, String title, String code) {
		progressBar.setVisibility(View.VISIBLE);
		
		disposable.add(new RetrofitHelper()
				.getService()
				.genPI(lat, lng, title, "android", "free_code", code)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doFinally(()-> progressBar.setVisibility(View.GONE))
				.subscribe(piResultModel -> launchReport(piResultModel.hash),
						throwable -> {
							Toast.makeText(this,String.format(getString(R.string.purchase_failure), throwable.getMessage()), Toast.LENGTH_LONG).show();
						}));
	}
	
	private void genPI (double lat, double lng, String title, Purchase info) {
		// The purchase token is saved before the request, so it survives for test to process if
		// generation or consumption fails. Only one key is used, so a newer purchase overwrites an
		// older stored token.
		SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
		sp.edit().putString(SP_KEY_TOKEN, info.getToken()).commit();
		progressBar.setVisibility(View.VISIBLE);
		
		disposable.add(new RetrofitHelper()
				.getService()
				.genPI(lat, lng, title, "android", "in_app", info.getToken())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doFinally(()-> progressBar.setVisibility(View.GONE))
				.subscribe(piResultModel -> {
							// The purchase is consumed only after the server has generated the
							// report, and the stored token is removed once consumption succeeds.
							// The report opens at once, without waiting for consumption. mHelper
							// is always set here because this overload is reached only from
							// payPI's listeners.
							mHelper.consumeAsync(info, (purchase, result) -> {
								if(result.isSuccess()) {
									sp.edit().remove(SP_KEY_TOKEN).commit();
								} else {
									Log.e(TAG, result.getMessage());
								}
							});
							launchReport(piResultModel.hash);
						},
						throwable -> {
							Toast.makeText(this,String.format(getString(R.string.purchase_failure), throwable.getMessage()), Toast.LENGTH_LONG).show();
						}));
	}
	
	/**
	 * Generates with the test client and token, and opens the report.
	 */
	public void testPayPI(double lat, double lng, String title) {
		// Skips billing and preferences entirely; only the client and token sent to the server
		// differ from the purchase path.
		progressBar.setVisibility(View.VISIBLE);
		
		disposable.add(new RetrofitHelper()
				.getService()
				.genPI(lat, lng, title, "android_test", "in_app", "test_token")
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doFinally(()-> progressBar.setVisibility(View.GONE))
				.subscribe(piResultModel -> {
							launchReport(piResultModel.hash);
						},
						throwable -> {
							Toast.makeText(this,String.format(getString(R.string.purchase_failure), throwable.getMessage()), Toast.LENGTH_LONG).show();
						}));
	}
	
	
	
	
	/**
	 * Hashes the name followed by the LatLng's string form, so the same name and coordinates
	 * always give the same value.
	 */
	private String getHash (String name, double lat, double lng) {
		return Utils.genHash(name + new LatLng(lat, lng));
	}
	
	
	/**
	 * ReportActivity reads the hash from KEY_HASH. Every generation path ends here, and so does a
	 * launch from a link.
	 */
	public void launchReport (final String hash) {
		Intent intent = new Intent(this, ReportActivity.class);
		intent.putExtra(ReportActivity.KEY_HASH, hash);
		startActivity(intent);
	}
	
	
	/**
	 * Logs the event, then opens the fixed web address in whatever app handles ACTION_VIEW.
	 */
	public void moveToWeb () {
		FirebaseAnalytics.getInstance(this).logEvent(GAEvent.KEY_GO_WEB, null);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://web-portal.example"));
		startActivity(intent);
	}
	
	
	/**
	 * Key in this activity's private preferences that holds the token of a purchase not yet
	 * consumed.
	 */
	static final String SP_KEY_TOKEN = "token";
	
	
	/**
	 * Processes a leftover purchase token. It reads the token from preferences and sets up the
	 * helper if needed, as payPI does. It removes the stored token when mHelper.test returns true,
	 * and a failed setup leaves the token in place.
	 */
	public void test() {
		SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
		final String token = sp.getString(SP_KEY_TOKEN, "");
		if(mHelper == null) {
			mHelper = new IabHelper(this);
			mHelper.enableDebugLogging(true);
		}
		
		if(!mHelper.isLaunced()) {
			mHelper.startSetup(result -> {
				Log.d(TAG, "Setup finished.");
				
				if (!result.isSuccess()) {
					return;
				}
				
				if(mHelper.test(token)) {
					sp.edit().remove(SP_KEY_TOKEN).commit();
				}
			});
		} else if(mHelper.test(token)) {
			sp.edit().remove(SP_KEY_TOKEN).commit();
		}
	}
	
}
