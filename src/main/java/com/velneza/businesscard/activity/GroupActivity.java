/*
 * Shows the user's groups with a member count for each, kept in two parallel lists that loadGroups
 * refills together so that index i of mCountList belongs to group i. onResume reloads them, so
 * counts changed on other screens appear on return. The add button asks for a name, stores a new
 * group and reloads. Picking a group does not start a new screen. Instead it asks the hosting
 * NaviActivity to swap in GroupItemActivity, passing the group's id and name.
 */
package com.velneza.businesscard.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.db.dao.GroupItemDao;
import com.velneza.businesscard.db.dao.GroupListDao;
import com.velneza.businesscard.db.data.GroupList;
import com.velneza.lib.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 分组：用户的分组和各组人数；新建分组；点一个分组，在 NaviActivity 的分组页内打开 GroupItemActivity。
 * 内嵌在 NaviActivity 中，对话框用 getParent()。
 */
public class GroupActivity extends TitleActivity {

	private List<GroupList> mGroupList = new ArrayList<GroupList>();
	/** 与 mGroupList 一一对应的人数 */
	private List<Long> mCountList = new ArrayList<Long>();
	private GroupAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_layout);
		setTitle(R.string.group);

		ListView listView = (ListView) findViewById(R.id.group_list);
		mAdapter = new GroupAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GroupActivity.this, GroupItemActivity.class);
				// The cast expects this screen to be embedded in NaviActivity.
				intent.putExtra("INTENT_GROUP_ID", mGroupList.get(position).getId());
				intent.putExtra("INTENT_GROUP_NAME", mGroupList.get(position).getName());
				((NaviActivity) getParent()).switchActivity(intent);
			}
		});

		setTitleRightButton(R.string.add, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				addGroup();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading in onResume rather than only in onCreate picks up members added in
		// GroupItemActivity when the user switches back.
		loadGroups();
	}

	private void loadGroups() {
		mGroupList.clear();
		mCountList.clear();
		try {
			// Runs one count query per group: for example, three groups take one list query plus
			// three count queries.
			GroupItemDao itemDao = new GroupItemDao(getHelper());
			mGroupList.addAll(new GroupListDao(getHelper()).getGroupData());
			for (GroupList group : mGroupList) {
				mCountList.add(itemDao.getGroupItemCount(group.getId()));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 输入分组名，新建一个分组
	 */
	private void addGroup() {
		final EditText nameText = new EditText(getParent());
		new AlertDialog.Builder(getParent()).setTitle(R.string.group).setView(nameText)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GroupList group = new GroupList();
						// The id is the creation time in milliseconds, as a decimal string.
						group.setId(String.valueOf(System.currentTimeMillis()));
						group.setUserId(AppContents.getUserInfo().getUserId());
						// The name is trimmed, and an empty name is still stored.
						group.setName(nameText.getText().toString().trim());
						try {
							new GroupListDao(getHelper()).create(group);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						// Reloaded even if create threw, so the list shows what the database
						// actually holds.
						loadGroups();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	class GroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGroupList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGroupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated with a null parent, so layout params from the row root in XML are not
				// applied.
				convertView = getLayoutInflater().inflate(R.layout.group_list_item_layout, null);
			}
			((TextView) convertView.findViewById(R.id.group_name)).setText(mGroupList.get(position)
					.getName());
			((TextView) convertView.findViewById(R.id.item_count)).setText(getString(
					R.string.item_number, mCountList.get(position)));
			return convertView;
		}
	}
}
