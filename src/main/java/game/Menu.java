/*
 * Shows the six-entry main menu and moves a pair of animated cursors with the up and down keys.
 * Entry 2 is a music toggle: it is skipped when bUseOptions is false, and selecting it switches
 * the music rather than leaving. Selecting any other entry makes run() return its index plus one,
 * which GameScreen maps to the next screen.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class Menu
{
	Image2 back;
	int menu;
        int frames;

	MultiOutPut mu;
        public int SCREENWIDTH=GameScreen.SCREENWIDTH;
        public int SCREENHEIGHT=GameScreen.SCREENHEIGHT;

        Image2 I2Curseur_L;
        Image2 I2Curseur_R;


	public Menu(MultiOutPut m)
	{
		//initialize variables
            frames=0;
		menu=0;
		mu=m;
                back = new Image2("/gfx/menuscreen.png",1,1,true);
                I2Curseur_L = new Image2("/gfx/curseur anim.png",3,1,true);
                I2Curseur_R = new Image2("/gfx/curseur anim2.png",3,1,true);
	}

	public void paint(Graphics g)
	{
            frames++;
            back.draw(g,0,0);
	   int y;
	   y = 4+SCREENHEIGHT/4;
           
           int nofLines= mu.bUseOptions? 6 : 5;
           // Spreads the entries from a quarter of the screen plus 4 down to a fifth from the
           // bottom: with six lines, (208-56-41)/5 = 22 px apart; with five lines, 27.
           int y_espace=(SCREENHEIGHT-y-SCREENHEIGHT/5)/(nofLines-1);

           for (int i = 0; i < 6; i++)
           {
              // Skipping index 2 keeps the text number 3+i and the cursor match aligned with the
              // entry values run() uses.
              if (i==2&&!mu.bUseOptions) i++;
              if (i!=2)
                mu.print(g,0, y,3+i, Graphics.VCENTER);
              else
                  if (mu.useMusic) mu.print(g,0, y,9, Graphics.VCENTER);
                    else mu.print(g,0, y,10, Graphics.VCENTER);
                  
              if (menu == i)
              {
                 // The cursor frame advances every 4 paints through 3 frames, with the right
                 // cursor reversed: at frames 8 the left shows frame 2 and the right shows frame
                 // 0.
                 I2Curseur_L.drawFrame(g,2,y-(I2Curseur_L.dy>>1),(frames>>2)%3);
                 I2Curseur_R.drawFrame(g,-2,y-(I2Curseur_R.dy>>1),2-(frames>>2)%3,Graphics.RIGHT);
              }
 	      y+=y_espace;
           }
              
           mu.print(g,1,-1, 0, Graphics.BOTTOM);

	}

	public int run()
	{
		//run menu actions
		if (mu.up)
		{
            menu--;
			// With options off, wrapping skips entry 2: up from 3 lands on 1, and down from 1
			// lands on 3.
			if (menu<0) menu = 5;
                        if (mu.bUseOptions!=true&&menu==2) menu=1;
                        mu.up=false;
		}

		if (mu.down)
		{
            menu++;
			if (menu==6) menu = 0;
                        if (mu.bUseOptions!=true&&menu==2) menu=3;
                        mu.down=false;
		}

                if (mu.menu_left||mu.key_num[5])
                {
                  mu.resetKeys();
                  // Entries 0, 1, 3, 4 and 5 return 1, 2, 4, 5 and 6; toggling music returns 0, so
                  // the menu stays.
                  if (menu!=2) return menu+1;
                  else
                      if (mu.useMusic){
                          mu.stopMusic();
                          mu.useMusic=false;
                      } else
                      {
                          mu.useMusic=true;
                          mu.startMusic();
                      }
                }

		return 0;
	}
}
