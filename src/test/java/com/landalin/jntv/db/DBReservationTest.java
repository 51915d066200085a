package com.landalin.jntv.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.landalin.jntv.bean.Reservation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBReservationTest {

	@Test
	public void reservationIsStoredFoundAndDeleted() {
		DBReservation db = new DBReservation(RuntimeEnvironment.getApplication(), "u1");
		Reservation r = new Reservation("m1", "p1", "早间新闻", "08:00", "09:00", "2026-12-15");
		r.setChannelObject("{\"RowKey\":\"m1\"}");
		long rowId = db.add(r);

		int id = db.isReservated("m1", "p1", "2026-12-15");
		assertEquals(rowId, id);
		assertEquals(-1, db.isReservated("m1", "p1", "2026-12-16"));

		List<Reservation> all = db.find();
		assertEquals(1, all.size());
		assertEquals("早间新闻", all.get(0).getAudioName());
		assertEquals("{\"RowKey\":\"m1\"}", all.get(0).getChannelObject());

		assertEquals(1, db.delete(String.valueOf(id)));
		assertTrue(db.find().isEmpty());
	}
}
