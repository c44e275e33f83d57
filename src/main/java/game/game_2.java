package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class game_2 extends MIDlet
{
   GameScreen screen = null;

   public void startApp()
   {
      // startApp runs again after a pause; the screen and its game thread are made only once.
      if (screen == null)
      {
         screen = new GameScreen(this);
         Display.getDisplay(this).setCurrent(screen);
      }
   }

   public void pauseApp()
   {
   }

   public void destroyApp(boolean unconditional)
   {
   }

   void quit()
   {
      // The MIDlet's own cleanup runs first, because the platform does not call destroyApp once
      // notifyDestroyed has been called.
      destroyApp(true);
      notifyDestroyed();
   }
}
