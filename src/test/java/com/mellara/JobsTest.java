package com.mellara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JobsTest extends GameTest {

	@Test
	public void startShowsTheMenuWithTheRecord() throws Exception {
		record().edit().putInt("wins", 3).putInt("loss", 2).commit();
		launch();
		tick(40);
		assertEquals(WDGame.STATE_MENU, WDGame.GAME_STATE);
		assertTrue(WDGame.menuBackground.getRed() >= 1f);
		assertTrue(WDGame.menuBeginButton.getScaleX() >= 1f);
		assertEquals("3 WINS", WDGame.MenuWins.getText());
		assertEquals("2 LOSSES", WDGame.MenuLoss.getText());
		assertEquals("FREE VERSION", WDGame.MenuRank.getText());
	}
}
