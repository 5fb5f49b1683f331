import javax.microedition.lcdui.Image;

/**
 * Data of the main menu (MainMenu). Plain fields; menuOrder and selections are created with the
 * holder, everything else starts at its Java default until MainMenu.tryEnter sets it.
 */
final class MenuData
{
	/** Popup created on entry and released at the teardown. */
	SaveSlot popupHandle;

	/** A key press is waiting for onProcess; pendingAction holds its code. */
	boolean actionPending;
	boolean releasePending;
	int pendingAction;

	/** Entry shown at each row of the seven-row list. */
	int[] menuOrder = new int[7];
	int itemCount;

	/** Title animation, read from the sprite pack in mapData with its images in tiles. */
	AnimState animState;
	byte[] mapData;
	ImageEntry[] tiles;

	int ticks;
	int sceneX;
	int sceneY;

	/** Stage of the menu: 2 hands over to the splash, 3 and 4 title, 5 list, 6 page. */
	int menuDepth;
	int selectedIndex;
	int subState;
	/** Cursor of each page level. */
	int[] selections = new int[4];
	int visibleCount;
	int listOffset;

	int panelX;
	int panelY;
	int panelWidth;
	int panelHeight;
	int itemStep;
	int itemY;
	int rowStep;
	int rowY;
	int menuX;
	int menuY;
	int menuWidth;
	int menuHeight;
	int backgroundX;
	int backgroundY;

	/** Dropped at the teardown before the next scene loads. */
	Image cacheA;
	Image cacheB;
}
