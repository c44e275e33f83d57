/*
 * Wraps an image resource that is loaded by name and treated as a sheet of px by py equal frames,
 * and draws it clipped to the screen. Every draw method loads the image if needed and draws
 * nothing if loading fails. The aligned and centred variants compute an offset and then call draw
 * or drawFrame. drawFrame clips to one frame cell and shifts the whole sheet so that cell lands at
 * the requested point.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Image2
{
   /**
    * The constructor overwrites these with GameScreen's size, and all clipping uses them.
    */
   public int SCREENWIDTH = 128;
   public int SCREENHEIGHT = 128;
   /**
    * px and py are the frames across and down the sheet; load() sets dx and dy to the sheet size
    * divided by them.
    */
   public int px;
   public int py;
   public int wi;
   public int he;
   public int dx;
   public int dy;
   public Image im;
   private String name;
   public boolean loaded;
   /**
    * Added to both the clip rectangle and the drawing position by draw and drawFrame.
    */
   int deltax=0,deltay=0;

   public Image2( String name, int x, int y,boolean load)
   {
      SCREENWIDTH = GameScreen.SCREENWIDTH;
      SCREENHEIGHT = GameScreen.SCREENHEIGHT;
      px = 1;
      py = 1;
      wi = 0;
      he = 0;
      dx = 0;
      dy = 0;

      this.name = name; px = x; py = y;
      im = null;
      loaded = false;

      if (load)
         load();
   }

   /**
    * Only drops the image; the next draw call reloads it from name.
    */
   public void deLoad()
   {
      im = null;
      loaded = false;
   }

   public void draw( Graphics g, int x, int y, int align)
   {
      if (!loaded) load();
      if (loaded)
      {
         int xr=0;
         int yr=0;

         // BOTTOM and RIGHT push to the bottom or right edge, while VCENTER centres horizontally
         // and HCENTER vertically; x and y are then added as offsets. For example, RIGHT with dx
         // 20 and x -2 puts the left edge at 176-20-2 = 154.
         if ((align&Graphics.BOTTOM)!=0)  yr= SCREENHEIGHT-dy;
         if ((align&Graphics.RIGHT )!=0)  xr= SCREENWIDTH -dx;
         if ((align&Graphics.VCENTER)!=0) xr=(SCREENWIDTH -dx)/2;
         if ((align&Graphics.HCENTER)!=0) yr=(SCREENHEIGHT-dy)/2;
         draw(g, xr+x, yr+y);
      }
   }

   public void draw( Graphics g, int x, int y)
   {
      if (!loaded) load();
      if (loaded)
      {
         int _wi=wi,_he=he; //width and height of the image to be drawn.
         int clipx,clipy; //upper left corner of the clip rectangle
         clipx=x; clipy=y;
         if (x+wi<=0||y+he<=0) return; //outside screen
         if (x>=SCREENWIDTH||y>=SCREENHEIGHT) return; //outside screen
         // Clipping trims to the part inside the screen: at x -10 with width 50, the clip starts
         // at 0 and is 40 wide, while the image is still drawn at -10.
         if (clipx<0){ _wi+=clipx; clipx=0;}
         if (clipy<0){ _he+=clipy; clipy=0;}
         if (x+_wi>SCREENWIDTH) _wi=SCREENWIDTH-x;
         if (y+_he>SCREENHEIGHT) _he=SCREENHEIGHT-y;

         g.setClip(clipx+deltax,clipy+deltay,_wi,_he);

         g.drawImage( im, x+deltax, y+deltay, Graphics.LEFT|Graphics.TOP);
      }
   }

   void drawCentered( Graphics g, int x, int y, int frame){
      if (!loaded) load();
      if (loaded)
      {
         drawFrame( g,x-(dx>>1),y-(dy>>1),frame);
      }
   }

   void drawCentered( Graphics g, int x, int y){
      if (!loaded) load();
      if (loaded)
      {
         draw( g,x-(dx>>1),y-(dy>>1));
      }
   }

   public void drawFrame( Graphics g, int x, int y, int frame)
   {
      if (!loaded) load();
      if (loaded)
      {
         int xp=0,yp=0;
         int _dx=dx,_dy=dy; //width and height of the frame to be drawn.
         // Frames run left to right and then wrap to the next row. With px 3, frame 4 is column 1,
         // row 1, so the sheet is shifted left by dx and up by dy to bring that cell to (x,y).
         xp=frame%px; //animation on multiple lines
         if (xp<0) xp=-xp;
         xp=x-xp*dx;
         yp=y-(frame/px)*dy;

         // The clip uses one frame's size, which hides the neighbouring frames of the sheet.
         if (x+_dx<=0||y+_dy<=0) return; //outside screen
         if (x>=SCREENWIDTH||y>=SCREENHEIGHT) return; //outside screen
         if (x<0){ _dx+=x; x=0;}
         if (y<0){ _dy+=y; y=0;}
         if (x+_dx>SCREENWIDTH) _dx=SCREENWIDTH-x;
         if (y+_dy>SCREENHEIGHT) _dy=SCREENHEIGHT-y;
         g.setClip(x+deltax,y+deltay,_dx,_dy);
         g.drawImage( im, xp+deltax, yp+deltay, Graphics.LEFT|Graphics.TOP);
      }
   }

   public void drawFrame( Graphics g, int x, int y, int frame, int align)
   {
      if (!loaded) load();
      if (loaded)
      {
         int xr=0;
         int yr=0;

         if ((align&Graphics.BOTTOM)!=0)  yr= SCREENHEIGHT-dy;
         if ((align&Graphics.RIGHT )!=0)  xr= SCREENWIDTH -dx;
         if ((align&Graphics.VCENTER)!=0) xr=(SCREENWIDTH -dx)/2;
         if ((align&Graphics.HCENTER)!=0) yr=(SCREENHEIGHT-dy)/2;
         drawFrame(g, xr+x, yr+y, frame);
      }
   }

   /**
    * Any exception leaves loaded false and returns false, so draw calls simply skip drawing.
    */
   public boolean load()
   {
      try
      {
         im = Image.createImage(name);
         wi = im.getWidth();
         he = im.getHeight();
         dx = wi / px;
         dy = he / py;
         loaded = true;
      }
      catch( Exception e )
      {
         loaded = false;
      }
      return loaded;
   }
}
