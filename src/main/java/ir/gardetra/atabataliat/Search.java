/*
 * Finds items of itemtype 3 whose title contains the given text, reading the "A" asset database
 * through SQLiteAssetHelper. readDB clears and refills mItem on each call, so it returns the same
 * list object every time and replaces earlier results.
 */
package ir.gardetra.atabataliat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class Search {
	public ArrayList<BaseItemAdapter> mItem = new ArrayList<BaseItemAdapter>();
	public String text;
	Context context;

	public Search(Context context, String text) {
		this.text = text;
		this.context = context;
	}

	public ArrayList<BaseItemAdapter> readDB() {
		mItem.clear();
		SQLiteAssetHelper db_helper = new SQLiteAssetHelper(context, "A", null, 1);
		db = db_helper.getReadableDatabase();
		// The text is bound as a parameter inside % wildcards, so it matches anywhere in the
		// title; a % or _ inside text also acts as a wildcard.
		Cursor c = db.rawQuery("select id,title from item  where  title like ? and itemtype=3;", new String[]{"%" + text + "%"});
		while (c.moveToNext()) {
			BaseItemAdapter b = new BaseItemAdapter();
			b.id = c.getInt(0);
			b.title = c.getString(1);
			mItem.add(b);
		}
		// The cursor and database are closed before returning. The list holds plain id and title
		// values, so it stays usable afterwards.
		c.close();
		db.close();
		return mItem;
	}

	private String replace(String str) {
		return str.replace("\u064e", "").replace("\u064f", "").replace("\u0650", "").replace("\u064b", "").replace("\u064c", "").replace("\u064d", "").replace("\u0651", "").replace("\u0652", "").replace("\u06c0", "\u0647").replace("\u0643", "\u06a9").replace("\u064a", "\u06cc").replace("\u0624", "\u0648").replace("\u0626", "\u06cc").replace("\u0629", "\u0647").replace("\u0623", "\u0627").replace("\u0625", "\u0627");
	}

	private SQLiteDatabase db;
}
