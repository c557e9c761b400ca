/*
 * Drives Persistence through save, simulated restart and load against the app's files directory.
 * The tests check first-run defaults, that changed values come back after a reload, what a missing
 * or unreadable file does to memory, and the limits on two values. Each test calls restart first
 * so the static state starts fresh.
 */
package com.evnetix.lhstacks.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evnetix.lhstacks.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

// X1: settings, menu starts and the best distance survive a restart, in encrypted files.
@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {
	private final Context context = RuntimeEnvironment.getApplication();

	// A new process: the in-memory values are lost, then the menu's start makes the key if
	// missing and loads (loadData 20).
	private void restart() {
		// Replacing the static holders by reflection drops what an earlier test left in memory, as
		// a new process would.
		ReflectionHelpers.setStaticField(Persistence.class, "gameData", new GameData());
		ReflectionHelpers.setStaticField(Persistence.class, "progress", new ProgressData());
		EncryptedStorage.createKeyIfMissing(context);
		Persistence.loadData(context, 20);
	}

	private File file(int name) {
		return new File(context.getFilesDir(), context.getString(name));
	}

	@Test
	public void settingsStartsAndBestDistanceSurviveARestart() throws Exception {
		restart();
		// First run, no files: music, sound, vibration and analytics on, the hint still to show.
		assertTrue(Persistence.getBoolean(5) && Persistence.getBoolean(4) && Persistence.getBoolean(6) && Persistence.getBoolean(1));
		assertTrue(Persistence.getBoolean(30));
		assertEquals(1, Persistence.getInt(81));
		assertEquals(0.0, Persistence.getDouble(8), 0.0);
		// The key is read now so that, after the second restart, the test can show it was not made
		// again.
		byte[] key = Files.readAllBytes(file(R.string.file_quaysup).toPath());
		assertEquals(16, key.length);

		Persistence.toggleBoolean(5);
		Persistence.toggleBoolean(1);
		Persistence.setBoolean(30, false);
		// The count is 1 on a first run, so this one increment makes it 2 after the reload.
		Persistence.incrementInt(81);
		Persistence.setDouble(8, 123.45);
		Persistence.saveData(context, 16);

		restart();
		assertFalse(Persistence.getBoolean(5));
		assertTrue(Persistence.getBoolean(4) && Persistence.getBoolean(6));
		assertFalse(Persistence.getBoolean(1));
		assertFalse(Persistence.getBoolean(30));
		assertEquals(2, Persistence.getInt(81));
		// 123.45 comes back as 123.4, within 1e-9, so the stored value keeps one decimal place.
		assertEquals(123.4, Persistence.getDouble(8), 1e-9);
		// The key was made once and reused; the files hold no plain text.
		assertArrayEquals(key, Files.readAllBytes(file(R.string.file_quaysup).toPath()));
		// ISO-8859-1 maps every byte to one char, so the check looks at the raw stored bytes.
		assertFalse(new String(Files.readAllBytes(file(R.string.file_game_data).toPath()), "ISO-8859-1").contains("::"));
	}

	@Test
	public void anAbsentProgressFileResetsTheBestDistanceWhileAbsentGameDataKeepsMemory() {
		restart();
		Persistence.setBoolean(5, false);
		Persistence.setDouble(8, 42);
		// Save mode 13 writes the game data file but not the progress file, as the two asserts
		// below show.
		Persistence.saveData(context, 13);
		assertTrue(file(R.string.file_game_data).exists());
		assertFalse(file(R.string.file_progress_data).exists());

		// With no progress file, the double resets to 0, while key 5 is restored as false from the
		// game data file.
		Persistence.loadData(context, 20);
		assertEquals(0.0, Persistence.getDouble(8), 0.0);
		assertFalse(Persistence.getBoolean(5));

		file(R.string.file_game_data).delete();
		Persistence.setBoolean(5, true);
		// With the game data file deleted, load mode 17 leaves key 5 as it is in memory, true.
		Persistence.loadData(context, 17);
		assertTrue(Persistence.getBoolean(5));
	}

	@Test
	public void unreadableFilesLeaveTheValuesInMemory() throws Exception {
		restart();
		// Three-byte files cannot be read back, so loadData keeps the in-memory values instead of
		// falling back to defaults.
		Files.write(file(R.string.file_game_data).toPath(), new byte[] { 1, 2, 3 });
		Files.write(file(R.string.file_progress_data).toPath(), new byte[] { 1, 2, 3 });
		Persistence.setBoolean(5, false);
		Persistence.setDouble(8, 42);
		Persistence.loadData(context, 20);
		assertFalse(Persistence.getBoolean(5));
		assertEquals(42.0, Persistence.getDouble(8), 0.0);
	}

	@Test
	public void theStartCountStopsAtSevenAndTheBestDistanceIsNeverNegative() {
		restart();
		Persistence.setInt(81, 6);
		// From 6, two increments give 7, not 8.
		Persistence.incrementInt(81);
		Persistence.incrementInt(81);
		assertEquals(7, Persistence.getInt(81));

		// A negative value reads back as 0.
		Persistence.setDouble(8, -3.5);
		assertEquals(0.0, Persistence.getDouble(8), 0.0);
	}
}
