/*
 * Shows the members of the group named in the intent and offers a menu that either adds contacts
 * or starts a group send. Adding opens SelectContactActivity for a result. The list is not updated
 * from that result but is reloaded from the database in onResume. The send choice starts
 * SelectContactSendActivity with the group's id, name and send way.
 */
package com.velneza.businesscard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velneza.businesscard.R;
import com.velneza.businesscard.db.dao.GroupItemDao;
import com.velneza.businesscard.db.data.GroupItem;
import com.velneza.lib.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.gallarel.uikit.MMAlert;

/**
 * 一个分组的成员。菜单（R.array.group_item）：添加联系人（SelectContactActivity），群发
 * （R.array.group_send_item：带自己的名片或只发短信，SelectContactSendActivity）。
 * 内嵌在 NaviActivity 的分组页，返回时换回 GroupActivity。
 */
public class GroupItemActivity extends TitleActivity {

	private String mGroupId;
	private String mGroupName;
	private List<GroupItem> mItemList = new ArrayList<GroupItem>();
	private ItemAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_item_layout);
		mGroupId = getIntent().getStringExtra("INTENT_GROUP_ID");
		mGroupName = getIntent().getStringExtra("INTENT_GROUP_NAME");
		setTitle(mGroupName);
		setTitleBackButtonVisible(true);

		ListView listView = (ListView) findViewById(R.id.group);
		// When the group has no members, the list hides itself and text_tv is shown instead.
		listView.setEmptyView(findViewById(R.id.text_tv));
		mAdapter = new ItemAdapter();
		listView.setAdapter(mAdapter);

		setTitleRightButton(R.string.edit, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				MMAlert.showAlert(getParent(), mGroupName,
						getResources().getStringArray(R.array.group_item), null,
						new MMAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								// Item 0 adds contacts. Every other item leads to the send choice.
								if (whichButton == 0) {
									Intent intent = new Intent(GroupItemActivity.this,
											SelectContactActivity.class);
									intent.putExtra("INTENT_GROUP_ID", mGroupId);
									// Request code 0. This class does not read the result, and
									// onResume reloads the list instead.
									startActivityForResult(intent, 0);
								} else {
									selectSendWay();
								}
							}
						});
			}
		});
	}

	/**
	 * 群发：第一项带上自己的名片（INTENT_SEND_WAY 1），第二项只发短信
	 */
	private void selectSendWay() {
		MMAlert.showAlert(getParent(), getString(R.string.group_send),
				getResources().getStringArray(R.array.group_send_item), null,
				new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// A screen of its own (not a tab): it finishes itself after the SMS app returns.
						Intent intent = new Intent(GroupItemActivity.this, SelectContactSendActivity.class);
						intent.putExtra("INTENT_GROUP_ID", mGroupId);
						intent.putExtra("INTENT_GROUP_NAME", mGroupName);
						// Every item other than the first, not only the second, maps to send way
						// 2.
						intent.putExtra("INTENT_SEND_WAY", whichButton == 0 ? 1 : 2);
						startActivity(intent);
					}
				});
	}

	/**
	 * Reloads on every return, also after SelectContactActivity has added members.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before the query, so a failed query shows an empty list rather than a stale one.
		mItemList.clear();
		try {
			mItemList.addAll(new GroupItemDao(getHelper()).getGroupItemData(mGroupId));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void back() {
		((NaviActivity) getParent()).switchActivity(new Intent(this, GroupActivity.class));
	}

	class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated with a null parent, as the rows in GroupActivity are.
				convertView = getLayoutInflater().inflate(R.layout.group_item_item_layout, null);
			}
			((TextView) convertView.findViewById(R.id.group_item_name)).setText(mItemList
					.get(position).getName());
			return convertView;
		}
	}
}
