/*
 * Edits the locally stored user profile in table user1 and sends it to a server after each save.
 * On start the first user id from FamilyDb is loaded, or a blank profile is prepared with a
 * generated code and random password. Saving updates or inserts by the numeric id field, reads the
 * row back by its userid code and turns it into a JSON array. When a network is available it hands
 * that to UserinfoTask, which uploads off the main thread and reports the reply. The form fields
 * are the only state the methods share.
 */
package eltabex.txjiapu;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserinfoActivity extends android.support.v7.a.b {

	public EditText idEdit = null;
	public EditText codeEdit = null;
	public EditText nameEdit = null;
	public EditText emailEdit = null;
	public EditText telephoneEdit = null;
	public EditText qqEdit = null;
	public EditText remarkEdit = null;
	public EditText pwdEdit = null;

	public Button moValidButton = null;
	public Button changeUserButton = null;

	/**
	 * 删除用户资料。
	 * @param id 用户资料id
	 */
	private void deleteUser(String id) {
		if (id.equals(""))
			return;
		DatabaseHelper dbHelper = new DatabaseHelper(UserinfoActivity.this);
		dbHelper.openDatabase();
		SQLiteDatabase db = dbHelper.getDatabase();
		String sql = "delete from user1 where id=" + id;
		db.execSQL(sql);
		dbHelper.closeDatabase();
		// After the row is removed the form becomes a new, unsaved profile with a fresh code and
		// password.
		AppUtil.showMessage(UserinfoActivity.this, "删除成功!", true);
		// 清除界面
		clearForm();
	}

	/**
	 * 保存用户资料。
	 */
	private void saveUser() {
		// A blank id is treated as "0", and the lookup below uses that value to choose between
		// update and insert.
		String id = idEdit.getText().toString();
		if (id.equals("")) {
			id = "0";
		}
		if (nameEdit.getText().toString().trim().length() < 1) {
			AppUtil.showMessage(UserinfoActivity.this, "请输入用户名称。资料不完善，保存失败！", true);
			return;
		}
		// Email is only checked for a trimmed length of at least five characters; its format is
		// not checked.
		if (emailEdit.getText().toString().trim().length() < 5) {
			AppUtil.showMessage(UserinfoActivity.this, "请输入电子邮箱。资料不完善，保存失败！", true);
			return;
		}

		try {
			DatabaseHelper dbHelper = new DatabaseHelper(UserinfoActivity.this);
			dbHelper.openDatabase();
			SQLiteDatabase db = dbHelper.getDatabase();
			String recVal;
			ContentValues values = new ContentValues();
			// id is not put into the values, so an insert takes its id from the database.
			values.put("userid", codeEdit.getText().toString());
			values.put("fullname", nameEdit.getText().toString());
			values.put("email", emailEdit.getText().toString());
			values.put("mobile", telephoneEdit.getText().toString());
			values.put("qq", qqEdit.getText().toString());
			values.put("password", pwdEdit.getText().toString());
			values.put("remark", remarkEdit.getText().toString());

			// 检查用户资料是否已存在
			String sql1 = "select id from user1 where id=" + id;
			Cursor cursor = db.rawQuery(sql1, null);
			if (cursor.getCount() > 0) {
				// 更新
				db.update("user1", values, "id=" + id, null);
				recVal = "Update " + id;
			} else {
				// 新增
				idEdit.setText(String.valueOf(db.insert("user1", "id", values)));
				recVal = "Insert " + id;
			}
			cursor.close();

			// 读取该用户记录并转换为JSON
			String usercode = codeEdit.getText().toString();
			sql1 = "select * from user1 where userid=?";
			cursor = db.rawQuery(sql1, new String[] { usercode });
			if (cursor.getCount() <= 0) {
				AppUtil.showMessage(UserinfoActivity.this, usercode + "不存在!", true);
			}
			HttpJsonClient jsonClient = new HttpJsonClient();
			JSONArray jsonArray = jsonClient.cursorToJsonArray(cursor);
			String jsonData = jsonArray.toString();
			dbHelper.closeDatabase();

			// 如果有网络，上传个人资料
			if (AppUtil.isNetworkAvailable(getBaseContext())) {
				// The row array is nested as a string: uid holds the code and data holds the
				// array's JSON text, so the server receives JSON inside JSON.
				JSONObject senddata = new JSONObject();
				senddata.put("uid", usercode);
				senddata.put("data", jsonData);
				// execute receives the String array itself as its varargs array, which is why
				// doInBackground can cast its parameter back to String[].
				new UserinfoTask().execute(new String[] { senddata.toString() });
			}

			// 保存成功
			AppUtil.showMessage(UserinfoActivity.this, recVal + "保存成功!", true);
		} catch (Exception ex) {
			AppUtil.showMessage(UserinfoActivity.this, "Error:" + ex.getMessage(), true);
		}
		return;
	}

	/**
	 * With no matching row, every field except id and code is reset. A stored userid shorter than
	 * three characters is replaced by a newly generated "M" code in the form only, and the row
	 * keeps the old value until the next save.
	 */
	private void loadUser(String id) {
		if (id == "")
			return;
		DatabaseHelper dbHelper = new DatabaseHelper(UserinfoActivity.this);
		dbHelper.openDatabase();
		SQLiteDatabase db = dbHelper.getDatabase();
		String sql1 = "select * from user1 where id=" + id;
		Cursor cursor = db.rawQuery(sql1, null);
		if (cursor.getCount() <= 0) {
			resetFields();
		} else {
			cursor.moveToFirst();
			idEdit.setText(id);
			String title = cursor.getString(cursor.getColumnIndex("fullname"));
			nameEdit.setText(title);
			String email = cursor.getString(cursor.getColumnIndex("email"));
			emailEdit.setText(email);
			String code = cursor.getString(cursor.getColumnIndex("userid"));
			if (code.length() < 3) {
				code = AppUtil.generateId("M");
			}
			codeEdit.setText(code);
			String tel = cursor.getString(cursor.getColumnIndex("mobile"));
			telephoneEdit.setText(tel);
			String qq = cursor.getString(cursor.getColumnIndex("qq"));
			qqEdit.setText(qq);
			String pwd = cursor.getString(cursor.getColumnIndex("password"));
			pwdEdit.setText(pwd);
			String remark = cursor.getString(cursor.getColumnIndex("remark"));
			remarkEdit.setText(remark);
		}
		cursor.close();
		dbHelper.closeDatabase();
	}

	/**
	 * 清除界面
	 */
	private void clearForm() {
		// id 0 makes the next save take the insert path, and a newly generated code replaces the
		// old one before the other fields are reset.
		idEdit.setText("0");
		String usercode = AppUtil.generateId("M");
		codeEdit.setText(usercode);
		resetFields();
	}

	/**
	 * 重置用户的其它属性！用于新用户创建。
	 */
	private void resetFields() {
		nameEdit.setText("");
		emailEdit.setText("");
		telephoneEdit.setText("");
		qqEdit.setText("");
		// Remark is set to a single space, not empty. The password field gets a new random code on
		// every call, so loading a missing id also replaces the password shown.
		remarkEdit.setText(" ");
		RandomCodeGenerator rCode1=new RandomCodeGenerator();
		String code1 = rCode1.generateCode();
		pwdEdit.setText(code1);
	}

	/**
	 * 切换到其它用户
	 * 
	 * @param view
	 */
	public void ChangeUser(View view) {
		// 切换到登录窗体
		Intent intent = new Intent();
		intent.setClass(UserinfoActivity.this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * 删除用户资料
	 * 
	 * @param view
	 */
	public void DelData(View view) {
		// The Yes handler reads the id field again when pressed, rather than the id shown in the
		// prompt.
		final String id = idEdit.getText().toString();
		String title = nameEdit.getText().toString();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("删除基本资料，将不能恢复。\n " + "你确定删除资料【" + id + title + "】吗？")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								String id1 = idEdit.getText().toString();
								deleteUser(id1);
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 创建新用户
	 * 
	 * @param view
	 */
	public void NewData(View view) {
		clearForm();
	}

	/**
	 * 新的手机认证窗体
	 * 
	 * @param view
	 */
	public void PhoneVerify2(View view) {
		Intent intent = new Intent();
		intent.setClass(UserinfoActivity.this, PhoneVerifyActivity.class);
		startActivity(intent);
	}

	/**
	 * 保存用户资料。执行相应的同步操作
	 */
	public void SaveData(View view) {
		saveUser();
	}

	/**
	 * Wires the phone verification and change-user buttons to their activities. It then loads the
	 * first user, or starts a blank profile when getFirstUserId returns less than 1.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		h().a(true);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		idEdit = (EditText) findViewById(R.id.etId);
		codeEdit = (EditText) findViewById(R.id.etCode);
		nameEdit = (EditText) findViewById(R.id.etTitle);
		emailEdit = (EditText) findViewById(R.id.etEmail);
		telephoneEdit = (EditText) findViewById(R.id.etTelephone);
		qqEdit = (EditText) findViewById(R.id.etQQ);
		remarkEdit = (EditText) findViewById(R.id.etRemark);
		pwdEdit = (EditText) findViewById(R.id.etPwd);
		changeUserButton = (Button) findViewById(R.id.btnChangeUser);
		moValidButton = (Button) findViewById(R.id.btnMoValid);

		moValidButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneVerify2(v);
			}
		});

		changeUserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeUser(v);
			}
		});

		FamilyDb familyDb = new FamilyDb(getBaseContext());
		int firstUserId = familyDb.getFirstUserId();
		if (firstUserId < 1) {
			// 清除界面
			clearForm();
		} else {
			loadUser(String.valueOf(firstUserId));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_userinfo, menu);
		return true;
	}

	/**
	 * Besides settings, which is consumed with no action, only save is handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		} else if (id == R.id.action_save) {
			saveUser();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 异步线程：上传用户资料
	 */
	class UserinfoTask extends AsyncTask {
		/**
		 * Each task holds its own client, and an AsyncTask instance can be executed only once, so
		 * a new task is created for every save.
		 */
		HttpJsonClient client = new HttpJsonClient();

		/**
		 * The whole payload goes as the single parameter para1 of a GET request. The parsed reply
		 * is returned, or null when the call throws or returns nothing.
		 */
		protected JSONObject uploadUserData(String... params) {
			JSONObject jsonresult = null;
			try {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("para1", params[0]);
				jsonresult = client.request(
						"http://www.familytree.example/tree/data/up_userdata.ashx",
						"GET", data);
				if (jsonresult != null)
					return jsonresult;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the main thread through onPostExecute. A missing reply, or one whose result
		 * cannot be read, counts as failure with an empty description. Success needs a result
		 * above 0, so result 1 shows OK and result 0 shows False followed by the data text.
		 */
		protected void showResult(JSONObject jsonData) {
			int result = 0;
			String desc = "";
			if (jsonData != null) {
				// 解析response
				try {
					result = jsonData.getInt("result");
					desc = jsonData.getString("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (result > 0) {
				AppUtil.showMessage(getBaseContext(), "OK！", true);
			} else {
				AppUtil.showMessage(getBaseContext(), "False！" + desc, true);
			}

		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Runs on a worker thread, and only the first element of the array is sent.
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			return uploadUserData((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((JSONObject) result);
		}
	}
}
