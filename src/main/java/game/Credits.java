/*
 * Scrolls the credits text block upward over the menu background by SPEED pixels per run() call.
 * run() returns 1 when a soft key or key 5 is pressed, or once paint() has found every line above
 * the top edge. paint() sets bOutofscreen and the next run() reads it.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class Credits
{
   Image2 I2Back;

   private final static int SPEED = 2;
   MultiOutPut mu;
   int iPos=0; //y position of text

   boolean bOutofscreen = false;

   public Credits(MultiOutPut m)
   {
      mu=m;
      I2Back = new Image2("/gfx/menuscreen.png",1,1,true);
      iPos=0;
   }

   public void paint(Graphics g)
   {
      int y; int i;

      if (I2Back!=null)
         I2Back.draw(g,0,0);
      else
      {
         g.setClip(0,0,GameScreen.SCREENWIDTH,GameScreen.SCREENHEIGHT);
         g.setColor(220,170,244);
         g.fillRect(0,0,GameScreen.SCREENWIDTH,GameScreen.SCREENHEIGHT);
      }

      bOutofscreen = true;

      for (i=mu.iTextFirst[0];i<=mu.iTextLast[0];i++)
      {
            // Each line sits iPos pixels above the bottom edge plus its row offset. For example,
            // iPos 10 with 12-pixel rows puts the third line at 208-10+24=222, which is still
            // below the screen, so it is not printed yet.
            y = GameScreen.SCREENHEIGHT-iPos+(i-mu.iTextFirst[0])*mu.iCharSizeY[0];
            if (y>=-mu.iCharSizeY[0]-3){
              bOutofscreen = false;
              if (y<=GameScreen.SCREENHEIGHT)
                mu.print(g,0,y,i,Graphics.VCENTER);
            }
      }

   } //paint

   public int run()
   {

      if (mu.menu_left || mu.menu_right || mu.key_num[5] || bOutofscreen)
      {
         mu.resetKeys();
         return 1;
      }

      iPos+=SPEED;
      return 0;
   }

}
