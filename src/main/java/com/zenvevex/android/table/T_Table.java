/*
 * Common contract letting each table class supply its column values as ContentValues.
 */
package com.zenvevex.android.table;

import android.content.ContentValues;

public interface T_Table {
	ContentValues getContentValues();
}
