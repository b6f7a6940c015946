/*
 * Builds the on-screen business card for one MingPians record by picking a layout from the
 * record's style key, filling its text views and optional avatar, and returning the inflated view.
 * Each style key in Constants.STYLES maps to one branch: ten keys share a single layout that
 * differs only in background colour, and unknown keys fall back to a default layout. Avatar images
 * come from a CacheImageLoader listener or a bundled drawable, and two styles scale and tilt them.
 * Some margins are set in code through getMegin, which scales a dp value by the app's font zoom.
 * The static context set at the start of each build is read by getMegin and by the image
 * callbacks.
 */
package com.velneza.businesscard.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velneza.businesscard.R;
import com.velneza.businesscard.db.data.MingPians;
import com.velneza.businesscard.unit.WordSizeUint;
import com.velneza.lib.util.DensityUtils;

/**
 * Stateless apart from mContext; callers use only the static getCardStyleView, and getMegin
 * depends on it having run first.
 */
public class CardStyleUnit {
	/**
	 * Static, so it holds the context of the most recent getCardStyleView call; getMegin and the
	 * tilting image callbacks read it whenever they run, so a callback that runs after a later
	 * build uses that later context.
	 */
	private static Context mContext;
	/**
	 * Returns a new, parentless card view whose tag is the style key it was built for ("0" for the
	 * fallback layout). Every branch inflates a fresh layout, so two calls never share views. The
	 * record's style and auth level must be non-null, because both are dereferenced directly.
	 */
	public static View getCardStyleView(final Context context,MingPians mingPians){
		mContext = context;
		LayoutInflater mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View cardView = null;
		// A null style throws a NullPointerException on the length check below; the empty string
		// is treated like STYLES[0].
		final String style=mingPians.getStyle();
		// Branches are tested in order and the first match wins, so a style of "" renders the same
		// layout as STYLES[0]; any key matching none of them reaches the fallback at the end.
		if(style.length()==0 || style.equals(Constants.STYLES[0])){
			// Inflating with a null root yields a detached view whose root layout_* attributes are
			// not applied until the caller adds it to a parent.
			cardView=mInflater.inflate(R.layout.style_thirteen_layout, null);
			ImageView face=(ImageView)cardView.findViewById(R.id.face);
			TextView card_name = (TextView)cardView.findViewById(R.id.card_name);
			TextView card_position = (TextView)cardView.findViewById(R.id.card_position);
			TextView card_phone = (TextView)cardView.findViewById(R.id.card_phone);
			TextView card_email = (TextView)cardView.findViewById(R.id.card_email);
			TextView card_company = (TextView)cardView.findViewById(R.id.card_company);
			card_name.setText(mingPians.getName());
			card_position.setText(mingPians.getPosition());
	        // append keeps any text the inflated layout already put in these views, so the phone
	        // and email values follow it; setText would replace that text.
	        card_phone.append(mingPians.getPhone());
	        card_email.append(mingPians.getEmail());
	        card_company.setText(mingPians.getCompany());
	        // The global show-icon setting decides whether the avatar slot is shown at all; when
	        // it is off, no image is loaded or set.
	        if(AppContents.getSettingInfo().isShowIcon()){
	        	face.setVisibility(View.VISIBLE);
	        	final CacheImageLoader mMyImageLoader = new CacheImageLoader(context);
				// The null check must come first so length() is never called on null; both null
				// and "" fall through to the bundled default avatar.
				if(mingPians.getUserImage()!=null && mingPians.getUserImage().length()!=0 ){
					// The stored image name is appended to a fixed server base URL; the listener
					// places whatever bitmap it receives into the target view passed back to it,
					// which here is face.
					mMyImageLoader.loadImage("http://cardserver.example/"+mingPians.getUserImage(), face, new ImageLoader.OnLoadListener() {
						@Override
						public void onLoad(Bitmap bitmap,
								View targetView) {
							((ImageView)targetView).setImageBitmap(bitmap);
						}
					});
				} else {
					// Used when the record has no image name, so the slot is never left blank
					// while icons are enabled.
					face.setImageResource(R.drawable.default_avatar);
				}
	        }else{
	        	// INVISIBLE rather than GONE keeps the avatar's space in the layout, so the text
	        	// around it does not shift when icons are switched off.
	        	face.setVisibility(View.INVISIBLE);
	        }
	        // The tag is how callers can tell which style a returned view was built for.
	        cardView.setTag(Constants.STYLES[0]);
		}else if(style.equals(Constants.STYLES[1])){
			// This style shows the avatar scaled to a 45dp square and tilted 20 degrees
			// counter-clockwise, with a frame behind it tilted the same way.
			cardView=mInflater.inflate(R.layout.style_fifteen_layout, null);
			final ImageView face=(ImageView)cardView.findViewById(R.id.face);
			TextView card_name = (TextView)cardView.findViewById(R.id.card_name);
			TextView card_position = (TextView)cardView.findViewById(R.id.card_position);
			TextView card_phone = (TextView)cardView.findViewById(R.id.card_phone);
			TextView card_email = (TextView)cardView.findViewById(R.id.card_email);
			card_name.setText(mingPians.getName());
			card_position.setText(mingPians.getPosition());
	        card_phone.append(mingPians.getPhone());
	        card_email.append(mingPians.getEmail());
	        if(AppContents.getSettingInfo().isShowIcon()){
	        	face.setVisibility(View.VISIBLE);
	        	final CacheImageLoader mMyImageLoader = new CacheImageLoader(context);
				if(mingPians.getUserImage()!=null && mingPians.getUserImage().length()!=0){
					mMyImageLoader.loadImage("http://cardserver.example/"+mingPians.getUserImage(), face, new ImageLoader.OnLoadListener() {
						@Override
						public void onLoad(Bitmap bitmap,
								View targetView) {
							// Scaling happens before rotating so every source image ends up the
							// same tilted size. With dp2px(45) returning 90 px, the 90x90 square
							// rotated by -20 degrees gets a bounding box of about 90 × (cos 20° +
							// sin 20°) ≈ 90 × 1.282 ≈ 115 px per side.
							Bitmap reverse = Bitmap.createScaledBitmap(bitmap, DensityUtils.dp2px(mContext, 45), DensityUtils.dp2px(mContext, 45),true);
							Matrix mtx = new Matrix();
							mtx.postRotate(-20);
							Bitmap rotatedBMP = Bitmap.createBitmap(reverse, 0, 0, 
									reverse.getWidth(), reverse.getHeight(), mtx, true);
							face.setImageBitmap(rotatedBMP);
						}
					});
				} else {
					// The default avatar gets the same scale and tilt as a loaded image so both
					// cases look alike; unlike the other styles, it cannot just use
					// setImageResource.
					Bitmap reverse = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_avatar);
					reverse = Bitmap.createScaledBitmap(reverse, DensityUtils.dp2px(mContext, 45), DensityUtils.dp2px(mContext, 45),true);
					Matrix mtx = new Matrix();
					mtx.postRotate(-20);
					Bitmap rotatedBMP = Bitmap.createBitmap(reverse, 0, 0, 
							reverse.getWidth(), reverse.getHeight(), mtx, true);
					face.setImageBitmap(rotatedBMP);
				}
				// The face_bg frame is scaled and tilted with the same numbers as the avatar so
				// the two stay lined up; it runs whichever avatar path was taken, but only while
				// icons are shown.
				Bitmap reverse = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.face_bg);
				reverse = Bitmap.createScaledBitmap(reverse, DensityUtils.dp2px(mContext, 45), DensityUtils.dp2px(mContext, 45),true);
				Matrix mtx = new Matrix();
				mtx.postRotate(-20);
				Bitmap rotatedBMP = Bitmap.createBitmap(reverse, 0, 0, 
						reverse.getWidth(), reverse.getHeight(), mtx, true);
				face.setBackgroundDrawable(new BitmapDrawable(rotatedBMP));
	        }else{
	        	face.setVisibility(View.INVISIBLE);
	        }
	        // Replaces the email view's layout params with new fill-width, wrap-height ones,
	        // discarding whatever the layout set, to add a scaled top gap of 3dp.
	        LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			lineLayoutParams.setMargins(0, getMegin(3), 0, 0);
			card_email.setLayoutParams(lineLayoutParams);
	        cardView.setTag(Constants.STYLES[1]);
		}else if(style.equals(Constants.STYLES[2])){
			// This style has no avatar and fills the most fields, all with setText, so any text
			// the layout placed in them is overwritten.
			cardView=mInflater.inflate(R.layout.style_fourteen_layout, null);
			TextView card_name = (TextView)cardView.findViewById(R.id.card_name);
			TextView card_position = (TextView)cardView.findViewById(R.id.card_position);
			TextView card_phone = (TextView)cardView.findViewById(R.id.card_phone);
			TextView card_email = (TextView)cardView.findViewById(R.id.card_email);
			TextView card_tel = (TextView)cardView.findViewById(R.id.card_tel);
			TextView card_address = (TextView)cardView.findViewById(R.id.card_address);
			TextView card_company = (TextView)cardView.findViewById(R.id.card_company);
			TextView card_pernetaddress = (TextView)cardView.findViewById(R.id.card_pernetaddress);
			card_name.setText(mingPians.getName());
			card_position.setText(mingPians.getPosition());
	        card_phone.setText(mingPians.getPhone());
	        card_email.setText(mingPians.getEmail());
	        card_tel.setText(mingPians.getTel());
	        card_address.setText(mingPians.getPerAddress());
	        card_company.setText(mingPians.getCompany());
	        card_pernetaddress.setText(mingPians.getPerNetAddress());
	        cardView.setTag(Constants.STYLES[2]);
	        LinearLayout layout=(LinearLayout)cardView.findViewById(R.id.layout);
			// The cast requires the layout's parent to be a FrameLayout; with any other parent it
			// throws a ClassCastException.
			FrameLayout.LayoutParams lineLayoutParams = (FrameLayout.LayoutParams)layout.getLayoutParams();
			// Top gravity plus a scaled 95dp top margin pins this block near the top of the card,
			// whatever gravity the layout gave it.
			lineLayoutParams.gravity = Gravity.TOP;
			lineLayoutParams.setMargins(0, getMegin(95), 0, 0);
			layout.setLayoutParams(lineLayoutParams);
			LinearLayout layout2=(LinearLayout)cardView.findViewById(R.id.layout2);
			LinearLayout.LayoutParams lineLayoutParams2 = (LinearLayout.LayoutParams)layout2.getLayoutParams();
			// A scaled 50dp bottom margin on the second block; the cast here requires its parent
			// to be a LinearLayout.
			lineLayoutParams2.setMargins(0, 0, 0, getMegin(50));
			layout2.setLayoutParams(lineLayoutParams2);
		}else if(style.equals(Constants.STYLES[3])){
			// Same avatar handling as STYLES[0], but the phone and email use setText and the web
			// address is shown instead of the company.
			cardView=mInflater.inflate(R.layout.style_twenty_six_layout, null);
			final ImageView face=(ImageView)cardView.findViewById(R.id.face);
			TextView card_name = (TextView)cardView.findViewById(R.id.card_name);
			TextView card_position = (TextView)cardView.findViewById(R.id.card_position);
			TextView card_phone = (TextView)cardView.findViewById(R.id.card_phone);
			TextView card_email = (TextView)cardView.findViewById(R.id.card_email);
			TextView card_pernetaddress = (TextView)cardView.findViewById(R.id.card_pernetaddress);
			card_name.setText(mingPians.getName());
			card_position.setText(mingPians.getPosition());
	        card_phone.setText(mingPians.getPhone());
	        card_email.setText(mingPians.getEmail());
	        card_pernetaddress.setText(mingPians.getPerNetAddress());
	        if(AppContents.getSettingInfo().isShowIcon()){
	        	face.setVisibility(View.VISIBLE);
	        	final CacheImageLoader mMyImageLoader = new CacheImageLoader(context);
				if(mingPians.getUserImage()!=null && mingPians.getUserImage().length()!=0 ){
					mMyImageLoader.loadImage("http://cardserver.example/"+mingPians.getUserImage(), face, new ImageLoader.OnLoadListener() {
						@Override
						public void onLoad(Bitmap bitmap,
								View targetView) {
							((ImageView)targetView).setImageBitmap(bitmap);
						}
					});
				} else {
					face.setImageResource(R.drawable.default_avatar);
				}
	        }else{
	        	face.setVisibility(View.INVISIBLE);
	        }
	        cardView.setTag(Constants.STYLES[3]);
		}else if(style.equals(Constants.STYLES[4])){
			// A text-only style: there is no face view here, so the show-icon setting is never
			// read.
			cardView=mInflater.inflate(R.layout.style_twenty_one_layout, null);
			TextView card_name = (TextView)cardView.findViewById(R.id.card_name);
			TextView card_position = (TextView)cardView.findViewById(R.id.card_position);
			TextView card_phone = (TextView)cardView.findViewById(R.id.card_phone);
			TextView card_pernetaddress = (TextView)cardView.findViewById(R.id.card_pernetaddress);
			card_name.setText(mingPians.getName());
			card_position.setText(mingPians.getPosition());
	        card_phone.setText(mingPians.getPhone());
	        card_pernetaddress.setText(mingPians.getPerNetAddress());
	        cardView.setTag(Constants.STYLES[4]);
		}else if(style.equals(Constants.STYLES[5])){
			// Same four fields as STYLES[4], set by setText, but in a different layout.
			cardView=mInflater.inflate(R.layout.style_eighteen_layout, null);
			TextView card_name = (TextView)cardView.findViewById(R.id.card_name);
			TextView card_position = (TextView)cardView.findViewById(R.id.card_position);
			TextView card_phone = (TextView)cardView.findViewById(R.id.card_phone);
			TextView card_pernetaddress = (TextView)cardView.findViewById(R.id.card_pernetaddress);
			card_name.setText(mingPians.getName());
			card_position.setText(mingPians.getPosition());
	        card_phone.setText(mingPians.getPhone());
	        card_pernetaddress.setText(mingPians.getPerNetAddress());
	        cardView.setTag(Constants.STYLES[5]);
		}else if(style.equals(Constants.STYLES[6])){
			// This style tilts a 50dp avatar by 10 degrees counter-clockwise and places it in code
			// with scaled margins.
			cardView=mInflater.inflate(R.layout.style_seventeen_layout, null);
			final ImageView face=(ImageView)cardView.findViewById(R.id.face);
			TextView card_name = (TextView)cardView.findViewById(R.id.card_name);
			TextView card_position = (TextView)cardView.findViewById(R.id.card_position);
			TextView card_phone = (TextView)cardView.findViewById(R.id.card_phone);
			card_name.setText(mingPians.getName());
			card_position.setText(mingPians.getPosition());
	        card_phone.setText(mingPians.getPhone());
	        if(AppContents.getSettingInfo().isShowIcon()){
	        	face.setVisibility(View.VISIBLE);
	        	final CacheImageLoader mMyImageLoader = new CacheImageLoader(context);
				if(mingPians.getUserImage()!=null && mingPians.getUserImage().length()!=0 ){
					mMyImageLoader.loadImage("http://cardserver.example/"+mingPians.getUserImage(), face, new ImageLoader.OnLoadListener() {
						@Override
						public void onLoad(Bitmap bitmap,
								View targetView) {
							// With dp2px(50) returning 100 px, rotating the square by -10 degrees
							// gives a bounding box of about 100 × (cos 10° + sin 10°) ≈ 100 ×
							// 1.158 ≈ 116 px per side.
							Bitmap reverse = Bitmap.createScaledBitmap(bitmap, DensityUtils.dp2px(mContext, 50), DensityUtils.dp2px(mContext, 50),true);
							Matrix mtx = new Matrix();
							mtx.postRotate(-10);
							Bitmap rotatedBMP = Bitmap.createBitmap(reverse, 0, 0, 
									reverse.getWidth(), reverse.getHeight(), mtx, true);
							face.setImageBitmap(rotatedBMP);
						}
					});
				} else {
					Bitmap reverse = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_avatar);
					reverse = Bitmap.createScaledBitmap(reverse, DensityUtils.dp2px(mContext, 50), DensityUtils.dp2px(mContext, 50),true);
					Matrix mtx = new Matrix();
					mtx.postRotate(-10);
					Bitmap rotatedBMP = Bitmap.createBitmap(reverse, 0, 0, 
							reverse.getWidth(), reverse.getHeight(), mtx, true);
					face.setImageBitmap(rotatedBMP);
				}
				// As in STYLES[1], the frame uses the avatar's size and angle so they overlap
				// exactly.
				Bitmap reverse = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.face_bg);
				reverse = Bitmap.createScaledBitmap(reverse, DensityUtils.dp2px(mContext, 50), DensityUtils.dp2px(mContext, 50),true);
				Matrix mtx = new Matrix();
				mtx.postRotate(-10);
				Bitmap rotatedBMP = Bitmap.createBitmap(reverse, 0, 0, 
						reverse.getWidth(), reverse.getHeight(), mtx, true);
				face.setBackgroundDrawable(new BitmapDrawable(rotatedBMP));
	        }else{
	        	face.setVisibility(View.INVISIBLE);
	        }
	        // The margins apply even when icons are off; since the face is then INVISIBLE rather
	        // than GONE, the 30dp left and 90dp top offsets still push the layout. The cast needs
	        // a LinearLayout parent.
	        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)face.getLayoutParams();
	        layoutParams.setMargins(getMegin(30), getMegin(90), 0, 0);
	        face.setLayoutParams(layoutParams);	        
	        cardView.setTag(Constants.STYLES[6]);
		}else if(style.equals(Constants.STYLES[7])){
			// A text-only style with name, position and phone; its name block is placed in code
			// below.
			cardView=mInflater.inflate(R.layout.style_twenty_layout, null);
			TextView card_name = (TextView)cardView.findViewById(R.id.card_name);
			TextView card_position = (TextView)cardView.findViewById(R.id.card_position);
			TextView card_phone = (TextView)cardView.findViewById(R.id.card_phone);
			card_name.setText(mingPians.getName());
			card_position.setText(mingPians.getPosition());
	        card_phone.setText(mingPians.getPhone());
	        // A scaled 90dp top margin on the name block replaces any margins the layout gave it.
	        LinearLayout layout = (LinearLayout)cardView.findViewById(R.id.name_layout);
	        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)layout.getLayoutParams();
	        params.setMargins(0, getMegin(90), 0, 0);
	        layout.setLayoutParams(params);
	        cardView.setTag(Constants.STYLES[7]);
		}else if(style.equals(Constants.STYLES[8])){
			// Same avatar handling as STYLES[0], with phone, email and web address set by setText.
			cardView=mInflater.inflate(R.layout.style_twenty_two_layout, null);
			final ImageView face=(ImageView)cardView.findViewById(R.id.face);
			TextView card_name = (TextView)cardView.findViewById(R.id.card_name);
			TextView card_position = (TextView)cardView.findViewById(R.id.card_position);
			TextView card_phone = (TextView)cardView.findViewById(R.id.card_phone);
			TextView card_email = (TextView)cardView.findViewById(R.id.card_email);
			TextView card_pernetaddress = (TextView)cardView.findViewById(R.id.card_pernetaddress);
			card_name.setText(mingPians.getName());
			card_position.setText(mingPians.getPosition());
	        card_phone.setText(mingPians.getPhone());
	        card_email.setText(mingPians.getEmail());
	        card_pernetaddress.setText(mingPians.getPerNetAddress());
	        if(AppContents.getSettingInfo().isShowIcon()){
	        	face.setVisibility(View.VISIBLE);
	        	final CacheImageLoader mMyImageLoader = new CacheImageLoader(context);
				if(mingPians.getUserImage()!=null && mingPians.getUserImage().length()!=0 ){
					mMyImageLoader.loadImage("http://cardserver.example/"+mingPians.getUserImage(), face, new ImageLoader.OnLoadListener() {
						@Override
						public void onLoad(Bitmap bitmap,
								View targetView) {
							((ImageView)targetView).setImageBitmap(bitmap);
						}
					});
				} else {
					face.setImageResource(R.drawable.default_avatar);
				}
	        }else{
	        	face.setVisibility(View.INVISIBLE);
	        }
	        cardView.setTag(Constants.STYLES[8]);
		}else if(style.equals(Constants.STYLES[9])){
			// Same avatar handling as STYLES[0], with phone and email appended after any text the
			// layout already holds.
			cardView=mInflater.inflate(R.layout.style_twenty_four_layout, null);
			final ImageView face=(ImageView)cardView.findViewById(R.id.face);
			TextView card_name = (TextView)cardView.findViewById(R.id.card_name);
			TextView card_position = (TextView)cardView.findViewById(R.id.card_position);
			TextView card_phone = (TextView)cardView.findViewById(R.id.card_phone);
			TextView card_email = (TextView)cardView.findViewById(R.id.card_email);
			card_name.setText(mingPians.getName());
			card_position.setText(mingPians.getPosition());
	        card_phone.append(mingPians.getPhone());
	        card_email.append(mingPians.getEmail());
	        if(AppContents.getSettingInfo().isShowIcon()){
	        	face.setVisibility(View.VISIBLE);
	        	final CacheImageLoader mMyImageLoader = new CacheImageLoader(context);
				if(mingPians.getUserImage()!=null && mingPians.getUserImage().length()!=0 ){
					mMyImageLoader.loadImage("http://cardserver.example/"+mingPians.getUserImage(), face, new ImageLoader.OnLoadListener() {
						@Override
						public void onLoad(Bitmap bitmap,
								View targetView) {
							((ImageView)targetView).setImageBitmap(bitmap);
						}
					});
				} else {
					face.setImageResource(R.drawable.default_avatar);
				}
	        }else{
	        	face.setVisibility(View.INVISIBLE);
	        }
			// Both blocks are positioned in code; each cast requires a FrameLayout parent.
			LinearLayout layout=(LinearLayout)cardView.findViewById(R.id.layout);
			FrameLayout.LayoutParams lineLayoutParams = (FrameLayout.LayoutParams)layout.getLayoutParams();
			lineLayoutParams.setMargins(0, getMegin(30), 0, 0);
			layout.setLayoutParams(lineLayoutParams);
			LinearLayout telLayout=(LinearLayout)cardView.findViewById(R.id.tel_layout);
			FrameLayout.LayoutParams lineLayoutParams2 = (FrameLayout.LayoutParams)telLayout.getLayoutParams();
			lineLayoutParams2.setMargins(0, 0, 0, getMegin(50));
			// Bottom gravity together with the bottom margin anchors the phone block 50dp (scaled)
			// above the card's lower edge.
			lineLayoutParams2.gravity=Gravity.BOTTOM;
			telLayout.setLayoutParams(lineLayoutParams2);
	        cardView.setTag(Constants.STYLES[9]);
		}else if(style.equals(Constants.STYLES[10])){
			// A text-only style with all eight fields; three blocks and one image are positioned
			// in code.
			cardView=mInflater.inflate(R.layout.style_sixteen_layout, null);
			TextView card_name = (TextView)cardView.findViewById(R.id.card_name);
			TextView card_position = (TextView)cardView.findViewById(R.id.card_position);
			TextView card_phone = (TextView)cardView.findViewById(R.id.card_phone);
			TextView card_email = (TextView)cardView.findViewById(R.id.card_email);
			TextView card_tel = (TextView)cardView.findViewById(R.id.card_tel);
			TextView card_address = (TextView)cardView.findViewById(R.id.card_address);
			TextView card_company = (TextView)cardView.findViewById(R.id.card_company);
			TextView card_pernetaddress = (TextView)cardView.findViewById(R.id.card_pernetaddress);
			card_name.setText(mingPians.getName());
			card_position.setText(mingPians.getPosition());
	        card_phone.setText(mingPians.getPhone());
	        card_email.setText(mingPians.getEmail());
	        card_tel.setText(mingPians.getTel());
	        card_address.setText(mingPians.getPerAddress());
	        card_company.setText(mingPians.getCompany());
	        card_pernetaddress.setText(mingPians.getPerNetAddress());
	        // The main block is pinned to the top with a scaled 60dp gap.
	        LinearLayout layout1=(LinearLayout)cardView.findViewById(R.id.layout);
			FrameLayout.LayoutParams lineLayoutParams1 = (FrameLayout.LayoutParams)layout1.getLayoutParams();
			lineLayoutParams1.gravity = Gravity.TOP;
			lineLayoutParams1.setMargins(0, getMegin(60), 0, 0);
			layout1.setLayoutParams(lineLayoutParams1);
			LinearLayout layout2=(LinearLayout)cardView.findViewById(R.id.layout2);
			FrameLayout.LayoutParams lineLayoutParams2 = (FrameLayout.LayoutParams)layout2.getLayoutParams();
			lineLayoutParams2.gravity = Gravity.BOTTOM;
			// The second and third blocks both sit at the bottom, at scaled heights of 100dp and
			// 20dp, so the second lies above the third.
			lineLayoutParams2.setMargins(0, 0, 0, getMegin(100));
			layout2.setLayoutParams(lineLayoutParams2);
			LinearLayout layout3=(LinearLayout)cardView.findViewById(R.id.layout3);
			FrameLayout.LayoutParams lineLayoutParams3 = (FrameLayout.LayoutParams)layout3.getLayoutParams();
			lineLayoutParams3.gravity = Gravity.BOTTOM;
			lineLayoutParams3.setMargins(0, 0, 0, getMegin(20));
			layout3.setLayoutParams(lineLayoutParams3);
			// New wrap-content params replace the image's own, so any size the layout set for it
			// is dropped; the scaled margins move it 100dp right and 50dp down.
			ImageView image = (ImageView)cardView.findViewById(R.id.imge);
			LinearLayout.LayoutParams imageLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			imageLayoutParams.setMargins(getMegin(100), getMegin(50), 0, 0);
			image.setLayoutParams(imageLayoutParams);
	        cardView.setTag(Constants.STYLES[10]);
		}else if(style.equals(Constants.STYLES[11])){
			// Same avatar handling as STYLES[0], with phone and email set by setText.
			cardView=mInflater.inflate(R.layout.style_twenty_three_layout, null);
			final ImageView face=(ImageView)cardView.findViewById(R.id.face);
			TextView card_name = (TextView)cardView.findViewById(R.id.card_name);
			TextView card_position = (TextView)cardView.findViewById(R.id.card_position);
			TextView card_phone = (TextView)cardView.findViewById(R.id.card_phone);
			TextView card_email = (TextView)cardView.findViewById(R.id.card_email);
			card_name.setText(mingPians.getName());
			card_position.setText(mingPians.getPosition());
			card_phone.setText(mingPians.getPhone());
			card_email.setText(mingPians.getEmail());
	        if(AppContents.getSettingInfo().isShowIcon()){
	        	face.setVisibility(View.VISIBLE);
	        	final CacheImageLoader mMyImageLoader = new CacheImageLoader(context);
				if(mingPians.getUserImage()!=null && mingPians.getUserImage().length()!=0 ){
					mMyImageLoader.loadImage("http://cardserver.example/"+mingPians.getUserImage(), face, new ImageLoader.OnLoadListener() {
						@Override
						public void onLoad(Bitmap bitmap,
								View targetView) {
							((ImageView)targetView).setImageBitmap(bitmap);
						}
					});
				} else {
					face.setImageResource(R.drawable.default_avatar);
				}
	        }else{
	        	face.setVisibility(View.INVISIBLE);
	        }
	        cardView.setTag(Constants.STYLES[11]);
		}else if(style.equals(Constants.STYLES[12])){
			// Same avatar handling as STYLES[0], with company added.
			cardView=mInflater.inflate(R.layout.style_twenty_five_layout, null);
			final ImageView face=(ImageView)cardView.findViewById(R.id.face);
			TextView card_name = (TextView)cardView.findViewById(R.id.card_name);
			TextView card_position = (TextView)cardView.findViewById(R.id.card_position);
			TextView card_phone = (TextView)cardView.findViewById(R.id.card_phone);
			TextView card_email = (TextView)cardView.findViewById(R.id.card_email);
			TextView card_company = (TextView)cardView.findViewById(R.id.card_company);
			card_name.setText(mingPians.getName());
			card_position.setText(mingPians.getPosition());
			card_phone.setText(mingPians.getPhone());
			card_email.setText(mingPians.getEmail());
			card_company.setText(mingPians.getCompany());
	        if(AppContents.getSettingInfo().isShowIcon()){
	        	face.setVisibility(View.VISIBLE);
	        	final CacheImageLoader mMyImageLoader = new CacheImageLoader(context);
				if(mingPians.getUserImage()!=null && mingPians.getUserImage().length()!=0 ){
					mMyImageLoader.loadImage("http://cardserver.example/"+mingPians.getUserImage(), face, new ImageLoader.OnLoadListener() {
						@Override
						public void onLoad(Bitmap bitmap,
								View targetView) {
							((ImageView)targetView).setImageBitmap(bitmap);
						}
					});
				} else {
					face.setImageResource(R.drawable.default_avatar);
				}
	        }else{
	        	face.setVisibility(View.INVISIBLE);
	        }
	        cardView.setTag(Constants.STYLES[12]);
		}else if(style.equals(Constants.STYLES[13])){
			// A text-only style with name, position, phone and company.
			cardView=mInflater.inflate(R.layout.style_nineteen_layout, null);
			TextView card_name = (TextView)cardView.findViewById(R.id.card_name);
			TextView card_position = (TextView)cardView.findViewById(R.id.card_position);
			TextView card_phone = (TextView)cardView.findViewById(R.id.card_phone);
			TextView card_company = (TextView)cardView.findViewById(R.id.card_company);
			card_name.setText(mingPians.getName());
			card_position.setText(mingPians.getPosition());
			card_phone.setText(mingPians.getPhone());
			card_company.setText(mingPians.getCompany());
			cardView.setTag(Constants.STYLES[13]);
		}else if(style.equals(Constants.STYLES[14])||style.equals(Constants.STYLES[15])||style.equals(Constants.STYLES[16])
				||style.equals(Constants.STYLES[17])||style.equals(Constants.STYLES[18])||style.equals(Constants.STYLES[19])
				||style.equals(Constants.STYLES[20])||style.equals(Constants.STYLES[21])||style.equals(Constants.STYLES[22])
				||style.equals(Constants.STYLES[23])){
			// Ten style keys share one layout and differ only in the background colour of card_bg
			// and in the tag.
			cardView=mInflater.inflate(R.layout.style_monochrome_layout, null);
			FrameLayout bg = (FrameLayout)cardView.findViewById(R.id.card_bg);
			// This chain must list the same keys as the outer condition; a key matched outside but
			// missing here would keep the layout's own background and leave the tag unset.
			if(style.equals(Constants.STYLES[14])){
				bg.setBackgroundResource(R.color.baby_pink);
				cardView.setTag(Constants.STYLES[14]);
			}else if(style.equals(Constants.STYLES[15])){
				bg.setBackgroundResource(R.color.pale_yellow);
				cardView.setTag(Constants.STYLES[15]);
			}else if(style.equals(Constants.STYLES[16])){
				bg.setBackgroundResource(R.color.blackish_green);
				cardView.setTag(Constants.STYLES[16]);
			}else if(style.equals(Constants.STYLES[17])){
				bg.setBackgroundResource(R.color.light_teal);
				cardView.setTag(Constants.STYLES[17]);
			}else if(style.equals(Constants.STYLES[18])){
				bg.setBackgroundResource(R.color.cblue_grey_two);
				cardView.setTag(Constants.STYLES[18]);
			}else if(style.equals(Constants.STYLES[19])){
				bg.setBackgroundResource(R.color.grayish_purple);
				cardView.setTag(Constants.STYLES[19]);
			}else if(style.equals(Constants.STYLES[20])){
				bg.setBackgroundResource(R.color.grey_violet);
				cardView.setTag(Constants.STYLES[20]);
			}else if(style.equals(Constants.STYLES[21])){
				bg.setBackgroundResource(R.color.purplish_red);
				cardView.setTag(Constants.STYLES[21]);
			}else if(style.equals(Constants.STYLES[22])){
				bg.setBackgroundResource(R.color.dove_grey);
				cardView.setTag(Constants.STYLES[22]);
			}else if(style.equals(Constants.STYLES[23])){
				bg.setBackgroundResource(R.color.grey);
				cardView.setTag(Constants.STYLES[23]);
			}
			// After the colour is chosen, all ten keys share the same fields and avatar handling
			// as the fallback layout.
			final ImageView face=(ImageView)cardView.findViewById(R.id.face);
			TextView card_name = (TextView)cardView.findViewById(R.id.card_name);
			TextView card_position = (TextView)cardView.findViewById(R.id.card_position);
			TextView card_phone = (TextView)cardView.findViewById(R.id.card_phone);
			TextView card_email = (TextView)cardView.findViewById(R.id.card_email);
			TextView card_pernetaddress = (TextView)cardView.findViewById(R.id.card_pernetaddress);
			card_name.setText(mingPians.getName());
			card_position.setText(mingPians.getPosition());
			card_phone.append(mingPians.getPhone());
			card_email.append(mingPians.getEmail());
			// The web address is appended like phone and email, so any text the layout put before
			// each value is kept.
			card_pernetaddress.append(mingPians.getPerNetAddress());
			if(AppContents.getSettingInfo().isShowIcon()){
				face.setVisibility(View.VISIBLE);
				final CacheImageLoader mMyImageLoader = new CacheImageLoader(context);
				if(mingPians.getUserImage()!=null && mingPians.getUserImage().length()!=0 ){
					mMyImageLoader.loadImage("http://cardserver.example/"+mingPians.getUserImage(), face, new ImageLoader.OnLoadListener() {
						@Override
						public void onLoad(Bitmap bitmap,
								View targetView) {
							((ImageView)targetView).setImageBitmap(bitmap);
						}
					});
				} else {
					face.setImageResource(R.drawable.default_avatar);
				}
			}else{
				face.setVisibility(View.INVISIBLE);
			}
		}else{
			// Reached for any non-empty key that matches none of STYLES[0] to STYLES[23]; it shows
			// the same fields as the monochrome layout without a set colour.
			cardView=mInflater.inflate(R.layout.style_default_layout, null);
			final ImageView face=(ImageView)cardView.findViewById(R.id.face);
			TextView card_name = (TextView)cardView.findViewById(R.id.card_name);
			TextView card_position = (TextView)cardView.findViewById(R.id.card_position);
			TextView card_phone = (TextView)cardView.findViewById(R.id.card_phone);
			TextView card_email = (TextView)cardView.findViewById(R.id.card_email);
			TextView card_pernetaddress = (TextView)cardView.findViewById(R.id.card_pernetaddress);
			card_name.setText(mingPians.getName());
			card_position.setText(mingPians.getPosition());
			card_phone.append(mingPians.getPhone());
			card_email.append(mingPians.getEmail());
			card_pernetaddress.append(mingPians.getPerNetAddress());
			if(AppContents.getSettingInfo().isShowIcon()){
				face.setVisibility(View.VISIBLE);
				final CacheImageLoader mMyImageLoader = new CacheImageLoader(context);
				if(mingPians.getUserImage()!=null && mingPians.getUserImage().length()!=0 ){
					mMyImageLoader.loadImage("http://cardserver.example/"+mingPians.getUserImage(), face, new ImageLoader.OnLoadListener() {
						@Override
						public void onLoad(Bitmap bitmap,
								View targetView) {
							((ImageView)targetView).setImageBitmap(bitmap);
						}
					});
				} else {
					face.setImageResource(R.drawable.default_avatar);
				}
			}else{
				face.setVisibility(View.INVISIBLE);
			}
			// The fallback is tagged with the literal "0" rather than the record's own style, so
			// callers see this tag whatever unknown key was stored.
			cardView.setTag("0");
		}
		// Every layout used above must contain a vip view; otherwise findViewById returns null and
		// the next call throws.
		ImageView vipIcon = (ImageView)cardView.findViewById(R.id.vip);
		// Only the exact string "1" shows the badge; any other value hides it, and a null auth
		// level throws. GONE frees the badge's space.
		if(mingPians.getAuthLevel().equals("1")){
			vipIcon.setVisibility(View.VISIBLE);
		}else{
			vipIcon.setVisibility(View.GONE);
		}
		// The caller attaches the returned view; until then the root's own layout attributes are
		// not applied.
		return cardView;
	}
	
	/**
	 * 获取按字体大小缩放后的边距
	 */
	private static int getMegin(int value){
		// Needs mContext set by an earlier getCardStyleView call. The dp2px result is multiplied
		// by WordSizeUint.getZoomSize() and the cast truncates toward zero: a result of 90 with a
		// zoom of 1.25 gives 112.5, returned as 112.
		return (int)(DensityUtils.dp2px(mContext, value) * WordSizeUint.getZoomSize());
	}
}
