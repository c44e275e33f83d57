/*
 * Keeps a fixed pool of up to MAX short-lived screen effects in parallel arrays indexed by slot:
 * falling or bursting blocks, rising hearts and stars, and rising then falling printed numbers.
 * newVisual claims the first free slot and sets its start speed. run() moves each live slot once
 * per frame and frees it when it leaves the screen, when its animation ends or when its kill timer
 * runs out. paint draws the live slots. nof counts live slots so both loops can stop early, and
 * reset frees every slot.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Visual
{
	Play cPlay; // for I2Block...
	int gamex, gamey;
	int gamewi, gamehe;

	private static final int MAX=100;
	private static final int STARANIMSPEED = 10;
	private static final int HEARTANIMSPEED = 10;
	/**
	 * Per-slot position, speed, type, animation timer and frames left before forced removal; a
	 * slot's entries only matter while its bOn entry is true.
	 */
	int ixpix[]=new int[MAX];
	int iypix[]=new int[MAX];
	int idxpix[]=new int[MAX];
	int idypix[]=new int[MAX];
	int itype[]=new int[MAX];
	int itimer[]=new int[MAX];
	int ikilltimer[]=new int[MAX];
	boolean bOn[]=new boolean[MAX];

	Random random;
	
	Image2 I2Heart = new Image2("/gfx/coeur_points.png",5,1,true);
	Image2 I2Star = new Image2("/gfx/star_points.png",4,1,true);


	public int nof; // number of active visuals
	MultiOutPut mu;

	
	
	public Visual(int _gx, int _gy, int _ww, int _wh, MultiOutPut _mu, Play _cPlay, Random _r)
	{
		gamex = _gx; gamey = _gy;
		gamewi = _ww; gamehe = _wh;
		mu = _mu;
		cPlay = _cPlay;
		random = _r;
	}


	private void Delete(int c)
	{
		if (bOn[c])
		{
			bOn[c] = false;
			nof--;
		}
	}


	public void newVisual(int _x, int _y, int _type)
	{
		// Types 5 to 999 are folded by their low bit, so 6 becomes 3 (heart) and 7 becomes 4
		// (star); types of 1000 and above print the value type-1000.
		if (_type > 4 && _type < 1000) _type = (_type&1)+3; // other types become heart or star
		
		// Takes the first free slot; if all MAX slots are in use the request is dropped.
		for (int c=0; c<MAX; c++)
			if (!bOn[c])
			{
				ikilltimer[c] = 200; // die anyway after 200 frames
				bOn[c] = true;
				ixpix[c]=_x;
				// y is stored flipped against gamey, so a larger _y places the effect higher on
				// screen.
				iypix[c]=gamey-_y;
				itype[c]=_type;
				if (_type>=1000) // printer
				{
 					idypix[c]=-5; // go up
				}
				else
				{
					switch (_type)
					{
					case 0: // block
						idxpix[c]=0;
						// Unary minus binds before %, so the start speed lies between -11 and 0.
						idypix[c]= -Math.abs(random.nextInt())%12; // first fly up...
						break;
					case 1: // explode one direction, a bit like the pix
						int dir = Math.abs(random.nextInt())%8;
						// dir picks one of the eight xdir/ydir steps times 4; dir 2 gives (4,-4),
						// up and to the right.
						idxpix[c]=xdir[dir]*4;
						idypix[c]=ydir[dir]*4;
						break;
	
					case 2: // some random ones...
						idxpix[c]=random.nextInt()%5;
						idypix[c]=-(1+Math.abs(random.nextInt())%3)*4;
						break;
	
					case 3: // heart
						idxpix[c]=0;
						itimer[c]=0; break;
					case 4: // star
						idxpix[c]=0;
						itimer[c]=0; break;
					}
				}
				nof++;
				return;
			} // if block not on
	} // newVisual


	public void paint(Graphics g)
	{
		int f = nof;

		for (int c=0; c<MAX; c++)
		{
			if (!bOn[c]) continue;
			
			if (itype[c]>=1000) mu.printValue(g, -(cPlay.SCREENWIDTH>>1)+cPlay.gamex+(cPlay.gamewi>>1), iypix[c], itype[c]-1000, Graphics.VCENTER);
			else
			switch (itype[c])
			{
			case 0: cPlay.I2Block.drawCentered(g, gamex+ixpix[c], iypix[c], 0); break;
			case 1: cPlay.I2Block.drawCentered(g, gamex+ixpix[c], iypix[c], 1);	break;								
			case 2: cPlay.I2Block.drawCentered(g, gamex+ixpix[c], iypix[c], 2);	break;								
			case 3: I2Heart.drawCentered(g, gamex+ixpix[c], iypix[c], itimer[c]/HEARTANIMSPEED); break;
			case 4: I2Star.drawCentered(g, gamex+ixpix[c], iypix[c], itimer[c]/STARANIMSPEED); break;
			}

			// Once nof live slots have been drawn, no later slot is live, so the scan ends.
			if (--f == 0) return;
		}
	}


	public void reset()
	{
		for (int c=0; c<MAX; c++)
		{
			bOn[c] = false;
		}
		nof=0;
	} // reset




	/**
	 * Eight unit steps running clockwise from up-left with y growing downward: index 1 is up, 3
	 * right, 5 down, 7 left.
	 */
	int[] xdir = new int[]{-1,0,1,1,1,0,-1,-1};
	int[] ydir = new int[]{-1,-1,-1,0,1,1,1,0};
	//						     0,1,2,3,4,5,6,7


	private void run(int c)
	{
		if (itype[c]>=1000)
		{
			// do the printer thing
			iypix[c]+=idypix[c];
			// A printed number starts at speed -5 and slows by one each frame, so it rises, turns
			// and then falls at most 5 pixels per frame.
			if (++idypix[c]>5) idypix[c]=5;

			if (iypix[c]>cPlay.SCREENHEIGHT+30) Delete(c);
		}
		else
		switch (itype[c])
		{
		case 0: // Block
			// The speed is divided by 3 while gravity adds 1 each frame, so a start of -11 rises 3
			// pixels first and later falls.
			iypix[c] += (idypix[c]/3);
			idypix[c]++;
			if (iypix[c]>cPlay.SCREENHEIGHT+30) Delete(c);
 			break;
		case 1: // Block explosion (move according to vector)
			ixpix[c]+=idxpix[c];	iypix[c]+=idypix[c];
			if (ixpix[c]<-30 || ixpix[c]>cPlay.SCREENWIDTH+30 || iypix[c]<-30 || iypix[c]>cPlay.SCREENHEIGHT+30) Delete(c);
			break;
		case 2: // A little more random explosion
			ixpix[c] += idxpix[c];	iypix[c] += (idypix[c]/4);
			idypix[c]++;
			if (ixpix[c]<-30 || ixpix[c]>cPlay.SCREENWIDTH+30 || iypix[c]>cPlay.SCREENHEIGHT+30) Delete(c);
			break;							
		case 3: // Heart: float up
			// Now and then picks a new sideways drift of -1, 0 or 1.
			if ((Math.abs(random.nextInt())%3)==0) idxpix[c]=random.nextInt()%2;
			ixpix[c]+=idxpix[c];	iypix[c]-=3;
			itimer[c]++;
			// The timer gains 1 or 2 per frame; the frame shown is itimer/HEARTANIMSPEED, and the
			// slot is freed once that reaches I2Heart.px.
			if ((Math.abs(random.nextInt())%3)==0) itimer[c]++;
			
			if ((itimer[c]/HEARTANIMSPEED)>=I2Heart.px) Delete(c);
			break;
		case 4: // Star: float up
			if ((Math.abs(random.nextInt())%5)==0) idxpix[c]=random.nextInt()%2;
			ixpix[c]+=idxpix[c];	iypix[c]-=4;
			itimer[c]++;
			if ((Math.abs(random.nextInt())%3)==0) itimer[c]++;
			
			if ((itimer[c]/STARANIMSPEED)>=I2Star.px) Delete(c);
			break;
		} // switch
	} // visual:run(c)



	public void run()
	{
		int f = nof;

		for (int c=0; c<MAX; c++)
		{
			// A live slot is freed when its kill timer hits zero, 200 frames after newVisual.
			if (--ikilltimer[c]==0) Delete(c);
			else if (bOn[c])
			{
				run(c);
				if (--f == 0) return;
			}
		}
	} // Visual::run()


} // class Visual
