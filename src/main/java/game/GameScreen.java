/*
 * Runs the whole application on its own thread. run() first loops over a flag-based language
 * picker, loads that language's texts and starts the music. It then drives a splash countdown and
 * a loop over screen states held in menu, play, help, credits and galery. Each active screen's
 * run() is polled every 30 ms and followed by repaint(), while paint() draws every non-null
 * screen, so both threads share these fields. Quitting from the menu shows a closing text page,
 * whose left soft key requests a web page before the midlet quits.
 */
package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

class GameScreen extends GameCanvas implements Runnable
{

   game_2 midlet; //pour faire des platformRequest
   int splash =20;
   Menu menu = null;
   Play  play = null;
   Help help = null;
   Credits credits = null;
   Galery  galery = null;

   public static final int SCREENWIDTH = 176;
   public static final int SCREENHEIGHT = 208;

   String RECNAME = "recstore";

   boolean vibrate = true;

   int level; //numero du niveau

   Image2 I2Back;
   Image2 I2Flags;

   public GameScreen(game_2 g)
   {
      // Passing false keeps key events going to keyPressed and keyReleased, which forward them to
      // mu.
      super(false);
      I2Flags = new Image2("/gfx/flags.png",2,6,true);
      this.setFullScreenMode(true);
      midlet = g;
      Thread thread = new Thread( this );
      thread.start();
      I2Back = new Image2("/gfx/mediaplazza.png",1,1,true);
   }

   /**
    * Reads the completed-level count from slot 1 of a hiscore record and clamps it to 0..10, the
    * range Galery can show; a stored 12 gives 10.
    */
   int getLevelsCompleted()
   {
       int levels=0;
       hiscore hi=new hiscore();
       levels=hi.iInts[1];

       if (levels>10) levels=10;
       if (levels<0) levels=0;
       
       hi.closeRecStore();
       hi=null;
       System.gc();
       return levels;
   }

   public void keyPressed(int keyCode)
   {
      mu.keyPressed(keyCode);
   }

   public void keyReleased(int keyCode)
   {
      mu.keyReleased(keyCode);
   }

   MultiOutPut mu;

   public void paint(Graphics g)
   {

      if (bDrawWap)
      {
          Font font2 = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                       Font.SIZE_LARGE );
          g.setFont(font2);

          g.setClip(0,0,SCREENWIDTH,SCREENHEIGHT);
          g.setColor(255,255,255);
          g.fillRect(0,0,SCREENWIDTH,SCREENHEIGHT);
          g.setColor(0,0,0);

          // The scroll distance is the block height plus two line heights. With 5 lines at 20 px
          // it is (4+2)*20 = 120, so scrolling continues until iDrawWap reaches 328.
          int wantedY=(mu.iTextLast[2]-mu.iTextFirst[2]+2)*font2.getHeight();
          iDrawWap+=2;

          if (iDrawWap<SCREENHEIGHT+wantedY){
            int y=SCREENHEIGHT-iDrawWap;
            String s;
            for (int i=mu.iTextFirst[2];i<=mu.iTextLast[2];i++)
            {
                s=mu.sTrad[i];
                // Halving the leftover width with >>1 centres each line horizontally.
                g.drawString(s,(SCREENWIDTH-font2.stringWidth(s))>>1,y, Graphics.LEFT|Graphics.TOP);
                y+=font2.getHeight();
            }
          } else
          {
            String s=mu.sTrad[22];
            g.drawString(s,(SCREENWIDTH-font2.stringWidth(s))>>1,(SCREENHEIGHT-font2.getHeight())>>1, Graphics.LEFT|Graphics.TOP);
            s=mu.sTrad[23];
            g.drawString(s,(SCREENWIDTH-font2.stringWidth(s))>>1,(SCREENHEIGHT+font2.getHeight())>>1, Graphics.LEFT|Graphics.TOP);
          }


          // Soft key labels go in the bottom corners; run() treats the left one as opening the
          // page and the right one as a plain exit.
          g.drawString(mu.sTrad[0],0,SCREENHEIGHT-font2.getHeight()-1, Graphics.LEFT|Graphics.TOP);
          String s=mu.sTrad[1];
          g.drawString(s,SCREENWIDTH-font2.stringWidth(s)-1,SCREENHEIGHT-font2.getHeight()-1, Graphics.LEFT|Graphics.TOP);

          return;
	  }

      // Language picker: six flags stacked 26 px apart. The selected one uses frame i*2 and the
      // others i*2+1, centred horizontally through Image2's VCENTER handling.
      if (bChooseLang&&I2Flags!=null)
      {
          g.setClip(0,0,SCREENWIDTH,SCREENHEIGHT);
          g.setColor(0,0,0);
          g.fillRect(0,0,SCREENWIDTH,SCREENHEIGHT);
          int y=26;
          for (int i=0;i<6;i++){
            if (iChoosedLang==i) I2Flags.drawFrame(g, 0,y, i*2,Graphics.VCENTER);
                else I2Flags.drawFrame(g, 0,y, i*2+1,Graphics.VCENTER);
            y+=26;
          }
          return;
      }

      // Splash counts down once per paint, to no lower than 1; run() builds the menu when it
      // reaches 1, frees the logo first and then sets it to 0.
      if (splash>0)
      {
         if (splash>1) splash--;
         g.setClip(0,0,SCREENWIDTH,SCREENHEIGHT);
         g.setColor(255,255,255);
         g.fillRect(0,0,SCREENWIDTH,SCREENHEIGHT);
         if (I2Back!=null) I2Back.draw(g,0,0,Graphics.VCENTER|Graphics.HCENTER);
      }

      // Screens are drawn in this order, so a later one paints over an earlier one if both are
      // set.
      if (play != null) play.paint(g);
      if (menu != null) menu.paint(g);
      if (help != null) help.paint(g);
      if (credits != null) credits.paint(g);
      if (galery !=null) galery.paint(g);
   }

   boolean bChooseLang = true;
   int iChoosedLang=0;
   boolean bDrawWap=false;
   int iDrawWap=0;

   public void run()
   {
      int rc=0;
      boolean bQuit=false;
      boolean bWap;
    
      mu= new MultiOutPut(1);
      mu.SCREENWIDTH=SCREENWIDTH;
      mu.SCREENHEIGHT=SCREENHEIGHT;

      //langue.
      String[] sLang = {"fr","de","en","es", "it", "pt"};


      // Polls keys every 50 ms. Up or left and down or right wrap through the six entries, and
      // select ends the loop and drops the flag image.
      while (bChooseLang)
      {

        if (mu.left|| mu.key_num[4] || mu.key_num[2] ||mu.up )
        {
            mu.resetKeys();
            iChoosedLang--;
            if (iChoosedLang<0) iChoosedLang=5;
        }

        if (mu.right|| mu.key_num[6] || mu.key_num[8] ||mu.down )
        {
            mu.resetKeys();
            iChoosedLang++;
            if (iChoosedLang>5) iChoosedLang=0;

        }

        if (mu.menu_left||mu.key_num[5])
        {
            bChooseLang=false;
            I2Flags=null;
        }
        repaint();
        sleep(50);
      }

      // The same index picks both the flag frame and the language code, so sLang must follow the
      // flag sheet order.
      mu.loadTradManually(sLang[iChoosedLang]);

      mu.loadMidiWaveFile("/level/music.mid",true, true, 0);

      bQuit=false;
      mu.startMusic(0); //starting to play music

        while (bQuit==false)
         {

            if (splash==1)
            {
               I2Back=null;
               System.gc();
               menu = new Menu(mu);
               splash=0;
            }


            // While splash is above 1, this loop only repaints, because every screen field is
            // still null and the loops below are skipped.
            if (splash>0) { repaint(); sleep(30); }

            //menu
            while (menu!=null)
            {
               rc = menu.run();
               repaint();
               // Results 0 and 3 keep the menu. Any other result drops it, and one of the branches
               // below picks the next screen; 6 sets bQuit and leaves every screen null, so the
               // outer loop ends.
               if (rc!=0&&rc!=3)
               {
                  menu = null;
                  System.gc();
               }

               if (rc==1){
                  level=0;
                  
                  play = new Play(level,mu,145,41,175,110,154,140); //level
               }

               // The gallery receives the stored level count, already clamped to 10.
               if (rc==2) galery = new Galery(getLevelsCompleted(),mu,9,47);
               if (rc==4) help = new Help(mu);
               if (rc==5) credits = new Credits(mu);
               if (rc==6) bQuit=true;

               sleep(30);
            }

            //play
            while (play!=null)
            {
               rc = play.run();
               repaint();
               if (rc!=0)
               {
                  //si win level = 100 + levelcomplete.
                  if (rc==-1) {
                     play = null;
                     menu = new Menu(mu);
                  }
                  // Results above 99 encode a finished level as 100 plus its number: 103 stores 3,
                  // and the same Play object then starts its next level.
                  if (rc>99)
                  {
                     setLevelsCompleted(rc-100);
                     play.startLevel(++play.iLevel);
                  }
               }
               sleep(30);
            }

            //help
            while (help!=null)
            {
               rc = help.run();
               repaint();
               if (rc==1)
               {
                  help = null;
                  System.gc();
                  // menu
                  menu = new Menu(mu);
               }
               sleep(30);
            }

            //credits

            while (credits!=null)
            {
               rc = credits.run();
               repaint();
               if (rc==1)
               {
                  credits = null;
                  System.gc();
                  // menu
                  menu = new Menu(mu);
               }
               sleep(30);
            }

            //galerie

            while (galery!=null)
            {
               rc = galery.run();
               repaint();
               if (rc==1)
               {
                  galery = null;
                  System.gc();
                  // menu
                  menu = new Menu(mu);
               }
               sleep(30);
            }
         }

        // Once the menu quits, music stops and the closing page runs until a soft key is pressed:
        // left sets bWap to request the page, right just leaves.
        mu.stopMusic();
        bWap=false;
        bDrawWap=true;
        while (bDrawWap)
        {
            if (mu.menu_left) {
                bDrawWap=false;
                bWap=true;
            }
            if (mu.menu_right) bDrawWap=false;
            repaint();
            sleep(50);

        }

         if (bWap)
         {
             // Any failure of the platform request is swallowed, so the midlet still quits.
             try
             {
                 midlet.platformRequest("http://games.example/mobile");
             } catch (Exception e){};
         }

         midlet.quit(); //quit application
   }

    /**
     * Only ever raises the stored count: with 5 stored, finishing level 3 saves nothing.
     */
    void setLevelsCompleted(int levels)
    {
        hiscore hi= new hiscore();
        if (hi.iInts[1]<levels)
             hi.saveInt(1,levels);
        hi.closeRecStore();
        hi=null;
        System.gc();
    }
   


   /**
    * An interrupt just ends the pause early; callers carry on with their loop.
    */
   public void sleep(int delay)
   {
      try { Thread.sleep(delay); }
      catch (InterruptedException ie) {}
   }
}
