/*
 * Hosts three menus, numbered 0 to 2 and mapped to VcardActivity, PhoneBookActivity and
 * GroupActivity, whose screens run as child activities inside a ViewFlipper. A tap on a menu text
 * calls toMenuActivity only when that menu is not already selected. switchActivity records
 * mSelectedMenu, repaints the three menu backgrounds, swaps the flipper content for the child's
 * decor view and hides the soft keyboard. onCreate opens menu 0.
 */
package com.velneza.businesscard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.velneza.businesscard.R;
import com.velneza.lib.view.OnSingleClickListener;

public class NaviActivity extends BaseActivity {

    private ViewFlipper mContent;

    private TextView mCardText;

    private TextView mAddressText;

    private TextView mGroupText;

    /**
     * -1 means nothing is selected yet, so the first switchActivity call always sets the
     * backgrounds.
     */
    private int mSelectedMenu = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs with the saved state before toMenuActivity starts the first child activity.
        initActivityManager(savedInstanceState);

        setContentView(R.layout.navi_layout);
        findViews();
        initViews();

        toMenuActivity(0);
    }

    private void findViews() {
        mContent = (ViewFlipper) findViewById(R.id.content);
        mCardText = (TextView) findViewById(R.id.card_text);
        mAddressText = (TextView) findViewById(R.id.people_text);
        mGroupText = (TextView) findViewById(R.id.group_text);
    }

    private void initViews() {
        mCardText.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mSelectedMenu != 0) {
                    toMenuActivity(0);
                }
            }
        });

        mAddressText.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mSelectedMenu != 1) {
                    toMenuActivity(1);
                }
            }
        });

        mGroupText.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mSelectedMenu != 2) {
                    toMenuActivity(2);
                }
            }
        });

    }

    private void toMenuActivity(int selectMenu) {
        Intent intent = new Intent();
        // An index outside 0 to 2 does nothing.
        switch (selectMenu) {
        case 0:
            intent.setClass(this, VcardActivity.class);
            switchActivity(intent, selectMenu);
            break;

        case 1:
            intent.setClass(this, PhoneBookActivity.class);
            switchActivity(intent, selectMenu);
            break;

        case 2:
            intent.setClass(this, GroupActivity.class);
            switchActivity(intent, selectMenu);
            break;

        default:
            break;
        }
    }

    /**
     * The selected menu gets its "2" drawable and each of the other two gets its selector, so
     * exactly one shows as active for 0, 1 or 2.
     */
    private void setSelectedMenu(int selectMenu) {
        if (selectMenu == 0) {
            mCardText.setBackgroundResource(R.drawable.card_left2);
        } else {
            mCardText.setBackgroundResource(R.drawable.card_left_selector);
        }

        if (1 == selectMenu) {
            mAddressText.setBackgroundResource(R.drawable.card_mid2);
        } else {
            mAddressText.setBackgroundResource(R.drawable.card_mid_selector);
        }

        if (2 == selectMenu) {
            mGroupText.setBackgroundResource(R.drawable.card_right2);
        } else {
            mGroupText.setBackgroundResource(R.drawable.card_right_selector);
        }
    }

    public void switchActivity(Intent intent, int selectMenu) {
        if (mSelectedMenu != selectMenu) {
            mSelectedMenu = selectMenu;
            setSelectedMenu(selectMenu);
        }

        // The child is started under the menu index as a string id, for example "1" for
        // PhoneBookActivity.
        View view = getLocalActivityManager().
            startActivity(String.valueOf(mSelectedMenu), intent).getDecorView();
        // Removing the old child first leaves the flipper with a single view, which showNext then
        // brings forward.
        mContent.removeAllViews();
        mContent.addView(view);
        mContent.showNext();

        // input method close
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Closes any keyboard left open by the previous child screen.
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Loads another intent under the current menu's id and keeps the selected menu unchanged.
     */
    public void switchActivity(Intent intent) {
        switchActivity(intent, mSelectedMenu);
    }
}
