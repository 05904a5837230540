import java.io.DataInputStream;
import java.util.Calendar;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

    public Image boxImage;
    public String caption;
    public final byte keyUpCode;
    public String statusText;
    public byte[] recordData;
    public final byte keyDownCode;
    public final byte keyLeftCode;
    public final byte keyRightCode;
    private int[] valueTable;
    public Calendar clock;
    public byte[] saveData;
    public int spawnFrame;
    private Image doorImage;
    private Image altDoorImage;
    public static Image[] iconImages;
    public Image[] ammoImages;
    public int frameCounter;
    private Image logoImage;
    private Image backgroundImage;
    private final String titleText;
    private String messageText;
    private String inputText;
    private final byte zoneFlag;
    private final byte maxSlots;
    private Animation cursorSprite;
    private Image arrowImage;
    private Image banner;
    public static Image coinIcon;
    public static Image backgroundImage3;
    public static Image[] flameImages;
    public byte viewMode;
    private final byte[] bonusItemsB;
    private int[] bankDeposits;
    private int[] bankSavings;
    public static boolean altItemSet;
    private Image healthBarImage;
    private Image energyBarImage;
    private Image backdropImage;
    private Image backImage;
    private Image avatarImage;
    private Image skillImage2;
    private Image[] frameImages;
    private int[] delays;
    public boolean[] enabledFlags;
    public byte[] equipSlots2;
    public byte[] counters;
    public Image backBuffer2;
    public Image backBuffer3;
    public Graphics graphics;
    public Graphics backGraphics;
    private static int frameTick;
    public static byte gameState3;
    public final byte keyFireCode;
    public boolean dirty;
    public int drawDelay;
    public static GameData mainGD;
    public static GameData fallbackResources;
    public static int screenWidth;
    public static int screenHeight;
    public Image[] effectImages;
    public static Image numberFont;
    public static Image numberSmallImage;
    public static Image skillImage;
    public static Image itemImage;
    public static Image arrowImage2;
    public static Image coinImage;
    public static Image potionImage;
    public static Image shieldImage;
    public static Image weaponImage;
    public static Image helmetImage;
    public static Image bootImage;
    public static Image ringImage;
    public static Image amuletImage;
    public byte[/* map col */][/* map row */] foreTiles;
    public byte[/* map col */][/* map row */] backTiles;
    public Image cursorImage;
    public static Actor player;
    public static int actorCount;
    public static int effectCount;
    public static Actor[] actors = new Actor[30];
    public static Effect[] effects = new Effect[10];
    public static int cameraX;
    public static int cameraY;
    public int mapCols;
    public int mapRows;
    public int tileWidth;
    public int tileHeight2;
    public int colsOnScreen;
    public int rowsOnScreen;
    public static int loadStage;
    public int readPos;
    public String mapName;
    public int scrollX;
    public int saveSlot;
    public String[] common;
    public int menuScroll;
    public boolean isSendTaskNotify;
    public boolean keyPending;
    public int lastKey;
    public boolean mapChanged;
    public int dataSize;
    public byte[] bonusTable;
    public byte[] equipSlots;
    public static byte[] bagItemIds;
    public static byte[] bagAmounts;
    public static byte[] bagExtras;
    public byte[] itemLevelsA;
    public byte[] counts;
    public byte[] altExtras;
    public byte[] itemCounts;
    public byte[] eventCounts;
    public int tileCount;
    public static int gameState;
    private int loadCount;
    public static Slot[] skills = new Slot[26];
    private int curMenuIndex;
    private int menuOffset;
    public String[] itemNames;
    public int[] itemIds;

    // status: 0 = new game, 1 = load saved game, 2 = start via "/zsstart.s"
    private void initGame(byte status)
    {
        if(boxImage==null){
            boxImage=loadImage("/box.png");
        }
        backgroundImage = loadImage("/rightpad.png");

        altItemSet = true;
        viewMode = 1;

        bankDeposits = new int[2];
        bankSavings = new int[2];

        // altItemSet is set true just above, so these arrays always get 5 entries here.
        enabledFlags = new boolean[altItemSet ? 5 : 6];
        delays = new int[altItemSet ? 5 : 6];

        equipSlots2 = new byte[altItemSet ? 5 : 6];

        counters = new byte[altItemSet ? 5 : 6];

        resetImages();

        frameTick = 100;

        for (int i = 0; i < enabledFlags.length; i++)
        {
            enabledFlags[i] = true;
            delays[i] = 16;
        }

        frameImages = new Image[altItemSet ? 5 : 6];

        for (int i = 0; i < frameImages.length; i++)
        {
            // Loads /jn0.png to /jn4.png; the "m" names are used only when altItemSet is false.
            frameImages[i] = loadImage("/jn" + (altItemSet ? "" : "m") + i + ".png");
        }

        flameImages = new Image[4];

        for (int i = 0; i < flameImages.length; i++)
        {
            flameImages[i] = loadImage("/f" + i + ".png");
        }


        drawDelay = 4*10;
        loadStage = 0;
        cursorSprite = new Animation();
        cursorSprite.load(new DataInputStream(getClass().getResourceAsStream("/kulou.dat")));

        arrowImage = loadImage("/kulou.png");

        coinIcon = loadImage("/gold.png");
        backgroundImage3 =loadImage("/star.png");

        skillImage2 = loadImage("/36.png");

        healthBarImage = loadImage("/hp.png");
        energyBarImage = loadImage("/mp.png");

        backdropImage = loadImage("/exp.png");
        backImage = loadImage("/back.png");
        avatarImage = loadImage("/head.png");

        if (numberFont == null)
            numberFont = loadImage("/number.png");

        if (numberSmallImage == null)
            numberSmallImage = loadImage("/number1.png");



        // script engine
        clearScript();

        // start menu stuff
        gameState = 5;
        curMenuIndex = 0;
        menuOffset=0;
        skills = new Slot[5 * 5+1];
        loadSlotImages();
        // reset map data
        loadMap("");
        isSendTaskNotify = false;
        common = null;
        mainGD = new GameData("/m.pak");
        loadSprites();
        mainGD.init();

        fallbackResources = new GameData("/co");

        cameraY = 0;
        cameraX = 0;

        // item related

        bonusTable = new byte[5];
        itemLevelsA = new byte[5];
        counts = new byte[5];
        // dataSize must be at least 4 by now, since slots 0 to 3 are filled below.
        bagItemIds = new byte[dataSize];
        bagAmounts = new byte[dataSize];
        bagExtras = new byte[dataSize];
        equipSlots = new byte[4];
        itemCounts = new byte[dataSize];
        eventCounts = new byte[dataSize];
        altExtras = new byte[dataSize];


        bagItemIds[0] = 1;
        bagItemIds[1] = 21;
        bagItemIds[2] = 26;
        bagItemIds[3] = 34;


        // The player survives between calls; releaseImages resets actorCount to 0, so the player
        // takes slot 0 again.
        if (player == null) {
            player = new Actor(0, 0);
            player.actorType = 1;
            actors[actorCount++] = player;
            player.setDefaultAction();
            player.state = 0;
        } else {
            actors[actorCount++] = player;
        }

        // script
        loadScript(fallbackResources,"/var.s");

        // Runs the freshly loaded /var.s for loadCount steps before the start script is chosen.
        for (int i = 0; i < loadCount; i++)
            stepScript();




        if (status == 0)
        {
            // skills[25] records how the game started (0 new, 1 loaded); skills[25] and skills[2]
            // must be non-null by now.
            skills[25].value = 0;

            loadScript(fallbackResources,"/start1.s");
        }
        else if (status == 1)
        {
            // Must run before the path is built, because skills[2].value names the pak, e.g. 3
            // opens "/3".
            loadData(saveSlot);
            buildQuestText();
            skills[25].value = 1;
            String gameStartPak = "/" + skills[2].value;
            loadMap("");

            openPak(gameStartPak);
            loadScript(mainGD,"/0.s");
            startMusic(getSceneType());
        }
        else if (status == 2)
        {
            loadScript(fallbackResources,"/zsstart.s");
            startMusic(getSceneType());
        }

        // Input is ignored while dirty is true; this re-enables it once setup finishes.
        dirty = false;
    }

    private void releaseImages()
    {
        // Clears only the first actorCount slots, so this must run before actorCount is reset
        // below.
        for (int i = 0; i < actorCount; i++)
            actors[i] = null;

        if (skillImage != null)
            skillImage = null;

        if (itemImage != null)
            itemImage = null;

        if (arrowImage2 != null)
            arrowImage2 = null;

        if (coinImage != null)
            coinImage = null;

        if (potionImage != null)
            potionImage = null;

        if (shieldImage != null)
            shieldImage = null;

        if (weaponImage != null)
            weaponImage = null;

        if (helmetImage != null)
            helmetImage = null;

        if (bootImage != null)
            bootImage = null;

        if (ringImage != null)
            ringImage = null;

        if (amuletImage != null)
            amuletImage = null;

        if (banner != null)
            banner = null;

        if (ammoImages != null)
            ammoImages = null;

        if (doorImage != null)
            doorImage = null;

        if (altDoorImage != null)
            altDoorImage = null;

        if (banner != null)
            banner = null;

        actorCount = 0;

        if (iconImages != null)
            iconImages = null;

        System.gc();
    }

    public void gc()
    {
        System.gc();
    }

    public void openPak(String path)
    {
        // Drops actors, item images and effects before the new GameData is created; actorCount
        // becomes 0.
        releaseImages();
        unloadMap();
        mainGD = new GameData(path);
    }

    public boolean loadMapData(String projectName, String mapName)
    {

        cameraY = 0;
        cameraX = 0;

        mapChanged = true;

        releaseImages();
        unloadMap();
        System.gc();

        scrollX = 0;
        loadStage = 0;

        if (player == null)
        {
            player = new Actor(0, 0);
            player.actorType = 1;
            actors[actorCount++] = player;
            player.setDefaultAction();
            player.state = 0;
        }
        else
        {
            actors[actorCount++] = player;
        }

        readPos = 0;
        setMapImage(mapName);

        byte[] data = mainGD.getFile(projectName);
        // Header fields are signed bytes, so values above 127 come out negative.
        mapCols = data[readPos++];
        mapRows = data[readPos++];
        tileWidth = data[readPos++];
        tileHeight2 = data[readPos++];

        // read flags
        foreTiles = new byte[mapCols][mapRows];
        backTiles = new byte[mapCols][mapRows];
        // The file stores cells row by row, each as a fore byte then a back byte, so a 20x15 map
        // takes 600 bytes here.
        for (int row = 0; row < mapRows; row++)
        {
            for (int col = 0; col < mapCols; col++)
            {
                foreTiles[col][row] = data[readPos++];
                backTiles[col][row] = data[readPos++];
            }
        }

        // read entities: 16-bit id, name length, name bytes
        byte entityCount = data[readPos++];
        itemNames = new String[entityCount];
        itemIds = new int[entityCount];
        for (int k = 0; k < entityCount; k++)
        {
            // Big-endian; the high byte is sign-extended, so bytes 0x01 0x2C give 300 but a high
            // byte of 0x80 or more gives a negative id.
            int id = (data[readPos++] << 8) | (data[readPos++] & 0xff);
            byte nameLength = data[readPos++];
            itemIds[k] = id;
            // Decoded with the platform default charset.
            itemNames[k] = new String(data, readPos, nameLength);
            readPos += nameLength;
        }

        // clean up unused data
        data = null;

        this.mapName = mapName;

        // If tileWidth exceeds screenWidth the quotient is 0 and stays 0; otherwise one extra
        // column covers a partly visible tile, e.g. 240 / 16 = 15 gives 16. A tileWidth of 0
        // throws ArithmeticException.
        if (screenWidth / tileWidth==0) {
            colsOnScreen = (screenWidth / tileWidth);
        } else {
            colsOnScreen = (screenWidth / tileWidth) + 1;
        }
        if (screenHeight / tileHeight2==0) {
            rowsOnScreen = (screenHeight / tileHeight2);
        } else {
            rowsOnScreen = (screenHeight / tileHeight2) + 1;
        }
        // create back buffer
        if (backBuffer2 == null)backBuffer2=Image.createImage((colsOnScreen+1)<<4, (rowsOnScreen+1)<<4);
        if (backBuffer3 == null)backBuffer3=Image.createImage((colsOnScreen+1)<<4,tileHeight2);
        graphics=backBuffer2.getGraphics();
        backGraphics=backBuffer3.getGraphics();
        // cursorImage must already be set by setMapImage above. Example: a 128x64 sheet with 16 px
        // tiles gives 8 * 4 = 32 tiles.
        tileCount = (cursorImage.getWidth() / tileWidth) * (cursorImage.getHeight() / tileHeight2) ;
        return true;
    }

    private void loadSlotImages()
    {
        effectImages = new Image[2];
        for (int i = 0; i < effectImages.length; i++)
        {
            effectImages[i] = loadImage("/sl" + i + ".png");
        }
    }

    private void enterMap(int mapId)
    {
        // effectImages are reloaded before openPak; releaseImages and unloadMap do not touch them,
        // so they survive.
        gameState3 = -127;
        releaseImages();
        unloadMap();
        loadSlotImages();
        menuScroll = 0;
        gameState = 3;
        openPak("/" + mapId);
        loadScript(mainGD,"/0.s");
    }

    public void unloadMap()
    {
        for (int i = 0; i < effectCount; i++)
            effects[i] = null;
        effectCount = 0;
        // Also clears the tile sheet, so setMapImage must run again before the map is drawn.
        cursorImage = null;
        System.gc();
    }

    public void setMapImage(String path)
    {
        // The old sheet is released before the new one is loaded, so the two are never referenced
        // together.
        cursorImage = null;
        cursorImage = loadImage(path);
    }

    // maps raw key codes (soft keys, arrows, number pad) to the game's key codes
    public int normalizeKey(int rawKey)
    {
        int key = -1;
        switch (rawKey)
        {
            case -7:
                key = -7;
                break;
            case -6:
            case -5:
            // Number keys are folded onto the direction codes: 5 to fire (-5), 6 right, 4 left, 8
            // down, 2 up. The soft key -6 also maps to fire.
            case 53:
                key = -5;
                break;
            case -4:
            case 54:
                key = -4;
                break;
            case -3:
            case 52:
                key = -3;
                break;
            case -2:
            case 56:
                key = -2;
                break;
            case -1:
            case 50:
                key = -1;
                break;
            // 35 and 42 are the '#' and '*' keys and pass through unchanged.
            case 35:
                key = 35;
                break;
            case 42:
                key = 42;
                break;
            default:
                key = -1;
                break;
        }
        return key;
    }

    public void keyPressed(int keyCode)
    {
        if (dirty)
            return;
        keyPending = true;
        // Uses translateKey, not normalizeKey.
        lastKey = translateKey(keyCode);
    }
}
