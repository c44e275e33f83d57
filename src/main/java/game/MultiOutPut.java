package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MultiOutPut {

  private static final int MAXNOFFONTS = 3; // nof charsets

  private static final int MAXNOFTEXTS = 10;
  public static int MAXNOFTRADS = 100;
  private static final int MAXNOFMIDIWAVES = 6;

  public boolean bUseOptions = true;
 
  public int SCREENHEIGHT;
  public int SCREENWIDTH;

  // fonts -  3 nof charsets.
	
  public int iActualFont;
  public int[] iCharSizeX = new int[MAXNOFFONTS];
  public int[] iCharSizeY = new int[MAXNOFFONTS];
  public int[] iCharSpacingX = new int[MAXNOFFONTS];
  public int[] iSpaceSize = new int[MAXNOFFONTS];
  private int iNofFonts;
	
  public static String   sLanguage = null;
 
  private int[][]   iTradSize; // [font][trad]
  private int       iNofTrads=0;
  public int[]     iTextFirst;
  public int[]     iTextLast;
  public String[] sTrad;
  private int iTexts=0;
  public String sName = "";
  private Image[] imFont = null;

  // key codes, two per action: up, down, left, right, menu left, menu right
  int codes[] = {-1, 1, -2, 6, -3, 2, -4, 5, -5, -6, -7, -8};

  boolean up = false;
  boolean down = false;
  boolean left = false;
  boolean right = false;

  boolean menu_left=false;
  boolean menu_right=false;
  boolean key_num[] =  new boolean[10];


  /////////////////////
  //   MUSIC         //
  /////////////////////

  public boolean useMusic = true;

  private Player sp[] = null;
  InputStream in[] = null;
  public int iMusicPlayed = -1;



   private static int iMusicRunning = 0;
   
  /**
   * config the font images before anything is displayed
   * @param iNofFonts number of font images /gfx/RegularFont0.png, RegularFont1.png, ...
   **/  
   public MultiOutPut(int iNofFonts) {
				  
    this.iNofFonts = iNofFonts;
    imFont = new Image[iNofFonts];

    iTextFirst = new int[MAXNOFTEXTS];
    iTextLast = new int[MAXNOFTEXTS];
    sTrad = new String[MAXNOFTRADS];

    // DEFAULT language
    sLanguage = "en";
    
    String sFontFile=null;
    try {
   	// If one font file is missing, the fonts after it are never loaded and their slots stay null.
   	for (int i = 0; i < iNofFonts; i++) {     
			 sFontFile = "/gfx/RegularFont" + i + ".png";
      imFont[i] = Image.createImage(sFontFile);
		}
    } catch(IOException e) {
                      System.out.println("Didnt find the font file (" + sFontFile + ")");          
    }

    iTradSize = new int[MAXNOFFONTS][MAXNOFTRADS];
				
    resetKeys();
    
    sp = new Player[MAXNOFMIDIWAVES];
    for(int i = 0; i < MAXNOFMIDIWAVES; i++) {
      sp[i] = null;
		}


    in = new InputStream[MAXNOFMIDIWAVES];

    System.gc();
  }

  /* for fixed-width font image 'file', 13 chars per row, 6 rows */
  private void CalcFont(int font) {
    // The font image is a grid of 13 columns by 6 rows. A 130x60 image gives 10x10 cells, an
    // advance of 10-2-2 = 6 and a space of 6/2+1 = 4.
    iCharSizeX[font] = imFont[ font ].getWidth() / 13;
    iCharSizeY[font] = imFont[ font ].getHeight() / 6; 
    iCharSpacingX[font] = (iCharSizeX[font] - 2);
    iCharSpacingX[font] -= 2;
    iSpaceSize[font] = iCharSpacingX[font]/2+1;
				
    boolean bLastVisible = false;
    
    // This uses the fonts' metrics, so it runs after loadTrad. Width of "Hi A" is 6+6+4+6+3 = 25.
    // The +3 is added only when the last char is not a space.
    for (int i = 0; i < iNofTrads; i++) {
      iTradSize[font][i] = 0;
			for (int k = 0; k < sTrad[i].length(); k++) {
	    	bLastVisible = false;   
	    	if (sTrad[i].charAt(k) == 32) {
					iTradSize[font][i] += iSpaceSize[font];										
	    	} else {
					bLastVisible = true;										
					iTradSize[font][i] += iCharSpacingX[font];
	    	} 
				
			}	
			// extra width when the text ends with a visible char
			if (bLastVisible) {
	    	iTradSize[font][i] += 3;
			}
    }
  }

      
  //////////////////
  //     UTILS    //
  //////////////////

  /**
   * just print some text
   **/
	public void cheatPrint(Graphics g, int x, int y, String t) {	
		print(g, x, y, t);
	}

  /**
   * close the midi/wav players and make the instances null
   **/
  public void freeMusicnSFX() {
    for(int i = 0; i < MAXNOFMIDIWAVES; i++) {
      if (sp[i] != null) sp[i].close();
      sp[i] = null;
		}

    System.gc();
	}

	/**
	 * Each action matches two codes from codes[]. '*' and '#' also act as menu left and menu
	 * right. Keys '0'..'9' set key_num by digit.
	 */
	public void keyPressed(int k) {

    if ((k == (codes[0])) || (k == codes[1])) {
      up = true;
		}

    if ((k == (codes[2])) || (k == codes[3])) {
      down = true;
		}

    if ((k == (codes[4])) || (k == codes[5])) {
      left = true;
		}
                                                                             	
    if ((k == (codes[6])) || (k == codes[7])) {
      right = true;
		}
		if ((k == (codes[8])) || (k == codes[9]) ||
	    ( k == Canvas.KEY_STAR)) {
      menu_left = true;
		}
		if ((k == (codes[10])) || (k == codes[11]) ||
	    (k == Canvas.KEY_POUND)) {
      menu_right = true;
		}

    if ((k >= Canvas.KEY_NUM0) && (k <= Canvas.KEY_NUM9)) { 
      key_num[k - Canvas.KEY_NUM0] = true;
		}

	}


	public void keyReleased(int k) {

    if ((k == (codes[0])) || (k == codes[1])) {
      up = false;
		}
		if ((k == (codes[2])) || (k == codes[3])) {
      down = false;
		}
		if ((k == (codes[4])) || (k == codes[5])) {
      left = false;
		}
		if ((k == (codes[6])) || (k == codes[7])) {
      right = false;
		}
		if ((k == (codes[8])) || (k == codes[9]) ||
	    (k == Canvas.KEY_STAR)) {
      menu_left = false;
		}
		if ((k == (codes[10])) || (k == codes[11]) ||
	    (k == Canvas.KEY_POUND)) {
      menu_right = false;
		}

		if ((k >= Canvas.KEY_NUM0) && (k <= Canvas.KEY_NUM9)) {
      key_num[k - Canvas.KEY_NUM0] = false;
		}

}

	/**
	 * Both branches create a MIDI player, whatever b is. A loop count of -1 makes the player
	 * repeat forever. Media and I/O errors are swallowed and the slot keeps whatever value was set
	 * before the failure.
	 */
	void loadMidiWaveFile(String name, boolean b, boolean bLoop, int num) {
    try {
		
      in[num] = this.getClass().getResourceAsStream(name);
     
      if (b) {
				sp[num] = Manager.createPlayer
	  		(in[num], "audio/midi");
      } else {
        sp[num] = Manager.createPlayer
	  		(in[num], "audio/midi");
      }
		
			
      sp[num].realize();

      if (bLoop) {
				sp[num].setLoopCount(-1);
      } else {
				sp[num].setLoopCount(1);
			}

      sp[num].prefetch();

		} catch (MediaException me) {
    } catch (IOException e) {}

	}


	boolean loadTrad() {

		iNofTrads = 0;
		iTexts = 0;

		int iLenLang = sLanguage.length();

		byte[] bb = new byte[1];

		byte[] bLang = sLanguage.getBytes();
	
		InputStream in= this.getClass().getResourceAsStream("/level/trad.txt");

		String line = "";
		try {
			// skip to the "[language]" section header
        	boolean bGoodLang = false;
        	// The file is read one byte at a time. The section header must be '[' followed by the
        	// exact bytes of sLanguage and then ']'. When a header does not match, the scan goes
        	// on to the next '['. If end of stream comes first, there is no such section.
        	while (!bGoodLang) {
				if (in.read(bb) < 0) return false;
				if (bb[0] == '[') {
					bGoodLang = true;
					int i=0;
					while ((i < iLenLang) && (bGoodLang)) {
						in.read(bb);
						if (bb[0] != bLang[i]) {
							i = iLenLang;
							bGoodLang = false;
						}
						i++;
					}
					while (bb[0] != ']') {
						in.read(bb);
					}
				}
			}

			line = "";
			// These two reads skip the line break after the ']' of the header. This assumes "\r\n"
			// line endings.
			in.read(bb);
			in.read(bb);
			// End of stream ends the section as the next '[' would.
			while (bb[0] != '[') {
				if (in.read(bb) < 0) bb[0] = '[';
				// Lines must end with "\r\n". The '\r' is checked only after one more byte has
				// been read past it.
				if (bb[0]=='\r') {
					in.read(bb); // /r	 
					in.read(bb); // /n

					// line is '#': it's the split text symbol.
					if (line.compareTo("#") == 0) {
						iTextFirst[iTexts] = iNofTrads;
						if (iTexts != 0) {
							iTextLast[iTexts-1] = iNofTrads-1;
						}
						iTexts++;
					} else if (iNofTrads < MAXNOFTRADS) {
						sTrad[iNofTrads] = line;
						iNofTrads++;
						// Once iNofTrads reaches MAXNOFTRADS, a message is printed and the lines
						// after it are not stored.
						if (iNofTrads >= MAXNOFTRADS) {
							System.out.println("iNofTrads>MAXNOFTRADS !! make MAXNOFTRADS bigger !(MultiOutPut Class)");
						}
					}

					line = "";

				}
				// The '[' of the next section ends the loop and is not added to the line. Lines
				// still pending without "\r\n" are dropped.
				if (bb[0] != '[') {
					line = new StringBuffer( line).append((char)bb[0]).toString();	
				}
			}
		}
	    catch(IOException e)
	    {
	    	System.out.println("ERROR: chargement trad.txt");
	    	return false;
		}
		finally
		{
			try { in.close(); } catch(IOException e) {}
		}
	 	
	 	iTexts--;
	 	return true;
	}


	// change language on the fly
	void loadTradManually(String sNewLanguage) {
		// The language is changed first, because loadTrad reads it. The widths are then worked out
		// again for every font.
		sLanguage = sNewLanguage;
		loadTrad(); 
		
		for (int i = 0 ; i < iNofFonts ; i++) 
			CalcFont(i);
		
	}


	public void print(Graphics g, int x, int y, int iTextNum, int iFlags) {
		if (iTextNum < MAXNOFTRADS) {
					
    		int xAdd = 0;
    		int yAdd = 0;
			
    		// RIGHT and BOTTOM align the text to that edge. VCENTER centres it across and HCENTER
    		// down, as in Image2; they are checked after, so centring wins.
    		if ((iFlags & Graphics.RIGHT) != 0) {		
					xAdd = SCREENWIDTH - iTradSize[iActualFont][iTextNum];
    		}
    		if ((iFlags & Graphics.BOTTOM) != 0) {
    			yAdd = SCREENHEIGHT - iCharSizeY[iActualFont];
    		}

    		if ((iFlags & Graphics.VCENTER) != 0) {
    			xAdd = (SCREENWIDTH - iTradSize[iActualFont][iTextNum]) >> 1;
    		}
    		if ((iFlags & Graphics.HCENTER) != 0) {
    			yAdd = (SCREENHEIGHT - iCharSizeY[iActualFont]) >> 1;	
    		}
    
    		print(g, x + xAdd, y + yAdd, iTextNum);
  		}
	}

	
	public void print(Graphics g, int x, int y, int iTextNum) {
		if (iTextNum < MAXNOFTRADS) {
	 		print(g, x, y, sTrad[iTextNum]);
		}
	}



	private void print(Graphics g, int x, int y, String s) {

			int nc = s.length();
			boolean bSpace;
	
			int i = 0;

			for (int k = 0; k < nc; k++) {
	    	
	    	i = s.charAt(k);
			
	    	// map the char to its cell index in the font image
      	if (i == ' ') {
          bSpace = true;
      	} else {
	    		bSpace = false;
	    		if (((i >= 'a') && (i <= 'z'))) {
	      		i -= 'a';
					} else if (((i >= 'A') && (i <= 'Z'))) {
	      		// Upper case maps to cells 26..51, since 'A' (65) - 39 = 26 and 'Z' (90) - 39 =
	      		// 51.
	      		i -= 39;
					} else if (((i >= '0') && (i <= '9'))) {
	      		// Digits map to cells 52..61, since '0' (48) + 4 = 52 and '9' (57) + 4 = 61. Cells
	      		// 62..64 are '!', '?' and ','.
	      		i += 4;
					} else {
	      		// '*' takes the same advance as a space and draws nothing. Any other unlisted char
	      		// keeps its code as the cell index, so a code of 78 or more gives a row past the 6
	      		// rows of the image.
	      		if (i == '*') {
									bSpace = true;
	      		}
						if (i == '!') 
							i = 62;
						if (i == '?')	
							i = 63;
						if (i == ',') 
							i = 64;
	    		}
      	}
								
				int sleft, stop;
    
				sleft = ( i % 13) * iCharSizeX[iActualFont];
				stop =  ( i / 13) * iCharSizeY[iActualFont]; 	

				if (!bSpace) {
    			
					// clip to the char cell, kept inside the screen
					int dleft_clip = x;
					int dtop_clip = y;
					int dwidth_clip = iCharSizeX[iActualFont];
					int dheight_clip = iCharSizeY[iActualFont];
    			
					// A cell starting left of or above the screen is shortened by the overhang, so
					// the clip never starts at a negative position.
					if(dleft_clip < 0) {
						dwidth_clip += dleft_clip;
						dleft_clip = 0;							
					}
					
					if(dtop_clip < 0) {
						dheight_clip += dtop_clip;
						dtop_clip = 0;							
					}
					
					// The width shrinks to end one pixel before the screen edge. With SCREENWIDTH
					// 176, x 170 and a width of 10, the width becomes 5.
					if(dleft_clip + dwidth_clip >= SCREENWIDTH) {
		    		dwidth_clip = SCREENWIDTH - dleft_clip - 1;
					}
					
					if(dtop_clip + dheight_clip >= SCREENHEIGHT) {
		    		dheight_clip = SCREENHEIGHT - dtop_clip - 1;
					}
					g.setClip(dleft_clip, dtop_clip, dwidth_clip, dheight_clip);

					// The whole font image is offset so the wanted cell sits at (x, y). The clip
					// set above limits drawing to that one cell.
					g.drawImage(imFont[iActualFont],x-sleft, y-stop, 0);

					x += iCharSpacingX[iActualFont];

      	} else {
					x += iSpaceSize[iActualFont];
      	}
					
			}

	}


	public void printKeyboardChar(Graphics g, int x, int y, char c) {
		print(g, x, y, c+"");
	}

	public void printKeyboardName(Graphics g, int x, int y) {
		print(g, x, y, sName);
	}

	public void printValue(Graphics g, int x, int y, int value, int iFlags) {
	  
		int dleft = 0;
		int dtop = 0;

		int tempValue = value;
		int temp_width = iCharSizeX[iActualFont];
		// Width for the digit count of value: 1234 gives cell width + 3 advances. Negative values
		// count as one digit.
		while (tempValue>9) {
			tempValue /= 10;
			temp_width += iCharSpacingX[iActualFont];
		}
		
		if ((iFlags & Graphics.RIGHT) != 0) {
			dleft = SCREENWIDTH - temp_width;
		}

		if ((iFlags & Graphics.BOTTOM) != 0) {
			dtop =  SCREENHEIGHT - iCharSizeY[iActualFont];
		}

	
		if ((iFlags&Graphics.VCENTER) != 0) {
	  	dleft = (SCREENWIDTH - temp_width) >> 1;	
		}
	
		if ((iFlags&Graphics.HCENTER) != 0) {
	  	dtop = (SCREENHEIGHT - iCharSizeY[iActualFont]) >> 1;
		}

		cheatPrint(g, x + dleft, y + dtop, value+"");	

	}

	/**
 	* prints an int value at the given position
 	**/
	public void printValue (Graphics g, int x, int y, int value) {
		print(g, x, y, value+"");
	}
  
  
  public void resetKeys() {
    
    for ( int i = 0; i < 10; i++) {
      key_num[i] = false;
		}
    
    up = false;
    down = false;
    left= false;
    right = false;
    menu_left = false;
    menu_right = false;
  }     

	public void setFont(int iFont) 	{

		// An out-of-range font index is ignored and the current font is kept.
		if (iFont != iActualFont) {

			if ((iFont >= 0) && (iFont < iNofFonts)) {
    		iActualFont = iFont;	
			}
		}

	}

	void startMusic() {
		if (iMusicPlayed != -1) {
			startMusic(iMusicPlayed);
		}
	}

	void startMusic(int num) {

		if (num >= MAXNOFMIDIWAVES) {
			return;
		}

    // Only slots filled by loadMidiWaveFile can play. The index is not checked for negatives.
    if (sp[num]==null) {
		  return;
		}
	      	
		if (!useMusic) {
			return;
		}
		iMusicPlayed = num;
	      	
	    // This is a fixed 200 ms pause on the calling thread before each start.
	    try{ 
			Thread.sleep(200);
		} catch (InterruptedException ex) {
		}

		try {    
			sp[num].realize();
		} catch (MediaException me) {
    		System.out.println("Start realize exc: "+me);
		} 

		iMusicRunning = num;
	  
		try {        	
      	sp[num].start();
    } catch (MediaException me) {
        System.out.println("Start musix exc: "+me);
		} 

	}


	void stopMusic() {
		if (iMusicPlayed != -1) {
			stopMusic(iMusicPlayed);
		}
	}

	/**
	 * A stopMusic on an empty slot throws a NullPointerException, which is not caught.
	 */
	void stopMusic(int num) {

		try {
	  	sp[num].stop();
		} catch (MediaException me) {
	    System.out.println("Stop musix exc: "+me);
		} 

	}


}
