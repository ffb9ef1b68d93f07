/*
 * Robolectric tests of MyDbHelper's schema, run against the app's database file.
 */
package com.renreria.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyDbHelperTest {

	@Test
	public void upgradeFromVersionOneAddsPicturePathAndKeepsNames() {
		java.io.File file = RuntimeEnvironment.getApplication().getDatabasePath(MyDbHelper.DATABASE_NAME);
		// The databases folder may not exist before anything has opened a database, and opening
		// the file directly needs it.
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE NameMaps(id INTEGER PRIMARY KEY AUTOINCREMENT,realname String,showname String);");
		old.execSQL("INSERT INTO NameMaps(realname, showname) VALUES ('a-1', 'a:1')");
		// Version 1 with only NameMaps, closed before the helper opens the file so that the helper
		// runs its upgrade to 2.
		old.setVersion(1);
		old.close();

		SQLiteDatabase db = new MyDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		assertEquals(2, db.getVersion());
		ContentValues values = new ContentValues();
		values.put("startpath", "s");
		values.put("endpath", "e");
		values.put("processtype", 2);
		values.put("flag", true);
		// insertOrThrow fails if PicturePath or one of these columns is missing after the upgrade.
		db.insertOrThrow("PicturePath", null, values);
		assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "NameMaps"));
	}

	@Test
	public void namesKeepTheirLeadingZeros() {
		SQLiteDatabase db = new MyDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("realname", "007");
		values.put("showname", "007");
		db.insertOrThrow("NameMaps", null, values);
		// A column declared as String gets numeric affinity in SQLite and would store 007 as 7;
		// this checks that the helper's table keeps the text.
		assertEquals("007", android.database.DatabaseUtils.stringForQuery(db,
				"SELECT showname FROM NameMaps WHERE realname = ?", new String[] { "007" }));
	}
}
