/*
 * Lets the user replace their avatar, which is kept as a single file at the path from
 * Downloadimg.getHeaderPath. Picking from the gallery starts a picker carrying crop extras. Taking
 * a photo writes it to that file and then sends it to a crop screen that writes back to the same
 * file. Both routes end in onActivityResult with request code 0, which decodes the image, shows
 * it, and uploads the file with the cached uid on a new thread. photoUri, set in doHandlerPhoto,
 * is the shared target for the camera, the crop and the fallback decode.
 */
package com.seldato.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldato.app.Rm;
import com.seldato.app.cache.ACache;
import com.seldato.app.headerimg.Downloadimg;
import com.seldato.app.mgr.HttpMgr;
import com.seldato.app.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 
 * 描述：头像设置界面
 * 
 */
public class HeaderSetActivity extends Activity {

	private static final String tag = "HeaderSetActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private ImageView headerset;// 头像

	private void initView() {
		try {
			setContentView(Rm.layout.f_activity_headerset);

			ImageView back = (ImageView) findViewById(Rm.id.back);
			TextView title = (TextView) findViewById(Rm.id.title);
			RelativeLayout picture = (RelativeLayout) findViewById(Rm.id.picture);
			RelativeLayout photo = (RelativeLayout) findViewById(Rm.id.photo);
			RelativeLayout cancel = (RelativeLayout) findViewById(Rm.id.cancel);
			headerset = (ImageView) findViewById(Rm.id.headerset);

			// 设置头像
			setHeaderImg();

			// 监听事件
			back.setOnClickListener(mClickListener);
			title.setOnClickListener(mClickListener);
			picture.setOnClickListener(mClickListener);
			photo.setOnClickListener(mClickListener);
			cancel.setOnClickListener(mClickListener);
			// Tapping the avatar opens ImageViewActivity, which shows the saved file full screen.
			headerset.setOnClickListener(mClickListener);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按钮监听
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			try {

				if (v.getId() == Rm.id.back) {// 返回
					finish();
				} else if (v.getId() == Rm.id.title) {// 标题
					finish();
				} else if (v.getId() == Rm.id.picture) {// 拍照

					// 拍照
					doHandlerPhoto(PIC_FROM_CAMERA);

				} else if (v.getId() == Rm.id.photo) {// 从相册选择

					// 从相册选取
					doHandlerPhoto(PIC_FROM＿LOCALPHOTO);

				} else if (v.getId() == Rm.id.cancel) {// 取消
					finish();
				} else if (v.getId() == Rm.id.headerset) {// 头像

					// 跳转到显示头像界面
					Intent intent = new Intent(HeaderSetActivity.this, ImageViewActivity.class);
					startActivity(intent);
				}

			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e(tag, e);
			}

		}
	};

	/**
	 * The gallery code 0 is also the request code cropImageUriByTakePhoto uses, so a finished crop
	 * is handled by the gallery branch.
	 */
	private final int PIC_FROM_CAMERA = 1;
	private final int PIC_FROM＿LOCALPHOTO = 0;
	/**
	 * Points at the avatar file; it stays null until doHandlerPhoto runs.
	 */
	private Uri photoUri;

	/**
	 * 处理照片
	 */
	private void doHandlerPhoto(final int codePhoto) {

		try {

			// 处理
			File picFile = Downloadimg.getHeaderPath(this);
			// Set before either intent is built because the camera and crop extras both write to
			// this Uri.
			photoUri = Uri.fromFile(picFile);

			if (codePhoto == PIC_FROM＿LOCALPHOTO) {
				Intent intent = getCropImageIntent();
				startActivityForResult(intent, codePhoto);
			} else {
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, codePhoto);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.i("HandlerPicError", "处理图片出现错误");
		}
	}

	/**
	 * Returns null if building the intent throws; setIntentParams catches its own errors.
	 */
	public Intent getCropImageIntent() {

		Intent intent = null;
		try {
			intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			setIntentParams(intent);
		} catch (Exception e) {
			e.printStackTrace();
			intent = null;
		}
		return intent;
	}

	/**
	 * 通过拍照的方式，并返回照片的URL，对照片进行裁剪
	 */
	private void cropImageUriByTakePhoto() {

		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(photoUri, "image/*");
			setIntentParams(intent);
			startActivityForResult(intent, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests a 1:1 crop scaled to 600 by 600, written as JPEG to photoUri rather than returned
	 * inside the result intent ("return-data" false). The image is therefore read back from the
	 * file, or from whatever Uri the result carries.
	 */
	private void setIntentParams(Intent intent) {

		try {
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);

			intent.putExtra("outputX", 600);
			intent.putExtra("outputY", 600);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			LogUtil.i(tag, "resultCode=" + resultCode);
			LogUtil.i(tag, "data=" + data);
			// Cancelled or failed results are ignored, so the previous avatar stays.
			if (resultCode == RESULT_OK) {
				switch (requestCode) {

				case PIC_FROM＿LOCALPHOTO:// 相册或裁剪结果
					// Prefers a Uri carried by the result, as a gallery pick may supply. Otherwise
					// it falls back to photoUri, where the crop extras asked for the output.
					Uri srcUri = (null != data && null != data.getData()) ? data.getData() : photoUri;
					if (null != srcUri) {
						Bitmap bitmap = Downloadimg.decodeUriAsBitmap(srcUri, getApplicationContext());
						LogUtil.i(tag, "bitmap=" + bitmap);
						if (null != bitmap) {
							// An image from another Uri is re-encoded into the avatar file, so the
							// upload below, which reads that file, sends what is displayed. If the
							// source already is the file, it is left as written.
							if (!srcUri.equals(photoUri)) {
								saveHeaderBitmap(bitmap);
							}
							headerset.setImageBitmap(bitmap);
							// The upload runs on a new thread, and its outcome is not reported
							// back to this screen.
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {

										// 获取文件名
										String fileName = Downloadimg.getHeaderPath(getApplicationContext()).getPath();
										LogUtil.i(tag, "fileName=" + fileName);

										// 获取uid
										ACache mCache = ACache.get(getApplicationContext());
										String uid = mCache.getAsStringDecryption("uid");

										HttpMgr.uploadicon(getApplicationContext(), uid, fileName);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
						}
					}
					break;
				case PIC_FROM_CAMERA:// 拍摄
					// The camera wrote to photoUri; the picture is cropped before use and comes
					// back with request code 0.
					cropImageUriByTakePhoto();
					break;

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a JPEG at quality 100. The stream is closed even if compress throws, and the
	 * exception then reaches onActivityResult's catch.
	 */
	private void saveHeaderBitmap(Bitmap bitmap) throws Exception {
		FileOutputStream out = new FileOutputStream(Downloadimg.getHeaderPath(this));
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
	}

	/**
	 * 设置头像
	 */
	private void setHeaderImg() {
		// If the file can't be decoded, the view keeps the image from the layout; exceptions are
		// only printed.
		try {
			File picFile = Downloadimg.getHeaderPath(this);
			Uri photoUri = Uri.fromFile(picFile);
			if (null != photoUri) {
				Bitmap bitmap = Downloadimg.decodeUriAsBitmap(photoUri, getApplicationContext());
				LogUtil.i(tag, "bitmap=" + bitmap);
				if (null != bitmap) {
					headerset.setImageBitmap(bitmap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
