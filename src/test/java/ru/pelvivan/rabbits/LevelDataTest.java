/*
 * Checks level data from the app's assets under Robolectric. The first test builds game state for
 * level ids 1 through 40 through GameLogic.initState, then compares the loaded Level with the
 * renderer's cell sizes, the per-hole state, the rabbit count, the time and the stars in a fresh
 * LevelSnippets. The second test reads data/1.data as text, alters it, and feeds it back through
 * withAssets so that Level.load sees only that file. Load must fail on the altered text and
 * succeed again on the unaltered text served the same way.
 */
package ru.pelvivan.rabbits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelDataTest {

	@Test
	public void everyLevelLoadsAndStartsWithItsGridRabbitsAndHoles() {
		Context context = RuntimeEnvironment.getApplication();
		// Ids run from 1 to 40 inclusive, and a new GameLogic is built for each id.
		for (int id = 1; id <= 40; id++) {
			GameLogic logic = new GameLogic(context, null);
			logic.initState(id);
			Level level = logic.level;
			assertEquals("level " + id, id, level.id);
			assertEquals(level.sizeX * level.sizeY, level.tiles.length);
			// initState is expected to set the renderer's statics: cellX to the level width and
			// relCellSizeY to 2 divided by the height. For example, a level 10 cells high gives
			// 0.2, checked within 1e-6.
			assertEquals(level.sizeX, MyGL20Renderer.cellX);
			assertEquals(2.0f / level.sizeY, MyGL20Renderer.relCellSizeY, 1e-6);
			int holes = 0;
			for (int i = 0; i < level.tiles.length; i++) {
				// The test treats tile value 7 as a hole. Each such index must have hole state,
				// and the count must equal the size of level.holes.
				if (level.tiles[i] == 7) {
					assertNotNull(logic.gs.hState[i]);
					holes++;
				}
			}
			assertEquals(holes, level.holes.size());
			assertEquals(level.rabbits.size(), logic.gs.rabbitCount);
			assertEquals(level.timeSec, logic.gs.restTime);
			// Stars come from a LevelSnippets built with argument 0, episode 0, indexed from 0, so
			// level id 1 maps to element 0.
			assertEquals(new LevelSnippets(0).episodes[0][id - 1].stars, level.difficultyLevel);
		}
	}

	@Test
	public void aLevelWithOneChangedValueIsRefused() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String text;
		// The untouched asset text is kept to build both the altered copy and the restored copy.
		try (InputStream in = context.getAssets().open("data/1.data")) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(new Level(context, GameLogic.initTileSet()).load(1));
		// Puts a 1 in front of the value after each "o": in the text, so that value differs from
		// the original.
		String changed = text.replace("\"o\": ", "\"o\": 1");
		assertFalse(new Level(withAssets(context, "data/1.data", changed), GameLogic.initTileSet()).load(1));
		// The unaltered text served through the same wrapper must load, which shows the refusal
		// above comes from the changed value and not from the wrapper.
		assertTrue(new Level(withAssets(context, "data/1.data", text), GameLogic.initTileSet()).load(1));
	}

	/** A context whose assets hold just one file with the given text. */
	static Context withAssets(Context base, String name, String text) throws Exception {
		// A temporary zip with an assets/ entry is laid out like an apk so that ApkAssets can load
		// it.
		File apk = File.createTempFile("assets", ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/" + name));
			zip.write(text.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		// This AssetManager holds only the one apk, so no other asset name can be opened through
		// it.
		AssetManager assets = new AssetManager.Builder()
				.addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
		// Display metrics and configuration are taken from the base, so only the assets differ.
		Resources resources = new Resources(assets, base.getResources().getDisplayMetrics(),
				base.getResources().getConfiguration());
		// Only getResources is overridden, and ContextWrapper.getAssets still goes to the base.
		// Code must therefore read assets through getResources() to see the new file.
		return new ContextWrapper(base) {
			@Override
			public Resources getResources() {
				return resources;
			}
		};
	}
}
