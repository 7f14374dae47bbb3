/*
 * Lets the user browse, create, edit and delete rows of the relationitem table, each a code with a
 * description. Every database step opens its own DatabaseHelper and closes it before returning, so
 * no connection outlives a method. refreshList fills the shared rows field, which the inner
 * adapter reads on every call. Tapping a row or its edit button loads that code into the two text
 * fields through showRecord. Save and delete work from those fields and then rebuild the list, and
 * code "11" is refused by both.
 */
package eltabex.txjiapu;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class RelsItemActivity extends android.support.v7.a.b {

	private ListView listView;
	/**
	 * Rows from the last refreshList query, one map per record keyed by column name; the adapter
	 * indexes into this list directly, so it is replaced before each new adapter is attached.
	 */
	private List<Map<String, Object>> rows;

	public EditText codeEdit = null;
	public EditText dscrEdit = null;

	/**
	 * Two guards come first: an empty code does nothing and code "11" only shows a refusal. On
	 * success the list is queried again and the form emptied, so the deleted code disappears from
	 * both places.
	 */
	private void deleteRecord(String code) {
		if (code.equals(""))
			return;
		if (code.equals("11")) {
			AppUtil.showMessage(RelsItemActivity.this, "系统编号不能删除！", true);
		} else {
			DatabaseHelper dbHelper = new DatabaseHelper(RelsItemActivity.this);
			dbHelper.openDatabase();
			SQLiteDatabase db = dbHelper.getDatabase();
			db.execSQL("delete from relationitem where code=?", new Object[] { code });
			dbHelper.closeDatabase();
			AppUtil.showMessage(RelsItemActivity.this, "删除成功!", true);
			refreshList("select * from relationitem  order by code ");
			// 清除界面
			clearForm();
		}
	}

	/**
	 * Rejects an empty code, the code "11" and a description that is blank after trimming, then
	 * updates or inserts. The description is stored untrimmed. Any exception only shows its
	 * message, and the list is refreshed afterwards in every case that passed validation.
	 */
	private void saveRecord() {
		String code = codeEdit.getText().toString();
		if (code.equals("")) {
			AppUtil.showMessage(RelsItemActivity.this, "请输入编号。保存失败！", true);
			return;
		}
		if (code.equals("11")) {
			AppUtil.showMessage(RelsItemActivity.this, "系统编号不能修改。保存失败！", true);
			return;
		}
		if (dscrEdit.getText().toString().trim().length() < 1) {
			AppUtil.showMessage(RelsItemActivity.this, "请输入描述。保存失败！", true);
			return;
		}
		try {
			DatabaseHelper dbHelper = new DatabaseHelper(RelsItemActivity.this);
			dbHelper.openDatabase();
			SQLiteDatabase db = dbHelper.getDatabase();
			ContentValues values = new ContentValues();
			values.put("code", code);
			values.put("dscr", dscrEdit.getText().toString());

			String sql1 = "select * from relationitem where code=?";
			Cursor cursor = db.rawQuery(sql1, new String[] { code });
			// A matching row means the code already exists, so saving the same code with new text
			// updates that row instead of adding a second one.
			if (cursor.getCount() > 0) {
				// 更新
				db.update("relationitem", values, "code=?", new String[] { code });
			} else {
				// 新增
				db.insert("relationitem", "code", values);
			}
			cursor.close();
			dbHelper.closeDatabase();
			AppUtil.showMessage(RelsItemActivity.this, "保存成功!", true);
		} catch (Exception ex) {
			AppUtil.showMessage(RelsItemActivity.this, "Error:" + ex.getMessage(), true);
		}
		// 刷新列表
		refreshList("select * from relationitem  order by code ");
		return;
	}

	/**
	 * An unknown code empties both fields rather than leaving the previous record's text on
	 * screen; when rows match, only the first is read.
	 */
	private void showRecord(String code) {
		if (code == "")
			return;
		DatabaseHelper dbHelper = new DatabaseHelper(RelsItemActivity.this);
		dbHelper.openDatabase();
		SQLiteDatabase db = dbHelper.getDatabase();
		String sql1 = "select * from relationitem where code=?";
		Cursor cursor = db.rawQuery(sql1, new String[] { code });
		if (cursor.getCount() <= 0) {
			clearForm();
		} else {
			// A fresh cursor sits before the first row, so it must be moved before any column can
			// be read.
			cursor.moveToFirst();
			String code1 = cursor.getString(cursor.getColumnIndex("code"));
			codeEdit.setText(code1);
			String dscr = cursor.getString(cursor.getColumnIndex("dscr"));
			dscrEdit.setText(dscr);
		}
		cursor.close();
		dbHelper.closeDatabase();
	}

	private void clearForm() {
		codeEdit.setText("");
		dscrEdit.setText("");
	}

	/**
	 * The Yes handler reads the code field again when pressed instead of using the value shown in
	 * the prompt. The view argument is never read, which is why the menu can pass an action view
	 * that may be null.
	 */
	public void DelData(View view) {
		final String code = codeEdit.getText().toString();
		String dscr = dscrEdit.getText().toString();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("删除关系代码，将不能恢复。\n " + "你确定删除关系代码【" + code + ":" + dscr + "】吗？")
				.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						String code = codeEdit.getText().toString();
						deleteRecord(code);
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void NewData(View view) {
		clearForm();
	}

	public void SaveData(View view) {
		saveRecord();
	}

	/**
	 * Each call reruns the query into rows and attaches a new adapter and click listener. The
	 * listener gets the adapter's item id, which is the code parsed as a long, and turns it back
	 * into text: a row with code "12" gives id 12 and loads code "12".
	 */
	public void refreshList(String sql) {
		listView = (ListView) findViewById(R.id.lvList1);
		DatabaseHelper dbHelper = new DatabaseHelper(RelsItemActivity.this, true);
		rows = dbHelper.queryMaps(sql);
		RelsItemAdapter adapter = new RelsItemAdapter(RelsItemActivity.this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				final String code = String.valueOf(arg3);
				showRecord(code);
			}
		});

	}

	/**
	 * After binding the fields, the optional long extra relid fills the form; when it is absent
	 * the default 0 leaves an empty form, otherwise that number is loaded as a code. The list is
	 * built last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rels_item);
		h().a(true);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		codeEdit = (EditText) findViewById(R.id.etId);
		dscrEdit = (EditText) findViewById(R.id.etDscr);
		// Leaving the code field replaces the description with the name FamilyDb returns for that
		// code, overwriting whatever was typed there before.
		codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 自动获取关系描述
				if (hasFocus) {
				} else {
					String code1 = codeEdit.getText().toString();
					String dscr = FamilyDb.getRelationName(code1);
					dscrEdit.setText(dscr);
				}
			}
		});

		// 刷入传入值
		int id = 0;
		long relid = getIntent().getLongExtra("relid", id);
		if (relid == 0) {
			clearForm();
		} else {
			showRecord(String.valueOf(relid));
		}
		refreshList("select * from relationitem  order by code ");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.rels_item_edit, menu);
		return true;
	}

	/***
	 * actionBar 工具条菜单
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
		}

		// New, save and delete mirror the on-screen buttons, and all three still fall through to
		// the superclass call.
		if (id == R.id.action_new) {
			clearForm();
		} else if (id == R.id.action_save) {
			saveRecord();
		} else if (id == R.id.action_del) {
			DelData(item.getActionView());
		}
		return super.onOptionsItemSelected(item);
	}

	// 定义adapter
	public class RelsItemAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public RelsItemAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		/**
		 * The code column is parsed as a long, so every code in the table must be a whole number
		 * in long range for the list to work; refreshList's click listener relies on this id.
		 */
		@Override
		public long getItemId(int position) {
			return Long.valueOf(rows.get(position).get("code").toString());
		}

		/**
		 * A recycled row view keeps its child views in the holder stored as its tag, so the
		 * lookups run once per view. Each row shows "[code] description": code 3 with text "abc"
		 * becomes "[3] abc".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelsItemViewHolder holder = null;
			if (null == convertView) {
				holder = new RelsItemViewHolder();
				convertView = inflater.inflate(R.layout.listrelsmall_layout, null);
				holder.titleImage = (ImageView) convertView.findViewById(R.id.ivTitle);
				holder.idText = (TextView) convertView.findViewById(R.id.tvID);
				holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.editButton = (ImageButton) convertView.findViewById(R.id.ibEdit);
				convertView.setTag(holder);
			} else {
				holder = (RelsItemViewHolder) convertView.getTag();
			}
			final String code = rows.get(position).get("code").toString();
			String dscr = rows.get(position).get("dscr").toString();
			holder.titleText.setText("[" + code + "] " + dscr);
			// The listener is set on every bind because a recycled view still carries the one for
			// its previous position; it passes the code as text, bypassing the numeric item id.
			holder.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRecord(code);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds one row's child views; getView only writes titleText and editButton.
	 */
	public final class RelsItemViewHolder {
		public ImageView titleImage;
		public TextView idText;
		public TextView titleText;
		public ImageButton editButton;
	}

}
