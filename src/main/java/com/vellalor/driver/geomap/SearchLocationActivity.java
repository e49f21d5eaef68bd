/*
 * Lets the user look up a place by name: the search button geocodes the typed keyword, the list
 * shows the matches, and tapping one returns its label and coordinates to the caller with
 * RESULT_OK. places and the adapter are filled in the same order, so a list position indexes both.
 */
package com.vellalor.driver.geomap;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.vellalor.driver.R;
import com.vellalor.driver.tool.BaseActivity;
import com.vellalor.driver.tool.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地点，选中后返回 title、lat、lon
 */
public class SearchLocationActivity extends BaseActivity implements View.OnClickListener {

	private EditText search_input;
	private ArrayAdapter<String> adapter;
	private final List<Address> places = new ArrayList<Address>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_location_activity);
		search_input = (EditText) findViewById(R.id.search_input);
		findViewById(R.id.search_back).setOnClickListener(this);
		findViewById(R.id.search_go).setOnClickListener(this);
		ListView search_list = (ListView) findViewById(R.id.search_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		search_list.setAdapter(adapter);
		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Address place = places.get(position);
				Intent data = new Intent();
				data.putExtra("title", adapter.getItem(position));
				data.putExtra("lat", place.getLatitude());
				data.putExtra("lon", place.getLongitude());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back:
			finish();
			break;
		case R.id.search_go:
			search(search_input.getText().toString().trim());
			break;
		default:
			break;
		}
	}

	private void search(String keyword) {
		// Returning before the clears below leaves the previous results on screen.
		if (keyword.equals("")) {
			showMessage("请输入地点");
			return;
		}
		// Both lists are emptied first, so a failed or empty lookup never shows stale rows.
		places.clear();
		adapter.clear();
		try {
			// When no geocoder is present or the lookup throws IOException, places stays empty and
			// the not-found message appears.
			if (Geocoder.isPresent()) {
				// Constants.company is prefixed to the keyword, and at most 10 matches are asked
				// for.
				places.addAll(new Geocoder(this).getFromLocationName(Constants.company + keyword, 10));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (Address place : places) {
			// getMaxAddressLineIndex is -1 when the address has no lines, so the feature name
			// serves as the label.
			adapter.add(place.getMaxAddressLineIndex() >= 0 ? place.getAddressLine(0) : place.getFeatureName());
		}
		if (places.isEmpty()) {
			showMessage("没有找到该地点");
		}
	}
}
