/*
 * Acts as a small popup activity offering a camera shot, a gallery pick or cancel, and hands the
 * chosen image back to the activity that started it. The launching intent is kept and reused as
 * the reply, so its own extras return along with the image's. Any tap that no child view consumes
 * closes the popup.
 */
package eltabex.txjiapu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * 
 * 自定义的弹出框类
 * 
 */
public class SelectPicPopupWindow extends Activity implements View.OnClickListener {

	private Button takePhotoButton, pickPhotoButton, cancelButton;
	private LinearLayout popLayout;

	private Intent resultIntent;

	/**
	 * Only an OK result carrying data is forwarded, and any other outcome leaves the popup open.
	 * Both requests end here, and the caller always receives result code 1, so it cannot tell
	 * camera from gallery by the code. Extras and the data URI are both copied so whichever one
	 * the picking app filled reaches the caller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			if (data.getExtras() != null) {
				resultIntent.putExtras(data.getExtras());
			}
			if (data.getData() != null) {
				resultIntent.setData(data.getData());
			}
			setResult(1, resultIntent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 拍照
		case R.id.btn_take_photo:
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// 相册选择图片
		case R.id.btn_pick_photo:
			try {
				Intent intent = new Intent();
				intent.setType("image/*"); // 设置文件类型
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 2);
			} catch (ActivityNotFoundException e) {
			}
			break;
		// 取消按钮
		case R.id.btn_cancel:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置显示视图
		setContentView(R.layout.alert_dialog);

		resultIntent = getIntent();

		takePhotoButton = (Button) this
				.findViewById(R.id.btn_take_photo);
		pickPhotoButton = (Button) this
				.findViewById(R.id.btn_pick_photo);
		cancelButton = (Button) this.findViewById(R.id.btn_cancel);
		// 获取布局控件
		popLayout = (LinearLayout) findViewById(R.id.pop_layout);

		// 监听事件
		popLayout.setOnClickListener(new View.OnClickListener() {
			// Clicks inside the panel are consumed here and only show a hint, so they never reach
			// onTouchEvent and the popup stays open.
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(),
						"提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT)
						.show();
			}
		});

		// 添加按钮监听
		cancelButton.setOnClickListener(this);
		pickPhotoButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);
	}

	// 实现onTouchEvent触屏函数但点击屏幕时销毁本Activity
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Called only for touches no view handled, which means taps outside the panel close the
		// popup.
		finish();
		return true;
	}
}
