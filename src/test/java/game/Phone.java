package game;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.ui.EventDispatcher;

/** MicroEmulator's J2SE device set up headless, with an in-memory record store, for the tests. */
class Phone
{
   /**
    * MIDP codes for the arrow, select and soft keys are negative; number keys use their
    * characters.
    */
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

   static String requested;
   private static boolean ready;
   private static volatile GameScreen shown;
   private static volatile Thread painter;

   static synchronized void setUp()
   {
      // The emulator's setup is static, so it runs only once per JVM and every test shares it,
      // record store included.
      if (ready) return;
      ready = true;
      EmulatorContext context = new EmulatorContext()
      {
         J2SEDeviceDisplay display = new J2SEDeviceDisplay(this);
         J2SEFontManager fonts = new J2SEFontManager();
         J2SEInputMethod input = new J2SEInputMethod();
         DisplayComponent component = new DisplayComponent()
         {
            public void addDisplayRepaintListener(DisplayRepaintListener l) {}
            public void removeDisplayRepaintListener(DisplayRepaintListener l) {}
            public MutableImage getDisplayImage() { return null; }
            // Only the current MIDlet's display thread paints; repaints asked for on any other
            // thread are dropped.
            public void repaintRequest(int x, int y, int w, int h) { if (Thread.currentThread() == painter) paint(shown); }
         };
         public DisplayComponent getDisplayComponent() { return component; }
         public InputMethod getDeviceInputMethod() { return input; }
         public DeviceDisplay getDeviceDisplay() { return display; }
         public FontManager getDeviceFontManager() { return fonts; }
         public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
         // Returning false tells the MIDlet it need not exit for the request, which is only
         // recorded.
         public boolean platformRequest(String url) { requested = url; return false; }
      };
      // "--rms memory" keeps the record store in memory instead of on disk.
      new Common(context).initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory"})),
            new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
      EventDispatcher.maxFps = 50; // a phone's display refreshes at a bounded rate
   }

   /** The phone opens the suite: the MIDlet is made current and started, and its screen is painted on each of its repaints. */
   static game_2 start()
   {
      setUp();
      // Clears the thread's MIDlet context so that the new MIDlet's own context is used.
      MIDletBridge.setThreadMIDletContext(null);
      game_2 midlet = new game_2();
      MIDletBridge.setCurrentMIDlet(midlet);
      midlet.startApp();
      final Display display = Display.getDisplay(midlet);
      // setCurrent can take effect later, so the screen is waited for.
      await(() -> display.getCurrent() != null);
      shown = screen(midlet);
      // Only the new MIDlet's display thread paints, so that an earlier MIDlet's repaints leave it alone.
      painter = null;
      // callSerially runs on the display's event thread, which is recorded as the painter.
      display.callSerially(() -> painter = Thread.currentThread());
      // Tests read the screen's texts at once, so their loading is waited for too.
      await(() -> painter != null && shown.mu != null);
      return midlet;
   }

   static GameScreen screen(game_2 midlet)
   {
      return (GameScreen) Display.getDisplay(midlet).getCurrent();
   }

   static Image paint(GameScreen screen)
   {
      Image image = Image.createImage(GameScreen.SCREENWIDTH, GameScreen.SCREENHEIGHT);
      Graphics g = image.getGraphics();
      screen.paint(g);
      return image;
   }

   /** A player's press: down, held a moment, then up. */
   static void press(GameScreen screen, int key)
   {
      screen.keyPressed(key);
      // The hold lets the separate game thread see the key down before the release.
      pause(150);
      screen.keyReleased(key);
      pause(50);
   }

   static void pause(int ms)
   {
      try { Thread.sleep(ms); } catch (InterruptedException e) {}
   }

   interface Condition { boolean holds(); }

   /** Waits up to ten seconds for the game thread to reach a state. */
   static boolean await(Condition c)
   {
      // 500 tries of 20 ms make the ten seconds.
      for (int i = 0; i < 500; i++)
      {
         if (c.holds()) return true;
         pause(20);
      }
      // One last check once the time is up.
      return c.holds();
   }
}
