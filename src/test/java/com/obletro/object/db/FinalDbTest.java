package com.obletro.object.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obletro.object.model.MusicModle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FinalDbTest {

	@Test
	public void aSongIsSavedFoundUpdatedAndDeletedByItsId() {
		FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication(), false);
		MusicModle song = new MusicModle();
		song.setId("a'01");
		song.setName("草原晨曲");
		song.setHit(12);
		song.setIsPalyList(true);
		String where = "Id = 'a''01'"; // the callers' where-text, quote doubled

		db.save(song);
		List<MusicModle> found = db.findAllByWhere(MusicModle.class, where);
		assertEquals(1, found.size());
		assertEquals("草原晨曲", found.get(0).getName());
		assertEquals(12, found.get(0).getHit());
		assertTrue(found.get(0).isPalyList());
		assertFalse(found.get(0).isShouchang());

		song.setIsShouchang(true);
		song.setIsPalyList(false);
		db.update(song);
		MusicModle updated = db.findAllByWhere(MusicModle.class, where).get(0);
		assertTrue(updated.isShouchang());
		assertFalse(updated.isPalyList());

		db.delete(song);
		assertTrue(db.findAllByWhere(MusicModle.class, where).isEmpty());
		assertTrue(db.findAllByWhere(MusicModle.class, null).isEmpty());
	}
}
