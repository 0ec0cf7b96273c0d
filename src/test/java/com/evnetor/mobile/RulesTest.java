/*
 * Robolectric tests of the expected behaviour of ReportTableAdapter, the hash and language helpers
 * of Utils, and the generated PIRealmModelRealmProxy. assertRefused builds a mismatching table in
 * memory for validateTable to refuse. The proxy test imports, commits, queries, copies and closes
 * against default.realm in the application's files folder.
 */
package com.evnetor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.JsonReader;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evnetor.mobile.adapter.ReportTableAdapter;
import com.evnetor.mobile.network.PIRealmModel;
import com.evnetor.mobile.network.PIResultModel;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.PIRealmModelRealmProxy;
import io.realm.Realm;
import io.realm.RealmFieldType;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void reportGroupsColourIconAndChild() {
		// Gson parses leniently, accepting unquoted names and single quotes; only group 0 has a
		// description.
		PIResultModel model = new Gson().fromJson("{resultFactors: [{type: 'health', groupIndex: '5', groupName: 'Health',"
				+ " groupDesc: 'Two clinics'}, {type: 'unknown', groupIndex: '1', groupDesc: ''}]}", PIResultModel.class);
		ReportTableAdapter adapter = new ReportTableAdapter(model, context, true);
		// A child is expected only for a described group, and only when the third constructor
		// argument is true.
		assertEquals(1, adapter.getChildrenCount(0));
		assertEquals(0, adapter.getChildrenCount(1));
		assertEquals(0, new ReportTableAdapter(model, context, false).getChildrenCount(0));

		// Expected stripe colour and left icon for group 0, then group 1.
		int[][] expected = {{R.color.group_bg4, R.drawable.group_icon3}, {R.color.group_bg6, R.drawable.group_icon8}};
		for (int group = 0; group < 2; group++) {
			// With a plain FrameLayout parent the stripe must show although isExpanded is false;
			// with the list as parent, as below, it must not.
			View row = adapter.getGroupView(group, false, null, new FrameLayout(context));
			View stripe = row.findViewById(R.id.exp_view);
			assertEquals(View.VISIBLE, stripe.getVisibility());
			assertEquals(context.getResources().getColor(expected[group][0]), ((ColorDrawable) stripe.getBackground()).getColor());
			TextView name = (TextView) row.findViewById(R.id.tv_name);
			// Robolectric's shadow records the resource id that the left compound drawable came
			// from.
			assertEquals(expected[group][1], shadowOf(name.getCompoundDrawables()[0]).getCreatedFromResId());
		}
		ExpandableListView list = new ExpandableListView(context);
		list.setAdapter(adapter);
		View collapsed = adapter.getGroupView(0, false, null, list);
		assertEquals(View.INVISIBLE, collapsed.findViewById(R.id.exp_view).getVisibility());
	}

	@Test
	public void hashAndLanguage() {
		// The hash must be repeatable, 40 to 52 of the characters 0-9 and a-v long, and must
		// change when the last longitude digit does.
		String hash = Utils.genHash("Red Square lat/lng: (55.7539,37.6208)");
		assertEquals(hash, Utils.genHash("Red Square lat/lng: (55.7539,37.6208)"));
		assertTrue(hash, hash.matches("[0-9a-v]{40,52}"));
		assertNotEquals(hash, Utils.genHash("Red Square lat/lng: (55.7539,37.6209)"));

		// The saved default is restored on the last line so that later tests see it.
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("ru", "RU"));
		assertEquals("ru", Utils.getRequestLanguage());
		Locale.setDefault(Locale.GERMANY);
		assertEquals("en", Utils.getRequestLanguage());
		Locale.setDefault(locale);
	}

	/** The proxy's table with one column replaced by the given one, or left out when name is null. */
	void assertRefused(String column, String name, RealmFieldType type, boolean nullable) {
		// Nothing here calls write, so broken.realm is never created and each call starts from an
		// empty table.
		ImplicitTransaction transaction = new ImplicitTransaction(new File(context.getFilesDir(), "broken.realm"));
		Table table = transaction.getTable(PIRealmModelRealmProxy.getTableName());
		for (String field : PIRealmModelRealmProxy.getFieldNames()) {
			// lat and lng go in as non-nullable doubles and the rest as nullable strings, the
			// layout that the cases below imply.
			boolean number = field.equals("lat") || field.equals("lng");
			if (!field.equals(column)) {
				table.addColumn(number ? RealmFieldType.DOUBLE : RealmFieldType.STRING, field, !number);
			} else if (name != null) {
				table.addColumn(type, name, nullable);
			}
		}
		try {
			PIRealmModelRealmProxy.validateTable(transaction);
			// The AssertionError from fail escapes the catch, so only a
			// RealmMigrationNeededException lets a case pass.
			fail(column + " as " + name);
		} catch (RealmMigrationNeededException expected) {
		}
	}

	@Test
	public void validateTableRefusesMismatchedColumns() {
		// Cases in order: missing hash, renamed hash, string lat, nullable lat, non-nullable hash.
		assertRefused("hash", null, null, true);
		assertRefused("hash", "hash2", RealmFieldType.STRING, true);
		assertRefused("lat", "lat", RealmFieldType.STRING, true);
		assertRefused("lat", "lat", RealmFieldType.DOUBLE, true);
		assertRefused("hash", "hash", RealmFieldType.STRING, false);
	}

	@Test
	public void proxyImportCopyAndIdentity() throws Exception {
		Realm realm = Realm.getInstance(context);
		realm.beginTransaction();
		// A string lat and an integer lng must come out as 55.5 and 37.0; the absent version stays
		// null.
		PIRealmModel fromJson = PIRealmModelRealmProxy.createOrUpdateUsingJsonObject(realm,
				new JSONObject("{locale: 'en', factor: 5, lat: '55.5', lng: 37, hash: 'h1'}"), false);
		PIRealmModel fromStream = PIRealmModelRealmProxy.createUsingJsonStream(realm,
				new JsonReader(new StringReader("{\"locale\": null, \"extra\": 1, \"lat\": 1.5, \"hash\": \"h2\"}")));
		try {
			// lat takes no null, so this must throw IllegalArgumentException.
			PIRealmModelRealmProxy.createOrUpdateUsingJsonObject(realm, new JSONObject("{lat: null}"), false);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// Committing writes default.realm, which the new instance on the last line reads back.
		realm.commitTransaction();
		assertEquals("PIRealmModel = [{locale:en},{factor:5},{version:null},{lat:55.5},{lng:37.0},{hash:h1}]", fromJson.toString());
		assertEquals("PIRealmModel = [{locale:null},{factor:null},{version:null},{lat:1.5},{lng:0.0},{hash:h2}]", fromStream.toString());

		PIRealmModel again = realm.where(PIRealmModel.class).equalTo("hash", "h1").findAll().get(0);
		// Two objects on the same row must be equal and hash alike.
		assertEquals(fromJson, again);
		assertEquals(fromJson.hashCode(), again.hashCode());
		assertNotEquals(fromJson, fromStream);

		// The copy must be a plain PIRealmModel; a second argument above the third must give null.
		PIRealmModel detached = PIRealmModelRealmProxy.createDetachedCopy(again, 0, 0, new HashMap<>());
		assertEquals(PIRealmModel.class, detached.getClass());
		assertEquals(55.5, detached.getLat(), 0);
		assertEquals("h1", detached.getHash());
		assertNull(PIRealmModelRealmProxy.createDetachedCopy(again, 1, 0, new HashMap<>()));

		realm.close();
		assertEquals("Invalid object", again.toString());
		assertEquals(1, Realm.getInstance(context).where(PIRealmModel.class).equalTo("hash", "h2").findAll().size());
	}
}
