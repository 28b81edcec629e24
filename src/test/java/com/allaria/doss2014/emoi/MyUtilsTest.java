/*
 * Unit checks for the MyUtils byte and text conversions and for the card-mounted check, with the
 * storage state set through Robolectric.
 */
package com.allaria.doss2014.emoi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.allaria.doss2014.emoi.myutils.MyUtils;
import com.allaria.doss2014.emoi.myutils.SDCardOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyUtilsTest {

	@Test
	public void conversions() throws Exception {
		MyUtils utils = new MyUtils();
		byte[] zhong = "中".getBytes("UTF-8");
		// The first form reads each UTF-16 unit high byte first, and the _A form reads it low byte
		// first. Either way, 0x4E2D encodes to the three UTF-8 bytes of the reference.
		assertArrayEquals(zhong, utils.unicode_To_utf_8(new byte[] { 0x4E, 0x2D }, 2));
		assertArrayEquals(zhong, utils.unicode_To_utf_8_A(new byte[] { 0x2D, 0x4E }, 2));
		// an odd last byte is dropped
		assertArrayEquals(zhong, utils.unicode_To_utf_8(new byte[] { 0x4E, 0x2D, 0x41 }, 3));
		assertArrayEquals(zhong, utils.unicode_To_utf_8_A(new byte[] { 0x2D, 0x4E, 0x41 }, 3));
		// In the text form, each u followed by four hex digits is one character.
		assertEquals("中文", utils.unicode_To_utf_8_1("u4e2du6587".getBytes("US-ASCII")));
		// Each byte becomes two uppercase hex digits and a space. The length form stops after the
		// given count, and an empty input gives null.
		assertEquals("3A 0F ", new String(utils.hexTodec(new byte[] { 0x3A, 0x0F }), "US-ASCII"));
		assertEquals("3A ", new String(utils.hexTodecWithLength(new byte[] { 0x3A, 0x0F }, 1), "US-ASCII"));
		assertNull(utils.hexTodec(new byte[0]));
	}

	@Test
	public void sdCardExistsOnlyWhenMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(SDCardOperation.IsExistSdCard());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(SDCardOperation.IsExistSdCard());
	}
}
