/*
 * Shows the user's own cards, copied from mApplication.mMyCardList into mCardList, as a horizontal
 * Gallery and keeps the selected card in mSelectCard as a 1-based index. Tapping a card toggles a
 * settings overlay with slide animations. mClickFlah, which timerTherd clears for 500 ms, guards
 * that toggle. Each overlay button reads the selected card from mCardList and starts another
 * activity with it as an extra. Three of those buttons refuse with a toast when the card has no
 * name. After any pause, onResume reloads the list, refreshes the adapter and reselects the same
 * position.
 */
package com.velneza.businesscard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.CardStyleUnit;
import com.velneza.businesscard.common.CommonUtil;
import com.velneza.businesscard.db.data.MingPians;
import com.velneza.businesscard.unit.WordSizeUint;
import com.velneza.lib.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyCardActivity extends TitleActivity {

    private Gallery mGallery;

    /**
     * Both the adapter and every button handler read this list, so it has to be refilled
     * (initView, onResume) for the Gallery to show current data.
     */
    private List<MingPians> mCardList = new ArrayList<MingPians>();

    // 主卡・副卡の設定、編集、送信

    // 共通設定メニュー

    private FrameLayout mSettingLayout;

    /**
     * Indicator dots for Gallery positions 0 and 1, switched by setPointSelect.
     */
    private ImageView mPointOneImage;

    private ImageView mPointTwoImage;

    private TextView mSelectCradStyle;

    private TextView mEditCard;

    private TextView mSendCard;

    // 1 ：主卡
    // 2 ：副卡
    private int mSelectCard = 1;

    /**
     * Kept as a field so onResume can call notifyDataSetChanged after reloading mCardList.
     */
    private ImageAdapter mGalleryAdapter;

    private TextView mSettingQr;

    private TextView mMyProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_card_detail_layout);
        // findView must run before initView, because initView attaches listeners to the views it
        // looks up.
        findView();
        initView();

        mGalleryAdapter = new ImageAdapter();
        mGallery.setAdapter(mGalleryAdapter);
    }

    private void findView() {
        mGallery = (Gallery) findViewById(R.id.card_bg_gallery);
        mSettingLayout = (FrameLayout) findViewById(R.id.setting_mycard_layout);
        mPointOneImage = (ImageView) findViewById(R.id.point1);
        mPointTwoImage = (ImageView) findViewById(R.id.point2);
        mSelectCradStyle = (TextView) findViewById(R.id.setting_select_style);
        mEditCard = (TextView) findViewById(R.id.setting_edit_card);
        mSendCard = (TextView) findViewById(R.id.setting_send_card);
        mSettingQr = (TextView) findViewById(R.id.setting_qr);
        mMyProduct = (TextView) findViewById(R.id.product_service);
    }

    private void initView() {
        mGallery.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // Clearing and then using addAll keeps the same list object and copies the application's
        // current entries into it; onResume repeats this after a pause.
        mCardList.clear();
        mCardList.addAll(mApplication.mMyCardList);
        // The back button is shown only when the launching intent has INTENT_MY_CARD equal to 1; a
        // missing extra reads as 0.
        if (getIntent().getIntExtra("INTENT_MY_CARD", 0) == 1) {
            setTitleBackButtonVisible(true);
        }

        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the overlay only when it is hidden and no toggle happened in the last 500
                // ms. The edit label depends on the selected card: a null or empty name gives
                // creat_card, otherwise setting_edit_card. For example, mSelectCard 2 checks
                // mCardList index 1.
                if (mSettingLayout.getVisibility() == View.GONE && mClickFlah) {
                    mSettingLayout.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(MyCardActivity.this,
                            R.anim.setting_anim_on);
                    mSettingLayout.startAnimation(animation);
                    if (mCardList.get(mSelectCard - 1).getName() == null
                            || mCardList.get(mSelectCard - 1).getName().length() <= 0) {
                        mEditCard.setText(R.string.creat_card);
                    } else {
                        mEditCard.setText(R.string.setting_edit_card);
                    }
                    // Blocks further taps from toggling the overlay until the timer resets
                    // mClickFlah.
                    timerTherd();
                } else if (mSettingLayout.getVisibility() == View.VISIBLE && mClickFlah) {
                    Animation animation = AnimationUtils.loadAnimation(MyCardActivity.this,
                            R.anim.setting_anim_off);
                    mSettingLayout.startAnimation(animation);
                    mSettingLayout.setVisibility(View.GONE);
                    timerTherd();
                }

            }
        });

        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                // Converts the Gallery's 0-based position to the 1-based mSelectCard. For example,
                // position 1 gives 2, and the handlers then use index 2 - 1 = 1.
                mSelectCard = position + 1;
                setPointSelect(position);
                // Swiping to another card closes the overlay, so it has to be reopened, and its
                // edit label recomputed, for the newly selected card.
                if (mSettingLayout.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(MyCardActivity.this,
                            R.anim.setting_anim_off);
                    mSettingLayout.startAnimation(animation);
                    mSettingLayout.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mSelectCradStyle.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Only a card with a non-empty name can open the style screen. The card goes with
                // it, together with its 0-based index under INTENT_CARD_ACTIVITY.
                if (mCardList.get(mSelectCard - 1).getName() == null
                        || mCardList.get(mSelectCard - 1).getName().length() <= 0) {
                    Toast.makeText(MyCardActivity.this, R.string.message_no_card,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MyCardActivity.this, SelectCardStyleActivity.class);
                    intent.putExtra("INTENT_CARD",
                            mCardList.get(mSelectCard - 1));
                    intent.putExtra("INTENT_CARD_ACTIVITY", mSelectCard - 1);
                    startActivity(intent);
                }
            }
        });

        mEditCard.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // On the sub card (2), editing is refused while the main card at index 0 has no
                // name. Otherwise either card opens for editing, including an unnamed main card,
                // whose button then reads creat_card.
                if (mSelectCard == 2
                        && (mCardList.get(0).getName() == null
                        || mCardList.get(0).getName().length() == 0)) {
                    Toast.makeText(MyCardActivity.this, R.string.err_mian_card,
                            Toast.LENGTH_SHORT).show();
                } else {
                    MingPians card = mCardList.get(mSelectCard - 1);
                    Intent intent = new Intent();
                    intent.setClass(MyCardActivity.this, EditeCardActivity.class);
                    intent.putExtra("INTENT_CARD_ID", card.getMingPianId());
                    intent.putExtra("INTENT_CARD", card);
                    startActivity(intent);
                }
            }
        });

        mSendCard.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Same name check as the style button; only a named card can be sent.
                if (mCardList.get(mSelectCard - 1).getName() == null
                        || mCardList.get(mSelectCard - 1).getName().length() <= 0) {
                    Toast.makeText(MyCardActivity.this, R.string.message_no_card,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MyCardActivity.this, SendCardToOthersActivity.class);
                    intent.putExtra("INTENT_CARD",
                            mCardList.get(mSelectCard - 1));
                    startActivity(intent);
                }
            }
        });

        mSettingQr.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mCardList.get(mSelectCard - 1).getName() == null
                        || mCardList.get(mSelectCard - 1).getName().length() <= 0) {
                    Toast.makeText(MyCardActivity.this, R.string.message_no_card,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MyCardActivity.this, QRCodeCreatorActivity.class);
                    intent.putExtra("INTENT_QR", mCardList.get(mSelectCard - 1));
                    // INTENT_CARD_ACTIVITY is fixed at 1 here, whereas the style button passes the
                    // card's index.
                    intent.putExtra("INTENT_CARD_ACTIVITY", 1);
                    startActivity(intent);
                }
            }
        });

        mMyProduct.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyCardActivity.this, AmBusinessActivity.class);
                // INTENT_PHONE is passed as an empty string.
                intent.putExtra("INTENT_PHONE", "");
                startActivity(intent);
            }
        });

    }

    /**
     * Supplies one Gallery item per entry in mCardList; getItem and getItemId both return the
     * position itself.
     */
    public class ImageAdapter extends BaseAdapter {

        class ViewHolder {
        }

        public int getCount() {
            return mCardList.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            MingPians mCardData = mCardList.get(position);
            ViewHolder viewHolder = null;
            // A card view is built only when there is no convertView; a recycled view comes back
            // as it is, with its empty ViewHolder tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = CardStyleUnit.getCardStyleView(MyCardActivity.this, mCardData);
                // Every item gets the fixed size returned by CommonUtil.cardWidth and cardHeight.
                Gallery.LayoutParams lp = new Gallery.LayoutParams(CommonUtil.cardWidth(),
                        CommonUtil.cardHeight());
                convertView.setLayoutParams(lp);
                convertView.setTag(viewHolder);
                // 設定字体大小
                WordSizeUint.changeViewSize((ViewGroup) convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            return convertView;
        }
    }

    // 名片ポインを設定
    private void setPointSelect(int position) {
        // Position 0 selects the first dot and the my_card title; any other position uses
        // my_vice_card. Only position 1 lights the second dot, so a position above 1 would leave
        // both dots unselected.
        if (position == 0) {
            mPointOneImage.setBackgroundResource(R.drawable.point_selected);
            setTitle(R.string.my_card);
        } else {
            mPointOneImage.setBackgroundResource(R.drawable.point_unselected);
            setTitle(R.string.my_vice_card);
        }

        if (position == 1) {
            mPointTwoImage.setBackgroundResource(R.drawable.point_selected);
        } else {
            mPointTwoImage.setBackgroundResource(R.drawable.point_unselected);
        }
    }

    /**
     * Volatile because the Timer thread writes it while the UI thread reads it in onItemClick.
     */
    private volatile boolean mClickFlah = true;

    /**
     * Each call starts a new Timer whose thread sets mClickFlah back to true after 500 ms and then
     * cancels that timer.
     */
    private void timerTherd() {
        mClickFlah = false;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                mClickFlah = true;
                timer.cancel();
            }
        }, 500);
    }

    /**
     * Stays false until the first onPause, so the onResume that follows onCreate skips a reload
     * that initView has just done.
     */
    private boolean mPausedOnce = false;

    @Override
    protected void onPause() {
        super.onPause();
        mPausedOnce = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The overlay is always hidden when the screen comes back.
        if (mSettingLayout.getVisibility() == View.VISIBLE) {
            mSettingLayout.setVisibility(View.GONE);
        }
        if (mPausedOnce) {
            mCardList.clear();
            mCardList.addAll(mApplication.mMyCardList);
            mGalleryAdapter.notifyDataSetChanged();
            // Restores the previous card after the reload; for example, mSelectCard 2 leads to
            // setSelection(1).
            mGallery.setSelection(mSelectCard - 1);
        }
        mGallery.requestFocusFromTouch();
    }

}
