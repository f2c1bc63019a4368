package de.galrira.mammutsafetyapp.teaser.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.galrira.mammutsafetyapp.teaser.db.TeaserContract.ForbiddenTeaserEntry;

public class TeaserDbHelper extends SQLiteOpenHelper {

	// If you change the database schema, you must increment the database
	// version.
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "Teaser.db";

	private static final String TEXT_TYPE = " TEXT";
	/**
	 * The teaser id column has no unique constraint, so marking the same id twice stores two rows.
	 */
	private static final String SQL_CREATE_ENTRIES = "CREATE TABLE "
			+ ForbiddenTeaserEntry.TABLE_NAME + " (" + ForbiddenTeaserEntry._ID
			+ " INTEGER PRIMARY KEY," + ForbiddenTeaserEntry.COLUMN_NAME_TEASER_ID
			+ TEXT_TYPE + " )";

	/**
	 * The database file is opened lazily; onCreate runs on the first getWritableDatabase call.
	 */
	public TeaserDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Marks a teaser id as forbidden
	 * 
	 * @param teaserId
	 */
	public void setForbidden(String teaserId) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ForbiddenTeaserEntry.COLUMN_NAME_TEASER_ID, teaserId);
		db.insert(ForbiddenTeaserEntry.TABLE_NAME, null, values);
	}

	/**
	 * Checks if a teaser id is on the forbidden list.
	 * 
	 * @param teaserId
	 * @return true if the id is on the forbidden list.
	 */
	public boolean isForbidden(String teaserId) {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] projection = { ForbiddenTeaserEntry.COLUMN_NAME_TEASER_ID };
		String selection = ForbiddenTeaserEntry.COLUMN_NAME_TEASER_ID + "=?";
		String[] selectionArgs = { teaserId };
		String sortOrder = null;

		Cursor cursor = db.query(ForbiddenTeaserEntry.TABLE_NAME, projection,
				selection, selectionArgs, null, null, sortOrder);

		// True when at least one row matches, however many duplicates exist; the cursor is closed
		// before returning.
		boolean isForbidden = cursor.moveToFirst();
		cursor.close();
		
		return isForbidden;
	}

	// <editor-fold desc="Database management methods">

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
		ContentValues values = new ContentValues();
		// Seeds the id EmptyTeaser uses, so isForbidden("empty") is true from the start.
		values.put(ForbiddenTeaserEntry.COLUMN_NAME_TEASER_ID, "empty");
		db.insert(ForbiddenTeaserEntry.TABLE_NAME, null, values);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Nothing to do
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Overridden because the default downgrade throws; a lower version leaves the table as it
		// is.
		onUpgrade(db, oldVersion, newVersion);
	}

	// </editor-fold>
}
