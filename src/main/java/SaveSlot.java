/**
 * State of one popup, made by PopupManager.create() and kept by the state that shows it. Plain
 * fields, all at their Java defaults until create, open or openList set them.
 */
final class SaveSlot
{
	/** Panel image (frame 19503). */
	ImageEntry image;
	String text;

	/** 0/1 message, 2 select, 3 value, 4 progress, 5 list. */
	int type;
	boolean active;
	boolean done;
	boolean flagV;

	int x;
	int y;
	int width;
	int height;
	/** Row below the text where the value, items or bar are drawn. */
	int titleY;
	/** Frame style passed to the panel drawing. */
	int timer;

	boolean showItems;
	boolean showValue;
	boolean showProgress;

	int selected;
	int itemCount;
	int firstItem;
	int value;
	int maxValue;
	int result;
	int counter;
	/** Frames left on the progress bar. */
	int countdown;
}
