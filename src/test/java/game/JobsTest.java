/*
 * Drives the game end to end on the emulated phone that Phone builds, with one test for each
 * player job. Each test starts a fresh MIDlet and presses keys with a hold between down and up.
 * Because the game thread reacts on its own time, a test then polls its state with Phone.await or
 * checks pixels of an off-screen paint. The helpers build on one another: menu picks a language,
 * open moves through a new menu, play waits until bStartLevel ends, and win empties a paused
 * board.
 */
package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job of shared/GAME.md, driven by the keys a player presses. */
public class JobsTest
{
   /**
    * Colours that the tests compare with pixel, as 24-bit RGB values.
    */
   static final int FONT = 0xffdc00, WHITE = 0xffffff, BG2 = 0x00283c;

   static int pixel(Image image, int x, int y)
   {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      // The mask drops the alpha byte, so the result compares equal to the six-digit constants.
      return rgb[0] & 0xffffff;
   }

   /** Starts the game and picks English, the third flag. */
   static GameScreen menu()
   {
      final GameScreen s = Phone.screen(Phone.start());
      Phone.press(s, Phone.DOWN);
      Phone.press(s, Phone.DOWN);
      // From the first flag, which starts chosen, two DOWN presses reach index 2 and SELECT
      // confirms it.
      Phone.press(s, Phone.SELECT);
      // The menu is built on the game thread, so the test polls for it rather than reading it
      // straight after the key.
      assertTrue(Phone.await(() -> s.menu != null));
      return s;
   }

   /** Moves the cursor of a new menu down to an entry and opens it. */
   static void open(GameScreen s, int entry)
   {
      // A new menu starts at entry 0, so this works only while each DOWN moves by exactly one
      // entry.
      for (int i = 0; i < entry; i++) Phone.press(s, Phone.DOWN);
      Phone.press(s, Phone.SELECT);
   }

   static GameScreen play()
   {
      final GameScreen s = menu();
      open(s, 0);
      // Until bStartLevel clears, the keys do not yet steer the drop.
      assertTrue(Phone.await(() -> s.play != null && !s.play.bStartLevel));
      return s;
   }

   /** Pauses, empties the board so that the level is won, and resumes. */
   static void win(GameScreen s)
   {
      final Play p = s.play;
      // This is read before the board is cleared, because winning raises iLevel.
      final int next = p.iLevel + 1;
      Phone.press(s, Phone.SOFT_RIGHT);
      assertTrue(p.bPause);
      // The board is emptied while paused so that the game thread does not run it halfway through.
      // An empty board counts as won, as RulesTest shows.
      p.clearAll();
      Phone.press(s, Phone.SOFT_RIGHT);
      // Polling waits for the next level to be drawn and past its start, so that the next call of
      // win finds it running.
      assertTrue(Phone.await(() -> !p.bPause && p.iLevel == next && p.draw && !p.bStartLevel));
   }

   static void storeLevelsCompleted(int levels)
   {
      hiscore h = new hiscore();
      // Slot 1 holds the count of completed levels. Closing the store makes a later hiscore object
      // read the value back.
      h.saveInt(1, levels);
      h.closeRecStore();
   }

   @Test
   public void startShowsTheSixFlagsThenTheSplashThenTheMenuWithMusic()
   {
      final GameScreen s = Phone.screen(Phone.start());
      Image flags = Phone.paint(s);
      // The chosen flag sits at y 38, and the flags are 26 pixels apart.
      assertEquals(0x0055c8, pixel(flags, 88, 38)); // the first flag, chosen
      for (int i = 1; i < 6; i++) assertNotEquals(0, pixel(flags, 88, 38 + 26 * i));
      // At y 64, which is 38 + 26, the second flag is drawn in a dimmer colour because it is not
      // chosen.
      assertEquals(0x490000, pixel(flags, 88, 64)); // the second one, dim
      Phone.press(s, Phone.SELECT);
      assertTrue(Phone.await(() -> s.menu != null && s.splash == 0));
      assertEquals(0, s.mu.iMusicPlayed);
   }

   @Test
   public void theChosenLanguageGivesEveryText()
   {
      final GameScreen s = Phone.screen(Phone.start());
      // The UP press moves the choice from 0 to 5.
      Phone.press(s, Phone.UP); // wraps round to the last flag, pt
      assertEquals(5, s.iChoosedLang);
      Phone.press(s, '4');
      Phone.press(s, '8');
      Phone.press(s, Phone.LEFT);
      assertEquals(4, s.iChoosedLang);
      // The digit 5 confirms the choice, just as SELECT does.
      Phone.press(s, '5');
      assertTrue(Phone.await(() -> s.menu != null));
      assertEquals("it", MultiOutPut.sLanguage);
      // Entry 3 of sTrad is the label of the Play entry.
      assertEquals("Gioca", s.mu.sTrad[3]);
   }

   @Test
   public void theMenuShowsItsSixEntriesAndOpensTheChosenOne()
   {
      final GameScreen s = menu();
      Image menu = Phone.paint(s);
      // The six labels start at y 61 and are 22 pixels apart.
      for (int i = 0; i < 6; i++) assertEquals(FONT, pixel(menu, 88, 61 + 22 * i));
      Phone.press(s, Phone.UP);
      Phone.press(s, Phone.UP);
      // Two UP presses go from 0 to 5 and then to 4.
      assertEquals(4, s.menu.menu);
      Phone.press(s, Phone.DOWN);
      Phone.press(s, Phone.DOWN); // wraps round to Play
      assertEquals(0, s.menu.menu);
      Phone.press(s, Phone.SELECT);
      assertTrue(Phone.await(() -> s.play != null));
      // The menu object is dropped once play takes over.
      assertNull(s.menu);
   }

   @Test
   public void theMusicEntrySwitchesTheMusicOffAndOn()
   {
      final GameScreen s = menu();
      Menu menu = s.menu;
      // Entry 2 toggles the music at once and stays on the same menu object.
      open(s, 2);
      assertFalse(s.mu.useMusic);
      Phone.press(s, Phone.SELECT);
      assertTrue(s.mu.useMusic);
      assertSame(menu, s.menu);
   }

   @Test
   public void theDropColumnMovesAndABlockDropsAtOnce()
   {
      final GameScreen s = play();
      Play p = s.play;
      Phone.press(s, Phone.RIGHT);
      Phone.press(s, '6');
      assertEquals(6, p.iDropTX);
      Phone.press(s, '1');
      assertEquals(5, p.iDropTX);
      int next = p.iDropWhatNext;
      // Before the DOWN press, the timer is above iTimerTime. After it, the timer has been reset,
      // which shows that the next block was taken at once.
      assertTrue(p.iTimer > p.iTimerTime);
      Phone.press(s, Phone.DOWN);
      assertEquals(next, p.iDropWhat);
      assertTrue(p.iTimer <= p.iTimerTime);
   }

   @Test
   public void aWonLevelStartsTheNextOneWithItsBackgroundAndAFasterDrop()
   {
      final GameScreen s = play();
      win(s);
      // The level after the first has iTimerTime 90. This fits the 100 at level 0 and the 70 at
      // level 3 that RulesTest checks.
      assertEquals(90, s.play.iTimerTime);
      assertEquals(BG2, pixel(Phone.paint(s), 25, 3));
   }

   @Test
   public void aFullColumnLosesTheGameAndGoesBackToTheMenu()
   {
      final GameScreen s = play();
      final Play p = s.play;
      Phone.press(s, Phone.SOFT_RIGHT);
      p.clearAll();
      // Colours 0 and 1 alternate up the column, so no four matching blocks touch and explode.
      // This leaves a column that reaches LOOSEHEIGHT.
      for (int y = 0; y <= p.LOOSEHEIGHT; y++) p.addTile(p.iDropTX, y, y % 2);
      Phone.press(s, Phone.SOFT_RIGHT);
      assertTrue(Phone.await(() -> !p.bPause));
      // A block dropped onto the full column loses the game, and the game thread then returns to
      // the menu.
      Phone.press(s, Phone.DOWN);
      assertTrue(p.bLost);
      assertTrue(Phone.await(() -> s.play == null && s.menu != null));
   }

   @Test
   public void theRightSoftKeyPausesAndResumesAndTheLeftOneLeaves()
   {
      final GameScreen s = play();
      final Play p = s.play;
      Phone.press(s, Phone.SOFT_RIGHT);
      assertTrue(p.bPause);
      Image pause = Phone.paint(s);
      assertEquals(FONT, pixel(pause, 80, 104)); // the title
      assertEquals(FONT, pixel(pause, 5, 202)); // back to the menu
      assertEquals(FONT, pixel(pause, 170, 202)); // resume
      Phone.press(s, Phone.SOFT_RIGHT);
      assertTrue(Phone.await(() -> !p.bPause));
      // The first press pauses again, because SOFT_LEFT leaves only from the pause screen.
      Phone.press(s, Phone.SOFT_RIGHT);
      Phone.press(s, Phone.SOFT_LEFT);
      assertTrue(Phone.await(() -> s.play == null && s.menu != null));
   }

   @Test
   public void aWonLevelRaisesTheStoredCountAndNeverLowersIt()
   {
      storeLevelsCompleted(0);
      GameScreen s = play();
      win(s);
      assertEquals(1, s.getLevelsCompleted());
      storeLevelsCompleted(4);
      // With 4 already stored, winning the second level keeps 4. A smaller reached count never
      // overwrites a larger stored one.
      win(s);
      assertEquals(4, s.getLevelsCompleted());
      // A new MIDlet reads the count back from the record store.
      assertEquals(4, Phone.screen(Phone.start()).getLevelsCompleted()); // after a restart
   }

   @Test
   public void theGalleryShowsTheLevelsDoneAndWrapsBothWays()
   {
      storeLevelsCompleted(3);
      final GameScreen s = menu();
      open(s, 1);
      assertTrue(Phone.await(() -> s.galery != null && !s.galery.bUp));
      final Galery g = s.galery;
      assertEquals(3, g.levelsDone);
      Phone.press(s, Phone.LEFT);
      // Each await waits for bDown and bUp to clear before the next key is pressed. LEFT from
      // image 0 wraps to 2, the last of the three levels done.
      assertTrue(Phone.await(() -> g.iImage == 2 && !g.bDown && !g.bUp));
      Phone.press(s, Phone.RIGHT);
      // RIGHT from image 2 wraps back to 0.
      assertTrue(Phone.await(() -> g.iImage == 0 && !g.bDown && !g.bUp));
      Phone.press(s, '6');
      assertTrue(Phone.await(() -> g.iImage == 1 && !g.bDown && !g.bUp));
      Phone.press(s, Phone.SOFT_RIGHT);
      assertTrue(Phone.await(() -> s.galery == null && s.menu != null));
   }

   @Test
   public void theHelpScrollsAndGoesBackOnAKeyOrAtItsEnd()
   {
      final GameScreen s = menu();
      open(s, 3);
      // An iPos above 10 shows that the text has started scrolling.
      assertTrue(Phone.await(() -> s.help != null && s.help.iPos > 10));
      Phone.press(s, '5');
      assertTrue(Phone.await(() -> s.help == null && s.menu != null));
      open(s, 3);
      assertTrue(Phone.await(() -> s.help != null));
      // Moving iPos past the end makes the help close on its own.
      s.help.iPos = 1000;
      assertTrue(Phone.await(() -> s.help == null && s.menu != null));
   }

   @Test
   public void theCreditsScrollAndGoBack()
   {
      final GameScreen s = menu();
      open(s, 4);
      assertTrue(Phone.await(() -> s.credits != null && s.credits.iPos > 10));
      Phone.press(s, Phone.SOFT_RIGHT);
      assertTrue(Phone.await(() -> s.credits == null && s.menu != null));
   }

   @Test
   public void quitShowsTheExitTextThenOpensTheWebPageAndEnds()
   {
      game_2 midlet = Phone.start();
      final GameScreen s = Phone.screen(midlet);
      Phone.press(s, Phone.SELECT);
      assertTrue(Phone.await(() -> s.menu != null));
      Phone.press(s, Phone.UP);
      // From Play, UP wraps to the last entry, which is quit.
      Phone.press(s, Phone.SELECT);
      assertTrue(Phone.await(() -> s.bDrawWap));
      assertEquals(WHITE, pixel(Phone.paint(s), 2, 2));
      // Clearing this first means the later check sees only the request made by SOFT_LEFT.
      Phone.requested = null;
      Phone.press(s, Phone.SOFT_LEFT);
      // A null context shows that the MIDlet has ended.
      assertTrue(Phone.await(() -> MIDletBridge.getMIDletContext(midlet) == null));
      assertEquals("http://games.example/mobile", Phone.requested);
   }
}
