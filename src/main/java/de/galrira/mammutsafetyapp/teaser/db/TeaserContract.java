/*
 * Holds the table and column names that the local teaser database uses for its list of forbidden
 * teaser ids.
 */
package de.galrira.mammutsafetyapp.teaser.db;

import android.provider.BaseColumns;

/**
 * Contract to local teaser database.
 */
public final class TeaserContract {
    
    public static abstract class ForbiddenTeaserEntry implements BaseColumns {
        public static final String TABLE_NAME = "forbiddenteaser";
        public static final String COLUMN_NAME_TEASER_ID = "teaserid";
    }
  
}
