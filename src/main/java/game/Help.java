/*
 * Scrolls the help text block upward over the menu background, one pixel per run() call. run()
 * returns 1 on a soft key or key 5, or once paint() has set bOutofscreen because every line is
 * above the top edge.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class Help
{
   Image2 I2Back;

   private final static int SPEED = 1;
   MultiOutPut mu;
   int iPos=0; //y position of text

   boolean bOutofscreen = false;

   public Help(MultiOutPut m)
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

      for (i=mu.iTextFirst[1];i<=mu.iTextLast[1];i++)
      {
            y = GameScreen.SCREENHEIGHT-iPos+(i-mu.iTextFirst[1])*mu.iCharSizeY[0];
            // A line counts as visible until it is more than one row plus 3 pixels above the top,
            // so the whole block must scroll off. Lines still below the bottom are not printed,
            // but they keep the scroll running.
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
