/*
 * Checks the static card-string helpers of CamaraPreview on fixed inputs, and checks that
 * flipFrame turns a small NV21 buffer by 180 degrees before the native FindCard reads it.
 */
package com.rentenia.cardrecog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CamaraPreviewTest {

	@Test
	public void aValidResultIsOneCardReadTwice() {
		assertTrue(CamaraPreview.isValidResult("AhAh"));
		assertFalse(CamaraPreview.isValidResult("AhAs"));
		assertFalse(CamaraPreview.isValidResult("AhAhKsKs"));
		// '1' is not in RANKS, so isCard fails even though both halves match; the empty string is
		// rejected by the length check before any charAt.
		assertFalse(CamaraPreview.isValidResult("1h1h"));
		assertFalse(CamaraPreview.isValidResult(""));
	}

	@Test
	public void duplicatesGoInTheOrderFirstSeen() {
		// The LinkedHashSet keeps only the first copy of each pair, so the trailing Ah adds
		// nothing and the order stays Ah, Ks.
		assertEquals("AhKs", CamaraPreview.removeDuplicates("AhAhKsKsAh"));
		assertEquals("KsAh", CamaraPreview.removeDuplicates("KsAhKsAh"));
	}

	@Test
	public void preflopHandsPutTheHigherRankFirst() {
		// Duplicates go first: "KhKhAhAh" becomes "KhAh". A (RANKS index 12) then comes before K
		// (11), and the equal suits add "s".
		assertEquals("AKs", CamaraPreview.toPreflopHand("KhKhAhAh"));
		assertEquals("T9o", CamaraPreview.toPreflopHand("9cTdTd9c"));
		assertEquals("QQ", CamaraPreview.toPreflopHand("QdQcQd"));
		assertNull(CamaraPreview.toPreflopHand("AhAh"));
		assertNull(CamaraPreview.toPreflopHand("AhKsQd"));
	}

	@Test
	public void handIndexFollowsTheGrid() {
		assertEquals(0, CamaraPreview.handIndex("AA"));
		assertEquals(1, CamaraPreview.handIndex("AKs"));
		assertEquals(13, CamaraPreview.handIndex("AKo"));
		assertEquals(168, CamaraPreview.handIndex("22"));
		// GRID_RANKS puts T at 4 and 9 at 5, giving row 57; offsuit swaps the roles, so "32o" is
		// 13 * 12 + 11 = 167.
		assertEquals(13 * 4 + 5, CamaraPreview.handIndex("T9s"));
		assertEquals(13 * 12 + 11, CamaraPreview.handIndex("32o"));
	}

	@Test
	public void aFlippedFrameGivesTheSameCards() {
		CamaraPreview preview = new CamaraPreview(RuntimeEnvironment.getApplication(), Camera.open());
		preview.frameWidth = 4;
		preview.frameHeight = 2;
		// A 4 x 2 frame has eight luminance bytes, which are reversed byte by byte, then four
		// chroma bytes, whose pairs (1,2) and (3,4) trade places.
		preview.frameBuffer = new byte[] {'A', 'h', 'K', 's', 0, 0, 0, 0, 1, 2, 3, 4};
		preview.flipFrame();
		assertArrayEquals(new byte[] {0, 0, 0, 0, 's', 'K', 'h', 'A', 3, 4, 1, 2}, preview.frameBuffer);
		assertEquals("AhKs", preview.FindCard(4, 2, 3, 3, 1, 0, 1, 1, 1, 1, 1, 1, preview.frameBuffer));
	}
}
