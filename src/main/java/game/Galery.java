/*
 * Shows the background pictures unlocked by completed levels. The current picture slides up from
 * the bottom into place; a next or previous key slides it back down, loads the neighbouring
 * picture and slides that one up. run() advances this bUp/bDown animation by SPEED per call, and
 * paint() draws the picture at SCREENHEIGHT-iPos, so the two share iPos. run() returns 1 only on
 * the right soft key.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class Galery
{
    Image2 back;
    Image2 I2Image;

    private final int NOFIMAGES = 10; //nof bg pictures.

    MultiOutPut mu;
    int ytopleft;
    int xtopleft;
    int levelsDone;
    int iDNext;
    int frames=0;
    boolean bUp=true;
    boolean bDown=false;
    int iPos=0;
    int menu_choose;
    int iImage;
    private int SPEED=4;

    public Galery(int levels,MultiOutPut m,int xtopleft,int ytopleft)
    {
        menu_choose=0;
        iImage=0;
        iDNext=0;
        I2Image=null;
        mu=m;
        // Capping at NOFIMAGES keeps iImage within 0..9, so only bg1 to bg10 can ever be loaded.
        if (levels>NOFIMAGES) levels=NOFIMAGES;
        levelsDone=levels;
        this.xtopleft=xtopleft;
        this.ytopleft=ytopleft;
        back = new Image2("/gfx/galerie.png",1,1,true);
        // With no level done, I2Image stays null, so nothing scrolls and only the exit key does
        // anything.
        if (levelsDone>0)
            I2Image = new Image2("/gfx/bg1.png",1,1,true);

        if (Play.bDoubleSpeed) SPEED*=2;
    }

    public void paint(Graphics g)
    {
        frames++;
        back.draw(g,0,0);
        if (I2Image!=null)
           I2Image.draw(g,xtopleft,GameScreen.SCREENHEIGHT-iPos);

            mu.print(g,-1,-1, 2, Graphics.BOTTOM|Graphics.RIGHT);


            if (levelsDone>1)
               mu.print(g,-1,1, 19, Graphics.BOTTOM);

    }

    public int run()
    {

      if (bUp&&I2Image!=null)
      {
         iPos+=SPEED;
         // The picture stops when its top reaches ytopleft: SCREENHEIGHT-iPos = 208-(208-47) = 47
         // for the gallery's usual ytopleft.
         if (iPos>= GameScreen.SCREENHEIGHT-ytopleft)
         {
            iPos= GameScreen.SCREENHEIGHT-ytopleft;
            bUp=false;
         }
      }

      if (bDown)
      {
         iPos-=SPEED;
         if (iPos<=0)
         {
            iPos=0;
            bDown=false;
            iImage+=iDNext;
            // Wraps both ways. With levelsDone 3, stepping +1 from picture 2 gives 3, which resets
            // to 0; stepping -1 from 0 gives 2.
            if (iImage==levelsDone) iImage=0;
            if (iImage==-1) iImage=levelsDone-1;
            // Releases the old picture and requests collection before loading, so both pictures
            // need not be held at once.
            I2Image=null;
            System.gc();
            I2Image = new Image2("/gfx/bg"+(iImage+1)+".png",1,1,true);
            bUp=true;
         }
      }

	  if (mu.up|| mu.left || mu.key_num[2] || mu.key_num[4])
	  {
		 mu.resetKeys();
                 // Switching needs at least two pictures; the key is cleared either way, so a
                 // single press counts only once.
                 if (levelsDone>1)
                 {
                     iDNext=-1;
                     bUp=false;
                     bDown=true;
                 }
	  }

	  if (mu.down|| mu.right|| mu.key_num[8] || mu.key_num[6] || mu.menu_left || mu.key_num[5])
	  {
		 mu.resetKeys();
                 if (levelsDone>1)
                 {
                     iDNext=1;
                     bUp=false;
                     bDown=true;
                 }
	  }

      if (mu.menu_right) //the exit button
      {
          mu.resetKeys();
          return 1;
      }

      return 0;
    }
}
