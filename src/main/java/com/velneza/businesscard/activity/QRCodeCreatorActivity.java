/*
 * Renders a QR code for the card passed as the INTENT_QR parcelable. The code encodes a show-card
 * link built from the card's id and is drawn at two thirds of the screen width. createQR turns
 * zxing's BitMatrix into an ARGB bitmap. An encoding failure is only printed, which leaves the
 * ImageView empty.
 */
package com.velneza.businesscard.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velneza.businesscard.R;
import com.velneza.businesscard.common.Settings;
import com.velneza.businesscard.db.data.MingPians;

/**
 * 显示一张名片的二维码：查看名片的链接，扫描后由 QRResultActivity 识别。
 */
public class QRCodeCreatorActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_layout);
		setTitle(R.string.setting_qr);
		setTitleBackButtonVisible(true);
		MingPians card = getIntent().getParcelableExtra("INTENT_QR");
		ImageView qrImage = (ImageView) findViewById(R.id.qr_image);
		try {
			// With DISPLAY_WIDTH 1080 the requested size is 1080 * 2 / 3 = 720 pixels square.
			qrImage.setImageBitmap(createQR("http://cardservice.example/showcardC?cId=" + card.getMingPianId(),
					Settings.DISPLAY_WIDTH * 2 / 3));
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	private Bitmap createQR(String text, int size) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Set modules become black pixels and all others white. They are stored row by
				// row, so index y * width + x matches the row-major layout that createBitmap
				// expects.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
