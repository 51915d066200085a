/*
 * Checks that inserting a row while the cursor sits inside the set places it right after the
 * cursor row, shifting later rows down by one.
 */
package com.jaltatec.builder.base.data;

import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The data set that requests and replies carry their rows in. */
public class EFDataSetTest {

	@Test
	public void aRowInsertedWithTheCursorInsideTheSetGoesRightAfterTheCurrentRow() {
		EFDataSet set = EFDataSet.getInstance("D_Audio");
		EFRowSet[] rows = { EFRowSet.getInstance(), EFRowSet.getInstance(), EFRowSet.getInstance() };
		for (EFRowSet row : rows) {
			set.addRowSet(row);
		}
		set.goToRow(0);
		EFRowSet added = EFRowSet.getInstance();
		set.insertRowSet(added);
		// The cursor stays on row 0 after the insert, so the new row is index 1 and the old index
		// 1 moves to 2.
		assertSame(rows[0], set.getRowSet());
		assertSame(added, set.getRowSet(1));
		assertSame(rows[1], set.getRowSet(2));
	}
}
