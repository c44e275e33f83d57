/*
 * Checks the game's rules directly on its objects, mostly without the game thread. The texts
 * helper gives an English MultiOutPut, and board gives a Play whose timers are too far off for any
 * block to drop. The run helper steps that Play twenty times so that falling and exploding blocks
 * settle. The few tests that need the thread start a MIDlet through Phone.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The rules that the jobs rest on. */
public class RulesTest
{
   static MultiOutPut texts()
   {
      Phone.setUp();
      MIDletBridge.setCurrentMIDlet(new game_2());
      MultiOutPut mu = new MultiOutPut(1);
      mu.loadTradManually("en");
      return mu;
   }

   /** A level 0 board with no blocks but a mixed column of four at the right, and no drop to come. */
   static Play board()
   {
      Play p = new Play(0, texts(), 145, 41, 175, 110, 154, 140);
      p.clearAll();
      p.bStartLevel = false;
      // With both counters at 100000, no block drops and no next block arrives during run.
      p.iWaitNextBlock = p.iTimer = 100000;
      // Colours 5 and 6 alternate, so the column never explodes. It adds 4 tiles to every board
      // and reaches row 3.
      for (int y = 0; y < 4; y++) p.addTile(6, y, 5 + y % 2);
      return p;
   }

   static void run(Play p)
   {
      for (int i = 0; i < 20; i++) p.run();
   }

   @Test
   public void fourTouchingBlocksExplodeAndScoreAndThreeStay()
   {
      Play p = board();
      p.addTile(0, 0, 3);
      p.addTile(1, 0, 3);
      p.addTile(2, 0, 3);
      // The tile at (3,1) falls to (3,0) and makes four touching tiles of colour 3. They explode,
      // which leaves only the 4 tiles of the column.
      p.addTile(3, 1, 3); // falls beside them
      run(p);
      assertEquals(4, p.noftiles);
      assertEquals(4 * (1 + 3) * 4 * 10, p.iScore);

      p = board();
      p.addTile(0, 0, 2);
      p.addTile(1, 0, 2);
      // The tile at (2,1) lands at (2,0), so only three tiles touch. Nothing explodes, which
      // leaves 4 + 3 = 7 tiles and no score.
      p.addTile(2, 1, 2);
      run(p);
      assertEquals(7, p.noftiles);
      assertEquals(0, p.iScore);
   }

   @Test(timeout = 20000)
   public void specialBlocksActWhereTheyLand()
   {
      // The bomb takes the group it lands on with it.
      Play p = board();
      for (int x = 0; x < 3; x++) p.addTile(x, 0, 1);
      p.addTile(4, 0, 2);
      // The bomb falls from (1,2) onto the group of three in row 0. The tile at (4,0) stays
      // because (3,0) is empty between them.
      p.addTile(1, 2, 8);
      run(p);
      for (int x = 0; x < 3; x++) assertFalse(p.bMap[x][0]);
      assertTrue(p.bMap[4][0]);

      // The annihilator gives the group it lands on another ordinary colour.
      p = board();
      for (int x = 0; x < 3; x++) p.addTile(x, 0, 1);
      p.addTile(4, 0, 2);
      p.addTile(1, 2, 9);
      run(p);
      // There are 4 column tiles, 3 group tiles and 1 tile at (4,0), so the annihilator itself is
      // gone.
      assertEquals(8, p.noftiles);
      int colour = p.iMap[0][0];
      // The new colour is below 8, so it is an ordinary colour and not a special block.
      assertTrue(colour != 1 && colour < 8);
      assertEquals(colour, p.iMap[1][0]);
      assertEquals(colour, p.iMap[2][0]);
      // The tile list agrees with iMap, so both records of the block are changed.
      assertEquals(colour, p.iTile[p.getTilenr(2 * p.TILESIZE, 0)]);
      // With no other ordinary colour on the board, the group keeps its own.
      p = board();
      p.clearAll();
      for (int y = 0; y < 4; y++) p.addTile(6, y, 1);
      p.addTile(6, 5, 9);
      run(p);
      assertEquals(4, p.noftiles);
      // With only colour 1 on the board, the group keeps colour 1 and only the annihilator has
      // gone.
      assertEquals(1, p.iMap[6][3]);

      // The freezer falls through the column, breaking each block, and goes at the bottom.
      p = board();
      p.addTile(0, 0, 1);
      p.addTile(0, 1, 2);
      p.addTile(0, 3, 10);
      run(p);
      for (int y = 0; y < p.MAPHE; y++) assertFalse(p.bMap[0][y]);
      // After the freezer, only the 4 column tiles remain.
      assertEquals(4, p.noftiles);

      // The blast bomb clears the nine cells around where it lands.
      p = board();
      for (int x = 0; x < 5; x++)
      {
         p.addTile(x, 0, x % 2);
         // Colours 0 and 1 alternate across two rows, so no group forms before the blast.
         p.addTile(x, 1, 1 - x % 2);
      }
      p.addTile(2, 3, 11);
      // The blast bomb lands at (2,2) and clears columns 1 to 3 of rows 1 to 3. Row 0 and the ends
      // of row 1 lie outside and stay.
      run(p);
      for (int x = 0; x < 5; x++) assertTrue(p.bMap[x][0]);
      assertTrue(p.bMap[0][1] && p.bMap[4][1]);
      for (int x = 1; x < 4; x++) assertFalse(p.bMap[x][1]);
      assertFalse(p.bMap[2][2]);
   }

   @Test
   public void theLevelIsWonWhenTheStackIsLow()
   {
      Play p = board();
      p.clearAll();
      assertTrue(p.Win());
      p.addTile(0, 0, 0);
      p.addTile(0, 1, 1);
      // Tiles in rows 0 and 1 only still win.
      assertTrue(p.Win());
      p.addTile(0, 2, 0); // row 2 with two colours
      assertTrue(p.Win());
      p.addTile(1, 0, 2); // and with three
      // With a third colour on the board, the tile in row 2 makes the level not won.
      assertFalse(p.Win());
      p = board(); // row 3
      assertFalse(p.Win());
   }

   @Test
   public void theTimerDropsTheBlockAndShortensWithTheLevel()
   {
      Play p = board();
      p.iWaitNextBlock = 0;
      p.iTimer = 1;
      // With the wait at 0 and the timer at 1, one pass drops a block near the top and resets the
      // timer to iTimerTime, which is 100 at level 0.
      p.run();
      assertEquals(5, p.noftiles);
      assertTrue(p.bMap[p.iDropTX][p.MAPHE - 2]);
      assertEquals(100, p.iTimer);
      p.startLevel(3);
      assertEquals(70, p.iTimerTime);
      // Level 3 gives 70, and the timer starts at ten times that, 700.
      assertEquals(700, p.iTimer);
      p.startLevel(12);
      assertEquals(10, p.iTimerTime);
   }

   @Test
   public void theMenuCursorSkipsTheHiddenMusicEntry()
   {
      MultiOutPut mu = texts();
      Menu m = new Menu(mu);
      mu.bUseOptions = false;
      mu.down = true;
      m.run();
      mu.down = true;
      // With options off, the music entry 2 is hidden. The two DOWN passes go from 0 to 1 and then
      // to 3.
      m.run();
      assertEquals(3, m.menu);
      mu.up = true;
      m.run();
      assertEquals(1, m.menu);
      mu.bUseOptions = true;
      mu.down = true;
      m.run();
      // With options on again, the cursor goes from 1 to 2.
      assertEquals(2, m.menu);
   }

   @Test
   public void theMenuComesAfterTheSplashHoweverManyPaintsFallBetweenTwoPassesOfTheLoop()
   {
      final GameScreen s = Phone.screen(Phone.start());
      s.keyPressed('5');
      assertTrue(Phone.await(() -> !s.bChooseLang));
      s.keyReleased('5');
      // Painting repeatedly between two passes of the game loop must not keep the splash from
      // giving way to the menu.
      for (int i = 0; i < 25; i++) Phone.paint(s); // while the game thread still loads its texts
      assertTrue(Phone.await(() -> s.menu != null));
   }

   @Test
   public void theHiscoresAreReadBackAfterAClose()
   {
      texts();
      hiscore h = new hiscore();
      h.saveInt(1, 7);
      assertTrue(h.addHiscore("BOB", 500));
      h.closeRecStore();
      h = new hiscore();
      assertEquals(7, h.iInts[1]);
      assertEquals("BOB", h.sHiscore[0]);
      assertEquals(500, h.iHiscore[0]);
      // The second entry still holds its default name and score.
      assertEquals("AAA", h.sHiscore[1]);
      assertEquals(0, h.iHiscore[1]);
      h.closeRecStore();
   }

   @Test(timeout = 20000)
   public void eachLanguageLoadsItsTextsAndBlocks()
   {
      MultiOutPut mu = texts();
      String[] play = {"Jouer", "Spielen", "Play", "Jugar", "Gioca", "Jogar"};
      String[] languages = {"fr", "de", "en", "es", "it", "pt"};
      for (int i = 0; i < 6; i++)
      {
         mu.loadTradManually(languages[i]);
         assertEquals(play[i], mu.sTrad[3]);
         // The three text blocks are non-empty and follow one another, and the first starts at 24.
         assertEquals(24, mu.iTextFirst[0]);
         for (int b = 0; b < 3; b++) assertTrue(mu.iTextFirst[b] <= mu.iTextLast[b]);
         assertEquals(mu.iTextLast[0] + 1, mu.iTextFirst[1]);
         assertEquals(mu.iTextLast[1] + 1, mu.iTextFirst[2]);
      }
      MultiOutPut.sLanguage = "xx";
      // A language with no texts makes loadTrad return false.
      assertFalse(mu.loadTrad());
   }

   @Test
   public void keysMapToTheirActions()
   {
      MultiOutPut mu = texts();
      // Each row lists the key codes of one action, in the same order as the flags read below.
      int[][] keys = {{-1, 1}, {-2, 6}, {-3, 2}, {-4, 5}, {-5, -6, '*'}, {-7, -8, '#'}};
      for (int a = 0; a < keys.length; a++)
         for (int k = 0; k < keys[a].length; k++)
         {
            mu.keyPressed(keys[a][k]);
            boolean[] on = {mu.up, mu.down, mu.left, mu.right, mu.menu_left, mu.menu_right};
            // A press sets only its own action's flag, and the release clears it again.
            for (int b = 0; b < on.length; b++) assertEquals(a == b, on[b]);
            mu.keyReleased(keys[a][k]);
            assertFalse(mu.up || mu.down || mu.left || mu.right || mu.menu_left || mu.menu_right);
         }
      mu.keyPressed('7');
      assertTrue(mu.key_num[7]);
      mu.keyReleased('7');
      assertFalse(mu.key_num[7]);
   }
}
