/*
 * Runs one level of a falling-block puzzle on a seven-column board. run() is called once per frame
 * to read keys, drop the piece in hand into the chosen column and move falling tiles, and paint()
 * draws the board and drives the level start and clear animations. Tiles live in parallel arrays
 * (type, pixel x, pixel y counted upward from the bottom row), where type -1 marks a free slot;
 * the bMap occupancy grid and the iMap type grid mirror them and must be kept in step. When a tile
 * lands, checkExplosion either flood-fills its same-type neighbours and removes groups of four or
 * more, or applies a special block's effect. run() and paint() share the bStartLevel, bStopLevel
 * and bNextLevel flags: paint moves the animations forward and sets bNextLevel, and run then
 * returns 101+iLevel, -1 to leave, or 0 to carry on.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Play
{
    
    public final static boolean cheat = false;
    Visual cVisuals;
    /**
     * iDScore collects the points from destroyTile during one run() call and is zeroed at its
     * start; iScore is the level's running total.
     */
    int iDScore,iScore;
    /**
     * Frames without a drop key before the piece in hand is dropped on its own; startLevel sets it
     * from the level.
     */
    public int iTimerTime;
    private final static int NOFTILES =20;
    /**
     * gamey is the screen y of the board's bottom edge, and tiles are drawn upward from it. MAPHE
     * is the row count, and a piece dropped into a column whose row LOOSEHEIGHT is filled loses
     * the game.
     */
    int gamex,gamey,gamewi,gamehe,TILESIZE,MAPHE,MAPWI,LOOSEHEIGHT,MAXNOFTILES;
    private static final int SPEED=2;
    public static boolean bDoubleSpeed = true;
    boolean bTripleSpeed = false;
    MultiOutPut mu;
    /**
     * bMap also reserves the cell a falling tile is moving into. iMap gets a type only when a tile
     * is added or lands; -1 means empty.
     */
    boolean[][] bMap;
    int[][] iMap;
    /**
     * iCalc holds getAll results packed as (x<<8)+y, so y sits in the low 8 bits and MAPHE must
     * stay below 256. iTile holds the type per slot, -1 for free.
     */
    int[] iTilex,iTiley,iTile,iCalc;
    boolean[][] bCalc;
    /**
     * iCalcsDone is the read head of the getAll queue and iCalcs its write end. iDropWhat is the
     * type in hand and iDropWhatNext the preview.
     */
    int iCalcs,iCalcsDone,iDropWhat,iDropWhatNext;
    /**
     * Count of live tiles. Every scan over the slot arrays stops once it has seen this many, so it
     * must match the number of slots whose type is not -1.
     */
    int noftiles;
    private Random random;
    boolean[] bTileFalling;
    Image2 I2Back,I2Block,I2Interface1,I2Interface2,I2Interface3;
    int nextx,nexty,scorex,scorey,levelx,levely;
    public int iLevel;
    int iOldLevel;
    int iStartLevel;
    int iStartMaxHeight;
    boolean bStartLevel,bStopLevel;
    boolean bPause=false;
    int iTimer;
    /**
     * Column of the piece in hand, kept within 0 to MAPWI-1 by run().
     */
    int iDropTX=4;
    boolean draw=false;
    int frames=0;
    /**
     * Tiles destroyed during the current run() call; this is the score multiplier.
     */
    int iNofTilesDestroyed;

    public Play(int iLevel,MultiOutPut mu,int nx,int ny,int sx,int sy,int lx,int ly)
    {
        MAPWI=7;TILESIZE=1;
        I2Back=null;
        iDropWhat=0;iDropWhatNext=0;
        iOldLevel=-1;
        iTimer=100;
        iStartMaxHeight=1;
        draw=false;
        SCREENWIDTH=GameScreen.SCREENWIDTH;SCREENHEIGHT=GameScreen.SCREENHEIGHT;
        random = new Random();
        this.mu=mu;
        nextx=nx;nexty=ny;scorex=sx;scorey=sy;levelx=lx;levely=ly;
        I2Block            = new Image2("/gfx/piece_set.png",  6,2,true);
        I2Interface1       = new Image2("/gfx/interface1.png",    1,1,true);I2Interface2      = new Image2("/gfx/interface2.png",    1,1,true);I2Interface3      = new Image2("/gfx/interface3.png",    1,1,true);
        I2Back             = new Image2("/gfx/bg1.png",    1,1,true); // background
        // The board geometry comes from the image sizes. For example, gamehe 160 and a block dx of
        // 16 give MAPHE 10, LOOSEHEIGHT 8 and 70 tile slots.
        gamex              = I2Interface1.dx;
        gamey              = SCREENHEIGHT-I2Interface2.dy-1;
        gamewi             = I2Interface2.dx;
        gamehe             = I2Back.he-I2Block.dy;
        cVisuals = new Visual(gamex,gamey,gamewi,gamehe,mu,this,random);
        System.out.println("gamex="+gamex);
        System.out.println("gamey="+gamey);
        System.out.println("gamewi="+gamewi);
        System.out.println("gamehe="+gamehe);
        TILESIZE=I2Block.dx;
        System.out.println("TILESIZE="+TILESIZE);
        MAPHE=gamehe/TILESIZE;
        System.out.println("MAPHE="+MAPHE);
        // Pieces are added at row MAPHE-1, which equals LOOSEHEIGHT+1, the row addTile tests for a
        // loss.
        LOOSEHEIGHT=MAPHE-2;
        // One slot per board cell, so a cell can never need a slot that does not exist.
        MAXNOFTILES=MAPWI*MAPHE;
        bMap=new boolean[MAPWI][MAPHE];
        iMap=new int[MAPWI][MAPHE];
        bCalc=new boolean[MAPWI][MAPHE];
        iTile=new int[MAXNOFTILES];
        iTilex=new int[MAXNOFTILES];
        iTiley=new int[MAXNOFTILES];
        iCalc=new int[MAXNOFTILES];
        bTileFalling=new boolean[MAXNOFTILES];
        //level
        bNextLevel=false;
        this.iLevel=iLevel;
        // startLevel fills the map and resets cVisuals, so it must run after the arrays and
        // cVisuals are built.
        startLevel(this.iLevel);
        iScore=0;
    }
    boolean bNextLevel;
    
    /**
     * Scratch table indexed by tile type, shared by Win and getNextTile; each of them clears it
     * before use.
     */
    boolean[] bTileDispo=new boolean[NOFTILES];

    /**
     * Reports the level as cleared from the tiles that sit exactly on a grid row. This happens
     * when the highest one is in row 0 or 1, or when at most two types remain and the highest is
     * below row 2. An empty board gives ry 0 and counts as cleared.
     */
    boolean Win()
    { 
        int ry,  rtile, rnoftiles, r;
        for (r=0;r<NOFTILES;r++)
            {
                bTileDispo[r]=false;
            }
        ry=0;
        rnoftiles = noftiles;
        for(r = 0; r < MAXNOFTILES; r++)
        {
            if(iTile[r] != -1)
            {
                if(iTiley[r] %  TILESIZE == 0)         //Must not be between fields (on the Grid)
                {         //Must be completly on one greed point
                    bTileDispo[iTile[r]]=true;
                    if(iTiley[r] > ry)
                    { //Is the highest
                        ry =  iTiley[r];
                    }
                    // Only grid-aligned tiles count down here, so while any tile is mid-fall the
                    // loop scans every slot.
                    if(--rnoftiles == 0)
                    {
                        r =  MAXNOFTILES;
                    }
                }
            }
        }
        ry =  ry/ TILESIZE;
        if(ry < 2)
        {
            return  true;
        }
        rtile=0;
        for (r=0;r<NOFTILES;r++)
            {
                if (bTileDispo[r]) 
                {
                    rtile++;
                }
            }
        // Example: types 0 and 3 remain and the highest tile is in row 2, so rtile is 2 and ry is
        // 2 and the level is won. A third type would prevent it.
        if(rtile <= 2 && ry < 3)  {
            return  true;
        }
        return  false;

    }

    /**
     * Places a tile at grid cell (tx,ty), stored in pixels, and marks its cell in both grids. At
     * the drop row it refuses the tile and sets bLost when the cell below is filled.
     */
    boolean addTile(int tx, int ty, int tile)
    { //tx from 0 to MAPWI-1, ty from 0 to  MAPHE
        int i;
        if (ty==LOOSEHEIGHT+1) {
            if (bMap[tx][ty-1]) {bLost=true;return false;} // new tile hits top collummn
        }
        i=0;
        // Takes the first free slot; this relies on there being fewer tiles than slots.
        while (iTile[i]!=-1) {i++;} // find empty space in tile array
        iTile[i]=tile;
        iTilex[i]=tx*TILESIZE;
        iTiley[i]=ty*TILESIZE;
        bTileFalling[i]=true;
        bMap[tx][ty]=true;
        iMap[tx][ty]=tile;
        noftiles++;
        return true;
    }


    /**
     * Called by runTiles when the tile at (x,y) has landed. Types 8, 9 and 11 apply their effects
     * and return. Any other type removes its connected same-type group once the group has four or
     * more tiles.
     */
    void checkExplosion(int x, int y)
    { //Check if a shape bigger than 3 is there and remove them

        int calcX, calcY, tx, ty, tilenr, oldtile, newtile, k;
        // Landing above LOOSEHEIGHT marks the game lost but still resolves the landing.
        if ( y>LOOSEHEIGHT) {bLost=true;}
        if ( y<0) {return;}
        tx = x* TILESIZE;
        ty = y* TILESIZE;
        tilenr = getTilenr(tx, ty);
        // The bomb removes itself and then the whole group touching the tile beneath it, whatever
        // the group's size.
        if ( iTile[tilenr]==8){ // Bomb Block
            destroyTile(getTilenr(tx,ty));
            if ( y!=0){ // explode tile abouve
                getAll(x,y-1,iMap[x][y-1]);
                for(k = 0; k<iCalcs;k++){
                    tx = iCalc[k]>>8;
                    ty = iCalc[k]&255;
                    destroyTile(getTilenr(tx* TILESIZE,ty* TILESIZE));
                }
            }
            return ;
        }
        if ( iTile[tilenr]==9){ // annihilator block
            // The annihilator removes itself and gives the group beneath it a new ordinary type (0
            // to 7). Its own cell is already cleared before iMap is read below.
            destroyTile(getTilenr(tx,ty));
            newtile = 999;
            if( y!=0){
                oldtile = iMap[x][y-1];
                // Starts at 999 so the loop runs at least once; it draws until it gets an ordinary
                // type (0 to 7) that differs from the group being recoloured. getNextTile only
                // gives types on the board, so with no other ordinary one the group keeps its own.
                boolean bOther = false;
                for(k = 0; k<MAXNOFTILES;k++){
                    if (iTile[k]>=0 && iTile[k]<=7 && iTile[k]!=oldtile) {bOther = true;}
                }
                if (!bOther) {newtile = oldtile;}
                while ( bOther && (newtile>7||newtile==oldtile)) {
                    newtile = getNextTile();
                }
                getAll(x,y-1,oldtile);
                for(k = 0; k<iCalcs;k++){
                    calcX = iCalc[k]>>8;
                    calcY = iCalc[k]&255;
                    tilenr = getTilenr(calcX* TILESIZE,calcY* TILESIZE);
                    iTile[tilenr]=newtile;
                    iMap[calcX][calcY]=newtile;
                }
            }
            return ;
        }
        // Removes every tile in the 3x3 block around (x,y), the blast bomb included; safeDestroy
        // skips cells off the board's sides and bottom.
        if ( iTile[tilenr]==11){ // blast bomb block
            safeDestroy(x-1,y-1);
            safeDestroy(x-1,y);
            safeDestroy(x-1,y+1);
            safeDestroy(x,y-1);
            safeDestroy(x,y);
            safeDestroy(x,y+1);
            safeDestroy(x+1,y-1);
            safeDestroy(x+1,y);
            safeDestroy(x+1,y+1);
            return ;
        }
        getAll(x,y, iTile[tilenr]); // get all identical tiles nearby
        // More than 3 means four or more. Example: three type-2 tiles in a row plus one landing on
        // top make iCalcs 4, so all four go.
        if (iCalcs>3) {
            for(k = 0; k<iCalcs;k++){
                calcX = iCalc[k]>>8;
                calcY = iCalc[k]&255;
                destroyTile(getTilenr(calcX* TILESIZE,calcY* TILESIZE));
            }
        }
    }

    /**
     * Empties both grids and every slot. startLevel calls it before refilling.
     */
    void clearAll()
    {
        int i, j;
        for(j = 0; j < MAPHE; j++)
        {
            for(i = 0; i<MAPWI; i++)
            {
                bMap[i][j] = false;
                iMap[i][j] =  -1;
            }
        }
        for(i = 0; i < MAXNOFTILES; i++)
        {
            iTile[i] =  -1;
        }
        noftiles =  0;
    }

    /**
     * Repaints the strip above the board, from the screen top down to gamey, in a solid colour.
     */
    void clearBack(Graphics g)
    {
        g.setClip(0,0,SCREENWIDTH,SCREENHEIGHT);
        g.setColor(140,27,59);
       
        g.fillRect(gamex,0,gamewi+1,gamey);   // top
        
    }

    void clearCalc()
    {
        int i, j;
        for(j=0;j< MAPHE;j++)
        {
            for(i = 0; i< MAPWI; i++)
            {
                bCalc[i][j] = false;
            }
        }

    }

    /**
     * Removes slot r and adds 1+type to iDScore, so a type-2 tile is worth 3 before the
     * multiplier. For a tile mid-fall, iTiley/TILESIZE is the row it is moving into, so its
     * reservation in bMap is released. The slot's x and y are still read after the type is
     * cleared, which is why they are not reset.
     */
    void destroyTile(int r)
    {
        if(iTile[r] != -1)
        {
            iDScore+=1+iTile[r];
            iNofTilesDestroyed++;
            cVisuals.newVisual(iTilex[r]+(I2Block.dx>>1), iTiley[r]+(I2Block.dy>>1), iTile[r]);
            iTile[r] =  -1;
            bMap[iTilex[r]/TILESIZE][iTiley[r]/TILESIZE] = false;
            iMap[iTilex[r]/TILESIZE][iTiley[r]/TILESIZE] =  -1;
            noftiles--;
        }
    }

    /**
     * Takes grid coordinates and does nothing when no tile sits exactly at that cell.
     */
    void destroyTile(int tx, int ty)
    { //Destroy the tile on the off screen map position tx,ty
        int tilenr;
        tilenr = getTilenr( tx*TILESIZE, ty*TILESIZE);
        if (tilenr>-1) {destroyTile(tilenr);}
    }

    /**
     * Draws only tiles below row ymax. paint passes 999 to draw them all, or a smaller row count
     * during the start animation.
     */
    private void drawTiles(Graphics g,int ymax)
    {
        int r,yymax;
        int rnoftiles=noftiles;
        yymax=ymax*TILESIZE;
        for(r = 0; r < MAXNOFTILES; r++)
        {
            if(iTile[r] !=  -1)
            {
                if(iTiley[r]<yymax)  {
                    // Board y grows upward while screen y grows downward, so the tile's pixel
                    // height is subtracted from gamey.
                    I2Block.drawFrame(g, gamex+iTilex[r],  gamey-iTiley[r]-I2Block.dy+1, iTile[r]);
                }
                if(--rnoftiles == 0)
                {
                    r =  MAXNOFTILES;
                }
            }
        }
    }


    /**
     * Fills rows 0 to maxheight-1 of every column. checkExplosion runs only on landing, so
     * same-type groups made here stay until a landing tile joins them.
     */
    void fillMap( int maxheight, int maxtype)
    { //Fill the map with tiles 0 to maxtype-1
        int i, j;
        iStartMaxHeight=maxheight;
        for(i = 0; i < MAPWI; i++)
        {
            for(j = 0; j < maxheight; j++)
            {
                addTile(i,j,Math.abs(random.nextInt())%maxtype);
            }
        }
    } //fillMap

    /**
     * Breadth-first flood fill from (tx,ty) over the four neighbours that hold type tile. The
     * start cell is always included, and iCalcs ends as the group size. bCalc marks the cells
     * already examined, so each cell is queued at most once.
     */
    void getAll(int tx, int ty, int tile)
    { //Calc iCalcs , foundtile;
        int x, y;
        clearCalc();
        iCalcs=0; iCalcsDone=0;
        iCalc[iCalcs++]=(tx<<8)+ty;
        bCalc[tx][ty]=true;
        while (iCalcs>iCalcsDone) //more to calc ?
        {
            x= iCalc[iCalcsDone  ]>>8;
            y= iCalc[iCalcsDone++]&255;
            //check left
            if (x>0)
            {
                if (!bCalc[x-1][y] )
                {
                    if (iMap[x-1][y]==tile){iCalc[iCalcs++]=((x-1)<<8)+y;}
                }
                // A neighbour is marked even when it does not match, so it is not tested again
                // from another cell.
                bCalc[x-1][y]=true;
            }
            //check top
            if (y>0)
            {
                if (!bCalc[x][y-1] )
                {
                    if (iMap[x][y-1]==tile){iCalc[iCalcs++]=((x)<<8)+y-1;}
                }
                bCalc[x][y-1]=true;
            }
            //check right
            if (x<MAPWI-1) {
                if (!bCalc[x+1][y] )
                {
                    if (iMap[x+1][y]==tile){iCalc[iCalcs++]=((x+1)<<8)+y;}
                }
                bCalc[x+1][y]=true;
            }
            //check bottom
            if (!bCalc[x][y+1] )
            {
                // y+1 is the row above in board coordinates.
                if (iMap[x][y+1]==tile){iCalc[iCalcs++]=((x)<<8)+y+1;}
                bCalc[x][y+1]=true;
            }
        }
    } //getAll

    /**
     * Picks the next piece type. After an ordinary piece, special types may come first, each
     * checked with its own random draw. Otherwise it takes a random type among those on the board,
     * which can include special types already there.
     */
    int getNextTile(){

        int i,h;
        if (iDropWhat<8){ // last block used was normal bloc
            h=iLevel;
            if (h>10) {h=10;}
            if (iLevel==8) {h=0;}
            // h is the level capped at 10, and 0 on level 8. Example: on level 3 a bomb comes 3%
            // of the time, then an annihilator 6% of the rest.
            if (iLevel>0 && Math.abs(random.nextInt())%100<h) {return  8;} // bomb
            if (iLevel>1 && Math.abs(random.nextInt())%100<6) {return  9;} // annihilator
            // The freezer check uses <= on a range of 400, so level 8 with h 0 still gives 1
            // chance in 400.
            if (iLevel>6 && Math.abs(random.nextInt())%400<=h) {return  10;} // freezer
            if (iLevel>4 && Math.abs(random.nextInt())%100<h) {return  11;} // blast bomb

        }


        for (i=0;i<NOFTILES;i++)               {bTileDispo[i]=false;}
        int rnoftiles=noftiles;
        for(i = 0; i < MAXNOFTILES; i++){
            if(iTile[i] != -1){
                bTileDispo[iTile[i]]=true;
                if(--rnoftiles == 0){
                    // pick a random type that is present on the board
                    int r=Math.abs(random.nextInt())%NOFTILES;        
                    while (!bTileDispo[r]){
                        r=Math.abs(random.nextInt())%NOFTILES;        
                    }
                    return  r;
                }
            }
        }
        // Reached only when the board has no tiles.
        return  0;

    }
    /**
     * Looks up the slot at an exact pixel position. A tile mid-fall matches no grid position, so
     * -1 is returned for it.
     */
    int getTilenr(int x, int y)
    { //Get tilenr from position*TILESIZE
        int r,rnoftiles;
        rnoftiles=noftiles;
        for(r = 0; r < MAXNOFTILES; r++)
        {
            if(iTile[r] !=  -1)
            {
                if(iTilex[r] == x && iTiley[r] == y)
                {
                    return r;
                }
                if(--rnoftiles == 0)
                {
                   return -1;
                }
            }
        }
        return  -1;

    }

    int SCREENWIDTH,SCREENHEIGHT;

    /**
     * Does nothing until startLevel sets draw. In pause it shows only the pause texts. During the
     * start and stop phases it also advances the animations that run() waits on.
     */
    public void paint(Graphics g)
    { //Paint screen

        if(!draw) {return ;}
        if(bPause)
        {
            mu.print(g, 0, 0, 16, Graphics.VCENTER | Graphics.HCENTER);
            mu.print(g, 1,  -1, 18, Graphics.BOTTOM);
            mu.print(g, -1,  -1, 17, Graphics.BOTTOM | Graphics.RIGHT);
            return ;
        }
        I2Interface1.draw(g,0,0);
        I2Interface2.draw(g,I2Interface1.dx,0,Graphics.BOTTOM);
        I2Interface3.draw(g,I2Interface1.dx+I2Interface2.dx,0);
        if((bStartLevel) || (bStopLevel)) //starting or stoping ?
        {
            if(iStartLevel < 0)  iStartLevel = 0;
            clearBack(g);
            //draw interface
            I2Back.draw(g, I2Interface1.dx,  I2Back.dy-iStartLevel);
            I2Interface2.draw(g,I2Interface1.dx,0,Graphics.BOTTOM);
            // Rows are revealed in step with the scrolling background. Example: iStartMaxHeight 6,
            // I2Back.dy 200 and iStartLevel 100 give ymax 2, so rows 0 and 1 are drawn.
            drawTiles(g,((iStartMaxHeight-1)*iStartLevel)/I2Back.dy);
            if(bStartLevel)
            { //Update positions'll be added soon
                // Each frame adds 5, 10 or 15 depending on the speed flags.
                iStartLevel+= 5;
                if (bDoubleSpeed) iStartLevel+= 5;
                if(bTripleSpeed) iStartLevel+= 5;
                if(I2Back.dy-iStartLevel <= 0)
                {
                    iStartLevel =  I2Back.dy;
                    bStartLevel =  false;
                }
            }else{ //Update positions'll be removed soon
                if(noftiles > 0)
                {
                    for(int r = 0; r < MAXNOFTILES; r++)
                    {
                        if(iTile[r] != -1)
                        {
                            destroyTile(r);
                            // The points are zeroed because tiles removed for the level-end
                            // animation must not be scored.
                            iDScore=0;
                            iNofTilesDestroyed=0;
                        }
                    }
                }
                // The background scrolls back only after every explosion visual has finished.
                if(cVisuals.nof == 0) //all gone?
                {
                    iStartLevel -= 5;
                    if (bDoubleSpeed) iStartLevel-= 5;
                    if(bTripleSpeed) iStartLevel-= 5;
                    if(iStartLevel <= 0)
                    {
                        iStartLevel = 0;
                        clearBack(g);
                        bStopLevel = false;
                        // draw is cleared so nothing is painted until the next startLevel. run()
                        // sees bNextLevel on its next call.
                        bNextLevel=true;
                        draw=false;
                    }
                }
            }
        } else
        {   //Normal screen
            I2Back.draw(g,I2Interface1.dx,0);
            // The piece in hand is drawn in column iDropTX, just above the top row of the map.
            I2Block.drawFrame(g,gamex+(iDropTX* I2Block.dx),gamey-MAPHE* TILESIZE-2,iDropWhat);
            I2Block.drawCentered(g,nextx,nexty,iDropWhatNext);
            drawTiles(g,999);
        }
        int margin=4;
        //Score
        mu.printValue(g, scorex-SCREENWIDTH, scorey- mu.iCharSizeY[mu.iActualFont]+margin, iScore, Graphics.RIGHT );
        //Level
        mu.printValue(g, levelx-SCREENWIDTH, levely- mu.iCharSizeY[mu.iActualFont]+margin, iLevel+1, Graphics.RIGHT );
        //draw visual explosions
        cVisuals.paint(g);
        // frames>>2&2 flips every 8 frames, so the loss message shows for 8 frames and is hidden
        // for the next 8.
        if(bLost&&(frames>>2&2)==0) //tile lost and blink more or less
        {
            mu.print(g, 0, 0, 20, Graphics.VCENTER | Graphics.HCENTER);
        }
        frames++;

    } //paint


    boolean bLost;
    public int iWaitNextBlock;

    /**
     * One game step. It returns 0 to continue, -1 to leave (after quitting from pause or once a
     * loss has played out), or 101+iLevel after a cleared level.
     */
    public int run()
    {
        iDScore=0;
        iNofTilesDestroyed=0;
        boolean r;
        // menu_right pauses and stops the music. While paused, menu_left quits and menu_right
        // resumes.
        if (mu.menu_right && (!bPause)) //pause
        {
            mu.menu_right=false;
            mu.stopMusic();
            bPause=true;
        }
        if (bPause) //pause on right
        {
            if(mu.menu_left)
            {
                mu.startMusic(); mu.menu_left = false; return  -1; //stop
            }
            if (mu.menu_right) //restart
            {
                mu.menu_right=false;
                mu.startMusic();
                bPause=false;
            }
            return 0;
        }
        if (bLost)
        {
            // Once lost, input is cleared every frame so the player can no longer move or drop.
            mu.resetKeys();
        }
        cVisuals.run();
        if(bTripleSpeed) cVisuals.run();
        // While the start or stop animation plays, paint owns the progress and tiles do not move.
        if ((bStartLevel)||(bStopLevel)) {return 0;}
        if(mu.left || mu.key_num[1] || mu.key_num[4] || mu.key_num[7])
        {
            mu.resetKeys();
            if(iDropTX > 0) iDropTX--;
        }
        if(mu.right || mu.key_num[3] || mu.key_num[6] || mu.key_num[9])
        {
            mu.resetKeys();
            if(iDropTX < MAPWI-1) iDropTX++;
        }
        iWaitNextBlock--;
        // && stops early, so the auto-drop countdown only runs after the cooldown ends and while
        // no drop key is pressed.
        if((iWaitNextBlock<=0)&&(mu.menu_left || mu.down || mu.key_num[2] || mu.key_num[5] || mu.key_num[8] || --iTimer <= 0))
        {
            mu.resetKeys();
            iTimer= iTimerTime;
            // Cooldown before the next drop; a TILESIZE of 16 gives 10 frames.
            iWaitNextBlock= TILESIZE/2+2;
            addTile(iDropTX, MAPHE-1, iDropWhat);
            iDropWhat = iDropWhatNext;
            iDropWhatNext = getNextTile();
        }
        runTiles();
        if(bDoubleSpeed) runTiles();
        if(bTripleSpeed) runTiles();
        if (iNofTilesDestroyed>0){
            // Example: one type-2 group of four gives iDScore 12, times 4*10, which adds 480.
            // Since more than two tiles went, a visual with 1480 is shown.
            iDScore*=iNofTilesDestroyed*10;
            iScore+=iDScore;
            if (iNofTilesDestroyed>2) {
                cVisuals.newVisual(gamewi>>1, gamehe>>1,1000+iDScore);
            }
        }

        if (!bNextLevel){
            // A won level sets bStopLevel, and paint then clears the board and sets bNextLevel.
            r = Win();
            if (r) //all tiles removed?
            { 
                bStopLevel=true;
                return 0; //next screen
            }
        }
        if(bNextLevel)
        {
            bNextLevel=false;
            if(bLost)
            {
                return  -1;    //do not procceed when losing
            }

            return  101+iLevel;
        }
        if(bLost) //lost
        {
            // After a loss the tiles are removed first. Leaving waits for a later frame once the
            // explosions are gone.
            if(noftiles != 0) //delete all tiles
            {
                for(int k = 0; k < MAXNOFTILES; k++)
                {
                    destroyTile(k);
                }
                noftiles =  0;
            }
            else if(cVisuals.nof == 0)  
            {
                //no explosions left?
                return  -1; //go back to main menu
            }
        }
        return  0;
    }

    /**
     * Moves every live tile SPEED pixels toward the bottom if it can. A tile on a grid row falls
     * only when the cell below is free (a freezer falls anyway), and it reserves that cell at
     * once. A tile reaching a grid row records its type in iMap and triggers checkExplosion when
     * it rests on the bottom or on a filled cell.
     */
    void runTiles()
    {       //Move the tiles
        int r,x,y,rnoftiles;
        rnoftiles=noftiles;
        for(r = 0; r < MAXNOFTILES; r++)
        {
            if(iTile[r] != -1)
            { 
                if   (iTiley[r]!=0) // not on bottom line
                {
                    y = iTiley[r] % TILESIZE;
                    if   (y==0) // exactly on grid
                    {
                        x = iTilex[r] /TILESIZE;
                        y = iTiley[r] /TILESIZE;
                        // Clearing the old cell before reserving the lower one keeps bMap showing
                        // exactly one cell per tile.
                        if (!bMap[x][y-1]||iTile[r]==10) {                  // lower place in map is free
                            bMap[x][y]=false;iMap[x][y]=-1;                 // clear from old position
                            if (iTile[r]==10 &&bMap[x][y-1]){
                                // A freezer destroys the block it falls onto and keeps falling.
                                destroyTile(getTilenr(iTilex[r],(y-1)*TILESIZE)); // freezer falling onto a block destroys that block
                            }
                            bMap[x][y-1]=true;iTiley[r]-=SPEED;             // move down

                        }
                    }else{  // not exactly on grid
                        iTiley[r]-=SPEED;
                        // y is the offset before this step, so landing means the offset was
                        // exactly SPEED. This needs TILESIZE to be a multiple of SPEED; with 16, a
                        // tile takes 8 steps per row.
                        if (y-SPEED==0) // reached grid
                        {
                            x = iTilex[r] /TILESIZE; y = iTiley[r] /TILESIZE; //new positions after update
                            iMap[x][y]=iTile[r];           // update map
                            if (y==0){       //no lower place
                                checkExplosion(x,0);
                            } else            //check if it is a "free fall" with identunder
                            {
                                if(bMap[x][y-1])
                                {
                                    checkExplosion(x,y);
                                }
                            }
                        }
                    }
                }  else
                {
                    // A freezer that reaches the bottom row removes itself.
                    if   (iTile[r]==10) {
                        destroyTile(getTilenr(iTilex[r], iTiley[r]));
                    }
                }

                if(--rnoftiles == 0)
                {
                    return;
                }
            }
        }
    }

    /**
     * Destroys the tile at grid cell (x,y) if one is there. Cells off the sides or below the board
     * are ignored, and a reserved cell whose tile is still mid-fall matches no slot, so it is left
     * alone.
     */
    void safeDestroy(int x, int y)
    {
        int tilenr;
        if (x<0){return;}
        if (x>MAPWI-1){return;}
        if (y<0){return;}

        if (bMap[x][y]){
            tilenr=getTilenr(x*TILESIZE,y*TILESIZE);
            if (tilenr!=-1){
                destroyTile(tilenr);                    
            }
        }
        

    }


    /**
     * Resets the board and timers for level, refills it and starts the opening animation. The
     * background image is reloaded only when the level differs from the last one loaded.
     */
    public void startLevel(int level)
    { //Start the level
        draw=false;
            if(iOldLevel != level)
            {
                iOldLevel = level;
                I2Back=null;
                System.gc();
                // Levels 0 to 9 use backgrounds 1 to 10, and level 10 uses background 1 again.
                I2Back = new Image2("/gfx/bg"+(((level%10)+1))+".png", 1,1,true); // background
            }
        bStartLevel=true;
        bStopLevel=false;
        iStartLevel=0;

        bLost=false;
        clearAll();           //removed all blocks
        noftiles=0;
        // Example: level 3 gives 70 frames per auto-drop, and 10 is the floor from level 9 on. The
        // first drop waits ten times as long, so 700.
        iTimerTime=100-(10*level);
        if (iTimerTime<10 ) {iTimerTime=10;}
        iTimer=iTimerTime*10;
        // The fill stops two rows below LOOSEHEIGHT, which leaves room to drop.
        int maxheight = LOOSEHEIGHT-2;
        int maxtype = 8;    //use types 0 to maxtype-1
        // Type count grows with the level up to 8. Levels 7 and 9 also fill with type 8, and level
        // 9 with type 9 too. Example: level 2 uses types 0 to 4.
        maxtype = 3 + level;
        if(maxtype > 8)  maxtype = 8;
        if(level == 7) maxtype = 9;
        if(level == 8) maxtype = 8;
        if(level == 9) maxtype = 10;
        fillMap(maxheight, maxtype);
        cVisuals.reset();

        draw=true;
       
    } //startLevel

} //class Play
