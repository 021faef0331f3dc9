/*
 * Shows a search box over a list of past keywords and opens SearchSecondLevelActivity with the
 * chosen keyword under the extra "keyword". The list object `history` is both the adapter's
 * backing data and the source for the stored comma-joined string. `initData` fills it from
 * preferences. Each search or clear changes it, then `saveHistory` writes it back and refreshes
 * the list. `saveHistory` calls the adapter, so it works only after `initData` has built the
 * adapter.
 */
package com.garnorex.yz.manger;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnorex.yz.BaseActivity;
import com.garnorex.yz.R;
import com.garnorex.yz.http.Constants;
import com.garnorex.yz.tools.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索界面: 关键字输入框和搜索历史; 历史以逗号分隔、最新的在前, 存在 loginInfo 的
 * HistorySearchKeyWord 下。
 */
public class SearchActivity extends BaseActivity {

	private RelativeLayout layout_back;
	private EditText etSearch;
	private TextView tvEnter, clear_all_history;
	private ListView listKeyWords;
	/**
	 * The same list object is passed to the ArrayAdapter, so row positions are indexes into it.
	 * Index 0 is the most recent keyword.
	 */
	private List<String> history = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private SharedPreferences shared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_view);
		init();
	}

	@Override
	protected void initView() {
		super.initView();
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		etSearch = (EditText) findViewById(R.id.etSearch);
		tvEnter = (TextView) findViewById(R.id.tvEnter);
		clear_all_history = (TextView) findViewById(R.id.clear_all_history);
		listKeyWords = (ListView) findViewById(R.id.listKeyWords);
		shared = getSharedPreferences(Constants.loginInfo, MODE_PRIVATE);
	}

	@Override
	protected void initListener() {
		super.initListener();
		layout_back.setOnClickListener(this);
		tvEnter.setOnClickListener(this);
		clear_all_history.setOnClickListener(this);
		listKeyWords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Works because the adapter shows `history` itself, so the tapped position is the
				// keyword's index.
				search(history.get(position));
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		String saved = shared.getString(Constants.HistorySearchKeyWord, "");
		if (!CommonUtil.isEmpty(saved)) {
			// The entries are copied into the ArrayList, so later remove/add calls work even
			// though Arrays.asList is fixed-size. For example, "shoes,bag" gives ["shoes","bag"].
			history.addAll(Arrays.asList(saved.split(",")));
		}
		adapter = new ArrayAdapter<String>(mContext, R.layout.item_search_list_view, R.id.tvKeyWord, history);
		listKeyWords.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.tvEnter:
			// A comma inside a keyword would split it into two entries on the next load, so commas
			// become spaces. For example, "red,shoe" is stored as the single entry "red shoe".
			String keyword = etSearch.getText().toString().trim().replace(",", " ");
			if (CommonUtil.isEmpty(keyword)) {
				CommonUtil.toast("请输入搜索关键字", mContext);
			} else {
				search(keyword);
			}
			break;
		case R.id.clear_all_history:
			// Saving an empty list writes "", which `initData` treats as no history.
			history.clear();
			saveHistory();
			break;
		}
	}

	// 关键字移到历史最前, 然后打开搜索结果
	private void search(String keyword) {
		// Removing any existing copy first keeps entries unique. For example, with ["a","b","c"],
		// searching "b" gives ["b","a","c"].
		history.remove(keyword);
		history.add(0, keyword);
		saveHistory();
		Intent intent = new Intent(mContext, SearchSecondLevelActivity.class);
		intent.putExtra("keyword", keyword);
		startActivity(intent);
	}

	private void saveHistory() {
		StringBuilder sb = new StringBuilder();
		for (String s : history) {
			// A separator goes before every entry except the first. For example, ["b","a"] becomes
			// "b,a".
			sb.append(sb.length() == 0 ? "" : ",").append(s);
		}
		// commit writes synchronously before the list is redrawn from the changed `history`.
		shared.edit().putString(Constants.HistorySearchKeyWord, sb.toString()).commit();
		adapter.notifyDataSetChanged();
	}
}
